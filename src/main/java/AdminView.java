/*
 * Shows the users and the instrument keys side by side in two tables, and lets an administrator
 * add or edit users and add keys. The static methods do the database work through AnySql on
 * UserSettings.sql_hostname, and the instance methods fill the tables and handle the dialogs.
 * users holds the rows behind tableUsers in the same order, so the index of a double-clicked row
 * picks its user. Every change re-reads the data and rebuilds the affected table. After a key is
 * added, keys_changed is run so the owner can refresh whatever reads the registration.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Admin screen: the users with their access levels, and the instrument keys.
 */
public class AdminView extends Composite {
	private Table tableUsers;
	private Table tableKeys;
	/**
	 * Rows from users(), where index i backs row i of tableUsers; populateUsers replaces both
	 * together so they never drift apart.
	 */
	private ArrayList<String[]> users;
	/**
	 * Told when a key was added, so the registration status shown can be read again.
	 */
	private Runnable keys_changed;

	/**
	 * @return every user as id, name, password, level, default_configuration, default_sequence
	 */
	static ArrayList<String[]> users() {
		return new AnySql(UserSettings.sql_hostname).queryRows("select id, name, password, level, default_configuration, default_sequence from users order by id");
	}

	/**
	 * The level names offered by the user dialog, sorted by name.
	 */
	static String[] levels() {
		return new AnySql(UserSettings.sql_hostname).queryColumn("select name from access_levels order by name");
	}

	/**
	 * Stores a user; an empty id adds a new one.
	 * @return null, or why the user was not stored.
	 */
	static String storeUser(String id, String name, String password, String level, String configuration, String sequence) {
		AnySql sql = new AnySql(UserSettings.sql_hostname);
		// Both checks run before any database write, for new and existing users alike, so an
		// invalid name or password is never stored.
		if (!AdminEditUser.validateUserNameChoice(name))
			return "The user name needs 3 characters or more, with a letter.";
		if (!AdminEditUser.validatePasswordChoice(password))
			return "The password needs 3 characters or more, with a letter.";
		// An empty id means a new user, and only then is the name checked for duplicates. An
		// update never writes the name column, so the stored name stays. For an update, id must be
		// a decimal string such as "12", or Integer.valueOf throws NumberFormatException.
		if (id.isEmpty()) {
			if (sql.queryRow("select id from users where name=?", name) != null)
				return "The user name already exists.";
			// Any nonzero result from execute is treated as a failure and reported as "Cannot
			// save.".
			if (sql.execute("insert into users (name, password, level, default_configuration, default_sequence) values (?,?,?,?,?)",
					name, password, level, configuration, sequence) != 0)
				return "Cannot save.";
		} else if (sql.execute("update users set password=?, level=?, default_configuration=?, default_sequence=? where id=?",
				password, level, configuration, sequence, Integer.valueOf(id)) != 0) {
			return "Cannot save.";
		}
		return null;
	}

	/**
	 * Returns the result of execute unchanged; editUser ignores it and re-reads the table either
	 * way.
	 */
	static int deleteUser(String id) {
		return new AnySql(UserSettings.sql_hostname).execute("delete from users where id=?", Integer.valueOf(id));
	}

	private void populateUsers() {
		users = users();
		// Old rows are removed before new ones are added, so the table always has exactly
		// users.size() rows, matching users.
		tableUsers.removeAll();
		for (String[] u : users) {
			TableItem n_item = new TableItem(tableUsers, SWT.NONE);
			// Only the name (column 1) and the level (column 3) are shown; the id and password
			// stay in users for editUser.
			n_item.setText(new String[] { u[1], u[3] });
		}
	}

	private void populateKeys() {
		// Reloads the stored keys first, so a key added just before appears in fetch().
		Registration.load();
		tableKeys.removeAll();
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		for (Registration.InstrumentKey k : Registration.fetch()) {
			TableItem n_item = new TableItem(tableKeys, SWT.NONE);
			// expiration_time is in seconds and Date takes milliseconds, so 90 becomes 90000 ms;
			// the long literal makes the multiplication long. REGISTRATION_NO_LIMIT is shown as
			// Never instead of a date.
			n_item.setText(new String[] { k.model, k.serial_number, k.expiration_time == Registration.REGISTRATION_NO_LIMIT ? "Never"
					: date.format(new Date(k.expiration_time * 1000L)) });
		}
	}

	/**
	 * Opens the user dialog on a user (null for a new one) and stores what it returns.
	 */
	private void editUser(String[] user) {
		// A null user opens the empty form for a new user; otherwise the dialog is filled from the
		// row.
		AdminEditUser dialog = user == null ? new AdminEditUser(getShell(), levels()) : new AdminEditUser(getShell(), levels(), user);
		int r = dialog.open();
		if (r == SWT.OK) {
			// The name is trimmed before validation and storage, while the password is passed as
			// typed. A new user gets the empty id, which storeUser reads as an insert.
			String error = storeUser(user == null ? "" : user[0], dialog.getUser().trim(), dialog.getPassword(),
					dialog.getAccessLevel(), dialog.getConfiguration(), dialog.getSequence());
			// storeUser returns null on success, so only a refusal or a failure shows the warning.
			if (error != null) {
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
				mb.setText("Information");
				mb.setMessage(error);
				mb.open();
			}
		} else if (r == SWT.DEL) {
			// SWT.DEL is the dialog's delete choice; the id in column 0 of the row selects the
			// user to remove.
			deleteUser(user[0]);
		}
		// The dialog is closed only after its getters have been read, and the table is rebuilt for
		// every outcome, cancel included.
		dialog.close();
		populateUsers();
	}

	/**
	 * keys_changed must not be null, because Add Key runs it after every accepted key.
	 */
	public AdminView(Composite parent, int style, Runnable keys_changed) {
		super(parent, style);
		this.keys_changed = keys_changed;

		Group grpUsers = new Group(this, SWT.BORDER);
		grpUsers.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpUsers.setText("Users");
		grpUsers.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		grpUsers.setBackground(SWTResourceManager.getColor(192, 192, 192));
		grpUsers.setBounds(10, 0, 400, 454);

		tableUsers = new Table(grpUsers, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.NO_SCROLL);
		tableUsers.setHeaderVisible(true);
		tableUsers.setLinesVisible(true);
		tableUsers.setToolTipText("Double click a user to edit it.");
		tableUsers.setBounds(10, 25, 290, 399);
		TableColumn tblclmnName = new TableColumn(tableUsers, SWT.NONE);
		tblclmnName.setWidth(150);
		tblclmnName.setText("Name");
		TableColumn tblclmnLevel = new TableColumn(tableUsers, SWT.NONE);
		tblclmnLevel.setWidth(135);
		tblclmnLevel.setText("Level");
		// DefaultSelection fires on a double-click or on Enter over a row. getSelectionIndex
		// returns -1 when nothing is selected, and that case is ignored.
		tableUsers.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event e) {
				int ui = tableUsers.getSelectionIndex();
				if (ui != -1)
					editUser(users.get(ui));
			}
		});

		Button btnAddUser = new Button(grpUsers, SWT.NONE);
		btnAddUser.setBounds(315, 25, 70, 25);
		btnAddUser.setText("Add");
		btnAddUser.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editUser(null);
			}
		});

		Group grpKeys = new Group(this, SWT.BORDER);
		grpKeys.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpKeys.setText("Instrument Keys");
		grpKeys.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		grpKeys.setBackground(SWTResourceManager.getColor(192, 192, 192));
		grpKeys.setBounds(416, 0, 500, 454);

		tableKeys = new Table(grpKeys, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.NO_SCROLL);
		tableKeys.setHeaderVisible(true);
		tableKeys.setLinesVisible(true);
		tableKeys.setBounds(10, 25, 390, 399);
		TableColumn tblclmnModel = new TableColumn(tableKeys, SWT.NONE);
		tblclmnModel.setWidth(120);
		tblclmnModel.setText("Model");
		TableColumn tblclmnSerial = new TableColumn(tableKeys, SWT.NONE);
		tblclmnSerial.setWidth(150);
		tblclmnSerial.setText("Serial #");
		TableColumn tblclmnExpires = new TableColumn(tableKeys, SWT.NONE);
		tblclmnExpires.setWidth(115);
		tblclmnExpires.setText("Expires");

		Button btnAddKey = new Button(grpKeys, SWT.NONE);
		btnAddKey.setBounds(410, 25, 80, 25);
		btnAddKey.setText("Add Key");
		btnAddKey.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				AdminAddKey dialog = new AdminAddKey(getShell());
				if (dialog.open() == SWT.OK) {
					// decode returns null for a key it cannot read; that case shows the warning
					// and stores nothing.
					Registration.InstrumentKey k = Registration.decode(dialog.getKey());
					if (k != null) {
						// The key is stored as entered, together with the model and serial number
						// decoded from it.
						Registration.add(dialog.getKey(), k.model, k.serial_number);
						// Registration.init runs before populateKeys, which loads the keys again.
						// keys_changed runs last, once the table already shows the new key.
						Registration.init();
						populateKeys();
						keys_changed.run();
					} else {
						MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
						mb.setText("Information");
						mb.setMessage("The key is not valid.");
						mb.open();
					}
				}
				// Closed on every path, after getKey has been read.
				dialog.close();
			}
		});

		// Both tables are filled last, once all the widgets exist.
		populateUsers();
		populateKeys();
	}

	/**
	 * SWT refuses subclasses of its widgets unless checkSubclass is overridden; the empty body
	 * lets AdminView extend Composite.
	 */
	@Override
	protected void checkSubclass() {
	}
}
