/*
 * Shows the first yes/no question of the smell report; checking an answer starts a new SmellHazard
 * with it and adds the second question page on top, passing the report in the arguments.
 */
package daltara.max.appollution.modules.smellHazard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import daltara.max.appollution.R

/**
 * First page of the smell-hazard questionnaire: one yes/no question, kept as answerQuestion1 in the
 * SmellHazard that the next pages fill.
 */
class FirstQuestionFragment : Fragment() {

    companion object {
        fun newInstance(): Fragment = FirstQuestionFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_first_question, container, false)
        view.findViewById<RadioGroup>(R.id.rg_yes_no).setOnCheckedChangeListener { _, checkedId ->
            val smellHazard = SmellHazard()
            // Any id other than rb_yes, including -1 when the group is cleared, is stored as
            // false.
            smellHazard.answerQuestion1 = checkedId == R.id.rb_yes
            moveToSecondQuestion(smellHazard)
        }
        return view
    }

    private fun moveToSecondQuestion(smellHazard: SmellHazard) {
        val args = Bundle()
        args.putSerializable("SmellHazard", smellHazard)
        val fragmentManager = requireActivity().supportFragmentManager
        // When this page's entry is on the back stack, pages added above it are popped first, so
        // changing the answer replaces the second page instead of stacking another.
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStackImmediate(javaClass.name, 0)
        }
        val fragment = SecondQuestionFragment.newInstance()
        fragment.arguments = args
        fragmentManager.beginTransaction().add(R.id.content_frame, fragment).addToBackStack(fragment.javaClass.name).commit()
    }
}
