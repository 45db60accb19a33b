package daltara.max.appollution.models

/**
 * What the map draws.
 */
enum class DrawMapMode { Index, Pollutant, Forecast, Meteorology }
