/*
 * List adapter for search places: setResults swaps in a new list, and the adapter's count, items
 * and views all index that one list, with each row a simple_list_item_1 TextView.
 */
package app.geo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.telvabex.geo.GeoResult

/**
 * The places of the search screen's list, each shown by its display name.
 */
class SearchResultAdapter : BaseAdapter() {
    private var results = ArrayList<GeoResult>()

    fun setResults(results: ArrayList<GeoResult>) {
        // The caller's list is held, not copied, so later changes to it show on the next redraw.
        this.results = results
        notifyDataSetChanged()
    }

    override fun getCount() = results.size

    override fun getItem(position: Int): GeoResult = results[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        (view as TextView).text = results[position].display_name
        return view
    }
}
