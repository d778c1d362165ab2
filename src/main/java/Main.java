/*
 * Starts the program in order: chooses the database type, initialises and loads the registration,
 * logs a user in, then builds the main window with Configuration, Sequence and Admin tabs and a
 * registration status line. The login loop repeats until UserSettings.login returns a user;
 * cancelling the dialog ends the program. The Admin tab gets a callback that redraws the status
 * line when a key is added.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Starts the program: picks the database, reads the registration, logs a user in, then shows the
 * main window.
 */
public class Main {

	/**
	 * Shows Registration.status() in words, in its colour.
	 */
	static void showStatus(Label status) {
		// words and colours are indexed by status(), which must be 0 to 3. For 1, the label reads
		// "Registration: Yellow (trial)" in 230,200,0.
		String[] words = { "Green (registered)", "Yellow (trial)", "Orange (trial ends soon)", "Red (not registered)" };
		int[][] colours = { { 0, 160, 0 }, { 230, 200, 0 }, { 255, 140, 0 }, { 255, 0, 0 } };
		int s = Registration.status();
		status.setText("Registration: " + words[s]);
		status.setForeground(SWTResourceManager.getColor(colours[s][0], colours[s][1], colours[s][2]));
	}

	public static void main(String[] args) {
		AnySql.dbType();
		Registration.init();
		Registration.load();
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("HV Test Sequencer " + Version.QtInsiteVersion);
		shell.setLayout(new GridLayout());

		String[] user = null;
		// user stays null after a wrong name or password, so the login dialog is shown again.
		while (user == null) {
			UserLogin login = new UserLogin(shell);
			if (login.open() != SWT.OK) {
				display.dispose();
				return;
			}
			user = UserSettings.login(login.getName(), login.getPassword());
			login.close();
			if (user == null) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
				mb.setText("Information");
				mb.setMessage("Wrong user name or password.");
				mb.open();
			}
		}

		// open before the views: a view may warn while it loads, with the active shell as parent
		shell.setSize(1070, 650);
		shell.open();
		shell.forceActive();
		TabFolder tabs = new TabFolder(shell, SWT.NONE);
		tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		TabItem configuration = new TabItem(tabs, SWT.NONE);
		configuration.setText("Configuration");
		MainConfigurationView configuration_view = new MainConfigurationView(tabs, SWT.NONE);
		configuration.setControl(configuration_view);
		TabItem sequence = new TabItem(tabs, SWT.NONE);
		sequence.setText("Sequence");
		SequenceView sequence_view = new SequenceView(tabs, SWT.NONE, configuration_view);
		sequence.setControl(sequence_view);
		// A non-empty user[5] names a sequence that the sequence view opens at start.
		if (user[5] != null && !user[5].isEmpty())
			sequence_view.open(user[5]);

		// Added after the tab folder, so the grid layout puts the status line below the tabs.
		Label status = new Label(shell, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		showStatus(status);
		TabItem admin = new TabItem(tabs, SWT.NONE);
		admin.setText("Admin");
		admin.setControl(new AdminView(tabs, SWT.NONE, () -> showStatus(status)));

		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
}
