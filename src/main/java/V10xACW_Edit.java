/*
 * Builds an SWT panel for editing one voltage test step held in a V10xACW object, and later copies
 * the edited values back into it. editor creates the controls, fills them from the settings and
 * attaches listeners that keep related controls enabled, hidden or converted. fetch then reads the
 * same controls back. The controls live in static fields, so fetch reads whichever panel editor
 * built last and must not run before editor. Some listeners write into the settings object at
 * click time (the ramp unit and the leakage check codes), and fetch depends on the stored ramp
 * unit to choose which ramp field to read.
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

public class V10xACW_Edit {
	
	/**
	 * Control references are static so fetch can reach the controls that editor created; each call
	 * to editor replaces them, so only the most recent panel can be read back.
	 */
	private static Button btnAC30;
	private static Text textLevel;
	private static Text textFrequency;
	private static Text txtUserName;
	private static Text textRampTime;
	private static Text textRampVoltsSec;
	private static Text textDwellTime;
	private static Text textBreakdown;
	private static Button btnUser;
	private static Label lblS_1;
	private static Button buttonRampTime;
	private static Button buttonRampVoltsSec;
	private static Label lblRampSeconds;
	private static Label lblRampVsec;
	private static Combo comboDischarge;
	private static Label lblBreakdownMa;
	private static Label lblLeakage1;
	private static Combo comboLeakage1;
	private static Label lblTo1;
	private static Label lblMinimumLeakagePrefix1;
	private static Label lblMaximumLeakagePrefix1;
	private static Text textMinimumLeakage1;
	private static Text textMaximumLeakage1;
	private static Button btnNoMax1;
	private static Label lblLeakage2;
	private static Combo comboLeakage2;
	private static Label lblTo2;
	private static Label lblMinimumLeakagePrefix2;
	private static Label lblMaximumLeakagePrefix2;
	private static Text textMinimumLeakage2;
	private static Text textMaximumLeakage2;
	private static Button btnNoMax2;
	
	private static Button btnArcDetect;
	private static Text textArcLimit;
	private static Combo comboArcTimePeriod;
	private static Label lblArcLimitMa;
	
	private static Button btnDutGrounded;
	private static Button btnContinueOnFailure;
	private static Combo comboSense;
	private static Text textCompensationA;
	private static Text textCompensationB;
	
	private static Label lblSense;
	private static Label lblInPhase;
	private static Label lblQuad;



	// Converts the min/max limits between current and impedance units using the test voltage;
	// the lower limit of one becomes the upper limit of the other.
	private static void leakageTranslate(Text w_min_leakage,Text w_max_leakage,Label w_min_prefix,Label w_max_prefix, Button no_max, String u) {
		
		
		// lvl is the voltage currently typed in the Levels box, not the stored setting, so an
		// unsaved voltage edit already affects the translation; non-numeric text makes parseDouble
		// throw NumberFormatException before any field is changed.
		double v;
		double lvl = Double.parseDouble(textLevel.getText());
		
		// Both limits and both prefixes are read before either field is rewritten, because each
		// new limit is computed from the opposite old one.
		String min = w_min_leakage.getText();
		String max = w_max_leakage.getText();
		
		String min_prefix = w_min_prefix.getText();
		String max_prefix = w_max_prefix.getText();

		// When switching to current, the new minimum current is the voltage divided by the old
		// maximum impedance. Example: 1000 V with limits of 1 MΩ to 10 MΩ gives 1000/10e6 = 1e-4 A
		// as the minimum and 1000/1e6 = 1e-3 A as the maximum.
		if (u.equals("A")) {
			// With No Max ticked there is no maximum impedance, so the minimum current becomes 0.
			// The maximum text, which can read No limit, is then never parsed.
			if (no_max.getSelection()) {
				v = 0.0;
			}
			else { 
				v = lvl /SiTools.toReal(max, max_prefix);
			}
		    // The number and its SI prefix are written to separate widgets. The prefix label also
		    // carries the unit letter, and the combo listeners check that ending with endsWith.
		    String text = SiTools.toString(v);
			w_min_leakage.setText(text);
			String prefix = SiTools.prefix(v);
			w_min_prefix.setText(prefix + u);
			
			v = SiTools.toReal(min, min_prefix);
			// A minimum impedance under 1 Ω counts as 1 Ω, so the maximum current stays finite.
			v = lvl / Math.max(v, 1.0);
			text = SiTools.toString(v);
			w_max_leakage.setText(text);
			prefix = SiTools.prefix(v);
			w_max_prefix.setText(prefix + u);
			
		    // Current checks never offer "No Max", so the maximum fields are re-enabled here in
		    // case they were disabled for an impedance check, and the box is cleared.
		    w_max_leakage.setEnabled(true);
		    w_max_prefix.setEnabled(true);
		    no_max.setSelection(false);
		}
		else {
			// When switching to impedance, a minimum current below 1e-12 A counts as zero, which
			// has no finite maximum impedance. No Max is therefore ticked, and the maximum is set
			// to 1.0 with a G prefix and its controls disabled.
			v = SiTools.toReal(min, min_prefix);
			if (v < 1e-12) {
				no_max.setSelection(true);
				w_max_leakage.setText("1.0");
				w_max_prefix.setText("G" + u);
			    w_max_leakage.setEnabled(false);
			    w_max_prefix.setEnabled(false);
			}
			else {
				// Example: 1000 V with a minimum current of 1e-3 A gives 1000/1e-3 = 1e6 Ω as the
				// maximum impedance.
				no_max.setSelection(false);
				v = lvl / v;
				String text = SiTools.toString(v);
				w_max_leakage.setText(text);
				String prefix = SiTools.prefix(v);
				w_max_prefix.setText(prefix + u);
			}
			
			// The old maximum current is clamped to at least 1e-9 A so the division stays finite.
			// At 1000 V, 0 A becomes 1000/1e-9 = 1e12 Ω, while 2e-3 A gives a minimum impedance of
			// 5e5 Ω.
			v = SiTools.toReal(max,  max_prefix);
			if (v < 1e-9) {
				v = 1e-9;
			}
			v = lvl / v;
			String text = SiTools.toString(v);
			w_min_leakage.setText(text);
			String prefix = SiTools.prefix(v);
			w_min_prefix.setText(prefix + u);
						
		}
	}
	
	/**
	 * Maps a check code to the unit its limits are shown in: A for the three current checks, the
	 * ohm sign for the three impedance checks, and an empty string for check_NONE or any other
	 * code.
	 */
	private static String checkToUnits(TestStep.hipot_check_t code) {
		String units = "";
		switch (code) {
		case check_RMSA:   units = "A"; break;
		case check_INPHSA: units = "A"; break;
		case check_QUADA:  units = "A"; break;
		case check_RMSO:   units = "\u2126"; break;
		case check_INPHSO: units = "\u2126"; break;
		case check_QUADO: units = "\u2126"; break;
		default:           units = ""; break;
		}		
		return units;
	}
	
    /**
     * Gives the combo text for a check code. The six strings match the combo items exactly, and
     * any other code is shown as None.
     */
    private static String checkToHuman(TestStep.hipot_check_t code) {
    	String label = "";
		switch (code) {
		case check_RMSA:   label = "RMSA"; break;
		case check_INPHSA: label = "INPHSA"; break;
		case check_QUADA:  label = "QUADA"; break;
		case check_RMSO:   label = "RMSO"; break;
		case check_INPHSO: label = "INPHSO"; break;
		case check_QUADO: label = "QUADO"; break;
		default:           label = "None"; break;		
		}
		return label;
	}
    
    /**
     * Reverses checkToHuman for the six named checks. The combos are created without
     * SWT.READ_ONLY, so typed text that matches none of them falls through to check_NONE, just as
     * the item None does.
     */
    private static TestStep.hipot_check_t toCheckCode(String human) {
    	TestStep.hipot_check_t code = TestStep.hipot_check_t.check_NONE;
    	switch (human) {
    	case "RMSA":   code = TestStep.hipot_check_t.check_RMSA;  break;
    	case "INPHSA": code = TestStep.hipot_check_t.check_INPHSA; break;
    	case "QUADA":  code = TestStep.hipot_check_t.check_QUADA; break;
    	case "RMSO":   code = TestStep.hipot_check_t.check_RMSO; break;
    	case "INPHSO": code = TestStep.hipot_check_t.check_INPHSO; break;
    	case "QUADO":  code = TestStep.hipot_check_t.check_QUADO; break;
    	default:       code = TestStep.hipot_check_t.check_NONE; break;
    	}
		return code;
    }
	

	
	/**
	 * Creates the panel under parent and returns it, placing every control at fixed pixel bounds.
	 * The constructor calls and listener attachments come before the initial state blocks, because
	 * setSelection and setText do not fire SWT selection listeners. Each initial enabled or
	 * visible state is therefore set by hand to match the stored settings.
	 */
	public static Composite editor(Composite parent, TesterSettings tester, V10xACW settings)
	{		
		
		// Locale.ROOT keeps the decimal separator a dot whatever the system locale, so the ramp
		// values formatted here can be read back by Double.parseDouble in fetch.
		DecimalFormat df3 = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		
		Composite edit_space = new Composite(parent, SWT.NONE);
		edit_space.setForeground(SWTResourceManager.getColor(0, 121, 193));
		edit_space.setBackground(SWTResourceManager.getColor(202, 202, 202));
		
		Group grpLevel = new Group(edit_space, SWT.NONE);
		grpLevel.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpLevel.setText("Levels");
		grpLevel.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpLevel.setBounds(10, 0, 320, 60);		
				
		btnAC30 = new Button(grpLevel, SWT.CHECK);
		btnAC30.setBounds(10, 23, 66, 27);
		btnAC30.setText("AC-30");
		
		if (settings.use_ac30) {
			btnAC30.setSelection(true);
		}
				
		textLevel = new Text(grpLevel, SWT.BORDER | SWT.RIGHT);
		textLevel.setToolTipText("Specifies the voltage level for the test.");
		textLevel.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
		textLevel.setBounds(82, 15, 73, 35);
		// The level text is written with Double.toString and parsed again both by leakageTranslate
		// and by fetch.
		textLevel.setText(Double.toString(settings.test_voltage));		
		
		Label lblVolts = new Label(grpLevel, SWT.NONE);
		lblVolts.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
		lblVolts.setBounds(161, 15, 53, 35);
		lblVolts.setText("Volts");
		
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
		buttonRampTime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to the radio being cleared as well as to the one
				// being set, so only the newly chosen radio acts.
				Button source = (Button) e.getSource();
				if (source.getSelection()) {
					// The ramp unit is stored at click time rather than in fetch, and fetch uses
					// it to decide which ramp box holds the real setting.
					settings.ramp_units = TestStep.RAMP_IS_TIME;
					double t1 = SiTools.safeParse(textLevel.getText());
					double t2 = SiTools.safeParse(textRampVoltsSec.getText());
					// The current rate is turned into seconds. Example: 1000 V at 500 V/s gives
					// 2.000 s. Rates below 0.1 V/s count as 0.1 so a zero or empty rate cannot
					// cause a division by zero.
					if (t2 < 0.1) t2 = 0.1;
					textRampTime.setText(df3.format(t1 / t2));
					textRampVoltsSec.setEnabled(false);
					textRampTime.setEnabled(true);					
					lblRampVsec.setEnabled(false);
					lblRampSeconds.setEnabled(true);
					textRampTime.setFocus();
				}
			}
		});
		
		buttonRampVoltsSec = new Button(groupTiming, SWT.RADIO);
		buttonRampVoltsSec.setToolTipText("Chooses the ramp to be in terms of volts/second.");
		buttonRampVoltsSec.setBounds(46, 51, 21, 16);
		buttonRampVoltsSec.setText("");
		buttonRampVoltsSec.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button source = (Button) e.getSource();
				if (source.getSelection()) {
					settings.ramp_units = TestStep.RAMP_IS_RATE;
					double t1 = SiTools.safeParse(textLevel.getText());
					double t2 = SiTools.safeParse(textRampTime.getText());
					// The current time is turned into a rate, with times below 0.001 s counting as
					// 0.001. Example: 1000 V over 2 s gives 500.000 V/s.
					if (t2 < 0.001) t2 = 0.001;
					textRampVoltsSec.setText(df3.format(t1 / t2));
					textRampTime.setEnabled(false);
					textRampVoltsSec.setEnabled(true);
					lblRampSeconds.setEnabled(false);
					lblRampVsec.setEnabled(true);
					textRampVoltsSec.setFocus();
				}
			}
		});
		
		textRampTime = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
		textRampTime.setToolTipText("Specifies the voltage ramp in terms of time.");
		textRampTime.setBounds(72, 22, 65, 21);
		
		textRampVoltsSec = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
		textRampVoltsSec.setToolTipText("Specifies the voltage ramp in terms of volts/second.");
		textRampVoltsSec.setBounds(72, 49, 65, 21);
		
		lblRampSeconds = new Label(groupTiming, SWT.NONE);
		lblRampSeconds.setBounds(143, 22, 55, 15);
		lblRampSeconds.setText("seconds");
		
		lblRampVsec = new Label(groupTiming, SWT.NONE);
		lblRampVsec.setEnabled(false);
		lblRampVsec.setText("V/sec");
		lblRampVsec.setBounds(143, 51, 55, 15);

		// In time mode ramp_setting is in seconds, and the rate box shows the voltage divided by
		// it. Example: 1000 V over 4 s shows 250.000.
		if (settings.ramp_units == TestStep.RAMP_IS_TIME) {
			textRampTime.setText(Double.toString(settings.ramp_setting));
		    textRampVoltsSec.setText(df3.format(settings.test_voltage / settings.ramp_setting));
			textRampVoltsSec.setEnabled(false);
			textRampTime.setEnabled(true);					
			lblRampVsec.setEnabled(false);
			lblRampSeconds.setEnabled(true);
			buttonRampTime.setSelection(true);
		}
		else {
			// In rate mode ramp_setting is in volts per second, and the time box shows the voltage
			// divided by it, formatted with Double.toString rather than df3.
			textRampTime.setText(Double.toString(settings.test_voltage / settings.ramp_setting));
			textRampVoltsSec.setText(df3.format(settings.ramp_setting));
			textRampTime.setEnabled(false);
			textRampVoltsSec.setEnabled(true);
			lblRampSeconds.setEnabled(false);
			lblRampVsec.setEnabled(true);
			buttonRampVoltsSec.setSelection(true);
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
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A ticked User box lets the step dwell until the user ends it, so the dwell time
				// and its label are greyed out. fetch still parses the dwell text either way.
				if (btnUser.getSelection()) {
					textDwellTime.setEnabled(false);
					lblS_1.setEnabled(false);
				}
				else {
					textDwellTime.setEnabled(true);
					lblS_1.setEnabled(true);
				}
			}
		});
		
		lblS_1 = new Label(groupTiming, SWT.NONE);
		lblS_1.setText("seconds");
		lblS_1.setBounds(143, 90, 55, 15);
		
		// Repeats by hand what the User listener would do, because setSelection does not fire that
		// listener.
		if (settings.user_terminated) {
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
		// A discharge type other than these three constants leaves the combo text empty. fetch
		// then matches no case and leaves discharge_ramp_type unchanged.
		switch (settings.discharge_ramp_type) {
		case TestStep.DISCHARGE_NONE:  comboDischarge.setText("None"); 	 break;
		case TestStep.DISCHARGE_FAST:  comboDischarge.setText("Fast"); 	 break;
		case TestStep.DISCHARGE_RAMP:  comboDischarge.setText("As Ramp"); break;
		}
			
		Group grpLimits = new Group(edit_space, SWT.NONE);
		grpLimits.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpLimits.setText("Test Limits");
		grpLimits.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpLimits.setBounds(262, 66, 283, 197);
		
		Label lblBreakdown = new Label(grpLimits, SWT.NONE);
		lblBreakdown.setBounds(10, 21, 65, 15);
		lblBreakdown.setText("Breakdown");
		
		textBreakdown = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		textBreakdown.setToolTipText("Specifies the instantaneous breakdown current limit.");
		// The breakdown limit is stored in amps and shown in milliamps. Example: 0.005 A is shown
		// as 5.0 under the mA label.
		textBreakdown.setText(Double.toString(settings.breakdown_limit*1000.0));
		textBreakdown.setBounds(162, 21, 60, 21);
		
		lblBreakdownMa = new Label(grpLimits, SWT.BORDER);
		lblBreakdownMa.setToolTipText("Double click to change the prefix.");
		lblBreakdownMa.setBounds(230, 23, 46, 19);
		lblBreakdownMa.setText("mA");
		lblBreakdownMa.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Double-clicking only swaps the label between mA and uA and leaves the number
				// unchanged. The same digits are then read against the new label in fetch.
				if (lblBreakdownMa.getText().equals("uA")) lblBreakdownMa.setText("mA");
				else lblBreakdownMa.setText("uA");
			}
		});
		
		lblLeakage1 = new Label(grpLimits, SWT.NONE);
		lblLeakage1.setText("Leakage 1");
		lblLeakage1.setBounds(10, 62, 65, 15);
		
		lblTo1 = new Label(grpLimits, SWT.NONE);
		lblTo1.setText("to");
		lblTo1.setBounds(142, 83, 19, 15);
		

		comboLeakage1 = new Combo(grpLimits, SWT.NONE);
		// These items must match the strings in checkToHuman and toCheckCode exactly, or a chosen
		// check would be read back as check_NONE.
		comboLeakage1.setItems(new String[] {"None", "RMSA", "INPHSA", "QUADA", "RMSO", "INPHSO", "QUADO"});
		comboLeakage1.setBounds(75, 58, 73, 23);
		// The unit is taken once, from the stored check, and appended to both prefix labels
		// created below.
		String leakage_units1 = checkToUnits(settings.leakage_check1);
		comboLeakage1.setText(checkToHuman(settings.leakage_check1));
		
        comboLeakage1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The listener refers to limit fields created further down. This works because it
				// runs only on a user selection, after editor has returned. The chosen code is
				// written into settings whichever branch runs.
				TestStep.hipot_check_t code = toCheckCode(comboLeakage1.getText());				
				if (code == TestStep.hipot_check_t.check_NONE)  {
					
					textMinimumLeakage1.setEnabled(false);
					lblMinimumLeakagePrefix1.setEnabled(false);
					textMaximumLeakage1.setEnabled(false);
					lblMaximumLeakagePrefix1.setEnabled(false);
					btnNoMax1.setVisible(false);
				}
		    	else {
		    		textMinimumLeakage1.setEnabled(true);
		    		lblMinimumLeakagePrefix1.setEnabled(true);
		    		textMaximumLeakage1.setEnabled(true);
		    		lblMaximumLeakagePrefix1.setEnabled(true);
					String to_units = checkToUnits(code);
					// The limits are translated only when the unit they are shown in changes
					// between current and impedance, also after None. Switching between RMSA,
					// INPHSA and QUADA keeps the numbers as they are.
					if (!lblMinimumLeakagePrefix1.getText().endsWith(to_units)) {
						// Switching to current clears the stored no-maximum flag at once and hides
						// the checkbox; leakageTranslate then clears the tick as well. Switching
						// to impedance shows the checkbox so the maximum can be waived.
						if (to_units.equals("A")) {
							btnNoMax1.setVisible(false);
							settings.no_maximum_limit1 = false;
						}
						else {
							btnNoMax1.setVisible(true);
						}					
						// Rewrites both limits and both prefix labels using the voltage from
						// textLevel, so a non-numeric level makes this throw before the limits
						// change.
						leakageTranslate(textMinimumLeakage1,textMaximumLeakage1,lblMinimumLeakagePrefix1,lblMaximumLeakagePrefix1, btnNoMax1, to_units);

					}
		    	}
				settings.leakage_check1 = code;
			}
        });
		
		textMinimumLeakage1 = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		textMinimumLeakage1.setToolTipText("Specifies the first lower leakage limit.");
		textMinimumLeakage1.setBounds(162, 58, 60, 21);
		textMinimumLeakage1.setText(SiTools.toString(settings.minimum_leakage_limit1));
		
		lblMinimumLeakagePrefix1 = new Label(grpLimits, SWT.BORDER);
		lblMinimumLeakagePrefix1.setToolTipText("Double click to change the prefix.");
		// The label holds an SI prefix plus the unit. The combo listener checks its ending to
		// detect a change between current and impedance, and fetch passes the whole text to
		// SiTools.toReal together with the number.
		lblMinimumLeakagePrefix1.setText(SiTools.prefix(settings.minimum_leakage_limit1) + leakage_units1);
		lblMinimumLeakagePrefix1.setBounds(230, 58, 46, 19);
		lblMinimumLeakagePrefix1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Only the label is passed to SiTools.shiftPrefix, so the typed number stays as it
				// is and fetch reads it against the new prefix.
				SiTools.shiftPrefix(lblMinimumLeakagePrefix1);
			}
		});
		
		textMaximumLeakage1 = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		textMaximumLeakage1.setToolTipText("Specifies the first upper leakage limit.");
		textMaximumLeakage1.setBounds(162, 80, 60, 21);
		// When the step has no maximum, the field shows No limit instead of a number, while its
		// prefix label is still built from the stored maximum value.
		if (settings.no_maximum_limit1) textMaximumLeakage1.setText("No limit");
		else textMaximumLeakage1.setText(SiTools.toString(settings.maximum_leakage_limit1));

		lblMaximumLeakagePrefix1 = new Label(grpLimits, SWT.BORDER);
		lblMaximumLeakagePrefix1.setToolTipText("Double click to change the prefix.");
		lblMaximumLeakagePrefix1.setBounds(230, 83, 46, 19);
		lblMaximumLeakagePrefix1.setText(SiTools.prefix(settings.maximum_leakage_limit1) + leakage_units1);
		lblMaximumLeakagePrefix1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				SiTools.shiftPrefix(lblMaximumLeakagePrefix1);
			}
		});
		
		
		btnNoMax1 = new Button(grpLimits, SWT.CHECK);
		btnNoMax1.setBounds(75, 84, 65, 16);
		btnNoMax1.setText("No Max");
		// The maximum field and its prefix are greyed out while No Max is ticked. The setSelection
		// call below does not fire this listener.
		btnNoMax1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnNoMax1.getSelection()) {
					textMaximumLeakage1.setEnabled(false);
					lblMaximumLeakagePrefix1.setEnabled(false);
				}
				else {
					textMaximumLeakage1.setEnabled(true);
					lblMaximumLeakagePrefix1.setEnabled(true);					
				}
			}
		});		
		btnNoMax1.setSelection(settings.no_maximum_limit1);
		
		// Initial state: with no check, every limit control is disabled and No Max is hidden.
		// Otherwise No Max stays visible only when settings.checkIsImpedance reports an impedance
		// check.
		if (settings.leakage_check1 == TestStep.hipot_check_t.check_NONE) {
			textMinimumLeakage1.setEnabled(false);
			lblMinimumLeakagePrefix1.setEnabled(false);
			textMaximumLeakage1.setEnabled(false);
			lblMaximumLeakagePrefix1.setEnabled(false);
			btnNoMax1.setVisible(false);
		}
		else {
        	if (!settings.checkIsImpedance(settings.leakage_check1)) {
        		btnNoMax1.setVisible(false);
        	}
		}		
		

		
		// Leakage 2 repeats the Leakage 1 controls and listeners one for one, storing into
		// leakage_check2, the second pair of limits and no_maximum_limit2.
		lblLeakage2 = new Label(grpLimits, SWT.NONE);
		lblLeakage2.setText("Leakage 2");
		lblLeakage2.setBounds(10, 112, 65, 15);
		
		lblTo2 = new Label(grpLimits, SWT.NONE);
		lblTo2.setText("to");
		lblTo2.setBounds(142, 133, 19, 15);
		
		comboLeakage2 = new Combo(grpLimits, SWT.NONE);
		comboLeakage2.setItems(new String[] {"None", "RMSA", "INPHSA", "QUADA", "RMSO", "INPHSO", "QUADO"});
		comboLeakage2.setBounds(75, 108, 73, 23);
		String leakage_units2 = checkToUnits(settings.leakage_check2);
		comboLeakage2.setText(checkToHuman(settings.leakage_check2));
		
        comboLeakage2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Same steps as the Leakage 1 listener: disable everything for None, otherwise
				// enable the limits and translate them only when the unit ending of the minimum
				// prefix label differs from the new unit.
				TestStep.hipot_check_t code = toCheckCode(comboLeakage2.getText());
				if (code == TestStep.hipot_check_t.check_NONE) {
					textMinimumLeakage2.setEnabled(false);
					lblMinimumLeakagePrefix2.setEnabled(false);
					textMaximumLeakage2.setEnabled(false);
					lblMaximumLeakagePrefix2.setEnabled(false);
					btnNoMax2.setVisible(false);
				}
		    	else {
		    		textMinimumLeakage2.setEnabled(true);
					lblMinimumLeakagePrefix2.setEnabled(true);
					textMaximumLeakage2.setEnabled(true);
					lblMaximumLeakagePrefix2.setEnabled(true);
					String to_units = checkToUnits(code);
					if (!lblMinimumLeakagePrefix2.getText().endsWith(to_units)) {
						if (to_units.equals("A")) {
							btnNoMax2.setVisible(false);
							settings.no_maximum_limit2 = false;
						}
						else {
							btnNoMax2.setVisible(true);
						}					

						leakageTranslate(textMinimumLeakage2,textMaximumLeakage2,lblMinimumLeakagePrefix2,lblMaximumLeakagePrefix2, btnNoMax2, to_units);
					}
		    	}
				settings.leakage_check2 = code;
			}
		});
		
		textMinimumLeakage2 = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		textMinimumLeakage2.setToolTipText("Specifies the second lower leakage limit.");
		textMinimumLeakage2.setBounds(162, 108, 60, 21);
		textMinimumLeakage2.setText(SiTools.toString(settings.minimum_leakage_limit2));
		
		lblMinimumLeakagePrefix2 = new Label(grpLimits, SWT.BORDER);
		lblMinimumLeakagePrefix2.setToolTipText("Double click to change the prefix.");
		lblMinimumLeakagePrefix2.setText(SiTools.prefix(settings.minimum_leakage_limit2) + leakage_units2);
		lblMinimumLeakagePrefix2.setBounds(230, 108, 46, 19);
		lblMinimumLeakagePrefix2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				SiTools.shiftPrefix(lblMinimumLeakagePrefix2);
			}
		});
		
		textMaximumLeakage2 = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		textMaximumLeakage2.setToolTipText("Specifies the second upper leakage limit.");
		textMaximumLeakage2.setBounds(162, 130, 60, 21);
		if (settings.no_maximum_limit2) textMaximumLeakage2.setText("No limit");
		else textMaximumLeakage2.setText(SiTools.toString(settings.maximum_leakage_limit2));

		
		lblMaximumLeakagePrefix2 = new Label(grpLimits, SWT.BORDER);
		lblMaximumLeakagePrefix2.setToolTipText("Double click to change the prefix.");
		lblMaximumLeakagePrefix2.setBounds(230, 133, 46, 19);
		lblMaximumLeakagePrefix2.setText(SiTools.prefix(settings.maximum_leakage_limit2) + leakage_units2);
		lblMaximumLeakagePrefix2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				SiTools.shiftPrefix(lblMaximumLeakagePrefix2);
			}
		});
		
		
		if (settings.leakage_check2 == TestStep.hipot_check_t.check_NONE) {
			textMinimumLeakage2.setEnabled(false);
			lblMinimumLeakagePrefix2.setEnabled(false);
			textMaximumLeakage2.setEnabled(false);
			lblMaximumLeakagePrefix2.setEnabled(false);
		}
		
		
		btnNoMax2 = new Button(grpLimits, SWT.CHECK);
		btnNoMax2.setText("No Max");
		btnNoMax2.setBounds(75, 133, 65, 16);		
		btnNoMax2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnNoMax2.getSelection()) {
					textMaximumLeakage2.setEnabled(false);
					lblMaximumLeakagePrefix2.setEnabled(false);
				}
				else {
					textMaximumLeakage2.setEnabled(true);
					lblMaximumLeakagePrefix2.setEnabled(true);					
				}
			}
		});				
		btnNoMax2.setSelection(settings.no_maximum_limit2);
		
		// Sets up No Max 2 the same way as No Max 1: hidden for None or for a check that
		// settings.checkIsImpedance does not report as impedance.
		if (settings.leakage_check2 == TestStep.hipot_check_t.check_NONE) {
			textMinimumLeakage2.setEnabled(false);
			lblMinimumLeakagePrefix2.setEnabled(false);
			textMaximumLeakage2.setEnabled(false);
			lblMaximumLeakagePrefix2.setEnabled(false);
			btnNoMax2.setVisible(false);
		}
		else {
        	if (!settings.checkIsImpedance(settings.leakage_check2)) {
        		btnNoMax2.setVisible(false);
        	}
		}
		
		btnArcDetect = new Button(grpLimits, SWT.CHECK);
		btnArcDetect.setToolTipText("Check to enable Arc detection.");
		btnArcDetect.setBounds(10, 166, 46, 16);
		btnArcDetect.setText("Arc");
		btnArcDetect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The arc limit, its unit label and the period combo are enabled only while Arc is
				// ticked. The initial block below sets the same three controls, since setSelection
				// fires no event.
				if (btnArcDetect.getSelection()) {
					textArcLimit.setEnabled(true);
					lblArcLimitMa.setEnabled(true);
					comboArcTimePeriod.setEnabled(true);
				}
				else {
					textArcLimit.setEnabled(false);
					lblArcLimitMa.setEnabled(false);
					comboArcTimePeriod.setEnabled(false);
				}
			}
		});
		
		textArcLimit = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		textArcLimit.setToolTipText("Arc current limit, 1mA to 30mA.");
		// The arc limit is stored as whole milliamps. fetch reads it back with Integer.valueOf, so
		// text such as 5.5 throws NumberFormatException there.
		textArcLimit.setText(Integer.toString(settings.arc_settings.arc_detection_limit));
		textArcLimit.setBounds(81, 166, 65, 20);
		
		lblArcLimitMa = new Label(grpLimits, SWT.NONE);
		lblArcLimitMa.setToolTipText("");
		lblArcLimitMa.setText("mA");
		lblArcLimitMa.setBounds(152, 167, 29, 19);
		
		comboArcTimePeriod = new Combo(grpLimits, SWT.NONE);
		comboArcTimePeriod.setToolTipText("Arc time period.");
		comboArcTimePeriod.setItems(new String[] {"4us", "10us", "15us", "20us", "30us", "40us"});
		comboArcTimePeriod.setBounds(206, 164, 54, 23);
		// The period is stored in microseconds and shown with a us suffix. A stored value that is
		// not one of the six items still appears as text, and fetch maps any unlisted text to 4.
		comboArcTimePeriod.setText(Integer.toString(settings.arc_settings.arc_detection_period) + "us");
		if (settings.arc_settings.enabled) {
			btnArcDetect.setSelection(true);
			textArcLimit.setEnabled(true);
			lblArcLimitMa.setEnabled(true);
			comboArcTimePeriod.setEnabled(true);
		}
		else {
			btnArcDetect.setSelection(false);
			textArcLimit.setEnabled(false);
			lblArcLimitMa.setEnabled(false);
			comboArcTimePeriod.setEnabled(false);
		}


		Group grpOptions = new Group(edit_space, SWT.NONE);
		grpOptions.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpOptions.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpOptions.setText("Options");
		grpOptions.setBounds(8, 269, 536, 55);
		
		btnDutGrounded = new Button(grpOptions, SWT.CHECK);
		btnDutGrounded.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

			}
		});
		btnDutGrounded.setToolTipText("Set when the DUT is grounded, (only valid if option HSS or HSS-2 is fitted).");
		btnDutGrounded.setBounds(149, 25, 99, 16);
		btnDutGrounded.setText("DUT Grounded");
		// Only GROUND_GROUNDED ticks the box. fetch writes GROUND_ISOLATED for an unticked box, so
		// any other stored grounding value is saved as isolated after a fetch.
		if (settings.grounding == TestStep.GROUND_GROUNDED) {
			btnDutGrounded.setSelection(true);
		}
		
		btnContinueOnFailure = new Button(grpOptions, SWT.CHECK);
		btnContinueOnFailure.setToolTipText("The sequence continues even if this step fails.");
		btnContinueOnFailure.setBounds(10, 25, 127, 16);
		btnContinueOnFailure.setText("Continue On Failure");
		if (settings.continue_on_failure) {
			btnContinueOnFailure.setSelection(true);
		}
		
		lblSense = new Label(grpOptions, SWT.NONE);
		lblSense.setText("Sense");
		lblSense.setBounds(265, 25, 36, 15);
		
		comboSense = new Combo(grpOptions, SWT.NONE);
		comboSense.setToolTipText("Specifies where the voltage drive is sensed.");
		comboSense.setItems(new String[]{"Local", "Remote"});
		comboSense.setBounds(303, 23, 71, 23);
		// Any sense value other than SENSE_LOCAL is shown as Remote.
		if (settings.hv_sense == TestStep.SENSE_LOCAL) {
			comboSense.setText("Local");
		}
		else {
			comboSense.setText("Remote");
		}
		
		lblInPhase = new Label(grpOptions, SWT.NONE);
		lblInPhase.setText("In-Phase");
		lblInPhase.setBounds(392, 12, 46, 15);
		
		textCompensationA = new Text(grpOptions, SWT.BORDER | SWT.RIGHT);
		textCompensationA.setToolTipText("Specifies In-Phase lead compensation.");
		textCompensationA.setText("0.0");
		textCompensationA.setBounds(444, 12, 90, 21);
		// The stored compensation values are shown with Double.toString and parsed again by fetch.
		textCompensationA.setText(Double.toString(settings.inphs_lead_compensation));
		
		lblQuad = new Label(grpOptions, SWT.NONE);
		lblQuad.setText("Quad.");
		lblQuad.setBounds(392, 32, 46, 15);
		
		textCompensationB = new Text(grpOptions, SWT.BORDER | SWT.RIGHT);
		textCompensationB.setToolTipText("Specifies Quadrature lead compensation.");
		textCompensationB.setText("0.0");
		textCompensationB.setBounds(444, 32, 90, 21);
		textCompensationB.setText(Double.toString(settings.quad_lead_compensation));

		return edit_space;
	}
	
	/**
	 * Copies the panel back into settings one field after another, so editor must have built the
	 * controls first. If parseDouble or Integer.valueOf throws part way through, the fields
	 * already assigned keep their new values.
	 */
	public static void fetch(V10xACW settings)
	{
		settings.name = txtUserName.getText();
		settings.use_ac30 = btnAC30.getSelection();
		settings.test_voltage = Double.parseDouble(textLevel.getText());
		settings.test_frequency = Double.parseDouble(textFrequency.getText());
		// The ramp unit was loaded with the step or set by the radio listeners. Only the box for
		// that unit is saved, because the other box only shows a derived value.
		if (settings.ramp_units == TestStep.RAMP_IS_TIME) {
			settings.ramp_setting = Double.parseDouble(textRampTime.getText());
		}
		else {
			settings.ramp_setting = Double.parseDouble(textRampVoltsSec.getText());
		}
		settings.dwell_time = Double.parseDouble(textDwellTime.getText());
		settings.user_terminated = btnUser.getSelection();
		
		// Because the combo is editable, text outside the three items is possible; it matches no
		// case and keeps the previous discharge type.
		switch (comboDischarge.getText()) {
		case "None": settings.discharge_ramp_type = TestStep.DISCHARGE_NONE; break;
		case "Fast": settings.discharge_ramp_type = TestStep.DISCHARGE_FAST; break;
		case "As Ramp": settings.discharge_ramp_type = TestStep.DISCHARGE_RAMP; break;
		}

		// SiTools.toReal receives the number together with the mA or uA label text, so the label
		// chosen by double-click decides the scale of the stored amps.
		settings.breakdown_limit = SiTools.toReal(textBreakdown.getText(), lblBreakdownMa.getText());
		settings.minimum_leakage_limit1 = SiTools.toReal(textMinimumLeakage1.getText(), lblMinimumLeakagePrefix1.getText());
		settings.maximum_leakage_limit1 = SiTools.toReal(textMaximumLeakage1.getText(), lblMaximumLeakagePrefix1.getText());
		// Both limits are read even when No Max is ticked or the check is None. The checkbox state
		// is stored alongside them rather than replacing the maximum.
		settings.no_maximum_limit1 = btnNoMax1.getSelection();
		
		settings.minimum_leakage_limit2 = SiTools.toReal(textMinimumLeakage2.getText(), lblMinimumLeakagePrefix2.getText());
		settings.maximum_leakage_limit2 = SiTools.toReal(textMaximumLeakage2.getText(), lblMaximumLeakagePrefix2.getText());
		settings.no_maximum_limit2 = btnNoMax2.getSelection();
		
		settings.arc_settings.enabled = btnArcDetect.getSelection();
		settings.arc_settings.arc_detection_limit = Integer.valueOf(textArcLimit.getText());
		// The six cases match the combo items; any other text, including a stored period that was
		// not in the list, is saved as 4.
		switch (comboArcTimePeriod.getText()) {
		case "4us":  settings.arc_settings.arc_detection_period = 4;  break;
		case "10us": settings.arc_settings.arc_detection_period = 10; break;
		case "15us": settings.arc_settings.arc_detection_period = 15; break;
		case "20us": settings.arc_settings.arc_detection_period = 20; break;
		case "30us": settings.arc_settings.arc_detection_period = 30; break;
		case "40us": settings.arc_settings.arc_detection_period = 40; break;
		default:     settings.arc_settings.arc_detection_period = 4; break;
		}
		
		settings.continue_on_failure = btnContinueOnFailure.getSelection();
		// The checkbox alone decides the grounding, so the stored value is always one of the two
		// constants after a fetch.
		if (btnDutGrounded.getSelection()) {
			settings.grounding = TestStep.GROUND_GROUNDED;
		}
		else {
			settings.grounding = TestStep.GROUND_ISOLATED;
		}
		// Text other than Local or Remote leaves hv_sense unchanged.
		switch (comboSense.getText()) {
		case "Local":  settings.hv_sense = TestStep.SENSE_LOCAL; break;
		case "Remote": settings.hv_sense = TestStep.SENSE_REMOTE; break;
		}
		// The compensation fields are parsed last, so a bad entry here throws only after every
		// earlier setting has been written.
		settings.inphs_lead_compensation = Double.parseDouble(textCompensationA.getText());
		settings.quad_lead_compensation = Double.parseDouble(textCompensationB.getText());

	}
}
