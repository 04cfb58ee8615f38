package com.melmenia.ycb.module.coin;

/**
 * Outcome of a payment request.
 */
public interface IPayCallback {
	void onSuccessed();

	void onError();
}
