/*
 * Holds one alarmTable row as a mutable value: PrayerDatabase builds Alarm objects from query
 * results and reads the getters back when it writes rows. Only the id and the active flag can
 * change after construction.
 */
package alarm.data;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Alarm {
    private boolean active;
    private int athan;
    private int id;
    private String name;
    private int sound;
    private int time;
    private int type;

    public Alarm(int id, String name, int type, int time, int sound, int athan, boolean active) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.time = time;
        this.sound = sound;
        this.athan = athan;
        this.active = active;
    }

    /**
     * For alarms read through the flagged constructor with bit 64 set, this is always true,
     * whatever the stored active column says.
     */
    public final boolean isActive() {
        return this.active;
    }

    public final int getAthan() {
        return this.athan;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final int getSound() {
        return this.sound;
    }

    public final int getTime() {
        return this.time;
    }

    public final int getType() {
        return this.type;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setId(int id) {
        this.id = id;
    }

    // bit 64 of flags makes the alarm active by default
    public Alarm(int id, String name, int type, int time, int sound, int athan, boolean active, int flags, DefaultConstructorMarker marker) {
        // Example: passing active = false with flags = 64 gives 64 & 64 = 64, which is not zero,
        // so the alarm is built active.
        this(id, name, type, time, sound, athan, (flags & 64) != 0 ? true : active);
    }
}
