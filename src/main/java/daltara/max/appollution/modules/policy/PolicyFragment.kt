/*
 * Shows the policy text as a modal dialog that back presses and outside taps cannot close.
 * Continue and the close button both turn off the show-at-launch preference and, unless the dialog
 * was forced open, copy the user guide setting from config before dismissing. A companion flag
 * shared by every instance is set in show and cleared in onDismiss, so a second show is ignored
 * while one is up. The companion helpers first pop some or all of the back stack, then either open
 * a new dialog or place the fragment in the content frame.
 */
package daltara.max.appollution.modules.policy

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import daltara.max.appollution.R
import daltara.max.appollution.configurations.AppConfig
import daltara.max.appollution.managers.SharedPreferencesManager
import daltara.max.appollution.modules.analytics.AnalyticsType
import daltara.max.appollution.modules.analytics.FirebaseAnalyticsManager
import daltara.max.appollution.utils.LogUtil

@SuppressLint("InflateParams")
class PolicyFragment : DialogFragment() {

    private lateinit var viewModel: PolicyViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtil.d("")
        arguments?.let {

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        LogUtil.e("")

        // Needs the fragment to be attached; the !! throws otherwise.
        val builder = AlertDialog.Builder(context!!)
        // Get the layout inflater
        val v = LayoutInflater.from(activity).inflate(R.layout.policy_fragment, null)

        val textView = v.findViewById<TextView>(R.id.tvPolicyDescription)
        // Makes link spans in the policy text respond to taps instead of only being drawn.
        textView.movementMethod = LinkMovementMethod.getInstance()
        val btContinue = v.findViewById<TextView>(R.id.btContinue)
        val imgBtnClose = v.findViewById<ImageButton>(R.id.imgBtnClose)
        // The text view's params object is widened and then given to the root too, so both views
        // share that one instance.
        val params = textView.layoutParams
        params.width = LinearLayout.LayoutParams.MATCH_PARENT
        v.layoutParams = params
        builder.setView(v)
        // Back presses and outside taps cannot close it; only Continue or the close button can.
        // DialogFragment sets its own cancelable flag on the dialog it shows, so it is set here.
        isCancelable = false
        val alertDialog = builder.create()
        btContinue.setOnClickListener {
            // Once continued, the main screen no longer shows it at start.
            SharedPreferencesManager.getInstance().isShowPolicyFragmentOnLaunch = false
            // Closing the dialog shown at start (not on demand) starts the user guide on the next dashboard.
            if (isShowUserGuideSimple) SharedPreferencesManager.getInstance().isShowUserGuide = AppConfig.isShowUserGuide()
            alertDialog.dismiss()
        }
        // Reuses the Continue handler so both buttons write the same preferences and dismiss the
        // same way.
        imgBtnClose.setOnClickListener { btContinue.performClick() }
        return alertDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.e("")
        return inflater.inflate(R.layout.policy_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
    override fun onStart() {
        super.onStart()
        // No dialog exists when the fragment is used as a plain fragment, so the window setup is
        // skipped.
        val dialog = dialog ?: return
        val window = dialog.window!!

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        window.setBackgroundDrawableResource(R.drawable.border_rounded_policy)
        window.attributes.width -= 100
        window.attributes.height -= 100
        window.attributes.gravity = Gravity.CENTER
        window.attributes.dimAmount = 1.0f
    }
    override fun onResume() {
        super.onResume()

        LogUtil.d("")
        // Logs the screen on every resume, so coming back to the dialog logs it again.
        FirebaseAnalyticsManager.logEvent(AnalyticsType.Screen.Policy, activity!!)
    }

    override fun onPause() {
        super.onPause()


    }

    override fun onStop() {

        super.onStop()

    }

    override fun show(manager: FragmentManager, tag: String?) {
        // The flag is static, so this blocks a show from any instance while another dialog is
        // still up.
        if (isShown) return
        super.show(manager, tag)
        isShown = true
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Cleared before the superclass runs, so a show triggered during dismissal is not blocked.
        isShown = false
        super.onDismiss(dialog)
    }

    companion object {
        /**
         * Lives in the companion, so every instance reads and writes this one value.
         */
        private var isShown = false
        @JvmStatic
        val TAG="PolicyFragment"

        fun newInstance(): PolicyFragment {
            return PolicyFragment().apply {
                arguments = Bundle().apply {

                }
            }
        }


        /**
         * Read only in the Continue handler; after a forced show it stays false for all later
         * instances.
         */
        private var isShowUserGuideSimple: Boolean = true

        fun showPolicyFragment(fragmentManager: FragmentManager) {


            val sizeFrags = fragmentManager.backStackEntryCount
            var prtLog = ""
            var i: Int
            LogUtil.e("sizeFrags= $sizeFrags")

            // With three entries, this logs indices 2, 1 and 0 and pops three times. With one
            // entry or none, nothing is popped.
            if (sizeFrags >= 2) {
                i = sizeFrags - 1
                while (i >= 0) {
                    prtLog += "$i" + fragmentManager.getBackStackEntryAt(i).name + "\n"
                    fragmentManager.popBackStackImmediate()
                    i--
                }
                LogUtil.e("OnBackStackChangedListener=\n$prtLog")
            }

            // The isShown guard in show also stops a duplicate dialog in case the earlier show
            // transaction has not run yet.
            val tabularFragment = fragmentManager.findFragmentByTag(TAG) as PolicyFragment?

            if (tabularFragment == null) {
                newInstance().show(fragmentManager, TAG)
            }

        }

        /**
         * From Java, JvmOverloads also provides a one-argument form with forceShow false.
         */
        @JvmStatic
        @JvmOverloads
        fun showPolicyFragmentDialog(fragmentManager: FragmentManager, forceShow: Boolean = false) {
            var i: Int
            val sizeFrags = fragmentManager.backStackEntryCount
            var prtLog = ""
            LogUtil.e("OnBackStackChangedListener sizeFrags = $sizeFrags")
            // The stack is cleared only when a policy fragment is already present. With two
            // entries, this logs 2 then 1, reading the entries at index 1 and then index 0.
            if (fragmentManager.findFragmentByTag(TAG) as PolicyFragment? != null)
            {
                i = sizeFrags
                while (i >= 1) {
                    // i counts from 1, the back stack is indexed from 0
                    prtLog += i.toString() + fragmentManager.getBackStackEntryAt(i - 1).name + "\n"
                    fragmentManager.popBackStackImmediate()
                    i--
                }

                LogUtil.e("OnBackStackChangedListener=\n$prtLog")
            }


            if(forceShow || AppConfig.isShowPolicyFragmentOnAppStart()) {
                newInstance().show(fragmentManager, TAG)
            }


            // Setting this after show still applies to the new dialog, since the flag is only read
            // when Continue is clicked.
            if(forceShow) {
                isShowUserGuideSimple=false
            }
        }

        fun showPolicyFragment(fragmentManager: FragmentManager, addToBackStack:Boolean){

            val ft = fragmentManager.beginTransaction()
            // Requires a fragment already tagged TAG; otherwise the !! throws.
            val tabularFragment = fragmentManager.findFragmentByTag(TAG)!! as PolicyFragment
            LogUtil.e("tabularFragment=$tabularFragment")
            val sizeFrags = fragmentManager.backStackEntryCount
            var prtLog = "Before popping BackStackFragments:\n"
            for (i in sizeFrags - 1 downTo 0) {
                val bsfName = fragmentManager.getBackStackEntryAt(i)
                prtLog += "[$i]" + bsfName.name + "\n"
            }
            LogUtil.e(prtLog)
            // An inclusive pop removes the TAG entry and everything above it, and returns false
            // when no entry has that name; only then is the fragment placed in the content frame.
            if (!fragmentManager.popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                ft.replace(R.id.content_frame, tabularFragment, TAG)
            }


            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            // Naming the entry TAG lets a later inclusive pop by TAG find it.
            ft.addToBackStack(TAG)
            ft.commit()
        }
    }
}
