// Stand-in for Amazon's in-app purchasing service (a billing service; not rebuilt): names one
// request and its answer.
package com.amazon.device.iap.model;

public final class RequestId
{
}
