/* Stand-in for the Google Maps SDK's UiSettings: holds the gesture switch. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean rotateGestures = true;

    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public boolean isRotateGesturesEnabled() { return rotateGestures; }
}
