package daltara.max.apiadapter.models.forecast

/**
 * The latest published forecast: evaporation per area, temperature ranges per station, the text
 * of each day and the general and fire notices (colours as "#RRGGBB").
 */
data class ForecastGeneralResponse(
    val forecastEvaporation: ForecastEvaporation? = null,
    val forecastTemp: ForecastTemp? = null,
    val forecastPerDay: ForecastPerDay? = null,
    val generalAlertsTitle: String? = null,
    val generalAlertsTitleColor: String? = null,
    val generalAlertsContent: String? = null,
    val generalAlertsContentColor: String? = null,
    val fireRegistrationTitle: String? = null,
    val fireRegistrationTitleColor: String? = null,
    val fireRegistrationContent: String? = null,
    val fireRegistrationContentColor: String? = null
)

/** daysDates are "yyyy-MM-dd…"; each area has one value per date. */
data class ForecastEvaporation(
    val daysDates: List<String>? = null,
    val areas: List<ForecastEvaporationArea>? = null
)

data class ForecastEvaporationArea(
    val forecastEvaporationArea: String? = null,
    val values: List<ForecastValue>? = null
)

data class ForecastValue(
    val value: Number? = null
)

/** days are weekdays, 0 (Sunday) to 6. */
data class ForecastTemp(
    val days: List<Int>? = null,
    val areas: List<ForecastTempArea>? = null
)

data class ForecastTempArea(
    val name: String? = null,
    val stations: List<ForecastTempStation>? = null
)

data class ForecastTempStation(
    val name: String? = null,
    val days: List<ForecastTempDay>? = null,
    val precipitation: ForecastRange? = null
)

data class ForecastTempDay(
    val value: ForecastRange? = null
)

data class ForecastRange(
    val from: Number? = null,
    val to: Number? = null
)

/** days1 are weekdays, 0 (Sunday) to 6; daysDescriptions has the text of each. */
data class ForecastPerDay(
    val days1: List<Int>? = null,
    val daysDescriptions: List<ForecastDayDescription>? = null
)

data class ForecastDayDescription(
    val forecastDescription: String? = null
)
