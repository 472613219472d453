/*
 * Checks DataUtil's Blackboard key lookups, which skip rows whose row_status is 1. It also checks
 * its time helpers, which split a gap into days, hours, minutes, seconds and milliseconds and turn
 * that array into long text, short text or a color.
 */
package wms.ss.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static wms.ss.data.Fixture.user;

import blackboard.persist.Id;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DataUtilTest {

	@Test
	void looksUpBlackboardPrimaryKeys() throws Exception {
		assertEquals(42, DataUtil.getPkFromBbId(new Id(42)));

		int active = user("Al", "Active"), inactive = user("In", "Active");
		// row_status 1 makes the user inactive; inactive and unknown user ids, a quoted one
		// included, look up as 0.
		Fixture.exec("UPDATE users SET row_status = 1 WHERE pk1 = ?", inactive);
		assertEquals(active, DataUtil.getUserPkFromUserId("u" + active));
		assertEquals(0, DataUtil.getUserPkFromUserId("u" + inactive));
		assertEquals(0, DataUtil.getUserPkFromUserId("O'Hara"));

		int course = Fixture.course(), closed = Fixture.course();
		Fixture.exec("UPDATE course_main SET row_status = 1 WHERE pk1 = ?", closed);
		assertEquals(course, DataUtil.getCoursePkFromCourseId("C" + course));
		assertEquals(0, DataUtil.getCoursePkFromCourseId("C" + closed));
		// A lower-case substring still finds the course id, so matching ignores case; a closed
		// course gives an empty array, not null.
		assertArrayEquals(new String[] { "C" + course }, DataUtil.getCourseIdListFromSubstring("c" + course));
		assertArrayEquals(new String[0], DataUtil.getCourseIdListFromSubstring("c" + closed));
	}

	/** A time array of dateDifference's form. */
	private static int[] time(int days, int hours, int minutes) {
		return new int[] { days, hours, minutes, 0, 0 };
	}

	@Test
	void splitsADateDifferenceIntoUnits() {
		long ms = 2 * DataUtil.MILLISECONDS_IN_DAY + 3 * DataUtil.MILLISECONDS_IN_HOUR
				+ 4 * DataUtil.MILLISECONDS_IN_MINUTE + 5 * DataUtil.MILLISECONDS_IN_SECOND + 6;
		// A gap of 2 days, 3 hours, 4 minutes, 5 seconds and 6 ms yields {2, 3, 4, 5, 6}; only the
		// difference matters, so the 1000 ms base cancels out.
		assertArrayEquals(new int[] { 2, 3, 4, 5, 6 }, DataUtil.dateDifference(new Date(1000), new Date(1000 + ms)));
		Calendar earlier = Calendar.getInstance(), later = (Calendar) earlier.clone();
		later.add(Calendar.MINUTE, 90);
		// The Calendar overload splits the same way: 90 minutes becomes 1 hour 30 minutes.
		assertArrayEquals(new int[] { 0, 1, 30, 0, 0 }, DataUtil.dateDifference(earlier, later));
	}

	@Test
	void describesTimeInLongAndShortText() {
		// Each unit is pluralised on its own and followed by a space, and zero units are left out,
		// so all zeros give an empty string.
		assertEquals("2 days 3 hours 4 minutes ", DataUtil.getTimingText(time(2, 3, 4)));
		assertEquals("1 day 1 hour 1 minute ", DataUtil.getTimingText(time(1, 1, 1)));
		assertEquals("", DataUtil.getTimingText(time(0, 0, 0)));

		// Short text keeps days alone, drops 30 minutes after 5 hours but keeps 45 after 1 hour,
		// and turns 3 minutes into NOW!.
		assertEquals("2 days ", DataUtil.getTimingShortText(time(2, 3, 4)));
		assertEquals("1 day ", DataUtil.getTimingShortText(time(1, 5, 0)));
		assertEquals("5 hours ", DataUtil.getTimingShortText(time(0, 5, 30)));
		assertEquals("1 hour 45 min ", DataUtil.getTimingShortText(time(0, 1, 45)));
		assertEquals("1 hour ", DataUtil.getTimingShortText(time(0, 1, 0)));
		assertEquals("10 minutes ", DataUtil.getTimingShortText(time(0, 0, 10)));
		assertEquals("NOW!", DataUtil.getTimingShortText(time(0, 0, 3)));
	}

	@Test
	void colorsTimeByHowNearItIs() {
		// The samples step down from 2 days to 10 minutes, with one color each.
		assertEquals(DataUtil.TIMING_COLOR_DISTANT, DataUtil.getTimingColor(time(2, 0, 0)));
		assertEquals(DataUtil.TIMING_COLOR_APPROACHING, DataUtil.getTimingColor(time(1, 0, 0)));
		assertEquals(DataUtil.TIMING_COLOR_TODAY, DataUtil.getTimingColor(time(0, 2, 0)));
		assertEquals(DataUtil.TIMING_COLOR_IMMINENT, DataUtil.getTimingColor(time(0, 1, 11)));
		assertEquals(DataUtil.TIMING_COLOR_NOW, DataUtil.getTimingColor(time(0, 0, 10)));
	}
}
