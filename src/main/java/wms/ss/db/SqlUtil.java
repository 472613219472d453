package wms.ss.db;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SqlUtil {
	
	/**
	 * A SimpleDateFormat shared by concurrent requests: its format calls take turns, as they all
	 * work in the one Calendar of the formatter.
	 */
	public static class SharedDateFormat extends SimpleDateFormat {
		public SharedDateFormat(String pattern) {
			super(pattern);
		}

		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}
	}

	/**
	 * @field dateFormatter	Represents the format we want to use when appending a date
	 */
	public static SimpleDateFormat dateFormatter = new SharedDateFormat("yyyy/MM/dd H:mm:ss");

	/**
	 * @field checkConflictDateFormatter	Represents the format we want to use when appending a date while checking for conflicts
	 */
	public static SimpleDateFormat checkConflictDateFormatter = new SharedDateFormat("yyyy/MM/dd h:mm a");

	/** This is the format as a string for dates going into the database.
	 * @field dateFormatStringForDB Is a string that when written in parenthesis handles the format for dates.
	 */
	public static String dateFormatStringForDB = "YYYY/MM/DD HH24:MI:SS"; 

	/** This is the format as a string for dates going into the database while conflict checking.
	 * @field dateFormatStringForDBConflictChecking Is a string that when written in parenthesis handles the format for dates.
	 */
	public static String dateFormatStringForDBConflictChecking = "YYYY/MM/DD HH:MI AM"; 
	
	/**
	 * 
	 * @param sqlText		Represents the sqlStatement String
	 * @param startDateField	Represents the name of the column holding the start date
	 * @param endDateField		Represents the name of the column holding the end date
	 * @param startDate		Represents a start for timing
	 * @param endDate		Represents an end Date
	 * @return		Returns a concatenated SQL text along with startDate and endDate parameters
	 */
	public static String appendDateRangeCheck(String sqlText, String startDateField, String endDateField, Date startDate, Date endDate){
		if(startDate != null)
			sqlText+="AND "+startDateField+" >= to_date('"+dateFormatter.format(startDate)+"','"+dateFormatStringForDB+"') ";
		if(endDate != null)
			sqlText+="AND "+endDateField+" <= to_date('"+dateFormatter.format(endDate)+"','"+dateFormatStringForDB+"') ";
		return sqlText;
	}
	
	/**
	 * The same check as appendDateRangeCheck, with each date as a parameter: the text of each date
	 * that is given is added to params, in the order of its ? in the SQL.
	 */
	public static String appendDateRangeParameters(String sqlText, String startDateField, String endDateField, Date startDate, Date endDate, List<Object> params){
		if(startDate != null){
			sqlText+="AND "+startDateField+" >= to_date(?,'"+dateFormatStringForDB+"') ";
			params.add(dateFormatter.format(startDate));
		}
		if(endDate != null){
			sqlText+="AND "+endDateField+" <= to_date(?,'"+dateFormatStringForDB+"') ";
			params.add(dateFormatter.format(endDate));
		}
		return sqlText;
	}

	/**
	 * @param sqlText		Represents the SQL String to be used in database query
	 * @param fieldName		Represents the name of the target column
	 * @return		returns the integer value of the column in the first row, or 0 if there is no row
	 * @throws ConnectionNotAvailableException if connection to the database is temporarily unavailable in order for the error to be handled.
	 * @throws InterruptedException if the current thread has been interrupted.
	 * @throws SQLException to handle errors when accessing the database.
	 */
	public static int runSqlGetIntField(String sqlText, String fieldName) throws ConnectionNotAvailableException, InterruptedException, SQLException{
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);
	    Statement sql = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	    int resInt = 0;
		try {
			ResultSet res = sql.executeQuery(sqlText);
			if (res.next()){
				resInt = res.getInt(fieldName);
			}
		} finally {
			//cleanup
			sql.close();
			if(bbConnMgr != null){
				bbConnMgr.releaseConnection(conn);
			}   
		}
		//return it
		return resInt;
	}
	
	/** Just like the method above but with String
	 * @param sqlText		Represents the SQL String to be used in database query
	 * @param fieldName		Represents the name of the target column
	 * @return		returns the String value of the column in the first row, or an empty String if there is no row
	 * @throws ConnectionNotAvailableException if connection to the database is temporarily unavailable in order for the error to be handled.
	 * @throws InterruptedException if the current thread has been interrupted.
	 * @throws SQLException to handle errors when accessing the database.
	 */
	public static String runSqlGetStringField(String sqlText, String fieldName) throws ConnectionNotAvailableException, InterruptedException, SQLException{
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);
	    Statement sql = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		String resStr = "";
		try {
			ResultSet res = sql.executeQuery(sqlText);
			if (res.next()){
				resStr = res.getString(fieldName);
			}
		} finally {
			//cleanup
			sql.close();
			if(bbConnMgr != null){
				bbConnMgr.releaseConnection(conn);
			}   
		}
		//return it
		return resStr;
	}
	
	/**
	 * @param sqlText		Represents the SQL String to be used in database query
	 * @throws ConnectionNotAvailableException if connection to the database is temporarily unavailable in order for the error to be handled.
	 * @throws InterruptedException if the current thread has been interrupted.
	 * @throws SQLException to handle errors when accessing the database.
	 */
	public static void runSql(String sqlText) throws ConnectionNotAvailableException, InterruptedException, SQLException{
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);
	    Statement sql = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			sql.executeQuery(sqlText);
		} finally {
			//cleanup
			sql.close();
			if(bbConnMgr != null){
				bbConnMgr.releaseConnection(conn);
			}    
		}
	}
	// private constructor so that nothing else can instantiate this class
	private SqlUtil() {}
}
