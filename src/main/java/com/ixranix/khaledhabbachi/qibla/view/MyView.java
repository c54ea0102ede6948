/*
 * Base view that sets up shared drawing state for its subclasses. On construction it sets the
 * Arabic and Farsi locale flags on MainActivity.STATE, stores display metrics, and derives a
 * density-scaled stroke width, margin and rx length. It also builds the grid, frame, moon and text
 * paints. onSizeChanged then fixes the centre point and a drawing radius, which subclasses read
 * through the protected getters. Helpers fold angles, map a number to a five-step colour scale and
 * draw a rotated, resized copy of a bitmap.
 */
package com.ixranix.khaledhabbachi.qibla.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixranix.khaledhabbachi.qibla.MainActivity;
import com.ixranix.khaledhabbachi.qibla.R;

public class MyView extends View {
    protected Paint gridPaint;
    protected Paint rectPrincipPaint;
    protected Paint moonPaint;
    protected Paint moonPaintB;
    protected Paint moonPaintD;
    protected Paint inactiveTextSatPaint;
    protected Paint activeTextSatPaint;

    private int mWidth;

    public final void setIsText(boolean value) {
        this.text = value;
    }

    /**
     * The flag argument is ignored; no field is written.
     */
    public final void setIsMOnclick(boolean value) {
    }

    private int mHeight;
    private int px;
    private int py;
    private int paintWidth;
    private int paintWidthRp;

    protected final int getMarg() {
        return marg;
    }

    private float radius;
    private int marg;
    private float rx;
    private float density;
    private boolean text;
    protected DisplayMetrics metrics;

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void  initPaints() {
        Configuration config = new Configuration(getResources()
                .getConfiguration());
        MainActivity.Companion state = MainActivity.STATE;

        // Below API 24 the single config.locale is read; from 24 on, the first entry of the locale
        // list is used.
        int sdk = Build.VERSION.SDK_INT;

        // The test is a substring match on the locale's string form, so "ar_EG" or "ar" both set
        // the flag.
        state.setArabicLocale( String.valueOf(sdk < 24 ? config.locale : config.getLocales().get(0)).contains("ar"));
        // The Farsi flag is forced true whenever the Arabic flag is set, so it is true for Arabic
        // locales as well as Farsi ones.
        state.setFarsiLocale(  state.isArabicLocale() ? true : String.valueOf(sdk < 24 ? config.locale : config.getLocales().get(0)).contains("fa"));
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        setMetrics (metrics);
        this.density = getMetrics().density;
        // Example: density 2.75 truncates to 2 px and gives a doubled width of 4 px; density 0.75
        // truncates to 0 and is raised to 1, so no stroke is thinner than one pixel.
        paintWidth = (int) (1 * density);
        if (paintWidth < 1) paintWidth = 1;
        paintWidthRp = paintWidth*2;

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor("#FFFF9800"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(paintWidthRp);

        rectPrincipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPrincipPaint.setColor(Color.parseColor("#ffffff"));
        rectPrincipPaint.setStyle(Paint.Style.STROKE);
        rectPrincipPaint.setStrokeWidth(paintWidthRp);

        moonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        moonPaint.setColor(Color.WHITE);
        moonPaint.setStyle(Paint.Style.FILL_AND_STROKE);


        moonPaintB = new Paint(Paint.ANTI_ALIAS_FLAG);
        moonPaintB.setColor(Color.BLACK);
        moonPaintB.setStyle(Paint.Style.FILL_AND_STROKE);

        moonPaintD = new Paint(Paint.ANTI_ALIAS_FLAG);
        moonPaintD.setColor(Color.WHITE);
        moonPaintD.setStyle(Paint.Style.STROKE);

        inactiveTextSatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactiveTextSatPaint.setColor(ContextCompat.getColor(getContext(), R.color.inactiveTextSatColor));
        inactiveTextSatPaint.setStyle(Paint.Style.FILL);
        inactiveTextSatPaint.setTextAlign(Paint.Align.CENTER);

        activeTextSatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activeTextSatPaint.setColor(ContextCompat.getColor(getContext(), R.color.activeTextSatColor));
        activeTextSatPaint.setStyle(Paint.Style.FILL);
        activeTextSatPaint.setTextAlign(Paint.Align.CENTER);

        // onSizeChanged subtracts this margin (the doubled stroke width) from each half-size
        // before it derives the radius.
        marg = paintWidthRp;
        // The division is done on ints before the float is stored, so a 1080×2340 screen gives
        // 1080/40 = 27 with any fraction dropped.
        rx = Math.min(getMetrics().widthPixels,getMetrics().heightPixels)/40;
    }

    /**
     * Bands are checked from the bottom up: 5 and any negative value give red, 25 gives yellow,
     * and 50 or more gives green.
     */
    protected final int colorForValue(float iv) {
        String val;
        val = "#FF0000";
        if (iv < 10)  val = "#FF0000";//red
        else if (iv < 20) val = "#FF8800";//orange
        else if (iv < 30) val = "#ffff00";//yellow
        else if (iv < 50) val = "#88ff00";//#grass green
        else val = "#00ff00";//green

        return Color.parseColor(val);
    }

    protected final boolean isText() {
        return this.text;
    }

    public final float normalizeAngle(float angle) {
        // Adding 720 keeps Java's sign-keeping % non-negative for inputs down to -720: -90 becomes
        // 630 % 360 = 270. Inputs below -720 still come out negative.
        return (angle + 720) % 360;
    }


    public final float wrapAngle(float angle) {
        float result = normalizeAngle(angle);
        // Maps into (-180, 180]: 270 becomes -90, while 180 stays 180.
        return (result > 180) ? (result - 360) : result;
    }

    /**
     * The source is scaled to the target size and rotated about the target's centre, on a new
     * ARGB_8888 bitmap clipped to the target rectangle. Any part rotated outside that rectangle is
     * cut off.
     */
    public final Bitmap rotateBitmap(Bitmap bitmapOrg,
                                     int targetWidth, int targetHeight, float rotation) {
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        Bitmap bmp = Bitmap.createBitmap(targetWidth, targetHeight,
                Bitmap.Config.ARGB_8888);

        RectF targetRect = new RectF(0, 0, targetWidth, targetHeight);
        Canvas canvas = new Canvas(bmp);
        Path path = new Path();
        path.addRect(targetRect, Path.Direction.CW);
        canvas.clipPath(path);
        canvas.rotate(rotation, targetWidth / 2, targetHeight / 2);
        canvas.drawBitmap(bitmapOrg, new Rect(0, 0, bitmapOrg.getWidth(),
                bitmapOrg.getHeight()), new Rect(0, 0, targetWidth,
                targetHeight), paint);

        Matrix matrix = new Matrix();
        matrix.postScale(1, 1);

        // The matrix is the identity (scale 1, 1) and covers the whole bitmap, so this pass keeps
        // the size and content of bmp.
        bmp = Bitmap.createBitmap(bmp, 0, 0, targetWidth, targetHeight, matrix,
                true);
        return bmp;
    }

    @Override
    protected void onSizeChanged(int w, int h, int wold, int hold) {
        mWidth = w;
        mHeight = h;
        px = w / 2;
        py = h / 2;
        // Example: a 1000×800 view with a 4 px margin gives centre (500, 400), min(496, 396) = 396
        // and radius 356.4, so the circle is sized by the shorter side.
        float dimension = Math.min(this.px - getMarg(), this.py - getMarg());
        radius = dimension * 0.9F;

    }

    @Override
    protected void onDraw(Canvas canvas) {
         // The frame colour is read again from resources on every draw. ViewMoonPhase overrides
         // onDraw without calling super, so this does not run for it.
         rectPrincipPaint.setColor(ContextCompat.getColor(getContext(), R.color.textColor));
    }

    protected final Paint getActiveTextSatPaint() {
        return activeTextSatPaint;
    }

    protected final float getDensity() {
        return density;
    }

    protected final Paint getGridPaint() {
        return gridPaint;
    }

    protected final Paint getInactiveTextSatPaint() {
        return inactiveTextSatPaint;
    }

    protected final int getMHeight() {
        return mHeight;
    }

    protected final int getMWidth() {
        return mWidth;
    }

    protected final DisplayMetrics getMetrics() {
        return metrics;
    }

    protected final Paint getMoonPaint() {
        return moonPaint;
    }

    protected final Paint getMoonPaintB() {
        return moonPaintB;
    }

    protected final Paint getMoonPaintD() {
        return moonPaintD;
    }

    protected final int getPX() {
        return px;
    }

    protected final int getPY() {
        return py;
    }

    protected final int getPaintWidth() {
        return paintWidth;
    }

    protected final int getPaintWidthRp() {
        return paintWidthRp;
    }

    protected final float getRadius() {
        return radius;
    }

    protected final Paint getRectPrincipPaint() {
        return rectPrincipPaint;
    }

    protected final float getRx() {
        return rx;
    }

    protected final void setActiveTextSatPaint(Paint value) {
        this.activeTextSatPaint = value;
    }

    protected final void setDensity(float value) {
        this.density = value;
    }

    protected final void setGridPaint(Paint value) {
        this.gridPaint = value;
    }

    protected final void setInactiveTextSatPaint(Paint value) {
        this.inactiveTextSatPaint = value;
    }

    protected final void setMHeight(int value) {
        this.mHeight = value;
    }

    protected final void setMOnclick(boolean value) {
    }

    protected final void setMWidth(int value) {
        this.mWidth = value;
    }

    protected final void setMarg(int value) {
        this.marg = value;
    }

    protected final void setMetrics(DisplayMetrics value) {
        this.metrics = value;
    }

    protected final void setMoonPaint(Paint value) {
        this.moonPaint = value;
    }

    protected final void setMoonPaintB(Paint value) {
        this.moonPaintB = value;
    }

    protected final void setMoonPaintD(Paint value) {
        this.moonPaintD = value;
    }

    protected final void setPX(int value) {
        this.px = value;
    }

    protected final void setPY(int value) {
        this.py = value;
    }

    protected final void setPaintWidth(int value) {
        this.paintWidth = value;
    }

    protected final void setPaintWidthRp(int value) {
        this.paintWidthRp = value;
    }

    protected final void setRadius(float value) {
        this.radius = value;
    }

    protected final void setRectPrincipPaint(Paint value) {
        this.rectPrincipPaint = value;
    }

    protected final void setRx(float value) {
        this.rx = value;
    }

    protected final void setText(boolean value) {
        this.text = value;
    }
}
