package daltara.max.appollution.modules.login

/**
 * The token login's answer.
 */
data class LoginResponseModel(val apiToken: String? = null, val expired: String? = null)
