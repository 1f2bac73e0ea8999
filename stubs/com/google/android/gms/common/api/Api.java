/* Stand-in for Google Play services' Api (play-services-base): a service a client connects to. */
package com.google.android.gms.common.api;

public final class Api {
}
