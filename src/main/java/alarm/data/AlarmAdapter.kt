/*
 * Feeds a list of Alarm values to a list view, building each row from row_alarm with the alarm's
 * name, a text giving its offset from a prayer, and a switch for its active flag. Toggling the
 * switch writes the new flag into the shared alarms list and, through PrayerDatabase, into storage
 * under the alarm's id, which keeps the list and the database in step.
 */
package alarm.data

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import com.ixranix.khaledhabbachi.qibla.MainActivity
import com.ixranix.khaledhabbachi.qibla.R
import kotlin.math.abs

internal class AlarmAdapter(private val context: Context, var alarms: MutableList<Alarm>): BaseAdapter() {
    override fun getCount(): Int {
        return alarms.size
    }

    override fun getItem(position: Int): Any {
        return alarms[position]
    }

    /**
     * Ids are plain positions, so they change whenever alarms is reordered or shrunk.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("SetTextI18n", "ViewHolder", "InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A new row is inflated on every call and convertView is never reused, so each row's
        // listener is bound to its own position.
        val rowView : View = inflater.inflate(R.layout.row_alarm, null)

        val database =
            PrayerDatabase(context)

        val nameTextView : TextView = rowView.findViewById(R.id.localityName)
        val timeTextView : TextView = rowView.findViewById(R.id.featureName)
        val switchOn : Switch = rowView.findViewById(R.id.switchOn)

        nameTextView.text = alarms[position].name
        timeTextView.text = buildAlarmText(position)

        // The checked state is set before the listener is attached, so showing a row does not
        // write to the database.
        switchOn.isChecked = alarms[position].isActive
        switchOn.setOnCheckedChangeListener {buttonView, isChecked ->
            onAlarmToggled(this, position, database, buttonView, isChecked)
        }
        return rowView
    }

    private fun buildAlarmText(i: Int): String {
        val minutes: String = context.getString(R.string.minutes)
        val salats = context.resources.getStringArray(R.array.salat)
        // The alarm's type is used as an index into the salat array, so it must lie within that
        // array's bounds.
        val name = salats[alarms[i].type]
        // A time of zero takes the before word, just as a negative time does.
        val state: String = if(alarms[i].time>0) context.getString(R.string.after) else context.getString(R.string.before)
        val abs = abs(alarms[i].time)
        // For example, a time of -20 shows "20", then the minutes word, then "before" and the
        // prayer name. The fixed literal replaces the localized word only in an Arabic locale
        // and when the absolute value is over 10.
        return "$abs ${if (MainActivity.STATE.isArabicLocale && abs > 10) "دقيقة" else minutes} $state $name"
    }

    private fun onAlarmToggled(
        adapter: AlarmAdapter,
        i: Int,
        db: PrayerDatabase,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        adapter.alarms[i].isActive = isChecked
        db.setAlarmActive(adapter.alarms[i].id, isChecked)
    }

}
