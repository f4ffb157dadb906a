/*
 * Displays one welfare detail: its for-you, requirement and step texts plus an icon picked by
 * name. setContent may be called before the view exists; it then parks the detail and icon in
 * saveDetail and saveIcon, and onViewCreated replays them once the layout is inflated. After
 * content is applied, saveDetail is cleared.
 */
package com.melmevio.dop.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.melmevio.dop.R
import com.melmevio.dop.models.DOPServicesModel

import kotlinx.android.synthetic.main.fragment_mywelfare_details.view.*

/**
 * A simple [Fragment] subclass.
 * Use the [MyWelfareMoreDetailFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MyWelfareMoreDetailFragment : Fragment() {
    // Filled in onCreate from the WELFARE_DETAIL argument.
    private var detailName: String? = null
    // Detail from a setContent call made before the view existed; non-null tells onViewCreated to
    // apply it.
    var saveDetail: DOPServicesModel.WelfareDetail? = null
    var saveIcon: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            detailName = it.getString(WELFARE_DETAIL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mywelfare_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only saveDetail is checked, so an icon stored together with a null detail is not
        // replayed.
        if (saveDetail != null) {
            setContent(saveDetail, saveIcon)
        }
    }

    fun setContent(detail: DOPServicesModel.WelfareDetail?, icon: String?) {
        // Looking up through the nullable view doubles as the readiness test, since view is null
        // until onCreateView has returned.
        val textView = view?.findViewById<TextView>(R.id.welfare_foryou_content)
        if (textView == null) {
            // Content views are not there yet; keep the data until the view is created
            saveDetail = detail
            saveIcon = icon
            return
        }
        requireView().welfare_foryou_content.text = detail?.wfForyou
        requireView().welfare_requirement_content.text = detail?.wfRequirement
        requireView().welfare_step_content.text = detail?.wfStep
        // The icon is matched by enum name, e.g. "icon3" sets R.drawable.icon3; any other value,
        // null included, leaves the image unchanged.
        if (icon == MyWelfareFragment.Companion.WelfareIcon.icon1.toString() ) {
            requireView().wfForYouIcon.setImageResource(R.drawable.icon1)
        }
        else if (icon ==MyWelfareFragment.Companion.WelfareIcon.icon2.toString() ) {
            requireView().wfForYouIcon.setImageResource(R.drawable.icon2)
        }
        else if (icon ==MyWelfareFragment.Companion.WelfareIcon.icon3.toString() ) {
            requireView().wfForYouIcon.setImageResource(R.drawable.icon3)
        }
        else if (icon ==MyWelfareFragment.Companion.WelfareIcon.icon4.toString() ) {
            requireView().wfForYouIcon.setImageResource(R.drawable.icon4)
        }
        // Cleared after use so a later onViewCreated does not apply the same detail again.
        saveDetail = null
    }

    companion object {
        private var WELFARE_DETAIL = "WELFARE_DETAIL"

        /**
         * The name is stored under WELFARE_DETAIL and read back into detailName in onCreate.
         */
        fun newInstance(detailName: String) =
            MyWelfareMoreDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(WELFARE_DETAIL, detailName)
                }
            }
    }
}
