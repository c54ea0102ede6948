/*
 * Lists the sound names from a string array and lets each row preview its sound through
 * AlarmFragment.player, one MediaPlayer that all rows share. A row's position indexes both
 * soundNames and SOUND_IDS, so the two must keep the same order. Pressing play resets the icons of
 * the row played before, switches this row to its pause icon, releases the old player and starts a
 * new one. Completion or a pause press switches the icons back. selectedIndex marks one row with a
 * highlight colour.
 */
package alarm.data

import alarm.ui.AlarmFragment
import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixranix.khaledhabbachi.qibla.R

internal class SoundAdapter(private val context: Context): BaseAdapter() {
    private val soundNames = context.resources.getStringArray(R.array.list_name_sound)
    var selectedIndex = 0;
    // Turns the icons of the row last played back to play when another play replaces its sound.
    private var showPlayAgain: () -> Unit = {}

    companion object {
        /**
         * Raw sound resources are listed in the order of the names array, and only five exist, so
         * a play press at position five or more has no sound to index.
         */
        val SOUND_IDS = arrayOf(
            R.raw.default_h,
            R.raw.makkah_h,
            R.raw.madina_h,
            R.raw.bird_1,
            R.raw.bird_2
        )
    }

    override fun getCount(): Int {
        return soundNames.size
    }

    override fun getItem(position: Int): Any {
        return soundNames[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("SetTextI18n", "ViewHolder", "InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView : View = inflater.inflate(R.layout.row_sound, null)

        val nameTextView : TextView = rowView.findViewById(R.id.localityName)
        val imagePlay : ImageView = rowView.findViewById(R.id.imagePlay)
        val imagePause : ImageView = rowView.findViewById(R.id.imagePause)

        // Only the selected row gets the highlight and the visible play icon, and other rows are
        // left as the layout inflates them.
        if (position == selectedIndex){
            rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.activeTextSatColor))
            imagePlay.visibility = View.VISIBLE
        }
        imagePlay.setOnClickListener {
            playSound(imagePlay, imagePause, this, position, it)
        }
        imagePause.setOnClickListener {
            stopSound(imagePause, imagePlay, it)
        }
        nameTextView.text = soundNames[position]
        return rowView
    }
    private fun playSound(imagePlay: ImageView, imagePause: ImageView, adapter: SoundAdapter, position: Int, view: View) {
        // The stored closure still refers to the previous row's icons, so calling it before
        // reassigning resets that row. On the first play it does nothing.
        showPlayAgain()
        showPlayAgain = { imagePause.visibility = View.GONE; imagePlay.visibility = View.VISIBLE }
        imagePlay.visibility = View.GONE
        imagePause.visibility = View.VISIBLE

        // Frees the shared player before the field is replaced with a player for this row's sound.
        AlarmFragment.player.release()
        AlarmFragment.player = MediaPlayer.create(
            adapter.context,
            SOUND_IDS[position]
        )
        AlarmFragment.player.start()
        AlarmFragment.player.setOnCompletionListener {
            onPlaybackCompleted(imagePause, imagePlay, it)
        }
    }

    private fun onPlaybackCompleted(
        imagePause: ImageView,
        imagePlay: ImageView,
        player: MediaPlayer
    ) {
        imagePause.visibility = View.GONE
        imagePlay.visibility= View.VISIBLE
    }

    private fun stopSound(imagePause: ImageView, imagePlay: ImageView, view: View) {
        imagePause.visibility = View.GONE
        imagePlay.visibility= View.VISIBLE
        // Stop and reset run only while the player is playing, so if playback has already
        // completed, only the icons change.
        if (AlarmFragment.player.isPlaying) {
            AlarmFragment.player.stop()
            AlarmFragment.player.reset()
        }
    }
}
