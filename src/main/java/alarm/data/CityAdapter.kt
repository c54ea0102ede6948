/*
 * Shows a fixed list of City values, building each row from row_city with the city's locality,
 * feature and country names in three text views.
 */
package alarm.data

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ixranix.khaledhabbachi.qibla.R

internal class CityAdapter(private val context: Context, private val cities: List<City>): BaseAdapter() {
    override fun getCount(): Int {
        return cities.size
    }

    override fun getItem(position: Int): Any {
        return cities[position]
    }

    /**
     * The id is just the position, so it only means something while the list keeps its order.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Every call inflates a fresh row without reusing convertView, so no text from an earlier
        // city can remain in the row.
        val rowView : View = inflater.inflate(R.layout.row_city, null)

        val namelocalityTextView : TextView = rowView.findViewById(R.id.localityName)
        val featureTextView : TextView = rowView.findViewById(R.id.featureName)
        val countryTextView : TextView = rowView.findViewById(R.id.countryName)

        namelocalityTextView.text = cities[position].localityName
        featureTextView.text = cities[position].featureName
        countryTextView.text = cities[position].countryName
        return rowView
    }
}
