/*
 * Lets the user find a place either by typing coordinates, which are parsed locally, or by free
 * text sent to a geocoding service, and hands the chosen place back to the caller as an
 * ACTION_PICK result. onCreate wires everything: it builds a SearchClient from the intent's key,
 * starts a discovery request with it, and attaches a text watcher, Enter-key and button handlers
 * and a list click handler. Every text change first runs the three coordinate parsers in turn;
 * text that none of them accepts may trigger a throttled autocomplete query, while the button or
 * Enter runs a full forward search. The fields searchText, lastQuery and lastQueryTime carry the
 * current text and throttle state between these callbacks, and one SearchResultAdapter shows
 * whatever the latest parser or network callback produced.
 */
package com.telvabex.geo

import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.geo.search.ResponseDeserializer
import app.geo.ResponseHandler
import app.geo.SearchClient
import app.geo.SearchResultAdapter
import app.sunmoon.AppSettings
import com.telvabex.tpeandroid.R
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.requests.tryCancel
import com.github.kittinunf.fuel.core.response
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import java.io.File
import kotlin.text.Regex

class LocationSearchActivity : AppCompatActivity() {

    private val tag = LocationSearchActivity::class.qualifiedName

    private var analytics: FirebaseAnalytics? = null
    /**
     * Runs deferred autocomplete queries. Every path that schedules or abandons a query first
     * clears it with removeCallbacksAndMessages(null), so at most one deferred query is pending at
     * a time.
     */
    private var handler = Handler()
    /**
     * Text of the most recent autocomplete request. It is compared with searchText to skip
     * requerying unchanged text, and reset to null when the field is cleared so the next text is
     * always queried.
     */
    private var lastQuery: String? = null
    /**
     * Wall-clock milliseconds when the last autocomplete request started; starting at zero makes
     * the interval huge, so the first query is never deferred.
     */
    private var lastQueryTime: Long = 0
    private var client: SearchClient? = null
    private var initialSearchTerm: String? = null
    private var progressBar: ProgressBar? = null
    private var searchButton: Button? = null
    /**
     * One adapter instance backs the result list for the whole activity; every path replaces its
     * rows with setResults rather than appending.
     */
    private var adapter = SearchResultAdapter()
    /**
     * Latest field text seen by the watcher, starting from the intent's search term and cleared to
     * null when the field empties; doSearch, the result intents and the analytics event all read
     * it.
     */
    private var searchText: String? = null
    /**
     * Set only when a place is returned with RESULT_OK; onPause reports it as the analytics
     * success flag.
     */
    private var success = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(tag, "onCreate()")
        analytics = FirebaseAnalytics.getInstance(this)
        // The configuration's primary locale is handed to SearchClient.
        val locale = resources.configuration.locale

        val key = intent.getStringExtra("key")
        // The single client built here serves discovery, autocomplete, lookup and forward search;
        // its supportsAutocomplete, supportsLookup and cacheTimeout members steer the handlers
        // below.
        client = SearchClient("YOUR_PROJECT_ID", key, locale)
        val httpCacheDir = baseContext.cacheDir
        client?.let {
            try {
                val httpCacheFile = File(httpCacheDir, "http")
                // 20 * 1024 * 1024 is 20,971,520 bytes, computed as Int and widened to Long to
                // match the install signature.
                val cacheSize = (20 * 1024 * 1024).toLong() // 20 MiB
                // HttpResponseCache is reached by reflection and its static install(File, long) is
                // invoked with a null receiver; any failure, including a missing class, only logs,
                // so searching still works without a cache.
                Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File::class.java, Long::class.javaPrimitiveType)
                    .invoke(null, httpCacheFile, cacheSize)
            } catch (e: Exception) {
                Log.d(client!!.tag, "HTTP response cache is unavailable.")
            }
        }
        // Discovery starts before the layout is set up. The Fuel request carries the client's
        // Authorization header, its body is decoded with Gson through ResponseDeserializer, and
        // the handler form of response delivers the outcome to a ResponseHandler built around the
        // same client without blocking onCreate.
        client?.let { client ->
            Log.d(client.tag, "discoverService for projectID = ${client.projectId}")
            val url = "https://geo-api.example/discover/" + client.projectId
            val request = Fuel.get(AppSettings.serviceUrl(url), null)
            request.header("Authorization", client.authorization)
            val responseHandler = ResponseHandler(client)
            val parser = Gson()
            request.response(ResponseDeserializer(parser), responseHandler)
        }

        // An initial term from the caller seeds both the field and searchText, so the button state
        // and a first search start from it.
        initialSearchTerm = intent.getStringExtra("searchTerm")
        searchText = initialSearchTerm

        setContentView(R.layout.activity_location_search)
        progressBar = findViewById(R.id.progressBar)

        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.snackbarPosition)
        searchButton = findViewById(R.id.searchButton)
        // The button stays disabled until the text is non-empty. afterTextChanged re-enables it
        // once text is entered and disables it when the field is cleared.
        searchButton?.let { searchButton ->
            if (searchText.isNullOrEmpty()) {
                searchButton.isEnabled = false
            }
            // Hides the soft keyboard using the clicked view's window token, then runs the same
            // doSearch used by the Enter key.
            searchButton.setOnClickListener { view ->
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view?.windowToken, 0)
                Log.v(tag, "searchButton.onClick: do search")
                doSearch()
            }
        }

        val searchEditText = findViewById<EditText>(R.id.searchEditText)
        // A null searchText shows an empty field. setText runs before the watcher is attached, so
        // this prefill triggers no parsing or autocomplete.
        searchEditText?.setText(SpannableStringBuilder(searchText ?: ""))

        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    Log.v(tag, "afterTextChanged: s is null")
                    return
                }
                // Parsers are tried in order and the first non-null result wins. Decimal goes
                // first, so partial input such as "40 26" already parses as 40, 26 while the user
                // may still be typing degrees and minutes.
                val result = parseDecimal(s) ?: parseDms(s) ?: parseDegreesMinutes(s)
                result?.let { geoResult ->
                    Log.v(tag, "afterTextChanged: parsed decimal coordinate")
                    // A parsed coordinate needs no network: any deferred or running autocomplete
                    // is abandoned so it cannot overwrite the single parsed row. searchText and
                    // the button state are left as they were.
                    handler.removeCallbacksAndMessages(null)
                    client?.pendingRequest?.let { it.tryCancel(true) }
                    adapter.setResults(arrayListOf(geoResult))
                    return
                }

                val text = s.toString()
                // Clearing the field resets all query state; lastQuery becomes null so retyping
                // the same text queries again.
                if (text.isEmpty()) {
                    Log.v(tag, "afterTextChanged: text length is 0")
                    searchButton?.isEnabled = false
                    handler.removeCallbacksAndMessages(null)
                    client?.pendingRequest?.let { it.tryCancel(true) }
                    adapter.setResults(ArrayList<GeoResult>())
                    lastQuery = null
                    searchText = null
                    return
                }

                // Any non-empty text that was not a coordinate enables the button, even when
                // autocomplete is skipped below.
                searchButton?.isEnabled = true

                searchText = text

                // Text made only of digits and punctuation that no parser accepted, such as
                // "45.5,", is not sent for autocomplete.
                if (!shouldAutocomplete(s)) {
                    Log.v(tag, "afterTextChanged: should not attempt autocomplete")
                    return
                }

                // With a null client this check passes, and requery then only records the query
                // without fetching.
                if (client != null && !client!!.supportsAutocomplete) {
                    Log.v(tag, "afterTextChanged: autocomplete unsupported")
                    return
                }

                if (searchText == lastQuery) {
                    Log.v(tag, "afterTextChanged: no changes since last query")
                    return // Search text has not changed, don't requery.
                }

                // Records the query and its start time before fetching, so the throttle measures
                // from request start rather than from when results arrive.
                fun requery(query: String) {
                    lastQuery = query
                    lastQueryTime = System.currentTimeMillis()
                    // The callback empties the list first, so a null result leaves no stale
                    // suggestions, and a non-null list then replaces them.
                    client?.let { client ->
                        val callback: (List<GeoResult>?) -> Unit = { results ->
                            adapter.setResults(ArrayList<GeoResult>())
                            results?.let { results ->
                                adapter.setResults(ArrayList<GeoResult>(results))
                            }
                        }
                        if (!client.supportsAutocomplete) {
                            Log.w(client.tag, "autocomplete not supported!")
                            callback(null)
                        } else {
                            Log.v(client.tag, "autocomplete for '$query'")
                            // The trimmed query is percent-encoded with Uri.encode before being
                            // appended to the path.
                            val url =
                                "https://geo-api.example/suggest/" + Uri.encode(query.trim())
                            client.fetch(url, callback)
                        }
                    }
                }

                // Example: with a timeout of 500 ms and the last request 200 ms ago, queryInterval
                // is 200, so the query is posted to run after 300 ms instead of now.
                val queryInterval = System.currentTimeMillis() - lastQueryTime
                // The client's cacheTimeout is the minimum gap between requests; 500 ms applies
                // only when there is no client.
                val timeout = client?.cacheTimeout ?: 500L
                if (queryInterval > timeout) {
                    Log.v(tag, "afterTextChanged: requery interval OK, doing autocomplete")
                    requery(text)
                } else {
                    Log.v(
                        tag,
                        "afterTextChanged: requery interval not OK, deferring autocomplete"
                    )
                    // Replacing any earlier deferred query means a burst of keystrokes yields one
                    // request, made with the newest text when the timer fires.
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed(
                        {
                            // It's possible that the search text changed while we were waiting
                            if (searchText != lastQuery) {
                                // searchText is read when the timer fires, so the newest text is
                                // queried; the captured text is only a fallback if it is null.
                                val query = searchText ?: text
                                requery(query)
                            }
                        }, timeout - queryInterval
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Only the Enter key's ACTION_UP runs a search and is consumed; its ACTION_DOWN and every
        // other key return false, so the EditText still handles them.
        searchEditText?.setOnKeyListener { view, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_ENTER &&
                keyEvent.action == KeyEvent.ACTION_UP
            ) {
                Log.v(tag, "OnKeyListener: enter key up - do search")
                doSearch()
                true

            } else false
        }

        // After 50 ms the caret moves to the end of any prefilled term, the field takes focus and
        // the keyboard is requested implicitly.
        searchEditText?.postDelayed(
            {
                searchEditText.setSelection(searchEditText.text.length)
                searchEditText.requestFocus()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)
            }, 50
        )

        val listView = findViewById<ListView>(R.id.resultList)
        listView?.adapter = adapter
        listView?.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Rows come from the shared adapter; any item that is not a GeoResult is
                    // ignored.
                    val result = listView.adapter.getItem(position)
                    if (result is GeoResult) {
                        val lat = result.lat
                        val lng = result.lon
                        // A result with both coordinates is returned at once: the caller gets
                        // searchTerm, lat, lng, boundingbox and title extras under RESULT_OK, and
                        // success is set for the analytics event.
                        if (lat != null && lng != null) {
                            val intent = Intent(Intent.ACTION_PICK)
                            intent.putExtra("searchTerm", searchText)
                            intent.putExtra("lat", lat)
                            intent.putExtra("lng", lng)
                            intent.putExtra("boundingbox", result.boundingbox)
                            intent.putExtra("title", result.display_name)
                            setResult(RESULT_OK, intent)
                            success = true
                            finish()
                        } else if (client != null && client!!.supportsLookup) {
                            // The progress bar is shown here and hidden by the callback on every
                            // outcome.
                            progressBar?.visibility = View.VISIBLE
                            client?.let { client ->
                                val placeId = result.place_id
                                val callback: (List<GeoResult>?) -> Unit = { results ->
                                    progressBar?.visibility = View.INVISIBLE
                                    if (results != null) {
                                        // An empty list means the place id resolved to nothing and
                                        // a null list means the fetch failed; both end in an
                                        // error-styled toast and keep the activity open. Only the
                                        // first result is used, and its coordinates are taken as
                                        // present.
                                        if (results.size > 0) {
                                            val validResult = results[0]
                                            val intent = Intent(Intent.ACTION_PICK)
                                            intent.putExtra("searchTerm", searchText)

                                            val lat = validResult.lat
                                            val lng = validResult.lon

                                            intent.putExtra("lat", lat!!)
                                            intent.putExtra("lng", lng!!)

                                            intent.putExtra(
                                                "boundingbox",
                                                validResult.boundingbox
                                            )
                                            intent.putExtra("title", validResult.display_name)
                                            setResult(RESULT_OK, intent)
                                            success = true
                                            finish()
                                        } else {
                                            Log.w(
                                                tag,
                                                "listView.onItemClick: no results while looking up place ID ${result.place_id}. Really?"
                                            )
                                            showToast(R.string.searchNoResults, true)
                                        }
                                    } else {
                                        Log.e(
                                            tag,
                                            "listView.onItemClick: error while looking up place ID ${result.place_id}"
                                        )
                                        showToast(R.string.searchError, true)
                                    }
                                }
                                if (!client.supportsLookup) {
                                    Log.w(client.tag, "lookup not supported!")
                                    callback(null)
                                } else {
                                    Log.v(client.tag, "lookup for '$placeId'")
                                    val url =
                                        "https://geo-api.example/lookup/" + Uri.encode(placeId)
                                    client.fetch(url, callback)
                                }
                            }
                        }
                    }
                }
            }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Up navigation is handled in onOptionsItemSelected, which returns RESULT_CANCELED.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    /**
     * Runs a forward geocode for the whole current text. Unlike autocomplete it is neither
     * throttled nor gated by shouldAutocomplete, so purely numeric text is sent too.
     */
    private fun doSearch() {
        // Covers Enter on an empty field; the button is disabled then, but the key listener is
        // not.
        if (searchText == null || searchText!!.isEmpty()) {
            Log.d(tag, "doSearch: searchText is null or len 0")
            return
        }
        // The bar is hidden again only inside the fetch callback.
        progressBar?.visibility = View.VISIBLE
        client?.let { client ->
            Log.d(client.tag, "forwardSearch for '$searchText'")
            // Each completed fetch replaces the list; an empty list gets a plain toast, a null
            // list an error-styled one.
            client.fetch(
                "https://geo-api.example/geocode/" + Uri.encode(searchText!!.trim()),
                fun(results: List<GeoResult>?) {
                    progressBar?.visibility = View.INVISIBLE
                    if (results != null) {
                        val validResults = ArrayList(results)
                        adapter.setResults(validResults)
                        if (validResults.size == 0) {
                            showToast(R.string.searchNoResults, false)
                        }
                    } else {
                        showToast(R.string.searchError, true)
                    }
                })
        }
    }

    // Matches decimal degree coordinates
    private val decimalRegex =
        Regex(
            "^(([NnSs\\+-])?([0-8]?\\d(\\.\\d*)?|90) *([°˚º^~*]*) *([NnSs\\+-])*)([,:;\\s|\\/\\\\-]+)(([EeWw\\+-]*)([0]?\\d?\\d(\\.\\d*)?|1[0-7]\\d(\\.\\d*)?|180) *([°˚º^~*]*) *([EeWw\\+-]*))$"
        )

    /**
     * Parses signed decimal degrees such as "S33.9 151.2" or "33.9S, 151.2E". The pattern limits
     * latitude to 0 to 90 and longitude to 0 to 180, and the ^ and $ anchors make the whole text
     * match or nothing. Both examples give -33.9, 151.2: the first by the S prefix with no suffix,
     * the second by the S suffix while the E suffix keeps the longitude positive.
     */
    private fun parseDecimal(str: CharSequence): GeoResult? {
        val matches = decimalRegex.findAll(str)
        // The anchors allow at most one match, so only the first is read.
        if (matches.count() > 0) {
            val groups = matches.elementAt(0)
            // 15 is the pattern's 14 capture groups plus the whole match.
            if (groups.groups.size == 15) {
                val groupValueList = groups.groups
                // Group 3 is the latitude number and group 10 the longitude number; groups 4, 11
                // and 12 only capture their fractional parts.
                var lat_value = groupValueList[3]?.value
                var lng_value = groupValueList[10]?.value

                val lat: Float? = lat_value?.toFloatOrNull()
                // If either number fails to parse, null lets the next parser try the text.
                if (lat == null) return null

                val lng: Float? = lng_value?.toFloatOrNull()
                if (lng == null) return null

                val latSignChar = groupValueList[6]?.value
                // A latitude suffix decides the sign (S/s is negative). Only without a suffix does
                // a "-" or S/s prefix negate.
                val latSign = if (latSignChar != null) {
                    // A "+" or "-" suffix falls to the else branch and leaves the latitude
                    // positive.
                    when (latSignChar) {
                        "S", "s" -> -1f
                        else -> 1f
                    }
                } else if (groupValueList[2]?.value in listOf("-", "S", "s")) {
                    -1f
                } else {
                    1f
                }

                val lngSignChar = groupValueList[14]?.value
                // Groups 9 and 14 are starred inside the group, so they are "" rather than null
                // when absent. With no suffix, a W/w or "-" prefix gives the sign; with neither, a
                // greedy separator such as ",-" swallows the minus, so its last character gives the
                // sign. For example, "45.5,-122.6", "45.5 W122.6" and "45.5 N, 122.6 W" give 45.5,
                // -122.6.
                val lonSign = when (lngSignChar) {
                    "W", "w" -> -1f
                    "" -> {
                        val lng_neg = (groupValueList[9]?.value?.ifEmpty { null }
                            ?: groupValueList[7]?.value)?.takeLast(1) in listOf("-", "W", "w")
                        if (lng_neg) -1f else 1f
                    }
                    null -> 1f
                    else -> 1f
                }

                // display_name echoes the raw input so the row shows what was typed; only these
                // three fields are passed.
                return GeoResult(
                    display_name = str.toString(),
                    lat = latSign * lat,
                    lon = lonSign * lng
                )
            }
        }
        return null
    }

    // Matches degrees and decimal minutes coordinates
    private val degreesMinutesRegex = Regex(
        "^" + // start of input
        "(" + // start lat
        "([\\+\\-NnSs])? *" + // lat sign: optional + or -
        "([0-8]?\\d|90)" + // lat degrees
        "[°˚º^~*\\s\\-_]+" + // closing lat degrees
        "([0-5]?\\d|\\d)" + // lat minutes
        "([.]\\d*)?" + // lat decimal point minutes
        "['\u2032\\s\\-_]*" + // lat minutes symbol
        "([\\+\\-NnSs])?" + // optional lat plus or minus suffix
        ")" + // end lat
        "([,:;\\s|\\/\\\\-]+)" + // Required seperator between lat, lng
        "(" + // start lng
        "([\\+\\-EeWw])? *" + // lng sign: optional + or -
        "([0]?\\d?\\d|1[0-7]\\d|180)" + // lng degrees
        "[°˚º^~*\\s\\-_]+" + // closing lng degrees
        "([0-5]\\d|\\d)" + // lng minutes
        "([.]\\d*)?" + // lng decimal point minutes
        "['\u2032\\s_]*" + // lng minutes symbol
        "([\\+\\-EeWw])?" + // optional lng plus or minus suffix
        ")" + // end lng
        "[\\s]*" + // optional trailing whitespace
        "$" // end of input
)

    /**
     * Parses degrees and decimal minutes, such as "40 26.767 N 79 58.933 W". Groups 3, 4 and 5 are
     * latitude degrees, whole minutes and the ".767" fraction, and 10, 11 and 12 the same for
     * longitude. That input gives 40 + 26/60 + 0.767/60 = 40.4461 and, through the W suffix, -(79
     * + 58/60 + 0.933/60) = -79.9822.
     */
    private fun parseDegreesMinutes(str: CharSequence): GeoResult? {
        val matches = degreesMinutesRegex.findAll(str)
        if (matches.count() > 0) {
            val groups = matches.elementAt(0)
            // 14 is the pattern's 13 capture groups plus the whole match.
            if (groups.groups.size == 14) {
                val groupValueList = groups.groups
                // Degree and minute groups are mandatory in the pattern, so any match has them and
                // they hold only digits.
                var lat = groupValueList[3]?.value?.toFloat()!!
                lat += groupValueList[4]?.value?.toFloat()!! / 60
                // The fraction group can be a lone "." while typing; toFloatOrNull turns it into
                // null, which counts as 0.
                lat += (groupValueList[5]?.value?.toFloatOrNull() ?: 0f) / 60

                var lng = groupValueList[10]?.value?.toFloat()!!
                lng += groupValueList[11]?.value?.toFloat()!! / 60
                lng += (groupValueList[12]?.value?.toFloatOrNull() ?: 0f) / 60

                // A suffix takes precedence over a prefix. With neither, the greedy separator takes
                // a longitude's minus, so its last character gives the sign.
                val lat_sign =
                    when (groupValueList[6]?.value ?: groupValueList[2]?.value) {
                        "S" -> -1
                        "s" -> -1
                        "-" -> -1
                        else -> 1
                    }
                // takeLast(1) reduces a sign or separator to its final character, so a separator
                // ",-" counts as "-". An E, e or + suffix falls to else and stays positive.
                val lng_sign =
                    when ((groupValueList[13]?.value ?: groupValueList[9]?.value
                        ?: groupValueList[7]?.value)?.takeLast(1)) {
                        "W" -> -1
                        "w" -> -1
                        "-" -> -1
                        else -> 1
                    }

                return GeoResult(
                    display_name = str.toString(),
                    lat = lat * lat_sign,
                    lon = lng * lng_sign
                )
            }
        }
        return null
    }

    // Matches degrees, minutes and seconds coordinates
    private val dmsRegex = Regex(
        "^" + // start of input
                "(" + // start lat
                "([\\+\\-NnSs])?" + // lat sign: optional + or -
                "([0-8]?\\d|90)" + // lat degrees
                "[°˚º^~*\\s\\-_]+" + // closing lat degrees
                "([0-5]?\\d|\\d)" + // lat minutes
                "['\u2032\\s\\-_]+" + // lat minutes symbol
                "([0-5]?\\d|\\d)" + // lat seconds
                "([.]\\d*)?" + // lat decimal point seconds
                "[\u2032'\u2033\"¨˝\\s\\-_]*" + // lat seconds symbol
                "([\\+\\-NnSs])?" + // optional lat sign suffix
                ")" + // end lat
                "([\\s\\-_:|,;\\/\\\\]+)" + // required seperator between lat, lng
                "(" + // start lng
                "([\\+\\-EeWw])?" + // lng sign: optional + or -
                "([0]?\\d?\\d|1[0-7]\\d|180)" + // lng degrees
                "[°˚º^~*\\s\\-_]+" + // closing lng degrees
                "([0-5]\\d|\\d)" + // lng minutes
                "['\u2032\\s\\-_]+" + // lng minutes symbol
                "([0-5]?\\d|\\d)" + // lng seconds
                "([.]\\d*)?" + // lng decimal point seconds
                "[\u2032'\u2033\"¨˝\\s_]*" + // lng seconds symbol
                "([\\+\\-EeWw])?" + // optional lng sign suffix
                ")" + // end lng
                "[\\s]*" + // optional trailing whitespace
                "$" // end of input
    )

    /**
     * Parses degrees, minutes and seconds such as 40°26'46"N 79°58'56"W, giving 40 + 26/60 +
     * 46/3600 = 40.4461 and -(79 + 58/60 + 56/3600) = -79.9822. Groups 3 to 6 and 11 to 14 are
     * degrees, minutes, whole seconds and the seconds fraction for latitude and longitude; 16 is
     * the 15 capture groups plus the whole match.
     */
    private fun parseDms(str: CharSequence): GeoResult? {
        val matches = dmsRegex.findAll(str)
        if (matches.count() > 0) {
            val groups = matches.elementAt(0)
            if (groups.groups.size == 16) {
                val groupValueList = groups.groups
                var lat = 0f
                var lng = 0f

                // Degree, minute and whole-second groups are mandatory in the pattern, so the
                // non-null assertions hold on any match.
                lat = groupValueList[3]?.value?.toFloat()!!
                lat += groupValueList[4]?.value?.toFloat()!! / 60
                lat += groupValueList[5]?.value?.toFloat()!! / 3600
                // The seconds fraction, such as ".5", is divided by 3600 like whole seconds; a
                // lone "." counts as 0.
                lat += (groupValueList[6]?.value?.toFloatOrNull() ?: 0f) / 3600

                lng = groupValueList[11]?.value?.toFloat()!!
                lng += groupValueList[12]?.value?.toFloat()!! / 60
                lng += groupValueList[13]?.value?.toFloat()!! / 3600
                lng += (groupValueList[14]?.value?.toFloatOrNull() ?: 0f) / 3600

                // A suffix takes precedence over a prefix. N/E, "+" or no sign give a positive
                // value. With neither, the greedy separator takes a longitude's minus, so its last
                // character gives the sign.
                val latSignChar = groupValueList[7]?.value ?: groupValueList[2]?.value
                val lat_sign =
                    when (latSignChar) {
                        null -> 1
                        "S" -> -1
                        "s" -> -1
                        "-" -> -1
                        else -> 1
                    }
                // Group 8 is the separator between the two halves and is consulted only when
                // neither longitude sign group matched.
                val lngSignChar =
                    groupValueList[15]?.value ?: groupValueList[10]?.value ?: groupValueList[8]?.value
                val lng_sign =
                    when (lngSignChar?.takeLast(1)) {
                        null -> 1
                        "W" -> -1
                        "w" -> -1
                        "-" -> -1
                        else -> 1
                    }
                return GeoResult(
                    display_name = str.toString(),
                    lat = lat * lat_sign,
                    lon = lng * lng_sign
                )
            }
        }
        return null
    }

    /**
     * Returns false when the whole text, anchored by ^ and $, consists only of digits, spaces and
     * the listed symbols; any other character, such as a letter, allows autocomplete. Inside the
     * class, )-= forms a character range, so '/', ':', ';' and '<' also count. For example "12, 5"
     * returns false and "12 Main" returns true.
     */
    private fun shouldAutocomplete(str: CharSequence): Boolean {
        val invalidChars = Regex("^[0-9 _~!@#$%^&*()-=+'<>?.,]*$")
        return !invalidChars.containsMatchIn(str)
    }

    /**
     * Up navigation cancels any deferred or running autocomplete and returns RESULT_CANCELED,
     * still passing the current text back as searchTerm when there is one. super is called for
     * every item, including home, and its result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // code to execute when the up button is clicked
                handler.removeCallbacksAndMessages(null)
                client?.pendingRequest?.let { it.tryCancel(true) }
                val intent = Intent(Intent.ACTION_PICK)
                searchText?.let { text ->
                    intent.putExtra("searchTerm", text)
                }
                setResult(RESULT_CANCELED, intent)
                finish()
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        Log.d(tag, "onPause()")

        // A SEARCH analytics event is logged on every pause, not only when leaving, so pausing
        // several times logs several events, each with the success flag and current text.
        val bundle = Bundle()
        bundle.putBoolean(FirebaseAnalytics.Param.SUCCESS, success)
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchText)
        analytics?.logEvent(FirebaseAnalytics.Event.SEARCH, bundle)
    }

    /**
     * onResume and onStart only log lifecycle transitions.
     */
    override fun onResume() {
        super.onResume()
        Log.d(tag, "onResume()")
    }

    override fun onStart() {
        super.onStart()
        Log.d(tag, "onStart()")
    }

    /**
     * Every toast uses LENGTH_LONG and a string resource; only the error flag changes its look.
     */
    private fun showToast(resourceId: Int, error: Boolean) {
        val msg = getString(resourceId)
        val toast = Toast.makeText(this, msg, Toast.LENGTH_LONG)
        // Error toasts are tinted with the emphasis color and get white text. Other toasts keep
        // the default style. Text toasts have no view from targetSdk 30 on; they keep the system style.
        val view = toast.view
        if (error && view != null) {
            // To style toast backgrounds
            // Get the background to tint for error toasts
            val background = view.background
            val colorAccent = getColor(R.color.emphasis)
            // SRC_IN replaces the background's colour with the emphasis colour while keeping its
            // shape.
            background.setColorFilter(colorAccent, PorterDuff.Mode.SRC_IN)

            val text = view.findViewById<TextView>(android.R.id.message)
            // android.R.id.message is the text view of the default toast layout.
            text!!.setTextColor(getColor(R.color.white))
        }
        toast.show()
    }
}
