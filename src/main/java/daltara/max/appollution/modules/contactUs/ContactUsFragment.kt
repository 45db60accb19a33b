/*
 * Shows a contact list as a fragment in the activity's content_frame container, with the data
 * loaded from local storage. The companion's showFragment either adds a fresh instance with a
 * card-flip animation or, when one is already registered under TAG, pops the back stack back to it
 * and adds that instance again. onViewCreated binds a RecyclerView adapter to the contactsUs
 * field. onStart loads data only while that field's list is empty. The load replaces contactsUs on
 * the IO dispatcher and then hands it to the adapter on the main thread, which relies on
 * onViewCreated having already created the adapter.
 */
package daltara.max.appollution.modules.contactUs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import daltara.max.apiadapter.data.local.LocalFileEnvistaDataStore
import daltara.max.apiadapter.models.ContactsUs
import daltara.max.appollution.BuildConfig
import daltara.max.appollution.R
import daltara.max.appollution.modules.analytics.AnalyticsType
import daltara.max.appollution.modules.analytics.FirebaseAnalyticsManager
import daltara.max.appollution.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ContactUsFragment : Fragment() {
  companion object {


    /**
     * TAG serves as both the fragment tag and the back stack entry name, so findFragmentByTag and
     * popBackStackImmediate refer to the same screen.
     */
    @JvmStatic
    val TAG = "ContactUsFragment"

    fun newInstance(): ContactUsFragment {
      return ContactUsFragment()
    }


    /**
     * addToBackStack only affects the fresh-add path; the branch for an existing instance always
     * adds a back stack entry.
     */
    fun showFragment(fragmentManager: FragmentManager, addToBackStack: Boolean = true) {
      val transaction: FragmentTransaction = fragmentManager.beginTransaction()
      val fragment: ContactUsFragment? = fragmentManager.findFragmentByTag(TAG) as ContactUsFragment?
      LogUtil.e("ContactUsFragment=" + fragment)
      // Null means this manager holds no fragment tagged TAG, so a new instance is created.
      if (fragment == null) {
        transaction.setCustomAnimations(
          R.anim.card_flip_right_in,
          R.anim.card_flip_right_out,
          R.anim.card_flip_left_in,
          R.anim.card_flip_left_out
        )
        transaction.add(R.id.content_frame, newInstance(), TAG)
        if (addToBackStack) {
          transaction.addToBackStack(TAG)
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
      } else {
        // Builds a log of back stack names from the top entry down to index 0; with three entries
        // it lists [2], [1], then [0].
        var debugContent = "Before popping BackStackFragments:\n"
        var i = fragmentManager.getBackStackEntryCount() - 1
        while (i >= 0) {
          val backStackEntry = fragmentManager.getBackStackEntryAt(i)
          debugContent = "$debugContent[$i]${backStackEntry.name}\n"
          i--
        }
        LogUtil.e(debugContent)

        // The inclusive pop removes the TAG entry and everything above it, and the existing
        // instance is added again. If no entry has that name it returns false, and the existing
        // instance is swapped in instead.
        if (!fragmentManager.popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
          transaction.replace(R.id.content_frame, fragment, TAG)
        } else {
          transaction.add(R.id.content_frame, fragment, TAG)
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        transaction.addToBackStack(TAG)
      }
      // commit schedules the transaction rather than running it at once, so the new fragment is
      // not attached yet when this returns.
      transaction.commit()

    }
  }

  private lateinit var fragmentManage: FragmentManager
  /**
   * Starts as an empty ContactsUs; onStart treats its empty contactsUs list as the signal to load,
   * and requestContactsUs replaces the object.
   */
  var contactsUs: ContactsUs = ContactsUs()
  private lateinit var tvClose: TextView
  private lateinit var rvContactsUs: RecyclerView
  private lateinit var tvContactUsTitle: TextView
  private lateinit var dialogOutputFragmentAboutLabel: TextView

  private lateinit var linearLayoutManager: LinearLayoutManager
  private lateinit var contactsUsRecyclerAdapter: ContactsUsRecyclerAdapter
  override fun onAttach(context: Context) {
    super.onAttach(context)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    LogUtil.d("")
    setHasOptionsMenu(true)
    // A retained instance survives configuration changes, so contacts already loaded are kept and
    // onStart does not reload them.
    retainInstance = true
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    // attachToRoot is false because the fragment manager attaches the returned view to the
    // container itself.
    val view = inflater.inflate(R.layout.contact_us_fragment, container, false)
    initViews(view)
    return view
  }

  private fun initViews(rootView: View) {
    tvClose = rootView.findViewById(R.id.dialog_output_fragment_close_action)
    rvContactsUs = rootView.findViewById(R.id.rvContactsUs)

    tvContactUsTitle = rootView.findViewById(R.id.tvContactUsTitle)
    dialogOutputFragmentAboutLabel =
      rootView.findViewById(R.id.dialog_output_fragment_about_label)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    linearLayoutManager = LinearLayoutManager(this.activity)
    rvContactsUs.layoutManager = linearLayoutManager

    // The adapter starts with whatever contactsUs holds now, which may still be empty until
    // requestContactsUs finishes.
    contactsUsRecyclerAdapter= ContactsUsRecyclerAdapter(contactsUs)
    rvContactsUs.adapter=contactsUsRecyclerAdapter

    // Close pops the back stack down to and including the TAG entry, which removes this screen; if
    // no such entry exists, the tagged instance is swapped into the container instead.
    tvClose.setOnClickListener {
      fragmentManage = activity?.supportFragmentManager!!
      val transaction: FragmentTransaction = fragmentManage.beginTransaction()
      val fragment = fragmentManage.findFragmentByTag(TAG) as ContactUsFragment?
      if (!fragmentManage.popBackStackImmediate(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
        if (fragment != null) {
          transaction.replace(R.id.content_frame, fragment, TAG)
        }
      }
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
      transaction.addToBackStack(TAG)
      transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
      transaction.addToBackStack(TAG)
      transaction.commit()
    }
    // Only the ESCIL flavor recolors the close action, the title and the about label with
    // PrimaryColor; other flavors keep the layout's colors.
    if (BuildConfig.FLAVOR == "ESCIL") {
      tvClose.setTextColor(
        ContextCompat.getColor(
          context!!,
          R.color.PrimaryColor
        )
      )
      tvContactUsTitle.setTextColor(
        ContextCompat.getColor(
          context!!,
          R.color.PrimaryColor
        )
      )

      dialogOutputFragmentAboutLabel.setTextColor(
        ContextCompat.getColor(
          context!!,
          R.color.PrimaryColor
        )
      )
    }
  }


  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
  }

  override fun onStart() {
    super.onStart()
    // An empty result leaves the list empty, so the load is tried again on the next onStart.
    if (contactsUs.contactsUs.size == 0)
      requestContactsUs()
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so returning from the background logs another screen event.
    FirebaseAnalyticsManager.logEvent(AnalyticsType.Screen.ContactUs, activity!!)
  }

  override fun onPause() {
    super.onPause()
  }

  override fun onStop() {
    super.onStop()
  }

  // Loads the contacts from local storage on the IO dispatcher, then refreshes the list on the main thread
  private fun requestContactsUs() {
    GlobalScope.launch(Dispatchers.Main) {
      val collectContactsUs= async(Dispatchers.IO) {

        // The field is reassigned on an IO thread, but the adapter only receives it after await
        // returns on the main thread.
        contactsUs = LocalFileEnvistaDataStore().contactsUsInfo

        LogUtil.e(contactsUs.toString())

      }
      // The list gets its data and is redrawn only after the IO work finishes, and back on the main
      // thread, because RecyclerView must be updated from the main thread.
      collectContactsUs.await()
      contactsUsRecyclerAdapter.contactsUs = contactsUs
      contactsUsRecyclerAdapter.notifyDataSetChanged()
    }
  }

}
