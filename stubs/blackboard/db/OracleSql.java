/*
 * Part of the stand-in for Blackboard's database (see ConnectionManager and README). HSQLDB's
 * Oracle mode reads the project's SQL as written but for two Oracle forms, which this rewrites
 * into what HSQLDB reads; nothing else is touched:
 * - the (+) outer join condition "a.x = b.y(+)" becomes "... a LEFT OUTER JOIN ... b ON a.x = b.y"
 *   in the FROM list of the SELECT that holds it;
 * - to_date of a 12-hour 'YYYY/MM/DD HH:MI AM' text becomes the same instant as a 24-hour to_date.
 */
package blackboard.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OracleSql {

	private static final Pattern OUTER_JOIN = Pattern.compile("(\\w+)\\.\\w+\\s*=\\s*(\\w+)\\.\\w+\\(\\+\\)");
	private static final Pattern TO_DATE_12_HOUR = Pattern.compile(
			"to_date\\('([^' ]+) (\\d{1,2}):(\\d{2}) ([AaPp][Mm])','YYYY/MM/DD HH:MI AM'\\)");

	static String rewrite(String sql) {
		Matcher date = TO_DATE_12_HOUR.matcher(sql);
		StringBuffer rewritten = new StringBuffer();
		while (date.find()) {
			int hour = Integer.parseInt(date.group(2)) % 12 + (date.group(4).equalsIgnoreCase("PM") ? 12 : 0);
			date.appendReplacement(rewritten,
					"to_date('" + date.group(1) + " " + hour + ":" + date.group(3) + "','YYYY/MM/DD HH24:MI')");
		}
		date.appendTail(rewritten);
		sql = rewritten.toString();
		for (Matcher join = OUTER_JOIN.matcher(sql); join.find(); join = OUTER_JOIN.matcher(sql))
			sql = outerJoin(sql, join);
		return sql;
	}

	private static String outerJoin(String sql, Matcher join) {
		String lower = sql.toLowerCase();
		int from = lower.lastIndexOf(" from ", join.start()) + " from ".length();
		int where = lower.indexOf(" where ", from);
		List<String> tables = new ArrayList<>(Arrays.asList(sql.substring(from, where).split(",")));
		String optional = tableWithAlias(tables, join.group(2));
		tables.remove(optional);
		String kept = tableWithAlias(tables, join.group(1));
		tables.set(tables.indexOf(kept), kept.trim() + " LEFT OUTER JOIN " + optional.trim()
				+ " ON " + join.group().replace("(+)", ""));
		return sql.substring(0, from) + String.join(", ", tables) + sql.substring(where, join.start()) + "1=1"
				+ sql.substring(join.end());
	}

	private static String tableWithAlias(List<String> tables, String alias) {
		for (String table : tables)
			if (table.trim().endsWith(" " + alias))
				return table;
		throw new IllegalArgumentException("no table with the alias " + alias + " for its (+) join");
	}

	private OracleSql() {
	}
}
