package com.melmenia.ycb.module.coin;

/**
 * Coin balance, in hundredths (1250 is 12.5 coins): the whole count and the part not held by
 * unpaid orders.
 */
public class CloudCoin {
	private int count;
	private int usefulCount;

	public CloudCoin(int count, int usefulCount) {
		this.count = count;
		this.usefulCount = usefulCount;
	}

	public int getCount() {
		return count;
	}

	public int getUsefulCount() {
		return usefulCount;
	}
}
