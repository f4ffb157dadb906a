package com.melmevio.dop.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.melmevio.dop.R

/**
 * Bundle key shared by newInstance, which writes the citizen ID, and onCreate, which reads it
 * back.
 */
private const val ARG_CITIZEN_ID = "cid"

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [LoginFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [LoginFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class LoginFragment : Fragment() {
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
         * @return A new instance of fragment LoginFragment.
         */
        fun newInstance(citizenID: String) =
                LoginFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_CITIZEN_ID, citizenID)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are kept when the fragment is recreated, so the value is read from them and
        // not from savedInstanceState.
        arguments?.let {
            citizenID = it.getString(ARG_CITIZEN_ID)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(R.id.etCitizenId).setText(citizenID)
        requireView().findViewById<TextView>(R.id.txtPrivacyPolicy).setOnClickListener { view ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://phase2.dop.go.th/privacy_policy.html")
            startActivity(intent)
        }

        // Both fields are read when the button is tapped, so the host gets the current text. After
        // onDetach mListener is null and the tap does nothing.
        requireView().findViewById<Button>(R.id.email_sign_in_button).setOnClickListener { view ->
            mListener?.onLogin(this, requireView().findViewById<EditText>(R.id.etCitizenId).text.toString(), requireView().findViewById<EditText>(R.id.etPassword).text.toString())
        }

        // Only the typed citizen ID is passed here, never the password.
        requireView().findViewById<Button>(R.id.btRegister).setOnClickListener { view ->
            mListener?.onRegister(requireView().findViewById<EditText>(R.id.etCitizenId).text.toString())
        }

        requireView().findViewById<Button>(R.id.btSkipLogin).setOnClickListener { view ->
            mListener?.onSkipLogin()
        }

        // The dialog shows fixed string resources. The positive button has a null listener, so
        // tapping it only closes the dialog.
        requireView().findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener { view ->
            val db = AlertDialog.Builder(this.context)
            db.setTitle(R.string.fpw_header)
            db.setMessage(R.string.fpw_detail)
            db.setPositiveButton("ตกลง", null)
            db.show()
        }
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
        fun onRegister(citizenID:String)
        /**
         * sender lets the host call displayError back on this fragment.
         */
        fun onLogin(sender: LoginFragment, citizenID:String, password:String)
        fun onForgotPassword(citizenID:String)
        fun onSkipLogin()
    }

    fun displayError(citizenIDErr: String?, passwordErr: String?) {
        // Both errors are cleared first so an error from an earlier attempt does not remain. A
        // null argument leaves its field without an error.
        requireView().findViewById<EditText>(R.id.etCitizenId).error = null
        requireView().findViewById<EditText>(R.id.etPassword).error = null

        var fv: View? = null;
        if( passwordErr != null ) {
            requireView().findViewById<EditText>(R.id.etPassword).error = passwordErr
            fv = requireView().findViewById<EditText>(R.id.etPassword)
        }

        // This is checked after the password, so when both fail, focus goes to the citizen ID
        // field.
        if( citizenIDErr != null ) {
            requireView().findViewById<EditText>(R.id.etCitizenId).error = citizenIDErr
            fv = requireView().findViewById<EditText>(R.id.etCitizenId)
        }

        if( fv != null ) {
            fv.requestFocus()
        }
    }
}
