// Stand-in for Amazon's in-app purchasing service (a billing service; not rebuilt): the answer
// to a purchase, successful when it carries a receipt.
package com.amazon.device.iap.model;

public final class PurchaseResponse
{
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestId requestId;
    private final Receipt receipt;

    public PurchaseResponse(RequestId requestId, Receipt receipt)
    {
        this.requestId = requestId;
        this.receipt = receipt;
    }

    public RequestId getRequestId()
    {
        return requestId;
    }

    public RequestStatus getRequestStatus()
    {
        return receipt != null ? RequestStatus.SUCCESSFUL : RequestStatus.FAILED;
    }

    public Receipt getReceipt()
    {
        return receipt;
    }
}
