/*
 * Shows one welfare record as a feed row that inflates its own layout, and forwards taps on its
 * request and more-detail buttons to a listener. If the hosting Context implements
 * WelfareFeedItemListener, it becomes the listener; otherwise a caller sets listener. Taps do
 * nothing until bindData stores a record, because both click handlers skip a null record. Each
 * bindData call replaces the stored record, re-enables more-detail and picks which of three status
 * buttons shows from the record's status text.
 */
package com.melmevio.dop.views.welfareFeed

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.melmevio.dop.R
import com.melmevio.dop.fragments.MyWelfareFragment
import com.melmevio.dop.models.DOPServicesModel

class WelfareFeedItemView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    @TargetApi(21)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Public so a caller can set or replace the listener taken from the Context; while it is null,
     * taps are dropped.
     */
    var listener: WelfareFeedItemListener? = null
    /**
     * Null until the first bindData call; the click handlers read it at tap time, so a reused row
     * reports the record it currently shows.
     */
    private var bindData: DOPServicesModel.WelfareModel? = null

    /**
     * Every secondary constructor delegates to super, so this block runs for all four of them and
     * each one inflates the layout and wires the clicks.
     */
    init {
        inflate(context, R.layout.fragment_mywelfare_item, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // The `is` check tests the Context object itself, so a Context that only wraps a listener
        // is not adopted.
        if (context is WelfareFeedItemListener) {
            this.listener = context as WelfareFeedItemListener
        }

        findViewById<RelativeLayout>(R.id.bt_welfare_request).setOnClickListener {
            if (bindData != null) {
                listener?.onRequestBtnClicked(bindData!!)
            }
        }

        findViewById<RelativeLayout>(R.id.bt_more_detail).setOnClickListener {
            // Only the first tap reaches the listener until the next bindData makes it clickable
            // again.
            findViewById<RelativeLayout>(R.id.bt_more_detail).isClickable = false
            if (bindData != null) {
                listener?.onMoreDetailClicked(bindData!!)
            }
        }
    }

    interface WelfareFeedItemListener {
        fun onRequestBtnClicked(data: DOPServicesModel.WelfareModel)
        fun onMoreDetailClicked(data: DOPServicesModel.WelfareModel)
    }

    /**
     * Each status branch sets all three buttons' visibility, so a reused row keeps no button state
     * from its previous record.
     */
    fun bindData(data: DOPServicesModel.WelfareModel) {
        bindData = data
        findViewById<RelativeLayout>(R.id.bt_more_detail).isClickable = true
        findViewById<TextView>(R.id.welfare_number).text = data.welfareNumber

        // wfImageLogo is passed as a drawable resource id.
        findViewById<ImageView>(R.id.wfImageLogo).setImageResource(data.wfImageLogo)

        findViewById<TextView>(R.id.wfContent).text = data.name

        findViewById<TextView>(R.id.wfDescription).text = data.description

        // Status is compared with each WelfareStatus entry's text. A status that matches none of
        // them leaves the three buttons as the previous bind or the layout left them.
        // none_eligible and approved both show the done button.
        when (data.status) {
            MyWelfareFragment.Companion.WelfareStatus.eligible.text -> {
                findViewById<RelativeLayout>(R.id.bt_welfare_request).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.bt_welfare_request_done).visibility =
                    View.INVISIBLE
                findViewById<RelativeLayout>(R.id.bt_welfare_request_waiting).visibility =
                    View.INVISIBLE
            }
            MyWelfareFragment.Companion.WelfareStatus.none_eligible.text -> {
                findViewById<RelativeLayout>(R.id.bt_welfare_request).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.bt_welfare_request_done).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.bt_welfare_request_waiting).visibility =
                    View.INVISIBLE
            }
            MyWelfareFragment.Companion.WelfareStatus.processing.text -> {
                findViewById<RelativeLayout>(R.id.bt_welfare_request).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.bt_welfare_request_done).visibility =
                    View.INVISIBLE
                findViewById<RelativeLayout>(R.id.bt_welfare_request_waiting).visibility =
                    View.VISIBLE
            }
            MyWelfareFragment.Companion.WelfareStatus.no_button.text -> {
                findViewById<RelativeLayout>(R.id.bt_welfare_request).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.bt_welfare_request_done).visibility =
                    View.INVISIBLE
                findViewById<RelativeLayout>(R.id.bt_welfare_request_waiting).visibility =
                    View.INVISIBLE
            }
            MyWelfareFragment.Companion.WelfareStatus.approved.text -> {
                findViewById<RelativeLayout>(R.id.bt_welfare_request).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.bt_welfare_request_done).visibility =
                    View.VISIBLE
                findViewById<RelativeLayout>(R.id.bt_welfare_request_waiting).visibility =
                    View.INVISIBLE
            }
        }

    }
}
