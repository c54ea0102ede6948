/*
 * Wraps an AdDimensions value and exposes fixed ad sizes as constants. Width, height, equality,
 * hashing and text all come from the wrapped dimensions.
 */
package app.ads;

import androidx.annotation.RecentlyNonNull;

import adformat.AdDimensions;

@Deprecated
public final class AdSize {
    @RecentlyNonNull
    public static final AdSize ADAPTIVE_BANNER = new AdSize(-1, -2, "mb");

    @RecentlyNonNull
    public static final AdSize BANNER = new AdSize(320, 50, "mb");

    @RecentlyNonNull
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "as");

    @RecentlyNonNull
    public static final AdSize FULL_BANNER = new AdSize(468, 60, "as");

    @RecentlyNonNull
    public static final AdSize LEADERBOARD = new AdSize(728, 90, "as");

    @RecentlyNonNull
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600, "as");
    private final AdDimensions size;

    /**
     * The type argument is not stored, so two constants with the same width and height are equal.
     */
    private AdSize(int width, int height, String type) {
        this(new AdDimensions(width, height));
    }

    public AdSize(@RecentlyNonNull AdDimensions size) {
        this.size = size;
    }

    public int getWidth() {
        return size.getWidth();
    }

    public int getHeight() {
        return size.getHeight();
    }

    @Override
    public boolean equals(@RecentlyNonNull Object obj) {
        if (!(obj instanceof AdSize)) {
            return false;
        }
        AdSize adSize = (AdSize) obj;
        return this.size.equals(adSize.size);
    }

    @Override
    public int hashCode() {
        return this.size.hashCode();
    }

    @Override
    @RecentlyNonNull
    public String toString() {
        return this.size.toString();
    }
}
