// Stand-in for the maps SDK's GoogleMap: a camera over a Web Mercator plane on a plain View that draws the
// polylines, markers and the GPS fix (no tiles: nothing is fetched) and pans with a one-finger drag.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0, MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;
    private static final int[] BACKGROUND = {Color.LTGRAY, 0xFFF2EFE9, 0xFF1F2D24, 0xFFDDE3C8, 0xFF2E3B33};

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1, REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    final View view;
    private final GoogleMapOptions options;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled, buildingsEnabled, indoorEnabled, dragging;
    private float lastX, lastY;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveStartedListener moveStartedListener;

    GoogleMap(Context context, GoogleMapOptions options) {
        this.options = options;
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                render(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return pan(event);
            }
        };
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        moved(update.apply(camera, view.getWidth(), view.getHeight()));
        if (idleListener != null) idleListener.onCameraIdle();
    }

    /**
     * Only the flat background colour changes here, and no tiles or imagery are drawn for any
     * type, whereas the real map shows the chosen map type.
     */
    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** Called by Marker.remove and Polyline.remove. */
    public void remove(Object shape) {
        markers.remove(shape);
        polylines.remove(shape);
        view.invalidate();
    }

    /**
     * The flag is only stored here, whereas the real method throws SecurityException without
     * location permission; in this stub the draw simply skips the dot when the GPS fix can't be
     * read.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    /**
     * Both this and setIndoorEnabled only store a flag that render never reads, unlike the real
     * map, which shows or hides buildings and indoor floors.
     */
    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    private void moved(CameraPosition position) {
        camera = position;
        view.invalidate();
        if (moveListener != null) moveListener.onCameraMove();
    }

    /** Web Mercator pixel coordinates at zoom 0 (the world is 256 wide). */
    static double[] world(LatLng p) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, p.latitude))));
        return new double[]{(p.longitude + 180) / 360 * 256, (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256};
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - y / 128)))), x / 256 * 360 - 180);
    }

    private float[] screen(LatLng p, double[] centre, double scale) {
        double[] w = world(p);
        double dx = w[0] - centre[0];
        return new float[]{(float) (view.getWidth() / 2f + (dx - 256 * Math.round(dx / 256)) * scale),
                (float) (view.getHeight() / 2f + (w[1] - centre[1]) * scale)};
    }

    /**
     * Tilt is ignored when drawing here, unlike the real map, which draws a tilted perspective
     * view.
     */
    private void render(Canvas canvas) {
        canvas.drawColor(BACKGROUND[mapType >= 0 && mapType < BACKGROUND.length ? mapType : 0]);
        double[] centre = world(camera.target);
        double scale = Math.pow(2, camera.zoom);
        canvas.save();
        canvas.rotate(-camera.bearing, view.getWidth() / 2f, view.getHeight() / 2f);
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : polylines) {
            Path path = new Path();
            for (LatLng p : line.points) {
                float[] s = screen(p, centre, scale);
                if (path.isEmpty()) path.moveTo(s[0], s[1]); else path.lineTo(s[0], s[1]);
            }
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        Location here = myLocationEnabled ? lastKnownLocation() : null;
        if (here != null) {
            float[] s = screen(new LatLng(here.getLatitude(), here.getLongitude()), centre, scale);
            paint.setColor(0xFF4285F4);
            canvas.drawCircle(s[0], s[1], 10, paint);
        }
        for (Marker marker : markers) {
            float[] s = screen(marker.getPosition(), centre, scale);
            Bitmap icon = marker.icon == null ? null : marker.icon.bitmap(view.getResources());
            paint.setColor(Color.RED);
            if (icon == null) canvas.drawCircle(s[0], s[1], 12, paint);
            else canvas.drawBitmap(icon, s[0] - icon.getWidth() / 2f, s[1] - icon.getHeight(), paint);
        }
        canvas.restore();
        if (options.compassEnabled && camera.bearing != 0) {
            paint.setColor(Color.RED);
            paint.setStrokeWidth(6);
            canvas.rotate(-camera.bearing, 48, 48);
            canvas.drawLine(48, 48, 48, 16, paint);
        }
    }

    private Location lastKnownLocation() {
        try {
            return ((LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException noPermission) {
            return null;
        }
    }

    /**
     * Only a one-finger drag pans. Pinch zoom and rotation gestures are not handled, even when
     * rotateGesturesEnabled is set, whereas the real map supports them.
     */
    private boolean pan(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && moveStartedListener != null) moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
                dragging = true;
                double r = Math.toRadians(camera.bearing), scale = Math.pow(2, camera.zoom);
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                double[] c = world(camera.target);
                moved(new CameraPosition(fromWorld(c[0] - (dx * Math.cos(r) - dy * Math.sin(r)) / scale,
                        c[1] - (dx * Math.sin(r) + dy * Math.cos(r)) / scale), camera.zoom, camera.tilt, camera.bearing));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && idleListener != null) idleListener.onCameraIdle();
                dragging = false;
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
