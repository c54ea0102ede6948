// Stand-in for Play services' TelemetryData: a config version and its log entries, written to a Parcel for the service.
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class TelemetryData implements Parcelable {
    public static final Creator<TelemetryData> CREATOR = new Creator<TelemetryData>() {
        @Override
        public TelemetryData createFromParcel(Parcel in) {
            int version = in.readInt();
            List<String> entries = new ArrayList<>();
            in.readStringList(entries);
            return new TelemetryData(version, entries);
        }

        @Override
        public TelemetryData[] newArray(int size) {
            return new TelemetryData[size];
        }
    };
    public final int version;
    /**
     * Entries are plain strings here, unlike the library's TelemetryData, which holds
     * method-invocation records.
     */
    public final List<String> entries;

    public TelemetryData(int version, List<String> entries) {
        this.version = version;
        this.entries = entries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(version);
        out.writeStringList(entries);
    }
}
