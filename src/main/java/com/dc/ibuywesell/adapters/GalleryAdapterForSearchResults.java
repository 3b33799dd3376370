/*
 * A class with no fields or methods, adding no behaviour.
 */
package com.dc.ibuywesell.adapters;

public class GalleryAdapterForSearchResults
{

}
