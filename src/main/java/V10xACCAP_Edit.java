/*
 * Builds an SWT panel for editing one V10xACCAP test step, then copies the edited values back into
 * the same kind of object. editor creates every widget and fills it from the settings it is given.
 * It also wires listeners that keep the ramp, dwell and arc controls enabled or disabled to match
 * the current choices. The ramp radio buttons write ramp_units into settings as soon as they are
 * clicked. fetch later reads that value to decide which ramp box to parse. The widgets live in
 * static fields, so fetch must follow editor and reads whatever panel was built most recently.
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

public class V10xACCAP_Edit {
	/**
	 * Static so that fetch can reach the widgets editor built; each editor call overwrites them,
	 * so only the latest panel can be fetched.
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
	private static Label lblCapacitance;
	private static Label lblTo1;
	private static Label lblMinimumCapPrefix;
	private static Label lblMaximumCapPrefix;
	private static Text txtMinimumCap;
	private static Text txtMaximumCap;
	private static Label lblDissipation;
	private static Label lblTo2;
	private static Label lblMinimumDfPrefix;
	private static Label lblMaximumDfPrefix;
	private static Text txtMinimumDf;
	private static Text txtMaximumDf;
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
	/**
	 * @wbp.parser.entryPoint
	 */
	public static Composite editor(Composite parent, TesterSettings tester ,V10xACCAP settings) {
		// Locale.ROOT fixes '.' as the decimal separator whatever the user's locale, so the ramp
		// figures it writes can be read back by Double.parseDouble in fetch.
		final DecimalFormat df3=new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		// Children are placed with absolute setBounds pixel positions, not a layout, so moving one
		// control means adjusting its neighbours by hand.
		Composite edit_space=new Composite(parent, SWT.NONE);
		edit_space.setForeground(SWTResourceManager.getColor(0, 121, 193));
		edit_space.setBackground(SWTResourceManager.getColor(202, 202, 202));
		{
			Group grpLevel = new Group(edit_space, SWT.NONE);
			grpLevel.setForeground(SWTResourceManager.getColor(0, 121, 193));
			grpLevel.setText("Levels");
			grpLevel.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
			grpLevel.setBounds(10, 0, 320, 60);
			{
				btnAC30 = new Button(grpLevel, SWT.CHECK);
				btnAC30.setBounds(10, 23, 66, 27);
				btnAC30.setText("AC-30");
				// Only the true case is set, because a new check button starts unselected.
				if (settings.use_ac30) btnAC30.setSelection(true);
			}
			{
				textLevel = new Text(grpLevel, SWT.BORDER | SWT.RIGHT);
				textLevel.setToolTipText("Specifies the voltage level for the test.");
				textLevel.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
				textLevel.setBounds(82, 15, 73, 35);
				// Double.toString always writes '.' decimals, for example 1500.0, which matches
				// what fetch parses.
				textLevel.setText(Double.toString(settings.test_voltage));
			}
			{
				final Label lblVolts = new Label(grpLevel, SWT.NONE);
				lblVolts.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
				lblVolts.setBounds(161, 15, 53, 35);
				lblVolts.setText("Volts");
			}
			{
				textFrequency = new Text(grpLevel, SWT.BORDER | SWT.RIGHT);
				textFrequency.setToolTipText("Specifies the test frequency.");
				textFrequency.setText(Double.toString(settings.test_frequency));
				textFrequency.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
				textFrequency.setBounds(220, 15, 53, 35);
			}
			{
				Label lblHz = new Label(grpLevel, SWT.NONE);
				lblHz.setText("Hz");
				lblHz.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
				lblHz.setBounds(279, 15, 31, 35);
			}
		}
		
		Group grpName = new Group(edit_space, SWT.NONE);
		grpName.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpName.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpName.setText("Name");
		grpName.setBounds(336, 0, 210, 60);
		{
			txtUserName = new Text(grpName, SWT.BORDER);
			txtUserName.setToolTipText("Sets a friendly name for the test step.");
			txtUserName.setText(settings.name);
			txtUserName.setBounds(10, 25, 184, 21);
		}
		
		Group groupTiming = new Group(edit_space, SWT.NONE);
		
		groupTiming.setToolTipText("");
		groupTiming.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		groupTiming.setForeground(SWTResourceManager.getColor(0, 121, 193));
		groupTiming.setText("Timing");
		groupTiming.setBounds(10, 66, 246, 197);
		{
			Label lblRamp = new Label(groupTiming, SWT.NONE);
			lblRamp.setBounds(10, 33, 38, 15);
			lblRamp.setText("Ramp");
		}
		{
			buttonRampTime = new Button(groupTiming, SWT.RADIO);
			buttonRampTime.setToolTipText("Chooses the ramp to be in terms of time.");
			buttonRampTime.setBounds(46, 22, 21, 16);
			// Switching ramp mode recomputes the newly active box from the voltage and the other
			// box, so the two forms describe the same ramp.
			buttonRampTime.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button source = (Button) e.getSource();

					// SWT sends selection events to the radio being cleared as well as the one
					// being chosen, so only the newly selected button acts.
					if (source.getSelection()) {
						// Written straight into settings, not deferred to fetch, and fetch relies
						// on it to choose which ramp box to parse.
						settings.ramp_units=TestStep.RAMP_IS_TIME; // time setting
						double t1,t2;
						// Empty or non-numeric text counts as 0 here, so the boxes still follow
						// the mode; fetch then refuses a level that is not a number.
						t1=SiTools.safeParse(textLevel.getText());
						t2=SiTools.safeParse(textRampVoltsSec.getText());
						// The floor avoids dividing by zero or a tiny rate; a level of 1500 with
						// rate 500 gives 3.000 s, and a rate of 0 becomes 0.1, giving 15000.000 s.
						if (t2<0.1) t2=0.1;
						textRampTime.setText(df3.format(t1/t2));
						textRampVoltsSec.setEnabled(false);
						textRampTime.setEnabled(true);
						lblRampVsec.setEnabled(false);
						lblRampSeconds.setEnabled(true);
						// Focus moves to the box that fetch will now read.
						textRampTime.setFocus();
					}
				}
			});
		}
		
		{
			buttonRampVoltsSec = new Button(groupTiming, SWT.RADIO);
			buttonRampVoltsSec.setToolTipText("Chooses the ramp to be in terms of volts/second.");
			buttonRampVoltsSec.setBounds(46, 51, 21, 16);
			buttonRampVoltsSec.setText("");
			buttonRampVoltsSec.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button source = (Button) e.getSource();

					if (source.getSelection()) {
						settings.ramp_units=TestStep.RAMP_IS_RATE; // Voltage/Sec setting
						double t1,t2;
						t1=SiTools.safeParse(textLevel.getText());
						// A time of 3 s at 1500 V gives 500.000 V/sec; a time of 0 is raised to
						// 0.001, giving 1500000.000.
						t2=SiTools.safeParse(textRampTime.getText());
						if (t2<0.001) t2=0.001;
						textRampVoltsSec.setText(df3.format(t1/t2));
						textRampTime.setEnabled(false);
						textRampVoltsSec.setEnabled(true);
						lblRampSeconds.setEnabled(false);
						lblRampVsec.setEnabled(true);
						textRampVoltsSec.setFocus();
					}
				}
			});			
		}
		{
			// Created after the listeners that use it; they read the static field only when
			// clicked, after editor has finished, so the order is fine.
			textRampTime = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
			textRampTime.setToolTipText("Specifies the voltage ramp in terms of time.");
			textRampTime.setBounds(72, 22, 65, 21);
		}
		{
			textRampVoltsSec = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
			textRampVoltsSec.setToolTipText("Specifies the voltage ramp in terms of volts/second.");
			textRampVoltsSec.setBounds(72, 49, 65, 21);
		}
		{
			lblRampSeconds = new Label(groupTiming, SWT.NONE);
			lblRampSeconds.setBounds(143, 22, 55, 15);
			lblRampSeconds.setText("seconds");
		}
		{
			lblRampVsec = new Label(groupTiming, SWT.NONE);
			lblRampVsec.setEnabled(false);
			lblRampVsec.setText("V/sec");
			lblRampVsec.setBounds(143, 51, 55, 15);
		}
			// Initial state mirrors the listeners: the stored value fills the active box and the
			// other box is derived from it. For example, 1000 V with a 5 s ramp shows 200.000
			// V/sec, greyed out.
			if (settings.ramp_units==TestStep.RAMP_IS_TIME) {
				textRampTime.setText(Double.toString(settings.ramp_setting));
				textRampVoltsSec.setText(df3.format(settings.test_voltage/settings.ramp_setting));
				textRampVoltsSec.setEnabled(false);
				textRampTime.setEnabled(true);
				lblRampVsec.setEnabled(false);
				lblRampSeconds.setEnabled(true);
				buttonRampTime.setSelection(true);
			} else {
				textRampTime.setText(Double.toString(settings.test_voltage/settings.ramp_setting));
				textRampVoltsSec.setText(df3.format(settings.ramp_setting));
				textRampTime.setEnabled(false);
				textRampVoltsSec.setEnabled(true);
				lblRampSeconds.setEnabled(false);
				lblRampVsec.setEnabled(true);
				buttonRampVoltsSec.setSelection(true);
			}
		{
			Label lblDwell = new Label(groupTiming, SWT.NONE);
			lblDwell.setBounds(10, 91, 55, 15);
			lblDwell.setText("Dwell");
		}
		{
			textDwellTime = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
			textDwellTime.setToolTipText("Specifies the dwell time for the test.");
			textDwellTime.setBounds(72, 88, 65, 21);
			textDwellTime.setText(Double.toString(settings.dwell_time));
		}
		{
			btnUser = new Button(groupTiming, SWT.CHECK);
			btnUser.setBounds(199, 92, 44, 16);
			btnUser.setToolTipText("Allows the test to dwell until ended by the user.");
			btnUser.setText("User");
			// Ticking User greys out the dwell time, but fetch still parses that box, so it must
			// hold a number.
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
		}
		{
			lblS_1 = new Label(groupTiming, SWT.NONE);
			lblS_1.setText("seconds");
			lblS_1.setBounds(143, 90, 55, 15);
		}
		// Applied after lblS_1 exists, because the listener only covers later clicks and the
		// initial state must be set here.
		if (settings.user_terminated) {
			btnUser.setSelection(true);
			textDwellTime.setEnabled(false);
			lblS_1.setEnabled(false);
		}
		{
			Label lblDischarge = new Label(groupTiming, SWT.NONE);
			lblDischarge.setBounds(9, 167, 55, 15);
			lblDischarge.setText("Discharge");
		}
		{
			comboDischarge = new Combo(groupTiming, SWT.NONE);
			comboDischarge.setToolTipText("Specifies how discharge is processed.");
			comboDischarge.setItems(new String[] {"None", "Fast", "As Ramp"});
			comboDischarge.setBounds(71, 164, 77, 23);
			// There is no default case, so an unmatched value leaves the combo blank; fetch then
			// matches no case and keeps the old discharge_ramp_type.
			switch (settings.discharge_ramp_type) {
				case TestStep.DISCHARGE_NONE: comboDischarge.setText("None"); break;
				case TestStep.DISCHARGE_FAST: comboDischarge.setText("Fast"); break;
				case TestStep.DISCHARGE_RAMP: comboDischarge.setText("As Ramp"); break;
			}
		}
		
		Group grpLimits = new Group(edit_space, SWT.NONE);
		grpLimits.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpLimits.setText("Test Limits");
		grpLimits.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpLimits.setBounds(262, 66, 283, 197);
		{
			final Label lblBreakdown = new Label(grpLimits, SWT.NONE);
			lblBreakdown.setBounds(10, 21, 65, 15);
			lblBreakdown.setText("Breakdown");
		}
		{
			textBreakdown = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
			textBreakdown.setToolTipText("Specifies the instantaneous breakdown current limit.");
			// The limit is held in base units and shown in mA, so 0.005 appears as 5.0 under the
			// mA label.
			textBreakdown.setText(Double.toString(settings.breakdown_limit*1000.0));
			textBreakdown.setBounds(162, 21, 60, 21);
		}
		{
			lblBreakdownMa = new Label(grpLimits, SWT.BORDER);
			lblBreakdownMa.setToolTipText("Double click to change the prefix.");
			lblBreakdownMa.setBounds(230, 23, 46, 19);
			lblBreakdownMa.setText("mA");
			// A double-click toggles only the label between mA and uA; the number is not rescaled,
			// so fetch reads the same digits under the new prefix.
			lblBreakdownMa.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					// Any text other than "uA" switches to "uA", so the label only ever cycles
					// between the two.
					if (lblBreakdownMa.getText().equals("uA")) 
						lblBreakdownMa.setText("mA");
					else
						lblBreakdownMa.setText("uA");
				}
			});
		}
		{
			lblCapacitance = new Label(grpLimits, SWT.NONE);
			lblCapacitance.setText("Capacitance");
			lblCapacitance.setBounds(10, 62, 65, 15);
		}
		{
			lblTo1 = new Label(grpLimits, SWT.NONE);
			lblTo1.setText("to");
			lblTo1.setBounds(142, 83, 19, 15);
		}
		{
			txtMinimumCap = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
			txtMinimumCap.setToolTipText("Specifies the lower capacitance limit.");
			txtMinimumCap.setBounds(162, 58, 60, 21);
			// The number and its prefix label are split by SiTools; fetch passes both back to
			// SiTools.toReal to rebuild one value.
			txtMinimumCap.setText(SiTools.toString(settings.minimum_capacitance_limit));
		}
		{
			lblMinimumCapPrefix = new Label(grpLimits, SWT.BORDER);
			lblMinimumCapPrefix.setToolTipText("Double click to change the prefix.");
			// The unit letter F follows the prefix; the whole label text is what fetch hands to
			// SiTools.toReal.
			lblMinimumCapPrefix.setText(SiTools.prefix(settings.minimum_capacitance_limit)+"F");
			lblMinimumCapPrefix.setBounds(230, 58, 46, 19);
			lblMinimumCapPrefix.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					SiTools.shiftPrefix(lblMinimumCapPrefix);
				}
			});
		}
		{
			txtMaximumCap = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
			txtMaximumCap.setToolTipText("Specifies the upper capacitance limit.");
			txtMaximumCap.setBounds(162, 80, 60, 21);
			txtMaximumCap.setText(SiTools.toString(settings.maximum_capacitance_limit));
		}
		{
			lblMaximumCapPrefix = new Label(grpLimits, SWT.BORDER);
			lblMaximumCapPrefix.setToolTipText("Double click to change the prefix.");
			lblMaximumCapPrefix.setBounds(230, 83, 46, 19);
			lblMaximumCapPrefix.setText(SiTools.prefix(settings.maximum_capacitance_limit)+"F");
			lblMaximumCapPrefix.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					SiTools.shiftPrefix(lblMaximumCapPrefix);
				}
			});
		}
		{
			lblDissipation = new Label(grpLimits, SWT.NONE);
			lblDissipation.setText("Dissipation");
			lblDissipation.setBounds(10, 112, 65, 15);
		}
		{
			lblTo2 = new Label(grpLimits, SWT.NONE);
			lblTo2.setText("to");
			lblTo2.setBounds(142, 133, 19, 15);
		}
		{
			txtMinimumDf = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
			txtMinimumDf.setToolTipText("Specifies the lower dissipation limit.");
			txtMinimumDf.setBounds(162, 108, 60, 21);
			txtMinimumDf.setText(SiTools.toString(settings.minimum_df_limit));
		}
		{
			lblMinimumDfPrefix = new Label(grpLimits, SWT.BORDER);
			lblMinimumDfPrefix.setToolTipText("Double click to change the prefix.");
			// Dissipation labels carry D after the prefix in place of F.
			lblMinimumDfPrefix.setText(SiTools.prefix(settings.minimum_df_limit)+"D");
			lblMinimumDfPrefix.setBounds(230, 108, 46, 19);
			lblMinimumDfPrefix.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					SiTools.shiftPrefix(lblMinimumDfPrefix);
				}
			});
		}
		{
			txtMaximumDf = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
			txtMaximumDf.setToolTipText("Specifies the upper dissipation limit.");
			txtMaximumDf.setBounds(162, 130, 60, 21);
			txtMaximumDf.setText(SiTools.toString(settings.maximum_df_limit));
		}
		{
			lblMaximumDfPrefix = new Label(grpLimits, SWT.BORDER);
			lblMaximumDfPrefix.setToolTipText("Double click to change the prefix.");
			lblMaximumDfPrefix.setBounds(230, 133, 46, 19);
			lblMaximumDfPrefix.setText(SiTools.prefix(settings.maximum_df_limit)+"D");
			lblMaximumDfPrefix.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					SiTools.shiftPrefix(lblMaximumDfPrefix);
				}
			});
		}
		{
			btnArcDetect = new Button(grpLimits, SWT.CHECK);
			btnArcDetect.setToolTipText("Check to enable Arc detection.");
			btnArcDetect.setBounds(10, 166, 46, 16);
			btnArcDetect.setText("Arc");
			// Unticking Arc only disables the limit and period controls; fetch still parses the
			// limit as an integer.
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
		}
		{
			textArcLimit = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
			textArcLimit.setToolTipText("Arc current limit, 1mA to 30mA.");
			// Integer text, so fetch can read it back with Integer.valueOf, which rejects decimals
			// such as 5.0.
			textArcLimit.setText(Integer.toString(settings.arc_settings.arc_detection_limit));
			textArcLimit.setBounds(81, 166, 65, 20);
		}
		{
			lblArcLimitMa = new Label(grpLimits, SWT.NONE);
			lblArcLimitMa.setToolTipText("");
			lblArcLimitMa.setText("mA");
			lblArcLimitMa.setBounds(152, 167, 29, 19);
		}
		{
			comboArcTimePeriod = new Combo(grpLimits, SWT.NONE);
			comboArcTimePeriod.setToolTipText("Arc time period.");
			comboArcTimePeriod.setItems(new String[] {"4us", "10us", "15us", "20us", "30us", "40us"});
			comboArcTimePeriod.setBounds(206, 164, 54, 23);
			// An editable combo (not READ_ONLY), so a stored period outside the list still
			// displays; for example 12 shows 12us, and fetch maps any unlisted text to 4.
			comboArcTimePeriod.setText(Integer.toString(settings.arc_settings.arc_detection_period)+"us");
		}
		// Both branches are written out because the listener only reacts to later clicks, not to
		// this starting state.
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
		
		Group grpOptions = new Group(edit_space, SWT.NONE);
		grpOptions.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpOptions.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpOptions.setText("Options");
		grpOptions.setBounds(8, 269, 536, 55);
		{
			btnDutGrounded = new Button(grpOptions, SWT.CHECK);
			btnDutGrounded.setToolTipText("Set when the DUT is grounded, (only valid if option HSS or HSS-2 is fitted).");
			btnDutGrounded.setBounds(149, 25, 99, 16);
			btnDutGrounded.setText("DUT Grounded");
			// Any grounding value other than GROUND_GROUNDED leaves the box clear, and fetch then
			// stores GROUND_ISOLATED.
			if (settings.grounding == TestStep.GROUND_GROUNDED) btnDutGrounded.setSelection(true);
		}
		{
			btnContinueOnFailure = new Button(grpOptions, SWT.CHECK);
			btnContinueOnFailure.setToolTipText("The sequence continues even if this step fails.");
			btnContinueOnFailure.setBounds(10, 25, 127, 16);
			btnContinueOnFailure.setText("Continue On Failure");
			if (settings.continue_on_failure) btnContinueOnFailure.setSelection(true);
		}
		{
			lblSense = new Label(grpOptions, SWT.NONE);
			lblSense.setText("Sense");
			lblSense.setBounds(265, 25, 36, 15);
		}
		{
			comboSense = new Combo(grpOptions, SWT.NONE);
			comboSense.setToolTipText("Specifies where the voltage drive is sensed.");
			comboSense.setItems(new String[] {"Local", "Remote"});
			comboSense.setBounds(303, 23, 71, 23);
			// Every hv_sense value other than SENSE_LOCAL is shown as Remote.
			if (settings.hv_sense == TestStep.SENSE_LOCAL) comboSense.setText("Local");
			else comboSense.setText("Remote");
		}
		{
			lblInPhase = new Label(grpOptions, SWT.NONE);
			lblInPhase.setText("In-Phase");
			lblInPhase.setBounds(392, 12, 46, 15);
		}
		{
			textCompensationA = new Text(grpOptions, SWT.BORDER | SWT.RIGHT);
			textCompensationA.setToolTipText("Specifies In-Phase lead compensation.");
			textCompensationA.setText("0.0");
			textCompensationA.setBounds(444, 12, 90, 21);
			// Overwrites the placeholder text above with the stored compensation.
			textCompensationA.setText(Double.toString(settings.inphs_lead_compensation));
		}
		{
			lblQuad = new Label(grpOptions, SWT.NONE);
			lblQuad.setText("Quad.");
			lblQuad.setBounds(392, 32, 46, 15);
		}
		{
			textCompensationB = new Text(grpOptions, SWT.BORDER | SWT.RIGHT);
			textCompensationB.setToolTipText("Specifies Quadrature lead compensation.");
			textCompensationB.setText("0.0");
			textCompensationB.setBounds(444, 32, 90, 21);
			textCompensationB.setText(Double.toString(settings.quad_lead_compensation));
		}
		// The caller owns placement and disposal of the returned composite; fetch must run before
		// it is disposed.
		return edit_space;
	}
	
	/**
	 * Copies the panel back in order, field by field. A parse failure throws NumberFormatException
	 * part way through, after the earlier fields of settings have already been replaced.
	 */
	public static void fetch(V10xACCAP settings) {
		settings.name=txtUserName.getText();
		settings.use_ac30=btnAC30.getSelection();
		settings.test_voltage=Double.parseDouble(textLevel.getText());
		settings.test_frequency=Double.parseDouble(textFrequency.getText());
		// ramp_units was set by the radio listeners or left as passed in, so only the active box
		// is parsed and the derived one is ignored.
		if (settings.ramp_units==TestStep.RAMP_IS_TIME)
			settings.ramp_setting=Double.parseDouble(textRampTime.getText());
		else
			settings.ramp_setting=Double.parseDouble(textRampVoltsSec.getText());
		// Parsed whether or not User is ticked, so an empty dwell box throws even in
		// user-terminated mode.
		settings.dwell_time=Double.parseDouble(textDwellTime.getText());
		settings.user_terminated=btnUser.getSelection();
		switch (comboDischarge.getText()) {
			case "None" : settings.discharge_ramp_type=TestStep.DISCHARGE_NONE; break;
			case "Fast" : settings.discharge_ramp_type=TestStep.DISCHARGE_FAST; break;
			case "As Ramp" : settings.discharge_ramp_type=TestStep.DISCHARGE_RAMP; break;
		}
		// Passing the label text lets SiTools.toReal scale the number by whichever prefix the user
		// toggled to.
		settings.breakdown_limit=SiTools.toReal(textBreakdown.getText(), lblBreakdownMa.getText());
		settings.minimum_capacitance_limit=SiTools.toReal(txtMinimumCap.getText(), lblMinimumCapPrefix.getText());
		settings.maximum_capacitance_limit=SiTools.toReal(txtMaximumCap.getText(), lblMaximumCapPrefix.getText());
		settings.minimum_df_limit=SiTools.toReal(txtMinimumDf.getText(), lblMinimumDfPrefix.getText());
		settings.maximum_df_limit=SiTools.toReal(txtMaximumDf.getText(), lblMaximumDfPrefix.getText());
		settings.arc_settings.enabled=btnArcDetect.getSelection();
		// Read even when arc detection is off; empty or decimal text makes Integer.valueOf throw.
		settings.arc_settings.arc_detection_limit=Integer.valueOf(textArcLimit.getText());
		
		// Maps the combo text back to microseconds; anything typed that is not in the list falls
		// back to 4.
		switch (comboArcTimePeriod.getText()) {
			case "4us"  : settings.arc_settings.arc_detection_period=4; break;
			case "10us" : settings.arc_settings.arc_detection_period=10; break;
			case "15us" : settings.arc_settings.arc_detection_period=15; break;
			case "20us" : settings.arc_settings.arc_detection_period=20; break;
			case "30us" : settings.arc_settings.arc_detection_period=30; break;
			case "40us" : settings.arc_settings.arc_detection_period=40; break;
			default : settings.arc_settings.arc_detection_period=4; break;
		}
		
		// Unticked always means GROUND_ISOLATED, whatever grounding value settings held before.
		if (btnDutGrounded.getSelection())
			settings.grounding=TestStep.GROUND_GROUNDED;
		else
			settings.grounding=TestStep.GROUND_ISOLATED;
		settings.continue_on_failure=btnContinueOnFailure.getSelection();
		// Typed text other than Local or Remote matches no case, leaving hv_sense unchanged.
		switch (comboSense.getText()) {
			case "Local" : settings.hv_sense=TestStep.SENSE_LOCAL; break;
			case "Remote" : settings.hv_sense=TestStep.SENSE_REMOTE; break;
		}
		// Both compensation values must be plain numbers; an empty box throws here, after every
		// other field has been stored.
		settings.inphs_lead_compensation=Double.parseDouble(textCompensationA.getText());
		settings.quad_lead_compensation=Double.parseDouble(textCompensationB.getText());
	}
}
