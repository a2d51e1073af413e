// Stand-in for Amazon GameCircle (not rebuilt): a request's answered response, handed to the callback
// as soon as it is set.
package com.amazon.ags.api;

public class AGResponseHandle<T>
{
    private final T response;

    public AGResponseHandle(T response)
    {
        this.response = response;
    }

    public void setCallback(AGResponseCallback<T> callback)
    {
        callback.onComplete(response);
    }
}
