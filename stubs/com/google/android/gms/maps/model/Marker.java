/* Stand-in for Google Maps' Marker (play-services-maps): a marker that a map holds. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class Marker {
    private final LatLng position;
    private final String snippet;
    private final Bitmap icon;

    /** Made by the map's addMarker. */
    public Marker(MarkerOptions options) {
        position = options.position;
        snippet = options.snippet;
        icon = options.icon == null ? null : options.icon.bitmap;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The marker's image; null for the default pin. */
    public Bitmap getIcon() {
        return icon;
    }
}
