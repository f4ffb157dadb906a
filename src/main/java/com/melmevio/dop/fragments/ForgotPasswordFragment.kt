package com.melmevio.dop.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.melmevio.dop.R
import com.melmevio.dop.models.RegisterModel
import com.melmevio.dop.utils.ValidationUtil

/**
 * Bundle key shared by newInstance, which writes the citizen ID, and onCreate, which reads it
 * back.
 */
private const val ARG_CITIZEN_ID = "cid"

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [ForgotPasswordFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [ForgotPasswordFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ForgotPasswordFragment : Fragment() {
    /**
     * Comes from the arguments in onCreate. It stays null when the fragment was created without
     * arguments.
     */
    private var citizenID: String? = null
    private var mListener: OnFragmentInteractionListener? = null

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param citizenID citizen ID for pre-fill citizen ID field.
         * @return A new instance of fragment ForgotPasswordFragment.
         */
        fun newInstance(citizenID: String) =
                ForgotPasswordFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_CITIZEN_ID, citizenID)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            citizenID = it.getString(ARG_CITIZEN_ID)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pre-filled with the ID typed on the login form, so the user does not type it twice.
        requireView().findViewById<EditText>(R.id.etCitizenId).setText(citizenID)

        // After onDetach mListener is null and the taps do nothing.
        requireView().findViewById<Button>(R.id.btForgotPasswordSubmit).setOnClickListener {
            val rm = RegisterModel()
            if (validateInput(rm)) {
                mListener?.onForgotPasswordSubmit(rm)
            }
        }

        requireView().findViewById<Button>(R.id.btForgotPasswordCancel).setOnClickListener {
            mListener?.onForgotPasswordCancel()
        }
    }

    /**
     * Both fields are checked, so each invalid field shows its own error. The laser ID is checked
     * last, so it keeps focus when both fail. Only fields that pass are copied into rm. Returns
     * false when the fragment has no activity.
     */
    private fun validateInput(rm: RegisterModel): Boolean {
        var result = false

        activity?.let {
            var validateValue = true

            requireView().findViewById<EditText>(R.id.etCitizenId).apply {
                error = ValidationUtil.validateCitizenID(it, text.toString())
                if (error != null) {
                    requestFocus()
                    validateValue = false
                } else {
                    rm.citizenID = text.toString()
                }
            }

            requireView().findViewById<EditText>(R.id.etCitizenLaserID).apply {
                error = ValidationUtil.validateCitizenLaserID(it, text.toString())
                if (error != null) {
                    requestFocus()
                    validateValue = false
                } else {
                    rm.citizenLaserID = text.toString()
                }
            }

            result = validateValue
        }

        return result
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement the listener, otherwise attaching fails with a RuntimeException
        // that names the context.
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
         * model carries the checked citizenID and citizenLaserID; its other fields stay null.
         */
        fun onForgotPasswordSubmit(model: RegisterModel)
        fun onForgotPasswordCancel()
    }
}
