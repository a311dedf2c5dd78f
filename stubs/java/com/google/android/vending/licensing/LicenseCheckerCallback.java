/* Stand-in for the Google Play licensing client's callback interface (see LicenseChecker). */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
