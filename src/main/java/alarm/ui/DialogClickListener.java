/*
 * Snapshots the alarm dialog's widgets, data sources and two int values when constructed, and on
 * each click hands all thirteen of them, plus the clicked view, to AlarmFragment.saveAlarmClick,
 * which does the actual saving. The listener keeps no logic or mutable state of its own. Every
 * field is final and assigned once, so the values used at click time are exactly those passed when
 * the dialog was wired up.
 */
package alarm.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import alarm.data.AlarmAdapter;
import alarm.data.PrayerDatabase;
import alarm.data.SoundAdapter;

import java.util.List;

public final class DialogClickListener implements View.OnClickListener {
    public final AlarmAdapter alarmAdapter;
    public final EditText reminderName;
    public final PrayerDatabase database;
    public final AlarmFragment fragment;
    public final SoundAdapter soundAdapter;
    public final AlertDialog dialog;
    public final Spinner spinner;
    public final int index;
    public final List entries;
    public final CheckBox soundCheckBox;
    public final SeekBar seekBar;
    public final int value;
    public final CheckBox vibrationCheckBox;

    public DialogClickListener(EditText reminderName, AlarmFragment alarmFragment, SeekBar seekBar, int value, CheckBox soundCheckBox, CheckBox vibrationCheckBox, Spinner spinner, SoundAdapter soundAdapter, int index, PrayerDatabase prayerDatabase, List entries, AlarmAdapter alarmAdapter, AlertDialog alertDialog) {
        this.reminderName = reminderName;
        this.fragment = alarmFragment;
        this.seekBar = seekBar;
        this.value = value;
        this.soundCheckBox = soundCheckBox;
        this.vibrationCheckBox = vibrationCheckBox;
        this.spinner = spinner;
        this.soundAdapter = soundAdapter;
        this.index = index;
        this.database = prayerDatabase;
        this.entries = entries;
        this.alarmAdapter = alarmAdapter;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Arguments follow the constructor's parameter order. Since index and value are both int,
        // swapping them here or at the constructor call would still compile, so keep the two
        // orders in step.
        AlarmFragment.saveAlarmClick(this.reminderName, this.fragment, this.seekBar, this.value, this.soundCheckBox, this.vibrationCheckBox, this.spinner, this.soundAdapter, this.index, this.database, this.entries, this.alarmAdapter, this.dialog, view);
    }
}
