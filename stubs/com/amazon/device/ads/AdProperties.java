// Stand-in for the Amazon Mobile Ads loaded-ad properties (an ad service; not rebuilt): the
// placeholder banner is an image-style banner.
package com.amazon.device.ads;

public class AdProperties
{
    public enum AdType
    {
        IMAGE_BANNER
    }

    public AdType getAdType()
    {
        return AdType.IMAGE_BANNER;
    }
}
