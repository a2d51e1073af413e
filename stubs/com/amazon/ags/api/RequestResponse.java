// Stand-in for Amazon GameCircle (not rebuilt): a request's outcome; the in-memory clients never fail.
package com.amazon.ags.api;

public class RequestResponse
{
    public boolean isError()
    {
        return false;
    }
}
