/*
 * Hosts a forecast screen whose TabLayout is kept in step with a ViewPager2 fed by
 * FragmentAdapter. onCreateView builds the view, attaches the adapter, adds three fixed tabs and
 * registers two listeners: choosing a tab moves the pager, and swiping the pager selects the
 * matching tab. The companion's showFragment puts one instance, found by TAG, into
 * R.id.content_frame. It either adds a new one or brings the existing one back through the back
 * stack.
 */
package daltara.max.appollution.modules.forecast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import daltara.max.appollution.R
import daltara.max.appollution.utils.LogUtil

class ForecastFragment : Fragment() {

    /**
     * Set in onCreateView and used with !! by the listeners there, so they are only valid while
     * this fragment's view exists.
     */
    var tabLayout :TabLayout? = null
    var pager2:ViewPager2? = null
    var adapter :FragmentAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val inflatedView = inflater.inflate(R.layout.fragment_forecast, container, false)

        tabLayout = inflatedView.findViewById(R.id.tab_layout)

        pager2 = inflatedView.findViewById(R.id.view_pager2)

        // The pager's pages are children of this fragment and follow its view's lifecycle, so they
        // go with the view and a new view's adapter restores them.
        adapter = FragmentAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
        pager2!!.adapter  = adapter

        // Insertion order gives the positions 0, 1 and 2 that the listeners map one-to-one onto
        // pager pages, so reordering tabs changes which page each label opens.
        tabLayout!!.addTab(tabLayout!!.newTab().setText("תחזית"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("נתוני התאדות"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("טמפרטורות חזויות"))

        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            // Tapping tab 2 sets page 2, the pager fires onPageSelected(2), and that selects tab 2
            // again. Because it is already selected, TabLayout calls the empty onTabReselected, so
            // the two listeners stop there.
            override fun onTabSelected(tab: TabLayout.Tab) {
                pager2!!.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })
        pager2!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabLayout!!.selectTab(tabLayout!!.getTabAt(position))
            }
        })
        return inflatedView

    }
    companion object {
        @JvmStatic
        val TAG: String = ForecastFragment::class.java.simpleName


        fun newInstance(): ForecastFragment {
            val fragment =
                ForecastFragment()

            return fragment
        }

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        fun newInstance(param1: String?, param2: String?): ForecastFragment {
            val fragment =
                ForecastFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }

        /**
         * Builds one transaction and commits it at the end. The addToBackStack flag only matters
         * when no fragment with TAG exists, since the existing-instance path always adds an entry.
         */
        fun showFragment(
            fragmentManager: FragmentManager, addToBackStack: Boolean = true
        ) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            val fragment = fragmentManager.findFragmentByTag(TAG) as ForecastFragment?
            LogUtil.e("ForecastFragment=$fragment")
            if (fragment == null) {
                fragmentTransaction.setCustomAnimations(
                    R.anim.card_flip_right_in,
                    R.anim.card_flip_right_out,
                    R.anim.card_flip_left_in,
                    R.anim.card_flip_left_out
                )
                fragmentTransaction.add(
                    R.id.content_frame,
                    newInstance(),
                    TAG
                )
                if (addToBackStack) {
                    fragmentTransaction.addToBackStack(TAG)
                }
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            } else {
                var msg = "Before popping BackStackFragments:\n"
                for (i in fragmentManager.backStackEntryCount - 1 downTo 0) {
                    val backStackEntry = fragmentManager.getBackStackEntryAt(i)
                    msg += "[$i]${backStackEntry.name}\n"
                }
                LogUtil.e(msg)

                // Pops the back stack through this fragment's entry and adds it again; replaces the fragment if that entry isn't found
                if (!fragmentManager.popBackStackImmediate(TAG, 1)) {
                    fragmentTransaction.replace(
                        R.id.content_frame,
                        fragment,
                        TAG
                    )
                } else {
                    // The inclusive pop removed this fragment's entry and everything above it, so
                    // adding it here with a fresh TAG entry puts it back on top once.
                    fragmentTransaction.add(R.id.content_frame, fragment, TAG)
                }
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                fragmentTransaction.addToBackStack(TAG)
            }
            fragmentTransaction.commit()
        }
    }

}
