/*
 * Holds one service entry with its key, two capability flags and a debounce, which has no default
 * and must always be passed.
 */
package com.telvabex.geo

import androidx.annotation.Keep

@Keep
data class DiscoveredService (
        var service: String? = "",
        var key: String? = "",
        var supportsAutocomplete: Boolean = false,
        var supportsLookup: Boolean = false,
        var autocompleteDebounce: Long?
)
