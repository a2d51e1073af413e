// Stand-in for the Amazon Mobile Ads targeting options (an ad service; not rebuilt): the placeholder
// banner targets no one, so it holds nothing.
package com.amazon.device.ads;

public class AdTargetingOptions
{
}
