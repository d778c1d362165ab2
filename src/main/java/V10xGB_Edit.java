/*
 * Builds an SWT panel for editing one V10xGB test step and copies the edited values back into the
 * same settings object. editor fills each widget from the settings and returns the panel. It also
 * wires listeners that keep paired inputs consistent: ramp time versus ramp rate, the limit values
 * when the check switches between volts and ohms, and the second compensation field. fetch later
 * parses the widgets back into the settings. The widgets live in static fields shared by both
 * methods, so editor must run before fetch, and fetch reads only the most recently built panel;
 * ramp_units and test_check are written by listeners as soon as the user picks them rather than by
 * fetch.
 */
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class V10xGB_Edit {

	/**
	 * Every widget is held statically so that the listeners and fetch can reach it after editor
	 * returns; building a second editor replaces these references.
	 */
	private static Text textLevel;
	private static Text textFrequency;
	private static Text txtUserName;
	private static Text textRampTime;
	private static Text textRampAmpsSec;
	private static Text textDwellTime;
	private static Button btnUser;
	private static Label lblS_1;
	private static Button buttonRampTime;
	private static Button buttonRampAmpsSec;	
	private static Label lblRampSeconds;
	private static Label lblRampAsec;
	private static Combo comboDischarge;
	private static Label lblDriveLimit;
	private static Text textDriveLimit;
	private static Label lblDriveVolts;
	private static Label lblCheck;
	private static Combo comboCheckValue;
	private static Label lblTo;
	private static Label lblMinimumPrefix;
	private static Label lblMaximumPrefix;
	private static Text textMinimumLimit;
	private static Text textMaximumLimit;
	private static Button btnContinueOnFailure;
	private static Label lblCompensation;
	private static Button btnQuadCompensation;
	private static Label lblFixtureCompA;
	private static Text textFixtureCompensationA;
	private static Text textFixtureCompensationB;
	private static Label lblCompensationUnitsA;
	private static Label lblCompensationUnitsB;
	
	/**
	 * Converts the minimum and maximum limits between a voltage and an impedance by Ohm's law,
	 * using the current in textLevel. Each limit is read through SiTools.toReal from its number
	 * text and its prefix label. It is then rewritten as number text plus a new prefix label
	 * ending in the target unit u.
	 */
	private static void checkLevelTranslate(
			Text w_min_limit,
			Text w_max_limit,
			Label w_min_prefix,
			Label w_max_prefix,
			String u 
			)
	{		
		// Double.parseDouble throws NumberFormatException if the level field does not hold a
		// number, and then nothing below runs and the limits stay as they were.
		double lvl = Double.parseDouble(textLevel.getText());
		
		String min = w_min_limit.getText();
		String max = w_max_limit.getText();
		String min_prefix = w_min_prefix.getText();
		String max_prefix = w_max_prefix.getText();
		double v;
		String nt;
		String p;
		
		// Recompute voltage as a product of the present current level.
		if (u.equals("V")) {
			// Example: at a level of 10 A, a 0.5 ohm minimum becomes 10 × 0.5 = 5 V, and
			// SiTools.prefix picks the prefix shown in front of "V".
			v = lvl * SiTools.toReal(min,min_prefix);			
			nt = SiTools.toString(v);
			w_min_limit.setText(nt);
			p = SiTools.prefix(v);
			w_min_prefix.setText(p + u);
			v = lvl * SiTools.toReal(max,max_prefix);			
			nt = SiTools.toString(v);
			w_max_limit.setText(nt);
			p = SiTools.prefix(v);
			w_max_prefix.setText(p + u);			
		} else {
			// Ensure a crude level of safety with divide by zero protection.
			if (lvl > 1.0e-12) {					
				// Going to ohms divides the old voltage limit by the level, so 5 V at 10 A gives
				// 0.5 ohm. When the level is 1e-12 or less this whole branch is skipped, and both
				// limits and their labels keep their old numbers and old unit.
				v = SiTools.toReal(min,min_prefix) / lvl;			
				nt = SiTools.toString(v);
				w_min_limit.setText(nt);
				p = SiTools.prefix(v);
				w_min_prefix.setText(p + u);

				v = SiTools.toReal(max,max_prefix) / lvl;			
				nt = SiTools.toString(v);
				w_max_limit.setText(nt);
				p = SiTools.prefix(v);
				w_max_prefix.setText(p + u);
			}
		}
		
		return;
	}
	
	/**
	 * Maps a check code to the unit its limits are entered in. The two voltage components use "V"
	 * and the three impedance checks use the ohm sign. Every other code, check_RMSV and check_NONE
	 * included, falls through to "V".
	 */
	private static String checkToUnits(TestStep.hipot_check_t code)
	{
		String units = "";
		
		switch (code) {
		case check_QUADV	:
		case check_INPHSV	: units = "V";
				  		  break;			
		case check_RMSO	:
		case check_INPHSO	:
		case check_QUADO	: units = "\u2126";
  		 break;			
		
		default		: units = "V";
				  	  break;			
		}
		
		return units;		
	}
	
	/**
	 * Gives the combo text for a check code; any code not listed, check_RMSV and check_NONE
	 * included, shows as "RMSV", so a step with no check opens as an RMSV check.
	 */
	private static String checkToHuman(TestStep.hipot_check_t code)
	{
		String label = "";
		
		switch (code) {
		case check_INPHSV	: label = "INPHSV";
				  		  break;			
		case check_QUADV	: label = "QUADV";
		  		 break;			
		case check_RMSO	: label = "RMSO";
  		 break;			
		case check_INPHSO	: label = "INPHSO";
		  break;			
		case check_QUADO	: label = "QUADO";
		  break;			
		
		default		: label = "RMSV";
				  	  break;			
		}
				
		return label;		
	}

	/**
	 * Inverse of checkToHuman for the combo text; a string matching no case, such as free text
	 * typed into the editable combo, yields check_NONE.
	 */
	private static TestStep.hipot_check_t toCheckCode(String human)
	{
		TestStep.hipot_check_t code = TestStep.hipot_check_t.check_NONE;
		
		switch (human) {
		case	"None"	: code = TestStep.hipot_check_t.check_NONE;
						  break;
		case	"RMSV"	: code = TestStep.hipot_check_t.check_RMSV;
					  	  break;
		case	"INPHSV"	: code = TestStep.hipot_check_t.check_INPHSV;
						  break;
		case	"QUADV"	: code = TestStep.hipot_check_t.check_QUADV;
						  break;
		case	"RMSO"	: code = TestStep.hipot_check_t.check_RMSO;
						  break;
		case	"INPHSO"	: code = TestStep.hipot_check_t.check_INPHSO;
						  break;
		case	"QUADO"	: code = TestStep.hipot_check_t.check_QUADO;
						  break;
		}
		return code;		
	}
		
	/**
	 * Create the composite.
	 * @param parent
	 * @param tester
	 * @param settings
	 */
	public static Composite editor(Composite parent, TesterSettings tester, V10xGB settings) {
		
    	// Short hand format for the results
    	// TODO:Later fetch precision from tester
		DecimalFormat df3 = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		
    	// Children are placed with fixed setBounds pixel positions and no layout manager, so
    	// moving or resizing a widget means editing its coordinates by hand.
    	Composite edit_space = new Composite(parent, SWT.NONE);		
		edit_space.setForeground(SWTResourceManager.getColor(0, 121, 193));
		edit_space.setBackground(SWTResourceManager.getColor(202, 202, 202));
		
		Group grpLevel = new Group(edit_space, SWT.NONE);
		grpLevel.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpLevel.setText("Levels");
		grpLevel.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpLevel.setBounds(10, 0, 320, 60);
				
		textLevel = new Text(grpLevel, SWT.BORDER | SWT.RIGHT);
		textLevel.setToolTipText("Specifies the current level for the test.");
		textLevel.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
		textLevel.setBounds(82, 15, 73, 35);
		// Plain numbers are shown with Double.toString so that fetch can read them back with
		// Double.parseDouble.
		textLevel.setText(Double.toString(settings.test_level));
		
		Label lblAmps = new Label(grpLevel, SWT.NONE);
		lblAmps.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
		lblAmps.setBounds(161, 15, 53, 35);
		lblAmps.setText("Amps");
		
		textFrequency = new Text(grpLevel, SWT.BORDER | SWT.RIGHT);
		textFrequency.setToolTipText("Specifies the test frequency.");
		textFrequency.setText(Double.toString(settings.test_frequency));
		textFrequency.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
		textFrequency.setBounds(220, 15, 53, 35);
		
		Label lblHz = new Label(grpLevel, SWT.NONE);
		lblHz.setText("Hz");
		lblHz.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
		lblHz.setBounds(279, 15, 31, 35);
		
		Group grpName = new Group(edit_space, SWT.NONE);
		grpName.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpName.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpName.setText("Name");
		grpName.setBounds(336, 0, 210, 60);
		
		txtUserName = new Text(grpName, SWT.BORDER);
		txtUserName.setToolTipText("Sets a friendly name for the test step.");
		txtUserName.setText(settings.name);
		txtUserName.setBounds(10, 25, 184, 21);
		
		Group groupTiming = new Group(edit_space, SWT.NONE);
		groupTiming.setToolTipText("");
		groupTiming.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		groupTiming.setForeground(SWTResourceManager.getColor(0, 121, 193));
		groupTiming.setText("Timing");
		groupTiming.setBounds(10, 66, 246, 197);
		
		Label lblRamp = new Label(groupTiming, SWT.NONE);
		lblRamp.setBounds(10, 33, 38, 15);
		lblRamp.setText("Ramp");
		
		buttonRampTime = new Button(groupTiming, SWT.RADIO);
		buttonRampTime.setToolTipText("Chooses the ramp to be in terms of time.");
		buttonRampTime.setBounds(46, 22, 21, 16);
	    // This listener reads textRampTime, textRampAmpsSec and the labels created further down;
	    // that works because it only runs on a user click after editor has assigned them. df3
	    // formats with Locale.ROOT, so its decimal separator is a point that the parse calls
	    // accept.
	    buttonRampTime.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	          Button source = (Button) e.getSource();
	          if (source.getSelection())
	               {		        
	        		// ramp_units is written to settings at once; fetch relies on it to choose
	        		// which of the two ramp fields to parse.
	        		settings.ramp_units = TestStep.RAMP_IS_TIME;
	        		
	        		// Update the time for the ramp
	        		double t1 = SiTools.safeParse(textLevel.getText());
	        		double t2 = SiTools.safeParse(textRampAmpsSec.getText());
	        		// Time is level divided by rate, so 10 A at 2 A/s gives 5.000 s. A rate below
	        		// 0.1 A/s is raised to 0.1, so a zero rate gives level × 10 seconds instead of
	        		// a division by zero.
	        		if (t2 < 0.1) t2 = 0.1;
	        		textRampTime.setText(df3.format(t1/t2));
	        		
	        		// enable proper components
	        		textRampAmpsSec.setEnabled(false);
	        		textRampTime.setEnabled(true);
	        		lblRampAsec.setEnabled(false);
	        		lblRampSeconds.setEnabled(true);
	        		textRampTime.setFocus();
	                }
	        		}
	    });
		  
		
		buttonRampAmpsSec = new Button(groupTiming, SWT.RADIO);
		buttonRampAmpsSec.setToolTipText("Chooses the ramp to be in terms of amps/second.");
		buttonRampAmpsSec.setBounds(46, 51, 21, 16);
		buttonRampAmpsSec.setText("");
		buttonRampAmpsSec.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	          Button source = (Button) e.getSource();
	          if (source.getSelection())
	               {		        
		        		settings.ramp_units = TestStep.RAMP_IS_RATE;
		        		
		        		// Update the rate for the ramp
						double t1 = SiTools.safeParse(textLevel.getText());
						double t2 = SiTools.safeParse(textRampTime.getText());
		        		// Rate is level divided by time, so 10 A over 5 s gives 2.000 A/s. A time
		        		// below 1 ms is treated as 0.001 s, so a zero time gives level × 1000 A/s.
		        		if (t2 < 0.001) t2 = 0.001;
						textRampAmpsSec.setText(df3.format(t1 /t2));
						
						// Enable proper components
						textRampTime.setEnabled(false);
						textRampAmpsSec.setEnabled(true);
						lblRampSeconds.setEnabled(false);
						lblRampAsec.setEnabled(true);
						textRampAmpsSec.setFocus();
	                }
	        		}
	    });
		
		
		textRampTime = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
		textRampTime.setToolTipText("Specifies the current ramp in terms of time.");
		textRampTime.setBounds(72, 22, 65, 21);
		
		textRampAmpsSec = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
		textRampAmpsSec.setToolTipText("Specifies the current ramp in terms of amps/second.");
		textRampAmpsSec.setBounds(72, 49, 65, 21);
		
		lblRampSeconds = new Label(groupTiming, SWT.NONE);
		lblRampSeconds.setBounds(143, 22, 55, 15);
		lblRampSeconds.setText("seconds");
		
		lblRampAsec = new Label(groupTiming, SWT.NONE);
		lblRampAsec.setEnabled(false);
		lblRampAsec.setText("A/sec");
		lblRampAsec.setBounds(143, 51, 55, 15);

		// Set according to selected ramp mode
		if (settings.ramp_units == TestStep.RAMP_IS_TIME) {
			textRampTime.setText(Double.toString(settings.ramp_setting));
			// In this branch ramp_setting is a time, so the rate shown is level / time; in the
			// else branch ramp_setting is a rate and the time shown is level / rate.
			textRampAmpsSec.setText(df3.format(settings.test_level / settings.ramp_setting));
			// Enable proper components
			textRampAmpsSec.setEnabled(false);
			textRampTime.setEnabled(true);
			lblRampAsec.setEnabled(false);
			lblRampSeconds.setEnabled(true);
			buttonRampTime.setSelection(true);
		} else {
			textRampTime.setText(Double.toString(settings.test_level / settings.ramp_setting));
			textRampAmpsSec.setText(df3.format(settings.ramp_setting));
			// Enable proper components
			textRampTime.setEnabled(false);
			textRampAmpsSec.setEnabled(true);
			lblRampSeconds.setEnabled(false);
			lblRampAsec.setEnabled(true);	
			buttonRampAmpsSec.setSelection(true);
		}
		
		
		Label lblDwell = new Label(groupTiming, SWT.NONE);
		lblDwell.setBounds(10, 91, 55, 15);
		lblDwell.setText("Dwell");
		
		textDwellTime = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
		textDwellTime.setToolTipText("Specifies the dwell time for the test.");
		textDwellTime.setBounds(72, 88, 65, 21);
		textDwellTime.setText(Double.toString(settings.dwell_time));
		
		btnUser = new Button(groupTiming, SWT.CHECK);
		btnUser.setBounds(199, 92, 44, 16);
		btnUser.setToolTipText("Allows the test to dwell until ended by the user.");
		btnUser.setText("User");
	    btnUser.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	          // A user-ended dwell has no fixed length, so the seconds field and its label are
	          // greyed out while the box is checked. fetch still parses textDwellTime either way.
	          if (btnUser.getSelection()) {
	        	textDwellTime.setEnabled(false);
	        	lblS_1.setEnabled(false);
	          } else {
		        	textDwellTime.setEnabled(true);
		        	lblS_1.setEnabled(true);	            	 
	          }
	         }
	    });

		lblS_1 = new Label(groupTiming, SWT.NONE);
		lblS_1.setText("seconds");
		lblS_1.setBounds(143, 90, 55, 15);
		
		// Applies the same greying as the listener, once, for a stored user-terminated step,
		// because setting the check box from code does not fire that listener.
		if (settings.user_terminated == true) {
			btnUser.setSelection(true);
    	  	textDwellTime.setEnabled(false);
        	lblS_1.setEnabled(false);			
		}
					
		Label lblDischarge = new Label(groupTiming, SWT.NONE);
		lblDischarge.setBounds(9, 167, 55, 15);
		lblDischarge.setText("Discharge");
		
		comboDischarge = new Combo(groupTiming, SWT.NONE);
		comboDischarge.setToolTipText("Specifies how discharge is processed.");
		comboDischarge.setItems(new String[] {"None", "Fast", "As Ramp"});
		comboDischarge.setBounds(71, 164, 77, 23);
		
		// A discharge_ramp_type matching none of the three constants leaves the combo's text
		// empty.
		switch (settings.discharge_ramp_type) {
		case TestStep.DISCHARGE_NONE : comboDischarge.setText("None");
				 break;
		case TestStep.DISCHARGE_FAST : comboDischarge.setText("Fast");
				 break;
		case TestStep.DISCHARGE_RAMP : comboDischarge.setText("As Ramp");
				 break;
		}
		
		Group grpLimits = new Group(edit_space, SWT.NONE);
		grpLimits.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpLimits.setText("Test Limits");
		grpLimits.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpLimits.setBounds(262, 66, 283, 197);
		
		lblDriveLimit = new Label(grpLimits, SWT.NONE);		
		lblDriveLimit.setText("Drive Limit");
		lblDriveLimit.setBounds(10, 27, 65, 15);

		textDriveLimit = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		textDriveLimit.setToolTipText("Specifies the maximum open circuit drive (in Vrms).");
		textDriveLimit.setText(Double.toString(settings.maximum_drive));
		textDriveLimit.setBounds(162, 27, 60, 21);
		
		lblDriveVolts = new Label(grpLimits, SWT.NONE);
		lblDriveVolts.setText("Volts");
		lblDriveVolts.setBounds(230, 27, 33, 15);
		
		lblCheck = new Label(grpLimits, SWT.NONE);
		lblCheck.setText("Check");
		lblCheck.setBounds(10, 80, 65, 15);
		
		lblTo = new Label(grpLimits, SWT.NONE);
		lblTo.setText("to");
		lblTo.setBounds(139, 117, 19, 15);
		
		comboCheckValue = new Combo(grpLimits, SWT.NONE);
		comboCheckValue.setItems(new String[] {"RMSV", "INPHSV", "QUADV", "RMSO", "INPHSO", "QUADO"});
		comboCheckValue.setBounds(75, 76, 73, 23);
		
		// Units for the initial prefix labels come from the stored check code, not from later
		// combo choices.
		String limit_units = checkToUnits(settings.test_check);
				
		comboCheckValue.setText(checkToHuman(settings.test_check));
		
		comboCheckValue.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent event) {
	        	// Recompute the upper/lower bounds
	        	TestStep.hipot_check_t code = toCheckCode(comboCheckValue.getText());
	        	// Determine the check units
	        	String to_units = checkToUnits(code);
	        	// Only a change between volts and ohms rescales the limits; switching between two
	        	// voltage checks keeps the numbers. The comparison is against settings.test_check,
	        	// which is updated on every selection below, so it holds the previously chosen
	        	// check.
	        	if (to_units != checkToUnits(settings.test_check) ) {
		        	// If units change then update the level, otherwise, keep same
	        		checkLevelTranslate(textMinimumLimit, textMaximumLimit, lblMinimumPrefix, lblMaximumPrefix, to_units);
	        	}	        	
	        	// fetch never reads comboCheckValue, so this assignment is the only way a newly
	        	// chosen check reaches the settings.
	        	settings.test_check = code;
	        }
		});		
		
		
		
		textMinimumLimit = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		textMinimumLimit.setToolTipText("Specifies the lower check limit.");
		textMinimumLimit.setBounds(162, 76, 60, 21);
		// Each limit is shown as a number plus a separate prefix label, and fetch recombines the
		// two through SiTools.toReal, so the label's text also decides the stored value.
		textMinimumLimit.setText(SiTools.toString(settings.minimum_limit));
		
		lblMinimumPrefix = new Label(grpLimits, SWT.BORDER);
		lblMinimumPrefix.setToolTipText("Double click to change the prefix.");
		lblMinimumPrefix.setText(SiTools.prefix(settings.minimum_limit)+ limit_units);
		lblMinimumPrefix.setBounds(230, 76, 46, 19);
		lblMinimumPrefix.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// SiTools.shiftPrefix is handed only the label, so the number in textMinimumLimit
				// stays as typed and only the prefix that fetch combines with it changes.
				SiTools.shiftPrefix(lblMinimumPrefix, true);
			}
		});
		
		
		textMaximumLimit = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		textMaximumLimit.setToolTipText("Specifies the upper check limit.");
		textMaximumLimit.setBounds(159, 114, 60, 21);
		textMaximumLimit.setText(SiTools.toString(settings.maximum_limit));
		
		lblMaximumPrefix = new Label(grpLimits, SWT.BORDER);
		lblMaximumPrefix.setToolTipText("Double click to change the prefix.");
		lblMaximumPrefix.setBounds(227, 117, 46, 19);
		lblMaximumPrefix.setText(SiTools.prefix(settings.maximum_limit) + limit_units);
		lblMaximumPrefix.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Works like the minimum prefix label: only the prefix that fetch pairs with
				// textMaximumLimit changes.
				SiTools.shiftPrefix(lblMaximumPrefix, true);
			}
		});
		
		
		Group grpOptions = new Group(edit_space, SWT.NONE);
		grpOptions.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpOptions.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpOptions.setText("Options");
		grpOptions.setBounds(10, 267, 536, 57);
		
		btnContinueOnFailure = new Button(grpOptions, SWT.CHECK);
		btnContinueOnFailure.setToolTipText("The sequence continues even if this step fails.");
		btnContinueOnFailure.setBounds(10, 25, 127, 16);
		btnContinueOnFailure.setText("Continue On Failure");
		if (settings.continue_on_failure == true) {
			btnContinueOnFailure.setSelection(true);
		}
		
		lblCompensation = new Label(grpOptions, SWT.NONE);
		lblCompensation.setText("Compensation");
		lblCompensation.setBounds(286, 14, 85, 15);
		
		lblFixtureCompA = new Label(grpOptions, SWT.NONE);
		lblFixtureCompA.setAlignment(SWT.RIGHT);
		lblFixtureCompA.setBounds(382, 14, 62, 15);
		lblFixtureCompA.setText("In-Phase");
		
		btnQuadCompensation = new Button(grpOptions, SWT.CHECK);
		btnQuadCompensation.setToolTipText("Enable In-Phase and quad impedance compensation.");
		btnQuadCompensation.setBounds(398, 35, 45, 16);
		btnQuadCompensation.setText("Quad");
		// When checked, the first field is relabelled In-Phase and the second field is enabled for
		// quadrature compensation. When unchecked, only the RMS field stays active. fetch maps the
		// box to COMPENSATE_GB_DUAL or COMPENSATE_GB_RMS.
		btnQuadCompensation.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	          if (btnQuadCompensation.getSelection() == true)
	          		{
	        	  	lblFixtureCompA.setText("In-Phase");
	        	  	textFixtureCompensationB.setEnabled(true);
	        	  	lblCompensationUnitsB.setEnabled(true);
	          		} else {
	          			lblFixtureCompA.setText("RMS");
	          			textFixtureCompensationB.setEnabled(false);
		        	  	lblCompensationUnitsB.setEnabled(false);
	          		}	        		
	        }
		});

		// Only COMPENSATE_GB_DUAL checks the box, and the disabling of the second field below
		// happens only for COMPENSATE_GB_RMS. Any other mode therefore opens with the box
		// unchecked but the second field enabled.
		if (settings.compensation_mode == TestStep.COMPENSATE_GB_DUAL)
			{
			lblFixtureCompA.setText("In-Phase");
			btnQuadCompensation.setSelection(true);
			} else
    	  	lblFixtureCompA.setText("RMS");
		
		textFixtureCompensationA = new Text(grpOptions, SWT.BORDER | SWT.RIGHT);
		textFixtureCompensationA.setToolTipText("Lead compensation coefficient the test fixture.");
		textFixtureCompensationA.setText(Double.toString(settings.fund_inphs_lead_compensation));
		textFixtureCompensationA.setBounds(450, 13, 60, 21);
		
		lblCompensationUnitsA = new Label(grpOptions, SWT.NONE);
		lblCompensationUnitsA.setText("\u2126");
		lblCompensationUnitsA.setBounds(515, 16, 9, 15);

		textFixtureCompensationB = new Text(grpOptions, SWT.BORDER | SWT.RIGHT);
		textFixtureCompensationB.setToolTipText("Lead compensation coefficient the test fixture.");
		textFixtureCompensationB.setText(Double.toString(settings.quad_lead_compensation));
		textFixtureCompensationB.setBounds(450, 33, 60, 21);
		
		lblCompensationUnitsB = new Label(grpOptions, SWT.NONE);
		lblCompensationUnitsB.setText("\u2126");
		lblCompensationUnitsB.setBounds(515, 36, 9, 15);
		
		if (settings.compensation_mode == TestStep.COMPENSATE_GB_RMS) {
			textFixtureCompensationB.setEnabled(false);
			lblCompensationUnitsB.setEnabled(false);
		}
		
		return edit_space;
		
	}
	
    /**
     * Fetches the data from the editor.
     * @param settings
     */
    public static void fetch( V10xGB settings ) {
    	
		// Copies the widgets back into settings one field at a time. Double.parseDouble throws
		// NumberFormatException on any non-numeric field, and by then the fields earlier in the
		// sequence are already overwritten. ramp_units and test_check are not touched here because
		// the listeners have already set them.
		settings.name  =  txtUserName.getText();
		
       	settings.test_level = Double.parseDouble(textLevel.getText());
       		
       	settings.test_frequency = Double.parseDouble(textFrequency.getText());

       	// ramp_units decides which field holds the user's value; the other field is only a derived
       	// display and is ignored.
       	if (settings.ramp_units == TestStep.RAMP_IS_TIME) {
       		settings.ramp_setting = Double.parseDouble(textRampTime.getText());
       	} else {
       		settings.ramp_setting = Double.parseDouble(textRampAmpsSec.getText());
       	}
       	       		
       	settings.dwell_time = Double.parseDouble(textDwellTime.getText());
       		       	
       	settings.user_terminated = btnUser.getSelection();
       	
       	// comboDischarge is editable, so text matching none of the three items leaves
       	// discharge_ramp_type unchanged.
       	switch (comboDischarge.getText()) {
       	case "None"	: settings.discharge_ramp_type = TestStep.DISCHARGE_NONE;
       				  break;
       	case "Fast"	: settings.discharge_ramp_type = TestStep.DISCHARGE_FAST;
  				  	  break;
       	case "As Ramp"	: settings.discharge_ramp_type = TestStep.DISCHARGE_RAMP;
  				  	  break;
       	}
       		
       	settings.maximum_drive = Double.parseDouble(textDriveLimit.getText());       		
       	
       	settings.minimum_limit = SiTools.toReal(textMinimumLimit.getText(), lblMinimumPrefix.getText() );
		settings.maximum_limit = SiTools.toReal(textMaximumLimit.getText(), lblMaximumPrefix.getText() );

		settings.continue_on_failure = btnContinueOnFailure.getSelection();
		
		// Both coefficients are saved whatever the mode, so quad_lead_compensation takes the
		// second field's value even when RMS compensation has disabled that field.
		settings.fund_inphs_lead_compensation = Double.parseDouble(textFixtureCompensationA.getText());
		settings.quad_lead_compensation = Double.parseDouble(textFixtureCompensationB.getText() );
		if (btnQuadCompensation.getSelection() == true) {
			settings.compensation_mode = TestStep.COMPENSATE_GB_DUAL;
		} else {
			settings.compensation_mode = TestStep.COMPENSATE_GB_RMS;
		}
		
		return;		
    }
	

}
