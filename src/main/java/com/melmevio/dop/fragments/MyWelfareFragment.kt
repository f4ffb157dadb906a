/*
 * Shows the user's welfare items in a RecyclerView and forwards clicks on the history button to
 * the host activity. Attaching requires the host to implement OnBtClickInteractionListener. When
 * the inflated root is a LinearLayout, onViewCreated attaches the shared adapter and starts
 * loadMyWelfare, which fetches DOPServices.myWelfare off the main thread and hands the result to
 * the adapter. The subscription lives in disposable, is replaced on each load and is disposed in
 * onDestroyView. The companion builds instances and holds enums; WelfareIcon names are also
 * matched by the detail fragment.
 */
package com.melmevio.dop.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.melmevio.dop.R
import com.melmevio.dop.adapter.WelfareFeedAdapter
import com.melmevio.dop.models.DOPServicesModel
import com.melmevio.dop.services.DOPServices

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_mywelfare.view.*

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [MyWelfareFragment.OnBtClickInteractionListener] interface.
 */
class MyWelfareFragment : Fragment() {

    // Stays 1 when there are no arguments; if arguments exist but lack the key, getInt yields 0.
    private var mColumnCount = 1

    private var mListener: OnListFragmentInteractionListener? = null
    private var mBtClick: OnBtClickInteractionListener? = null
    // Holds the current myWelfare subscription so a new load or onDestroyView can cancel it.
    var disposable: Disposable? = null
    // Created once per fragment and reattached to every new view, so its items outlive a single
    // view.
    private var adapter: WelfareFeedAdapter = WelfareFeedAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            mColumnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_mywelfare, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list is wired and loaded only when the layout root is a LinearLayout; otherwise no
        // request is made, but the history button is still hooked up.
        if (view is LinearLayout) {
            with(requireView().welfareRecyclerView) {
                layoutManager = LinearLayoutManager(view.context)
                hasFixedSize()
            }
            requireView().welfareRecyclerView.adapter = adapter

            loadMyWelfare()
        }

        // The safe call makes a click after onDetach, when mBtClick is null, do nothing.
        requireView().bt_welfare_history.setOnClickListener {
            mBtClick?.onHistoryBtnClicked()
        }

    }

    // onViewCreated loads the list again for the next view.
    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Any host without OnBtClickInteractionListener ends in a RuntimeException, and a null
        // context throws at the !!.
        if (context is OnBtClickInteractionListener) {
            mBtClick = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mBtClick = null
    }

    private fun loadMyWelfare() {
        val rxService = DOPServices.instance

        // The request runs on the io scheduler and its result arrives on the main thread, where
        // the adapter is touched. Each call cancels the previous request and stores its own
        // subscription here.
        disposable?.dispose()
        disposable = rxService.myWelfare()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->  //onSuccess
                    Log.i("DOPServices", "Get result")
                    adapter.setDataItems(result.welfare)
                },
                {
                    // On failure only a log line is written; the adapter is not touched by this
                    // call, so it keeps what it had.
                    Log.i("DOPServices", "Get error")
                }
            )
    }

    // Lets the host refresh the list; loadMyWelfare first disposes any request still running.
    fun reloadMyWelfare() {
        loadMyWelfare()
    }

    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: DOPServicesModel.WelfareModel)
    }

    interface OnBtClickInteractionListener {
        fun onHistoryBtnClicked()
        fun onRequestBtnClicked(data: DOPServicesModel.WelfareModel)
        fun onMoreDetailClicked(data: DOPServicesModel.WelfareModel)
    }

    companion object {
        private var ARG_COLUMN_COUNT = "column-count"

        /**
         * The column count goes into the arguments bundle so onCreate can read it back, also after
         * the fragment is recreated.
         */
        fun newInstance(columnCount: Int): MyWelfareFragment {
            val fragment = MyWelfareFragment()
            val args = Bundle()
            args.putInt(ARG_COLUMN_COUNT, columnCount)
            fragment.arguments = args
            return fragment
        }

        /**
         * text is the string for each status; for none_eligible it differs from the constant name,
         * being "non-eligible".
         */
        enum class WelfareStatus(val text: String) {
            eligible("eligible"),
            none_eligible("non-eligible"),
            processing("processing"),
            approved("approved"),
            no_button("no_button")
        }

        /**
         * MyWelfareMoreDetailFragment compares its icon string with these names through
         * toString(), e.g. "icon2".
         */
        enum class WelfareIcon {
            icon1,
            icon2,
            icon3,
            icon4
        }

        enum class WelfareBtItem {
            More, Request, History
        }
    }
}
