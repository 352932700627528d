/*
 * Builds each SQL statement from the table and column names it is given, with one ? per value, and
 * binds every value as a string in order. Each call opens a fresh connection from the static url,
 * user and pass, and closes it when done. select and the private execute both build their
 * conditions with where and fill the placeholders with bind. An SQLException is printed and not
 * rethrown, so callers get no rows or no change.
 */
package crawler_S;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Static access to the crawler database. Column and table names come from the callers; every
 * value is bound as a parameter, and values come back as strings.
 */
public class DBUtil {
	/**
	 * One setting for the whole JVM: config replaces all three, and calls made after it use the
	 * new values.
	 */
	private static String url = "jdbc:mariadb://localhost:3306/crawler";
	private static String user = "crawler";
	private static String pass = "crawler";

	public static void config(String dbURL, String dbUser, String dbPass) {
		url = dbURL;
		user = dbUser;
		pass = dbPass;
	}

	public static String[][] select(String table, String[] params, int webId) {
		// Filters on the webId column alone, so {"round"} with webId 1 runs "select round from
		// current where webId=?" with "1".
		return select(table, params, new String[] { "webId" }, new String[] { webId + "" });
	}

	public static String[][] select(String table, String[] params, String[] condParams, String[] condValues) {
		String sql = "select " + String.join(",", params) + " from " + table + where(condParams);
		ArrayList<String[]> rows = new ArrayList<String[]>();
		try (Connection conn = DriverManager.getConnection(url, user, pass);
				PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, condValues);
			// Only the first params.length columns are read, so params must name exactly the
			// selected columns.
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String[] row = new String[params.length];
				for (int i = 0; i < params.length; i++)
					row[i] = rs.getString(i + 1);
				rows.add(row);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// After a failure the rows read so far, possibly none, are returned.
		return rows.toArray(new String[0][]);
	}

	public static void update(String table, String[] params, String[] values, int webId) {
		// {"a","b"} gives "update t set a=?,b=? where webId=?", so values must match params one to
		// one, with webId bound last.
		String sql = "update " + table + " set " + String.join("=?,", params) + "=? where webId=?";
		String[] all = new String[values.length + 1];
		System.arraycopy(values, 0, all, 0, values.length);
		all[values.length] = webId + "";
		execute(sql, all);
	}

	public static void insert(String table, String[] params, String[] values) {
		String sql = "insert into " + table + "(" + String.join(",", params) + ") values ("
				+ "?,".repeat(values.length - 1) + "?)";
		execute(sql, values);
	}

	public static void delete(String table, String[] condParams, String[] condValues) {
		execute("delete from " + table + where(condParams), condValues);
	}

	private static String where(String[] condParams) {
		// {"webId","round"} gives " where webId=? and round=?"; no conditions give "", so delete
		// then affects every row.
		return condParams.length == 0 ? "" : " where " + String.join("=? and ", condParams) + "=?";
	}

	private static void bind(PreparedStatement ps, String[] values) throws SQLException {
		for (int i = 0; i < values.length; i++)
			ps.setString(i + 1, values[i]);
	}

	private static void execute(String sql, String[] values) {
		try (Connection conn = DriverManager.getConnection(url, user, pass);
				PreparedStatement ps = conn.prepareStatement(sql)) {
			bind(ps, values);
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
