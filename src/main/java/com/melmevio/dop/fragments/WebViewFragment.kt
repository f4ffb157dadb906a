/*
 * Shows a single web page in a WebView, with the URL and an optional token taken from the
 * fragment's arguments. onViewCreated picks how to load the page: the welfare-history endpoint on
 * the API host is fetched by POST with the token as a form field, any other URL by a plain GET.
 * Downloads, and links that are not http or https, are handed to other apps via ACTION_VIEW
 * intents. tryWebViewGoBack lets the host step back through the page history.
 */
package com.melmevio.dop.fragments

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.melmevio.dop.R
import java.net.URLEncoder

class WebViewFragment : Fragment() {

    private var mUrl: String? = null
    /**
     * Never null: a missing argument and a null token passed to newInstance both end up as the
     * empty string.
     */
    private var mToken: String = ""
    private var mListener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mUrl = it.getString(ARG_URL)
            mToken = it.getString(ARG_TOKEN, "")
        }
    }

    /**
     * Returns true when the WebView had an earlier page and went back to it; false means there was
     * no history and nothing changed.
     */
    fun tryWebViewGoBack(): Boolean{
        if (requireView().findViewById<WebView>(R.id.webview).canGoBack()) {
            requireView().findViewById<WebView>(R.id.webview).goBack()
            return true
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Exact string match: the stored URL must equal the API host plus this path with nothing
        // added, such as a query string, or it falls to the GET branch.
        when(mUrl)
        {
            getString(R.string.dop_api_host)+"/api/welfare/history" ->{
                // The body is one form-encoded pair; a token "a b&c" is sent as token=a+b%26c, and
                // an empty token as token=.
                requireView().findViewById<WebView>(R.id.webview).postUrl(
                    mUrl,
                    ("token="+ URLEncoder.encode(mToken,"UTF-8")).toByteArray())
            }
            else -> requireView().findViewById<WebView>(R.id.webview).loadUrl(mUrl)
        }
        requireView().findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        // Download links open in whatever app handles the URL instead of inside the WebView.
        requireView().findViewById<WebView>(R.id.webview)
            .setDownloadListener(DownloadListener { url, _, _, _, _ ->
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse(url)
                // With no app on the device to open it, the download is dropped.
                try { startActivity(browserIntent) } catch (e: ActivityNotFoundException) { }
                }
            )
        requireView().findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            // Only extracts the URL string and delegates to the string overload, so both callbacks
            // share one rule.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return shouldOverrideUrlLoading(view, request?.url?.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A null URL is not overridden.
                return url?.let {

                    // Returning false lets the WebView load http and https links itself.
                    if (it.startsWith("http:") || it.startsWith("https:")){
                        return false
                    }

                    // Non-web schemes are handed off to an external app; with none to take the
                    // link, it is dropped and the page stays.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                    try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
                    return true
                } ?: false
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host activity must implement this interface, which declares no methods, or attaching
        // throws.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString()
                    + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnFragmentInteractionListener {
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_TOKEN = "ARG_TOKEN"

        fun newInstance(url: String, token: String? = "") =
            WebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(ARG_TOKEN, token ?: "")
                }
            }
    }
}
