package com.lib.address;

/**
 * Receives a chosen or located address on the UI thread; it may be null or have no province.
 */
public interface IAddressSelectedCallback {
	void onSelected(FullAddress address);
}
