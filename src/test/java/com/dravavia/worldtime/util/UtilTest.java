/*
 * Checks Util's offset and saving arithmetic through convertUnixTimeToString at fixed instants, so
 * the results do not depend on the clock.
 */
package com.dravavia.worldtime.util;

import static com.dravavia.worldtime.util.Util.convertUnixTimeToString;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.time.Instant;

public class UtilTest {
	static final String EU_START = "03-29 01:00", EU_END = "10-25 01:00";
	/**
	 * Sydney's start sorts after its end, which sends isDst down its wrap-around branch.
	 */
	static final String SYDNEY_START = "10-03 16:00", SYDNEY_END = "04-04 16:00";

	static long utc(String isoInstant) {
		return Instant.parse(isoInstant).getEpochSecond();
	}

	@Test
	public void northernSavingRunsFromStartUntilEnd() {
		assertEquals("13:00", convertUnixTimeToString(utc("2026-01-15T12:00:00Z"), 60, EU_START, EU_END));
		assertEquals("01:59", convertUnixTimeToString(utc("2026-03-29T00:59:00Z"), 60, EU_START, EU_END));
		// Exactly at the start saving is on, since isDst compares with >=: 01:00 UTC + 60 + 60
		// minutes = 03:00.
		assertEquals("03:00", convertUnixTimeToString(utc("2026-03-29T01:00:00Z"), 60, EU_START, EU_END));
		assertEquals("14:00", convertUnixTimeToString(utc("2026-07-01T12:00:00Z"), 60, EU_START, EU_END));
		assertEquals("02:59", convertUnixTimeToString(utc("2026-10-25T00:59:00Z"), 60, EU_START, EU_END));
		// Exactly at the end saving is off, since the end is compared with <: 01:00 + 60 = 02:00.
		assertEquals("02:00", convertUnixTimeToString(utc("2026-10-25T01:00:00Z"), 60, EU_START, EU_END));
	}

	@Test
	public void southernSavingSpansTheNewYear() {
		assertEquals("11:00", convertUnixTimeToString(utc("2026-01-01T00:00:00Z"), 600, SYDNEY_START, SYDNEY_END));
		assertEquals("10:00", convertUnixTimeToString(utc("2026-07-01T00:00:00Z"), 600, SYDNEY_START, SYDNEY_END));
		assertEquals("03:00", convertUnixTimeToString(utc("2026-10-03T16:00:00Z"), 600, SYDNEY_START, SYDNEY_END));
		// In the wrapped window the end of the year counts as saving too: 16:00 UTC + 600 + 60
		// minutes = 03:00 the next day.
		assertEquals("03:00", convertUnixTimeToString(utc("2026-12-31T16:00:00Z"), 600, SYDNEY_START, SYDNEY_END));
	}

	@Test
	public void fractionalAndNegativeOffsets() {
		assertEquals("05:30", convertUnixTimeToString(utc("2026-07-01T00:00:00Z"), 330, "", ""));
		assertEquals("05:45", convertUnixTimeToString(utc("2026-07-01T00:00:00Z"), 345, "", ""));
		assertEquals("19:00", convertUnixTimeToString(utc("2026-07-01T05:00:00Z"), -600, "", ""));
		// A negative offset with saving: 12:00 − 210 + 60 minutes = 09:30.
		assertEquals("09:30", convertUnixTimeToString(utc("2026-07-01T12:00:00Z"), -210, "03-08 05:30", "11-01 04:30"));
	}
}
