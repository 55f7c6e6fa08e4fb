/* Stand-in for the Play licensing library's LicenseCheckerCallback (not on Maven Central). */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
