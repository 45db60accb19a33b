/*
 * A two-question yes/no screen fills in a SmellHazard record taken from its arguments and passes
 * it on to ThirdQuestionFragment. Each radio group's listener stores its answer and sets a filled
 * flag. Once both flags are set, a "yes" on either question shows a dialog whose button or cancel
 * then navigates, while two "no" answers navigate at once. moveToThirdQuestion serializes the
 * record into a new Bundle and adds the next fragment on top of content_frame. The companion's
 * showFragment either creates this fragment under TAG or brings the found instance back.
 */
package daltara.max.appollution.modules.smellHazard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import daltara.max.appollution.R
import daltara.max.appollution.utils.LogUtil

class SecondQuestionFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var rgYesNoQuestionOne: RadioGroup? = null
    private var rgYesNoQuestionTwo: RadioGroup? = null
    private var rbYesQuestionOne: RadioButton? = null
    private var rbNoQuestionOne: RadioButton? = null
    private var rbYesQuestionTwo: RadioButton? = null
    private var rbNoQuestionTwo: RadioButton? = null
    private var fillQuestion1 = false
    private var fillQuestion2 = false
    /**
     * Starts as a fresh record and is replaced in onCreateView by the one stored under
     * "SmellHazard", so earlier answers travel forward on the same object.
     */
    private var smellHazard = SmellHazard()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_second_question, container, false)

        rgYesNoQuestionOne = rootView.findViewById(R.id.rg_yes_no1)
        rbYesQuestionOne = rootView.findViewById(R.id.rb_yes1)
        rbNoQuestionOne = rootView.findViewById(R.id.rb_no1)

        rgYesNoQuestionTwo = rootView.findViewById(R.id.rg_yes_no2)
        rbYesQuestionTwo = rootView.findViewById(R.id.rb_yes2)
        rbNoQuestionTwo = rootView.findViewById(R.id.rb_no2)

        // Any arguments bundle must hold a SmellHazard under "SmellHazard", since the result is
        // cast to a non-null type.
        if (arguments != null) {
            smellHazard =
                requireArguments().getSerializable("SmellHazard") as SmellHazard
        }

        rgYesNoQuestionOne!!.setOnCheckedChangeListener { _, checkedId ->
            val radioButton = rootView.findViewById<RadioButton>(checkedId)
            // Answers are matched by comparing the checked button's text with the yes and no
            // buttons' texts, not by view id, so the two labels must differ.
            if (rbYesQuestionOne!!.text
                    .equals(radioButton.text)
            ) {
                // Group one writes answerQuestion2 and group two writes answerQuestion3;
                // fillQuestion1 and fillQuestion2 only record that each group has a choice.
                smellHazard.answerQuestion2 = true
                fillQuestion1 = true;
                if (fillQuestion2) openAlertDialog()
            } else if (rbNoQuestionOne!!.text.equals(radioButton.text)) {
                fillQuestion1 = true
                smellHazard.answerQuestion2 = false
                smellHazard.healthImpact = 1;
                if (fillQuestion2) {
                    // Both questions are answered and this one is "no", so the other answer
                    // decides. For example, group one "no" then group two "no" navigates with no
                    // dialog, while group two "yes" still opens the dialog.
                    if (smellHazard.answerQuestion3!!) {
                        openAlertDialog()
                    } else {
                        moveToThirdQuestion(smellHazard)
                    }
                }
            } else {
                // Reached when the checked text matches neither label; question one counts as
                // unanswered again, so nothing navigates until it is chosen.
                fillQuestion1 = false;
            }
        }
        // This mirrors the first listener, so the answering order doesn't matter: whichever group
        // is answered last runs the check. Any later change of either answer runs it again.
        rgYesNoQuestionTwo!!.setOnCheckedChangeListener { _, checkedId ->
            val radioButton = rootView.findViewById<RadioButton>(checkedId)
            if (rbYesQuestionTwo!!.text
                    .equals(radioButton.text)
            ) {
                smellHazard.answerQuestion3 = true
                fillQuestion2 = true;
                if (fillQuestion1) openAlertDialog()
            } else if (rbNoQuestionTwo!!.text.equals(radioButton.text)) {
                fillQuestion2 = true
                smellHazard.answerQuestion3 = false
                if (fillQuestion1) {
                    if (smellHazard.answerQuestion2!!) {
                        openAlertDialog()
                    } else {
                        moveToThirdQuestion(smellHazard)
                    }
                }
            } else {
                fillQuestion2 = false;
            }
        }
        return rootView
    }

    /**
     * Both the positive button and cancelling lead to moveToThirdQuestion, so the dialog only
     * shows a message before the same navigation.
     */
    private fun openAlertDialog() {

        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(
            R.string.sh_alert_no_msg
        )
        builder.setPositiveButton(
            R.string.close_text
        ) { di, i ->
            moveToThirdQuestion(smellHazard)
            di.dismiss()
        }
        builder.setOnCancelListener { dialog -> moveToThirdQuestion(smellHazard) }
        builder.show()
    }

    private fun moveToThirdQuestion(smellHazard: SmellHazard) {

        val bundle = Bundle()
        bundle.putSerializable("SmellHazard", smellHazard)

        val activity: FragmentActivity = this.activity as FragmentActivity
        val fragmentManager: FragmentManager = activity.supportFragmentManager

        // With flags 0, the pop keeps the entry named with this class's fully qualified name and
        // removes only the entries above it. Nothing is popped if no entry has that name, and
        // entries from showFragment, which are named by the simple-name TAG, do not match.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(javaClass.name, 0)
        }
        val fragment: Fragment = ThirdQuestionFragment.newInstance()
        fragment.arguments = bundle;

        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        // add, not replace, leaves this fragment in the container beneath the new one. The back
        // stack entry named by ThirdQuestionFragment's full class name lets back remove it again.
        fragmentTransaction.add(R.id.content_frame, fragment)
        fragmentTransaction.addToBackStack(fragment.javaClass.name)
        fragmentTransaction.commit()
    }


    companion object {
        @JvmStatic
        val TAG: String = SecondQuestionFragment::class.java.simpleName

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"


        fun newInstance(param1: String?, param2: String?): SecondQuestionFragment {
            val fragment = SecondQuestionFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }

        fun newInstance(): SecondQuestionFragment {
            return SecondQuestionFragment()
        }

        fun showFragment(fragmentManager: FragmentManager, addToBackStack: Boolean = true) {
            val ft: FragmentTransaction = fragmentManager.beginTransaction()
            var sf = fragmentManager.findFragmentByTag(TAG) as SecondQuestionFragment?
            LogUtil.e("SmellFragment=$sf")
            if (sf == null) {
                ft.setCustomAnimations(
                    R.anim.card_flip_right_in,
                    R.anim.card_flip_right_out,
                    R.anim.card_flip_left_in,
                    R.anim.card_flip_left_out
                )
                sf = newInstance()
                ft.add(R.id.content_frame, sf, TAG)
                // Only this branch honours addToBackStack; the reuse branch below always records a
                // TAG entry.
                if (addToBackStack) {
                    ft.addToBackStack(TAG)
                }
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            } else {
                var log = "Before popping BackStackFragments:\n"
                // Walks from the top of the stack (highest index) down to 0, so the log lists
                // names in pop order.
                for (i in fragmentManager.backStackEntryCount - 1 downTo 0) {
                    val entry = fragmentManager.getBackStackEntryAt(i)
                    log += "[$i]" + entry.name + "\n"
                }
                LogUtil.e(log)
                // Inclusive pop removes the TAG entry and everything above it, and the existing
                // instance is added again. If no entry has that name, it is put back with replace.
                if (!fragmentManager.popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                    ft.replace(R.id.content_frame, sf, TAG)
                } else {
                    ft.add(R.id.content_frame, sf, TAG)
                }
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                ft.addToBackStack(TAG)
            }
            ft.commit()
        }
    }
}
