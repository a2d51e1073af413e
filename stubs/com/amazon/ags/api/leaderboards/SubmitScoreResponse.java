// Stand-in for Amazon GameCircle (not rebuilt): the outcome of submitScore.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

public class SubmitScoreResponse extends RequestResponse
{
}
