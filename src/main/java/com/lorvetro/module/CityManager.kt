package com.lorvetro.module

import android.content.Context
import com.elmemex.base.bean.locate.City

/**
 * The cities of assets/cities.csv (name, province, the city it belongs to, latitude, longitude),
 * searched by name.
 */
class CityManager(private val context: Context) {

    private val cities: List<City> by lazy {
        context.assets.open("cities.csv").bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() }.map { line ->
                val f = line.split(',')
                City(f[0], f[1], f[2]).apply {
                    latitude = f[3].toDouble()
                    longitude = f[4].toDouble()
                }
            }.toList()
        }
    }

    /** The cities whose name, or the city they belong to, holds [key]. */
    fun searchCity(key: String): List<City> =
        cities.filter { it.name.contains(key) || it.affiliation.contains(key) }
}
