/* Stand-in for the Google Play licensing client's Policy (see LicenseChecker). */
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 0x0231;
}
