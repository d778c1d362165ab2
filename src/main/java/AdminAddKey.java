/*
 * Shows a modal dialog where an administrator types an instrument key, which Registration.decode
 * turns into a preview of model, serial number and remaining validity, and reports which button
 * ended it. open() builds the widgets and then runs its own event loop until the OK or Cancel
 * handler changes exit_code from -1. It returns that code without disposing the shell, so the
 * caller reads getKey, getModel and getSerialNumber while the widgets still exist and then calls
 * close(). Pressing Enter in the key field and clicking Validate run the same preview logic.
 */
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
 * @wbp.parser.entryPoint
 */
public class AdminAddKey extends Dialog {
	protected Shell shl_add_key;
	/**
	 * Result of open(): -1 while the dialog is showing, 0x20 after OK, 0x100 after Cancel.
	 */
	int exit_code;
	private Text key_value;
	private Label model;
	private Label serial_number;
	private Label lblExpires;
	private Label expiration_period;

	public AdminAddKey(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		setText("SWT Dialog");
	}

	public int open() {
		createContents();
		// Reset after the widgets are built; the loop below keeps running until a button handler
		// changes this value.
		exit_code = -1;
		
        // Block <Esc> so the dialog can only be left through its buttons
        shl_add_key.addListener(SWT.Traverse, new Listener() {
            public void handleEvent(final Event event) {
                switch (event.character) {
                case SWT.ESC:
                    event.doit = false;
                    break;
                }
            }
        });
		
		shl_add_key.open();
		shl_add_key.layout();
		Display display = getParent().getDisplay();
		// Dispatches events on the parent's display until a button sets exit_code; the shell stays
		// open afterwards, so close() must follow.
		while (exit_code == -1) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return(exit_code);
	}
	
	public void close() {
		shl_add_key.dispose();
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shl_add_key = new Shell(getParent(), getStyle());
		shl_add_key.setSize(386, 235);
		shl_add_key.setText("Add Instrument Key");
		
		/*
		 * Locate dialog
		 */
			Display d = Display.getDefault();
			Shell s = d.getActiveShell();
			Point loc = s.getLocation();
			// Places the dialog 100 pixels right of and below whichever shell is active when the
			// contents are built.
			shl_add_key.setLocation(loc.x + 100, loc.y + 100);
		
		Label lblKey = new Label(shl_add_key, SWT.NONE);
		lblKey.setBounds(26, 10, 41, 15);
		lblKey.setText("Key:");
		
		key_value = new Text(shl_add_key, SWT.BORDER);
		key_value.setBounds(72, 10, 273, 21);
		//Check if <enter> or keypad <enter> is released
		key_value.addListener(SWT.KeyUp, new Listener() {
			 @Override
			 public void handleEvent(Event e) {
				 
				e.doit = false;
				 
			    // Get the combination of keyboard modifier and key code
			   int k = e.stateMask + e.keyCode;
			    
			    // Clean up key and check <enter>
			   if (k == 13 || k == 0x1000000 + 80) {
				   // Adding stateMask makes the sum differ from both values whenever a modifier is
				   // held, so only a bare Enter or keypad Enter gets here. Blank input is ignored,
				   // and a key that decode rejects with null leaves the previous preview
				   // unchanged.
				   String key = key_value.getText().trim();
				   if (! key.isEmpty()) {
					   Registration.InstrumentKey i = Registration.decode(key);
					   if (i != null) {
						model.setText(i.model);
						serial_number.setText(i.serial_number);
						//Handle date
						
						if (i.expiration_time != 4102387200L) {
							// Seconds left, from epoch seconds minus the current time converted
							// from milliseconds; integer division truncates, so p = 867600 (10
							// days and 1 hour) shows "10 days", anything under a day shows "0
							// days", and zero or less shows Expired.
							long p = i.expiration_time - System.currentTimeMillis() / 1000L;
							long d = p / (24 * 3600);
							lblExpires.setVisible(true);
							expiration_period.setVisible(true);
							if (p > 0L)
								expiration_period.setText(Long.toString(d) + " days");
							else
								expiration_period.setText("Expired");
						} else {
							lblExpires.setVisible(false);
							expiration_period.setVisible(false);
						}
						
					   }
				   }
			   }
		   }
			 });
		
		
		Label lblModel = new Label(shl_add_key, SWT.NONE);
		lblModel.setBounds(10, 96, 46, 21);
		lblModel.setText("Model:");
		
		model = new Label(shl_add_key, SWT.BORDER);
		model.setBounds(56, 96, 81, 21);
				
		Label lblSerialNumber = new Label(shl_add_key, SWT.NONE);
		lblSerialNumber.setBounds(169, 96, 52, 21);
		lblSerialNumber.setText("Serial #:");
		
		serial_number = new Label(shl_add_key, SWT.BORDER);
		serial_number.setBounds(222, 96, 123, 21);
		
		Button btnValidate = new Button(shl_add_key, SWT.NONE);
		btnValidate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				   // Same preview as the Enter handler; both copies must change together when the
				   // display rules change.
				   String key = key_value.getText().trim();
				   if (! key.isEmpty()) {
					   Registration.InstrumentKey i = Registration.decode(key);
					   if (i != null) {
						model.setText(i.model);
						serial_number.setText(i.serial_number);
						//Handle date
						
						if (i.expiration_time != 4102387200L) {
							long p = i.expiration_time - System.currentTimeMillis() / 1000L;
							long d = p / (24 * 3600);
							lblExpires.setVisible(true);
							expiration_period.setVisible(true);
							if (p > 0L)
								expiration_period.setText(Long.toString(d) + " days");
							else
								expiration_period.setText("Expired");
						} else {
							lblExpires.setVisible(false);
							expiration_period.setVisible(false);
						}
						
					   }
				   }
			}
		});
		btnValidate.setBounds(147, 48, 75, 25);
		btnValidate.setText("Validate");
		
		Button btnOk = new Button(shl_add_key, SWT.NONE);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// OK does not require a successful decode, so model and serial number can still be
				// empty when 0x20 is returned.
				exit_code = 0x20;
			}
		});
		btnOk.setBounds(175, 159, 75, 25);
		btnOk.setText("OK");
		
		Button btnCancel = new Button(shl_add_key, SWT.NONE);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ends the loop in open() with 0x100.
				exit_code = 0x100;
			}
		});
		btnCancel.setBounds(270, 159, 75, 25);
		btnCancel.setText("Cancel");
		
		lblExpires = new Label(shl_add_key, SWT.NONE);
		lblExpires.setText("Expiration:");
		lblExpires.setBounds(154, 123, 62, 21);
		// Hidden until a decoded key carries an expiration other than the no-countdown value.
		lblExpires.setVisible(false);
		
		expiration_period = new Label(shl_add_key, SWT.BORDER);
		expiration_period.setBounds(222, 123, 123, 21);
		expiration_period.setVisible(false);

	}
	
	/**
	 * Trimmed the same way as the text handed to decode, so it matches what was previewed.
	 */
	public String getKey() {
		return(key_value.getText().trim());
	}
	
	/**
	 * Label text set by the last successful decode, or empty if no decode succeeded.
	 */
	public String getModel() {
		return(model.getText());
	}
	
	public String getSerialNumber() {
		return(serial_number.getText());
	}
}
