/*
 * Shows a yes/no question for a smell hazard report and hands the answer back to the first step.
 * showFragment either adds a new instance or re-shows the existing one found by TAG. onCreateView
 * takes the SmellHazard passed in arguments under "SmellHazard" and listens to the radio group.
 * Yes sets answer 4 to true and shows an alert whose close button or cancel continues, while No
 * sets it to false and continues at once. Continuing means moveToStepOne, which puts the
 * SmellHazard into a new StepOneFragment added on top.
 */
package daltara.max.appollution.modules.smellHazard

import android.content.Context
import android.content.DialogInterface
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

import kotlin.jvm.JvmStatic

class ThirdQuestionFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null

    private var rgYesNo: RadioGroup? = null
    var rbYes: RadioButton? = null
    var rbNo: RadioButton? = null
    /**
     * Default report used when the fragment has no arguments; onCreateView replaces it with the
     * one passed in.
     */
    var smellHazard: SmellHazard = SmellHazard()

    companion object {

        @JvmStatic
        val TAG: String = ThirdQuestionFragment::class.java.simpleName

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        fun newInstance(): ThirdQuestionFragment {
            return ThirdQuestionFragment()
        }

        // Stores only param1 and param2; onCreate reads them back into the fields of the same
        // names.
        fun newInstance(param1: String?, param2: String?): ThirdQuestionFragment {
            val fragment = ThirdQuestionFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }

        // With no fragment under TAG, a new one is added with flip animations. Otherwise the back
        // stack is popped to TAG inclusive and the existing instance is added again, or put back
        // with replace if nothing was popped. This branch always adds a back stack entry,
        // regardless of addToBackStack.
        fun showFragment(fragmentManager: FragmentManager, addToBackStack: Boolean = true) {
            // Created fresh on each call; none of its operations run until the commit at the end.
            var transaction: FragmentTransaction = fragmentManager.beginTransaction();
            var fragment: ThirdQuestionFragment? =
                fragmentManager.findFragmentByTag(TAG) as ThirdQuestionFragment?;
            LogUtil.e("SmellFragment=$fragment")

            // No instance under TAG: a new one is added over whatever the container holds, so
            // earlier fragments stay beneath it.
            if (fragment == null) {
                transaction.setCustomAnimations(
                    R.anim.card_flip_right_in,
                    R.anim.card_flip_right_out,
                    R.anim.card_flip_left_in,
                    R.anim.card_flip_left_out
                )
                fragment = newInstance()
                transaction.add(R.id.content_frame, fragment, TAG)
                if (addToBackStack) {
                    transaction.addToBackStack(TAG)
                }
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
            else {
                var fragmentString : String = "Before popping BackStackFragments:\n"
                // Lists the back stack from top (highest index) to bottom for the log.
                for (i in fragmentManager.backStackEntryCount - 1 downTo 0) {
                    val entry = fragmentManager.getBackStackEntryAt(i)
                    fragmentString += "[$i]" + entry.name + "\n"
                }
                LogUtil.e(fragmentString)
                // FragmentManager.popBackStackImmediate() => popBackStack() will NOT take effect immediately, in synchronized mode
                if (!fragmentManager.popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                    transaction.replace(R.id.content_frame, fragment, TAG);
                } else {
                    transaction.add(R.id.content_frame, fragment, TAG);
                }
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.addToBackStack(TAG);
            }

            // commit() is asynchronous, so the fragment appears only after the main thread runs
            // the transaction.
            transaction.commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys leave param1 and param2 null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_third_question, container, false)

        rgYesNo = view.findViewById(R.id.rg_yes_no);
        rbYes = view.findViewById(R.id.rb_yes);
        rbNo = view.findViewById(R.id.rb_no);

        if (arguments != null) {
            // Precondition: non-null arguments must hold a SmellHazard under "SmellHazard", or the
            // cast throws.
            smellHazard = requireArguments().getSerializable("SmellHazard") as SmellHazard
        }
        rgYesNo!!.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Buttons are matched by their text rather than by id, so rb_yes and rb_no need
                // different labels.
                val radioButton = view.findViewById<RadioButton>(checkedId)

                if (rbYes!!.text == radioButton.text) {
                    smellHazard.setAnswerQuestion4(true)

                    val context: Context = getContext()!!
                    val alertDialog: AlertDialog.Builder = AlertDialog.Builder(context)
                    alertDialog.setMessage(R.string.sh_alert_yes_msg)
                    alertDialog.setPositiveButton(R.string.close_text,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                moveToStepOne(smellHazard)
                                di.dismiss()
                            }
                        })
                    // Dismissing the alert with back or an outside tap continues to step one just
                    // like the close button, so Yes always leads on.
                    alertDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                        override fun onCancel(dialog: DialogInterface) {
                            moveToStepOne(smellHazard)
                        }
                    })

                    alertDialog.show()
                }
                // No skips the alert and continues at once.
                if (rbNo!!.text == radioButton.text) {
                    smellHazard.setAnswerQuestion4(false)
                    moveToStepOne(smellHazard)
                }
            }

        })

        return view;
    }

    fun moveToStepOne(smellHazard: SmellHazard) {

        val args = Bundle()
        // Uses the same key this fragment reads in onCreateView.
        args.putSerializable("SmellHazard", smellHazard)
        val fletcherPoolsition: FragmentActivity = activity as FragmentActivity
        val fragmentManager: FragmentManager = fletcherPoolsition.getSupportFragmentManager()

        // Pops the entries above the latest one named with this class's full name and keeps that
        // entry; with no entry of that name, nothing is popped.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(this.javaClass.name, 0);
        }
        // A new StepOneFragment is made on every call. It is added, not replaced, so the container
        // keeps its current fragments beneath, and its back stack entry is named with
        // StepOneFragment's full class name.
        val fragmentForginalPage = StepOneFragment.newInstance()
        fragmentForginalPage.arguments = args

        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.add(R.id.content_frame, fragmentForginalPage)
        transaction.addToBackStack(fragmentForginalPage.javaClass.name);
        transaction.commit()

    }


}
