package com.melmevio.dop.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melmevio.dop.DOPApp
import com.melmevio.dop.R
import com.melmevio.dop.models.DOPServicesModel

import kotlinx.android.synthetic.main.fragment_health.view.*

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [HealthFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [HealthFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class HealthFragment : Fragment() {
    private var mParam1: String? = null
    private var mParam2: String? = null
    private var mListener: OnFragmentInteractionListener? = null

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
        return inflater.inflate(R.layout.fragment_health, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bar stays visible until the host calls onGetHealthFinished.
        requireView().progressBar.visibility = View.VISIBLE;
        // mListener is non-null here because onAttach throws for any host without the interface.
        // The host is expected to answer through onGetHealthFinished on this sender.
        mListener!!.health_get(this)

        requireView().btHealthConfirm.setOnClickListener {
            mListener?.let{
                // Throws if there is no token, so the form must only be submitted after a token
                // is set.
                val token = DOPApp.instance.token!!
                val drug_allergy = requireView().etHealthDrugAllergy.text.toString()
                val disabled_explain = requireView().etHealthDisabledExplain.text.toString()
                val right_etc_specify = requireView().etHealthRightEtcSpecify.text.toString()
                val congenital_disease = requireView().etHealthCongenitalDisease.text.toString()
                val hospital = requireView().etHealthHospital.text.toString()
                val contact_name = requireView().etHealthContactName.text.toString()
                val contact_lastname = requireView().etHealthContactLastname.text.toString()
                val contact_relationship = requireView().etHealthContactRelationship.text.toString()
                val contact_tel = requireView().etHealthContactTel.text.toString()
                val is_disabled = requireView().cbHealthIsDisabled.isChecked
                val right_own_treatment = requireView().cbHealthRightOwnTreatment.isChecked
                val right_kharatchakan = requireView().cbHealthRightKharatchakan.isChecked
                val right_ratwisahakit = requireView().cbHealthRightRatwisahakit.isChecked
                val right_pakansukaparb = requireView().cbHealthRightPakansukaparb.isChecked
                val right_social_security = requireView().cbHealthRightSocialSecurity.isChecked
                val right_etc = requireView().cbHealthRightEtc.isChecked

                // Arguments are positional and must follow the interface order: the texts first,
                // then the flags. The host shows the result itself.
                it.onHealthUpdate(token, drug_allergy, disabled_explain, right_etc_specify, congenital_disease, hospital,
                        contact_name, contact_lastname, contact_relationship, contact_tel, is_disabled, right_own_treatment,
                        right_kharatchakan, right_ratwisahakit, right_pakansukaparb, right_social_security, right_etc)
            }
        }
        requireView().btHealthCancel.setOnClickListener {
            mListener?.let{
                // Cancelling is passed to the host; this fragment resets no fields itself.
                it.onHealthCancel()
            }
        }
    }

    private fun showErrorMessage(message:String) {
        val snackbar = Snackbar.make(requireView().HealthFragmentRootView, message, Snackbar.LENGTH_LONG)
        snackbar.show()
    }

    fun onGetHealthFinished(data: DOPServicesModel.HealthResultModel?) {
        data?.let {
            if (it.success) {
                requireView().etHealthDrugAllergy.setText(it.drug_allergy)
                requireView().etHealthDisabledExplain.setText(it.disabled_explain)
                requireView().etHealthRightEtcSpecify.setText(it.right_etc_specify)
                requireView().etHealthCongenitalDisease.setText(it.congenital_disease)
                requireView().etHealthHospital.setText(it.hospital)
                requireView().etHealthContactName.setText(it.contact_name)
                requireView().etHealthContactLastname.setText(it.contact_lastname)
                requireView().etHealthContactRelationship.setText(it.contact_relationship)
                requireView().etHealthContactTel.setText(it.contact_tel)
                requireView().cbHealthIsDisabled.isChecked = it.is_disabled
                requireView().cbHealthRightOwnTreatment.isChecked = it.right_own_treatment
                requireView().cbHealthRightKharatchakan.isChecked = it.right_kharatchakan
                requireView().cbHealthRightRatwisahakit.isChecked = it.right_ratwisahakit
                requireView().cbHealthRightPakansukaparb.isChecked = it.right_pakansukaparb
                requireView().cbHealthRightSocialSecurity.isChecked = it.right_social_security
                requireView().cbHealthRightEtc.isChecked = it.right_etc
            } else {
                // A failed result without a message falls back to the generic request error.
                showErrorMessage(it.message ?: getString(R.string.error_request_failed))
            }
        }
        // Reached for null data and for both outcomes, so the bar started in onViewCreated always
        // stops.
        requireView().progressBar.visibility = View.INVISIBLE
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            // Hosts must implement OnFragmentInteractionListener, otherwise attaching fails
            // immediately.
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach; the button handlers use ?.let, so taps after detach are ignored.
        mListener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
        /**
         * Called once per view creation; the host answers through onGetHealthFinished on the
         * given sender.
         */
        fun health_get(sender: HealthFragment)
        /**
         * Called by the confirm button with the form values; the host performs the update and
         * shows its result.
         */
        fun onHealthUpdate(token: String, drug_allergy: String, disabled_explain: String, right_etc_specify: String, congenital_disease: String, hospital: String,
                           contact_name: String, contact_lastname: String, contact_relationship: String, contact_tel: String, is_disabled: Boolean, right_own_treatment: Boolean,
                           right_kharatchakan: Boolean, right_ratwisahakit: Boolean, right_pakansukaparb: Boolean, right_social_security: Boolean, right_etc: Boolean)
        fun onHealthCancel()
    }

    companion object {
        private var ARG_PARAM1 = "param1"
        private var ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HealthFragment.
         */
        fun newInstance(param1: String, param2: String) =
            HealthFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
