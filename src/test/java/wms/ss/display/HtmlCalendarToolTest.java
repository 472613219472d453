/*
 * Tests HtmlCalendarTool's month table, whose weeks run Sunday to Saturday. It starts the first
 * used day's week, fills empty cells and rows between used days, and finishes the last week. Past
 * days, today and first-of-month cells are styled, and the day cells stay right when several
 * threads draw at once. June 3 2030 is a Monday, which fixes the weekdays below.
 */
package wms.ss.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class HtmlCalendarToolTest {

	/**
	 * Clearing first zeroes the seconds and milliseconds; Calendar months count from 0, so the
	 * tests pass constants such as Calendar.JUNE.
	 */
	private static Date day(int month, int dayOfMonth) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2030, month, dayOfMonth, 10, 0);
		return cal.getTime();
	}

	private static int count(String html, String part) {
		// The -1 limit keeps trailing empty strings, so a part at the very end still counts: "ab"
		// split on "b" gives ["a", ""], which is 1.
		return html.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void fillsTheWeeksAroundUsedDays() {
		HtmlCalendarTool tool = new HtmlCalendarTool();
		Date wednesday = day(Calendar.JUNE, 5), friday = day(Calendar.JUNE, 7), julySecond = day(Calendar.JULY, 2);

		String start = tool.startCalendar(wednesday);
		assertTrue(start.startsWith("<table>\n <tr>"));
		// Starting on a Wednesday puts empty cells for Sunday, Monday and Tuesday before the used
		// day.
		assertEquals(3, count(start, HtmlCalendarTool.emptyBorder));
		assertEquals(1, count(start, HtmlCalendarTool.usedBorder));

		String sameWeek = tool.emptyTimeBetween(wednesday, friday);
		// Wednesday to Friday leaves only Thursday empty, within the same row.
		assertEquals(1, count(sameWeek, HtmlCalendarTool.emptyBorder));
		assertFalse(sameWeek.contains("<tr>"));
		assertEquals("", tool.emptyTimeBetween(friday, day(Calendar.JUNE, 7)));

		String weeksApart = tool.emptyTimeBetween(friday, julySecond);
		// Saturday June 8, three full weeks from June 9 to 29, then June 30 and July 1 give 1 + 21
		// + 2 = 24 empty cells; rows open on June 9, 16, 23 and 30.
		assertEquals(1 + 3 * 7 + 2, count(weeksApart, HtmlCalendarTool.emptyBorder));
		assertEquals(4, count(weeksApart, "<tr>"));
		assertEquals(1, count(weeksApart, HtmlCalendarTool.dayFirstDayOfMonthStyle));
		// The gap ends by opening the next used day's cell.
		assertTrue(weeksApart.endsWith(tool.startUsedDayFor(julySecond)));

		String end = tool.endCalendar(julySecond);
		// After Tuesday July 2, Wednesday to Saturday are padded, and the week and table are then
		// closed.
		assertEquals(4, count(end, HtmlCalendarTool.emptyBorder));
		assertTrue(end.endsWith(HtmlCalendarTool.endWeekCode + "</table>"));
	}

	@Test
	void stylesPastTodayAndFirstOfMonthCells() {
		HtmlCalendarTool tool = new HtmlCalendarTool();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);

		String past = tool.startEmptyDayFor(yesterday.getTime());
		assertTrue(past.contains("name=\"" + HtmlCalendarTool.pastDayTimingName + "\""));
		assertTrue(past.contains(HtmlCalendarTool.emptyPastDayCellStyle));
		String today = tool.startUsedDayFor(new Date());
		// Today's used cell carries the used-day style followed by the today style.
		assertTrue(today.contains(HtmlCalendarTool.usedDayCellStyle + " " + HtmlCalendarTool.cellTodayStyle));
		assertTrue(today.contains("name=\"" + HtmlCalendarTool.presentOrFutureDayTimingName + "\""));
		String firstOfMonth = tool.startEmptyDayFor(day(Calendar.JULY, 1));
		assertTrue(firstOfMonth.contains(HtmlCalendarTool.dayFirstDayOfMonthStyle));
		// A first-of-month cell also shows the month's name.
		assertTrue(firstOfMonth.contains(HtmlCalendarTool.monthFirstDayOfMonthStyle + "\">July<"));
	}

	@Test
	void drawsTheRightDaysForConcurrentRequests() throws Exception {
		ExecutorService requests = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> allRight = new ArrayList<>();
		for (int t = 0; t < 4; t++) {
			// Offsets match the SqlUtil test; each 90,000,000 ms (25 hour) step moves through
			// days, months and weekdays.
			long offset = t * 400_000_000_000L;
			allRight.add(requests.submit(() -> {
				// Each thread makes its own tool and formatter, so a wrong cell can only come from
				// state the tool instances share.
				HtmlCalendarTool tool = new HtmlCalendarTool();
				SimpleDateFormat own = new SimpleDateFormat("d MMMM EEEE");
				for (int i = 0; i < 20_000; i++) {
					Date d = new Date(offset + i * 90_000_000L);
					String cell = tool.startUsedDayFor(d);
					// The day number, month name and weekday must each show in its own span.
					for (String part : own.format(d).split(" "))
						if (!cell.contains(">" + part + "</span>"))
							return false;
				}
				return true;
			}));
		}
		for (Future<Boolean> right : allRight)
			assertTrue(right.get());
		requests.shutdown();
	}
}
