// Stand-in for Google Play's licensing library (a licence service; not rebuilt): the obfuscator
// that MainActivity hands to the policy; nothing is stored, so it has nothing to do.
package com.google.android.vending.licensing;

public class AESObfuscator
{
    public AESObfuscator(byte[] salt, String applicationId, String deviceId)
    {
    }
}
