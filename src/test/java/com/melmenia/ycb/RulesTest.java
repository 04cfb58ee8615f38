/*
 * Checks rules of the shared helpers as plain unit checks under Robolectric. It covers code and
 * name lookups on the config enums, sortable time text and its formats, phone checks, chained
 * colour spans, list serialisation and address text; each test stands alone.
 */
package com.melmenia.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.lib.address.AddressItem;
import com.lib.address.AddressUtils;
import com.lib.address.FullAddress;
import com.melmenia.ycb.config.Auth;
import com.melmenia.ycb.config.CarLength;
import com.melmenia.ycb.config.CarTonnage;
import com.melmenia.ycb.config.CarType;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the library that the screens rest on, where a screen cannot show a fault on its own. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void codesNeverLeadToNullAndClassesNormalise() {
		// An unknown code gives a fallback constant rather than null: 12345 maps to UNKNOWN and 99
		// to OTHER, while -1 for car types is its own UNLIMITED entry, apart from OTHER.
		assertEquals(NetCode.UNKNOWN, NetCode.valueOfCode(12345));
		assertEquals(Auth.OTHER, Auth.valueOfCode(99));
		assertEquals(CarType.OTHER, CarType.valueOfCode(99));
		assertEquals(CarType.UNLIMITED, CarType.valueOfCode(-1));
		// any length or load falls into the smallest class that holds it, the largest beyond
		assertEquals(CarLength.L9_6, CarLength.valueOfCode(9.0f));
		// 9.0 and 9.6 both land on L9_6, as 9.6 is the smallest class holding 9.0; 0 stays L0, and
		// a load of 100 passes every class and ends on T40.
		assertEquals(CarLength.L9_6, CarLength.valueOfCode(9.6f));
		assertEquals(CarLength.L0, CarLength.valueOfCode(0));
		assertEquals(CarTonnage.T40, CarTonnage.valueOfCode(100));
		// Each car type's name must lead back to that same type, so the names must be distinct; an
		// unknown tonnage name such as "?" falls to T0.
		for (CarType type : CarType.values()) {
			assertEquals(type, CarType.valueOfName(type.getName()));
		}
		assertEquals(CarTonnage.T0, CarTonnage.valueOfName("?"));
	}

	@Test
	public void timesSortAsTextAndParseBack() throws Exception {
		String now = Util.getTime();
		// Sleeping past a second makes the next time text differ, since the format keeps whole
		// seconds; a plain string compare must order the two, and the text must parse back within
		// five seconds of the clock.
		Thread.sleep(1100);
		assertTrue(Util.getTime().compareTo(now) > 0);
		assertTrue(Math.abs(Util.getTimeMillis(now) - System.currentTimeMillis()) < 5000);
		assertEquals("05-01 08:30", Util.formatDate("2024-05-01 08:30:00"));
		assertEquals("2024-05-01 08:30", Util.formatDate3("2024-05-01 08:30:00"));
		assertEquals("刚刚", Util.formatDate("刚刚"));
		// A past moment is over time, a far future one is not, and null counts as not over time.
		assertTrue(Util.isOverTime("2000-01-01 00:00:00"));
		assertFalse(Util.isOverTime("2999-01-01 00:00:00"));
		assertFalse(Util.isOverTime(null));
	}

	@Test
	public void textPhoneAndStoredPhones() {
		assertTrue(Util.isPhoneNumberValid("13800138000"));
		// Ten digits, a second digit of 2 and a dashed landline are each refused, while the eleven
		// digit 13800138000 passes.
		assertFalse(Util.isPhoneNumberValid("1380013800"));
		assertFalse(Util.isPhoneNumberValid("12800138000"));
		assertFalse(Util.isPhoneNumberValid("010-12345678"));
		// colour spans add up on the same text, as the pay dialog chains them
		SpannableString text = Util.formatColorOfStr("abcdef", 1, 0, 2);
		// Feeding the returned text back in adds a span over 3..5 and keeps the one over 0..2, so
		// two spans are found.
		text = Util.formatColorOfStr(text, 2, 3, 5);
		assertEquals(2, text.getSpans(0, 6, ForegroundColorSpan.class).length);
		ArrayList<String> phones = new ArrayList<String>(Arrays.asList("13800138000", "13900139000"));
		// The phone list survives the byte round trip intact, and null bytes give null.
		assertEquals(phones, Util.byteToObjext(Util.ObjectToByte(phones)));
		assertNull(Util.byteToObjext(null));
	}

	@Test
	public void addressTextForQueriesAndCarSources() {
		FullAddress guangzhou = new FullAddress(new AddressItem("广东省"), new AddressItem("广州市"));
		// One flag pair joins province and city with a dash, the other gives the city alone. A
		// city named like its province appears once, a missing city leaves the province, and a
		// null address gives empty text.
		assertEquals("广东省-广州市", AddressUtils.composeAddress(guangzhou, false, true));
		assertEquals("广州市", AddressUtils.composeAddress(guangzhou, true, false));
		assertEquals("北京市", AddressUtils.composeAddress(new FullAddress(new AddressItem("北京市"), new AddressItem("北京市")), false, true));
		assertEquals("广东省", AddressUtils.composeAddress(new FullAddress(new AddressItem("广东省"), null), false, true));
		assertEquals("", AddressUtils.composeAddress(null, true, false));
	}
}
