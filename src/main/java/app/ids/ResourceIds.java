/*
 * Holds four int resource id constants and no other members.
 */
package app.ids;

public final class ResourceIds {
    public static final int id7f0800c2 = 2131230914;

    public static final int id7f0800c4 = 2131230916;

    public static final int id7f0800c5 = 2131230917;

    public static final int id7f0800c6 = 2131230918;
}
