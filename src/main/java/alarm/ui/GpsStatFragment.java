/*
 * Shows the graphical GPS screen. It inflates fragment_gpsstat, switches on the click and text
 * options of its GpsSpeedView and the text option of its GpsStatusView, and makes a tap on the
 * status view swap the container R.id.fr1 over to GpsTextFragment. That fragment swaps back to
 * this one the same way, so the two alternate in one container. Each records its screen in
 * MainActivity.STATE's display mode.
 */
package alarm.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.R;
import com.ixranix.khaledhabbachi.qibla.view.viewgpsstat.GpsStatusView;
import com.ixranix.khaledhabbachi.qibla.view.viewspeed.GpsSpeedView;

import kotlin.jvm.internal.Intrinsics;

public final class GpsStatFragment extends Fragment {
    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return buildView(inflater, container);
    }

    private final View buildView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_gpsstat, container, false);
        GpsSpeedView gpsSpeedView = rootView.findViewById(R.id.GpsStatusViewMain);
        gpsSpeedView.setIsMOnclick(true);
        gpsSpeedView.setIsText(true);
        GpsStatusView gpsStatusView = rootView.findViewById(R.id.gpsstatTextView);
        gpsStatusView.setIsText(true);
        gpsStatusView.setOnClickListener(view -> openGpsText(this, view));
        Intrinsics.checkNotNullExpressionValue(rootView, "view");
        return rootView;
    }

    // Switches the container to the textual GPS view.
    private static final void openGpsText(GpsStatFragment gpsStatFragment, View view) {
        Intrinsics.checkNotNullParameter(gpsStatFragment, "this$0");
        // Display mode 5 marks the text screen; GpsTextFragment sets 3 when it switches back here.
        MainActivity.STATE.setDisplayMode(5);
        GpsTextFragment gpsTextFragment = new GpsTextFragment();
        FragmentManager fragmentManager = gpsStatFragment.getFragmentManager();
        // Fails with a NullPointerException if the fragment is no longer attached, since
        // getFragmentManager then returns null.
        Intrinsics.checkNotNull(fragmentManager);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "fragmentManager!!.beginTransaction()");
        transaction.remove(gpsTextFragment);
        transaction.replace(R.id.fr1, new GpsTextFragment());
        // commit schedules the replacement rather than running it at once.
        transaction.commit();
    }
}
