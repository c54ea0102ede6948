/*
 * Shows and edits prayer-time alerts on one screen. When the activity is created, it loads the six
 * default alerts from PrayerDatabase into pairs of reminder and alarm switches. It then attaches
 * listeners that write a combined sound code back for each prayer id, and shows the extra
 * reminders through AlarmAdapter. Two dialogs let the user add, edit or delete a reminder and pick
 * the athan sound for each prayer. Every sound pick stops playback on the shared companion
 * MediaPlayer through stopSound, and each onResume schedules one broadcast to MyAlarm 27 seconds
 * ahead through AlarmManager.
 */
package alarm.ui

import alarm.data.Alarm
import alarm.data.AlarmAdapter
import alarm.data.PrayerDatabase
import alarm.data.SoundAdapter
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixranix.khaledhabbachi.qibla.R
import com.ixranix.khaledhabbachi.qibla.alerts.MyAlarm
import java.util.Date

/**
 * Every view id looked up later comes from the layout inflated in onCreateView, and requireView
 * must already return it when onActivityCreated runs.
 */
class AlarmFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_alarm, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This handle is captured by all twelve switch listeners below; the athan dialog and
        // showAlarmDialog each open their own PrayerDatabase.
        val db = PrayerDatabase(requireContext())


        // This runs before any listener is attached, so setting isChecked here only restores the
        // saved state and writes nothing back. Ids outside 0..5 are skipped.
        for (reminder in db.defaultAlarms) {
            when (reminder.id) {
                // reminder.sound is the code decoded by updateSwitches: 0 none, 1 reminder only, 2
                // alarm only, 3 both.
                0 -> {
                    updateSwitches(
                        requireView().findViewById(R.id.maghribReminderSwitch),
                        requireView().findViewById(R.id.maghribAlarmSwitch),
                        reminder.sound
                    )
                }
                1 -> {
                    updateSwitches(
                        requireView().findViewById(R.id.fajrReminderSwitch),
                        requireView().findViewById(R.id.fajrAlarmSwitch),
                        reminder.sound
                    )
                }
                // For id 2 the alarm switch is passed first, so code 1 checks ishaAlarmSwitch and
                // code 2 checks ishaReminderSwitch; the isha listeners below write codes in the
                // same order, so a reload restores the same positions.
                2 -> {
                    updateSwitches(
                        requireView().findViewById(R.id.ishaAlarmSwitch),
                        requireView().findViewById(R.id.ishaReminderSwitch),
                        reminder.sound
                    )
                }
                3 -> {
                    updateSwitches(
                        requireView().findViewById(R.id.dhuhrReminderSwitch),
                        requireView().findViewById(R.id.dhuhrAlarmSwitch),
                        reminder.sound
                    )
                }
                4 -> {
                    updateSwitches(
                        requireView().findViewById(R.id.asrReminderSwitch),
                        requireView().findViewById(R.id.asrAlarmSwitch),
                        reminder.sound
                    )
                }
                5 -> {
                    updateSwitches(
                        requireView().findViewById(R.id.ishraaqReminderSwitch),
                        requireView().findViewById(R.id.ishraaqAlarmSwitch),
                        reminder.sound
                    )
                }
            }
        }


        // Switches #1
        requireView().findViewById<Switch>(R.id.maghribReminderSwitch)
            .setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                val isAlarmEnabled =
                    requireView().findViewById<Switch>(R.id.maghribAlarmSwitch).isChecked
                // The code is rebuilt from both switches: the other switch is read live, this one
                // comes from isChecked. Example: alarm on and reminder just turned off gives 2;
                // both off gives 0.
                when {
                    isAlarmEnabled -> {
                        if (isChecked) {
                            db.setSound(0, 3)
                        } else {
                            db.setSound(0, 2)
                        }
                    }
                    isChecked -> {
                        db.setSound(0, 1)
                    }
                    else -> {
                        db.setSound(0, 0)
                    }
                }
            }

        // Switches #2
        requireView().findViewById<Switch>(R.id.maghribAlarmSwitch)
            .setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                val isReminderEnabled =
                    requireView().findViewById<Switch>(R.id.maghribReminderSwitch).isChecked
                // Mirror of the reminder listener: with the reminder on, turning the alarm off
                // leaves 1 and turning it on gives 3.
                when {
                    isReminderEnabled -> {
                        if (isChecked) {
                            db.setSound(0, 3)
                        } else {
                            db.setSound(0, 1)
                        }
                    }
                    isChecked -> {
                        db.setSound(0, 2)
                    }
                    else -> {
                        db.setSound(0, 0)
                    }
                }
            }

        // Switches #3
        requireView().findViewById<Switch>(R.id.fajrReminderSwitch)
            .setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                val isAlarmEnabled =
                    requireView().findViewById<Switch>(R.id.fajrAlarmSwitch).isChecked
                when {
                    isAlarmEnabled -> {
                        if (isChecked) {
                            db.setSound(1, 3)
                        } else {
                            db.setSound(1, 2)
                        }
                    }
                    isChecked -> {
                        db.setSound(1, 1)
                    }
                    else -> {
                        db.setSound(1, 0)
                    }
                }
            }

        // Switches #4
        requireView().findViewById<Switch>(R.id.fajrAlarmSwitch)
            .setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                val isReminderEnabled =
                    requireView().findViewById<Switch>(R.id.fajrReminderSwitch).isChecked
                when {
                    isReminderEnabled -> {
                        if (isChecked) {
                            db.setSound(1, 3)
                        } else {
                            db.setSound(1, 1)
                        }
                    }
                    isChecked -> {
                        db.setSound(1, 2)
                    }
                    else -> {
                        db.setSound(1, 0)
                    }
                }
            }

        // Switches #5
        requireView().findViewById<Switch>(R.id.ishaReminderSwitch)
            .setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                val isAlarmEnabled =
                    requireView().findViewById<Switch>(R.id.ishaAlarmSwitch).isChecked
                // For isha the codes for single switches are exchanged: alarm on with reminder off
                // writes 1, and reminder alone writes 2, matching the argument order used when
                // loading id 2.
                when {
                    isAlarmEnabled -> {
                        if (isChecked) {
                            db.setSound(2, 3)
                        } else {
                            db.setSound(2, 1)
                        }
                    }
                    isChecked -> {
                        db.setSound(2, 2)
                    }
                    else -> {
                        db.setSound(2, 0)
                    }
                }
            }

        // Switches #6
        requireView().findViewById<Switch>(R.id.ishaAlarmSwitch)
            .setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                val isReminderEnabled =
                    requireView().findViewById<Switch>(R.id.ishaReminderSwitch).isChecked
                when {
                    isReminderEnabled -> {
                        if (isChecked) {
                            db.setSound(2, 3)
                        } else {
                            db.setSound(2, 2)
                        }
                    }
                    isChecked -> {
                        db.setSound(2, 1)
                    }
                    else -> {
                        db.setSound(2, 0)
                    }
                }
            }

        // Switches #7
        requireView().findViewById<Switch>(R.id.dhuhrReminderSwitch)
            .setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                val isAlarmEnabled =
                    requireView().findViewById<Switch>(R.id.dhuhrAlarmSwitch).isChecked
                when {
                    isAlarmEnabled -> {
                        if (isChecked) {
                            db.setSound(3, 3)
                        } else {
                            db.setSound(3, 2)
                        }
                    }
                    isChecked -> {
                        db.setSound(3, 1)
                    }
                    else -> {
                        db.setSound(3, 0)
                    }
                }
            }

        // Switches #8
        requireView().findViewById<Switch>(R.id.dhuhrAlarmSwitch)
            .setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                val isReminderEnabled =
                    requireView().findViewById<Switch>(R.id.dhuhrReminderSwitch).isChecked
                when {
                    isReminderEnabled -> {
                        if (isChecked) {
                            db.setSound(3, 3)
                        } else {
                            db.setSound(3, 1)
                        }
                    }
                    isChecked -> {
                        db.setSound(3, 2)
                    }
                    else -> {
                        db.setSound(3, 0)
                    }
                }
            }

        // Switches #9
        requireView().findViewById<Switch>(R.id.asrReminderSwitch)
            .setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                val isAlarmEnabled =
                    requireView().findViewById<Switch>(R.id.asrAlarmSwitch).isChecked
                when {
                    isAlarmEnabled -> {
                        if (isChecked) {
                            db.setSound(4, 3)
                        } else {
                            db.setSound(4, 2)
                        }
                    }
                    isChecked -> {
                        db.setSound(4, 1)
                    }
                    else -> {
                        db.setSound(4, 0)
                    }
                }
            }

        // Switches #10
        requireView().findViewById<Switch>(R.id.asrAlarmSwitch)
            .setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                val isReminderEnabled =
                    requireView().findViewById<Switch>(R.id.asrReminderSwitch).isChecked
                when {
                    isReminderEnabled -> {
                        if (isChecked) {
                            db.setSound(4, 3)
                        } else {
                            db.setSound(4, 1)
                        }
                    }
                    isChecked -> {
                        db.setSound(4, 2)
                    }
                    else -> {
                        db.setSound(4, 0)
                    }
                }
            }

        // Switches #11
        requireView().findViewById<Switch>(R.id.ishraaqReminderSwitch)
            .setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                val isAlarmEnabled =
                    requireView().findViewById<Switch>(R.id.ishraaqAlarmSwitch).isChecked
                when {
                    isAlarmEnabled -> {
                        if (isChecked) {
                            db.setSound(5, 3)
                        } else {
                            db.setSound(5, 2)
                        }
                    }
                    isChecked -> {
                        db.setSound(5, 1)
                    }
                    else -> {
                        db.setSound(5, 0)
                    }
                }
            }

        // Switches #12
        requireView().findViewById<Switch>(R.id.ishraaqAlarmSwitch)
            .setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                val isReminderEnabled =
                    requireView().findViewById<Switch>(R.id.ishraaqReminderSwitch).isChecked
                when {
                    isReminderEnabled -> {
                        if (isChecked) {
                            db.setSound(5, 3)
                        } else {
                            db.setSound(5, 1)
                        }
                    }
                    isChecked -> {
                        db.setSound(5, 2)
                    }
                    else -> {
                        db.setSound(5, 0)
                    }
                }
            }

        // One list object is shared by the adapter and both dialog paths; they add, replace or
        // remove entries in it and then call notifyDataSetChanged, so it must remain the same
        // instance the adapter holds.
        val alarms = db.extraAlarms
        val alarmAdapter = AlarmAdapter(requireContext(), alarms)
        val alarmList = requireView().findViewById<ListView>(R.id.alarm_list)
        alarmList.adapter = alarmAdapter
        // The clicked row position is used directly as an index into alarms.
        alarmList.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                showAlarmDialog(alarms, alarmAdapter, position)
            }


        val addNewReminderBtn = requireView().findViewById<Button>(R.id.addNewReminderBtn)
        addNewReminderBtn.setOnClickListener {
            // Position -1 marks a new reminder in both showAlarmDialog and saveAlarmClick.
            showAlarmDialog(alarms, alarmAdapter, -1)
        }

        // Edits the athan sound for each prayer in memory while the dialog is open, and writes
        // only the changed entries when Save is pressed.
        val changeAthanQaariBtn = requireView().findViewById<Button>(R.id.changeAthanQaariBtn)
        changeAthanQaariBtn.setOnClickListener {

            val context = requireContext()
            // A fresh handle is opened on each click; it shadows the outer db inside this
            // listener.
            val db = PrayerDatabase(context)

            val alertDialogView: View =
                layoutInflater.inflate(R.layout.alert_dialog_add_athan, null)

            val salatSpinner: Spinner = alertDialogView.findViewById(R.id.salatSpinner)

            // This is the working copy, indexed by salat spinner position, while storedAthans
            // keeps the loaded values for the comparison on save.
            val pendingAthans = IntArray(6)

            val storedAthans = db.athanSettings

            var i = 0
            // storedAthans must be non-null, or the !! throws. It must also hold no more than six
            // entries, and the save loop reads it at all six indices, so exactly six are expected.
            for (athan in storedAthans!!) {
                pendingAthans[i] = athan
                i++
            }

            val listSound: ListView = alertDialogView.findViewById(R.id.listSound)
            // selectedIndex marks the highlighted row; it is replaced on every spinner change and
            // every row click.
            val soundAdapter = SoundAdapter(requireContext())

            listSound.adapter = soundAdapter
            // The clicked sound goes into the slot of the prayer currently shown in the spinner.
            // Example: with the spinner at 2 and row 4 clicked, pendingAthans[2] becomes 4.
            listSound.onItemClickListener =
                AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                    pendingAthans[salatSpinner.selectedItemPosition] = position
                    soundAdapter.selectedIndex = position
                    stopSound()
                    soundAdapter.notifyDataSetChanged()
                }


            // Items of R.array.salat_net map one to one onto pendingAthans slots, so it can have
            // at most six items.
            val adapter = ArrayAdapter.createFromResource(
                requireContext(),
                R.array.salat_net, android.R.layout.simple_spinner_item
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            salatSpinner.adapter = adapter

            salatSpinner.onItemSelectedListener = object : OnItemSelectedListener {

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    stopSound()
                    // Switching prayer shows that prayer's pending choice rather than the stored
                    // one, so unsaved picks for other prayers survive until Save or Cancel.
                    soundAdapter.selectedIndex = pendingAthans[position]
                    soundAdapter.notifyDataSetChanged()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            // Dialog
            val athanDialog: AlertDialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.change_the_athan))
                .setView(alertDialogView)
                .setCancelable(false)
                .setPositiveButton(R.string.save) { dialog: DialogInterface, _: Int ->
                    var j = 0
                    // Only entries that differ from the loaded settings are written. Cancel drops
                    // pendingAthans without writing.
                    for (athan in pendingAthans) {
                        if (storedAthans[j] != athan) {
                            db.setAthan(j, athan)
                        }
                        j++
                    }
                    stopSound()
                    dialog.cancel()
                }.setNegativeButton(android.R.string.cancel) { dialog: DialogInterface, _: Int ->
                    stopSound()
                    dialog.dismiss()
                }.create()
            athanDialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume. FLAG_CANCEL_CURRENT cancels the earlier PendingIntent with
        // the same request code and intent before a new one is made, so repeated resumes keep
        // moving the single trigger forward.
        scheduleAlarmClock()
    }

    private fun scheduleAlarmClock() {
        val activity = requireActivity()
        val mAlarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(activity, MyAlarm::class.java)
        alarmIntent.putExtra("id", -1)
        // The trigger is a wall-clock time in milliseconds: now plus 27000 ms, that is 27 seconds
        // ahead.
        val date = Date().time + 27000
        // The broadcast goes to MyAlarm with request code -1 and the extra "id" set to -1.
        val notifyPendingIntent = PendingIntent.getBroadcast(
            activity, -1, alarmIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            // The same PendingIntent serves as the show intent of AlarmClockInfo and as the
            // operation fired at date.
            mAlarmManager.setAlarmClock(
                AlarmManager.AlarmClockInfo(date, notifyPendingIntent),
                notifyPendingIntent
            )
        } else if (sdk >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, date, notifyPendingIntent)
        } else {
            // Kotlin's indexed set operator here calls AlarmManager.set(type, triggerAtMillis,
            // operation).
            mAlarmManager[AlarmManager.RTC_WAKEUP, date] = notifyPendingIntent
        }
    }

    /**
     * This acts only while the player is playing; stop followed by reset returns the shared player
     * to its idle state so it can be prepared again.
     */
    private fun stopSound() {
        if (player.isPlaying) {
            player.stop()
            player.reset()
        }
    }

    /**
     * position is an index into alarms, or -1 for a new reminder; whenever it is not -1, alarms
     * and the entry at position must be non-null, or the !! calls throw.
     */
    private fun showAlarmDialog(alarms: MutableList<Alarm?>?, alarmAdapter: AlarmAdapter?, position: Int) {
        val db = PrayerDatabase(requireContext())

        val alertDialogView: View = layoutInflater.inflate(R.layout.alert_dialog_add_alarm, null)

        val listSound: ListView = alertDialogView.findViewById(R.id.listSound)
        val soundAdapter = SoundAdapter(requireContext())

        listSound.adapter = soundAdapter
        listSound.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, pos: Int, _: Long ->
                soundAdapter.selectedIndex = pos
                stopSound()
                soundAdapter.notifyDataSetChanged()
            }

        // Stored negatives sit one below progress - 98 because zero is skipped, so one is added
        // back. Example: stored -3 becomes -2, giving progress 96; a new reminder uses -4.
        val tzDif = if (position == -1) -4 else{
            if (alarms!![position]!!.time < 0){
                alarms[position]!!.time+1
            }else alarms[position]!!.time
        }
        val salatSpinner: Spinner = alertDialogView.findViewById(R.id.salatSpinner)
        val seekBar: SeekBar = alertDialogView.findViewById(R.id.seekBar)
        val seekBarValue: TextView = alertDialogView.findViewById(R.id.textSeek)
        val adapter = ArrayAdapter.createFromResource(
            requireContext(),
            R.array.salat, android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        salatSpinner.adapter = adapter

        // The shown offset is progress - 98, with non-positive values shifted down by one so 0 is skipped
        seekBar.max = 197
        // Worked range: progress 0..197 maps to -99..-1 and 1..99. Progress 98 shows -1 and 99
        // shows 1, and a new reminder starts at progress 94, shown as -5.
        seekBar.progress = tzDif + 98
        // The label is set here because the listener is attached only afterwards; the formula
        // matches onProgressChanged, so a stored -3 shows -3.
        seekBarValue.text =
            if (tzDif < 1) (tzDif - 1).toString() else tzDif.toString()

        seekBar.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            // tz only drives the label; Save recomputes the offset from seekBar.progress.
            private var tz = 0
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tz = progress - 98
                if (tz <= 0) tz -= 1
                seekBarValue.text = tz.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        val reminderName: EditText = alertDialogView.findViewById(R.id.reminderName)
        val checkBoxSound: CheckBox = alertDialogView.findViewById(R.id.checkBoxSound)
        val checkBoxVibration: CheckBox = alertDialogView.findViewById(R.id.checkBoxVibration)
        val adjustLeft: ImageView = alertDialogView.findViewById(R.id.leftSeek)
        val adjustRight: ImageView = alertDialogView.findViewById(R.id.rightSeek)

        adjustLeft.setOnClickListener {
            // SeekBar clamps programmatic values to 0..max, and the change still reaches
            // onProgressChanged, which refreshes the label.
            seekBar.progress = seekBar.progress - 1
        }

        adjustRight.setOnClickListener {
            seekBar.progress = seekBar.progress + 1
        }

        // Dialog
        val dialog: AlertDialog = AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.add_new_reminder))
            .setView(alertDialogView)
            .setCancelable(false)
            .create()
        // btnOk, btnCancel and btnDelete sit inside the custom view and do not close the dialog on
        // their own. Each handler calls dialog.cancel, so an early return in Save keeps the
        // dialog open. Because the dialog is not cancelable, back does not close it, and every
        // exit goes through a handler that calls stopSound.
        dialog.show()

        val btnCancel = alertDialogView.findViewById<Button>(R.id.btnCancel)
        val btnDelete = alertDialogView.findViewById<Button>(R.id.btnDelete)
        // btnOk receives DialogClickListener with 98, the same centre used for seekBar.progress
        // above; both must agree, or saved offsets shift.
        val btnOk = alertDialogView.findViewById<Button>(R.id.btnOk)

        // Edit mode fills the form from the stored reminder. type is a position in R.array.salat,
        // and athan is a row of SoundAdapter.
        if (position != -1) {
            reminderName.setText(alarms!![position]!!.name)
            salatSpinner.setSelection(alarms[position]!!.type)
            btnDelete.visibility = View.VISIBLE
            // Code 0, or any value outside 1..3, leaves both boxes unchecked, which Save turns
            // into 2 unless the user changes them.
            when (alarms[position]!!.sound) {
                1 -> {
                    checkBoxSound.isChecked = true
                }
                2 -> {
                    checkBoxVibration.isChecked = true
                }
                3 -> {
                    checkBoxSound.isChecked = true
                    checkBoxVibration.isChecked = true
                }
            }

            soundAdapter.selectedIndex = alarms[position]!!.athan

        } else {
            // Add new reminder
            // by default just "Sound"
            checkBoxSound.isChecked = true
        }

        // Cancel button click listener
        btnCancel.setOnClickListener {
            stopSound()
            dialog.cancel()
        }

        // Delete button click listener
        btnDelete.setOnClickListener {

            // The in-memory list changes only when deleteAlarm returns non-null, but the dialog
            // closes either way.
            val alarm = alarms!![position]
            if (db.deleteAlarm(alarm!!.id) != null) {
                alarms.remove(alarms[position])
                alarmAdapter?.notifyDataSetChanged()
            }
            stopSound()
            dialog.cancel()
        }

        // Save button click listener
        btnOk.setOnClickListener(DialogClickListener(reminderName, this, seekBar, 98, checkBoxSound, checkBoxVibration,
            salatSpinner, soundAdapter, position, db, alarms, alarmAdapter, dialog))
    }

    /**
     * Codes outside 0..3 leave both switches as they were. It is called only before the listeners
     * are attached, so these assignments write nothing back.
     */
    private fun updateSwitches(reminderSwitch: Switch, alarmSwitch: Switch, flag: Int) {
        when (flag) {
            0 -> {
                reminderSwitch.isChecked = false
                alarmSwitch.isChecked = false
            }
            1 -> {
                reminderSwitch.isChecked = true
                alarmSwitch.isChecked = false
            }
            2 -> {
                reminderSwitch.isChecked = false
                alarmSwitch.isChecked = true
            }
            3 -> {
                reminderSwitch.isChecked = true
                alarmSwitch.isChecked = true
            }
        }
    }

    companion object {
        /**
         * One MediaPlayer is shared by every AlarmFragment instance and both dialogs; within this
         * file, stopSound is the only place that stops it.
         */
        var player = MediaPlayer()

        /**
         * Save button of the reminder dialog (through DialogClickListener): an empty name is
         * refused; otherwise the reminder is inserted (index -1) or updated.
         */
        @JvmStatic @JvmName("saveAlarmClick")
        internal fun saveAlarmClick(reminderName: EditText, fragment: AlarmFragment, seekBar: SeekBar, value: Int,
                           checkBoxSound: CheckBox, checkBoxVibration: CheckBox, salatSpinner: Spinner,
                           soundAdapter: SoundAdapter, position: Int, db: PrayerDatabase,
                           alarms: MutableList<Alarm?>?, alarmAdapter: AlarmAdapter?, dialog: AlertDialog, view: View?) {

            // TextUtils.isEmpty is true for null or zero-length text, so a name made only of
            // spaces passes.
            if (TextUtils.isEmpty(reminderName.text)) {
                reminderName.error = fragment.getString(R.string.error_field_required)
                reminderName.requestFocus()
                return
            }

            // This applies the same shift as the label. Example: progress 94 with value 98 gives
            // -4, then -5; progress 99 gives 1.
            var tz0 = seekBar.progress - value
            tz0 = if (tz0 <= 0) tz0 - 1 else tz0

            // With neither box checked, the else branch saves 2.
            val sound =
                if (checkBoxSound.isChecked && checkBoxVibration.isChecked)
                    3
                else if (checkBoxSound.isChecked)
                    1
                else
                    2

            // -1 is a placeholder id until insertAlarm returns one; isActive starts as true.
            val newAlarm = Alarm(
                -1,
                reminderName.text.toString(),
                salatSpinner.selectedItemPosition, tz0, sound, soundAdapter.selectedIndex, true
            )

            // Adding new reminder
            if (position == -1) {
                val newId = db.insertAlarm(newAlarm)
                if (newId != null) {
                    // The reminder is added to the list only when insertAlarm returns a non-null
                    // id; otherwise the dialog still closes and the list stays unchanged.
                    newAlarm.id = newId.toInt()
                    alarms?.add(newAlarm)
                    alarmAdapter?.notifyDataSetChanged()
                }
            } else {
                val alarm = alarms!![position]
                // isActive is left out of the comparison, and an unchanged form skips the database
                // write entirely.
                if (!((newAlarm.name == alarm!!.name) &&
                            (newAlarm.type == alarm.type) &&
                            (newAlarm.time == alarm.time) &&
                            (newAlarm.sound == alarm.sound) &&
                            (newAlarm.athan == alarm.athan))
                ) {
                    newAlarm.id = alarm.id
                    val rowId = db.updateAlarm(newAlarm)
                    // The list entry is replaced only when updateAlarm returns 1; the old isActive
                    // is carried over because the form has no field for it.
                    if (rowId == 1) {
                        newAlarm.isActive = alarm.isActive
                        alarms[position] = newAlarm
                        alarmAdapter?.notifyDataSetChanged()
                    }
                }
            }
            fragment.stopSound()
            dialog.cancel()
        }
    }
}
