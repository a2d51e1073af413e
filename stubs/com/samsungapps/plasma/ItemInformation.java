// Stand-in for Samsung's Plasma in-app purchase SDK (not rebuilt): an item's information, of which
// this project uses none.
package com.samsungapps.plasma;

public class ItemInformation
{
}
