package com.elmemex.base.util.maputils

object MapUtils {
    /** A copy of [map] ordered by its values; null for an empty or absent map. */
    @JvmStatic
    fun sortMapByValue(map: Map<String, String>?): MutableMap<String, String>? {
        if (map.isNullOrEmpty()) return null
        // LinkedHashMap keeps the sorted order. Equal values keep their first order, as sortedBy
        // is stable.
        return map.entries.sortedBy { it.value }.associateTo(LinkedHashMap()) { it.key to it.value }
    }
}
