package com.melmevio.dop.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.melmevio.dop.DOPApp
import com.melmevio.dop.R
import com.melmevio.dop.services.DOPServices2
import com.melmevio.dop.utils.CustomPagerAdapter
import com.melmevio.dop.views.MyAspectRatioView
import com.melmevio.dop.views.ViewPagerCustomDuration
import com.google.firebase.analytics.FirebaseAnalytics
import com.viewpagerindicator.CirclePageIndicator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * newInstance stores an empty string under both keys, and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [MainMenuFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [MainMenuFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MainMenuFragment : Fragment() {
    companion object {
        enum class MenuItem {
            News,Money,Stat,Law,Call,Buy,Story,Contact
        }

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment MainMenuFragment.
         */
        fun newInstance() =
                MainMenuFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, "")
                        putString(ARG_PARAM2, "")
                    }
                }
    }

    private var mParam1: String? = null
    private var mParam2: String? = null
    private var mListener: OnFragmentInteractionListener? = null
    var viewPagerHandler: Handler? = null
    /**
     * Number of banner pages. It is set once the banners load and is used as the modulus for
     * wrap-around.
     */
    private var bannerCount = 0
    var disposable: Disposable? = null
    /**
     * Milliseconds between automatic slides, so 5000 is five seconds.
     */
    private val bannerTransitionInterval = 5000

    /**
     * Moves to the next page and posts itself again, so it repeats every interval until its
     * callbacks are removed. With 3 banners, page 2 goes to (2 + 1) % 3 = 0, the first page. With
     * no banners it leaves the pager as it is.
     */
    val bannerTransitionTask: Runnable = object : Runnable {
        override fun run() {
            val myViewPager = view?.findViewById<ViewPagerCustomDuration>(R.id.pagerContainer)
            if (myViewPager != null && bannerCount > 0) {
                val nextSlideIndex: Int = (myViewPager.currentItem + 1) % bannerCount
                myViewPager.currentItem = nextSlideIndex
            }
            viewPagerHandler!!.postDelayed(this, bannerTransitionInterval.toLong())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = it.getString(ARG_PARAM1)
            mParam2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Get banner pics
        disposable = DOPServices2.instance.getBanners()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ result ->
                    val act = activity
                    // A null activity means the fragment is no longer attached. In that case no
                    // adapter is set and the timer is not started.
                    if (act != null) {
                        val adapter = CustomPagerAdapter(act, result)
                        requireView().findViewById<ViewPagerCustomDuration>(R.id.pagerContainer).adapter = adapter
                        requireView().findViewById<CirclePageIndicator>(R.id.pageIndicator).setViewPager(requireView().findViewById(R.id.pagerContainer))
                        val indicator = requireView().findViewById<CirclePageIndicator>(R.id.pageIndicator)
                        indicator.setSnap(true)
                        // This is set before the first post, so the modulus in
                        // bannerTransitionTask uses the loaded count.
                        bannerCount = adapter.count
                        // Created on the main thread because of observeOn, so the posted task runs
                        // there and can change the pager.
                        viewPagerHandler = Handler()
                        viewPagerHandler!!.postDelayed(bannerTransitionTask, bannerTransitionInterval.toLong())
                    }
                }, { error ->
                    val bundle = Bundle()
                    bundle.putString("content", error.message)
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, error.toString())
                    FirebaseAnalytics.getInstance(DOPApp.instance).logEvent(DOPServices2.ERROR_EVENT, bundle)
                })

        requireView().findViewById<ViewPagerCustomDuration>(R.id.pagerContainer).addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Every page change, swiped or automatic, restarts the countdown, so a full interval
            // passes after each change. Removing the task first keeps at most one post pending.
            override fun onPageSelected(position: Int) {
                viewPagerHandler!!.removeCallbacks(bannerTransitionTask)
                viewPagerHandler!!.postDelayed(bannerTransitionTask, bannerTransitionInterval.toLong())
            }
        })

        // Each tile reports its MenuItem to the host. mListener!! assumes the fragment is attached
        // when tapped.
        requireView().findViewById<MyAspectRatioView>(R.id.btNews).setOnClickListener { view ->
            mListener!!.onMenuSelected(MenuItem.News)
        }

        requireView().findViewById<MyAspectRatioView>(R.id.btMoney).setOnClickListener { view ->
            mListener!!.onMenuSelected(MenuItem.Money)
        }

        requireView().findViewById<MyAspectRatioView>(R.id.btStat).setOnClickListener { view ->
            mListener!!.onMenuSelected(MenuItem.Stat)
        }

        requireView().findViewById<MyAspectRatioView>(R.id.btLaw).setOnClickListener { view ->
            mListener!!.onMenuSelected(MenuItem.Law)
        }

        // This tile is a RelativeLayout, unlike the others, but it reports the same way.
        requireView().findViewById<RelativeLayout>(R.id.btCall).setOnClickListener { view ->
            mListener!!.onMenuSelected(MenuItem.Call)
        }

        requireView().findViewById<MyAspectRatioView>(R.id.btBuy).setOnClickListener { view ->
            mListener!!.onMenuSelected(MenuItem.Buy)
        }

        requireView().findViewById<MyAspectRatioView>(R.id.btStory).setOnClickListener { view ->
            mListener!!.onMenuSelected(MenuItem.Story)
        }
    }

    // The banner request and the slide timer belong to this view; onViewCreated starts both again.
    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
        viewPagerHandler?.removeCallbacks(bannerTransitionTask)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement the listener, otherwise attaching throws a RuntimeException.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onMenuSelected(item: MenuItem)
    }
}
