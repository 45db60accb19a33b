package daltara.max.apiadapter.models

/**
 * The contacts shown on the Contact Us screen (asset "contacts_us").
 */
data class ContactsUs(
    var contactsUs: List<ContactUs> = ArrayList()
)
