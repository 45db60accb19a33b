/*
 * Collects the reporter's first name, last name, phone and email as the first step of a smell
 * hazard report, then passes them on to step two. showFragment puts this step in content_frame and
 * reuses an existing instance found by TAG. onCreateView binds the four fields, prefills them from
 * a SmellHazard in the arguments, and wires the button. On click, checkValidation runs first; only
 * if it leaves validate true are the texts copied into smellHazard and moveToStepTwo called, which
 * hands the object to StepTwoFragment in a bundle under the key "SmellHazard".
 */
package daltara.max.appollution.modules.smellHazard

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import daltara.max.appollution.R
import daltara.max.appollution.utils.LogUtil
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Step one of smell hazard denouncing
 * User will provide his personal details here
 */
class StepOneFragment : Fragment() {
    /**
     * Result of the last checkValidation call. The click handler reads it right after calling that
     * method, so it only holds a current value in that order.
     */
    private var validate: Boolean = true
    /**
     * Report being filled in. It starts empty and is replaced by the one from the arguments when
     * they exist, so step two receives the earlier values plus the edits made here.
     */
    private var smellHazard: SmellHazard = SmellHazard()

    private var tvFirstName: EditText? = null
    private var tvLastName: EditText? = null
    private var tvPhone: EditText? = null
    private var tvMail: EditText? = null
    private var btnPass: Button? = null

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        @JvmStatic
        val TAG: String = StepOneFragment::class.java.simpleName

        fun newInstance() = StepOneFragment()

        fun newInstance(param1: String, param2: String): StepOneFragment =
                StepOneFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }

        /**
         * addToBackStack only affects the first-time path. When an instance with TAG already
         * exists, the transaction is always added to the back stack.
         */
        fun showFragment(fragmentManager: FragmentManager, addToBackStack: Boolean = true) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            val smellFragment = fragmentManager.findFragmentByTag(TAG) as StepOneFragment?
            LogUtil.e("SmellFragment=$smellFragment")
            if (smellFragment == null) {

                // These are the enter, exit, pop-enter and pop-exit animations, in that order, so
                // going back flips the card the other way.
                fragmentTransaction.setCustomAnimations(
                    R.anim.card_flip_right_in, R.anim.card_flip_right_out,
                    R.anim.card_flip_left_in, R.anim.card_flip_left_out
                )
                fragmentTransaction.add(
                    R.id.content_frame,
                    StepOneFragment.newInstance(),
                    TAG
                )
                if (addToBackStack)
                    fragmentTransaction.addToBackStack(TAG)
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            } else {
                var debug = "Before popping BackStackFragments:\n"
                // Walks from the top entry (count - 1) down to 0, so the log lists entry names
                // newest first; with three entries it prints [2], [1], [0].
                for (i in fragmentManager.backStackEntryCount - 1 downTo 0) {
                    val entry = fragmentManager.getBackStackEntryAt(i)
                    debug += "[$i]${entry.name}\n"
                }
                LogUtil.e(debug)

                // Pop back through this step's entry and add the existing fragment again; if it is not on the stack, replace with it
                if (!fragmentManager.popBackStackImmediate(TAG, 1)) {
                    fragmentTransaction.replace(
                        R.id.content_frame,
                        smellFragment,
                        StepOneFragment.TAG
                    )
                } else {
                    fragmentTransaction.add(R.id.content_frame, smellFragment, StepOneFragment.TAG)
                }

                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                fragmentTransaction.addToBackStack(StepOneFragment.TAG)
            }

            // Both branches end here. commit schedules the transaction instead of running it at
            // once, unlike the popBackStackImmediate call before it.
            fragmentTransaction.commit()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.step_one_fragment, container, false)
        tvFirstName = rootView.findViewById<EditText>(R.id.tv_first_name)
        tvLastName = rootView.findViewById<EditText>(R.id.tv_last_name)
        tvPhone = rootView.findViewById<EditText>(R.id.tv_phone)
        tvMail = rootView.findViewById<EditText>(R.id.tv_email)

        // When arguments are present, the form is prefilled from the SmellHazard stored under
        // "SmellHazard". This is the same key that moveToStepTwo writes, so values survive a
        // return to this step.
        if (arguments != null) {
            smellHazard = requireArguments().getSerializable("SmellHazard") as SmellHazard
            tvFirstName!!.setText(smellHazard.firstName)
            tvLastName!!.setText(smellHazard.lastName)
            tvPhone!!.setText(smellHazard.phone)
            tvMail!!.setText(smellHazard.mail)
        }

        btnPass = rootView.findViewById(R.id.passStep1Button)
        // Copies the texts into smellHazard only after every field passes; otherwise it shows a
        // short toast, and the per-field errors set by checkValidation stay visible.
        btnPass?.setOnClickListener {
            checkValidation()
            if (validate) {
                smellHazard.firstName = tvFirstName!!.text.toString()
                smellHazard.lastName = tvLastName!!.text.toString()
                smellHazard.phone = tvPhone!!.text.toString()
                // set email only in added to Edit Text
                if (tvMail!!.text.length > 0) {
                    smellHazard.mail = tvMail!!.text.toString()
                }
                moveToStepTwo()
            } else {
                Toast.makeText(context, R.string.error_fill_fields, Toast.LENGTH_SHORT).show()
            }
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    private fun checkValidation() {
        // validate is reset first so a previous failure does not stick. Each field is then checked
        // without returning early, so every invalid field shows its own error at once.
        validate = true
        if (tvFirstName?.text.toString().length == 0) {
            tvFirstName?.error = getString(R.string.error_first_name_empty)
            validate = false
        } else if (tvFirstName?.length()!! < 2) {
            tvFirstName?.error = getString(R.string.error_first_name_length)
            validate = false
        }

        if (tvLastName?.text.toString().length == 0) {
            tvLastName?.error = getString(R.string.error_last_name_empty)
            validate = false
        } else if (tvLastName?.length()!! < 2) {
            tvLastName?.error = getString(R.string.error_last_name_length)
            validate = false
        }


        if (tvPhone?.text.toString().length == 0) {
            tvPhone?.error = getString(R.string.error_phone_empty)
            validate = false
        } else {
            if (tvPhone?.length() != 10) {
                tvPhone?.error = getString(R.string.error_phone_length)
                validate = false
            }

            // Accepts exactly ten digits that start with 05. This check runs even after the length
            // check fails, so for 051234567 (nine digits) the length error is replaced by the
            // not-valid error.
            val pattern: Pattern = Pattern.compile("[0][5][0-9]{8}")
            val matcher: Matcher = pattern.matcher(tvPhone!!.text)
            if (!matcher.matches()) {
                tvPhone?.error = getString(R.string.error_phone_number_not_valid)
                validate = false
            }
        }

        // Email is required like the other fields, and a non-empty value must also match
        // Patterns.EMAIL_ADDRESS.
        if (tvMail?.text.toString().length == 0) {
            tvMail?.error = getString(R.string.error_email_empty)
            validate = false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(tvMail?.text.toString()).matches()) {
            tvMail?.error = getString(R.string.error_email_not_valid)
            validate = false
        }


    }

    private fun moveToStepTwo() {
        val args = Bundle()
        args.putSerializable("SmellHazard", smellHazard)
        // activity!! throws if the fragment is no longer attached when the button is clicked.
        val fragmentManager = activity!!.supportFragmentManager
        if (fragmentManager.backStackEntryCount > 0) {
            // Flag 0 pops only the entries above the one named with this class's full name and
            // keeps that entry. If no entry has that name, nothing is popped.
            fragmentManager.popBackStackImmediate(javaClass.name, 0)
        }
        val fragment = StepTwoFragment.newInstance().apply {
            arguments = args
        }

        val transaction = fragmentManager.beginTransaction()
        // Uses add, not replace, so step two is placed over this fragment's view in content_frame.
        // Its back stack entry is named after StepTwoFragment's class, so pressing back returns
        // here.
        transaction.add(R.id.content_frame, fragment)
        transaction.addToBackStack(fragment.javaClass.name).commit()

    }

}
