/**
 * Who is logged in, what that user may do, and where the data lives.
 */
public class UserSettings {

	/**
	 * The defaults grant everything until login replaces them with a user's level.
	 */
	static class Permissions {
		boolean create_edit_configuration = true;
		boolean select_configuration = true;
		boolean test_communications = true;
	}

	static String sql_hostname = "";	// "" is localhost: AnySql compares it with ==
	static String user_name = "";
	static String configuration_name = "";
	static Permissions permissions = new Permissions();

	/**
	 * Logs a user in: sets the user name, the permissions of the user's level and the user's
	 * default configuration.
	 * @return the user's row (id, name, password, level, default_configuration, default_sequence),
	 * or null when the name and password do not match a user.
	 */
	static String[] login(String name, String password) {
		AnySql sql = new AnySql(sql_hostname);
		// Name and password must both match a users row; on a miss the previous user's name and
		// permissions stay as they were.
		String[] user = sql.queryRow("select id, name, password, level, default_configuration, default_sequence from users where name=? and password=?", name, password);
		if (user == null)
			return null;
		// user[3] is the level name; a level with no access_levels row yields no permissions at
		// all.
		String[] level = sql.queryRow("select create_edit_configuration, select_configuration, test_communications from access_levels where name=?", user[3]);
		permissions = new Permissions();
		// A permission holds only when its column reads exactly "1"; "0", null or any other text
		// denies it.
		permissions.create_edit_configuration = level != null && "1".equals(level[0]);
		permissions.select_configuration = level != null && "1".equals(level[1]);
		permissions.test_communications = level != null && "1".equals(level[2]);
		user_name = user[1];
		// A user without a default configuration gets "" rather than null.
		configuration_name = user[4] == null ? "" : user[4];
		return user;
	}
}
