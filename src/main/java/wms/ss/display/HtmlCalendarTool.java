/*
 * Builds an HTML table calendar one week row at a time, with a thick-bordered cell for each day
 * that has content and medium-bordered filler cells for the days between. A caller calls
 * startCalendar with the first day, then emptyTimeBetween for each next day, then endCalendar with
 * the last day. The first two return with that day's cell still open at its paragraph, so the
 * caller appends the day's text between calls, and the next call closes the cell with
 * endDayCellCode. Days are compared by their yyyy/MM/dd text, so the time of day never matters.
 * Each cell's styles pass from the start methods to createDayStart through the cur*Style fields.
 */
package wms.ss.display;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import wms.ss.db.SqlUtil;

public class HtmlCalendarTool {

	public static String pastDayTimingName = "pastDay";
	public static String presentOrFutureDayTimingName = "presentOrFutureDay";
	public static String fontFamilyCss = " font-family:arial,sans-serif;";
	// basic styles
	public static String pastColor		= "gray";
	public static String pendingColor	= "black";
	public static String firstOfMonthColor	= "blue";
	public static String emptyBorder	= "medium solid";
	public static String usedBorder		= "thick solid";
	public static String dayOfMonthFontSize		= "24pt";
	public static String monthFontSize			= "10pt";
	public static String dayOfWeekFontSize		= "8pt";
	public static String dayTextFontSize		= "8pt";
	// calculated styles
	public static String emptyPastDayCellStyle			= "border:" + emptyBorder + " " + pastColor + ";";
	public static String emptyDayCellStyle				= "border:" + emptyBorder + " " + pendingColor + ";";
	public static String emptyPastDayDayOfMonthStyle	= "float:left; font-weight:bold; font-size:" + dayOfMonthFontSize + ";" + fontFamilyCss + " color:" + pastColor + ";";
	public static String emptyDayDayOfMonthStyle		= "float:left; font-weight:bold; font-size:" + dayOfMonthFontSize + ";" + fontFamilyCss + " color:" + pendingColor + ";";
	public static String emptyPastDayDayOfWeekStyle		= "font-size: " + dayOfWeekFontSize + "; color: " + pastColor + ";" + fontFamilyCss;
	public static String emptyDayDayOfWeekStyle			= "font-size: " + dayOfWeekFontSize + "; color: " + pendingColor + ";" + fontFamilyCss;
	public static String emptyPastDayMonthStyle			= "font-size: " + monthFontSize + "; color: " + pastColor + ";" + fontFamilyCss;
	public static String emptyDayMonthStyle				= "font-size: " + monthFontSize + "; color: " + pendingColor + ";" + fontFamilyCss;
	public static String usedPastDayCellStyle			= "border:" + usedBorder + " " + pastColor + ";";
	public static String usedDayCellStyle				= "border:" + usedBorder + " " + pendingColor + ";";
	public static String usedPastDayDayOfMonthStyle		= "float:left; font-weight:bold; font-size:" + dayOfMonthFontSize + ";" + fontFamilyCss + " color:" + pastColor + ";";
	public static String usedDayDayOfMonthStyle			= "float:left; font-weight:bold; font-size:" + dayOfMonthFontSize + ";" + fontFamilyCss + " color:" + pendingColor + ";";
	public static String usedPastDayDayOfWeekStyle		= "font-size: " + dayOfWeekFontSize + "; color: " + pastColor + ";" + fontFamilyCss;
	public static String usedDayDayOfWeekStyle			= "font-size: " + dayOfWeekFontSize + "; color: " + pendingColor + ";" + fontFamilyCss;
	public static String usedPastDayMonthStyle			= "font-size: " + monthFontSize + "; color: " + pastColor + ";" + fontFamilyCss;
	public static String usedDayMonthStyle				= "font-size: " + monthFontSize + "; color: " + pendingColor + ";" + fontFamilyCss;
	public static String pastDayTextStyle				= "font-size:" + dayTextFontSize + "; color:" + pastColor + ";" + fontFamilyCss;
	public static String dayTextStyle					= "font-size:" + dayTextFontSize + "; color:" + pendingColor + ";" + fontFamilyCss;
	/**
	 * Used for the first day of a month in both empty and used cells, past or not, and replaces
	 * only the day-of-month and month styles.
	 */
	public static String dayFirstDayOfMonthStyle		= "float:left; font-weight:bold; font-size:" + dayOfMonthFontSize + ";" + fontFamilyCss + " color:" + firstOfMonthColor + ";";
	public static String monthFirstDayOfMonthStyle		= "font-size: " + monthFontSize + "; color: " + firstOfMonthColor + ";" + fontFamilyCss;

	public static String cellTodayStyle		= "background-color:#BBFFBB;";
	
	public static String dayCellWidth = "100";

	/**
	 * Closes the paragraph, div and cell that createDayStart leaves open; each open day cell needs
	 * one of these before the next cell or row starts.
	 */
	public static String endDayCellCode	= 
		"  </p>\n" +
		"  </div>\n" +
		"  </td>\n";
	public static String beginWeekCode	= "\n <tr>";
	public static String endWeekCode	= " </tr>\n";
	// internal
	public static SimpleDateFormat downToDayDateFormatter = new SqlUtil.SharedDateFormat("yyyy/MM/dd");
	public static SimpleDateFormat dayOfMonthDateFormatter = new SqlUtil.SharedDateFormat("d");
	public static SimpleDateFormat dayOfWeekDateFormatter = new SqlUtil.SharedDateFormat("EEEE");
	public static SimpleDateFormat monthFormatter = new SqlUtil.SharedDateFormat("MMMM");
	public static SimpleDateFormat hourMinFormatter = new SqlUtil.SharedDateFormat("h:mm");
	public static SimpleDateFormat hourMinAmPmFormatter = new SqlUtil.SharedDateFormat("h:mm a");

	/**
	 * The loops below walk DAY_OF_WEEK down while it is greater than firstDayOfWeek and up while
	 * it is less than lastDayOfWeek, so they take these two values as the ends of Calendar's 1 to
	 * 7 range.
	 */
	private int firstDayOfWeek = Calendar.SUNDAY;
	private int lastDayOfWeek = Calendar.SATURDAY;
	// internal
	private String curCellStyle		= "";
	private String curDayOfMonthStyle		= "";
	private String curMonthStyle			= "";
	private String curDayDayOfWeekStyle		= "";
	private String curDayTextStyle		= "";

	/**
	 * Opens the table and the first row, fills the row with empty cells from Sunday up to the day
	 * before firstDay, and leaves firstDay's cell open for its text.
	 */
	public String startCalendar (Date firstDay){
		return "<table>" +	beginWeekCode + 
							emptyDaysFromBeginningOfWeek(firstDay) + 
							startUsedDayFor(firstDay);
	}

	/**
	 * Closes lastDay's open cell, pads its row with empty cells through Saturday unless lastDay is
	 * a Saturday, and closes the row and the table.
	 */
	public String endCalendar (Date lastDay){
		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(lastDay);
		if (fromCal.get(Calendar.DAY_OF_WEEK) == lastDayOfWeek)
			return	endDayCellCode +
					endWeekCode + "</table>";
		else
			return 	endDayCellCode +
					emptyDaysToEndOfWeek(fromCal.getTime()) +
					endWeekCode + "</table>";
	}

	/**
	 * Closes fromDay's open cell and opens tilDay's cell, with empty cells for the days strictly
	 * between them, breaking rows at week ends. On the same day it returns nothing, leaving the
	 * open cell to take more text.
	 */
	public String emptyTimeBetween(Date fromDay, Date tilDay){
		// return empty if from day same as to day
		// since we don't want weird print out of 1 blank day.
		if (downToDayDateFormatter.format(fromDay).equals(downToDayDateFormatter.format(tilDay)))
			return "";
		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(fromDay);
		Calendar tilCal = Calendar.getInstance();
		tilCal.setTime(tilDay);
		// Seven days before tilDay; fromDay falling after this means the two days are less than a
		// week apart.
		Calendar comparingTilCal = Calendar.getInstance();
		comparingTilCal.setTime(tilDay);
		comparingTilCal.add(Calendar.DAY_OF_MONTH, -7);
		//
		// handle close scenarii
		// if less than a week away AND same week.
		if (tilCal.get(Calendar.DAY_OF_WEEK) > fromCal.get(Calendar.DAY_OF_WEEK)
				&& fromCal.after(comparingTilCal)){
			// Same-week case, for example fromDay Tuesday the 3rd and tilDay Friday the 6th: from
			// Wednesday, emptyDaysBetween emits Wednesday and Thursday, then Friday's cell opens
			// in the same row.
			fromCal.add(Calendar.DATE, 1);
			return 	endDayCellCode +
					emptyDaysBetween(fromCal.getTime(),tilDay) +
					startUsedDayFor(tilDay);			
		}
		//
		// ELSE handle far away scenarii.
		String theHtml = 
			endDayCellCode +
			emptyDaysToEndOfWeek(fromCal.getTime()) +
			endWeekCode;
		// get to beginning of week 
		while (fromCal.get(Calendar.DAY_OF_WEEK) > firstDayOfWeek)
			fromCal.add(Calendar.DAY_OF_MONTH, -1);
		// jump one week ahead
		fromCal.add(Calendar.DAY_OF_MONTH, 7);
		// get to beginning of week for last day
		comparingTilCal.setTime(tilDay);
		// Far case, for example fromDay Friday and tilDay the next Tuesday: the row is padded with
		// Saturday, fromCal goes back to Friday's Sunday and then a week ahead to Tuesday's
		// Sunday, which equals this one, so no empty week is added and the new row gets an empty
		// Sunday and Monday before Tuesday opens.
		while (comparingTilCal.get(Calendar.DAY_OF_WEEK) > firstDayOfWeek)
			comparingTilCal.add(Calendar.DAY_OF_MONTH, -1);
		// now, one week at a time, fill the empty weeks until we
		// reach the week of the last day.
		while (downToDayDateFormatter.format(fromCal.getTime()).compareTo(downToDayDateFormatter.format(comparingTilCal.getTime())) < 0) {
			// Each pass adds a whole empty row for a week lying fully between the two days' weeks;
			// fromCal stays on a Sunday, so its text reaches the target Sunday exactly.
			theHtml += emptyWeekStartingOn(fromCal.getTime());
			// forward a week
			fromCal.add(Calendar.DAY_OF_MONTH, 7);
		}
		// finally, add the empty days before the last day in its week
		theHtml += 
			beginWeekCode +
			emptyDaysFromBeginningOfWeek(tilDay) +
			startUsedDayFor(tilDay);
		return theHtml;
	}

	/**
	 * Emits a full row of seven empty cells beginning on fromDay, wrapped in its own row tags.
	 */
	public String emptyWeekStartingOn(Date fromDay){
		String theHtml = beginWeekCode;
		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(fromDay);
		for (int i = 0; i < 7; i++){
			theHtml += emptyDayFor(fromCal.getTime());
			fromCal.add(Calendar.DATE, 1);
		}
		theHtml += endWeekCode;
		return theHtml;
	}

	/**
	 * Emits empty cells for the half-open range from fromDay up to but not including tilDay, and
	 * nothing when fromDay falls on or after tilDay.
	 */
	public String emptyDaysBetween(Date fromDay, Date tilDay){
		String theHtml = "";
		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(fromDay);
		Calendar tilCal = Calendar.getInstance();
		tilCal.setTime(tilDay);
		while (downToDayDateFormatter.format(fromCal.getTime()).compareTo(downToDayDateFormatter.format(tilCal.getTime())) < 0) {
			theHtml += emptyDayFor(fromCal.getTime());
			fromCal.add(Calendar.DATE, 1);			
		}
		return theHtml;
	}

	/**
	 * Emits empty cells for the days after fromDay through Saturday, for example Thursday, Friday
	 * and Saturday when fromDay is a Wednesday.
	 */
	public String emptyDaysToEndOfWeek(Date fromDay){
		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(fromDay);
		Calendar tilCal = Calendar.getInstance();
		tilCal.setTime(fromDay);
		if (tilCal.get(Calendar.DAY_OF_WEEK) == lastDayOfWeek)
			return "";
		while (tilCal.get(Calendar.DAY_OF_WEEK) < lastDayOfWeek)
			tilCal.add(Calendar.DAY_OF_MONTH, 1);
		// Both ends move one day on: the start so fromDay's own cell is not repeated, the end to
		// the following Sunday so that the excluded end of emptyDaysBetween still lets Saturday
		// in.
		tilCal.add(Calendar.DATE, 1);
		fromCal.add(Calendar.DATE, 1);
		return	emptyDaysBetween(fromCal.getTime(),tilCal.getTime());
	}

	/**
	 * Emits empty cells from the Sunday of tilDay's week up to the day before it, and nothing when
	 * tilDay is a Sunday.
	 */
	public String emptyDaysFromBeginningOfWeek(Date tilDay){
		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(tilDay);
		while (fromCal.get(Calendar.DAY_OF_WEEK) > firstDayOfWeek)
			fromCal.add( Calendar.DAY_OF_MONTH, -1);
		return emptyDaysBetween(fromCal.getTime(),tilDay);
	}

	/**
	 * A complete, closed filler cell for a day with no content.
	 */
	public String emptyDayFor(Date forDay){
		return	startEmptyDayFor(forDay) + endDayCellCode;
	}

	/**
	 * Picks the empty-cell styles for forDay, then opens its cell. Styles layer in order: pending
	 * styles first, past-day styles if forDay is before today by the clock at this call, today's
	 * background added to the border if it is today, and the first-of-month colour last so it
	 * overrides the past grey.
	 */
	public String startEmptyDayFor(Date forDay){
		curCellStyle		= emptyDayCellStyle;
		curDayOfMonthStyle = emptyDayDayOfMonthStyle;
		curMonthStyle = emptyDayMonthStyle;
		curDayDayOfWeekStyle = emptyDayDayOfWeekStyle;
		curDayTextStyle = dayTextStyle;
		// handle present day cells styles
		String forDayStr = downToDayDateFormatter.format(forDay);
		// Negative when forDay is before today, zero when it is today.
		int compareRes = forDayStr.compareTo(downToDayDateFormatter.format(Calendar.getInstance().getTime()));
		// if somewhere in past cells, set as if past cells, even though not done
		if (compareRes < 0){
			curCellStyle		= emptyPastDayCellStyle;
			curDayOfMonthStyle = emptyPastDayDayOfMonthStyle;
			curMonthStyle = emptyPastDayMonthStyle;
			curDayDayOfWeekStyle = emptyPastDayDayOfWeekStyle;
			curDayTextStyle = pastDayTextStyle;
		} else if (compareRes == 0)
			curCellStyle		= emptyDayCellStyle + " " + cellTodayStyle;
		// handle first day of month cells styles
		if ((dayOfMonthDateFormatter.format(forDay)).equalsIgnoreCase("1")){
			curDayOfMonthStyle = dayFirstDayOfMonthStyle;
			curMonthStyle = monthFirstDayOfMonthStyle;
		}
		return 	
		createDayStart(dayOfMonthDateFormatter.format(forDay),
					   monthFormatter.format(forDay),
					   dayOfWeekDateFormatter.format(forDay));
	}

	/**
	 * Same layering as startEmptyDayFor but with the thick used border; the cell stays open for
	 * the caller's text.
	 */
	public String startUsedDayFor(Date forDay){
		curCellStyle		= usedDayCellStyle;
		curDayOfMonthStyle = usedDayDayOfMonthStyle;
		curMonthStyle = usedDayMonthStyle;
		curDayDayOfWeekStyle = usedDayDayOfWeekStyle;
		curDayTextStyle = dayTextStyle;
		// handle present day cells styles
		String forDayStr = downToDayDateFormatter.format(forDay);
		int compareRes = forDayStr.compareTo(downToDayDateFormatter.format(Calendar.getInstance().getTime()));
		// if somewhere in past cells, set as if past cells, even though not done
		if (compareRes < 0){
			curCellStyle		= usedPastDayCellStyle;
			curDayOfMonthStyle = usedPastDayDayOfMonthStyle;
			curMonthStyle = usedPastDayMonthStyle;
			curDayDayOfWeekStyle = usedPastDayDayOfWeekStyle;
			curDayTextStyle = pastDayTextStyle;
		} else if (compareRes == 0)
			curCellStyle		= usedDayCellStyle + " " + cellTodayStyle;
		// handle first day of month cells styles
		if ((dayOfMonthDateFormatter.format(forDay)).equalsIgnoreCase("1")){
			curDayOfMonthStyle = dayFirstDayOfMonthStyle;
			curMonthStyle = monthFirstDayOfMonthStyle;
		}
		return 	
			createDayStart(dayOfMonthDateFormatter.format(forDay),
						   monthFormatter.format(forDay),
						   dayOfWeekDateFormatter.format(forDay));
		}

	/**
	 * Writes the cell, div and spans for one day from the cur*Style fields and leaves the
	 * paragraph open for the day's text.
	 */
	private String createDayStart(String dayOfMonth, String month, String dayOfWeek){
		String dayTimingName = presentOrFutureDayTimingName;
		// The div is named pastDay only when the text style equals the past one, which the start
		// methods set for days before today.
		if (curDayTextStyle.equals(pastDayTextStyle))
			dayTimingName = pastDayTimingName;
		return
			" <td valign=\"top\" align=\"left\" width=\"" + dayCellWidth + "\" style=\"" + curCellStyle + "\">\n" +
			" <div name=\"" + dayTimingName + "\">\n" +
			"  <span style=\"" + curDayOfMonthStyle + "\">" + dayOfMonth + "</span>\n" +
			"  <span style=\"" + curMonthStyle + "\">" + month + "</span><br>\n" +
			"  <span style=\"" + curDayDayOfWeekStyle + "\">" + dayOfWeek + "</span><br>\n" +
			"  <p style=\"" + curDayTextStyle + "\">\n";
	}

	/**
	 * Expose the styles chosen for the most recently started cell.
	 */
	public String getCurCellStyle() {
		return curCellStyle;
	}

	public void setCurCellStyle(String curCellStyle) {
		this.curCellStyle = curCellStyle;
	}

	public String getCurDayOfMonthStyle() {
		return curDayOfMonthStyle;
	}

	public void setCurDayOfMonthStyle(String curDayOfMonthStyle) {
		this.curDayOfMonthStyle = curDayOfMonthStyle;
	}

	public String getCurMonthStyle() {
		return curMonthStyle;
	}

	public void setCurMonthStyle(String curMonthStyle) {
		this.curMonthStyle = curMonthStyle;
	}

	public String getCurDayDayOfWeekStyle() {
		return curDayDayOfWeekStyle;
	}

	public void setCurDayDayOfWeekStyle(String curDayDayOfWeekStyle) {
		this.curDayDayOfWeekStyle = curDayDayOfWeekStyle;
	}

	public String getCurDayTextStyle() {
		return curDayTextStyle;
	}

	public void setCurDayTextStyle(String curDayTextStyle) {
		this.curDayTextStyle = curDayTextStyle;
	}

}
