/* Stand-in for the Google Play licensing client's StrictPolicy (see LicenseChecker). */
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {
}
