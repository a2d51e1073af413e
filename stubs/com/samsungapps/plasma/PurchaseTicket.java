// Stand-in for Samsung's Plasma in-app purchase SDK (not rebuilt): a started purchase's ticket, of
// which this project uses none.
package com.samsungapps.plasma;

public class PurchaseTicket
{
}
