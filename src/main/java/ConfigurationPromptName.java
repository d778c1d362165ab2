/*
 * Prompts for one name in a small modal shell, and also supplies runModal, the event loop that
 * ConfigurationEditSwitch uses too. open builds the widgets, resets exit_code to -1 and waits in
 * runModal until OK, Enter in the text box or Cancel sets it. The shell stays alive until close,
 * so getName must be read in between.
 */
import java.util.function.IntSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a name; open() returns SWT.OK or SWT.CANCEL, and getName() is read before close().
 */
public class ConfigurationPromptName extends Dialog {
	protected Shell shl_prompt_name;
	int exit_code;
	Text name_value;

	public ConfigurationPromptName(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		setText("SWT Dialog");
	}

	public int open() {
		createContents();
		// -1 is the "still open" value that runModal waits on. It is reset after createContents so
		// that a value left from an earlier run cannot end the loop at once.
		exit_code = -1;
		return runModal(shl_prompt_name, () -> exit_code);
	}

	/**
	 * Opens a dialog's shell, with <Esc> blocked so that it can only be left through its buttons,
	 * and dispatches events until the dialog sets an exit code other than -1.
	 */
	static int runModal(Shell shell, IntSupplier exit_code) {
		// Without this, Esc would close the shell while exit_code is still -1, and the loop would
		// keep waiting.
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(final Event event) {
				if (event.character == SWT.ESC)
					event.doit = false;
			}
		});
		shell.open();
		shell.layout();
		Display display = shell.getDisplay();
		// Checks the supplier after each event. readAndDispatch returns false when the queue is
		// empty, and sleep then waits for the next event instead of spinning.
		while (exit_code.getAsInt() == -1) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return(exit_code.getAsInt());
	}

	public void close() {
		shl_prompt_name.dispose();
	}

	void createContents() {
		// The style has no close box, so the buttons and Enter are the only ways out.
		shl_prompt_name = new Shell(getParent(), getStyle());
		shl_prompt_name.setSize(340, 140);
		shl_prompt_name.setText("Save As");
		Point loc = getParent().getLocation();
		shl_prompt_name.setLocation(loc.x + 100, loc.y + 100);

		Label lblName = new Label(shl_prompt_name, SWT.NONE);
		lblName.setBounds(10, 13, 45, 15);
		lblName.setText("Name:");

		name_value = new Text(shl_prompt_name, SWT.BORDER);
		name_value.setBounds(60, 10, 250, 21);
		// <Enter> in the name box is the same as OK
		name_value.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event e) {
				exit_code = SWT.OK;
			}
		});

		Button btnOk = new Button(shl_prompt_name, SWT.NONE);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exit_code = SWT.OK;
			}
		});
		btnOk.setBounds(135, 60, 75, 25);
		btnOk.setText("OK");

		Button btnCancel = new Button(shl_prompt_name, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exit_code = SWT.CANCEL;
			}
		});
		btnCancel.setBounds(235, 60, 75, 25);
		btnCancel.setText("Cancel");
	}

	public String getName() {
		// Trimmed, so "  bench 1 " comes back as "bench 1".
		return(name_value.getText().trim());
	}
}
