/*
 * Fuel deserializer for /discover: Gson maps the JSON read from the Reader onto DiscoveredService,
 * and fromJson throws on parse errors.
 */
package app.geo.search

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.telvabex.geo.DiscoveredService
import java.io.Reader

/**
 * Reads the /discover answer.
 */
class ResponseDeserializer(private val parser: Gson) : ResponseDeserializable<DiscoveredService> {
    override fun deserialize(reader: Reader): DiscoveredService =
        parser.fromJson(reader, DiscoveredService::class.java)
}
