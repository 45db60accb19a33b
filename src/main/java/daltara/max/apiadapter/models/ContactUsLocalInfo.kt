package daltara.max.apiadapter.models

/**
 * A contact's texts in one language.
 */
data class ContactUsLocalInfo(
    var job: String = "",
    var name: String = "",
    var fax: String = "",
    var address: String = "",
    var phone: String = "",
    var email: String = ""
)
