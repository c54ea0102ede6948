/*
 * Lists four ad error codes, and each one prints as its human-readable message.
 */
package app.ads;

import androidx.annotation.RecentlyNonNull;

public enum AdErrorCode {
    @RecentlyNonNull INVALID_REQUEST("Invalid Ad request."),
    @RecentlyNonNull NO_FILL("Ad request successful, but no ad returned due to lack of ad inventory."),
    @RecentlyNonNull NETWORK_ERROR("A network error occurred."),
    @RecentlyNonNull INTERNAL_ERROR("There was an internal error.");

    private final String message;

    AdErrorCode(String message) {
        this.message = message;
    }

    @Override
    @RecentlyNonNull
    public String toString() {
        // The message is the whole string form, so the constant's name does not appear in logs.
        return message;
    }
}
