/*
 * Shows a modal form for creating or editing a user account: name, password, access level, and a
 * default configuration and sequence picked from the SystemConfiguration and TestSequence names.
 * The two-argument constructor starts a blank form and the three-argument one preloads an existing
 * user's fields; createContents then locks fields and offers Delete depending on which user is
 * being edited. open() runs an event loop until Delete, OK or Cancel stores SWT.DEL, SWT.OK or
 * SWT.CANCEL in exit_code, and returns it with the shell still alive, so the caller reads the
 * getters before calling close(). The static validators check a proposed name or password.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class AdminEditUser extends Dialog {
	protected Shell shl_add_user;
	private Text user_name;
	private Text user_password;
	private Combo user_level;
	private Combo default_configuration;
	private Combo default_sequence;
	
	/**
	 * Offered access levels; they are the only values the read-only level combo can show.
	 */
	private String[] levels;
	
	private String edit_id;
	private String edit_name;
	private String edit_password;
	private String edit_level;
	private String edit_default_configuration;
	private String edit_default_sequence;
	
	/**
	 * -1 while the dialog is open; otherwise the SWT constant of the pressed button.
	 */
	int exit_code;

	
	public AdminEditUser(Shell parent, String[] available_levels) {
		/*
		 * Create user
		 */
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		levels = available_levels;
		edit_id = "";
		edit_name = "";
		edit_password = "";
		// A new user starts at the first offered level, so available_levels must hold at least one
		// entry.
		edit_level = available_levels[0];
		edit_default_configuration = "";
		edit_default_sequence = "";

		setText("SWT Dialog");
	}
	
	
	public AdminEditUser(Shell parent, String[] available_levels, String[] user_info) {
		/*
		 * Edit user
		 */
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		levels = available_levels;
		
		// user_info must hold at least six entries in the order id, name, password, level, default
		// configuration, default sequence.
		edit_id = user_info[0];
		edit_name = user_info[1];
		edit_password = user_info[2];
		edit_level = user_info[3];
		edit_default_configuration = user_info[4];
		edit_default_sequence = user_info[5];
		
		setText("SWT Dialog");
	}

	public int open() {
		createContents();
		// Set after the widgets exist; the loop below spins until a button handler replaces -1.
		exit_code = -1;
		
        // Block <Esc> so the dialog can only be left through its buttons
        shl_add_user.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(final Event event) {
                switch (event.character) {
                case SWT.ESC:
                    event.doit = false;
                    break;
                }
            }
        });
		
		shl_add_user.open();
		shl_add_user.layout();
		Display display = getParent().getDisplay();
		while (exit_code == -1) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return(exit_code);
	}
	
	public void close() {
		shl_add_user.dispose();
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// Names are fetched each time the dialog is built, so the combos list whatever those
		// classes return at that moment.
		String[] configs = SystemConfiguration.getNames();
		String[] sequences = TestSequence.getNames();
		shl_add_user = new Shell(getParent(), getStyle());
		shl_add_user.setSize(344, 325);
		
		if (edit_name != "")
			shl_add_user.setText("Edit User");
		else 
			shl_add_user.setText("Add User");
		/*
		 * Locate dialog
		 */
		Display d = Display.getDefault();
		Shell s = d.getActiveShell();
		Point loc = s.getLocation();
		shl_add_user.setLocation(loc.x + 100, loc.y + 100);

		Label lblUserName = new Label(shl_add_user, SWT.NONE);
		lblUserName.setAlignment(SWT.RIGHT);
		lblUserName.setBounds(64, 13, 79, 15);
		lblUserName.setText("User name:");
		
		Label lblPassword = new Label(shl_add_user, SWT.NONE);
		lblPassword.setAlignment(SWT.RIGHT);
		lblPassword.setBounds(76, 52, 67, 15);
		lblPassword.setText("Password:");
		
		user_name = new Text(shl_add_user, SWT.BORDER);
		user_name.setBounds(149, 10, 165, 21);
		user_name.setText(edit_name);
		// An existing user's name is locked, so editing can't rename an account.
		if (edit_name != "")
			user_name.setEnabled(false);
		
		user_password = new Text(shl_add_user, SWT.BORDER);
		user_password.setBounds(149, 49, 165, 21);
		user_password.setText(edit_password);
		// The user with id 1 can't have its password or access level changed here; both fields are
		// disabled for it.
		if (edit_id.equals("1"))
			user_password.setEnabled(false);
		
		Label lblAccessLevel = new Label(shl_add_user, SWT.NONE);
		lblAccessLevel.setAlignment(SWT.RIGHT);
		lblAccessLevel.setBounds(64, 96, 79, 15);
		lblAccessLevel.setText("Access level:");
		
		// Read-only, so the user can only choose among the offered levels.
		user_level = new Combo(shl_add_user, SWT.READ_ONLY);
		user_level.setItems(levels);
		user_level.setBounds(149, 93, 165, 23);
		user_level.setText(edit_level);
		if (edit_id.equals("1"))
			user_level.setEnabled(false);
		
		Label lblDefaultConfiguration = new Label(shl_add_user, SWT.NONE);
		lblDefaultConfiguration.setAlignment(SWT.RIGHT);
		lblDefaultConfiguration.setBounds(10, 150, 133, 23);
		lblDefaultConfiguration.setText("Default Configuration:");
		
		Label lblDefaultSequence = new Label(shl_add_user, SWT.NONE);
		lblDefaultSequence.setAlignment(SWT.RIGHT);
		lblDefaultSequence.setBounds(30, 197, 113, 15);
		lblDefaultSequence.setText("Default Sequence:");
		
		// Unlike the level combo these accept free text, so getConfiguration and getSequence may
		// return names that are not in the lists.
		default_configuration = new Combo(shl_add_user, SWT.NONE);
		default_configuration.setBounds(149, 150, 165, 23);
		default_configuration.setItems(configs);
		default_configuration.setText(edit_default_configuration);
		
		default_sequence = new Combo(shl_add_user, SWT.NONE);
		default_sequence.setBounds(149, 197, 165, 23);
		default_sequence.setItems(sequences);
		default_sequence.setText(edit_default_sequence);
		
		// Delete is offered only when editing, never for the account whose name matches
		// UserSettings.user_name ignoring case, and never for id 1; without the button SWT.DEL
		// can't be returned.
		if (edit_name != "" && 
			!edit_name.equalsIgnoreCase(UserSettings.user_name) && 
			!edit_id.equals("1")) {
		Button btnDelete = new Button(shl_add_user, SWT.NONE);
		btnDelete.setBounds(10, 252, 75, 25);
		btnDelete.setForeground(SWTResourceManager.getColor(255, 0, 0));
		btnDelete.setText("Delete");
		//Check if delete
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exit_code = SWT.DEL;
			}
		});
		}
		
		Button btnOk = new Button(shl_add_user, SWT.NONE);
		btnOk.setBounds(132, 252, 75, 25);
		btnOk.setText("OK");
		//Check for OK
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exit_code = SWT.OK;
			}
		});
		
		Button btnCancel = new Button(shl_add_user, SWT.NONE);
		btnCancel.setBounds(239, 252, 75, 25);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exit_code = SWT.CANCEL;
			}
		});
	}
	
	/**
	 * Getters read the live widgets, so they must be called after open() returns and before
	 * close() disposes the shell.
	 */
	public String getUser() {
		return(user_name.getText());
	}
	
	public String getPassword() {
		return(user_password.getText());
	}
	
	public String getAccessLevel() {
		return(user_level.getText());
	}
	
	public String getConfiguration() {
		return(default_configuration.getText());
	}
	
	public String getSequence() {
		return(default_sequence.getText());
	}
	
	/**
	 * Accepts names of at least three characters that contain at least one ASCII letter anywhere;
	 * "ab1" passes while "123" and "ab" fail. matches() must cover the whole string, hence the
	 * leading and trailing .* around the letter class.
	 */
	public static boolean validateUserNameChoice(String n) {
		boolean status = false;
		
		if (n.length() >= 3 && n.matches(".*[a-zA-Z]+.*"))
			status = true;
		return(status);
	}
	
	/**
	 * Same rule as for names: digits and symbols are allowed as long as one ASCII letter is
	 * present, so "1a2" passes and "12" fails on both counts.
	 */
	public static boolean validatePasswordChoice(String p) {
		boolean status = false;
		
		if (p.length() >= 3 && p.matches(".*[a-zA-Z]+.*"))
			status = true;
		return(status);
	}
}
