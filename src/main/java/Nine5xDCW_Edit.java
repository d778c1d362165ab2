/*
 * Builds an SWT panel for editing one test step's settings and later copies the edited values back
 * into a settings object. editor() creates every widget into the static fields below, fills them
 * from a Nine5xDCW, and attaches listeners that enable or disable related controls and convert the
 * ramp and leakage values when their units change. fetch() reads those same static fields back, so
 * it only works after editor() has run, and it reads whichever panel editor() built most recently.
 * leakageTranslate() is called only from the two leakage-unit radio buttons. Most values are shown
 * as a number plus a prefix label, and SiTools rejoins the two when reading.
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

/**
 * Holds no instance state: every widget lives in a static field so that listeners,
 * leakageTranslate() and fetch() can all reach the controls that editor() created.
 */
public class Nine5xDCW_Edit {
	/**
	 * Test voltage text; leakageTranslate(), the ramp listeners and fetch() all parse it, so a
	 * non-numeric entry breaks each of them.
	 */
	static Text textLevel;
	static Text txtUserName;
	static Text textRampTime;
	static Text textRampVoltsSec;
	static Text textDwellTime;
	static Text textTestDelay;
	static Text textBreakdown;
	static Button btnUser;
	static Button btnLeakage;
	static Text textMinimumLeakage;
	static Text textMaximumLeakage;
	static Label lblS_1;
	static Button buttonRampTime;
	static Button buttonRampVoltsSec;
	static Label lblRampSeconds;
	static Label lblRampVsec;
	static Combo comboDischarge;
	static Label lblBreakdownMa;
	static Label lblMinimumLeakagePrefix;
	static Label lblMaximumLeakagePrefix;
	static Label lblTo;
	static Button btnLeakageInAmps;
	static Button btnLeakageInOhms;
	static Button btnLeakageNoMax;
	static Button btnArcDetect;
	static Text textArcLimit;
	static Combo comboArcTimePeriod;
	static Label lblArcLimitMa;
	/**
	 * Stays null when the tester does not offer DC minimum loading; fetch() relies on that null to
	 * skip use_min_load.
	 */
	static Button btnMinLoadingEnable;
	static Label lblLoadingUf;
	static Text	 textLoading;
	static Button btnDutGrounded;
	static Button btnContinueOnFailure;
	
	// Converts the leakage limits between amps and ohms using the test voltage;
	// the minimum of one unit becomes the maximum of the other.
	private static void leakageTranslate(String unit) {
		
		// The level is parsed before any widget is written, so a NumberFormatException here leaves
		// both leakage fields unchanged.
		double dLevel = Double.parseDouble(textLevel.getText());
		
		// All four inputs are read before any write because the minimum and maximum fields receive
		// each other's converted values; reading them later would pick up the new text.
		String s_min = textMinimumLeakage.getText();
		String s_max = textMaximumLeakage.getText();
		String p_min = lblMinimumLeakagePrefix.getText();
		String p_max = lblMaximumLeakagePrefix.getText();
		
		// Switching to amps means the current text is in ohms. The minimum current comes from the
		// maximum resistance (I = V / R), and "No max" means unbounded resistance, so the minimum
		// current becomes 0. Example: 500 V with a 1 GΩ maximum gives 500 / 1e9 = 5e-7 A, shown
		// through whatever prefix SiTools.prefix picks.
		if (unit.equals("A")) {
			double value;

			if (btnLeakageNoMax.getSelection())
				value = 0;	
			else
				value = dLevel / SiTools.toReal(s_max, p_max);
			
			String s = SiTools.toString(value);
			textMinimumLeakage.setText(s);
			String prefix = SiTools.prefix(value);
			lblMinimumLeakagePrefix.setText(prefix + unit);
			
			// The maximum current comes from the minimum resistance; at 500 V a 0 Ω minimum is
			// clamped to 1 Ω, giving 500 A.
			value = SiTools.toReal(s_min, p_min);
			// A minimum resistance under 1 Ω counts as 1 Ω, so the maximum current stays finite.
			value = dLevel / Math.max(value, 1.0);
			
			s = SiTools.toString(value);
			textMaximumLeakage.setText(s);
			prefix = SiTools.prefix(value);
			lblMaximumLeakagePrefix.setText(prefix + unit);
			
			// Amps mode has no "No max" option, so the maximum field is re-enabled even if ohms
			// mode had disabled it.
			textMaximumLeakage.setEnabled(true);
			lblMaximumLeakagePrefix.setEnabled(true);
			
		} else {
			// Switching to ohms means the current text is in amps. The maximum resistance comes
			// from the minimum current, and any minimum below 1e-12 A counts as zero current. Zero
			// current is unbounded resistance, so "No max" is ticked, with 1.0 GΩ written into the
			// disabled field.
			double value = SiTools.toReal(s_min, p_min);
			if (value < 1E-12) {
				// Preset the no max option.
				btnLeakageNoMax.setSelection(true);
				textMaximumLeakage.setText("1.0");
				lblMaximumLeakagePrefix.setText("G" + unit);
				textMaximumLeakage.setEnabled(false);
				lblMaximumLeakagePrefix.setEnabled(false);
			} else {
				// With a real minimum current the box is cleared; at 500 V, 1 µA gives 5e8 Ω.
				btnLeakageNoMax.setSelection(false);
				value = dLevel / value;
				String s = SiTools.toString(value);
				textMaximumLeakage.setText(s);
				String prefix = SiTools.prefix(value);
				lblMaximumLeakagePrefix.setText(prefix + unit);
			}
			
			// The minimum resistance comes from the maximum current. A maximum below 1 nA is
			// raised to 1 nA so the division stays finite: at 500 V that gives 5e11 Ω, and 10 mA
			// gives 50 kΩ.
			value = SiTools.toReal(s_max, p_max);
		
			if (value < 1E-9)
				value = 1E-9;
			
			value = dLevel / value;
			String s = SiTools.toString(value);
			textMinimumLeakage.setText(s);
			String prefix = SiTools.prefix(value);
			lblMinimumLeakagePrefix.setText(prefix + unit);
		}
	}
	
	/**
	 * Returns a composite whose children use fixed pixel bounds. Each call overwrites the static
	 * widget fields. The cast throws ClassCastException if the tester settings are not
	 * Nine5xTesterSettings.
	 */
	public static Composite editor(Composite parent, TesterSettings tester, final Nine5xDCW settings) {	
		Nine5xTesterSettings my_settings = (Nine5xTesterSettings)tester;
		// Locale.ROOT fixes the decimal separator to '.', so formatted ramp values can be parsed
		// back with Double.parseDouble in fetch() whatever the default locale is.
		final DecimalFormat df3 = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		Group groupTiming;
		Group grpLimits;
		Group grpOptions;
		Group grpName;
		
		Composite edit_space = new Composite(parent, SWT.NONE);
		edit_space.setForeground(SWTResourceManager.getColor(0, 121, 193));
		edit_space.setBackground(SWTResourceManager.getColor(202, 202, 202));
		
		{
			Group grpLevel = new Group(edit_space, SWT.NONE);
			grpLevel.setForeground(SWTResourceManager.getColor(0, 121, 193));
			grpLevel.setText("Level");
			grpLevel.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
			grpLevel.setBounds(10, 0, 253, 60);
			
			textLevel = new Text(grpLevel, SWT.BORDER | SWT.RIGHT);
			textLevel.setToolTipText("Specifies the voltage level for the test.");
			textLevel.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
			textLevel.setBounds(60, 15, 105, 35);			
			textLevel.setText(Double.toString(settings.test_voltage));
			
			Label lblVolts = new Label(grpLevel, SWT.NONE);
			lblVolts.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
			lblVolts.setBounds(166, 15, 52, 35);
			lblVolts.setText("Volts");		
		}
		
		{
			grpName = new Group(edit_space, SWT.NONE);
			grpName.setForeground(SWTResourceManager.getColor(0, 121, 193));
			grpName.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
			grpName.setText("Name");
			grpName.setBounds(270, 0, 270, 60);
			
			txtUserName = new Text(grpName, SWT.BORDER);
			txtUserName.setToolTipText("Sets a friendly name for the test step.");
			txtUserName.setText(settings.name);
			txtUserName.setBounds(32, 25, 208, 21);
		}
		
		{
			groupTiming = new Group(edit_space, SWT.NONE);
			groupTiming.setToolTipText("");
			groupTiming.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
			groupTiming.setForeground(SWTResourceManager.getColor(0, 121, 193));
			groupTiming.setText("Timing");
			groupTiming.setBounds(10, 66, 253, 197);
			
			Label lblRamp = new Label(groupTiming, SWT.NONE);
			lblRamp.setBounds(10, 33, 38, 15);
			lblRamp.setText("Ramp");
			
			buttonRampTime = new Button(groupTiming, SWT.RADIO);
			buttonRampTime.setToolTipText("Chooses the ramp to be in terms of time.");
			buttonRampTime.setBounds(46, 22, 21, 16);
			// SWT sends a selection event to the radio button being cleared as well as the one
			// being set, so each handler acts only when getSelection() is true.
			buttonRampTime.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button source = (Button) e.getSource();
					
					if (source.getSelection()) {
						// ramp_units is written straight into settings here, not in fetch();
						// fetch() uses it to decide which ramp field to parse.
						settings.ramp_units = TestStep.RAMP_IS_TIME;
						double t1 = SiTools.safeParse(textLevel.getText());
						double t2 = SiTools.safeParse(textRampVoltsSec.getText());
						// Ramp time is level divided by rate, with the rate floored at 0.1 V/s so
						// the division never hits zero: 500 V at 0 V/s gives 5000.000 s.
						if (t2 < 0.1)
							t2 = 0.1;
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
						// The time is floored at 1 ms: 500 V over 0 s gives 500000.000 V/s, and
						// 500 V over 10 s gives 50.000.
						if (t2 < 0.001)
							t2 = 0.001;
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
			
			// ramp_setting means seconds or volts per second depending on ramp_units; the other
			// field is derived from the test voltage so that both show consistent values.
			if (settings.ramp_units == TestStep.RAMP_IS_TIME) {
				textRampTime.setText(Double.toString(settings.ramp_setting));		
				textRampVoltsSec.setText(df3.format(settings.test_voltage / settings.ramp_setting));			
				textRampVoltsSec.setEnabled(false);
				textRampTime.setEnabled(true);
				lblRampVsec.setEnabled(false);
				lblRampSeconds.setEnabled(true);
				buttonRampTime.setSelection(true);
			} else {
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
			
			Label lblTestDelay = new Label(groupTiming, SWT.NONE);
			lblTestDelay.setBounds(10, 112, 55, 15);
			lblTestDelay.setText("Test Delay");
			
			textDwellTime = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
			textDwellTime.setToolTipText("Specifies the dwell time for the test.");
			textDwellTime.setBounds(72, 88, 65, 21);
			textDwellTime.setText(Double.toString(settings.dwell_time));
			
			btnUser = new Button(groupTiming, SWT.CHECK);
			btnUser.setBounds(204, 92, 39, 16);
			btnUser.setToolTipText("Allows the test to dwell until ended by the user.");
			btnUser.setText("User");
			// Disabling the dwell field does not stop fetch() from parsing it, so it must still
			// hold a number while "User" is ticked.
			btnUser.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (btnUser.getSelection()) {
						textDwellTime.setEnabled(false);
						lblS_1.setEnabled(false);
					} else {
						textDwellTime.setEnabled(true);
						lblS_1.setEnabled(true);
					}
				}
			});
			
			// lblS_1 is created after the btnUser listener that uses it; this works because the
			// listener runs only after editor() returns.
			lblS_1 = new Label(groupTiming, SWT.NONE);
			lblS_1.setText("seconds");
			lblS_1.setBounds(143, 90, 55, 15);
			
			if (settings.user_terminated) {
				btnUser.setSelection(true);
				textDwellTime.setEnabled(false);
				lblS_1.setEnabled(false);
			}
						
			textTestDelay = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
			textTestDelay.setBounds(72, 112, 65, 21);
			textTestDelay.setText(Double.toString(settings.pre_check_delay));
			
			Label lblS_2 = new Label(groupTiming, SWT.NONE);
			lblS_2.setText("seconds");
			lblS_2.setBounds(143, 111, 55, 15);
			
			Label lblDischarge = new Label(groupTiming, SWT.NONE);
			lblDischarge.setBounds(9, 167, 55, 15);
			lblDischarge.setText("Discharge");
			
			comboDischarge = new Combo(groupTiming, SWT.NONE);
			comboDischarge.setToolTipText("Specifies how discharge is processed.");
			comboDischarge.setItems(new String[] {"None", "Fast", "As Ramp"});
			comboDischarge.setBounds(71, 164, 77, 23);
			
			// A discharge type matching none of the three cases leaves the combo blank. Because
			// the combo is editable, fetch() then finds no match and leaves discharge_ramp_type
			// unchanged.
			switch(settings.discharge_ramp_type) {
			case TestStep.DISCHARGE_NONE:
				comboDischarge.setText("None");
				break;
			case TestStep.DISCHARGE_FAST:
				comboDischarge.setText("Fast");
				break;
			case TestStep.DISCHARGE_RAMP:
				comboDischarge.setText("As Ramp");
				break;
			}
			
		}
		{
			grpLimits = new Group(edit_space, SWT.NONE);
			grpLimits.setForeground(SWTResourceManager.getColor(0, 121, 193));
			grpLimits.setText("Test Limits");
			grpLimits.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
			grpLimits.setBounds(269, 66, 270, 197);
			
			
			Label lblBreakdown = new Label(grpLimits, SWT.NONE);
			lblBreakdown.setBounds(10, 21, 65, 15);
			lblBreakdown.setText("Breakdown");
			
			textBreakdown = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
			textBreakdown.setToolTipText("Specifies the instantaneous breakdown current limit.");
			// The limit is stored in amps and shown in mA (×1e3), matching the initial "mA" label,
			// so 0.005 A displays as 5.0.
			textBreakdown.setText(Double.toString(settings.breakdown_limit * 1.0E3));			
			textBreakdown.setBounds(81, 21, 74, 21);
			
			lblBreakdownMa = new Label(grpLimits, SWT.BORDER);
			lblBreakdownMa.setToolTipText("Double click to change the prefix.");
			lblBreakdownMa.setBounds(161, 23, 46, 19);
			lblBreakdownMa.setText("mA");
			// Only the label changes, not the number, so toggling changes the value fetch()
			// computes: 5 with "mA" gives 0.005 A, and 5 with "uA" gives 5e-6 A.
			lblBreakdownMa.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					if (lblBreakdownMa.getText().equals("uA"))
						lblBreakdownMa.setText("mA");
					else
						lblBreakdownMa.setText("uA");
				}
			});
			
			btnLeakage = new Button(grpLimits, SWT.CHECK);
			btnLeakage.setToolTipText("Check to enable leakage limit checking.");
			// This default is overridden by the enable_leakage_checking block further down.
			btnLeakage.setSelection(true);
			btnLeakage.setBounds(10, 58, 65, 16);
			btnLeakage.setText("Leakage");
			btnLeakage.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (btnLeakage.getSelection()) {			
						lblTo.setEnabled(true);
						textMinimumLeakage.setEnabled(true);
						lblMinimumLeakagePrefix.setEnabled(true);
						textMaximumLeakage.setEnabled(true);
						lblMaximumLeakagePrefix.setEnabled(true);
						btnLeakageInAmps.setEnabled(true);
						btnLeakageInOhms.setEnabled(true);
						// "No max" applies only to resistance limits, so it reappears only in ohms
						// mode, where a ticked "No max" keeps the maximum off.
						if (settings.leakage_check == TestStep.hipot_check_t.check_DC_Z) {
							btnLeakageNoMax.setVisible(true);
							textMaximumLeakage.setEnabled(!btnLeakageNoMax.getSelection());
							lblMaximumLeakagePrefix.setEnabled(!btnLeakageNoMax.getSelection());
						}
					} else {
						lblTo.setEnabled(false);
						textMinimumLeakage.setEnabled(false);
						lblMinimumLeakagePrefix.setEnabled(false);
						textMaximumLeakage.setEnabled(false);
						lblMaximumLeakagePrefix.setEnabled(false);
						btnLeakageInAmps.setEnabled(false);
						btnLeakageInOhms.setEnabled(false);
						btnLeakageNoMax.setVisible(false);
					}
				}
			});
			
			lblTo = new Label(grpLimits, SWT.NONE);
			lblTo.setText("to");
			lblTo.setBounds(66, 83, 11, 15);
			
			// Only check_DC_A shows amps; any other leakage_check value labels both limits with
			// the ohm sign.
			String leakage_units = (settings.leakage_check == TestStep.hipot_check_t.check_DC_A) ? 
					"A" : "\u2126"; 
			
			textMinimumLeakage = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
			textMinimumLeakage.setToolTipText("Specifies the lower leakage limit.");
			textMinimumLeakage.setBounds(81, 58, 74, 21);
			// The value is split into a mantissa in the text box and an SI prefix plus unit in the
			// label beside it; fetch() joins them again with SiTools.toReal.
			textMinimumLeakage.setText(SiTools.toString(settings.minimum_leakage_limit));
			
			lblMinimumLeakagePrefix = new Label(grpLimits, SWT.BORDER);
			lblMinimumLeakagePrefix.setToolTipText("Double click to change the prefix.");
			lblMinimumLeakagePrefix.setText(SiTools.prefix(settings.minimum_leakage_limit) +
					leakage_units);
			lblMinimumLeakagePrefix.setBounds(161, 58, 46, 19);
			lblMinimumLeakagePrefix.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					// The label text is part of what fetch() converts, so changing the prefix
					// changes the stored limit without rescaling the number.
					SiTools.shiftPrefix(lblMinimumLeakagePrefix);
				}
			});
			
			textMaximumLeakage = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
			textMaximumLeakage.setToolTipText("Specifies the upper leakage limit.");
			textMaximumLeakage.setBounds(81, 80, 76, 21);
			textMaximumLeakage.setText(SiTools.toString(settings.maximum_leakage_limit));
			
			lblMaximumLeakagePrefix = new Label(grpLimits, SWT.BORDER);
			lblMaximumLeakagePrefix.setToolTipText("Double click to change the prefix.");
			lblMaximumLeakagePrefix.setBounds(161, 83, 46, 19);
			lblMaximumLeakagePrefix.setText(SiTools.prefix(settings.maximum_leakage_limit) +
					leakage_units);
			lblMaximumLeakagePrefix.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					SiTools.shiftPrefix(lblMaximumLeakagePrefix);
				}
			});
			
			btnLeakageInAmps = new Button(grpLimits, SWT.RADIO);
			btnLeakageInAmps.setSelection(true);
			btnLeakageInAmps.setBounds(213, 56, 54, 21);
			btnLeakageInAmps.setText("Amps");
			// leakage_check is updated before leakageTranslate() runs, and the "No max" box is
			// hidden because it applies only to resistance limits.
			btnLeakageInAmps.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button source = (Button) e.getSource();
					if (source.getSelection()) {
						btnLeakageNoMax.setVisible(false);
						settings.leakage_check = TestStep.hipot_check_t.check_DC_A;
						leakageTranslate("A");
					}
				}
			});
			
			btnLeakageInOhms = new Button(grpLimits, SWT.RADIO);
			btnLeakageInOhms.setText("\u2126");
			btnLeakageInOhms.setBounds(213, 80, 54, 21);
			btnLeakageInOhms.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button source = (Button) e.getSource();
					if (source.getSelection()) {
						btnLeakageNoMax.setVisible(true);
						settings.leakage_check = TestStep.hipot_check_t.check_DC_Z;
						leakageTranslate("\u2126");
					}
					
				}
			});
			
			// Created after the listeners and leakageTranslate() that refer to it, which is fine
			// because none of them run during editor(). It starts selected.
			btnLeakageNoMax = new Button(grpLimits, SWT.CHECK);
			btnLeakageNoMax.setToolTipText("Check to disable the maximum leakage limit.");
			btnLeakageNoMax.setText("No max");
			btnLeakageNoMax.setSelection(true);
			btnLeakageNoMax.setBounds(81, 107, 74, 16);
			btnLeakageNoMax.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (btnLeakageNoMax.getSelection()) {
						textMaximumLeakage.setEnabled(false);
						lblMaximumLeakagePrefix.setEnabled(false);
					} else {
						textMaximumLeakage.setEnabled(true);
						lblMaximumLeakagePrefix.setEnabled(true);
					}
				}
			});
			
			// In amps mode the hidden "No max" box keeps the selection given at creation, and
			// fetch() stores that as no_maximum_limit. In ohms mode it mirrors the saved flag.
			if (settings.leakage_check == TestStep.hipot_check_t.check_DC_A) {
				btnLeakageInAmps.setSelection(true);
				btnLeakageInOhms.setSelection(false);
				btnLeakageNoMax.setVisible(false);
			} else {
				btnLeakageInAmps.setSelection(false);
				btnLeakageInOhms.setSelection(true);
				btnLeakageNoMax.setSelection(settings.no_maximum_limit);
			}
			
			// The maximum is disabled only when ohms mode and "No max" are both set; a disabled
			// leakage check greys out every leakage control and hides "No max".
			if (settings.enable_leakage_checking) {
				if (settings.leakage_check == TestStep.hipot_check_t.check_DC_Z &&
						settings.no_maximum_limit) {
					textMaximumLeakage.setEnabled(false);
					lblMaximumLeakagePrefix.setEnabled(false);
				}
				btnLeakage.setSelection(true);
					
			} else {
				btnLeakage.setSelection(false);
				btnLeakageNoMax.setVisible(false);
				lblTo.setEnabled(false);
				textMinimumLeakage.setEnabled(false);
				lblMinimumLeakagePrefix.setEnabled(false);
				textMaximumLeakage.setEnabled(false);
				lblMaximumLeakagePrefix.setEnabled(false);
				btnLeakageInAmps.setEnabled(false);
				btnLeakageInOhms.setEnabled(false);
			}
			
			btnArcDetect = new Button(grpLimits, SWT.CHECK);
			btnArcDetect.setToolTipText("Check to enable Arc detection.");
			btnArcDetect.setBounds(10, 135, 46, 16);
			btnArcDetect.setText("Arc");
			btnArcDetect.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (btnArcDetect.getSelection()) {
						textArcLimit.setEnabled(true);
						lblArcLimitMa.setEnabled(true);
						comboArcTimePeriod.setEnabled(true);
					} else {
						textArcLimit.setEnabled(false);
						lblArcLimitMa.setEnabled(false);
						comboArcTimePeriod.setEnabled(false);
					}
				}
			});
			
			textArcLimit = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
			textArcLimit.setToolTipText("Arc current limit, 1mA to 30mA.");
			// The limit is a whole number of mA; fetch() reads it with Integer.valueOf, so decimal
			// text throws NumberFormatException.
			textArcLimit.setText(Integer.toString(settings.arc_settings.arc_detection_limit));
			textArcLimit.setBounds(81, 135, 65, 20);
			
			lblArcLimitMa = new Label(grpLimits, SWT.NONE);
			lblArcLimitMa.setToolTipText("");
			lblArcLimitMa.setText("mA");
			lblArcLimitMa.setBounds(152, 136, 29, 19);
			
			comboArcTimePeriod = new Combo(grpLimits, SWT.NONE);
			comboArcTimePeriod.setToolTipText("Arc time period.");
			comboArcTimePeriod.setItems(new String[] {"4us", "10us", "15us", "20us", "30us", "40us"});
			comboArcTimePeriod.setBounds(206, 133, 54, 23);
			// A period of 10 shows as "10us". A stored period outside the list still appears as
			// typed text, and fetch() maps any unlisted text to 4.
			comboArcTimePeriod.setText(Integer.toString(settings.arc_settings.arc_detection_period) + "us");
			
			if (settings.arc_settings.enabled) {
				btnArcDetect.setSelection(true);
				textArcLimit.setEnabled(true);
				lblArcLimitMa.setEnabled(true);
				comboArcTimePeriod.setEnabled(true);
				
			} else {
				btnArcDetect.setSelection(false);
				textArcLimit.setEnabled(false);
				lblArcLimitMa.setEnabled(false);
				comboArcTimePeriod.setEnabled(false);
			}
			
			
			// Created even when the option is absent because fetch() always parses it. The
			// capacitance is stored in farads and shown in µF, so 2e-6 F shows as 2.0.
			textLoading = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
			textLoading.setEnabled(false);
			textLoading.setText(Double.toString(settings.minimum_load * 1E6));
			textLoading.setBounds(152, 162, 65, 21);
			
			// The minimum-loading checkbox and unit label exist only when the tester settings
			// enable DC minimum load.
			if (my_settings.enable_dc_min_load) {			
				lblLoadingUf = new Label(grpLimits, SWT.NONE);
				lblLoadingUf.setToolTipText("");
				lblLoadingUf.setText("uF");
				lblLoadingUf.setEnabled(false);
				lblLoadingUf.setBounds(222, 165, 38, 19);
				btnMinLoadingEnable = new Button(grpLimits, SWT.CHECK);	
				btnMinLoadingEnable.setText("Minimum Loading");
				btnMinLoadingEnable.setSelection(false);			
				btnMinLoadingEnable.setBounds(10, 162, 125, 16);
				btnMinLoadingEnable.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (btnMinLoadingEnable.getSelection()) {
							textLoading.setEnabled(true);
							lblLoadingUf.setEnabled(true);
						} else {
							textLoading.setEnabled(false);
							lblLoadingUf.setEnabled(false);
						}
					}
				});
				
				if (settings.use_min_load) {
					btnMinLoadingEnable.setSelection(true);
					textLoading.setEnabled(true);
					lblLoadingUf.setEnabled(true);
				} else {
					textLoading.setEnabled(false);
					lblLoadingUf.setEnabled(false);
				}
				
			} else {
				// The null tells fetch() to leave use_min_load as it was; the text box is hidden
				// but still holds a parsable value.
				btnMinLoadingEnable = null;
				textLoading.setVisible(false);
			}
		}
	
		{
			grpOptions = new Group(edit_space, SWT.NONE);
			grpOptions.setForeground(SWTResourceManager.getColor(0, 121, 193));
			grpOptions.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
			grpOptions.setText("Options");
			grpOptions.setBounds(10, 269, 530, 51);
			
			btnDutGrounded = new Button(grpOptions, SWT.CHECK);
			btnDutGrounded.setToolTipText("Set when the DUT is grounded, (only valid if option HSS or HSS-2 is fitted).");
			btnDutGrounded.setBounds(258, 25, 121, 16);
			btnDutGrounded.setText("DUT Grounded");
			// Only GROUND_GROUNDED ticks the box, and fetch() writes GROUND_ISOLATED for an
			// unticked box, so any other saved grounding value becomes isolated after a fetch.
			if (settings.grounding == TestStep.GROUND_GROUNDED)
				btnDutGrounded.setSelection(true);
			
			btnContinueOnFailure = new Button(grpOptions, SWT.CHECK);
			btnContinueOnFailure.setToolTipText("The sequence continues even if this step fails.");
			btnContinueOnFailure.setBounds(10, 25, 142, 16);
			btnContinueOnFailure.setText("Continue On Failure");
			if (settings.continue_on_failure)
				btnContinueOnFailure.setSelection(true);
		}
		
		return edit_space;
	}
		
	/**
	 * Must run after editor() on the SWT UI thread, because it reads the static widgets directly.
	 * Fields are assigned in order, so a parse exception partway through leaves settings partly
	 * updated.
	 */
	public static void fetch(Nine5xDCW settings) {
	
		settings.name = txtUserName.getText();
		
		settings.test_voltage = Double.parseDouble(textLevel.getText());
		
		// The prefix label ("mA" or "uA") scales the typed number into amps.
		settings.breakdown_limit = SiTools.toReal(textBreakdown.getText(), lblBreakdownMa.getText());
			
		// ramp_units was already set by the radio listeners or left as loaded, so only the active
		// ramp field is read.
		if (settings.ramp_units == TestStep.RAMP_IS_TIME) {
			settings.ramp_setting = Double.parseDouble(textRampTime.getText());
		} else {
			settings.ramp_setting = Double.parseDouble(textRampVoltsSec.getText());
		}

		// Text that matches no case, such as a blank or freely typed entry, leaves
		// discharge_ramp_type unchanged because the switch has no default.
		switch (comboDischarge.getText()) {
		case "None":
			settings.discharge_ramp_type = TestStep.DISCHARGE_NONE;
			break;
		case "Fast":
			settings.discharge_ramp_type = TestStep.DISCHARGE_FAST;
			break;
		case "As Ramp":
			settings.discharge_ramp_type = TestStep.DISCHARGE_RAMP;
			break;
		}
			
		settings.dwell_time = Double.parseDouble(textDwellTime.getText());
		settings.user_terminated = btnUser.getSelection();
		settings.pre_check_delay = Double.parseDouble(textTestDelay.getText());
		settings.enable_leakage_checking = btnLeakage.getSelection();
		// Stored whatever unit mode is active, including amps mode where the box is hidden.
		settings.no_maximum_limit = btnLeakageNoMax.getSelection(); 
		settings.minimum_leakage_limit = SiTools.toReal(textMinimumLeakage.getText(), lblMinimumLeakagePrefix.getText());
		settings.maximum_leakage_limit = SiTools.toReal(textMaximumLeakage.getText(), lblMaximumLeakagePrefix.getText());
	
		// Without the option, use_min_load keeps its earlier value.
		if (btnMinLoadingEnable != null) 
			settings.use_min_load = btnMinLoadingEnable.getSelection();

	
		// Converts µF back to farads: 2.0 becomes 2e-6.
		settings.minimum_load = Double.parseDouble(textLoading.getText()) / 1.0E6;
		
		settings.arc_settings.enabled = btnArcDetect.getSelection();
		settings.arc_settings.arc_detection_limit = Integer.valueOf(textArcLimit.getText());
		
		switch(comboArcTimePeriod.getText()) {
		case "4us":
			settings.arc_settings.arc_detection_period = 4;
			break;
		case "10us":
			settings.arc_settings.arc_detection_period = 10;
			break;
		case "15us":
			settings.arc_settings.arc_detection_period = 15;
			break;
		case "20us":
			settings.arc_settings.arc_detection_period = 20;
			break;
		case "30us":
			settings.arc_settings.arc_detection_period = 30;
			break;
		case "40us":
			settings.arc_settings.arc_detection_period = 40;
			break;
		// Any period text outside the six listed items falls back to 4.
		default:
			settings.arc_settings.arc_detection_period = 4;
		}
	
		// The checkbox maps onto two values only, so the grounding setting is always overwritten.
		if (btnDutGrounded.getSelection()) 
			settings.grounding = TestStep.GROUND_GROUNDED;
		else 
			settings.grounding = TestStep.GROUND_ISOLATED;
		
		settings.continue_on_failure = btnContinueOnFailure.getSelection();
	}
}
