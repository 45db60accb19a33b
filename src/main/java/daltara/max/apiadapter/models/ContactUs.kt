package daltara.max.apiadapter.models

/**
 * One contact, with its texts in other languages keyed by language tag (e.g. "en-US").
 */
data class ContactUs(
    var name: String = "",
    var job: String = "",
    var description: String = "",
    var phone: String = "",
    var fax: String = "",
    var address: String = "",
    var email: String = "",
    var localInfos: HashMap<String, ContactUsLocalInfo> = HashMap()
) {
    fun getLocalInfoByLocale(languageTag: String): ContactUsLocalInfo? = localInfos[languageTag]
}
