/*
 * Holds pollutant descriptions keyed by pollutant id and merges duplicate ids as they arrive.
 * Entries enter through addPollutantInfo, either one at a time or from the list constructor. For a
 * repeated id the first stored object is kept, and only range and local-info keys it lacks are
 * filled in. Lookups send every index pollutant to one shared key.
 */
package daltara.max.apiadapter.models

import daltara.max.apiadapter.data.PollutantsInfoManager
import daltara.max.apiadapter.utils.LogUtil
import daltara.max.apiadapter.utils.PollutantUtils

data class PollutantsInfo(
    var pollutantsInfo: HashMap<Int, PollutantInfo> = HashMap()
) {
    fun getPollutantInfoByPolId(polId: Int): PollutantInfo? {
        // Two different index pollutant ids therefore return the same entry, and the result is
        // null when nothing is stored under the chosen key.
        val key: Int = if(PollutantUtils.isIndexPollutant(polId)) {
            321 // every index pollutant is looked up under this one id
        } else
            polId
        return pollutantsInfo[key]
    }


    /**
     * Starts from an empty map and passes each list item through addPollutantInfo, so duplicate
     * ids in the list are merged rather than overwritten.
     */
    constructor(pollutantsInfo: List<PollutantInfo>) : this() {
        pollutantsInfo.forEach { addPollutantInfo(it) }
    }


    fun addPollutantInfo(newPollutantInfo: PollutantInfo): Boolean {
        val existPollutantInfo = pollutantsInfo[newPollutantInfo.pollutantId]


        // The first object seen for an id is stored as is, and later objects with that id never
        // replace it.
        if (existPollutantInfo == null) {
            pollutantsInfo[newPollutantInfo.pollutantId] = newPollutantInfo
        } else {
            LogUtil.d(
                "${existPollutantInfo.name + " pid:" + existPollutantInfo.pollutantId} pollutantInfo Exist: ${"\n" +
                        "    pollutantInfo.pollutantLocalInfos- [ ${existPollutantInfo.pollutantLocalInfos.keys} ] -> ${existPollutantInfo.pollutantLocalInfos} " + "\n" +
                        " newPollutantInfo.pollutantLocalInfos- [ ${newPollutantInfo.pollutantLocalInfos.keys} ] -> ${newPollutantInfo.pollutantLocalInfos} " + "\n" +
                        "    pollutantInfo.pollutantRangeInfos- [ ${existPollutantInfo.pollutantRangeInfos.keys} ] -> ${existPollutantInfo.pollutantRangeInfos} " + "\n" +
                        " newPollutantInfo.pollutantRangeInfos- [ ${newPollutantInfo.pollutantRangeInfos.keys} ] -> ${newPollutantInfo.pollutantRangeInfos}"

                    }"
            )
            // Existing values win: an existing map {1:a} merged with {1:b, 2:c} becomes {1:a,
            // 2:c}.
            if (existPollutantInfo.pollutantRangeInfos.isEmpty()) {
                existPollutantInfo.pollutantRangeInfos.putAll(newPollutantInfo.pollutantRangeInfos)
            } else {
                newPollutantInfo.pollutantRangeInfos.entries.forEach { entry ->
                    if (!existPollutantInfo.pollutantRangeInfos.containsKey(entry.key)) {
                        existPollutantInfo.pollutantRangeInfos[entry.key] = entry.value
                    }
                }
            }

            // The local infos are merged by the same rule as the range infos, so keys already
            // present keep their values.
            if (existPollutantInfo.pollutantLocalInfos.isEmpty()) {
                existPollutantInfo.pollutantLocalInfos.putAll(newPollutantInfo.pollutantLocalInfos)
            } else {
                newPollutantInfo.pollutantLocalInfos.entries.forEach { entry ->
                    if (!existPollutantInfo.pollutantLocalInfos.containsKey(entry.key)) {
                        existPollutantInfo.pollutantLocalInfos[entry.key] = entry.value
                    }
                }
            }

        }
        // Returns true whether the object was stored or merged.
        return true
    }

    companion object {

        @JvmStatic
        @Deprecated("don't have here Pickers class, call this from main app")
        fun buildPollutantsInfo(regions : Regions): PollutantsInfo {
            // Monitors are added into the object returned by the manager, and that same object is
            // returned rather than a new one.
            val pollutantsInfoTmp = PollutantsInfoManager.getInstance().pollutantsInfo
            Station.getStationsFromRegions(regions.regions).forEach { station ->
                station.monitors.forEach {
                    pollutantsInfoTmp.addPollutantInfo(PollutantInfo.buildPollutantInfo(it, null, null))
                }
            }
            return pollutantsInfoTmp
        }
    }
}
