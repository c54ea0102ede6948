/*
 * Runs the app's main screen. It loads the saved location from shared preferences, asks the
 * platform LocationManager (network and GPS providers) and the fused location API for fixes, and
 * copies each accepted fix into the companion-object fields latitude, longitude, altitude,
 * declination and locationName, which other code can read without an activity reference.
 * saveLocationAndUpdate stores a fix and either matches the nearest stored city in PrayerDatabase
 * or starts GeocodeAddressIntentService, whose answer returns through AddressResultReceiver and is
 * saved as a new City. One container shows a status, speed/network, compass or map fragment,
 * chosen by currentPage. Platform updates are registered in onCreate, onRestart and onResume and
 * removed in onPause, while the API client connects in onStart and disconnects in onStop.
 */
package com.ixranix.khaledhabbachi.qibla

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.location.Address
import android.location.GnssStatus
import android.location.GpsStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.GoogleMap
import com.ixranix.khaledhabbachi.qibla.alerts.MyAlarm
import com.ixranix.khaledhabbachi.qibla.serviceAndInterface.GeocodeAddressIntentService
import com.ixranix.khaledhabbachi.qibla.serviceAndInterface.service.ReceiverConnection
import com.ixranix.khaledhabbachi.qibla.settings.PrefActivity
import com.ixranix.khaledhabbachi.qibla.view.MoonParams
import com.ixranix.khaledhabbachi.qibla.view.khaledbutton.TextViewAuto
import app.astro.HourlyEphemeris as GeographicalCalc
import app.astro.Site
import alarm.data.City
import alarm.data.CityAdapter
import alarm.data.PrayerDatabase
import alarm.ui.CompassFragment
import alarm.ui.MapFragment
import alarm.ui.SpeedNetFragment
import fragments.StatusFragment
import livedata.ConnectionLiveData
import network.NetworkConnectionListener
import prefs.LocalePreferences
import java.util.LinkedList
import java.util.Locale
import com.google.android.gms.location.LocationListener as FusedLocationListener

/**
 * The activity passes itself as the listener to the platform location manager, the fused API,
 * shared preferences, ReceiverConnection and GoogleApiClient, so all of their callbacks land in
 * the overrides below.
 */
class MainActivity : FragmentActivity(), SharedPreferences.OnSharedPreferenceChangeListener, LocationListener,
    FusedLocationListener, NetworkConnectionListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built with no Looper argument while the activity is constructed, so it posts to the thread
     * that created the activity. Both the speed animation and the 59 s geocode retry run on it.
     */
    private val handler =Handler()
    /**
     * Page shown in the fragment container: 1 status, 2 speed/network, 3 compass, 4 map, following
     * the branches of updateFragment.
     */
    private var currentPage        = 1
    private var locationManager         : LocationManager? =null
    private var locationRequest         : LocationRequest? =null
    /**
     * Time of the last fix applied in automatic mode. The GNSS callback treats the receiver as
     * fixed while this is less than 10000 ms old.
     */
    private var lastLocationTime        =0L
    private var hideStatusBar           =false
    private var keepScreenOn            =false
    private var apiClient               : GoogleApiClient? =null
    private var addressReceiver         :AddressResultReceiver? =null
    /**
     * True while an address lookup is owed but has not gone out, because there was no connection
     * or the geocoder reported failure. The connection observer, onNetworkConnectionChanged and
     * the retry runnable send the lookup again while this is set.
     */
    private var locationPending         =false
    /**
     * Current speed in km/h, derived from the fix's m/s value. For example, 10 m/s becomes 36.
     */
    private var speed                   =0
    private lateinit var config         : Configuration
    /**
     * animating guards against starting a second chain of speedRunnable posts. animationDelay is
     * the ms between steps, and animationRemaining is the gap between the displayed and the real
     * speed.
     */
    private var animating               =false
    private var animationDelay          =0
    private var animationRemaining      =0
    /**
     * Scratch counters that the satellite callbacks fill before copying them into satelliteCount
     * and usedSatelliteCount.
     */
    private var satelliteCounter        =0
    private var usedSatelliteCounter    =0
    /**
     * Only one of these is registered, chosen by registerLocationCallbacks: the GnssStatus
     * callback on N and later, the GpsStatus listener before that.
     */
    private var gnssCallback            : GnssStatus.Callback? =null
    private var gpsListener             : GpsStatus.Listener? =null
    private var adView                  : AdView? =null
    private var shapeView               : View? =null
    /**
     * Raw coordinates of the last fix from any source, kept whether or not automatic mode is on,
     * so the automatic-mode button can reuse them. They stay at 401.0 until the first fix.
     */
    private var currentLatitude         =401.0
    private var currentLongitude        =0.0
    private var currentAltitude         =0.0
    /**
     * Spinner shown while no coordinates are known. It is hidden when a fix or last location
     * arrives, or when the manual picker opens.
     */
    lateinit var layout_progressBar    : LinearLayout
    /**
     * Set when a fragment transaction fails or a prayer-time preference changes. onResume then
     * rebuilds the current page and clears it.
     */
    private var needsFragmentRefresh    =false
    lateinit var db                    : PrayerDatabase
    /**
     * Rolling window of at most 10 accuracy readings, averaged into averageAccuracy.
     */
    private val accuracyHistory         = LinkedList<Float>()
    /**
     * Observer on ConnectionLiveData. When the network comes back while an address is pending, it
     * sends the request and clears the flag.
     */
    private val connectionObserver = Observer<Boolean> { isConnected ->
        if (isConnected && locationPending) {
            sendAddressRequest()
            locationPending = false
        }
    }

    /**
     * Posted 59 s after a failed geocode result. It leaves locationPending set; a later successful
     * result clears it.
     */
    private val connectionRetryRunnable = Runnable {
        if (ReceiverConnection.isConnected(applicationContext) && locationPending) {
            sendAddressRequest()
        }
    }
    /**
     * hasGpsFeature comes from FEATURE_LOCATION, and hasNetworkFeature from
     * FEATURE_LOCATION_NETWORK. Together they decide which providers are requested in onCreate and
     * onResume.
     */
    private var hasGpsFeature           =false
    private var hasNetworkFeature       =false
    /**
     * Each fragment field is replaced by a new instance every time its page is shown.
     */
    private var networkFragment         : SpeedNetFragment? =null
    private var mapFragment             : MapFragment? =null
    private var compassFragment         : CompassFragment? =null
    private var statusFragment          : StatusFragment? =null
    /**
     * Starts true. saveLocationAndUpdate sets it false when the coordinates are still unknown, so
     * the next fix from onLocationChanged or updateLastKnownLocation runs a full save and sets it
     * back to true.
     */
    private var needsInitialLocation    =true
    /**
     * When true, incoming fixes overwrite latitude, longitude and altitude. Picking a city from
     * the list or a place from the picker sets it false.
     */
    private var autoLocation            =true
    /**
     * Opens the store page through the market scheme. If no activity handles that URI
     * (ActivityNotFoundException), it opens the web address of the same page instead.
     */
    private fun showRateDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(getString(R.string.title_rate))
        alertDialogBuilder.setMessage(R.string.text_rate)
        alertDialogBuilder.setIcon(R.drawable.ic_star)
        alertDialogBuilder.setPositiveButton(R.string.action_rate) { _, _ ->
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "http://play.google.com/store/apps/details?id=$packageName"
                        )
                    )
                )
            }

        }
        // create alert dialog
        val alertDialog = alertDialogBuilder.create()
        // show it
        alertDialog.show()
    }
    /**
     * Does nothing if no GNSS callback was ever created.
     */
    private fun unregisterGnssCallback() {
        gnssCallback?.let { callback -> locationManager?.unregisterGnssStatusCallback(callback) }
    }

    private fun unregisterGpsListener() {
        if (locationManager != null && gpsListener != null) {
            locationManager!!.removeGpsStatusListener(gpsListener)
        }
    }

    /**
     * Uses the same SDK split as registerLocationCallbacks, so the callback that was added is the
     * one removed.
     */
    private fun unregisterLocationListeners() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            unregisterGnssCallback()
        } else {
            unregisterGpsListener()
        }
    }
    /**
     * With either location permission, it requests network-provider updates (1000 ms, 10 m) if the
     * device has that feature and the provider is enabled. It then requests GPS-provider updates
     * (1000 ms, 1 m) and the satellite callbacks. Each request has its own try block, so a failing
     * network request does not stop the GPS one. Without permission on M and later it only asks
     * for permission; onRequestPermissionsResult then calls onRestart, which comes back here.
     */
    private fun requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            if (hasNetworkFeature) {
                try {
                    if (locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 10.0f, this@MainActivity)
                        if (latitude == 401.0) {
                            layout_progressBar.visibility = View.VISIBLE
                        }
                    }
                } catch (ignored: Exception) {
                }

            }
            try {
                locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1f, this@MainActivity)
                // Runs inside the GPS try block, so the satellite callbacks are not registered if
                // the GPS request throws.
                registerLocationCallbacks()
            } catch (ignored: Exception) {
            }

            try {
                if (latitude == 401.0) {
                    layout_progressBar.visibility = View.VISIBLE
                }
            } catch (ignored: Exception) {
            }

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"),
                PERMISSION_CALLBACK_CONSTANT
            )
        }
    }
    /**
     * The observer is bound to this activity's lifecycle, so LiveData only delivers to it while
     * the activity is started.
     */
    private fun registerConnectionObserver() {
        ConnectionLiveData.observe(this, connectionObserver)
    }
    /**
     * When dontShowPN is true, a second button stores showAlertAthan = false. onCreate reads that
     * key before showing this alert again.
     */
    private fun showAthanAlert(dontShowPN: Boolean) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(getString(R.string.title_Attention))
        alertDialogBuilder.setMessage(getString(R.string.messageAthan))
        alertDialogBuilder.setIcon(R.drawable.warning)
        alertDialogBuilder.setPositiveButton(android.R.string.ok) { _, _ -> }
        if (dontShowPN) {
            alertDialogBuilder.setNegativeButton(R.string.Don_t_show_again) { _, _ ->
                val editor = preferences!!.edit()
                editor.putBoolean("showAlertAthan", false)
                editor.apply()
            }
        }
        alertDialogBuilder.create().show()
    }

    /**
     * Shown instead of the calibration dialog on devices without a compass sensor. The opt-out
     * button writes the AttentionNotCompass key that onCreate checks.
     */
    private fun showCompassAlert(dontShowPN: Boolean) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(getString(R.string.title_Attention))
        alertDialogBuilder.setMessage(R.string.text_AttentionNoComp)
        alertDialogBuilder.setIcon(R.drawable.warning)
        alertDialogBuilder.setPositiveButton(android.R.string.yes) { _, _ -> }
        if (dontShowPN) {
            alertDialogBuilder.setNegativeButton(R.string.Don_t_show_again) { _, _ ->
                val editor = preferences!!.edit()
                editor.putBoolean("AttentionNotCompass", false)
                editor.apply()
            }
        }
        alertDialogBuilder.create().show()
    }
    /**
     * Turns one of the four GoogleMap type constants into a label. Any other value shows no toast.
     * typMap keeps mapType within 1..4, the range these constants cover.
     */
    private fun showMapTypeToast(mapType: Int) {
        var type: String? = null
        when (mapType) {
            GoogleMap.MAP_TYPE_NORMAL ->
                type = "NORMAL"
            GoogleMap.MAP_TYPE_SATELLITE -> {
                type = "SATELLITE"
            }
            GoogleMap.MAP_TYPE_TERRAIN -> {
                type = "TERRAIN"
            }
            GoogleMap.MAP_TYPE_HYBRID -> {
                type = "HYBRID"
            }
        }
        if (type == null) {
            return
        }
        Toast.makeText(this, type, Toast.LENGTH_LONG).show()
    }
    /**
     * Not cancelable. The positive button opens the calibration dialog without the
     * don't-show-again button.
     */
    private fun showMagneticFieldWarning() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder
            .setTitle(R.string.abnormal_magnetic_field)
            .setMessage(R.string.abnormal_magnetic_field_m)
            .setIcon(R.drawable.warning).setCancelable(false).setNegativeButton(
                android.R.string.no
            ) { dialog, _ -> dialog.cancel() }
            .setPositiveButton(R.string.title_Compass) { _, _ ->
                showCompassCalibrationDialog(false)
            }
        alertDialogBuilder.create().show()
    }

    /**
     * Needs at least one location permission. It is called only from onConnected and from onResume
     * when the client is connected, and it uses the request built by createLocationRequest.
     */
    private fun requestFusedLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this)
        if (latitude == 401.0) {
            layout_progressBar.visibility = View.VISIBLE
        }
    }
    /**
     * The picked coordinates come back in onActivityResult under REQUEST_PLACE_PICKER.
     */
    private fun openPlacePicker() {
        startActivityForResult(
            Intent(
                this@MainActivity, PlacePickerActivity::class.java
            ), REQUEST_PLACE_PICKER
        )
    }
    /**
     * Offers three ways to set the location: the stored cities from PrayerDatabase, an
     * automatic-mode button and a manual map picker. If db.cities is null, the list is left
     * without an adapter.
     */
    private fun showLocationPicker() {
        val view = layoutInflater.inflate(R.layout.alert_dialog_type_location, null)
        val listCities = view.findViewById<ListView>(R.id.listCity)
        val cities = db.cities
        if (cities != null) {
            val cityAdapter = CityAdapter(this, cities)
            listCities.setAdapter(cityAdapter)
        }
        val alertDialog = AlertDialog.Builder(this).setView(view)
            .setIcon(android.R.drawable.ic_menu_mylocation).create()
        alertDialog.show()
        val btnAuto = view.findViewById<Button>(R.id.btn_auto)
        val btnManualChoice = view.findViewById<Button>(R.id.btn_manual)
        // Automatic mode reapplies the last coordinates reported by the location APIs right away
        // when needsInitialLocation is true and a fix has arrived, instead of waiting for a new
        // one.
        btnAuto.setOnClickListener { _ ->
            autoLocation = true
            checkLocationSettings()
            if (needsInitialLocation && currentLatitude != 401.0) {
                latitude= currentLatitude
                longitude= currentLongitude
                altitude= currentAltitude
                declination = GeographicalCalc().getMagneticDeclination(latitude, longitude, altitude)
                updateFragment()
                saveLocationAndUpdate()
            }
            alertDialog.cancel()
        }
        // The manual picker needs a network connection. Without one the user only gets a toast,
        // and the dialog closes either way.
        btnManualChoice.setOnClickListener { _ ->
            if (ReceiverConnection.isConnected(applicationContext)) {
                layout_progressBar.visibility = View.GONE
                openPlacePicker()
            } else
                Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show()
            alertDialog.cancel()
        }
        // Selecting a city switches to manual mode. Nothing changes if it is already the current
        // city. Otherwise the city gets a fresh time-based id, which is written back with
        // updateCityId and stored as idCity. Its coordinates replace the current ones, and
        // declination is recomputed with the existing altitude, since the city carries none.
        listCities.setOnItemClickListener { _, _, position, _ ->
            val city = cities!![position]
            autoLocation = false
            if (city.id != cityId) {
                city.setId(System.currentTimeMillis())
                latitude= city.latitude.toDouble()
                longitude= city.longitude.toDouble()
                declination = GeographicalCalc().getMagneticDeclination(latitude, longitude, altitude)
                applyLocationCity(city)
                db.updateCityId(city)
                cityId=city.id
                val editor = preferences!!.edit()
                editor.putLong("idCity", cityId)
                editor.apply()
                updateFragment()
            }
            alertDialog.cancel()

        }
    }

    /**
     * The app_language preference holds an index string: "0" follows the system locale through
     * getLocaleForCode, and "1" to "16" pick fixed locales. An unknown value leaves Locale.ROOT.
     * The digits variant "LNum" is added only for Arabic and Farsi on M and older, and only when
     * Numbers_locale is false.
     */
    private fun applyLanguage() {
        val language = preferences!!.getString("app_language", "0")
        val numbersVariant: String
        if (preferences!!.getBoolean("Numbers_locale", false)) {
            numbersVariant = ""
        } else {
            numbersVariant = "LNum"
        }
        var locale = Locale.ROOT
        when (language) {
            "0" -> locale = getLocaleForCode(numbersVariant)
            "1" -> locale = if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M)
                Locale("ar", "")
            else
                Locale("ar", "", numbersVariant)
            "2" -> locale = Locale.GERMANY
            "3" -> locale = Locale.ENGLISH
            "4" -> locale = Locale("es")
            "5" -> locale = if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M)
                Locale("fa", "")
            else
                Locale("fa", "", numbersVariant)
            "6" -> locale = Locale.FRANCE
            "7" -> locale = Locale("hi", "")
            "8" -> locale = Locale("in", "")
            "9" -> locale = Locale.ITALIAN
            "10" -> locale = Locale.JAPANESE
            "11" -> locale = Locale("pt", "")
            "12" -> locale = Locale("ru", "")
            "13" -> locale = Locale("sw", "")
            "14" -> locale = Locale("tr", "TR")
            "15" -> locale = Locale.CHINESE
            "16" -> locale = Locale("ur", "")
        }
        // A copy of the current configuration is given the locale and pushed into resources.
        // onCreate calls this before setContentView, so the layout inflates with the chosen
        // language.
        config = Configuration(resources.configuration)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale)
        } else {
            config.locale = locale
        }
        Locale.setDefault(locale)
        resources.updateConfiguration(config, resources.displayMetrics)

        // The flags are read back from the applied configuration, not from the requested locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locale = config.locales[0]
        else
            locale = config.locale

        isArabicLocale = "$locale".startsWith("ar")
        // isFarsiLocale is also true for Arabic, so Farsi-specific behaviour below, such as the
        // zero animation duration, applies to both.
        isFarsiLocale = if (isArabicLocale) true else "$locale".startsWith("fa")

        // After a language change, a new address lookup is sent if the receiver exists, the
        // coordinates are known and the device is connected. Otherwise it is marked pending for
        // the connection callbacks.
        if (ReceiverConnection.isConnected(this) && addressReceiver != null && latitude != 401.0) {
            sendAddressRequest()
            locationPending = false
        } else {
            locationPending = true
        }

        if (isFarsiLocale){
            TextViewAuto.animationDuration = 0
        }else {
            TextViewAuto.animationDuration = 500
        }
    }
    /**
     * Keeps the latest 10 samples and stores their mean. For example, samples 5, 10 and 15 give
     * 10.0; an eleventh sample pushes out the oldest.
     */
    fun addAccuracySample(sample: Float) {
        accuracyHistory.add(sample)
        if (accuracyHistory.size > 10) {
            accuracyHistory.removeAt(0)
        }
        averageAccuracy = accuracyHistory.asSequence().sum() / accuracyHistory.size
    }

    /**
     * Both coordinates must be known before anything is written. "idCity" is first set to a fresh
     * time value and replaced below if a nearby stored city is found, the current one included.
     */
    private fun saveLocationAndUpdate() {
        if (latitude != 401.0 && longitude != 401.0) {
            val editor = preferences!!.edit()
            editor.putFloat("latitude", latitude.toFloat())
            editor.putFloat("longitude", longitude.toFloat())
            editor.putFloat("altitude", altitude.toFloat())
            editor.putLong("idCity", System.currentTimeMillis())
            editor.putBoolean("auto", autoLocation)
            editor.apply()
            // A matching city means no address lookup is needed, so locationPending is cleared
            // whichever branch follows.
            val city = db.findNearestCity(latitude, longitude)
            if (city != null) {
                locationPending = false
                if (city.id != cityId) {
                    // A different city is re-stamped with the current time, saved with that id,
                    // used for the label and stored as idCity before the page is rebuilt.
                    city.setId(System.currentTimeMillis())
                    db.updateCityId(city)
                    applyLocationCity(city)
                    cityId=city.id
                    val editor2 = preferences!!.edit()
                    editor2.putLong("idCity", cityId)
                    editor2.apply()
                    updateFragment()
                } else {
                    // Same city as before: the stored id overwrites the fresh time value written a
                    // few lines above.
                    preferences!!.edit().putLong("idCity", cityId).apply()
                }
            } else {
                // No stored city is near enough, so the page is rebuilt and the address is
                // requested now or later. A successful geocode result then saves a new City.
                updateFragment()
                if (ReceiverConnection.isConnected(this)) {
                    sendAddressRequest()
                    locationPending = false
                } else {
                    locationPending = true
                }
            }
        } else {
            // Coordinates are still unknown. Clearing the flag makes the next fix run this method
            // again.
            needsInitialLocation = false
        }
    }

    /**
     * Builds the label as country, then region, then locality, then the automatic or manual
     * marker, skipping empty parts. For example, a city with an empty featureName gives "country,
     * locality, <auto label>". featureName and localityName must be non-null.
     */
    private fun applyLocationCity(city: City) {
        locationName=city.countryName
        if (city.featureName!!.isNotEmpty()) {
            locationName+=", " + city.featureName
        }
        if (city.localityName!!.isNotEmpty()) {
            locationName+=", " + city.localityName
        }
        val autoManual = if (autoLocation) R.string.auto_select else R.string.manual_selection
        locationName+= ", " + getString(autoManual)
    }
    /**
     * The callback rebuilds the shared satellites list from scratch on each status change. It
     * treats the receiver as fixed while the last applied fix is under 10 s old. For example, 12
     * reported satellites with 7 used in the fix give satelliteCount 12 and usedSatelliteCount 7.
     * The callback is registered only when a location permission is already granted; otherwise
     * permission is requested.
     */
    private fun registerGnssCallback() {
        gnssCallback = object : GnssStatus.Callback() {
            override fun onSatelliteStatusChanged(status: GnssStatus) {
                setGnssActive(true)
                setGnssFixed(System.currentTimeMillis() - lastLocationTime < 10000)
                val satellitesRecognizedCount = status.satelliteCount
                satelliteCounter = 0
                usedSatelliteCounter = 0
                satellites.clear()
                while (satelliteCounter < satellitesRecognizedCount) {
                    val moon = MoonParams()
                    moon.setSvid(status.getSvid(satelliteCounter))
                    moon.setConstellationType(status.getConstellationType(satelliteCounter))
                    moon.cn0 = status.getCn0DbHz(satelliteCounter)
                    moon.setElevation(status.getElevationDegrees(satelliteCounter))
                    moon.setAzimuth(status.getAzimuthDegrees(satelliteCounter))
                    moon.setEphemeris(status.hasEphemerisData(satelliteCounter))
                    moon.setAlmanac(status.hasAlmanacData(satelliteCounter))
                    moon.setUsedInFix(status.usedInFix(satelliteCounter))
                    if (status.usedInFix(satelliteCounter)) {
                        usedSatelliteCounter++
                    }
                    satelliteCounter++
                    satellites.add(moon)
                }
                satelliteCount = satelliteCounter
                usedSatelliteCount = usedSatelliteCounter

            }

            override fun onStarted() {
                setGnssActive(true)
                setGnssFixed(false)
            }

            override fun onStopped() {
                setGnssActive(false)
                setGnssFixed(false)
            }

            override fun onFirstFix(ttffMillis: Int) {
                setGnssActive(true)
                setGnssFixed(true)
            }
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"),
                    PERMISSION_CALLBACK_CONSTANT
                )
            }
        } else {
            locationManager!!.registerGnssStatusCallback(gnssCallback!!)
        }
    }
    /**
     * Before N, status events arrive through the older GpsStatus listener and are handled by
     * onGpsStatusChanged.
     */
    private fun registerGpsListener() {
        gpsListener = GpsStatus.Listener { event -> onGpsStatusChanged(event) }
        locationManager!!.addGpsStatusListener(gpsListener)
    }

    /**
     * Needs fine location specifically. The four known GpsStatus events lead to a full rebuild of
     * the satellites list from getGpsStatus, and any other event returns early. Constellation type
     * is not set here, since GpsSatellite does not report it.
     */
    private fun onGpsStatusChanged(event: Int) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val status = locationManager!!.getGpsStatus(null)
        val gpsSatellites = status!!.satellites
        when (event) {
            GpsStatus.GPS_EVENT_STARTED, GpsStatus.GPS_EVENT_STOPPED, GpsStatus.GPS_EVENT_FIRST_FIX -> {
            }
            GpsStatus.GPS_EVENT_SATELLITE_STATUS -> System.currentTimeMillis()
            else -> return
        }
        satelliteCounter = 0
        usedSatelliteCounter = 0
        satellites.clear()
        for (satellite in gpsSatellites) {
            val moon = MoonParams()
            moon.setSvid(satellite.prn)
            moon.cn0       = satellite.snr
            moon.setElevation(satellite.elevation)
            moon.setAzimuth(satellite.azimuth)
            moon.setEphemeris(satellite.hasEphemeris())
            moon.setAlmanac(satellite.hasAlmanac())
            moon.setUsedInFix(satellite.usedInFix())
            if (satellite.usedInFix()) {
                usedSatelliteCounter++
            }
            satelliteCounter++
            satellites.add(moon)
        }
        satelliteCount = satelliteCounter
        usedSatelliteCount = usedSatelliteCounter
    }
    /**
     * Picks the status API by SDK level. unregisterLocationListeners mirrors this choice.
     */
    private fun registerLocationCallbacks() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            registerGnssCallback()
        } else {
            registerGpsListener()
        }
    }

    /**
     * onCreate shows this on a fresh start when the device lacks FEATURE_LOCATION. The positive
     * button opens the system location settings.
     */
    private fun showGpsDisabledDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage(getString(R.string.messageNoLOCATIONGps)).setCancelable(false)
            .setNegativeButton(android.R.string.no) { dialog, _ -> dialog.cancel() }
            .setPositiveButton(android.R.string.yes) { _, _ ->
                startActivity(
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                )
            }
        alertDialogBuilder.create().show()
    }
    /**
     * With dontShowPN true, the opt-out stores showCalibrateCompass = false. onCreate checks that
     * key before showing this again on a fresh start.
     */
    private fun showCompassCalibrationDialog(dontShowPN: Boolean) {
        val view = layoutInflater.inflate(R.layout.alert_dialog_calibrate_compass, null)
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(getString(R.string.title_Compass))
        alertDialogBuilder.setView(view)
        alertDialogBuilder.setIcon(R.drawable.compass)
        alertDialogBuilder.setPositiveButton(android.R.string.ok) { _, _ -> }
        if (dontShowPN) {
            alertDialogBuilder.setNegativeButton(R.string.Don_t_show_again) { _, _ ->
                val editor = preferences!!.edit()
                editor.putBoolean("showCalibrateCompass", false)
                editor.apply()
            }
        }
        alertDialogBuilder.create().show()
    }
    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable error shows the
     * library's error dialog but still returns false, so onCreate builds no API client in that
     * run.
     */
    private fun checkPlayServices(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                    googleApiAvailability.getErrorDialog(
                    this,
                    resultCode,
                    PLAY_SERVICES_RESOLUTION_REQUEST
                ).show()
            } else {
                return false
            }
            return false
        }
        return true
    }
    /**
     * Fused request: every 1000 ms, no faster than 500 ms, high accuracy, and only after 10 m of
     * movement.
     */
    private fun createLocationRequest() {
        locationRequest = LocationRequest()
        locationRequest!!.setInterval(1000L)
        locationRequest!!.setFastestInterval(500L)
        locationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        locationRequest!!.setSmallestDisplacement(10f)
    }

    /**
     * Called from onConnected, it seeds the position from the fused API's last location before
     * continuous updates start. Altitude keeps its previous value when the fix has none. In
     * automatic mode it applies the fix at once. If no initial save has happened yet, it runs one.
     * A null last location leaves everything unchanged, including the spinner.
     */
    private fun updateLastKnownLocation() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            val loc = LocationServices.FusedLocationApi.getLastLocation(apiClient)
            if (loc != null) {
                currentLatitude = loc.latitude
                currentLongitude = loc.longitude
                if (loc.hasAltitude()) {
                    currentAltitude = loc.altitude
                }
                if (autoLocation) {
                    latitude= currentLatitude
                    longitude= currentLongitude
                    altitude= currentAltitude
                    declination = GeographicalCalc().getMagneticDeclination(latitude, longitude, altitude)
                    updateFragment()
                }
                if (!needsInitialLocation) {
                    updateFragment()
                    saveLocationAndUpdate()
                    needsInitialLocation = true
                }
                layout_progressBar.visibility = View.GONE
            }
        }
    }
    /**
     * Asks the settings client whether high-accuracy location is possible. Success does nothing. A
     * resolvable failure opens the system dialog to turn location on, with request code 111.
     */
    private fun checkLocationSettings() {
        val request = LocationRequest.create()
            .setInterval(1000L)
            .setFastestInterval(500L)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        val settingsRequest = LocationSettingsRequest.Builder().addLocationRequest(request).build()
        val settingsClient = LocationServices.getSettingsClient(this)
        settingsClient.checkLocationSettings(settingsRequest).addOnSuccessListener(this) { _ ->
        }.addOnFailureListener(this) { e ->
            // Let the user turn on location when the settings can be resolved
            if (e is ResolvableApiException) {
                try {
                    e.startResolutionForResult(this@MainActivity, 111)
                } catch (ignored: IntentSender.SendIntentException) {
                }

            }
        }
    }
    /**
     * Back finishes the activity outright instead of popping the fragments that updateFragment put
     * on the back stack.
     */
    override fun onBackPressed() {
        exitApp()
    }
    private fun exitApp() {
        finish()
        try {
            super.onBackPressed()
        }catch (e:Exception){
            finish()
        }
    }
    /**
     * Reads the device locale, not the app's. An Arabic device locale becomes plain Locale("ar")
     * above M, or an Arabic locale carrying the digits variant on M and older. Any other locale is
     * returned unchanged.
     */
    private fun getLocaleForCode(devNumbersCode: String): Locale {
        val locale: Locale = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0)
        } else {
            Resources.getSystem().configuration.locale
        }
        return if (locale.toString().startsWith("ar"))
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M)
                Locale("ar")
            else
                Locale("ar", "Dz", devNumbersCode)
        else
            locale
    }
    /**
     * Before Jelly Bean the window flag is used; later the decor view's system UI flag. onResume
     * and onWindowFocusChanged both call this, so the status bar is hidden again after focus
     * returns.
     */
    private fun hideSystemUi() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    /**
     * Does nothing before setContentView or if the container is missing. Otherwise it swaps in a
     * new fragment for currentPage and adds the transaction to the back stack. If that throws, for
     * example when committing after the state has been saved, it falls back to the status page. If
     * the fallback also throws, needsFragmentRefresh lets onResume try again.
     */
    private fun updateFragment() {
        if (findViewById<View>(R.id.id_Fragment) == null) {
            return
        }
        try {
            when (currentPage) {
                1 -> {
                    statusFragment = StatusFragment()
                    val ft = supportFragmentManager.beginTransaction()
                    ft.replace(R.id.id_Fragment, statusFragment!!)
                    ft.addToBackStack(null)
                    ft.commit()
                }
                2 -> {
                    networkFragment = SpeedNetFragment()
                    val ft = supportFragmentManager.beginTransaction()
                    ft.replace(R.id.id_Fragment, networkFragment!!)
                    ft.addToBackStack(null)
                    ft.commit()
                }
                3 -> {
                    compassFragment = CompassFragment()
                    val ft = supportFragmentManager.beginTransaction()
                    ft.replace(R.id.id_Fragment, compassFragment!!)
                    ft.addToBackStack(null)
                    ft.commit()
                }
                4 -> {
                    mapFragment = MapFragment()
                    val ft = supportFragmentManager.beginTransaction()
                    ft.replace(R.id.id_Fragment, mapFragment!!)
                    ft.addToBackStack(null)
                    ft.commit()
                }
            }
        } catch (e: Exception) {
            try {
                statusFragment = StatusFragment()
                val ftError = supportFragmentManager.beginTransaction()
                ftError.remove(statusFragment!!)
                statusFragment = StatusFragment()
                ftError.replace(R.id.id_Fragment, statusFragment!!)
                ftError.addToBackStack(null)
                ftError.commit()
            } catch (ex: Exception) {
                needsFragmentRefresh = true
            }

        }

    }
    /**
     * The shared preferences object lives in the companion, so it is created once per process and
     * reused by later activity instances. The listener registered here is removed in onDestroy.
     */
    private fun initPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this)
        }
        preferences!!.registerOnSharedPreferenceChangeListener(this)
    }
    /**
     * First it sets a fallback label so something is shown before the geocoder answers. With known
     * coordinates and no name, 21.4225, 39.8262 becomes "(21.42 ; 39.83), <manual label>"; with
     * unknown coordinates it uses the no-location title. The service is started only if the
     * receiver exists. Its result comes back through AddressResultReceiver.
     */
    private fun sendAddressRequest() {
        if (locationName.isEmpty() && latitude != 401.0) {
            val latitudeStr = String.format(Locale.ENGLISH, "%.2f", latitude)
            val longitudeStr = String.format(Locale.ENGLISH, "%.2f", longitude)
            locationName="($latitudeStr ; $longitudeStr), "+ getString(R.string.manual_selection)
        } else if (latitude == 401.0) {
            locationName= getString(R.string.notify_nolocation_title)
        }
        if (addressReceiver == null) {
            return
        }
        val intent = Intent(this, GeocodeAddressIntentService::class.java)
        intent.putExtra(receiverAction, addressReceiver)
        intent.putExtra(fetchTypeExtra, fetchAddressType)
        intent.putExtra(latitudeExtra, latitude)
        intent.putExtra(longitudeExtra, longitude)
        startService(intent)
    }
    /**
     * Toggles between compass (3) and status (1). Unlike updateFragment, these click handlers do
     * not add to the back stack.
     */
    fun chonge1(view: android.view.View) {
        try {
            if (currentPage == 3) {
                currentPage = 1
                statusFragment = StatusFragment()
                val ft = supportFragmentManager.beginTransaction()
                ft.replace(R.id.id_Fragment, statusFragment!!)
                ft.commit()
            } else {
                currentPage = 3
                compassFragment = CompassFragment()
                val ft = supportFragmentManager.beginTransaction()
                ft.replace(R.id.id_Fragment, compassFragment!!)
                ft.commit()
            }
        } catch (ignored: Exception) {
        }

    }
    fun chongeToSpeedNet(view: android.view.View) {
        currentPage = 2
        networkFragment = SpeedNetFragment()
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.id_Fragment, networkFragment!!)
        ft.commit()
    }
    fun chongeToStatus(view: android.view.View) {
        currentPage = 1
        statusFragment = StatusFragment()
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.id_Fragment, statusFragment!!)
        ft.commit()
    }
    /**
     * Order matters: the last known location fills the screen first, then continuous fused updates
     * begin.
     */
    override fun onConnected(bundle: Bundle?) {
        updateLastKnownLocation()
        requestFusedLocationUpdates()
    }
    /**
     * Delivered through ReceiverConnection while the activity is resumed; onResume sets the
     * listener and onPause clears it. It resends an owed address lookup.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        //This is called when there is network change
        Log.i("SplashScreenActivity1", "onNetworkConnectionChanged (line 144): ")
        if (isConnected && locationPending) {
            sendAddressRequest()
            locationPending = false
        }
    }
    override fun onConnectionFailed(result: ConnectionResult) {

    }
    /**
     * Reconnects at once when the client connection is suspended.
     */
    override fun onConnectionSuspended(cause: Int) {
        apiClient!!.connect()
    }
    /**
     * Missing extras default to 401.0, so a result without both coordinates is ignored. The local
     * vals shadow the companion fields, hence the MainActivity prefix. Declination keeps the
     * current altitude.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PLACE_PICKER && resultCode == Activity.RESULT_OK) {
            val latitude = data!!.getDoubleExtra("latitude", 401.0)
            val longitude = data.getDoubleExtra("longitude", 401.0)
            if (latitude != 401.0 && longitude != 401.0) {
                MainActivity.latitude= latitude
                MainActivity.longitude= longitude
                declination = GeographicalCalc().getMagneticDeclination(MainActivity.latitude, MainActivity.longitude, altitude)
                // autoLocation is cleared first, so saveLocationAndUpdate stores the manual mode
                // under "auto" and labels the place as a manual selection.
                autoLocation = false
                saveLocationAndUpdate()
                sendAddressRequest()
                updateFragment()
                Toast.makeText(this, R.string.manual_selection, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Handles the menu inflated in onCreateContextMenu. Share and view-in-map need a known
     * latitude and otherwise show a no-GPS message. The developer-apps and rate entries need a
     * connection. The last four entries open PrefActivity on the settings page given by the "key"
     * extra, 0 to 3. Every item, including unknown ones, reports the event as handled.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.close -> {
                onBackPressed()
                return true
            }
            R.id.nav_location ->{
                showLocationPicker()
                return true
            }
            R.id.nav_compass-> {
                if (isCompassAvailable)
                    showCompassCalibrationDialog(false)
                else
                    showCompassAlert(false)
                return true
            }
            R.id.nav_share -> if (latitude != 401.0) {
                val share = Intent()
                share.action= Intent.ACTION_SEND
                share.putExtra(Intent.EXTRA_TEXT,"http://maps.google.com/maps?q=loc:" + latitude
                        + "," + longitude )
                share.type =  "text/plain"
                startActivity(share)
                return true
            } else {
                AlertDialog.Builder(this)
                    .setMessage(R.string.text_nogps).create().show()
                return true
            }
            R.id.nav_DevApps -> {
                if (!ReceiverConnection.isConnected(this))
                    Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_LONG).show()
                else
                    startActivity(Intent(this, MyApps::class.java))
                return true
            }
            R.id.nav_RateMe -> {
                if (!ReceiverConnection.isConnected(this))
                    Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_LONG).show()
                else
                    showRateDialog()
                return true
            }
            R.id.viewInMap -> {
                if (latitude != 401.0 ) {
                    val mapIntent = Intent()
                    mapIntent.action = Intent.ACTION_VIEW
                    val uri = Uri.parse(
                        "http://maps.google.com/maps?q=loc:$latitude,$longitude")
                    mapIntent.data = uri
                    startActivity(mapIntent)
                }else {
                    AlertDialog.Builder(this@MainActivity).setMessage(
                        R.string.text_nogps).create().show()
                }
                return true
            }
            R.id.nav_manage ->
                startActivity(Intent(this, PrefActivity::class.java).putExtra("key", 0))
            R.id.nav_prayer_calculation_method ->
                startActivity(Intent(this, PrefActivity::class.java).putExtra("key", 1))
            R.id.timezone_calendar ->
                startActivity(Intent(this, PrefActivity::class.java).putExtra("key", 2))
            R.id.adjust_prayer ->
                startActivity(Intent(this, PrefActivity::class.java).putExtra("key", 3))

        }
        return true
    }
    /**
     * Order matters: preferences come first because applyLanguage and the location fields read
     * them, and the language is set before setContentView. Stored coordinates are loaded before
     * any provider is asked, so the spinner appears only when no location was ever saved.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When started with the alarm_stop action, it stops the alarm sound and vibration before
        // the normal setup.
        if ("alarm_stop" == intent.action) {
            if (MyAlarm.player.isPlaying) {
                MyAlarm.player.stop()
                MyAlarm.player.reset()
            }
            MyAlarm.vibrator?.cancel()
        }
        initPreferences()
        // A null handler means onReceiveResult runs on whatever thread sends the result, which is
        // why the receiver posts its UI work with runOnUiThread.
        addressReceiver = AddressResultReceiver(null)
        applyLanguage()
        setContentView(R.layout.activity_main)
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"),
                    PERMISSION_CALLBACK_CONSTANT
                )
            }
        }
        layout_progressBar = findViewById(R.id.layout_progressBar)
        hasGpsFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)
        hasNetworkFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK)
        isCompassAvailable = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
        db = PrayerDatabase(this)
        // Defaults: unknown coordinates, altitude 100 and automatic mode.
        latitude= preferences!!.getFloat("latitude", 401f).toDouble()
        longitude= preferences!!.getFloat("longitude", 401f).toDouble()
        altitude= preferences!!.getFloat("altitude", 100f).toDouble()
        autoLocation = preferences!!.getBoolean("auto", true)
        // -1 means no city was saved. Without a stored city, saveLocationAndUpdate either geocodes
        // known coordinates or, with unknown ones, clears needsInitialLocation so the first fix
        // gets saved.
        cityId=preferences!!.getLong("idCity",-1)
        val city = if (cityId != -1L) db.getCityById(cityId) else null
        if (city != null) {
            applyLocationCity(city)
        } else {
            saveLocationAndUpdate()
        }
        if (latitude != 401.0){
            declination = GeographicalCalc().getMagneticDeclination(latitude, longitude, altitude)
        }
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // On a fresh start with no saved location and the GPS provider off, it prompts to enable
        // location settings.
        if (hasGpsFeature) {
            requestLocationUpdates()
            if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (savedInstanceState == null && latitude == 401.0) checkLocationSettings()
            }
        } else if (savedInstanceState == null) {
            showGpsDisabledDialog()
        }
        if (checkPlayServices()){
            buildApiClient()
            createLocationRequest()
        }
        // The first-run dialogs appear only when the activity is not being recreated and the user
        // has not opted out.
        if (isCompassAvailable) {
            if (preferences!!.getBoolean("showCalibrateCompass", true) && savedInstanceState == null) {
                showCompassCalibrationDialog(true)
            }
        } else {
            if (preferences!!.getBoolean("AttentionNotCompass", true) && savedInstanceState == null) {
                showCompassAlert(true)
            }
        }
        if (preferences!!.getBoolean("showAlertAthan", true) && savedInstanceState == null) {
            showAthanAlert(true)
        }
        // After recreation the FragmentManager restores the previous fragment, so a new one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
          updateFragment()
        }
        shapeView = findViewById(R.id.shape)
        adView = findViewById(R.id.adView)
    }

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        menuInflater.inflate(R.menu.menu, menu)
    }
    /**
     * Saves the coordinates and mode, but not idCity, which is written where the city changes.
     */
    override fun onDestroy() {
        val editor = preferences!!.edit()
        editor.putFloat("latitude", latitude.toFloat())
        editor.putFloat("longitude", longitude.toFloat())
        editor.putFloat("altitude", altitude.toFloat())
        editor.putBoolean("auto", autoLocation)
        editor.apply()
        preferences!!.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    /**
     * Speed is animated toward the new value: referenceSpeed moves one step per tick, with a delay
     * of 1001/|gap| ms, so a whole run takes about a second. For example, from 0 to 36 km/h the
     * gap is -36 and the delay is 27 ms, for 36 steps. While a run is going, new fixes only update
     * speed; the runnable measures the gap against it on each step.
     */
    override fun onLocationChanged(location: Location) {
        layout_progressBar.visibility = View.GONE
        if (location.hasSpeed()) {
            speed = (3.6f * location.speed).toInt()
            if (!animating) {
                animationRemaining = referenceSpeed - speed
                if (animationRemaining != 0) {
                    animationDelay = 1001 / Math.abs(animationRemaining)
                    handler.postDelayed(speedRunnable, 15)
                    animating = true
                }
            }
        }
        // The raw fix is always recorded. It is copied into the shared fields only in automatic
        // mode.
        currentLatitude  = location.latitude
        currentLongitude = location.longitude
        if (location.hasAltitude())
            currentAltitude = location.altitude
        if (autoLocation) {
            latitude      = currentLatitude
            longitude     = currentLongitude
            if (location.hasAltitude())
                altitude  = currentAltitude
            declination   = GeographicalCalc().getMagneticDeclination(latitude, longitude, altitude)
            lastLocationTime    = location.time
            if (location.hasAccuracy())
                addAccuracySample(location.accuracy)
            // The first fix after an unknown location does a full save. Later fixes only re-run
            // the city lookup once the position has moved far from the stored city.
            if (!needsInitialLocation) {
                updateFragment()
                saveLocationAndUpdate()
                needsInitialLocation = true
            } else if (cityId > 0) {
                val city = db.getCityById(cityId)
                if(city != null) {
                    val here = Site(latitude, longitude)
                    val toCity = here.bearingToPoint(city.latitude.toDouble(), city.longitude.toDouble())
                    // Look the city up again once the user has moved more than 5000 m away from it
                    if (toCity.distance > 5000L){
                        saveLocationAndUpdate()
                    }
                }
            }
            if (locationName.isEmpty()) {
                val latitudeStr = String.format(Locale.ENGLISH, "%.2f", latitude)
                val longitudeStr = String.format(Locale.ENGLISH, "%.2f", longitude)
                locationName = "($latitudeStr ; $longitudeStr), "+ getString(R.string.manual_selection)
            }
        } else {
            // In manual mode fixes are not applied. The flag is set so a later switch to automatic
            // does not repeat the initial save.
            needsInitialLocation = true
        }
    }

    fun onMagneticField(view: android.view.View) {
        showMagneticFieldWarning()
    }

    /**
     * Toggles between the map (4) and status (1) pages.
     */
    fun onMap(view: android.view.View) {
        if (currentPage == 4) {
            currentPage = 1
            statusFragment = StatusFragment()
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.id_Fragment, statusFragment!!)
            ft.commit()
        } else {
            currentPage = 4
            mapFragment = MapFragment()
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.id_Fragment, mapFragment!!)
            ft.commit()
        }
    }
    /**
     * Stops network-change callbacks and, with permission, removes platform updates and satellite
     * callbacks. The fused client is left to onStop.
     */
    override fun onPause() {
        super.onPause()
        ReceiverConnection.setListener(null)
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            locationManager!!.removeUpdates(this)
            if (hasGpsFeature) {
                unregisterLocationListeners()
            }
        }
    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onProviderEnabled(provider: String) {
    }
    /**
     * Only the first result is checked, which is fine location because it comes first in the
     * request. An empty result array from a cancelled request throws inside the try and is
     * ignored. On a grant, onRestart requests the updates that were skipped for lack of
     * permission.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            var allGranted = false
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (latitude == 401.0) {
                        checkLocationSettings()
                    }
                    allGranted = true
                }

                if (allGranted) {
                    onRestart()
                } else {
                    Toast.makeText(
                        this,
                        "This app requires location permission to be granted",
                        Toast.LENGTH_LONG
                    ).show()

                }
            } catch (ignored: Exception) {
            }

        }
    }
    /**
     * onPause removed the platform updates and satellite callbacks, so GPS devices request them
     * again on the way back. The permission result calls this too, once location is granted.
     */
    override fun onRestart() {
        super.onRestart()
        if (hasGpsFeature) {
            requestLocationUpdates()
        }
    }
    /**
     * Devices with network location but without FEATURE_LOCATION never reach
     * requestLocationUpdates, so their network updates are requested here on each resume. The
     * display preferences are re-read here, so changes made in PrefActivity take effect on return.
     */
    override fun onResume() {
        super.onResume()
        if (apiClient != null) {
            if (apiClient!!.isConnected) {
                requestFusedLocationUpdates()
            }
        }

        ReceiverConnection.setListener(this)
        hideStatusBar = preferences!!.getBoolean("HIDE_STATUS_BAR", false)
        if (hideStatusBar) {
            hideSystemUi()
        }
        keepScreenOn = preferences!!.getBoolean("KEEP_SCREEN_ON", false)
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        if (!hasGpsFeature && hasNetworkFeature) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf("android.permission.ACCESS_FINE_LOCATION"), PERMISSION_CALLBACK_CONSTANT)
                }
            } else {
                try {
                    if (locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 10.0f, this)
                        if (latitude == 401.0) {
                            layout_progressBar.visibility = View.VISIBLE
                        }
                    }
                } catch (ignored: Exception) {
                }

            }

        }
        // Applies a rebuild deferred by a failed transaction or by a prayer-setting change.
        if (needsFragmentRefresh) {
            updateFragment()
            needsFragmentRefresh = false
        }


    }
    /**
     * A language or digits change reapplies the locale at once and enables the numbers option only
     * for Farsi or Arabic. Prayer-calculation, time-zone, adjustment and calendar keys only set a
     * flag, so the page is rebuilt in onResume when the user comes back.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        if (key.equals("app_language", ignoreCase = true) || key.equals("Numbers_locale", ignoreCase = true)) {
            applyLanguage()
            if (LocalePreferences.isNumbersOptionReady())
                LocalePreferences.numbersOption.isEnabled = isFarsiLocale
        }
        if (key.equals("Al_Asr_Juristic_Method", ignoreCase = true)
            || key.equals("prayer_calculation_method", ignoreCase = true)
            || key.equals("time_zone", ignoreCase = true)
            || key.equals("auto_time_zone", ignoreCase = true)
            || key.equals("auto_prayer_calculation", ignoreCase = true)
            || key.equals("adjust_prayer", ignoreCase = true)
            || key.equals("keyAdjustFajr", ignoreCase = true)
            || key.equals("keyAdjustSunrise", ignoreCase = true)
            || key.equals("keyAdjustDhuhr", ignoreCase = true)
            || key.equals("keyAdjustAsr", ignoreCase = true)
            || key.equals("keyAdjustMaghrib", ignoreCase = true)
            || key.equals("keyAdjustIshaa", ignoreCase = true)
            || key.equals("hijri_calendar", ignoreCase = true)) {
            needsFragmentRefresh = true
        }
    }

    /**
     * Connecting here and disconnecting in onStop ties the fused client to visibility. onConnected
     * then starts the fused updates.
     */
    override fun onStart() {
        super.onStart()
        adView?.loadAd(AdRequest.Builder().build())
        apiClient?.connect()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            registerConnectionObserver()
        }
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

    }
    override fun onStop() {
        super.onStop()
        if (apiClient != null) {
            if (apiClient!!.isConnected) {
                apiClient!!.disconnect()
            }
        }

    }
    /**
     * Reapplies the flags read in onResume whenever focus changes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hideStatusBar) {
            hideSystemUi()
        }
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
    /**
     * Opens MyApps when connected; otherwise it shows a no-connection toast.
     */
    fun rateMe(view: android.view.View) {
        if (!ReceiverConnection.isConnected(this))
            Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_LONG).show()
        else
            startActivity(Intent(this, MyApps::class.java))
    }

    /**
     * Registers the clicked view for the context menu and opens it at once. The choices are
     * handled in onContextItemSelected.
     */
    fun setting(view: android.view.View?){
        registerForContextMenu(view)
        openContextMenu(view)
    }
    /**
     * Cycles mapType 1, 2, 3, 4 and back to 1; for example, 4 increments to 5 and wraps to 1. A
     * MapFragment is created first if none exists yet. Exceptions from applying the type are
     * swallowed.
     */
    fun typMap(view: android.view.View) {
        try{
            mapType++
            if (mapFragment == null)
                mapFragment = MapFragment()
            if (mapType > 4) mapType = 1
            mapFragment!!.applyMapType()
            showMapTypeToast(mapType)
        }catch (ignored:Exception){
        }

    }
    fun updateLocality(view: android.view.View) = showLocationPicker()
    /**
     * Only builds the client. Connecting happens in onStart, and callbacks arrive in onConnected,
     * onConnectionSuspended and onConnectionFailed.
     */
    @Synchronized
    protected fun buildApiClient() {
        apiClient   = GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build()
    }
    /**
     * Receives the geocoding service's answer on the service's thread and moves all UI and label
     * work onto the main thread.
     */
    inner class AddressResultReceiver(handler: Handler?) : ResultReceiver(handler) {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {

            // A result code equal to successResult (0) counts as success. Any other code marks the
            // address as pending and schedules a retry 59000 ms (59 s) later.
            if (resultCode == successResult) {
                val address = resultData.getParcelable<Address>(resultAddressKey)
                runOnUiThread {
                    if (address != null) {
                        val countryName = address.countryName
                        val countryIso = address.countryCode
                        var locality = address.locality
                        // The region name falls back from adminArea to featureName to subAdminArea
                        // to an empty string, and "Unnamed Road" counts as missing. For example,
                        // with adminArea null, featureName "Unnamed Road" and subAdminArea "X",
                        // the result is "X".
                        var featureName = address.adminArea
                        // cityId takes a new time-based id as soon as an address arrives, before
                        // the completeness check below.
                        cityId=System.currentTimeMillis()
                        if (featureName == null || featureName.isEmpty() || featureName == "Unnamed Road") {
                            featureName = address.featureName
                            val subAdminArea = address.subAdminArea
                            if (featureName == null || "Unnamed Road" == featureName) {
                                featureName = if (subAdminArea == null || "Unnamed Road" == subAdminArea) {
                                    ""
                                } else {
                                    subAdminArea
                                }
                            }
                        }
                        // The locality falls back to subLocality and then to the region name
                        // chosen above.
                        if (locality == null || locality.isEmpty() || locality == "Unnamed Road") {
                            locality = address.subLocality
                            if (locality == null || "Unnamed Road" == locality) {
                                locality = featureName
                            }
                        }
                        // A city is saved only when country name, ISO code and both coordinates
                        // are present. The City stores the address's own coordinates as floats,
                        // while the preferences keep the current shared coordinates.
                        if (countryName != null && countryIso != null && address.hasLatitude()
                            && address.hasLongitude()
                        ) {
                            val latitude = address.latitude.toFloat()
                            val longitude = address.longitude.toFloat()
                            val city = City(
                                cityId, locality, countryName, featureName,
                                countryIso, latitude, longitude, -1L
                            )
                            applyLocationCity(city)
                            db.saveCity(city)
                            updateFragment()
                            val editor = preferences!!.edit()
                            editor.putFloat("latitude", MainActivity.latitude.toFloat())
                            editor.putFloat("longitude", MainActivity.longitude.toFloat())
                            editor.putFloat("altitude", altitude.toFloat())
                            editor.putBoolean("auto", autoLocation)
                            editor.putLong("idCity", cityId)
                            editor.apply()
                        }
                    }
                }
                // Runs on the sending thread right after the post, and clears the pending flag
                // even when the bundle held no address.
                locationPending = false
            } else {

                runOnUiThread {
                    locationPending = true
                    handler.postDelayed(connectionRetryRunnable, 59000)
                }
            }
        }
    }
    /**
     * Each step moves referenceSpeed one unit toward speed and reposts itself after
     * animationDelay. When the gap reaches 0 it stops posting and clears animating, so the next
     * fix may start a new run.
     */
    private val speedRunnable = object : Runnable {
        override fun run() {
            if (animationRemaining == 0) {
                animating = false
            } else {
                if (animationRemaining < 0) {
                    referenceSpeed = referenceSpeed + 1
                } else {
                    referenceSpeed = referenceSpeed - 1
                }
                handler.postDelayed(this, animationDelay.toLong())
                animationRemaining = referenceSpeed - speed
            }
        }
    }
    /**
     * Process-wide state shared with the rest of the app. Fields with a private setter are written
     * only by this class.
     */
    companion object{
        private const val PLAY_SERVICES_RESOLUTION_REQUEST = 1000
        private const val PERMISSION_CALLBACK_CONSTANT      = 101
        private val REQUEST_PLACE_PICKER= 1
        private val PACKAGE_NAME        = "com.example.qibla"
        @JvmField val STATE             = this
        /**
         * settings and appPreferences are aliases of this same object.
         */
        var preferences                 : SharedPreferences? = null
        var settings                    : SharedPreferences?
            get() = preferences
            set(value) { preferences = value }
        val appPreferences              : SharedPreferences?
            get() = preferences
        var isFarsiLocale               = false
        var isArabicLocale              = false
        var isLocationEnabled           = true
        /**
         * -1 means no city. Otherwise it holds the time-based id given when the city was chosen or
         * geocoded.
         */
        var cityId                      = -1L
        var displayMode                 = 2
        var satelliteCount              = 0
        var usedSatelliteCount          = 0
        /**
         * Speed currently shown, stepped by speedRunnable toward the measured speed.
         */
        var referenceSpeed              = 0
        var averageAccuracy             = 0f
            private set
        var locationName                = ""
            private set
        /**
         * Stays 100 until a fix reports an altitude.
         */
        var altitude                    = 100.0
            private set
        var declination                 = 0f
            private set
        var isCompassAvailable          = false
            private set
        var satellites                  = ArrayList<MoonParams>()
            private set
        var mapType                     = 1
            private set
        // 401.0 marks a coordinate that is not known yet
        var latitude                    = 401.0
            private set
        var longitude                   = 401.0
            private set
        val defaultValue                = 0
        val fetchTypeLocation           = 1
        val fetchLocationType           = fetchTypeLocation
        /**
         * Result codes from the geocoding service: 0 counts as success, and anything else triggers
         * the retry.
         */
        val successResult               = defaultValue
        val failureResult               = 1
        val fetchTypeOther              = 1
        val fetchAddressType            = 2
        /**
         * Extra and bundle keys share the PACKAGE_NAME prefix. The intent built in
         * sendAddressRequest and the bundle read in AddressResultReceiver both use them, so the
         * service has to agree on these keys.
         */
        val receiverAction              = "$PACKAGE_NAME.RECEIVER"
        val receiverKey                 = receiverAction
        val resultDataKey               = "$PACKAGE_NAME.RESULT_DATA_KEY"
        val resultAddressKey            = "$PACKAGE_NAME.RESULT_ADDRESS"
        val latitudeExtra               = "$PACKAGE_NAME.LOCATION_LATITUDE_DATA_EXTRA"
        val longitudeExtra              = "$PACKAGE_NAME.LOCATION_LONGITUDE_DATA_EXTRA"
        val locationNameExtra           = "$PACKAGE_NAME.LOCATION_NAME_DATA_EXTRA"
        val fetchTypeExtra              = "$PACKAGE_NAME.FETCH_TYPE_EXTRA"

        fun setGnssActive          (value: Boolean)   {}
        fun setGnssFixed           (value: Boolean)   {}
        fun setAccuracyValue       (value: Float)     {}
    }
}
