/* Stand-in for the Google Maps SDK's GroundOverlay (named as a field type only). */
package com.google.android.gms.maps.model;

public final class GroundOverlay {
}
