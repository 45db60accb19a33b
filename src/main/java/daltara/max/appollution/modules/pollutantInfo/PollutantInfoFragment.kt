/*
 * Shows a pollutant information dialog for one Monitor. The static helper first clears the back
 * stack if a dialog with TAG is already attached, then builds a new instance whose arguments hold
 * the Monitor and shows it. onCreate copies that argument into the companion-level monitor, which
 * onCreateDialog reads to choose and fill a layout. The companion flag isShown lets only one
 * dialog be shown until onDismiss resets it.
 */
package daltara.max.appollution.modules.pollutantInfo

import android.app.Dialog
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import android.content.DialogInterface
import daltara.max.apiadapter.models.Monitor
import daltara.max.appollution.BuildConfig
import daltara.max.appollution.R
import daltara.max.appollution.configurations.AppConfig
import daltara.max.appollution.modules.analytics.AnalyticsType
import daltara.max.appollution.modules.analytics.FirebaseAnalyticsManager
import daltara.max.appollution.utils.LogUtil
import daltara.max.appollution.utils.ResourceUtils

class PollutantInfoFragment : DialogFragment() {

    private lateinit var viewModel: PollutantInfoViewModel

    companion object {

        @JvmStatic
        val TAG: String = PollutantInfoFragment::class.java.simpleName
        /**
         * Shared by every instance: onCreate must assign it before onCreateDialog reads it, or the
         * lateinit access throws.
         */
        lateinit var monitor: Monitor
        private var prefs: SharedPreferences? = null
        const val ARG_Monitor_key = "ARG_Monitor_key"
        /**
         * Shared guard set by show and cleared by onDismiss, so it spans all instances in the
         * process.
         */
        private var isShown = false


        /**
         * With forceShow false the call only clears the back stack and shows nothing.
         */
        @JvmStatic @JvmOverloads fun showPollutantInfoFragmentDialog(monitorForPopup: Monitor, fragmentManager: FragmentManager, forceShow: Boolean = true) {

            LogUtil.e("OnBackStackChangedListener sizeFrags = "+fragmentManager.backStackEntryCount)
            // Back-stack entries are logged and popped only when a dialog with TAG is already
            // attached.
            if(fragmentManager.findFragmentByTag(TAG)  as PollutantInfoFragment? !=null) {

                var logintr =""
                // i is taken once and counts down, so with three entries the loop logs indices 2,
                // 1 and 0 and pops three times.
                var i =fragmentManager.backStackEntryCount
                while (i >=1) {
                    // entries are indexed from 0, so the top entry is at i - 1
                    val entry = fragmentManager.getBackStackEntryAt(i - 1)
                    logintr += i.toString()+entry.name+"\n"
                    fragmentManager.popBackStackImmediate()
                    i--
                }
                LogUtil.e("OnBackStackChangedListener= \n$logintr")
            }

            if (forceShow) {
                val generalInforamtionPopup = newInstance(monitorForPopup)
                generalInforamtionPopup.show(fragmentManager, TAG)
            }
        }

        /**
         * The Monitor goes into the arguments Bundle as a Parcelable, so it is restored when the
         * fragment is recreated.
         */
        fun newInstance(monitorForPopup: Monitor): PollutantInfoFragment {
            val fragment = PollutantInfoFragment()
            val args = Bundle()
            args.putParcelable(ARG_Monitor_key, monitorForPopup)
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.d("")
        arguments?.apply {
            // If the argument is missing, getParcelable yields null and the cast to Monitor
            // throws.
            monitor = getParcelable<Monitor>(ARG_Monitor_key) as Monitor
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogUtil.e("")


        val builder = AlertDialog.Builder(context!!)
        val inflater = LayoutInflater.from(activity)


        var view = inflater.inflate(R.layout.pollutant_info_fragment, null)

        // For pollutantId 321 the two named flavors swap in their own layouts and skip the filling
        // below; every other case fills the default layout.
        when {
            BuildConfig.FLAVOR == "AireTLAXCALA" && monitor.pollutantId==321 -> view = inflater.inflate(R.layout.dialog_index_information_tlaxcala, null)
            BuildConfig.FLAVOR == "CheshireWestAir" && monitor.pollutantId==321 -> view = inflater.inflate(R.layout.index_information_chester, null)
            else  -> {
                val tv_title = view.findViewById<TextView>(R.id.tvTitle)
                val tv_D_what_is = view.findViewById<TextView>(R.id.tvDWhatIs_ask)
                val tv_D_where = view.findViewById<TextView>(R.id.tvDWhere_ask)
                val imageView = view.findViewById<ImageView>(R.id.imgPollutant)
                val tv_D_damage = view.findViewById<TextView>(R.id.tvDDamage_ask)

                if (monitor.pollutantId != null && monitor.pollutantId == 321) {
                    tv_title.text = getString(R.string.Air_Quality_title)
                } else {
                    tv_title.text = "${monitor.alias} - ${monitor.name}"
                }
                // Resource names are built from pollutantId, so for pollutantId 5 the lookups are
                // "whatIs_5", "where_5" and "damage_5".
                tv_D_what_is.text = ResourceUtils.getStringResourceByName("whatIs_${monitor.pollutantId}")
                tv_D_where.text = ResourceUtils.getStringResourceByName("where_${monitor.pollutantId}")
                // The drawable is found in two steps: a string resource "tmuna_<id>" supplies the
                // drawable name, which is then resolved.
                val img_name = ResourceUtils.getStringResourceByName("tmuna_${monitor.pollutantId}")
                imageView.setImageDrawable(ResourceUtils.getDrawableResourceByName(img_name.toString()))

                if (monitor.pollutantId != null && monitor.pollutantId == 321 && !AppConfig.showIndexImage()) {
                    imageView.visibility = View.GONE
                }

                tv_D_damage.text = ResourceUtils.getStringResourceByName("damage_${monitor.pollutantId}")

            }
        }


        // All three layouts must contain imgBtnClose for the listener below to be attached.
        val closeButton = view.findViewById<ImageButton>(R.id.imgBtnClose)


        builder.setView(view)
        builder.setCancelable(false)
        val alertDialog = builder.create()
        // A tap outside the dialog dismisses it.
        alertDialog.setCanceledOnTouchOutside(true)


        closeButton.setOnClickListener {
            alertDialog.dismiss()
        }

        return alertDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pollutant_info_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(PollutantInfoViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
        // Returns early when no dialog exists, for example when the fragment is not shown as a
        // dialog.
        val dialog = dialog ?: return
        dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.border_rounded_policy)

        val params = dialog.window!!.attributes
        // The params still hold the setLayout values, so width starts at MATCH_PARENT (-1) and
        // height at WRAP_CONTENT (-2) before the subtraction.
        params.width -= 100
        params.height -= 100
        params.gravity = Gravity.CENTER
        // A dimAmount of 1.0f is the strongest dimming of the content behind the dialog.
        params.dimAmount = 1.0f
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d("")
        // The screen event is logged on each resume, so returning to the dialog logs it again.
        FirebaseAnalyticsManager.logEvent(AnalyticsType.Screen.PollutantInfoPopup, activity!!)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }
    override fun show(manager: FragmentManager, tag: String?) {

        // Because isShown is shared, a second show from any instance is ignored while one dialog
        // is up.
        if (isShown) return


        super.show(manager, tag)
        isShown = true
    }
    override fun onDismiss(dialog:DialogInterface) {

        // Cleared before super.onDismiss so the next show call can proceed.
        isShown = false
        super.onDismiss(dialog)
    }
}
