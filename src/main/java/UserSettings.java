/**
 * Who is logged in, what that user may do, and where the data lives.
 */
public class UserSettings {

	static class Permissions {
		boolean create_edit_configuration = true;
		boolean select_configuration = true;
		boolean test_communications = true;
	}

	static String sql_hostname = "";	// "" is localhost: AnySql compares it with ==
	static String user_name = "";
	static String configuration_name = "";
	static Permissions permissions = new Permissions();
}
