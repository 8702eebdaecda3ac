/*
 * Robolectric shadow of Geocoder that answers every reverse lookup with the single Address a test
 * sets, or with an empty list while it is null; address() builds such an Address.
 */
package com.elmemex

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** Robolectric's Geocoder with the address that the test sets for any place. */
@Implements(Geocoder::class)
class PlaceGeocoder {

    companion object {
        /**
         * Static, so it outlives a single test; WeatherTest sets it back to null in setUp.
         */
        var address: Address? = null
    }

    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOfNotNull(address)
}

fun address(province: String, city: String, district: String) = Address(Locale.CHINA).apply {
    adminArea = province
    locality = city
    subLocality = district
}
