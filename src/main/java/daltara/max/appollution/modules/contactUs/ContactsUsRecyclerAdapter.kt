/*
 * Shows a list of contacts in a RecyclerView, one row per entry of the inner contactsUs list of
 * the ContactsUs wrapper. onCreateViewHolder inflates the row layout, and each ContactUsHolder
 * looks up its text views once when it is built. onBindViewHolder passes the contact at the row's
 * position to bindTo. bindTo uses the localized name and job for the device locale when such an
 * entry exists, and it hides each optional field whose value is empty. Holders are reused across
 * rows, so each bind sets visibility in both directions.
 */
package daltara.max.appollution.modules.contactUs

import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import daltara.max.apiadapter.models.ContactUs
import daltara.max.apiadapter.models.ContactUsLocalInfo
import daltara.max.apiadapter.models.ContactsUs
import daltara.max.appollution.R
import daltara.max.appollution.utils.LogUtil

import java.util.Locale

/**
 * The row count and the item lookup both read contactsUs.contactsUs at call time, so they always
 * use whichever wrapper the var holds at that moment.
 */
class ContactsUsRecyclerAdapter(var contactsUs: ContactsUs) :
    RecyclerView.Adapter<ContactsUsRecyclerAdapter.ContactUsHolder>() {

    /**
     * Generates the amount of rows
     */
    override fun getItemCount() = contactsUs.contactsUs.size


    /**
     * Inflates the layout
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactUsHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself. Passing the
        // parent still lets the layout's params resolve against it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_contact_us, parent, false)
        return ContactUsHolder(view)
    }

    /**
     * Sets the data of a row
     */
    override fun onBindViewHolder(holder: ContactUsHolder, position: Int) {
        // The position indexes the inner list directly, so it must lie in 0 until getItemCount().
        holder.bindTo(contactsUs.contactsUs[position])
    }

    /**
     * Caches the row's text views and listens for clicks on the whole row.
     */
    class ContactUsHolder(cellView: View) : RecyclerView.ViewHolder(cellView),
        View.OnClickListener {

        // Public Members
        var tvJobTitle: TextView
        var tvName: TextView
        var tvDescription: TextView
        var tvPhone: TextView
        var tvEmail: TextView
        var tvAddress: TextView
        var tvFax: TextView

        /**
         * Each findViewById lookup runs once per holder here rather than on every bind. This is
         * why the non-null fields can be declared without initial values.
         */
        init {
            //wire up the events from our UI to our code
            cellView.setOnClickListener(this)


            tvJobTitle = cellView.findViewById(R.id.tvJobPosition)
            tvName = cellView.findViewById(R.id.tvName)
            tvDescription = cellView.findViewById(R.id.tvDescription)
            tvPhone = cellView.findViewById(R.id.tvPhone)
            tvEmail = cellView.findViewById(R.id.tvEmail)
            tvAddress = cellView.findViewById(R.id.tvAddress)
            tvFax = cellView.findViewById(R.id.tvFax)

        }

        fun bindTo(contactUs: ContactUs) {


            // On API 21 and later, toLanguageTag gives a BCP 47 tag such as "en-US". Older
            // versions fall back to Locale.toString, such as "en_US". The key passed to the lookup
            // therefore differs by API level.
            val languagetag= if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Locale.getDefault().toLanguageTag().toString()
            }else{
                Locale.getDefault().toString()
            }

            // A null result means there is no localized entry for this tag, and the row then falls
            // back to the contact's own name and job.
            val localInfoForLocale = contactUs.getLocalInfoByLocale(languagetag)

            Log.e("Tags", "this is the Tag:" + languagetag)

            if(localInfoForLocale != null){

                Log.e("Walla", "this is the value:" + localInfoForLocale.job)

            }

            // use the localized name and job when available, otherwise the default ones
            if(localInfoForLocale != null && localInfoForLocale.name != "") {
                // The localized branch is chosen only when the entry's name is non-empty. An entry
                // with job "Chemist" and name "" still shows the default name and job.
                tvJobTitle.text = localInfoForLocale.job
                tvName.text = localInfoForLocale.name

                // The description always comes from the contact itself, even in the localized
                // branch.
                if(contactUs.description != "") {
                    // Visibility is set back to VISIBLE because a recycled holder may have hidden
                    // this view for an earlier row.
                    tvDescription.visibility = View.VISIBLE
                    tvDescription.text = contactUs.description
                } else {
                    tvDescription.visibility = View.GONE
                }

            }else{
                tvName.text = contactUs.name
                if(contactUs.description != "") {
                    tvDescription.visibility = View.VISIBLE
                    tvDescription.text = contactUs.description
                } else {
                    tvDescription.visibility = View.GONE
                }
                tvJobTitle.text = contactUs.job
            }

            // Phone, fax and address are never localized. Each one is shown only when its string
            // is non-empty.
            if(contactUs.phone != ""){
                tvPhone.visibility = View.VISIBLE
                tvPhone.text = contactUs.phone
            }else{
                tvPhone.visibility = View.GONE
            }

            if(contactUs.fax != ""){
                tvFax.visibility = View.VISIBLE
                tvFax.text = contactUs.fax
            }else{
                tvFax.visibility = View.GONE
            }
            if(contactUs.address != ""){
                tvAddress.visibility = View.VISIBLE
                tvAddress.text = contactUs.address
            }else{
                tvAddress.visibility = View.GONE
            }

            // Email is always written from the contact and is never hidden by bindTo.
            tvEmail.text = contactUs.email

        }


        override fun onClick(v: View?) {
            // A click only logs. It reads no position and changes no data.
            LogUtil.e("RecyclerView CLICK!")
        }


        /**
         * Shows only the name, e-mail and description of the contact
         */
        private fun setContactsESCIL(
            contactUs: ContactUs,
            localInfoForLocale: ContactUsLocalInfo?,
            languagetag: String
        ){

            //Hiding the fields that are not needed here
            tvFax.visibility = View.GONE
            // This method only ever sets views to GONE and never back to VISIBLE. A view hidden
            // here stays hidden on this holder until another bind sets it visible again.
            tvAddress.visibility = View.GONE
            tvJobTitle.visibility = View.GONE
            tvPhone.visibility = View.GONE

            if(contactUs.name != ""){
                tvName.text = contactUs.name
            }else{
                tvName.visibility = View.GONE
            }
            if(contactUs.email != ""){
                tvEmail.text = contactUs.email
            }else{
                tvEmail.visibility = View.GONE
            }

            if(contactUs.description != ""){
                tvDescription.text = contactUs.description
            }else{
                tvDescription.visibility = View.GONE
            }

        }


        /**
         * Fill the layout with the localized contact info, hiding the empty fields
         */
        private fun setAlternativeContactUs(
            contactUs: ContactUs,
            localInfoForLocale: ContactUsLocalInfo?,
            languagetag: String
        ) {

            // hide the description field
            tvDescription.visibility = View.GONE


            // Every value here comes from the localized entry. When the entry is null, only the
            // description is changed, and all other views keep what they showed before.
            if(localInfoForLocale != null){
                if(localInfoForLocale.job != "")
                    tvJobTitle.text = localInfoForLocale.job
                else
                    tvJobTitle.visibility = View.GONE

                if (localInfoForLocale.name != "")
                    tvName.text = localInfoForLocale.name
                else
                    tvName.visibility = View.GONE

                if (localInfoForLocale.fax != "")
                    tvFax.text = localInfoForLocale.fax
                else
                    tvFax.visibility = View.GONE

                if (localInfoForLocale.address != "")
                    tvAddress.text = localInfoForLocale.address
                else
                    tvAddress.visibility = View.GONE

                if (localInfoForLocale.phone != "")
                    tvPhone.text = localInfoForLocale.phone
                else
                    tvPhone.visibility = View.GONE

                if (localInfoForLocale.email != "")
                    tvEmail.text = localInfoForLocale.email
                else
                    tvEmail.visibility = View.GONE
            }
        }


    }
}
