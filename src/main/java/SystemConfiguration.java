/*
 * Holds one named system configuration: the tester series, how the PC reaches the tester, and the
 * switch units. It is stored as Gson JSON in the system_configuration SQL table, keyed by name.
 * load, save, saveAs and delete build their SQL from names and JSON passed through escapeSql. The
 * choice methods offer models and connections for the current series. resetSwitches, addSwitch and
 * the deleteSwitch methods rebuild the switches array, updating num_switches to its new length.
 * print renders a one-page PDFBox report and hands it to a Java print job.
 */
import com.google.gson.Gson;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.printing.PDFPageable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;

public class SystemConfiguration {
	
	String series;		// 95x, 98x, V7x, V10x
	/**
	 * Row name that save() writes to: empty for a fresh configuration, and set by load and saveAs.
	 * It is serialized with the rest, but load overwrites the stored copy with the queried name.
	 */
	String loaded_name;
	InterfaceFactory.physical_interface_t pc_interface;
	/**
	 * For RS232, element 0 is the port name and element 1 the baud rate. For Ethernet and USB,
	 * element 0 is the address or device; for GPIB, element 0 is the controller and element 1 the
	 * address.
	 */
	String[] interface_settings = new String[2];
	/**
	 * In the shown code this flag only gates the switch listing in the printed report.
	 */
	boolean use_switches;
	boolean validate_switches;
	/**
	 * Matches switches.length after every constructor, reset, add or delete here; addSwitch and
	 * deleteSwitch size their new arrays from it.
	 */
	int num_switches;
	/**
	 * Drives both switchLimit and the connection text printed for each switch.
	 */
	switch_control_t switch_control;
	SwitchSettings[] switches;
	
	/**
	 * Starts with one default switch entry, so switchLimit and addSwitch can read switches[0]
	 * before any reset.
	 */
	public SystemConfiguration() {
		this.series = "95x";		// default to the old, legacy series
		this.loaded_name = "";		// we start clean
		
		this.pc_interface = InterfaceFactory.physical_interface_t.physical_ethernet;
		this.interface_settings = new String[] { "192.168.1.100", "" };
 
		this.use_switches = false;
		this.validate_switches = true;
		this.num_switches = 1;
		this.switch_control = switch_control_t.switch_control_tester_RS232;
		this.switches = new SwitchSettings[this.num_switches];
		this.switches[0] = new SwitchSettings();
	}
	
	// escapes a value for use inside a single-quoted SQL string literal
	private static String escapeSql(String value) {
		// Null passes through, and string concatenation then writes it as the word null. Example:
		// O'Brien becomes O''Brien and a single backslash becomes two.
		if ( value == null ) return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public static SystemConfiguration load(String name) {
		SystemConfiguration result;
		AnySql sql = new AnySql(UserSettings.sql_hostname);
		// A null result is taken to mean no row has that name.
		String[] sc = sql.queryRow("select settings from system_configuration where name='"+escapeSql(name)+"'");
		if ( sc != null ) {
			// Gson builds the object through the no-argument constructor, so fields missing from
			// older stored JSON keep the constructor defaults.
			result = new Gson().fromJson(sc[0],SystemConfiguration.class);
			// Forces the name to the queried one, so save() later rewrites this same row.
			result.loaded_name = name;
		}
		else result = new SystemConfiguration();
		return result;
	}
	
	// if requested, override any bogus parameters with minimally-functional
	// ones.  If successful, returns true.
	public boolean verifyInterface(String[] serial_ports, boolean have_gpib, boolean fix_it) {
		// Status is false when RS232 is chosen but no ports exist, or the saved port is not in the
		// list, or GPIB is chosen without GPIB hardware; Ethernet and USB always pass. Example:
		// ports {"COM1"} with saved "COM3" gives false.
		boolean status = true;
		boolean have_serial = false;
		
		if ( serial_ports != null && serial_ports.length > 0 ) have_serial = true;
		if ( !have_serial && this.pc_interface == InterfaceFactory.physical_interface_t.physical_rs232 ) status = false;
		else if ( have_serial && this.pc_interface == InterfaceFactory.physical_interface_t.physical_rs232 ) {
			if ( !ArrayUtils.contains(serial_ports,this.interface_settings[0]) ) status = false;
		}
		else if ( !have_gpib && this.pc_interface == InterfaceFactory.physical_interface_t.physical_gpib ) status = false;
		if ( !status && fix_it ) {
			this.pc_interface = InterfaceFactory.physical_interface_t.physical_ethernet;
			// Same fallback as the constructor defaults.
			this.interface_settings = new String[] { "192.168.1.100", "" };
		}
		return status;
	}
	
	/**
	 * Check-only form: reports problems but never changes the settings.
	 */
	public boolean verifyInterface(String[] serial_ports, boolean have_gpib) {
		return ( verifyInterface(serial_ports,have_gpib,false));
	}
	
	/**
	 * Any series not listed gets only the 964i.
	 */
	public String[] switchModelChoices() {
		String[] models = null;
		
		switch (this.series) {
		case "95x":
		case "98x":
		case "V10x":
			models = new String[] {"948i","964i","M10x"};
			break;
		case "V7x":
			models = new String[] {"964i","M10x","V75/V76/V77"};
			break;
		default:
			models = new String[] {"964i"};
			break;
		}
		return models;
	}
	
	/**
	 * The default pair is returned when the series or model matches no case, e.g. V7x with 948i.
	 * Only V10x with M10x offers Tester (TCP/IP). These strings must match the case labels in
	 * resetSwitches.
	 */
	public String[] switchTopInterfaceChoices(String model) {
		String[] choices = new String[] {"Tester (RS232)","Computer"};
		switch (this.series) {
		
		case "95x":
		case "98x":
			switch (model) {
			case "964i":
				choices = new String[] {"Tester (VICL)","Tester (RS232)","Computer"};
				break;
			case "M10x":
				choices = new String[] {"Tester (VICL)","Tester (RS232)","Computer"};
				break;
			case "948i":
				choices = new String[] {"Tester (RS232)","Computer"};
				break;
			}
			break;
		
		case "V10x":
			switch (model) {
			case "964i":
				choices = new String[] {"Tester (VICL)","Tester (RS232)","Computer"};
				break;
			case "M10x":
				choices = new String[] {"Tester (VICL)","Tester (RS232)","Tester (TCP/IP)","Computer"};
				break;
			case "948i":
				choices = new String[] {"Tester (RS232)","Computer"};
				break;
			}
			break;
			
		case "V7x":
			switch (model) {
			case "964i":
				choices = new String[] {"Tester (VICL)","Computer"};
				break;
			case "M10x":
				choices = new String[] {"Tester (VICL)","Computer"};
				break;
			case "V75/V76/V77":
				choices = new String[] {"Tester (Internal)"};
				break;
			}
			break;
			
		}	
		return choices;
	}

	/**
	 * Models not listed, such as V75/V76/V77, return null, so callers must check.
	 */
	public String[] switchComputerInterfaceChoices(String model) {
		String[] choices = null;
		
		switch (model) {
		case "964i":
			choices = new String[] {"RS232","GPIB"};
			break;
		case "M10x":
			choices = new String[] {"RS232","GPIB","TCP/IP"};
			break;
		case "948i":
			choices = new String[] {"RS232","GPIB"};
			break;
		}
		return choices;
	}
	
	/**
	 * Replaces the whole switch list with a single entry; previously added switches are dropped.
	 */
	public void resetSwitches(String model, String connection) {
		this.switches = new SwitchSettings[1];
		this.num_switches = 1;
		
		switch (connection) {
		
		case "Computer":
			this.switch_control = switch_control_t.switch_control_computer;
			String[] is = new String[2];
			InterfaceFactory.physical_interface_t pi;
			// The interface is picked from hardware present at call time: first RS232 port at
			// 115200 baud, otherwise GPIB address 2, otherwise Ethernet at 192.168.1.101.
			String[] sp = InterfaceFactory.getRs232PortList();
			if ( sp != null && sp.length > 0 ) {
				pi = InterfaceFactory.physical_interface_t.physical_rs232;
				is[0] = sp[0];
				is[1] = "115200";
			}
			else if ( InterfaceFactory.haveGpib() ) {
				pi = InterfaceFactory.physical_interface_t.physical_gpib;
				is[0] = "2";
			}
			else {
				pi = InterfaceFactory.physical_interface_t.physical_ethernet;
				is[0] = "192.168.1.101";
			}
			this.switches[0] = new SwitchSettings(pi,model,is);
			break;
			
		case "Tester (VICL)":
			this.switch_control = switch_control_t.switch_control_tester_VICL;
			// Every tester-controlled case builds its entry with the RS232 interface value and the
			// model only.
			this.switches[0] = new SwitchSettings(InterfaceFactory.physical_interface_t.physical_rs232,model);
			break;
			
		case "Tester (RS232)":
			this.switch_control = switch_control_t.switch_control_tester_RS232;
			this.switches[0] = new SwitchSettings(InterfaceFactory.physical_interface_t.physical_rs232,model);
			break;
			
		case "Tester (TCP/IP)":
			this.switch_control = switch_control_t.switch_control_tester_TCPIP;
			this.switches[0] = new SwitchSettings(InterfaceFactory.physical_interface_t.physical_rs232,model);
			break;
			
		case "Tester (Internal)":
			this.switch_control = switch_control_t.switch_control_tester_internal;
			this.switches[0] = new SwitchSettings(InterfaceFactory.physical_interface_t.physical_rs232,model);
			break;
			
		}
	}
	
	/**
	 * Sets the most switches addSwitch will allow. A VICL series not listed keeps the initial
	 * limit of 1.
	 */
	private int switchLimit() {
		int limit = 1;
		
		switch (this.switch_control) {
		
		case switch_control_tester_internal:
			limit = 1;		// only a single internal switch
			break;
			
		case switch_control_tester_RS232:
			limit = 1;
			break;
			
		case switch_control_tester_TCPIP:
			limit = 100;
			break;
			
		case switch_control_tester_VICL:
			switch (this.series) {
			case "95x":
			case "98x":
				limit = 4;
				break;
			case "V7x":
				limit = 4;
				break;
			case "V10x":
				limit = 250;
				break;
			}
			break;
			
		case switch_control_computer:
			// Depends on switches[0] existing; GPIB allows 30 units, anything else 100.
			if ( this.switches[0].pc_interface == InterfaceFactory.physical_interface_t.physical_gpib ) {
				limit = 30;
			}
			else limit = 100;
			break;
			
		}
		return limit;
	}
	
	public void addSwitch() {
		int limit = this.switchLimit();
		int i;
		
		// At the limit the call does nothing and reports nothing.
		if ( this.num_switches < limit ) {
			++this.num_switches;
			SwitchSettings[] new_sw = new SwitchSettings[this.num_switches];
			i = 0;
			// After the copy, i equals the old length, so i-1 indexes the last existing switch,
			// whose interface and model the new one inherits.
			for ( SwitchSettings sc : this.switches ) new_sw[i++] = sc;
			int ga,lc;
			String[] c;
			// A fresh array, so the new switch does not share its settings array with the previous
			// one.
			String[] s = new String[] { this.switches[i-1].isettings[0], this.switches[i-1].isettings[1] };
			if ( this.switch_control == switch_control_t.switch_control_computer ) {
				if ( this.switches[0].pc_interface == InterfaceFactory.physical_interface_t.physical_gpib ) {
					// the GPIB address is held in the first setting
					ga = Integer.valueOf(s[0]);
					++ga;
					s[0] = Integer.toString(ga);
				}
				else if ( this.switches[0].pc_interface == InterfaceFactory.physical_interface_t.physical_ethernet ) {
					c = s[0].split("\\.");
					if ( c.length >= 4 ) {
						lc = Integer.valueOf(c[3]);
						++lc;
						s[0] = c[0] + "."+ c[1] + "." + c[2] + "." + Integer.toString(lc);
					}
				}
			}
			new_sw[i] = new SwitchSettings(this.switches[i-1].pc_interface,this.switches[i-1].model,s);
			this.switches = new_sw;
		}
	}
	
	/**
	 * Drops the last switch, never going below one.
	 */
	public void deleteSwitch() {
		if ( this.num_switches > 1 ) {
			int i = 0;
			--this.num_switches;
			SwitchSettings[] new_sw = new SwitchSettings[this.num_switches];
			for ( i = 0; i < this.num_switches; ++i ) new_sw[i] = this.switches[i];
			this.switches = new_sw;
		}
	}
	
	/**
	 * Removes the entry at switch_index, keeping the others in order, and keeps at least one
	 * switch.
	 */
	public void deleteSwitch(int switch_index) {
		
		if ( this.num_switches > 1 ) {
			int new_index = 0;
			SwitchSettings[] new_sw = new SwitchSettings[this.num_switches-1];
			for ( int s = 0; s < this.num_switches; ++s ) {
				if ( s != switch_index ) new_sw[new_index++] = this.switches[s];
			}
			--this.num_switches;
			this.switches = new_sw;
		}	
	}

	
	/**
	 * Uses replace into, so a row with the same loaded_name key is overwritten rather than
	 * rejected. Returns whatever AnySql.execute reports.
	 */
	public int save() {
		AnySql sql = new AnySql(UserSettings.sql_hostname);
		String enc = new Gson().toJson(this);
		return sql.execute("replace into system_configuration (name,settings) values ('" +
								escapeSql(this.loaded_name) + "'," + "'" + escapeSql(enc) + "'" + ")" );
	}
	
	/**
	 * The JSON is built before loaded_name changes, so it carries the old name; load corrects this
	 * when it reads the row. A plain insert is used, unlike save.
	 */
	public int saveAs(String name) {
		AnySql sql = new AnySql(UserSettings.sql_hostname);
		String enc = new Gson().toJson(this);
		this.loaded_name = name;
		return sql.execute("insert into system_configuration (name,settings) values ('" +
								escapeSql(name) + "'," + "'" + escapeSql(enc) + "'" + ")" );
	}
	
	/**
	 * Leaves this object's loaded_name unchanged, so a later save() writes the row back.
	 */
	public int delete(String name) {
		AnySql sql = new AnySql(UserSettings.sql_hostname);
		return sql.execute("delete from system_configuration where name='"+escapeSql(name)+"'");
	}
	
	// Export serializes only the system configuration portion of the
	// import/export process.  Import is not implemented.
	
	public String export_json() {
		// Produces the same text as toString.
		return new Gson().toJson(this);
	}
	
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
	
	public void import_json(String json) {
		
	}
	
	// begin printing support
	
	private PDDocument generateConfigurationReportAsPdf() {
		PDDocument doc = null;
		
		try {
			doc = new PDDocument();
			PDDocumentInformation pdd = doc.getDocumentInformation();
			String title = "Vitrek QT Insite " + this.series + " Configuration Report";
			pdd.setAuthor(UserSettings.user_name);
			pdd.setTitle(title);
			pdd.setCreator("Vitrek");
			pdd.setSubject("Configuration " + this.loaded_name);
			
			// Each report line moves the baseline down 14 points.
			float y,x,text_width,report_text_height = 14.0f;
			PDFont font;
			String model,conn;
			
			PDPageContentStream stream = null;
			// A default PDPage is US Letter, 612 by 792 points; a 36-point margin puts the first
			// baseline at 756 and leaves 540 points of width.
			PDPage page = new PDPage();
			doc.addPage(page);
			stream = new PDPageContentStream(doc, page);
			font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
			int left_margin = 36;
			y = 792-36;
			stream.setFont(font, 12);
			// PDFBox font widths are in thousandths of the font size. Example: a 300-point title
			// gives x = 120, drawn from 156.
			text_width = (font.getStringWidth(title)/1000.0f) * 12;
			x = (float) ((540-text_width)/2.0);	// center the title
			stream.beginText();
			stream.newLineAtOffset(left_margin+x,y);
			stream.showText(title);
			stream.endText();
			// Underline sits 2 points below the baseline and spans the title width.
			stream.moveTo(left_margin+x,y-2);
			stream.lineTo(left_margin+x+text_width,y-2);
			stream.stroke();
			// Extra eighth of a line under the title: 14 + 1.75 = 15.75 points.
			y -= report_text_height + report_text_height/8.0f;
			
			font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			stream.setFont(font,12);
			
			//
			// Tester interface
			//
			stream.beginText();
			stream.newLineAtOffset(left_margin,y);
			String iface="";
			
			switch ( this.pc_interface ) {
			case physical_rs232:
				iface = "RS232 on " + this.interface_settings[0] + " @" + this.interface_settings[1] + " baud";
				break;
			case physical_ethernet:
				iface = "Ethernet using address " + this.interface_settings[0];
				break;
			case physical_gpib:
				// Reads element 1, the address in the GPIB layout of interface_settings.
				iface = "GPIB using address " + this.interface_settings[1];
				break;
			case physical_usb:
				iface = "USB";
				break;
			}
			stream.showText("Tester interface: " + iface);
			stream.endText();
			y -= report_text_height;
			
			//
			// Switches listing if enabled
			//
			if ( this.use_switches && this.num_switches > 0 ) {
				// Prints one line per array entry with no page break.
				int id = 1;
				for ( SwitchSettings sc : this.switches ) {
					// Every line shows the first switch's model; addSwitch copies the model, so
					// entries normally share it.
					model = this.switches[0].model;
					conn = "";
					switch ( switch_control ) {
					case switch_control_tester_VICL:
						// Only VICL connections are numbered by the unit id.
						conn = "Tester VICL " + id;
						break;
					case switch_control_tester_RS232:
						conn = "Tester RS232"; 
						break;
					case switch_control_tester_TCPIP:
						conn = "Tester TCP/IP";
						break;
					case switch_control_tester_internal:
						conn = "Tester internal";
						break;
					case switch_control_computer:
						switch ( sc.pc_interface ) {
						case physical_rs232:
							conn = "PC " + sc.isettings[0] + " @" + sc.isettings[1];
							break;
						case physical_ethernet:
							conn = "PC TCP/IP @ " + sc.isettings[0];
							break;
						case physical_gpib:
							conn = "PC GPIB @ " + sc.isettings[0];
							break;
						}
						break;
					}
					stream.beginText();
					stream.newLineAtOffset(left_margin,y);
					stream.showText("Switch Unit #" + id + ": Model " + model + " interfaced to " + conn);
					stream.endText();
					y -= report_text_height;
					++id;
				}
			}
			
			// The content stream must be closed before the document can be printed.
			stream.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return ( doc );
	}
	
	/**
	 * Cancelling the dialog skips printing; the document is closed either way, and print failures
	 * appear in an SWT error box on the parent shell.
	 */
	public void print(Composite parent) {
		PDDocument doc = this.generateConfigurationReportAsPdf();
		PrinterJob job = PrinterJob.getPrinterJob();
		
		job.setPageable(new PDFPageable(doc));
		job.setCopies(1);
		if (job.printDialog()) {
			try {
				job.print();
			}
			catch (PrinterException exc) {
				MessageBox mb = new MessageBox(parent.getShell(), SWT.ICON_ERROR | SWT.OK);
				mb.setMessage("Printing failed: " + exc.getMessage());
				mb.open();
			}
		}
		try {
			doc.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}

	// end printing support

	public static String[] getNames() {

		// Names come back sorted alphabetically by the query.
		AnySql sql = new AnySql(UserSettings.sql_hostname);
		return sql.queryColumn("select name from system_configuration order by name");
	}
	
}
