/* Stand-in for the Google Play licensing client's LicenseChecker: the store's licensing service and
 * the app's public key can't be had here, so every check answers dontAllow (not licensed). */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public synchronized void onDestroy() {
    }
}
