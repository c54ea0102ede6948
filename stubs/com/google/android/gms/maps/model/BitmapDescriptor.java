// Stand-in for the maps SDK's BitmapDescriptor: a marker image from a drawable resource, decoded when first drawn.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int resourceId;
    private Bitmap bitmap;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Null where the resource is not a raster image. */
    public Bitmap bitmap(Resources resources) {
        if (bitmap == null) bitmap = BitmapFactory.decodeResource(resources, resourceId);
        return bitmap;
    }
}
