package daltara.max.apiadapter.models

/**
 * One message of the alerts list.
 */
data class MessageAlert(
    val title: String? = null,
    val body: String? = null
)
