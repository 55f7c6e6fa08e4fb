package app.geo

import app.sunmoon.AppSettings
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.github.kittinunf.fuel.core.response
import com.telvabex.geo.GeoResult
import java.util.Locale

/**
 * Client of the geocoder: what /discover told about the service, and the place requests.
 */
class SearchClient(val projectId: String, key: String?, private val locale: Locale) {
    val tag = "SearchClient"
    var authorization: String = key ?: ""
    var supportsAutocomplete = false
    var supportsLookup = false
    var cacheTimeout: Long? = null
    var pendingRequest: CancellableRequest? = null

    /** GETs the url and hands its list of places to the callback on the main thread, or null on any error. */
    fun fetch(url: String, callback: (List<GeoResult>?) -> Unit) {
        pendingRequest = Fuel.get(AppSettings.serviceUrl(url), null)
            .header("Authorization", authorization)
            .header("Accept-Language", locale.toLanguageTag())
            .response(GeoResult.GeoResultListReader()) { _, _, result ->
                callback(result.fold({ it }, { null }))
            }
    }
}
