/* Stand-in for Google Play services' ConnectionResult (play-services-base): why a connection failed. */
package com.google.android.gms.common;

public final class ConnectionResult {
}
