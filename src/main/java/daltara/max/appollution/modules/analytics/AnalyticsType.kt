package daltara.max.appollution.modules.analytics

/**
 * What the app reports to analytics: the screens shown and the events.
 */
class AnalyticsType {

    enum class Screen { Launch, Login, Policy, PollutantInfoPopup, WebView, ContactUs }

    enum class Event { AppStart }
}
