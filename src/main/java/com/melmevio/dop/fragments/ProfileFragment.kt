/*
 * Presents the user's profile as a form, loads it through the host activity and sends edited
 * contact and address fields back. The host must implement OnFragmentInteractionListener or
 * onAttach throws. onViewCreated shows the progress bar and calls profile_get with this fragment;
 * the result arrives in onGetProfileFinished, which fills the form or shows the server message.
 * Confirm reads the editable fields and passes them with the app token to onProfileUpdate, and
 * onUpdateProfileFinished reports the outcome. The progress bar is the shared busy state, shown
 * when a request starts and hidden by either result callback.
 */
package com.melmevio.dop.fragments

import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melmevio.dop.DOPApp
import com.melmevio.dop.R
import com.melmevio.dop.models.DOPServicesModel

import kotlinx.android.synthetic.main.fragment_profile.view.*

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [ProfileFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [ProfileFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class ProfileFragment : Fragment() {
    private var mParam1: String? = null
    private var mParam2: String? = null
    private var mListener: OnFragmentInteractionListener? = null

    private var lng: Float? = null;
    private var lat: Float? = null;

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
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().progressBar.visibility = View.VISIBLE;
        // The !! throws if no listener is attached; passing this gives the host the instance on
        // which to report the loaded profile.
        mListener!!.profile_get(this)

        requireView().btProfileConfirm.setOnClickListener {
            mListener?.let{
                // Shown again for the update; only onGetProfileFinished or onUpdateProfileFinished
                // hide it.
                requireView().progressBar.visibility = View.VISIBLE;
                // Throws if DOPApp has no token at the moment of the click.
                val token = DOPApp.instance.token!!
                // Fields are read as plain text with no checks, so empty inputs are sent as empty
                // strings.
                val tel = requireView().etProfileTel.text.toString()
                val address_no = requireView().etProfileAddrNum.text.toString()
                val moo = requireView().etProfileMoo.text.toString()
                val soi = requireView().etProfileSoi.text.toString()
                val road = requireView().etProfileRoad.text.toString()
                val tumbol = requireView().etProfileTumbol.text.toString()
                val ampur = requireView().etProfileAmpur.text.toString()
                val province = requireView().etProfileProvince.text.toString()
                val postal_code = requireView().etProfilePostcode.text.toString()

                // The last two arguments fill latitude and longitude, passed as empty strings; the
                // lng and lat fields do not feed this call.
                it.onProfileUpdate(token, tel, address_no, moo, soi, road, tumbol, ampur, province, postal_code, "", "")
            }
        }
        // Cancel only notifies the host; the form fields are not reset here.
        requireView().btProfileCancel.setOnClickListener {
            mListener?.let{
                it.onProfileCancelUpdate()
            }
        }
    }

    // The message shows for LENGTH_LONG, anchored to ProfileFragmentRootView.
    private fun showErrorMessage(message:String) {
        //Snackbars. A Snackbar shows a message with a button from the bottom of the screen on smartphones and bottom left on larger devices
        val snackbar = Snackbar.make(requireView().ProfileFragmentRootView, message, Snackbar.LENGTH_LONG)
        snackbar.show()
    }

    // Needs the view to exist, as every requireView call throws otherwise.
    fun onGetProfileFinished(data: DOPServicesModel.ProfileResultModel? ) {
        data?.let {
            if (it.success) {
                // Fills every form field, including ones that confirm never sends: citizen id,
                // prefix, names, birth date and help request.
                requireView().etProfileCitizenId.setText(it.id)
                requireView().etProfilePreName.setText(it.prefix)
                requireView().etProfileName.setText(it.name)
                requireView().etProfileLastName.setText(it.lastname)
                requireView().etProfileBirthdate.setText(it.birth_date)
                requireView().etProfileTel.setText(it.tel)
                requireView().etProfileHelp.setText(it.help_request)
                requireView().etProfileAddrNum.setText(it.address_no)
                requireView().etProfileMoo.setText(it.moo)
                requireView().etProfileSoi.setText(it.soi)
                requireView().etProfileRoad.setText(it.road)
                requireView().etProfileTumbol.setText(it.tumbol)
                requireView().etProfileAmpur.setText(it.ampur)
                requireView().etProfileProvince.setText(it.province)
                requireView().etProfilePostcode.setText(it.postal_code)
            } else {
                // A failed result with a null message throws here, before the progress bar is
                // hidden.
                showErrorMessage(it.message!!)
            }
        }
        // Hidden in every other case, null data included, so a missing response still ends the
        // loading state.
        requireView().progressBar.visibility = View.INVISIBLE
    }

    fun onUpdateProfileFinished(data: DOPServicesModel.ProfileUpdateResultModel?  ) {
        data?.let{
            // Success shows a short snackbar with the update-success string; failure shows the
            // server message.
            if (data.success) {

                val snackbar = Snackbar.make(requireView().ProfileFragmentRootView, R.string.userProfile_update_profile_success, Snackbar.LENGTH_SHORT)
                snackbar.show()
            }
            else {
                showErrorMessage(it.message!!)
            }
        }
        requireView().progressBar.visibility = View.INVISIBLE
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host without the interface gets a RuntimeException, and a null context throws at the
        // !!.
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
        /**
         * Arguments are matched by position, so tambol and amper receive the tumbol and ampur
         * field texts.
         */
        fun onProfileUpdate(token: String,  tel: String, address_no: String, moo:String, soi: String, road:String, tambol: String, amper: String,
                            province: String, postal_code: String, latitude: String, longitude: String)
        fun profile_get(sender: ProfileFragment)
        fun onProfileCancelUpdate()
    }

    companion object {
        /**
         * Read into mParam1 and mParam2 in onCreate; getString gives null when a key is absent.
         */
        private var ARG_PARAM1 = "param1"
        private var ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ProfileFragment.
         */
        fun newInstance(param1: String, param2: String) =
            ProfileFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
