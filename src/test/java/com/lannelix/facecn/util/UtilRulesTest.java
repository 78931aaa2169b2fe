/*
 * Plain JUnit checks of the URI encoder, the MD5 helper and the date helpers, run without
 * Robolectric.
 */
package com.lannelix.facecn.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules of the helpers every screen builds its requests and dates with. */
public class UtilRulesTest {

	@Test
	public void encodeURIComponentEncodesChineseAndSpacesAsTheServerDecodes() {
		// A space becomes %20, not "+".
		assertEquals("%E5%BC%A0%E5%B0%8F%E6%98%8E%20A", URIencode.encodeURIComponent("张小明 A"));
		// "+", "&" and "=" are escaped, while "!'()~" stay as they are. A null input gives "".
		assertEquals("a%2Bb%26c%3D!'()~", URIencode.encodeURIComponent("a+b&c=!'()~"));
		assertEquals("", URIencode.encodeURIComponent(null));
	}

	@Test
	public void md5IsThirtyTwoLowerHexDigits() throws Exception {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Encoder.encode("123456"));
	}

	@Test
	public void daysOfMonthAndWeekday() {
		assertEquals(29, CommonData.getDaysByYearMonth(2024, 2));
		// 2100 is divisible by 100 but not by 400, so it is not a leap year and February has 28
		// days.
		assertEquals(28, CommonData.getDaysByYearMonth(2100, 2));
		assertEquals(31, CommonData.getDaysByYearMonth(2026, 12));
		assertEquals("星期日", CommonData.getDayOfWeekByDate("2026-12-13"));
	}
}
