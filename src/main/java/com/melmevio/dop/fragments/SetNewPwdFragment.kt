/*
 * Hosts a password-change form with old, new and confirmation fields, a confirm button, a cancel
 * button and a show-password check box. Confirm runs validateInput over the new and confirmation
 * fields and, only if both pass, hands the old and new text to the host activity through
 * OnFragmentInteractionListener; cancel goes straight to the host. The listener is captured in
 * onAttach and cleared in onDetach. displayError lets the host move focus back to the old-password
 * field after a rejected change.
 */
package com.melmevio.dop.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.melmevio.dop.R
import com.melmevio.dop.utils.ValidationUtil
import com.melmevio.dop.views.DOPCheckBox

class SetNewPwdFragment : Fragment() {
    private var mParam1: String? = null
    private var mParam2: String? = null
    /**
     * Set in onAttach from the host activity and nulled in onDetach; every call goes through ?. so
     * a null listener silently drops the event.
     */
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
        return inflater.inflate(R.layout.fragment_set_new_pwd, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Old and new text are read at click time, after validation passes; the confirmation text
        // is not forwarded.
        requireView().findViewById<Button>(R.id.btChgPswConfirm).setOnClickListener {
            if (validateInput()) {
                mListener?.onChangePassword(
                    requireView().findViewById<EditText>(R.id.etOldPassword).text.toString(),
                    requireView().findViewById<EditText>(R.id.etNewPassword).text.toString())
            }
        }

        requireView().findViewById<Button>(R.id.btChgPswCancel).setOnClickListener {
            mListener?.onChangePasswordProfileCancelUpdate()
        }

        // Each toggle rewrites the input type of all three password fields together, so they stay
        // in the same state.
        requireView().findViewById<DOPCheckBox>(R.id.checkbox_ShowPswSetNewPsw).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) {
                // Unchecking restores the masked type (text class plus password variation);
                // setSelection then puts the cursor back at the end of the text, e.g. at offset 8
                // after 8 typed characters.
                requireView().findViewById<EditText>(R.id.etOldPassword).inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
                requireView().findViewById<EditText>(R.id.etOldPassword).setSelection(requireView().findViewById<EditText>(R.id.etOldPassword).text.length)
                requireView().findViewById<EditText>(R.id.etNewPassword).inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
                requireView().findViewById<EditText>(R.id.etNewPassword).setSelection(requireView().findViewById<EditText>(R.id.etNewPassword).text.length)
                requireView().findViewById<EditText>(R.id.etConfirmNewPassword).inputType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD
                requireView().findViewById<EditText>(R.id.etConfirmNewPassword).setSelection(requireView().findViewById<EditText>(R.id.etConfirmNewPassword).text.length)

            } else {
                requireView().findViewById<EditText>(R.id.etOldPassword).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                requireView().findViewById<EditText>(R.id.etOldPassword).setSelection(requireView().findViewById<EditText>(R.id.etOldPassword).text.length)
                requireView().findViewById<EditText>(R.id.etNewPassword).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                requireView().findViewById<EditText>(R.id.etNewPassword).setSelection(requireView().findViewById<EditText>(R.id.etNewPassword).text.length)
                requireView().findViewById<EditText>(R.id.etConfirmNewPassword).inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                requireView().findViewById<EditText>(R.id.etConfirmNewPassword).setSelection(requireView().findViewById<EditText>(R.id.etConfirmNewPassword).text.length)
            }
        }
    }

    /**
     * Checks the new password alone, then that the confirmation matches it, setting each field's
     * error to the message from ValidationUtil, where null means the field passed. Both checks
     * always run so both errors can show at once; when both fail, focus ends on the confirmation
     * field because it requests focus last.
     */
    private fun validateInput(): Boolean {
        var allFieldsAreValid = true

        requireView().findViewById<EditText>(R.id.etNewPassword).apply {
            // activity!! needs the fragment attached; this is reached only from a click on its own
            // view.
            error = ValidationUtil.validatePassword(activity!!, text.toString())
            if (error != null) {
                allFieldsAreValid = false
                requestFocus()
            }
        }

        requireView().findViewById<EditText>(R.id.etConfirmNewPassword).apply {
            error = ValidationUtil.validatePasswordConfirm(activity!!,
                requireView().findViewById<EditText>(R.id.etNewPassword).text.toString(),
                text.toString())
            if (error != null) {
                allFieldsAreValid = false
                requestFocus()
            }
        }

        return allFieldsAreValid
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host activity must implement OnFragmentInteractionListener; any other host makes
        // attaching throw.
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

    /**
     * A null message does nothing; a non-null one only moves focus to the old-password field, and
     * its text is not displayed here.
     */
    fun displayError(msgErr: String?){
        msgErr?.let { requireView().findViewById<EditText>(R.id.etOldPassword)}?.requestFocus()
    }

    interface OnFragmentInteractionListener {
        fun onChangePassword(old_password: String,
                             new_password: String)
        fun onChangePasswordProfileCancelUpdate()
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Stores both strings in the arguments bundle, which onCreate reads back into mParam1 and
         * mParam2.
         */
        fun newInstance(param1: String, param2: String) =
            SetNewPwdFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
