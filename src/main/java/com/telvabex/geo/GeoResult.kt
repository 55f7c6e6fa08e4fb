/*
 * Models one JSON search result whose property names match the JSON keys, so Gson fills them by
 * reflection. @Keep keeps those names intact under code shrinking, which the name matching depends
 * on.
 */
package com.telvabex.geo

import androidx.annotation.Keep

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Reader

@Keep
data class GeoResult (
        var place_id: String? = "",
        var licence: String? = "",
        var osm_id: String? = "",
        var lat: Float? = null,
        var lon: Float? = null,
        var boundingbox: ArrayList<Float>? = null,
        var display_name: String? = "",
        var importance: Float? = null,
        var bias: Number? = null) {

    /**
     * Expects a JSON Object of Type List<GeoResult>
     */
    class GeoResultListReader: ResponseDeserializable<List<GeoResult>> {
        /**
         * The anonymous TypeToken subclass carries the full List<GeoResult> type, so Gson builds
         * GeoResult objects rather than generic maps.
         */
        override fun deserialize(reader: Reader): List<GeoResult> {
            return Gson().fromJson(reader, object : TypeToken<List<GeoResult>>() {}.type)
        }
    }

}
