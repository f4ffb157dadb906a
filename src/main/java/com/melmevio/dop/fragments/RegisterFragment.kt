/*
 * Shows a registration form, checks its input and passes the result to the hosting activity. The
 * title and birthdate are picked in dialogs and kept in fields. On confirm, validateInput copies
 * each valid entry into a fresh RegisterModel. Only if every check passes does the listener's
 * onRegisterSubmit get the values, with the title turned into a number and the birthdate into a
 * Buddhist Era string. The listener is taken from the host in onAttach and cleared in onDetach, so
 * submitting relies on the fragment being attached.
 */
package com.melmevio.dop.fragments

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.melmevio.dop.R
import com.melmevio.dop.models.RegisterModel
import com.melmevio.dop.utils.ValidationUtil
import com.melmevio.dop.views.DOPCheckBox
import com.melmevio.dop.views.LaserIDExampleDialog
import com.layernet.thaidatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar

class RegisterFragment : Fragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Filled in onCreate from the ARG_CID argument; stays null when the fragment was created
     * without arguments.
     */
    private var citizenID: String? = null
    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Lazy because getString needs an attached context. The order of this array also sets the
     * numeric title code sent on submit (index plus 3).
     */
    val titleChoices by lazy {
        arrayOf(
                getString(R.string.register_name_title_mr),
                getString(R.string.register_name_title_ms),
                getString(R.string.register_name_title_mrs)
        )
    }

    /**
     * Null until a title is picked from the dialog; validateInput fails while it is null.
     */
    private var nameTitle: String? = null
    /**
     * Set only by onDateSet; null means no date has been picked yet.
     */
    var birthdate: Calendar? = null

    /**
     * Built by validateInput from birthdate and passed to onRegisterSubmit as the birth date
     * string.
     */
    private var bdString: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            citizenID = it.getString(ARG_CID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btSetTitle).apply {
            setOnClickListener {
                // Picking an item closes the dialog, then updates both the button label and
                // nameTitle, so the shown title matches the submitted one.
                AlertDialog.Builder(activity).apply {
                    setTitle(getString(R.string.register_name_title_title))
                    setItems(titleChoices) { di: DialogInterface, i: Int ->
                        di.dismiss()
                        requireView().findViewById<Button>(R.id.btSetTitle).text = titleChoices[i]
                        nameTitle = titleChoices[i]
                    }
                    show()
                }
            }
        }

        requireView().findViewById<Button>(R.id.btSetBirthDate).apply {
            setOnClickListener {
                // The picked date comes back through onDateSet on this fragment. activity!! throws
                // if the fragment is detached when clicked.
                DatePickerDialog.newInstance(this@RegisterFragment, 1957, 1, 1).run {
                    showYearPickerFirst(true)
                    show(this@RegisterFragment.activity!!.fragmentManager, "datepicker")
                }
            }
        }

        requireView().findViewById<Button>(R.id.btConfirm).apply {
            setOnClickListener {
                val rm = RegisterModel()
                // A fresh model each click; its fields are filled only by the checks that pass in
                // validateInput.
                if (validateInput(rm)) {
                    // Relies on mListener set in onAttach. Title code example: Mr at index 0 gives
                    // 3, Ms gives 4, Mrs gives 5.
                    mListener!!.onRegisterSubmit(
                            rm.citizenID.toString(),
                            rm.citizenLaserID.toString(),
                            titleChoices.indexOf(rm.title) + 3, // title prefix codes start from 3
                            rm.name.toString(),
                            rm.lastname.toString(),
                            bdString.toString(),
                            rm.tel.toString(),
                            rm.password.toString()
                    )
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.btLaserIDExample).apply {
            setOnClickListener {
                LaserIDExampleDialog.create(activity!!).show()
            }
        }

        requireView().findViewById<DOPCheckBox>(R.id.cbShowPassword).apply {
            // Both password fields switch between hidden and visible together. setSelection puts
            // the cursor back at the end of the text after the input type change.
            setOnCheckedChangeListener { button, isChecked ->
                if (!isChecked) {
                    requireView().findViewById<EditText>(R.id.etPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    requireView().findViewById<EditText>(R.id.etPassword).setSelection(requireView().findViewById<EditText>(R.id.etPassword).text.length)
                    requireView().findViewById<EditText>(R.id.etPasswordConfirm).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    requireView().findViewById<EditText>(R.id.etPasswordConfirm).setSelection(requireView().findViewById<EditText>(R.id.etPasswordConfirm).text.length)
                } else {
                    requireView().findViewById<EditText>(R.id.etPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    requireView().findViewById<EditText>(R.id.etPassword).setSelection(requireView().findViewById<EditText>(R.id.etPassword).text.length)
                    requireView().findViewById<EditText>(R.id.etPasswordConfirm).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    requireView().findViewById<EditText>(R.id.etPasswordConfirm).setSelection(requireView().findViewById<EditText>(R.id.etPasswordConfirm).text.length)
                }
            }
        }
    }

    /**
     * Every check runs, even after one fails, so all field errors show at once. Each failing field
     * calls requestFocus, so the last failing one in this order ends up with focus. Returns false
     * when there is no activity.
     */
    private fun validateInput(rm: RegisterModel): Boolean {
        var result = false

        activity?.let {
            var validateValue = true

            requireView().findViewById<EditText>(R.id.etCitizenId).apply {
                // ValidationUtil gives an error message, or null when valid. Assigning it also
                // clears any earlier error on the field.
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

            requireView().findViewById<EditText>(R.id.etPassword).apply {
                error = ValidationUtil.validatePassword(it, text.toString())
                if (error != null) {
                    requestFocus()
                    validateValue = false
                } else {
                    rm.password = text.toString()
                }
            }

            requireView().findViewById<EditText>(R.id.etPasswordConfirm).apply {
                // Compared against the raw password text rather than rm.password, so it runs even
                // when the password itself failed. The confirmation is never stored in the model.
                error = ValidationUtil.validatePasswordConfirm(it, requireView().findViewById<EditText>(R.id.etPassword).text.toString(), text.toString())
                if (error != null) {
                    requestFocus()
                    validateValue = false
                }
            }

            requireView().findViewById<EditText>(R.id.etName).apply {
                error = ValidationUtil.validateName(it, text.toString())
                if (error != null) {
                    requestFocus()
                    validateValue = false
                } else {
                    rm.name = text.toString()
                }
            }

            requireView().findViewById<EditText>(R.id.etLastName).apply {
                error = ValidationUtil.validateLastName(it, text.toString())
                if (error != null) {
                    requestFocus()
                    validateValue = false
                } else {
                    rm.lastname = text.toString()
                }
            }

            requireView().findViewById<EditText>(R.id.etTel).apply {
                error = ValidationUtil.validateTel(it, text.toString())
                if (error != null) {
                    requestFocus()
                    validateValue = false
                } else {
                    rm.tel = text.toString()

                }
            }


            // A missing date marks the birthdate button with an error, since the date is picked
            // rather than typed.
            birthdate.let {
                if (it == null) {
                    requireView().findViewById<Button>(R.id.btSetBirthDate).apply {
                        error = "Test"
                        requestFocus()
                        validateValue = false
                    }
                } else {
                    rm.birthdate = it
                    // Buddhist Era year (year + 543) followed by month and day
                    val year = it.get(Calendar.YEAR) + 543
                    val monthFormat = SimpleDateFormat("MM-dd").format(it.time)
                    bdString = "$year-$monthFormat".format(birthdate!!.time)
                }
            }

            // The title is checked last, so a missing title takes focus over any other failing
            // field.
            nameTitle.let {
                if (it == null) {
                    requireView().findViewById<Button>(R.id.btSetTitle).apply {
                        error = ""
                        requestFocus()
                    }
                    validateValue = false
                } else {
                    // Always one of titleChoices, so the indexOf lookup on submit finds it.
                    rm.title = it
                }
            }

            if (validateValue) {
                result = true
            }
        }

        return result
    }

    /**
     * The host must implement OnFragmentInteractionListener, otherwise attaching throws. A null
     * context fails at context!! instead.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is RegisterFragment.OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so a detached fragment keeps no reference to the activity.
        mListener = null
    }

    /**
     * monthOfYear goes straight into Calendar.set, which counts months from zero. The other time
     * fields keep the current time from getInstance.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        birthdate = Calendar.getInstance()
        birthdate!!.set(year, monthOfYear, dayOfMonth)
        // Builds a label such as "17 May 2533": %te is the unpadded day and %tb the short month
        // name in the default locale, followed by the Buddhist Era year.
        val selectedDate =
                // Buddhist Era year
                String.format("%1\$te %1\$tb ", birthdate) + (year + 543).toString()

        requireView().findViewById<Button>(R.id.btSetBirthDate).text = selectedDate
    }

    /**
     * Must be implemented by the activity hosting this fragment to receive
     * the register actions.
     */
    interface OnFragmentInteractionListener {
        /**
         * prefix is the title code (3 and up) and birthDate is the Buddhist Era "yyyy-MM-dd"
         * string. The other values come straight from the form.
         */
        fun onRegisterSubmit(id: String, laserId: String, prefix: Int, name: String, lastname: String, birthDate: String, tel: String, password: String)
        fun onRegisterCancel()
    }

    companion object {
        private val ARG_CID = "ARG_CID"

        /**
         * Puts the citizen ID in the arguments Bundle, where onCreate reads it back.
         */
        fun newInstance(citizenID: String): RegisterFragment {
            val fragment = RegisterFragment()
            val args = Bundle()
            args.putString(ARG_CID, citizenID)
            fragment.arguments = args
            return fragment
        }
    }
}
