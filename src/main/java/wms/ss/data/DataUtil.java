package wms.ss.data;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import wms.ss.db.Connect;
import wms.ss.db.SqlUtil;

/**
 * Various data-level utilities.
 */
public class DataUtil
	{
	/**
	 * Get the primary key from a blackboard Id.
	 * 
	 * @param theId	Blackboard Id, in the form _PK_UNIQUEIDPART
	 * @return		The primary key portion of the Id, in numeric form.
	 */
	public static int getPkFromBbId (Id theId)
		{
		String pkStr = theId.toExternalString();
		return Integer.parseInt(pkStr.substring(1, pkStr.indexOf('_', 1)));
		}

	/**
	 * Get the primary key from a user id string.
	 * 
	 * @param userIdStr	Id of the user to look up
	 * @return			Primary key of the requested user (eg 46)
	 */
	public static int getUserPkFromUserId (String userIdStr)
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		String sqlText =
			"SELECT pk1 " +
			"FROM users " +
			"WHERE user_id = '" + userIdStr.replaceAll("\'", "\'\'") + "' " +
			"AND row_status = 0";
		return SqlUtil.runSqlGetIntField(sqlText, "pk1");
		}

	/**
	 * Get the primary key from a course id string.
	 * 
	 * @param courseIdStr	Id of the course to look up (eg SEN0000-R1400-142-F006)
	 * @return				Primary key of the requested course (eg 46)
	 */
	public static int getCoursePkFromCourseId (String courseIdStr)
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		String sqlText =
			"SELECT pk1 " +
			"FROM course_main " +
			"WHERE course_id = '" + courseIdStr.replaceAll("\'", "\'\'") + "' " +
			"AND row_status = 0";
		return SqlUtil.runSqlGetIntField(sqlText, "pk1");
		}

	/**
	 * Get the a list of Course ids of active courses that contain the given substring.
	 * 
	 * @param courseIdSubstring	Substring to look for in Id
	 * @return			Course ids of the matching courses, in an array
	 */
	public static String[] getCourseIdListFromSubstring (String courseIdSubstring)
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		String sqlText =
			"SELECT course_id " +
			"FROM course_main " +
			"WHERE UPPER(course_id) like '%" + courseIdSubstring.toUpperCase().replaceAll("\'", "\'\'") + "%' " +
			"AND row_status = 0";
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);
		Statement sql = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		ArrayList idList = new ArrayList(20);
		try
			{
			ResultSet res = sql.executeQuery(sqlText);
			while (res.next())
				idList.add(res.getString("course_id"));
			}
		finally
			{
			sql.close();
			if (bbConnMgr != null)	bbConnMgr.releaseConnection(conn);
			}
		String[] ret = new String[idList.size()];
		for (int i = 0; i < idList.size(); i++)
			ret[i] = (String)idList.get(i);
		return ret;
		}

	// Useful constants to get the elements of the time difference array, and to
	// calculate conversions from one unit into others.
	public static int IDX_DAYS					= 0;
	public static int IDX_HOURS					= 1;
	public static int IDX_MINUTES				= 2;
	public static int IDX_SECONDS				= 3;
	public static int IDX_MILLISECONDS			= 4;
	public static long MILLISECONDS_IN_SECOND	= 1000;
	public static long MILLISECONDS_IN_MINUTE	= MILLISECONDS_IN_SECOND * 60;
	public static long MILLISECONDS_IN_HOUR		= MILLISECONDS_IN_MINUTE * 60;
	public static long MILLISECONDS_IN_DAY		= MILLISECONDS_IN_HOUR   * 24;

	/**
	 * Date difference calculator taking Calendar objects as parameters
	 * 
	 * @param earlierDate	Earlier date object (order doesn't really matter)
	 * @param laterDate		Later date object (order doesn't really matter)
	 * @return				array of date difference integers:
	 * 							return[DataUtil.IDX_DAYS]
	 * 							return[DataUtil.IDX_HOURS]
	 * 							return[DataUtil.IDX_MINUTES]
	 * 							return[DataUtil.IDX_SECONDS]
	 * 							return[DataUtil.IDX_MILLISECONDS]
	 */
	public static int[] dateDifference (Calendar earlierDate, Calendar laterDate)
		{
		return dateDifference(earlierDate.getTime(), laterDate.getTime());
		}

	/**
	 * Date difference calculator
	 * 
	 * @param earlierDate	Earlier date object (order doesn't really matter)
	 * @param laterDate		Later date object (order doesn't really matter)
	 * @return				array of date difference integers:
	 * 							return[DataUtil.IDX_DAYS]
	 * 							return[DataUtil.IDX_HOURS]
	 * 							return[DataUtil.IDX_MINUTES]
	 * 							return[DataUtil.IDX_SECONDS]
	 * 							return[DataUtil.IDX_MILLISECONDS]
	 */
	public static int[] dateDifference (Date earlierDate, Date laterDate)
		{
		int[] returnValues	= new int[5];
		long earlyMs		= earlierDate.getTime();
		long lateMs			= laterDate.getTime();
		long timeDiff		= lateMs - earlyMs;
		returnValues[IDX_DAYS] = (int)(timeDiff / MILLISECONDS_IN_DAY);
		timeDiff %= MILLISECONDS_IN_DAY;
		returnValues[IDX_HOURS] = (int)(timeDiff / MILLISECONDS_IN_HOUR);
		timeDiff %= MILLISECONDS_IN_HOUR;
		returnValues[IDX_MINUTES] = (int)(timeDiff / MILLISECONDS_IN_MINUTE);
		timeDiff %= MILLISECONDS_IN_MINUTE;
		returnValues[IDX_SECONDS] = (int)(timeDiff / MILLISECONDS_IN_SECOND);
		timeDiff %= MILLISECONDS_IN_SECOND;
		returnValues[IDX_MILLISECONDS] = (int)timeDiff;
		return returnValues;
		}

	/**
	 * Get a descriptive string for a given amount of time.
	 * 
	 * @param timeArray	Time array generated by the dateDifference() method.
	 * @return			Descriptive string, such as 2 days, 3 hours, 4 minutes.
	 */
	public static String getTimingText (int[] timeArray)
		{
		String untilStr = "";
		if (timeArray[DataUtil.IDX_DAYS] > 1)
			untilStr = Integer.toString(timeArray[DataUtil.IDX_DAYS]) + " days ";
			else if (timeArray[DataUtil.IDX_DAYS] == 1)
				untilStr = "1 day ";
		if (timeArray[DataUtil.IDX_HOURS] > 1)
			untilStr += Integer.toString(timeArray[DataUtil.IDX_HOURS]) + " hours ";
			else if (timeArray[DataUtil.IDX_HOURS] == 1)
				untilStr += "1 hour ";
		if (timeArray[DataUtil.IDX_MINUTES] > 1)
			untilStr += Integer.toString(timeArray[DataUtil.IDX_MINUTES]) + " minutes ";
			else if (timeArray[DataUtil.IDX_MINUTES] == 1)
				untilStr += "1 minute ";
		return untilStr;
		}

	/**
	 * Get a short descriptive string for a given amount of time.
	 * 
	 * @param timeArray	Time array generated by the dateDifference() method.
	 * @return			Short descriptive string, such as 2 days, 3 hours, 04min.
	 */
	public static String getTimingShortText (int[] timeArray)
		{
		if (timeArray[DataUtil.IDX_DAYS] > 1)
			return Integer.toString(timeArray[DataUtil.IDX_DAYS]) + " days ";
		else if (timeArray[DataUtil.IDX_DAYS] == 1)
			return "1 day ";
		if (timeArray[DataUtil.IDX_HOURS] > 1)
			return Integer.toString(timeArray[DataUtil.IDX_HOURS]) + " hours ";
		else if (timeArray[DataUtil.IDX_HOURS] == 1)
			return "1 hour " + ((timeArray[DataUtil.IDX_MINUTES] > 1)
				? Integer.toString(timeArray[DataUtil.IDX_MINUTES]) + " min " : "");
		if (timeArray[DataUtil.IDX_MINUTES] > 3)
			return Integer.toString(timeArray[DataUtil.IDX_MINUTES]) + " minutes ";
		return "NOW!";
		}

	public static String TIMING_COLOR_DISTANT		= "#444488";
	public static String TIMING_COLOR_APPROACHING	= "#448888";
	public static String TIMING_COLOR_TODAY			= "#448844";
	public static String TIMING_COLOR_IMMINENT		= "#884444";
	public static String TIMING_COLOR_NOW			= "#CC4444";
	/**
	 * Get a color for displaying a given amount of time.
	 * 
	 * @param timeArray	Time array generated by the dateDifference() method.
	 * @return			Color value in string form, such as #4488CC.
	 */
	public static String getTimingColor (int[] timeArray)
		{
		if (timeArray[DataUtil.IDX_DAYS] > 1)
			return DataUtil.TIMING_COLOR_DISTANT;
		else if (timeArray[DataUtil.IDX_DAYS] == 1)
			return DataUtil.TIMING_COLOR_APPROACHING;
		if (timeArray[DataUtil.IDX_HOURS] > 1)
			return DataUtil.TIMING_COLOR_TODAY;
		else if (timeArray[DataUtil.IDX_HOURS] <= 1 && timeArray[DataUtil.IDX_MINUTES] > 10)
			return DataUtil.TIMING_COLOR_IMMINENT;
			else return DataUtil.TIMING_COLOR_NOW;
		}

	/**
	 * Private constructor prevents inheritance and instantiation. This class is used as a
	 * functional library; its sole purpose is to provide convenient access to methods.
	 */
	private DataUtil()
		{
		}

	}
