/*
 * Hosts a single GpsSpeedView. onCreateView inflates fragment_speednet, stores the view found by
 * id in gpsSpeedView and switches on its click and text options, the same two settings
 * GpsStatFragment applies.
 */
package alarm.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixranix.khaledhabbachi.qibla.R;
import com.ixranix.khaledhabbachi.qibla.view.viewspeed.GpsSpeedView;

import kotlin.jvm.internal.Intrinsics;

public final class SpeedNetFragment extends Fragment {
    /**
     * Set in onCreateView; read it through getGpsSpeedView, which rejects the unset state.
     */
    public GpsSpeedView gpsSpeedView;

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        // Adds nothing beyond the superclass.
        super.onCreate(savedInstanceState);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View rootView = inflater.inflate(R.layout.fragment_speednet, container, false);
        GpsSpeedView speedView = rootView.findViewById(R.id.gpsSpeedViewNet);
        Intrinsics.checkNotNullExpressionValue(speedView, "view.findViewById(R.id.gpsSpeedViewNet)");
        setGpsSpeedView(speedView);
        getGpsSpeedView().setIsMOnclick(true);
        getGpsSpeedView().setIsText(true);
        return rootView;
    }

    /**
     * Throws UninitializedPropertyAccessException if called before the view has been stored.
     */
    public final GpsSpeedView getGpsSpeedView() {
        GpsSpeedView gpsSpeedView = this.gpsSpeedView;
        if (gpsSpeedView != null) {
            return gpsSpeedView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("gpsSpeedView");
        throw null;
    }

    public final void setGpsSpeedView(GpsSpeedView gpsSpeedView) {
        // Rejects null, so the field is either unset or holds a real view.
        Intrinsics.checkNotNullParameter(gpsSpeedView, "<set-?>");
        this.gpsSpeedView = gpsSpeedView;
    }
}
