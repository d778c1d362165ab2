/*
 * Lets a user pick, edit, save and delete stored configurations covering the tester series, the
 * link from the computer to the tester, and a list of switch matrix units. The constructor builds
 * four widget groups, attaches listeners, applies permissions and finally loads a starting
 * configuration into the shared settings object. loadConfiguration copies a SystemConfiguration
 * into the widgets, fetchWidgetContents copies field text back just before a save, and
 * populateSwitchList redraws the switch table after every change to the switch list. Radio and
 * combo listeners write some choices straight into settings (interface type, series, switch
 * resets), while typed field values reach settings only when fetchWidgetContents runs. The Verify
 * button opens the chosen interface on a background thread and posts the result back to the UI
 * thread through the display.
 */
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Every widget field below is assigned in the constructor and read later by listeners and helper
 * methods, so none of them may be used before the constructor has built it.
 */
public class MainConfigurationView extends Composite {
	/**
	 * Taken from the parent in the constructor; supplies the active shell for the load warning and
	 * the asyncExec calls that carry Verify results back from the worker thread.
	 */
	Display display;
	/**
	 * The configuration being edited. loadConfiguration replaces the whole object, so listeners
	 * read this field on every event instead of keeping their own reference.
	 */
	SystemConfiguration settings;
	/**
	 * Stored configuration names in the same order as the rows of tableConfigList, so a row index
	 * is also an index into this array; refreshed after each save-as and delete.
	 */
	private String config_names[];
	private Table tableConfigList;
	// computer interfaces
	private Boolean have_serial_ports;
	/**
	 * May be null when no ports are found; passed unchanged to verifyInterface and to the switch
	 * edit dialog.
	 */
	String serial_port_list[];

	// hipot series
	private Combo comboSelectSeries;
	// tester communications
	private Button btnRS232;
	private Button btnEthernet;
	private Button btnUsb;
	private Button btnGpib;
	private Combo combo_com_ports;
	private Combo combo_baud_rate;
	private Text ip_address;
	private Combo combo_usb_devices;
	private Label usb_status_label;
	private Label lbl_gpib_controller;
	private Label lbl_gpib_address;
	private Spinner tester_gpib_controller;
	private Spinner tester_gpib_address;
	/**
	 * Shows either an error message in red or the model and serial number in black after Verify;
	 * hidden again whenever the interface radio changes or another configuration is selected.
	 */
	private Label lblInterfaceErrorText;
	private Label lblVerifyPassedIcon;
	private Label lblVerifyFailedIcon;
	// switches
	private Button btnEnableSwitches;
	private Label lblModel;
	private Label lblConnectedTo;
	private Combo comboSwitchModel;
	private Combo comboSwitchConnection;
	private Button btnVerifySwitching;
	private Table tableSwitches;
	private Button btnAddSwitch;
	private Button btnDeleteSwitch;
	private Label lblNumSwitches;
	private TableColumn tblclmnNewColumn;

	// interface objects
	private Thread com_worker;

	/**
	 * Copies widget values into settings before a save. pc_interface itself is not read here
	 * because the radio listeners have already set it. Only the slots for the current interface
	 * are written, so other slots keep their earlier values; for example, Ethernet writes slot 0
	 * only, and slot 1 keeps any baud rate left from a former RS232 setup. GPIB spinner values are
	 * stored as their text.
	 */
	private void fetchWidgetContents() {
		// series
		settings.series = comboSelectSeries.getText();
		// interface
		switch (settings.pc_interface) {
		case physical_rs232:
			settings.interface_settings[0] = combo_com_ports.getText();
			settings.interface_settings[1] = combo_baud_rate.getText();
			break;
		case physical_ethernet:
			settings.interface_settings[0] = ip_address.getText();
			break;
		case physical_gpib:
			settings.interface_settings[0] = tester_gpib_controller.getText();
			settings.interface_settings[1] = tester_gpib_address.getText();
			break;
		case physical_usb:
			settings.interface_settings[0] = combo_usb_devices.getText();
			break;
		default:
			break;
		}
		// switches
		if (btnEnableSwitches.getSelection()) {
			settings.use_switches = true;
		} else {
			settings.use_switches = false;
		}
		if (btnVerifySwitching.getSelection()) {
			settings.validate_switches = true;
		} else {
			settings.validate_switches = false;
		}
	}

	/**
	 * Rebuilds the switch table from settings.switches, numbering rows from 1 and labelling each
	 * connection from switch_control. The row count label shows num_switches, while the rows come
	 * from iterating the switches array.
	 */
	private void populateSwitchList() {
		this.lblNumSwitches.setText("Switches:" + Integer.toString(settings.num_switches));
		this.tableSwitches.removeAll();
		// The table grows to fit at most 15 rows and scrolls beyond that. Height is 31 + rows*20;
		// for example, 3 switches give 91 px and 20 switches are capped at 31 + 15*20 = 331 px.
		int max_rows = 15;
		if (settings.num_switches <= max_rows) {
			max_rows = settings.num_switches;
		}
		tableSwitches.setBounds(99, 100, 160, 31 + (max_rows * 20));
		int id = 1;
		// id gives 1-based row numbers, so VICL control yields "VICL 1", "VICL 2" and so on.
		for (SwitchSettings sc : settings.switches) {
			String connection = "";
			String label = "#" + id;
			switch (settings.switch_control) {
			case switch_control_tester_VICL:
				connection = "VICL " + id;
				break;
			case switch_control_tester_RS232:
				connection = "RS232";
				break;
			case switch_control_tester_TCPIP:
				connection = "TCP/IP";
				break;
			case switch_control_tester_internal:
				connection = "Tester";
				break;
			case switch_control_computer:
				// Computer-controlled switches show their own settings. RS232 with isettings
				// {"COM3","9600"} shows "COM3,9600", GPIB {"0","5"} shows "GPIB 0:5", and any
				// other interface leaves the cell empty.
				switch (sc.pc_interface) {
				case physical_rs232:
					connection = sc.isettings[0] + "," + sc.isettings[1];
					break;
				case physical_ethernet:
					connection = sc.isettings[0];
					break;
				case physical_gpib:
					connection = "GPIB " + sc.isettings[0] + ":" + sc.isettings[1];
					break;
				default:
					break;
				}
				break;
			}
			TableItem n_item = new TableItem(tableSwitches, SWT.NONE);
			n_item.setText(new String[] { label, connection });
			id++;
		}
	}

	/**
	 * An empty name gives a fresh default SystemConfiguration and leaves
	 * UserSettings.configuration_name untouched. Any other name loads that configuration and
	 * records the name so it is reopened the next time the view is built. The method then resets
	 * every interface widget, shows only the fields for the saved interface, fills or resets the
	 * switch widgets, and ends by redrawing the switch table.
	 */
	private void loadConfiguration(String config_name) {
		if (config_name.isEmpty()) {
			settings = new SystemConfiguration();
		} else {
			settings = SystemConfiguration.load(config_name);
			UserSettings.configuration_name = config_name;
		}
		// validate the saved interface
		boolean interface_valid = settings.verifyInterface(serial_port_list, InterfaceFactory.haveGpib(), true);
		if (!interface_valid) {
			MessageBox ed = new MessageBox(display.getActiveShell(), SWT.ICON_WARNING | SWT.OK);
			ed.setText("Information");
			ed.setMessage("The saved configuration interface is invalid.");
			ed.open();
		}
		// series
		comboSelectSeries.setText(settings.series);
		// interface hide all
		btnRS232.setSelection(false);
		btnEthernet.setSelection(false);
		btnUsb.setSelection(false);
		btnGpib.setSelection(false);
		combo_com_ports.setVisible(false);
		combo_baud_rate.setVisible(false);
		ip_address.setVisible(false);
		combo_usb_devices.setVisible(false);
		lbl_gpib_controller.setVisible(false);
		lbl_gpib_address.setVisible(false);
		tester_gpib_controller.setVisible(false);
		tester_gpib_address.setVisible(false);
		usb_status_label.setVisible(false);
		// interface defaults
		if (have_serial_ports) {
			combo_com_ports.setText(serial_port_list[0]);
		}
		combo_baud_rate.setText("115200");
		ip_address.setText("192.168.1.100");
		tester_gpib_controller.setSelection(0);
		tester_gpib_address.setSelection(1);
		switch (settings.pc_interface) {
		case physical_rs232:
			combo_com_ports.setText(settings.interface_settings[0]);
			combo_baud_rate.setText(settings.interface_settings[1]);
			btnRS232.setSelection(true);
			combo_com_ports.setVisible(true);
			combo_baud_rate.setVisible(true);
			break;
		case physical_ethernet:
			ip_address.setText(settings.interface_settings[0]);
			btnEthernet.setSelection(true);
			ip_address.setVisible(true);
			break;
		case physical_gpib:
			// The GPIB values are stored as text and parsed here; Integer.valueOf throws
			// NumberFormatException if the text is not a whole number.
			tester_gpib_controller.setSelection(Integer.valueOf(settings.interface_settings[0]));
			tester_gpib_address.setSelection(Integer.valueOf(settings.interface_settings[1]));
			btnGpib.setSelection(true);
			lbl_gpib_controller.setVisible(true);
			lbl_gpib_address.setVisible(true);
			tester_gpib_controller.setVisible(true);
			tester_gpib_address.setVisible(true);
			break;
		// The device list is read again on every load. A saved device that is still listed is
		// shown in black; one that is not, for example an unplugged device, keeps its name but is
		// shown in red. A null list leaves the combo hidden and shows "None found".
		case physical_usb:
			btnUsb.setSelection(true);
			String[] dlist = InterfaceFactory.getUsbDeviceList();
			if (dlist != null) {
				combo_usb_devices.setItems(dlist);
				combo_usb_devices.setText(settings.interface_settings[0]);
				combo_usb_devices.setVisible(true);
				if (Arrays.asList(dlist).contains(settings.interface_settings[0])) {
					combo_usb_devices.setForeground(SWTResourceManager.getColor(0, 0, 0));
				} else {
					combo_usb_devices.setForeground(SWTResourceManager.getColor(255, 0, 0));
				}
			} else {
				usb_status_label.setText("None found");
				usb_status_label.setVisible(true);
			}
			break;
		default:
			break;
		}

		// switches
		String[] models = settings.switchModelChoices();
		comboSwitchModel.setItems(models);
		// The model comes from the first switch, and the connection choices are those offered for
		// that model. switch_control is then mapped back to the label text shown in the connection
		// combo.
		if (settings.use_switches) {
			comboSwitchModel.setText(settings.switches[0].model);
			if (settings.validate_switches) {
				btnVerifySwitching.setSelection(true);
			} else {
				btnVerifySwitching.setSelection(false);
			}
			String[] choices = settings.switchTopInterfaceChoices(settings.switches[0].model);
			comboSwitchConnection.setItems(choices);
			switch (settings.switch_control) {
			case switch_control_tester_VICL:
				comboSwitchConnection.setText("Tester (VICL)");
				break;
			case switch_control_tester_RS232:
				comboSwitchConnection.setText("Tester (RS232)");
				break;
			case switch_control_tester_TCPIP:
				comboSwitchConnection.setText("Tester (TCP/IP)");
				break;
			case switch_control_tester_internal:
				comboSwitchConnection.setText("Tester (Internal)");
				break;
			case switch_control_computer:
				comboSwitchConnection.setText("Computer");
				break;
			default:
				break;
			}
			btnEnableSwitches.setSelection(true);
			lblModel.setVisible(true);
			lblConnectedTo.setVisible(true);
			comboSwitchModel.setVisible(true);
			comboSwitchConnection.setVisible(true);
			btnVerifySwitching.setVisible(true);
			tableSwitches.setVisible(true);
			btnAddSwitch.setVisible(true);
			btnDeleteSwitch.setVisible(true);
			lblNumSwitches.setVisible(true);
		} else {
			// initial or no switching settings (defaults)
			comboSwitchModel.setText(models[0]);
			String[] choices = settings.switchTopInterfaceChoices(models[0]);
			comboSwitchConnection.setItems(choices);
			comboSwitchConnection.setText(choices[0]);
			settings.resetSwitches(models[0], choices[0]);
			btnVerifySwitching.setSelection(settings.validate_switches);
			btnVerifySwitching.setVisible(false);
			btnEnableSwitches.setSelection(false);
			lblModel.setVisible(false);
			lblConnectedTo.setVisible(false);
			comboSwitchModel.setVisible(false);
			comboSwitchConnection.setVisible(false);
			tableSwitches.setVisible(false);
			btnAddSwitch.setVisible(false);
			btnDeleteSwitch.setVisible(false);
			lblNumSwitches.setVisible(false);
		}
		// show switches
		populateSwitchList();
	}

	/**
	 * Prompts for a name and rejects an empty one or one already in config_names with a warning.
	 * Otherwise it copies the widgets into settings and saves under the new name. A nonzero result
	 * shows an error and leaves the remembered configuration name unchanged. In both cases the
	 * list is rebuilt from the stored names. The dialog is closed on every path, including cancel.
	 */
	private void saveAs(Shell sh) {
		ConfigurationPromptName dialog = new ConfigurationPromptName(sh);
		if (dialog.open() == SWT.OK) {
			String name = dialog.getName();
			if (!"".equals(name)) {
				// Utils.indexOf yields -1 for a name not in the list, which is the only case
				// allowed to save.
				int ii = Utils.indexOf(config_names, name);
				if (ii == -1) {
					fetchWidgetContents();
					int r = settings.saveAs(name);
					if (r != 0) {
						MessageBox ed = new MessageBox(sh, SWT.ICON_ERROR | SWT.OK);
						ed.setText("Error");
						ed.setMessage("Cannot save.");
						ed.open();
					} else {
						UserSettings.configuration_name = name;
					}
					config_names = SystemConfiguration.getNames();
					tableConfigList.removeAll();
					for (String c : config_names) {
						TableItem n_item = new TableItem(tableConfigList, SWT.NONE);
						n_item.setText(c);
					}
					// The selection follows settings.loaded_name rather than the typed name.
					ii = Utils.indexOf(config_names, settings.loaded_name);
					tableConfigList.setSelection(ii);
				} else {
					MessageBox ed = new MessageBox(sh, SWT.ICON_WARNING | SWT.OK);
					ed.setText("Information");
					ed.setMessage("The configuration name already exists.");
					ed.open();
				}
			} else {
				MessageBox ed = new MessageBox(sh, SWT.ICON_WARNING | SWT.OK);
				ed.setText("Information");
				ed.setMessage("Cannot have a configuration without a name.");
				ed.open();
			}
		}
		dialog.close();
	}

	/**
	 * The order of steps matters. The stored names and serial ports are read first because the
	 * list table and the port combo are filled from them. Every widget is built before
	 * loadConfiguration runs at the end, because that method touches nearly all widget fields. The
	 * starting configuration is the remembered name if there is one, otherwise the first stored
	 * name, otherwise the defaults.
	 */
	public MainConfigurationView(Composite parent, int style) {
		super(parent, style);
		display = parent.getDisplay();
		// load configurations
		config_names = SystemConfiguration.getNames();
		serial_port_list = InterfaceFactory.getRs232PortList();
		if (serial_port_list != null && serial_port_list.length > 0) {
			have_serial_ports = true;
		} else {
			have_serial_ports = false;
		}

		Group grpConfigurationsList = new Group(this, SWT.BORDER);
		grpConfigurationsList.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpConfigurationsList.setText("Configuration List");
		grpConfigurationsList.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		grpConfigurationsList.setBackground(SWTResourceManager.getColor(192, 192, 192));
		grpConfigurationsList.setBounds(10, 0, 275, 454);

		tableConfigList = new Table(grpConfigurationsList, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.NO_SCROLL);
		tableConfigList.setLinesVisible(true);
		tableConfigList.setToolTipText("List of configurations.");
		tableConfigList.setBounds(10, 25, 165, 399);
		// Selecting a row hides the last Verify result. The configuration is reloaded only when
		// the row names a different configuration, so clicking the current row keeps unsaved
		// edits.
		tableConfigList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int ci = tableConfigList.getSelectionIndex();
				if (ci != -1) {
					lblVerifyPassedIcon.setVisible(false);
					lblVerifyFailedIcon.setVisible(false);
					lblInterfaceErrorText.setVisible(false);
					if (!settings.loaded_name.equals(config_names[ci])) {
						loadConfiguration(config_names[ci]);
					}
				}
			}
		});
		tblclmnNewColumn = new TableColumn(tableConfigList, SWT.NONE);
		tblclmnNewColumn.setWidth(165);
		tblclmnNewColumn.setText("Name");
		for (String c : config_names) {
			TableItem n_item = new TableItem(tableConfigList, SWT.NONE);
			n_item.setText(c);
		}

		Button btnConfigurationSave = new Button(grpConfigurationsList, SWT.NONE);
		btnConfigurationSave.setBounds(197, 25, 63, 25);
		btnConfigurationSave.setText("Save");
		btnConfigurationSave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The USB combo colour is reset to black before saving. A configuration without a
				// loaded name, such as the defaults, goes through the save-as prompt instead of
				// overwriting.
				combo_usb_devices.setForeground(SWTResourceManager.getColor(0, 0, 0));
				fetchWidgetContents();
				if (settings.loaded_name.isEmpty()) {
					saveAs(parent.getShell());
				} else {
					settings.save();
				}
			}
		});
		Button btnConfigurationSaveAs = new Button(grpConfigurationsList, SWT.NONE);
		btnConfigurationSaveAs.setText("Save As");
		btnConfigurationSaveAs.setBounds(197, 56, 63, 25);
		btnConfigurationSaveAs.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				combo_usb_devices.setForeground(SWTResourceManager.getColor(0, 0, 0));
				saveAs(parent.getShell());
			}
		});
		// Deletes the configuration named by the selected row, which need not be the loaded one,
		// then rebuilds the list and loads the first remaining configuration, or the defaults when
		// none is left. Nothing happens when no row is selected.
		Button btnConfigurationDelete = new Button(grpConfigurationsList, SWT.NONE);
		btnConfigurationDelete.setText("Delete");
		btnConfigurationDelete.setBounds(197, 87, 63, 25);
		btnConfigurationDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int ci = tableConfigList.getSelectionIndex();
				if (ci != -1) {
					settings.delete(config_names[ci]);
					config_names = SystemConfiguration.getNames();
					// re-load the list
					tableConfigList.removeAll();
					for (String c : config_names) {
						TableItem n_item = new TableItem(tableConfigList, SWT.NONE);
						n_item.setText(c);
					}
					// An empty first name is treated the same as an empty list, and the defaults
					// are loaded instead.
					if (config_names.length > 0 && !config_names[0].isEmpty()) {
						loadConfiguration(config_names[0]);
						tableConfigList.setSelection(0);
					} else {
						// loads default settings
						loadConfiguration("");
					}
				}
			}
		});
		Button btnConfigurationPrint = new Button(grpConfigurationsList, SWT.NONE);
		btnConfigurationPrint.setBounds(197, 118, 63, 25);
		btnConfigurationPrint.setText("Print");
		btnConfigurationPrint.setVisible(true);
		btnConfigurationPrint.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				settings.print(parent);
			}
		});
		// permissions
		if (!UserSettings.permissions.create_edit_configuration) {
			btnConfigurationSave.setVisible(false);
			btnConfigurationSaveAs.setVisible(false);
			btnConfigurationDelete.setVisible(false);
		}
		if (!UserSettings.permissions.select_configuration) {
			tableConfigList.setEnabled(false);
		}

		// Tester configuration ------------------------------------------------------
		Group groupChooseTester = new Group(this, SWT.NONE);
		groupChooseTester.setBackground(SWTResourceManager.getColor(192, 192, 192));
		groupChooseTester.setForeground(SWTResourceManager.getColor(0, 121, 193));
		groupChooseTester.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		groupChooseTester.setText("Instrument");
		groupChooseTester.setBounds(291, 0, 328, 220);

		// A series offers its own switch models, so changing it refills the model combo and resets
		// the switches to the first model and its first connection; any switch list built so far
		// is discarded.
		comboSelectSeries = new Combo(groupChooseTester, SWT.NONE);
		comboSelectSeries.setItems(Tester.getTesterSeriesList());
		comboSelectSeries.setToolTipText("Select the HIPOT tester.");
		comboSelectSeries.setFont(SWTResourceManager.getFont("Segoe UI", 32, SWT.NORMAL));
		comboSelectSeries.setBounds(84, 64, 159, 48);
		comboSelectSeries.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				settings.series = comboSelectSeries.getText();
				String[] models = settings.switchModelChoices();
				comboSwitchModel.setItems(models);
				comboSwitchModel.setText(models[0]);
				String[] choices = settings.switchTopInterfaceChoices(models[0]);
				comboSwitchConnection.setItems(choices);
				comboSwitchConnection.setText(choices[0]);
				settings.resetSwitches(models[0], choices[0]);
				populateSwitchList();
			}
		});
		if (!UserSettings.permissions.create_edit_configuration) {
			comboSelectSeries.setEnabled(false);
		}

		// Interface to tester ------------------------------------------------------
		Group grpTesterInterface = new Group(this, SWT.NONE);
		grpTesterInterface.setToolTipText("Configure the tester interface.");
		grpTesterInterface.setBounds(291, 226, 328, 228);
		grpTesterInterface.setText("Tester Interface");
		grpTesterInterface.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpTesterInterface.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		grpTesterInterface.setBackground(SWTResourceManager.getColor(192, 192, 192));

		// SWT sends a selection event both to the radio being cleared and to the one being set, so
		// the getSelection check lets only the newly set radio act. Each radio sets pc_interface
		// at once and shows only its own fields.
		btnRS232 = new Button(grpTesterInterface, SWT.RADIO);
		btnRS232.setBounds(21, 36, 90, 16);
		btnRS232.setText("RS232");
		btnRS232.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button source = (Button) e.getSource();
				if (source.getSelection() == true) {
					lblVerifyPassedIcon.setVisible(false);
					lblVerifyFailedIcon.setVisible(false);
					lblInterfaceErrorText.setVisible(false);
					settings.pc_interface = InterfaceFactory.physical_interface_t.physical_rs232;
					combo_com_ports.setVisible(true);
					combo_baud_rate.setVisible(true);
					ip_address.setVisible(false);
					combo_usb_devices.setVisible(false);
					usb_status_label.setVisible(false);
					lbl_gpib_controller.setVisible(false);
					lbl_gpib_address.setVisible(false);
					tester_gpib_controller.setVisible(false);
					tester_gpib_address.setVisible(false);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// RS232 cannot be chosen when no serial ports were found.
		if (!have_serial_ports) {
			btnRS232.setEnabled(false);
		}
		btnEthernet = new Button(grpTesterInterface, SWT.RADIO);
		btnEthernet.setBounds(21, 58, 90, 16);
		btnEthernet.setText("Ethernet");
		btnEthernet.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button source = (Button) e.getSource();
				if (source.getSelection() == true) {
					lblVerifyPassedIcon.setVisible(false);
					lblVerifyFailedIcon.setVisible(false);
					lblInterfaceErrorText.setVisible(false);
					settings.pc_interface = InterfaceFactory.physical_interface_t.physical_ethernet;
					combo_com_ports.setVisible(false);
					combo_baud_rate.setVisible(false);
					ip_address.setVisible(true);
					combo_usb_devices.setVisible(false);
					lbl_gpib_controller.setVisible(false);
					lbl_gpib_address.setVisible(false);
					tester_gpib_controller.setVisible(false);
					tester_gpib_address.setVisible(false);
					usb_status_label.setVisible(false);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		btnUsb = new Button(grpTesterInterface, SWT.RADIO);
		btnUsb.setBounds(21, 80, 90, 16);
		btnUsb.setText("USB");
		btnUsb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button source = (Button) e.getSource();
				if (source.getSelection() == true) {
					lblVerifyPassedIcon.setVisible(false);
					lblVerifyFailedIcon.setVisible(false);
					lblInterfaceErrorText.setVisible(false);
					settings.pc_interface = InterfaceFactory.physical_interface_t.physical_usb;
					// The status label is shown until the device list is read, and stays only to
					// show "None found" when no USB device list is returned.
					usb_status_label.setVisible(true);
					combo_com_ports.setVisible(false);
					combo_baud_rate.setVisible(false);
					ip_address.setVisible(false);
					lbl_gpib_controller.setVisible(false);
					lbl_gpib_address.setVisible(false);
					tester_gpib_controller.setVisible(false);
					tester_gpib_address.setVisible(false);
					// The device list is read on each USB selection, and the first device is
					// chosen, shown in black.
					String[] dlist = InterfaceFactory.getUsbDeviceList();
					if (dlist != null) {
						combo_usb_devices.setItems(dlist);
						combo_usb_devices.setText(dlist[0]);
						combo_usb_devices.setVisible(true);
						usb_status_label.setVisible(false);
						combo_usb_devices.setForeground(SWTResourceManager.getColor(0, 0, 0));
					} else {
						usb_status_label.setText("None found");
						usb_status_label.setVisible(true);
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		btnGpib = new Button(grpTesterInterface, SWT.RADIO);
		btnGpib.setBounds(21, 102, 59, 16);
		btnGpib.setText("GPIB");
		btnGpib.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button source = (Button) e.getSource();
				if (source.getSelection() == true) {
					lblVerifyPassedIcon.setVisible(false);
					lblVerifyFailedIcon.setVisible(false);
					lblInterfaceErrorText.setVisible(false);
					settings.pc_interface = InterfaceFactory.physical_interface_t.physical_gpib;
					combo_com_ports.setVisible(false);
					combo_baud_rate.setVisible(false);
					ip_address.setVisible(false);
					combo_usb_devices.setVisible(false);
					lbl_gpib_controller.setVisible(true);
					lbl_gpib_address.setVisible(true);
					tester_gpib_controller.setVisible(true);
					tester_gpib_address.setVisible(true);
					usb_status_label.setVisible(false);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// GPIB cannot be chosen when InterfaceFactory reports no GPIB support.
		if (!InterfaceFactory.haveGpib()) {
			btnGpib.setEnabled(false);
		}
		// Read-only, so only a listed port can be chosen; the baud rate combo below also accepts
		// typed values.
		combo_com_ports = new Combo(grpTesterInterface, SWT.READ_ONLY);
		combo_com_ports.setBounds(117, 34, 91, 23);
		if (have_serial_ports) {
			combo_com_ports.setItems(serial_port_list);
		}
		combo_baud_rate = new Combo(grpTesterInterface, SWT.NONE);
		combo_baud_rate.setItems(new String[] { "9600", "19200", "57600", "115200" });
		combo_baud_rate.setBounds(220, 34, 91, 23);
		combo_baud_rate.setText("115200");
		ip_address = new Text(grpTesterInterface, SWT.BORDER);
		ip_address.setVisible(false);
		ip_address.setBounds(117, 58, 91, 21);
		ip_address.setText("192.168.1.100");
		combo_usb_devices = new Combo(grpTesterInterface, SWT.READ_ONLY);
		combo_usb_devices.setVisible(false);
		combo_usb_devices.setBounds(117, 80, 91, 23);
		usb_status_label = new Label(grpTesterInterface, SWT.NONE);
		usb_status_label.setVisible(false);
		usb_status_label.setBounds(117, 81, 70, 15);
		usb_status_label.setText("Scanning");
		lbl_gpib_controller = new Label(grpTesterInterface, SWT.NONE);
		lbl_gpib_controller.setVisible(false);
		lbl_gpib_controller.setBounds(96, 102, 59, 15);
		lbl_gpib_controller.setText("Controller");
		tester_gpib_controller = new Spinner(grpTesterInterface, SWT.BORDER);
		tester_gpib_controller.setVisible(false);
		// The controller spinner allows 0 to 7 and the address spinner 1 to 32; loadConfiguration
		// sets 0 and 1 as defaults.
		tester_gpib_controller.setMaximum(7);
		tester_gpib_controller.setMinimum(0);
		tester_gpib_controller.setBounds(159, 100, 47, 22);
		lbl_gpib_address = new Label(grpTesterInterface, SWT.NONE);
		lbl_gpib_address.setVisible(false);
		lbl_gpib_address.setBounds(217, 102, 47, 15);
		lbl_gpib_address.setText("Address");
		tester_gpib_address = new Spinner(grpTesterInterface, SWT.BORDER);
		tester_gpib_address.setVisible(false);
		tester_gpib_address.setMaximum(32);
		tester_gpib_address.setMinimum(1);
		tester_gpib_address.setBounds(270, 100, 41, 22);
		lblInterfaceErrorText = new Label(grpTesterInterface, SWT.NONE);
		lblInterfaceErrorText.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		lblInterfaceErrorText.setForeground(SWTResourceManager.getColor(255, 0, 0));
		lblInterfaceErrorText.setBounds(94, 134, 217, 23);
		lblInterfaceErrorText.setText("Error");
		lblInterfaceErrorText.setVisible(false);
		Button btnVerifyTester = new Button(grpTesterInterface, SWT.NONE);
		btnVerifyTester.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.NORMAL));
		btnVerifyTester.setBounds(21, 166, 75, 41);
		btnVerifyTester.setText("Verify");
		// Verify tests the values currently in the widgets, not the saved settings, so unsaved
		// edits can be checked. The values are copied into comm_args on the UI thread, because SWT
		// widgets may only be read there and the worker thread must not touch them.
		btnVerifyTester.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				lblVerifyPassedIcon.setVisible(false);
				lblVerifyFailedIcon.setVisible(false);
				lblInterfaceErrorText.setVisible(false);
				// Slots an interface does not use stay null; Ethernet, for example, passes the
				// address and null.
				final String[] comm_args = new String[2];
				switch (settings.pc_interface) {
				case physical_rs232:
					comm_args[0] = combo_com_ports.getText();
					comm_args[1] = combo_baud_rate.getText();
					break;
				case physical_ethernet:
					comm_args[0] = ip_address.getText();
					break;
				case physical_gpib:
					comm_args[0] = tester_gpib_controller.getText();
					comm_args[1] = tester_gpib_address.getText();
					break;
				case physical_usb:
					if (combo_usb_devices.getItemCount() > 0) {
						comm_args[0] = combo_usb_devices.getText();
					} else {
						// When the USB combo has no items, a fixed text is passed in place of a
						// device name.
						comm_args[0] = "000000";
					}
					break;
				default:
					break;
				}
				// query the tester identity in the background
				com_worker = new Thread() {
					// The open, send and receive steps run off the UI thread so a slow or absent
					// tester does not freeze the window. Each verify has its own interface, so a
					// second press cannot use or close the first one's.
					public void run() {
						final Interface comm_io = InterfaceFactory.getIo(settings.pc_interface);
						int cr = comm_io.open(comm_args);
						if (cr == 0) {
							// "*idn?" is the standard IEEE 488.2 identification query. The reply
							// is split on commas, and fields 1 and 2 are shown as model and serial
							// number; for example, "X,7850,12345,1.0" shows "Model:7850 SN:12345".
							comm_io.sendCommand("*idn?");
							final String reply = comm_io.getResponse(100);
							comm_io.close();
							// Labels may only change on the UI thread, so the result is queued
							// there with asyncExec; the worker does not wait for it.
							display.asyncExec(new Runnable() {
								public void run() {
									// A reply with fewer than three fields is shown raw in red
									// beside the failed icon. A null reply shows only the failed
									// icon, without text.
									if (reply != null) {
										String[] f = reply.split(",");
										if (f.length >= 3) {
											String d = "Model:" + f[1] + " SN:" + f[2];
											lblVerifyPassedIcon.setVisible(true);
											lblInterfaceErrorText.setForeground(SWTResourceManager.getColor(0, 0, 0));
											lblInterfaceErrorText.setText(d);
										} else {
											lblVerifyFailedIcon.setVisible(true);
											lblInterfaceErrorText
													.setText("Reply:" + reply);
											lblInterfaceErrorText
													.setForeground(SWTResourceManager.getColor(255, 0, 0));
										}
										lblInterfaceErrorText.setVisible(true);
									} else {
										lblVerifyFailedIcon.setVisible(true);
									}
								}
							});
						} else {
							// When open fails, the interface's error text is read inside the UI
							// runnable and shown in red with the failed icon.
							display.asyncExec(new Runnable() {
								public void run() {
									lblInterfaceErrorText.setText(comm_io.strerror());
									lblInterfaceErrorText.setForeground(SWTResourceManager.getColor(255, 0, 0));
									lblInterfaceErrorText.setVisible(true);
									lblVerifyFailedIcon.setVisible(true);
								}
							});
						}
					}
				};
				com_worker.start();
			}
		});
		// permissions
		if (!UserSettings.permissions.create_edit_configuration) {
			btnRS232.setEnabled(false);
			btnEthernet.setEnabled(false);
			btnUsb.setEnabled(false);
			btnGpib.setEnabled(false);
			combo_com_ports.setEnabled(false);
			combo_baud_rate.setEnabled(false);
			ip_address.setEnabled(false);
			tester_gpib_address.setEnabled(false);
		}
		// Without the communications permission the Verify button stays disabled.
		if (!UserSettings.permissions.test_communications) {
			btnVerifyTester.setEnabled(false);
		}

		// The icons are created after the Verify listener that uses them; this works because the
		// listener runs only on a later click, by which time both fields are set.
		lblVerifyPassedIcon = new Label(grpTesterInterface, SWT.NONE);
		lblVerifyPassedIcon.setImage(SWTResourceManager.getImage("images/ok_pass.png"));
		lblVerifyPassedIcon.setBounds(138, 163, 50, 50);
		lblVerifyPassedIcon.setVisible(false);
		lblVerifyFailedIcon = new Label(grpTesterInterface, SWT.NONE);
		lblVerifyFailedIcon.setImage(SWTResourceManager.getImage("images/error_fail.png"));
		lblVerifyFailedIcon.setBounds(217, 163, 50, 50);
		lblVerifyFailedIcon.setVisible(false);

		// Switch configuration ------------------------------------------------------
		Group grpSwitchConfiguration = new Group(this, SWT.NONE);
		grpSwitchConfiguration.setToolTipText("Configure switches.");
		grpSwitchConfiguration.setText("Switch Matrix Units");
		grpSwitchConfiguration.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpSwitchConfiguration.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		grpSwitchConfiguration.setBackground(SWTResourceManager.getColor(192, 192, 192));
		grpSwitchConfiguration.setBounds(625, 0, 351, 454);

		// The check box only shows or hides the switch widgets; settings.use_switches follows it
		// only when fetchWidgetContents runs at save time.
		btnEnableSwitches = new Button(grpSwitchConfiguration, SWT.CHECK);
		btnEnableSwitches.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
		btnEnableSwitches.setBounds(10, 35, 72, 23);
		btnEnableSwitches.setText("Enable");
		btnEnableSwitches.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (btnEnableSwitches.getSelection()) {
					lblModel.setVisible(true);
					lblConnectedTo.setVisible(true);
					comboSwitchModel.setVisible(true);
					comboSwitchConnection.setVisible(true);
					btnVerifySwitching.setVisible(true);
					tableSwitches.setVisible(true);
					btnAddSwitch.setVisible(true);
					btnDeleteSwitch.setVisible(true);
					lblNumSwitches.setVisible(true);
				} else {
					lblModel.setVisible(false);
					lblConnectedTo.setVisible(false);
					comboSwitchModel.setVisible(false);
					comboSwitchConnection.setVisible(false);
					btnVerifySwitching.setVisible(false);
					tableSwitches.setVisible(false);
					btnAddSwitch.setVisible(false);
					btnDeleteSwitch.setVisible(false);
					lblNumSwitches.setVisible(false);
				}
			}
		});

		lblModel = new Label(grpSwitchConfiguration, SWT.NONE);
		lblModel.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		lblModel.setBounds(95, 22, 55, 15);
		lblModel.setText("Model");
		lblConnectedTo = new Label(grpSwitchConfiguration, SWT.NONE);
		lblConnectedTo.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		lblConnectedTo.setBounds(209, 22, 72, 15);
		lblConnectedTo.setText("Connected to");
		comboSwitchModel = new Combo(grpSwitchConfiguration, SWT.NONE);
		comboSwitchModel.setItems(new String[] { "948i", "964i", "M10x" });
		comboSwitchModel.setBounds(95, 40, 95, 23);
		comboSwitchModel.setText("964i");
		// Changing the model replaces the connection choices with those for the new model and
		// resets the switch list, discarding any per-switch edits.
		comboSwitchModel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The selection is only acted on when the event carries no modifier key; a mouse
				// pick carries its button. Changing the model resets the connection choice and the
				// switch list.
				if ((event.stateMask & SWT.MODIFIER_MASK) == 0) {
					String[] choices = settings.switchTopInterfaceChoices(comboSwitchModel.getText());
					comboSwitchConnection.setItems(choices);
					comboSwitchConnection.setText(choices[0]);
					settings.resetSwitches(comboSwitchModel.getText(), choices[0]);
					populateSwitchList();
				}
			}
		});
		comboSwitchConnection = new Combo(grpSwitchConfiguration, SWT.NONE);
		comboSwitchConnection.setItems(new String[] { "Tester (VICL)", "Tester (RS232)", "Tester (TCP/IP)", "Computer" });
		comboSwitchConnection.setToolTipText("Select the switch connection.");
		comboSwitchConnection.setBounds(209, 40, 132, 23);
		comboSwitchConnection.setText("Tester (VICL)");
		// Any change of connection resets the switch list for the current model and redraws the
		// table.
		comboSwitchConnection.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				settings.resetSwitches(comboSwitchModel.getText(), comboSwitchConnection.getText());
				populateSwitchList();
			}
		});

		btnVerifySwitching = new Button(grpSwitchConfiguration, SWT.CHECK);
		btnVerifySwitching.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
		btnVerifySwitching.setBounds(10, 55, 72, 23);
		btnVerifySwitching.setText("Validate");
		tableSwitches = new Table(grpSwitchConfiguration, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.NO_SCROLL);
		tableSwitches.setBounds(95, 115, 160, 71);
		tableSwitches.setHeaderVisible(true);
		tableSwitches.setLinesVisible(true);
		// Rows can be edited only for computer-controlled switches. The dialog receives the
		// 1-based switch number si+1 and that switch's current interface. OK stores the edited
		// interface and settings, and the delete result removes that switch; both redraw the
		// table.
		tableSwitches.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int si = tableSwitches.getSelectionIndex();
				if (si != -1) {
					if (settings.switch_control == switch_control_t.switch_control_computer) {
						ConfigurationEditSwitch dlog = new ConfigurationEditSwitch(parent.getShell(), serial_port_list, comboSwitchModel.getText(), si + 1, settings.switches[si].pc_interface, settings.switches[si].isettings);
						int dr = dlog.open();
						if (dr == SWT.OK) {
							settings.switches[si].pc_interface = dlog.getInterface();
							settings.switches[si].isettings = dlog.getSettings();
							populateSwitchList();
						} else if (dr == SWT.DEL) {
							settings.deleteSwitch(si);
							populateSwitchList();
						}
						dlog.close();
					}
				}
			}
		});
		TableColumn tblclmnNum = new TableColumn(tableSwitches, SWT.NONE);
		tblclmnNum.setWidth(40);
		tblclmnNum.setText("#");
		TableColumn tblclmnConnection = new TableColumn(tableSwitches, SWT.NONE);
		tblclmnConnection.setWidth(120);
		tblclmnConnection.setText("Connection");
		btnAddSwitch = new Button(grpSwitchConfiguration, SWT.NONE);
		btnAddSwitch.setBounds(17, 115, 75, 25);
		btnAddSwitch.setText("Add");
		// Adds a switch through settings and redraws the table, which updates the count label and
		// height.
		btnAddSwitch.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				settings.addSwitch();
				populateSwitchList();
			}
		});
		btnDeleteSwitch = new Button(grpSwitchConfiguration, SWT.NONE);
		btnDeleteSwitch.setBounds(266, 115, 75, 25);
		btnDeleteSwitch.setText("Delete");
		// Under computer control the selected row is deleted, and nothing is removed when no row
		// is selected. Otherwise the no-argument deleteSwitch is used without looking at the
		// selection. The table is redrawn in both cases.
		btnDeleteSwitch.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (settings.switch_control == switch_control_t.switch_control_computer) {
					int si = tableSwitches.getSelectionIndex();
					if (si != -1) {
						settings.deleteSwitch(si);
					}
				} else {
					settings.deleteSwitch();
				}
				populateSwitchList();
			}
		});
		lblNumSwitches = new Label(grpSwitchConfiguration, SWT.CENTER);
		lblNumSwitches.setText("Switches: 1");
		lblNumSwitches.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
		lblNumSwitches.setBounds(99, 72, 160, 25);

		// permissions
		if (!UserSettings.permissions.create_edit_configuration) {
			grpSwitchConfiguration.setEnabled(false);
		}

		// builds/displays the configuration list and starting configuration
		if (!UserSettings.configuration_name.isEmpty()) {
			// user overridden settings first - loads last used configuration
			loadConfiguration(UserSettings.configuration_name);
		} else if (config_names.length > 0) {
			// normal process, loads first configuration in list
			loadConfiguration(config_names[0]);
		} else {
			// loads default settings
			loadConfiguration("");
		}
		// highlight the loaded configuration
		if (!settings.loaded_name.isEmpty()) {
			int ii = Utils.indexOf(config_names, settings.loaded_name);
			tableConfigList.setSelection(ii);
		}
	}

	/**
	 * SWT's Composite refuses to be subclassed unless checkSubclass is overridden; the empty body
	 * allows this class to extend it.
	 */
	@Override
	protected void checkSubclass() {
	}
}
