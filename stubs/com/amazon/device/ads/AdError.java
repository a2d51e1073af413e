// Stand-in for the Amazon Mobile Ads load error (an ad service; not rebuilt).
package com.amazon.device.ads;

public class AdError
{
    public enum ErrorCode
    {
        REQUEST_ERROR
    }

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message)
    {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }
}
