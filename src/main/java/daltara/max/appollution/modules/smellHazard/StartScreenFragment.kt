/*
 * A start screen shows a message, a "don't show again" checkbox and a button that leads to
 * FirstQuestionFragment. If the box is checked when the button is clicked, a boolean true is
 * stored in the "Vaymaks" preferences before navigating. Navigation trims the back stack to this
 * class's entry and adds the next fragment on top of content_frame. The companion's showFragment
 * creates or brings back this screen under TAG.
 */
package daltara.max.appollution.modules.smellHazard

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import daltara.max.appollution.R
import daltara.max.appollution.utils.LogUtil

class StartScreenFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var cbNotSeeAgain: CheckBox? = null
    private var tvStartMsg: TextView? = null
    private var btnPass: Button? = null
    /**
     * prefs and editor are set together in onCreateView, and the click listener reuses that single
     * editor.
     */
    private var prefs: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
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
        val rootView = inflater.inflate(R.layout.fragment_start_screen, container, false)
        cbNotSeeAgain = rootView.findViewById(R.id.cb_not_see_again)
        btnPass = rootView.findViewById(R.id.passQuestion1Button)
        tvStartMsg = rootView.findViewById(R.id.tvStartMsg)
        // activity!! requires the fragment to be attached when its view is built; MODE_PRIVATE
        // limits the file to this app.
        prefs = activity!!.getSharedPreferences("Vaymaks", Context.MODE_PRIVATE)
        editor = prefs!!.edit()

        if (btnPass != null) {
            btnPass!!.setOnClickListener {
                if (cbNotSeeAgain!!.isChecked) {
                    // The key is false.toString(), which is the string "false", and the stored
                    // value is true. commit applies the change before returning, so the log below
                    // reads back true.
                    editor!!.putBoolean(false.toString(), true);
                    editor!!.commit();
                    Log.e(
                        "StatusIgnore",
                        "StatusIgnore: " + prefs!!.getBoolean(false.toString(), false)
                    )
                }
                // Navigation happens on every click; the checkbox only decides whether the flag is
                // written first.
                moveToFirstQuestion()
            }
        }
        return rootView
    }

    private fun moveToFirstQuestion() {

        val activity: FragmentActivity = this.activity as FragmentActivity
        val fragmentManager: FragmentManager = activity.supportFragmentManager

        // Flags 0 keep the entry named with this class's fully qualified name and pop only what
        // lies above it. Nothing is popped when no entry has that name, and entries from
        // showFragment, which are named by the simple-name TAG, do not match.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(javaClass.name, 0)
        }
        val fragment: Fragment = FirstQuestionFragment.newInstance()

        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        // The start screen stays in content_frame beneath the new fragment. The entry named by
        // FirstQuestionFragment's full class name lets back remove it again.
        fragmentTransaction.add(R.id.content_frame, fragment)
        fragmentTransaction.addToBackStack(fragment.javaClass.name)
        fragmentTransaction.commit()
    }

    companion object {
        @JvmStatic
        val TAG: String = StartScreenFragment::class.java.simpleName

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"


        fun newInstance(param1: String?, param2: String?): StartScreenFragment {
            val fragment = StartScreenFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }

        fun newInstance(): StartScreenFragment {
            return StartScreenFragment()
        }

        /**
         * An instance found under TAG is reused with a fade and a TAG back stack entry, whatever
         * addToBackStack says. Otherwise a new one is added with flip animations and an open
         * transition.
         */
        fun showFragment(fragmentManager: FragmentManager, addToBackStack: Boolean = true) {
            val ft: FragmentTransaction = fragmentManager.beginTransaction()
            var sf = fragmentManager.findFragmentByTag(TAG) as StartScreenFragment?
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
                if (addToBackStack) {
                    ft.addToBackStack(TAG)
                }
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            } else {
                var log = "Before popping BackStackFragments:\n"
                // Collects entry names from the top of the stack down to index 0 for the log
                // before the pop.
                for (i in fragmentManager.backStackEntryCount - 1 downTo 0) {
                    val entry = fragmentManager.getBackStackEntryAt(i)
                    log += "[$i]" + entry.name + "\n"
                }
                LogUtil.e(log)
                // Pops back to and including the TAG entry and adds the found instance again. If
                // none exists, the found instance replaces the container content instead.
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
