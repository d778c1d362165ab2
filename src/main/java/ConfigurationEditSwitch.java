/*
 * Lets the operator pick how the PC reaches one switch (RS232, GPIB or TCP/IP) and the settings
 * for that link. The constructor only stores the current choice. open builds the widgets, fills
 * them from edit_interface and edit_settings, and runs the modal loop shared with
 * ConfigurationPromptName until a button sets exit_code. showSettings keeps only the widgets of
 * the chosen interface visible. getInterface and getSettings turn the combo text and the visible
 * widgets back into an interface and a two-element settings array. The shell lives until close, so
 * the getters must be called between open and close.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the PC interface of one computer-controlled switch. open() returns SWT.OK, SWT.DEL (delete
 * this switch) or SWT.CANCEL; getInterface() and getSettings() are read before close().
 */
public class ConfigurationEditSwitch extends Dialog {
	protected Shell shl_edit_switch;
	/**
	 * Holds -1 while the dialog is open; a button sets SWT.OK, SWT.DEL or SWT.CANCEL, and runModal
	 * returns that value.
	 */
	int exit_code;
	private String[] serial_ports;
	private String model;
	private int switch_number;
	private InterfaceFactory.physical_interface_t edit_interface;
	/**
	 * Read at indexes 0 and 1, so it needs at least two elements. It is returned unchanged for an
	 * interface this dialog does not edit.
	 */
	private String[] edit_settings;

	private Combo interface_choice;
	private Label lblPort;
	private Combo com_port;
	private Combo baud_rate;
	private Label lblAddress;
	private Text ip_address;
	private Spinner gpib_address;
	private Label lblController;
	private Spinner gpib_controller;

	public ConfigurationEditSwitch(Shell parent, String[] serial_ports, String model, int switch_number,
			InterfaceFactory.physical_interface_t pi, String[] isettings) {
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		this.serial_ports = serial_ports;
		this.model = model;
		this.switch_number = switch_number;
		this.edit_interface = pi;
		this.edit_settings = isettings;
		setText("SWT Dialog");
	}

	public int open() {
		createContents();
		// Reset after the widgets are built and before the loop, which polls it through the
		// lambda.
		exit_code = -1;
		return ConfigurationPromptName.runModal(shl_edit_switch, () -> exit_code);
	}

	public void close() {
		shl_edit_switch.dispose();
	}

	/**
	 * Maps the interface to its combo text; any other kind, such as physical_usb, gives the empty
	 * string.
	 */
	private static String choiceName(InterfaceFactory.physical_interface_t pi) {
		switch (pi) {
		case physical_rs232: return "RS232";
		case physical_gpib: return "GPIB";
		case physical_ethernet: return "TCP/IP";
		default: return "";
		}
	}

	/**
	 * Shows the settings of the interface chosen in the combo.
	 */
	private void showSettings() {
		String c = interface_choice.getText();
		// Exactly one set of widgets shows for each of the three known choices; any other text
		// hides every settings widget.
		boolean rs232 = c.equals("RS232"), gpib = c.equals("GPIB"), tcpip = c.equals("TCP/IP");
		lblPort.setVisible(rs232);
		com_port.setVisible(rs232);
		baud_rate.setVisible(rs232);
		// The address label serves both GPIB and TCP/IP. ip_address and gpib_address share one
		// position, so only one of them is visible at a time.
		lblAddress.setVisible(gpib || tcpip);
		ip_address.setVisible(tcpip);
		gpib_address.setVisible(gpib);
		lblController.setVisible(gpib);
		gpib_controller.setVisible(gpib);
	}

	private void createContents() {
		shl_edit_switch = new Shell(getParent(), getStyle());
		shl_edit_switch.setSize(360, 220);
		shl_edit_switch.setText("Switch #" + switch_number + " (" + model + ")");
		Point loc = getParent().getLocation();
		// Placed 100 pixels right of and below the parent's corner.
		shl_edit_switch.setLocation(loc.x + 100, loc.y + 100);

		Label lblInterface = new Label(shl_edit_switch, SWT.NONE);
		lblInterface.setAlignment(SWT.RIGHT);
		lblInterface.setBounds(10, 13, 80, 15);
		lblInterface.setText("Interface:");
		interface_choice = new Combo(shl_edit_switch, SWT.READ_ONLY);
		interface_choice.setBounds(100, 10, 100, 23);
		// The choices depend on the switch model; when they are null the combo has no items.
		String[] choices = new SystemConfiguration().switchComputerInterfaceChoices(model);
		if (choices != null)
			interface_choice.setItems(choices);
		interface_choice.setText(choiceName(edit_interface));
		interface_choice.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showSettings();
			}
		});

		lblPort = new Label(shl_edit_switch, SWT.NONE);
		lblPort.setAlignment(SWT.RIGHT);
		lblPort.setBounds(10, 53, 80, 15);
		lblPort.setText("Port:");
		com_port = new Combo(shl_edit_switch, SWT.READ_ONLY);
		com_port.setBounds(100, 50, 100, 23);
		if (serial_ports != null)
			com_port.setItems(serial_ports);
		// Editable, unlike com_port, so a rate outside the list can be typed. 115200 stays only
		// when no stored rate replaces it.
		baud_rate = new Combo(shl_edit_switch, SWT.NONE);
		baud_rate.setItems(new String[] { "9600", "19200", "57600", "115200" });
		baud_rate.setBounds(210, 50, 100, 23);
		baud_rate.setText("115200");

		lblAddress = new Label(shl_edit_switch, SWT.NONE);
		lblAddress.setAlignment(SWT.RIGHT);
		lblAddress.setBounds(10, 93, 80, 15);
		lblAddress.setText("Address:");
		ip_address = new Text(shl_edit_switch, SWT.BORDER);
		ip_address.setBounds(100, 90, 130, 21);
		gpib_address = new Spinner(shl_edit_switch, SWT.BORDER);
		gpib_address.setMinimum(1);
		// GPIB addresses run from 1 to 30 and controllers from 0 to 7; a stored value outside
		// these ranges is clamped by the spinner.
		gpib_address.setMaximum(30);
		gpib_address.setBounds(100, 90, 50, 22);
		lblController = new Label(shl_edit_switch, SWT.NONE);
		lblController.setAlignment(SWT.RIGHT);
		lblController.setBounds(160, 93, 70, 15);
		lblController.setText("Controller:");
		gpib_controller = new Spinner(shl_edit_switch, SWT.BORDER);
		gpib_controller.setMinimum(0);
		gpib_controller.setMaximum(7);
		gpib_controller.setBounds(240, 90, 50, 22);

		// the stored settings of the current interface
		String s0 = edit_settings[0] == null ? "" : edit_settings[0];
		// Only the current interface's settings are filled in. The other interfaces' widgets keep
		// their defaults, and getSettings returns those if the user switches interface.
		switch (edit_interface) {
		case physical_rs232:
			com_port.setText(s0);
			if (edit_settings[1] != null)
				baud_rate.setText(edit_settings[1]);
			break;
		case physical_gpib:
			gpib_address.setSelection((int) SiTools.safeParse(s0));
			gpib_controller.setSelection((int) SiTools.safeParse(edit_settings[1]));
			break;
		case physical_ethernet:
			ip_address.setText(s0);
			break;
		default:
			break;
		}
		// Called once here so that the initial visibility matches the stored interface.
		showSettings();

		Button btnDelete = new Button(shl_edit_switch, SWT.NONE);
		btnDelete.setBounds(10, 145, 75, 25);
		btnDelete.setText("Delete");
		btnDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Delete only reports the choice; this dialog removes nothing itself.
				exit_code = SWT.DEL;
			}
		});

		Button btnOk = new Button(shl_edit_switch, SWT.NONE);
		btnOk.setBounds(170, 145, 75, 25);
		btnOk.setText("OK");
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exit_code = SWT.OK;
			}
		});

		Button btnCancel = new Button(shl_edit_switch, SWT.NONE);
		btnCancel.setBounds(260, 145, 75, 25);
		btnCancel.setText("Cancel");
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exit_code = SWT.CANCEL;
			}
		});
	}

	public InterfaceFactory.physical_interface_t getInterface() {
		switch (interface_choice.getText()) {
		case "RS232": return InterfaceFactory.physical_interface_t.physical_rs232;
		case "GPIB": return InterfaceFactory.physical_interface_t.physical_gpib;
		case "TCP/IP": return InterfaceFactory.physical_interface_t.physical_ethernet;
		// Text other than the three choices, such as an empty combo, keeps the interface the
		// dialog was opened with.
		default: return edit_interface;
		}
	}

	public String[] getSettings() {
		switch (getInterface()) {
		case physical_rs232:
			// Values come from the widgets of the chosen interface, which may differ from the
			// stored one.
			return new String[] { com_port.getText(), baud_rate.getText() };
		case physical_gpib:
			return new String[] { gpib_address.getText(), gpib_controller.getText() };
		case physical_ethernet:
			// The TCP/IP address is trimmed, and the empty second element keeps every result at
			// two elements.
			return new String[] { ip_address.getText().trim(), "" };
		default:
			return edit_settings;
		}
	}
}
