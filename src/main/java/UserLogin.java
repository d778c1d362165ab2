/*
 * Adds a masked password box to the name prompt of ConfigurationPromptName, placed just after the
 * name box in tab order, and makes Enter in that box set the exit code to OK. The password is read
 * back with getPassword.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a user name and password; open() returns SWT.OK or SWT.CANCEL.
 */
public class UserLogin extends ConfigurationPromptName {
	private Text password_value;

	public UserLogin(Shell parent) {
		super(parent);
	}

	@Override
	void createContents() {
		// The parent builds the shell and the name box, which the password box is placed and
		// ordered against, so it must run first.
		super.createContents();
		shl_prompt_name.setText("Log In");

		Label lblPassword = new Label(shl_prompt_name, SWT.NONE);
		lblPassword.setBounds(10, 38, 60, 15);
		lblPassword.setText("Password:");

		password_value = new Text(shl_prompt_name, SWT.BORDER | SWT.PASSWORD);
		password_value.setBounds(75, 35, 235, 21);
		password_value.moveBelow(name_value);	// <Tab> from the name comes here, before OK
		// <Enter> in the password box is the same as OK
		password_value.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event e) {
				exit_code = SWT.OK;
			}
		});
	}

	public String getPassword() {
		return(password_value.getText());
	}
}
