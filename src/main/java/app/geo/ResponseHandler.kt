/*
 * Fuel response handler for the /discover call. On success it copies the service's autocomplete
 * and lookup flags and its autocompleteDebounce into the shared SearchClient; on failure it only
 * logs a warning under the client's tag.
 */
package app.geo

import android.util.Log
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.telvabex.geo.DiscoveredService

/**
 * Takes what /discover answers into the client; on failure the client keeps its defaults.
 */
class ResponseHandler(private val client: SearchClient) :
    com.github.kittinunf.fuel.core.ResponseHandler<DiscoveredService> {

    override fun success(request: Request, response: Response, value: DiscoveredService) {
        client.supportsAutocomplete = value.supportsAutocomplete
        client.supportsLookup = value.supportsLookup
        client.cacheTimeout = value.autocompleteDebounce
    }

    override fun failure(request: Request, response: Response, error: FuelError) {
        // Nothing is reset here, so the earlier values stand.
        Log.w(client.tag, "discoverService failed: ${error.message}")
    }
}
