// Stand-in for Amazon GameCircle (not rebuilt): the outcome of updateProgress.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

public class UpdateProgressResponse extends RequestResponse
{
}
