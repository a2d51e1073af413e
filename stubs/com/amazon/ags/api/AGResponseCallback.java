// Stand-in for Amazon GameCircle (not rebuilt): receives a request's response.
package com.amazon.ags.api;

public interface AGResponseCallback<T>
{
    void onComplete(T result);
}
