/*
 * Checks user accounts and tester registration against a database that TestDb.fresh() rebuilds
 * before every test, so accounts stored by one test never reach another. Login results land in the
 * static UserSettings fields. Accounts are stored, listed and deleted through AdminView.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdminTest {

	@BeforeEach
	void db() throws Exception {
		TestDb.fresh();
	}

	@Test
	void loginSetsThePermissionsOfTheUsersLevel() {
		// A wrong password gives null. The right one returns the user's row and fills
		// UserSettings, including the permission flags of the user's level.
		assertNull(UserSettings.login("admin", "wrong"));
		assertNotNull(UserSettings.login("admin", "admin"));
		assertTrue(UserSettings.permissions.create_edit_configuration);

		assertNull(AdminView.storeUser("", "oper1", "op1", "Operator", "line 2", "seq 2"));
		String[] user = UserSettings.login("oper1", "op1");
		// Element 5 of the returned row holds the last value passed to storeUser, here the
		// sequence.
		assertEquals("seq 2", user[5]);
		assertEquals("oper1", UserSettings.user_name);
		assertEquals("line 2", UserSettings.configuration_name);
		assertFalse(UserSettings.permissions.create_edit_configuration);
		assertFalse(UserSettings.permissions.select_configuration);
		assertTrue(UserSettings.permissions.test_communications);

		// With a database path that cannot be opened, login returns null instead of throwing.
		AnySql.SqliteDbPath = "/nonexistent/data.db";	// the database cannot be opened
		assertNull(UserSettings.login("admin", "admin"));
	}

	@Test
	void usersAreAddedEditedAndDeleted() {
		assertNull(AdminView.storeUser("", "oper1", "op1", "Operator", "", ""));
		assertEquals("The user name already exists.", AdminView.storeUser("", "oper1", "op2", "Operator", "", ""));
		assertNotNull(AdminView.storeUser("", "x1", "op1", "Operator", "", ""), "name too short");
		assertNotNull(AdminView.storeUser("", "oper2", "12345", "Operator", "", ""), "password without a letter");
		// Index 1 is used because the fresh database already holds the admin row at index 0.
		// Element 0 of a row is the id that storeUser and deleteUser take.
		String id = AdminView.users().get(1)[0];

		assertNull(AdminView.storeUser(id, "oper1", "new1", "Administrator", "line 1", ""));
		assertArrayEquals(new String[] { id, "oper1", "new1", "Administrator", "line 1", "" }, AdminView.users().get(1));

		// deleteUser returns 0 when it succeeds, which leaves only the admin row.
		assertEquals(0, AdminView.deleteUser(id));
		assertEquals(1, AdminView.users().size());
	}

	@Test
	void aFreshDatabaseHasNoTrialAndRefusesEveryTester() {
		Registration.init();
		Registration.load();
		// With no stored trial or registration, the status is red and validate refuses any model
		// and serial pair.
		assertEquals(Registration.REGISTRATION_RED, Registration.status());
		assertTrue(Registration.fetch().isEmpty());
		assertFalse(Registration.validate("V106", "12345"));
	}
}
