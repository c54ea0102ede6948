/*
 * Shows the GPS readings as text: latitude and longitude in degrees, minutes and seconds, altitude
 * and accuracy in whole metres, satellites as used/total, and magnetic declination computed by
 * HourlyEphemeris from the current position. All values are read from MainActivity.STATE once,
 * while the view is built, so the screen is a snapshot that only changes when the fragment is
 * recreated. A tap anywhere on the root view swaps the container back to GpsStatFragment.
 */
package alarm.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.astro.HourlyEphemeris;

import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.R;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class GpsTextFragment extends Fragment {
    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return buildView(inflater, container);
    }

    private final View buildView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_gpsstat_text, container, false);
        // The whole layout is the tap target, unlike GpsStatFragment, which listens only on its
        // status view.
        rootView.setOnClickListener(view -> openGpsStat(this, view));
        TextView tvLatitude = rootView.findViewById(R.id.tvLatitude);
        TextView tvLongitude = rootView.findViewById(R.id.tvLongitude);
        TextView tvAltitude = rootView.findViewById(R.id.tvAltitude);
        TextView tvSatellites = rootView.findViewById(R.id.tvSatellites);
        TextView tvError = rootView.findViewById(R.id.tvError);
        TextView tvDeclination = rootView.findViewById(R.id.tvDeclination);
        // Locale.ENGLISH keeps a dot as the decimal separator and Western digits whatever the
        // device locale.
        Locale locale = Locale.ENGLISH;
        HourlyEphemeris hourlyEphemeris = new HourlyEphemeris();
        MainActivity.Companion stateHolder = MainActivity.STATE;
        // One decimal plus a degree sign, e.g. a declination of 4.26 shows as 4.3°.
        String declinationText = String.format(locale, "%.1f%s", Arrays.copyOf(new Object[]{hourlyEphemeris.getMagneticDeclination(stateHolder.getLatitude(), stateHolder.getLongitude(), stateHolder.getAltitude()), "°"}, 2));
        Intrinsics.checkNotNullExpressionValue(declinationText, "java.lang.String.format(locale, format, *args)");
        // The (int) cast truncates toward zero, so an accuracy of 12.9 m shows as 12 followed by
        // the unit_metr string.
        String accuracyText = String.format(locale, "%d %s", Arrays.copyOf(new Object[]{Integer.valueOf((int) stateHolder.getAverageAccuracy()), getContext().getString(R.string.unit_metr)}, 2));
        Intrinsics.checkNotNullExpressionValue(accuracyText, "java.lang.String.format(locale, format, *args)");
        tvLatitude.setText(formatLatitude(stateHolder.getLatitude()));
        tvLongitude.setText(formatLongitude(stateHolder.getLongitude()));
        String altitudeText = String.format(locale, "%d %s", Arrays.copyOf(new Object[]{Integer.valueOf((int) stateHolder.getAltitude()), getContext().getString(R.string.unit_metr)}, 2));
        Intrinsics.checkNotNullExpressionValue(altitudeText, "java.lang.String.format(locale, format, *args)");
        tvAltitude.setText(altitudeText);
        StringBuilder sb = new StringBuilder();
        // Builds used/total, e.g. 7 of 12 satellites in use gives 7/12.
        sb.append(stateHolder.getUsedSatelliteCount());
        sb.append('/');
        sb.append(stateHolder.getSatelliteCount());
        tvSatellites.setText(sb.toString());
        tvError.setText(accuracyText);
        tvDeclination.setText(declinationText);
        Intrinsics.checkNotNullExpressionValue(rootView, "view");
        return rootView;
    }

    // Switches the container back to the graphical GPS view.
    private static final void openGpsStat(GpsTextFragment gpsTextFragment, View view) {
        Intrinsics.checkNotNullParameter(gpsTextFragment, "this$0");
        // Display mode 3 marks the graphical screen, matching GpsStatFragment's switch to mode 5.
        MainActivity.STATE.setDisplayMode(3);
        GpsStatFragment gpsStatFragment = new GpsStatFragment();
        FragmentManager fragmentManager = gpsTextFragment.getFragmentManager();
        Intrinsics.checkNotNull(fragmentManager);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "fragmentManager!!.beginTransaction()");
        transaction.remove(gpsStatFragment);
        transaction.replace(R.id.fr1, new GpsStatFragment());
        transaction.commit();
    }

    // Formats decimal degrees as unsigned degrees, minutes and seconds.
    private final String formatDegrees(double degree) {
        // Casting truncates toward zero, so the sign stays on both parts and Math.abs strips it
        // afterwards. Seconds are truncated, not rounded, and not zero-padded. Example: -33.8688
        // gives deg -33 and seconds (int)(-0.8688*3600) = -3127, hence 52 minutes and 7 seconds,
        // so 33°52'7".
        int deg = (int) degree;
        int seconds = (int) ((degree - deg) * 3600);
        return Math.abs(deg) + "°" + Math.abs(seconds / 60) + "'" + Math.abs(seconds % 60) + "\"";
    }

    private final String formatLatitude(double degree) {
        // Zero counts as north; the hemisphere letter carries the sign that formatDegrees drops,
        // e.g. -33.8688 becomes 33°52'7" S.
        return formatDegrees(degree) + ' ' + (degree >= 0.0d ? "N" : "S");
    }

    private final String formatLongitude(double degree) {
        // Zero counts as east; negative values get W.
        return formatDegrees(degree) + ' ' + (degree >= 0.0d ? "E" : "W");
    }
}
