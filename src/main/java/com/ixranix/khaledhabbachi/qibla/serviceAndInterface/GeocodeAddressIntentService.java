/*
 * Background worker that geocodes in either direction: a place name to an address, or a latitude
 * and longitude to an address. Each request intent carries a fetch type, the input values and a
 * ResultReceiver, all under keys defined by MainActivity.Companion. The lookup asks the Geocoder
 * for at most one result, using Arabic when MainActivity reports an Arabic locale. The receiver
 * field is set from the intent before deliverResult runs, and deliverResult sends back either the
 * first address with its lines joined by newlines or a failure code with an error message.
 */
package com.ixranix.khaledhabbachi.qibla.serviceAndInterface;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.ixranix.khaledhabbachi.qibla.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Background service class for converting coordinates to address and vice versa.
 * Uses the default geocoder class.
 */
public final class GeocodeAddressIntentService extends IntentService {

    public GeocodeAddressIntentService() {
        // The name labels the worker thread that IntentService creates for onHandleIntent.
        super("GeocodeAddressIntentService");
    }

    private ResultReceiver resultReceiver;

    /**
     * Packs the address, which may be null on failure, and the message under MainActivity's keys,
     * then sends them with the result code.
     */
    private void deliverResult(int resultCode, String message, Address address) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(MainActivity.Companion.getResultAddressKey(), address);
        bundle.putString(MainActivity.Companion.getResultDataKey(), message);

        if (resultReceiver == null) {
            // This call throws, so the following throw null is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("resultReceiver");
            throw null;
        }

        resultReceiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Locale locale = Locale.getDefault();
        if (MainActivity.Companion.isArabicLocale()) {
            locale = new Locale("ar");
        }
        Geocoder geocoder = new Geocoder(this, locale);
        List<Address> addresses;
        String errorMessage = "";
        // A missing fetch type reads as 0, which falls through to "Unknown Type" unless one of the
        // fetch type constants is also 0.
        int fetchType = Objects.requireNonNull(intent).getIntExtra(MainActivity.Companion.getFetchTypeExtra(), 0);
        if (fetchType == MainActivity.Companion.getFetchLocationType()) {
            String locationName = intent.getStringExtra(MainActivity.Companion.getLocationNameExtra());
            // Output values from the geocoding process
            try {
                // Asks for a single match; an empty list is not an error here and is handled below
                // as "Not Found".
                addresses = geocoder.getFromLocationName(locationName, 1);
            } catch (IOException ioException) {
                addresses = null;
                errorMessage = "Service not available";
            }
        } else {
            if (fetchType == MainActivity.Companion.getFetchAddressType()) {
                double latitude = intent.getDoubleExtra(MainActivity.Companion.getLatitudeExtra(), 0.0);
                double longitude = intent.getDoubleExtra(MainActivity.Companion.getLongitudeExtra(), 0.0);

                try {
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                } catch (IOException ioException) {
                    addresses = null;
                    errorMessage = "Service Not Available";
                } catch (IllegalArgumentException ex) {
                    addresses = null;
                    errorMessage = "Invalid Latitude or Longitude Used";
                }
            } else {
                addresses = null;
                errorMessage = "Unknown Type";
            }
        }

        // The receiver is read only after geocoding, so an intent without one throws a
        // NullPointerException after the lookup has already run.
        Parcelable receiverExtra = Objects.requireNonNull(intent).getParcelableExtra(MainActivity.Companion.getReceiverKey());
        Objects.requireNonNull(receiverExtra);

        resultReceiver = (ResultReceiver) receiverExtra;

        // Failure covers both a null list from an exception and an empty list. For example, an
        // empty result with no caught exception keeps errorMessage at "" and so is reported as
        // "Not Found".
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.length() == 0) {
                errorMessage = "Not Found";
            }

            deliverResult(
                    MainActivity.Companion.getFailureResult(),
                    errorMessage,
                    null
            );
        } else {
            // Only the first address is used, matching the limit of 1 in both lookups.
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<>();

            // Fetch the address lines using getAddressLine,
            // join them, and send them to the receiver.
            int maxAddressLineIndex = address.getMaxAddressLineIndex();
            if (maxAddressLineIndex >= 0) {
                for (int i = 0; i <= maxAddressLineIndex; i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
            }

            deliverResult(
                    MainActivity.Companion.getSuccessResult(), TextUtils.join(
                            Objects.requireNonNull(System.getProperty("line.separator")),
                            addressFragments
                    ),
                    address
            );
        }
    }
}
