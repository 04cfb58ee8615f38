/*
 * Builds a list of 20 sample Cargo objects. Text fields are derived from the loop index, numeric
 * fields are random, and every date comes from Util.getDate().
 */
package com.melmenia.ycb.car.test;

import com.melmenia.ycb.car.model.Cargo;
import com.melmenia.ycb.util.Util;

import java.util.ArrayList;
import java.util.Random;

public class OrderHelper {
	private static Random random = new Random();
	public static ArrayList<Cargo> getCargos() {
		ArrayList<Cargo> cargos = new ArrayList<>();
		
		for (int i = 0; i < 20; i++) {
			Cargo cargo = new Cargo();
			// Draws from the full int range, so any int value, including negatives, can appear.
			cargo.setCarLength(random.nextInt());
			cargo.setCarType(random.nextInt(2));
			cargo.setConsignee("收货人"+i);
			// The suffix is 0 to 9999 with no padding, so the length varies, for example 7 gives
			// "1502131237".
			cargo.setConsigneePhoneNumber("150213123"+random.nextInt(10000));
			cargo.setCreateTime(Util.getDate());
			cargo.setEndAddress("endAddress"+i);
			cargo.setEndTon(random.nextInt(5));
			cargo.setGoodsName("商品名"+i);
			cargo.setId("id"+i);
			cargo.setName("name"+i);
			cargo.setNote("note"+i);
			cargo.setOrderId("orderId"+i);
			cargo.setPayId(i);
			cargo.setPaymentMode(random.nextInt(3));
			cargo.setPhoneNumber("138934242"+random.nextInt(32424));
			// Sums a float in [0,1) and an int from 0 to 99, giving a value in [0,100).
			cargo.setPrice(random.nextFloat()+random.nextInt(100));
			cargo.setReceiptGoodsAddress("收货地址"+i);
			cargo.setVolume(random.nextFloat()+random.nextInt(10));
			cargo.setValidTime(Util.getDate());
			cargo.setUpdateTime(Util.getDate());
			cargo.setUnit(random.nextInt(3));
			// nextInt(1) can only return 0, so every cargo gets type 0.
			cargo.setType(random.nextInt(1));
			cargo.setStartTon(random.nextFloat()+random.nextInt(2));
			
			cargos.add(cargo);
		}
		
		return cargos;
	}

}
