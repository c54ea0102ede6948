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
import com.google.android.gms.maps.SupportMapFragment
import t1.c_2
import t1.d_2

class PlacePickerActivity : FragmentActivity(), d_2 {

    private var map: c_2? = null

    private var latitude: Double? = null
    private var longitude: Double? = null


    /**
     * The result carries whatever f or onMapSettled stored last.
     */
    private fun returnLocation(view: View) {
        val returnIntent = Intent()
        returnIntent.putExtra("latitude", latitude)
        returnIntent.putExtra("longitude", longitude)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    private fun onMapDragStarted(i: Int) {

        // Start the lift only while the marker rests at 0, so repeated calls during one drag don't
        // restart the animation from mid-flight.
        if (findViewById<ImageView>(R.id.marker).translationY == 0f) {
            findViewById<ImageView>(R.id.marker)
                    .animate()
                    .translationY(-75f)
                    .setInterpolator(OvershootInterpolator())
                    .setDuration(250)
                    .start()
        }

        // map is assigned in f before the listener that calls this is registered, so the !! holds
        // here.
        map!!.i { onMapSettled() }
    }

    private fun onMapSettled() {
        findViewById<ImageView>(R.id.marker)
                .animate()
                .translationY(0f)
                .setInterpolator(OvershootInterpolator())
                .setDuration(250)
                .start()

        val mapCenter = map!!.c()

        latitude = mapCenter.e.latitude
        longitude = mapCenter.e.longitude
    }

    @SuppressLint("MissingPermission")
    override fun f(aMapboxMap: c_2) {
        map = aMapboxMap
        aMapboxMap.h(true)
        aMapboxMap.f(true)
        aMapboxMap.e(true)

        val currentLatLng = aMapboxMap.c()

        // Seed the result from the map's initial value so pressing OK before any drag still
        // returns coordinates.
        latitude = currentLatLng.e.latitude
        longitude = currentLatLng.e.longitude

        aMapboxMap.k { rI -> onMapDragStarted(rI) }
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_placepicker)

        // Mapview
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapView) as SupportMapFragment
        mapFragment?.x1(this)


        findViewById<TextView>(R.id.ok_btn)!!.setOnClickListener { returnLocation(it) }
    }
}
