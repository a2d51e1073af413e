// Stand-in for Google Play's licensing library (a licence service; not rebuilt): the policy that
// MainActivity hands to the checker, which refuses whatever the policy.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy
{
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
    {
    }
}
