/*
 * Suspends on UnitsApi.getUnits and returns its result unchanged to the caller.
 */
package daltara.max.appollution.modules.monitorChart

internal suspend fun fetchUnits(unitsApi: UnitsApi) = unitsApi.getUnits()
