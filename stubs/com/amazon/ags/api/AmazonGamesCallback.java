// Stand-in for Amazon GameCircle (not rebuilt): how initialize answers.
package com.amazon.ags.api;

public interface AmazonGamesCallback
{
    void onServiceReady(AmazonGamesClient client);

    void onServiceNotReady(AmazonGamesStatus status);
}
