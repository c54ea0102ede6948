/*
 * Lets the user pick a location by panning a map under a fixed marker view, then returns the
 * camera's centre coordinates to the caller. onCreate loads the layout and asks for the map
 * asynchronously. onMapReady stores the map, records the initial camera target and registers a
 * move-started listener. Each drag lifts the marker and registers an idle listener, which drops
 * the marker back and records the new target. The OK button puts the last recorded latitude and
 * longitude into a RESULT_OK intent and finishes.
 */
package com.ixranix.khaledhabbachi.qibla

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment

class PlacePickerActivity : FragmentActivity(), OnMapReadyCallback {

    private var map: GoogleMap? = null

    /**
     * Null until onMapReady records the first camera target, so a tap on OK before the map loads
     * returns these unset values.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null


    /**
     * The result carries whatever onMapReady or onMapSettled stored last.
     */
    private fun returnLocation(view: View) {
        val returnIntent = Intent()
        returnIntent.putExtra("latitude", latitude)
        returnIntent.putExtra("longitude", longitude)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    private fun onMapDragStarted(reason: Int) {

        // The lift only starts while the marker rests at 0, so repeated move-started callbacks
        // during one drag don't restart the animation.
        if (findViewById<ImageView>(R.id.marker).translationY == 0f) {
            findViewById<ImageView>(R.id.marker)
                    .animate()
                    .translationY(-75f)
                    .setInterpolator(OvershootInterpolator())
                    .setDuration(250)
                    .start()
        }

        // map is assigned in onMapReady before the listener that calls this is registered, so the !!
        // holds here.
        map!!.setOnCameraIdleListener { onMapSettled() }
    }

    private fun onMapSettled() {
        findViewById<ImageView>(R.id.marker)
                .animate()
                .translationY(0f)
                .setInterpolator(OvershootInterpolator())
                .setDuration(250)
                .start()

        // The camera target is read only once the camera is idle, so the stored coordinates are
        // where the user stopped, not points along the drag.
        val cameraPosition = map!!.cameraPosition

        latitude = cameraPosition.target.latitude
        longitude = cameraPosition.target.longitude
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // The annotation only silences the lint check for the location permission that this call
        // needs.
        googleMap.setMyLocationEnabled(true)
        googleMap.setIndoorEnabled(true)
        googleMap.setBuildingsEnabled(true)

        val cameraPosition = googleMap.cameraPosition

        latitude = cameraPosition.target.latitude
        longitude = cameraPosition.target.longitude

        googleMap.setOnCameraMoveStartedListener { reason -> onMapDragStarted(reason) }
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_placepicker)

        // Mapview
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapView) as SupportMapFragment
        mapFragment.getMapAsync(this)


        findViewById<TextView>(R.id.ok_btn)!!.setOnClickListener { returnLocation(it) }
    }
}
