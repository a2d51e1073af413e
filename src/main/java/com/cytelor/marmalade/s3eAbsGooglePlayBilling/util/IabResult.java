package com.cytelor.marmalade.s3eAbsGooglePlayBilling.util;

/**
 * The outcome of a billing operation: the store's response code (0 is success; the helper's own
 * failures are negative) and a message.
 */
public class IabResult
{
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message)
    {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse()
    {
        return mResponse;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public boolean isSuccess()
    {
        return mResponse == 0;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    public String toString()
    {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
