// Stand-in for Play services' ClientSettings: the stand-in clients need no account or scopes, so it carries nothing.
package com.google.android.gms.common.internal;

public final class ClientSettings {
}
