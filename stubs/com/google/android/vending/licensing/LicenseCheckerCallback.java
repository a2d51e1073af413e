// Stand-in for Google Play's licensing library (a licence service; not rebuilt): what the
// checker answers to.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
    void dontAllow(int policyReason);
}
