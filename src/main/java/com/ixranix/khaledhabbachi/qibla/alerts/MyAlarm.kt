/*
 * Handles the broadcasts of the prayer alarm system: boot completion, the notification's stop
 * action, individual alarm firings, and the reschedule trigger. schedulePrayers reads the
 * location, time zone and calculation settings and computes the day's prayer times with
 * PrayerCalculator. scheduleAlarms then sets one exact alarm for each future alarm time, with
 * request codes derived from the alarm id, plus a reschedule alarm one minute after the latest of
 * them. When an alarm fires, onReceive looks up its Alarm row and builds the title and text.
 * showNotification then posts notification 7, and playAthan starts sound, vibration or both. The
 * companion's shared player and vibrator let a later stop broadcast halt what an earlier broadcast
 * started.
 */
package com.ixranix.khaledhabbachi.qibla.alerts

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.preference.PreferenceManager
import app.astro.AstroUtils
import app.astro.Constants
import app.astro.PrayerCalculator
import app.astro.Site
import com.ixranix.khaledhabbachi.qibla.MainActivity
import com.ixranix.khaledhabbachi.qibla.R
import alarm.data.Alarm
import alarm.data.City
import alarm.data.PrayerDatabase
import alarm.data.SoundAdapter
import androidx.core.app.NotificationCompat
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

class MyAlarm : BroadcastReceiver() {

    /**
     * AlarmManager.cancel matches pending intents by request code and intent filter fields,
     * ignoring extras, so passing the shared scheduling intent reaches the alarm set under the
     * same code.
     */
    private fun cancelAlarm(ctx: Context, id: Int, intent: Intent) {
        (ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(
            PendingIntent.getBroadcast(
                ctx,
                id,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        )
    }

    /**
     * text1 becomes the notification title and text2 its body; soundtype and athan are passed
     * straight to playAthan.
     */
    private fun showNotification(ctx: Context, text1: String, text2: String, soundtype: Int, athan: Int) {

        val mNotificationManager =
            ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        requestAudioFocus(audioManager)

        // Create a notification channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Re-creating a channel that already exists leaves its settings in place, so this runs
            // on every notification.
            mNotificationManager.createNotificationChannel(
                NotificationChannel(
                    "ixranix", "ixranix",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }

        playAthan(soundtype, ctx, athan)

        // This intent targets this receiver with the action that onReceive treats as stop. It
        // serves as both the delete intent and the Cancel action button.
        val intent = Intent(ctx, MyAlarm::class.java)
        intent.action = "khaled"
        val stopIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val activityIntent = Intent(ctx, MainActivity::class.java)
        activityIntent.action = "alarm_stop"

        val contentIntent = PendingIntent.getActivity(ctx, 0, activityIntent, 0)

        val notificationBuilder = NotificationCompat.Builder(ctx, "ixranix")
            .setContentTitle(text1)
            .setContentText(text2)
            .setSmallIcon(R.drawable.salat)
            .setAutoCancel(true)
            .setOngoing(true)
            .setDeleteIntent(stopIntent)
            .setContentIntent(contentIntent)
            .addAction(R.drawable.salat, ctx.getString(android.R.string.cancel), stopIntent)

        // Because the id is fixed, each alarm replaces the previous notification, and the stop
        // branch of onReceive cancels the same id.
        mNotificationManager.notify(7, notificationBuilder.build())

    }

    /**
     * Overwritten from settings on each schedulePrayers run. getPrayerIndex returns it for type 4,
     * so the chosen juristic method decides which calendars entry is used.
     */
    private var asrMethod = 3

    /**
     * Maps alarm types 1 to 6 to indexes into the calendars array; any other type, 0 included,
     * gives index 0.
     */
    private fun getPrayerIndex(type: Int): Int {
        return when (type) {
            1 -> AstroUtils.getFirst()
            2 -> AstroUtils.getSecond()
            3 -> AstroUtils.getThird()
            4 -> asrMethod
            5 -> AstroUtils.getSixth()
            6 -> AstroUtils.getSeventh()
            else -> 0
        }
    }

    // initialize schedule
    private fun schedulePrayers(ctx: Context, nextDay: Boolean = false) {

        // The settings live in MainActivity's shared STATE. They are loaded here when the receiver
        // runs without that state having been filled, as after a boot.
        val state = MainActivity.STATE

        if (state.settings == null)
            state.settings = PreferenceManager.getDefaultSharedPreferences(ctx)

        var latitude = state.settings!!.getFloat("latitude", 401f).toDouble()
        var longitude = state.settings!!.getFloat("longitude", 401f).toDouble()

        // The city id is written back to the shared state. A value of -1 means no saved city, and
        // then the stored coordinates are kept.
        state.cityId = state.settings!!.getLong("idCity", -1)

        val db = PrayerDatabase(ctx)

        val city = if (state.cityId != -1L) db.getCityById(state.cityId) else null

        if (city != null) {
            latitude = city.latitude.toDouble()
            longitude = city.longitude.toDouble()
        }

        // These values are stored as strings, so toFloat and toInt throw NumberFormatException on
        // a non-numeric value.
        val timeZone = state.settings!!.getString("time_zone", "0")!!.toFloat()

        // The Julian day is computed from the current date in UTC, not in the local time zone.
        val julianDay = AstroUtils.calendarDateToJulianDay(GregorianCalendar(TimeZone.getTimeZone("UTC")))

        val calcMethod = state.settings!!.getString("prayer_calculation_method", "21")!!.toInt().toByte()

        val intervals = byteArrayOf(Constants.codes.zero, Constants.codes.zero)

        asrMethod = state.settings!!.getString("Al_Asr_Juristic_Method", "3")!!.toInt()

        val site = Site(latitude, longitude, timeZone.toDouble(), 0, 25, 1010)

        var calendars = PrayerCalculator(julianDay, site, calcMethod, intervals).calendars

        val alarms = db.getActiveAlarms()
        // Once the time at index getSeventh() plus that offset has passed, or when nextDay asks
        // for them, use the next day's times so something is left to schedule.
        if (nextDay || isTimeElapsed(alarms, calendars[AstroUtils.getSeventh()]!!.timeInMillis)) {
            // Adding 1 to julianDay moves every calendar to the following day; the site, method
            // and intervals stay the same.
            calendars = PrayerCalculator(julianDay + 1, site, calcMethod, intervals).calendars
        }

        scheduleAlarms(alarms, calendars, latitude, longitude, city, ctx, nextDay)
    }

    /**
     * The offset is the largest minute value among alarms of type 0 or 6, and never below 0.
     * Example: offsets 10 and -5 give 10, so a reference time of 20:00 counts as elapsed from
     * 20:10. With only negative offsets it counts as elapsed from 20:00.
     */
    private fun isTimeElapsed(alarms: List<Alarm>, calendarTime: Long): Boolean {
        var timeToAdd = 0
        val currentTime = GregorianCalendar().timeInMillis

        alarms.forEach {
            if ((it.type == 0 || it.type == 6) && it.time > timeToAdd)
                timeToAdd = it.time
        }

        return currentTime >= (calendarTime + timeToAdd * 60 * 1000)
    }

    /**
     * The id extra is written into the shared intent before the pending intent is built, so
     * onReceive can split it back into an alarm id and a slot. FLAG_CANCEL_CURRENT replaces any
     * pending intent with the same request code, so the new extras are delivered.
     */
    private fun setAlarm(intent: Intent, alarmTime: Long, requestCode: Int, context: Context) {
        intent.putExtra("id", requestCode)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        // API 21 and above use setAlarmClock, which fires exactly and also uses the pending intent
        // as the clock's show intent. API 19 and 20 use setExact. Older versions use set, which
        // was exact before KitKat.
        when {
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP -> {
                alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(alarmTime, pendingIntent), pendingIntent)
            }
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT -> {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent)
            }
            else -> {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent)
            }
        }
    }

    /**
     * Request codes are alarm id × 100 + slot for type 0 alarms (slots 1 to 6), alarm id × 100 for
     * other types, and -1 for the reschedule. Example: alarm 3 of type 0 with time -10 sets codes
     * 301 to 306, each ten minutes before its prayer.
     */
    private fun scheduleAlarms(
        alarms: List<Alarm>,
        calendars: Array<GregorianCalendar?>,
        latitude: Double,
        longitude: Double,
        city: City?,
        ctx: Context,
        nextDay: Boolean
    ) {
        val intent = Intent(ctx, MyAlarm::class.java)

        val time = Date().time
        var latest = 0L

        alarms.forEach {
            if (it.type == 0) {
                for (i in 1..6)
                    // A type 0 alarm covers all six prayer slots, each shifted by the alarm's
                    // offset in minutes.
                    calendars[getPrayerIndex(i)]!!.apply {
                        val alarmTime = timeInMillis + it.time * 60 * 1000

                        if (time < alarmTime) {
                            setAlarm(intent, alarmTime, it.id * 100 + i, ctx)

                            // latest ends up as the last time scheduled, and the
                            // reschedule fires one minute after it.
                            if (latest < alarmTime)
                                latest = alarmTime
                        } else
                            if (time > (alarmTime + 60 * 1000))
                                cancelAlarm(ctx, it.id * 100 + i, intent)
                    }
            } else {
                val prayerIndex = getPrayerIndex(it.type)
                val timeInMillis = calendars[prayerIndex]!!.timeInMillis
                val alarmTime = timeInMillis + it.time * 60 * 1000

                if (time < alarmTime) {

                    // The extras are put only for ids below 6, which matches onReceive reading
                    // them only when alarmIndex is below 6. The intent is shared, so these extras
                    // also stay on alarms set later in the same loop.
                    if (it.id < 6) {

                        // Prefer the city's locality, then feature, then country name over raw coordinates
                        var latitudeCity: String? = "$latitude $longitude"
                        if (city != null) {
                            // localityName and featureName are asserted non-null here; the code
                            // tests only whether they are empty.
                            if (city.localityName!!.isNotEmpty())
                                latitudeCity = city.localityName
                            else {
                                if (city.featureName!!.isNotEmpty())
                                    latitudeCity = city.featureName
                                else {
                                    if (city.countryName.isNotEmpty())
                                        latitudeCity = city.countryName
                                }
                            }
                        }

                        intent.putExtra("latitudeCity", latitudeCity)

                        intent.putExtra(
                            "timeHHMM",
                            AstroUtils.formatTimeOfDay(calendars[prayerIndex]!!.timeInMillis, ctx)
                        )
                    }

                    setAlarm(intent, alarmTime, it.id * 100, ctx)

                    if (latest < alarmTime)
                        latest = alarmTime
                } else
                    if (time > (alarmTime + 60 * 1000))
                        cancelAlarm(ctx, it.id * 100, intent)

            }
        }

        // With nothing in the future, recompute at once with the next day's times. If those leave
        // nothing either, as with no active alarm, nothing is set.
        if (latest != 0L) {
            // The Message extra is added only for the reschedule alarm. Its id extra of -1 sends
            // onReceive to schedulePrayers.
            intent.putExtra("Message", "init")
            setAlarm(intent, (latest + 60 * 1000), -1, ctx)
        } else
            if (!nextDay)
                schedulePrayers(ctx, true)

    }

    /**
     * A soundtype of 1 plays the athan, 2 vibrates and 3 does both; any other value stays silent.
     * athan indexes SoundAdapter.SOUND_IDS.
     */
    private fun playAthan(soundtype: Int, ctx: Context, athan: Int) {
        when (soundtype) {
            1 -> {
                // Releasing first frees the player held in the companion before a new one replaces
                // it.
                player.release()
                player = MediaPlayer.create(ctx, SoundAdapter.SOUND_IDS[athan])
                player.start()
            }
            2 -> {
                vibrator = ctx.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // The waveform alternates off and on durations in milliseconds, starting with a
                // delay; a repeat index of -1 plays it once.
                val pattern = longArrayOf(
                    55, 300, 100, 600, 200, 700, 300, 800, 400, 900, 500, 1000, 500, 1000,
                    500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000,
                    500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000
                )
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
                    vibrator?.vibrate(pattern, -1)
                else
                    vibrator?.vibrate(
                        VibrationEffect.createWaveform(
                            pattern,
                            -1
                        )
                    )

            }
            3 -> {

                player.release()
                player = MediaPlayer.create(ctx, SoundAdapter.SOUND_IDS[athan])
                player.start()

                vibrator = ctx.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                val pattern = longArrayOf(
                    55, 300, 100, 600, 200, 700, 300, 800, 400, 900, 500, 1000, 500, 1000,
                    500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000,
                    500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000
                )

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
                    vibrator?.vibrate(pattern, -1)
                else
                    vibrator?.vibrate(
                        VibrationEffect.createWaveform(
                            pattern,
                            -1
                        )
                    )
            }
        }

    }

    /**
     * Focus is requested only while other music is active. On API 26 and above the request asks
     * for full gain and accepts a delayed gain; below that it asks for transient gain on the music
     * stream.
     */
    private fun requestAudioFocus(audioManager: AudioManager) {
        if (audioManager.isMusicActive) {
            // Handler() binds to the calling thread's looper, the main thread in onReceive, and
            // delivers focus changes there.
            val handler = Handler()

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                val afChangeListener =
                    AudioManager.OnAudioFocusChangeListener { focusChange ->
                        onFocusChanged(
                            focusChange
                        )
                    }
                val focusRequest =
                    AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                val attributesBuilder = AudioAttributes.Builder()
                attributesBuilder.setUsage(AudioAttributes.USAGE_GAME)
                attributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                focusRequest.setAudioAttributes(attributesBuilder.build())
                focusRequest.setAcceptsDelayedFocusGain(true)
                focusRequest.setOnAudioFocusChangeListener(
                    afChangeListener,
                    handler
                )
                audioManager.requestAudioFocus(focusRequest.build())
            } else {
                audioManager.requestAudioFocus(
                    object : AudioManager.OnAudioFocusChangeListener {
                        override fun onAudioFocusChange(focusChange: Int) {
                            onFocusChanged(focusChange)
                        }
                    }, // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                )
            }
        }
    }

    private fun onFocusChanged(focusChange: Int) {}

    override fun onReceive(context: Context, intent: Intent) {

        // There are three paths: boot reschedules; the stop action halts sound and vibration and
        // removes notification 7; anything else is an alarm firing or the reschedule trigger.
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            schedulePrayers(context)
        } else
            if ("khaled" == intent.action) {
                // reset() keeps the shared player reusable; playAthan still releases it before it
                // creates a new one.
                if (player.isPlaying) {
                    player.stop()
                    player.reset()
                }
                vibrator?.cancel()

                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.cancel(7)

            } else {
                // setAlarm always adds the id extra, so any broadcast that comes from a scheduled
                // alarm has extras here.
                val alarmId = intent.extras!!.getInt("id", -1)
                if (alarmId != -1) {
                    val db = PrayerDatabase(context)

                    // Integer division recovers the alarm id. Code 304 gives alarm 3, and slot 304
                    // − 300 = 4.
                    val alarmIndex = alarmId / 100

                    val alarm = db.getAlarmById(alarmIndex)

                    alarm?.apply {
                        val text1: String
                        val text2: String
                        // Ids below 6 use the location and time text that scheduleAlarms stored,
                        // and the salat array is indexed by the alarm's type.
                        if (alarmIndex < 6) {
                            val salats = context.resources.getStringArray(R.array.salat)

                            val salatTitle = salats[alarm.type]

                            val latitudeCity = intent.extras!!.getString("latitudeCity", "???")
                            val timeHHMM = intent.extras!!.getString("timeHHMM", "--:--")

                            text2 = "${salatTitle} ${context.getString(R.string.at)} $latitudeCity"
                            text1 = "$salatTitle  $timeHHMM"
                        } else {

                            val index = alarmId - (alarmIndex * 100)

                            val salats = context.resources.getStringArray(R.array.salat)

                            val salatTitle: String

                            // A type 0 alarm must carry a slot from 1 to 6 and shows that prayer;
                            // other types notify only with slot 0. A mismatch returns without any
                            // notification.
                            salatTitle = if (alarm.type == 0) {
                                if (index == 0)
                                    return
                                else
                                    salats[index]
                            } else {
                                if (index == 0)
                                    salats[alarm.type]
                                else
                                    return
                            }

                            val unit = context.getString(R.string.minutes)

                            // Positive offsets read as after the prayer and zero or negative ones
                            // as before. The minutes shown are the absolute value, so -15 shows 15
                            // before.
                            val before = context.getString(
                                if (alarm.time > 0) R.string.after
                                else R.string.before
                            )

                            val literalMinutes = Math.abs(alarm.time)

                            // In an Arabic locale with more than 10 minutes, a fixed Arabic word
                            // replaces the minutes resource string.
                            text2 =
                                "${literalMinutes} ${if (MainActivity.STATE.isArabicLocale && literalMinutes > 10) "دقيقة" else unit} $before $salatTitle"
                            text1 = "${alarm.name}"
                        }


                        showNotification(context, text1, text2, alarm.sound, alarm.athan)

                    }
                } else
                    schedulePrayers(context)
            }
    }

    /**
     * These are static so that a stop broadcast, handled by a new receiver instance, reaches the
     * player and vibrator that an earlier broadcast started.
     */
    companion object Companion {
        var player: MediaPlayer = MediaPlayer()
            private set
        var vibrator: Vibrator? = null
            private set
    }

}
