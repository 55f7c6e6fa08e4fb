/*
 * Stand-in for the Play licensing library's LicenseChecker and the licence server behind it: the
 * server always refuses, so every check answers dontAllow(NOT_LICENSED), on a background thread as
 * the library does.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        }).start();
    }
}
