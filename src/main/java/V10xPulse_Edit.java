/*
 * Builds the SWT editing panel for a V10xPulse step and reads it back into the step. editor
 * creates the widgets under the given parent, fills them from the step's settings and keeps each
 * widget in a static field. fetch later reads those same static fields and writes parsed values
 * into a step, so it reads only the most recently built panel and must be called after editor.
 * Seconds are shown as milliseconds, and the breakdown limit is shown in mA or uA through a prefix
 * label the user can toggle. Numeric fields are parsed with parseDouble and valueOf, so text that
 * is not a number throws from fetch partway through, leaving earlier settings already updated.
 */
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

public class V10xPulse_Edit 
{
	/**
	 * Static so that fetch can reach the widgets created by the last editor call; building a new
	 * editor replaces them all.
	 */
	static Text txtUserName;
	static Text textLevel;
	static Combo comboPolarity; 
	static Text textRampTime;
	static Text textHoldTime;
	static Text textBreakdown;
	static Label lblBreakdownPrefix;
	static Button btnArcDetect;
	static Text textArcLimit;
	static Combo comboArcTimePeriod;
	static Label lblArcLimitMa;
	static Button btnContinueOnFailure;
	private static Label lblSense;
	private static Combo comboSense;
	private static Text textLoadCompensation;
	
	public static Composite editor(Composite parent,TesterSettings tester_settings,V10xPulse settings)		
	{	
		Composite edit_space = new Composite(parent, SWT.NONE);
		edit_space.setForeground(SWTResourceManager.getColor(0, 121, 193));
		edit_space.setBackground(SWTResourceManager.getColor(202, 202, 202));

		Group grpLevel = new Group(edit_space, SWT.NONE);
		grpLevel.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpLevel.setText("Level");
		grpLevel.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpLevel.setBounds(10, 0, 253, 76);

		textLevel = new Text(grpLevel, SWT.BORDER | SWT.RIGHT);
		textLevel.setToolTipText("Specifies the voltage level for the test.");
		textLevel.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
		textLevel.setBounds(10, 27, 78, 33);
		// Double.toString always shows a decimal point, so the default level appears as 250.0.
		textLevel.setText(Double.toString(settings.level));

		Label lblVolts = new Label(grpLevel, SWT.NONE);
		lblVolts.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
		lblVolts.setBounds(94, 27, 45, 33);
		lblVolts.setText("Volts");

		comboPolarity = new Combo(grpLevel, SWT.NONE);
		// Display names map to the polarity constants here and back again in fetch. The combo is
		// editable, so typed text that matches no item leaves test_polarity unchanged in fetch.
		comboPolarity.setItems(new String[] {"Unipolar+", "Unipolar-", "Bipolar"});
		comboPolarity.setBounds(152, 32, 91, 23);
		switch (settings.test_polarity) {
			case V10xPulse.PULSE_POSITIVE:
				comboPolarity.setText("Unipolar+");
				break;
			case V10xPulse.PULSE_NEGATIVE:
				comboPolarity.setText("Unipolar-");
				break;
			case V10xPulse.PULSE_BIPOLAR:
				comboPolarity.setText("Bipolar");
				break;
		}

	
		Group grpName = new Group(edit_space, SWT.NONE);
		grpName.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpName.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpName.setText("Name");
		grpName.setBounds(270, 0, 270, 76);

		txtUserName = new Text(grpName, SWT.BORDER);
		txtUserName.setToolTipText("Sets a friendly name for the test step.");
		txtUserName.setText(settings.name);
		txtUserName.setBounds(32,34,208,21);


		Group groupTiming = new Group(edit_space, SWT.NONE);
		groupTiming.setToolTipText("");
		groupTiming.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		groupTiming.setForeground(SWTResourceManager.getColor(0, 121, 193));
		groupTiming.setText("Timing");
		groupTiming.setBounds(10, 94, 253, 169);

		Label lblRamp = new Label(groupTiming, SWT.NONE);
		lblRamp.setBounds(10, 30, 38, 15);
		lblRamp.setText("Ramp");

		textRampTime = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
		textRampTime.setToolTipText("Specifies the voltage ramp in terms of time.");
		textRampTime.setBounds(72,27,65,21);
		// Seconds are converted to milliseconds for display; 0.001 appears as 1.0, and fetch
		// divides by 1000 to get back 0.001.
		textRampTime.setText(Double.toString(settings.ramp_time*1000.0));

		Label lblRampMs = new Label(groupTiming, SWT.NONE);
		lblRampMs.setBounds(143, 30, 55, 15);
		lblRampMs.setText("ms");

		Label lblHold = new Label(groupTiming, SWT.NONE);
		lblHold.setBounds(10, 91, 55, 15);
		lblHold.setText("Hold");

		textHoldTime = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
		textHoldTime.setToolTipText("Specifies the dwell time for the test.");
		textHoldTime.setBounds(72,88,65,21);
		// Same conversion: the default hold of 0.01 s shows as 10.0.
		textHoldTime.setText(Double.toString(settings.hold_time*1000.0));

		Label lblms_1 = new Label(groupTiming, SWT.NONE);
		lblms_1.setText("ms");
		lblms_1.setBounds(143, 91, 55, 15);
		
	
		Group grpLimits = new Group(edit_space, SWT.NONE);
		grpLimits.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpLimits.setText("Test Limits");
		grpLimits.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpLimits.setBounds(269, 94, 270, 169);

		Label lblBreakdown = new Label(grpLimits, SWT.NONE);
		lblBreakdown.setBounds(10, 29, 65, 15);
		lblBreakdown.setText("Breakdown");

		textBreakdown = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		textBreakdown.setToolTipText("Specifies the instantaneous breakdown current limit.");
		// The limit is always shown in mA (times 1000), which matches the prefix label's initial
		// "mA" text.
		textBreakdown.setText(Double.toString(settings.breakdown_limit*1000.0));
		textBreakdown.setBounds(81, 29, 74, 21);

		lblBreakdownPrefix = new Label(grpLimits, SWT.BORDER);
		lblBreakdownPrefix.setToolTipText("Double click to change the prefix.");
		lblBreakdownPrefix.setBounds(161, 31, 46, 19);
		lblBreakdownPrefix.setText("mA");

		// Double-clicking flips the prefix; any text other than "uA" becomes "uA". fetch reads the
		// number back with whichever prefix the label then shows, so toggling changes the stored
		// limit without changing the digits.
		lblBreakdownPrefix.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {

				if (lblBreakdownPrefix.getText().equals("uA"))
					lblBreakdownPrefix.setText("mA");
				else
					lblBreakdownPrefix.setText("uA");
			}
		});		

		btnArcDetect = new Button(grpLimits, SWT.CHECK);
		btnArcDetect.setToolTipText("Check to enable Arc detection.");
		btnArcDetect.setBounds(10, 123, 46, 16);
		btnArcDetect.setText("Arc");

		// This listener is added before textArcLimit and the other arc widgets exist. It is only
		// called on user clicks, after editor has assigned those fields.
		btnArcDetect.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				if (btnArcDetect.getSelection()) 
				{
					textArcLimit.setEnabled(true);
					lblArcLimitMa.setEnabled(true);
					comboArcTimePeriod.setEnabled(true);
				} 
				else 
				{
					textArcLimit.setEnabled(false);
					lblArcLimitMa.setEnabled(false);
					comboArcTimePeriod.setEnabled(false);
				}
			}	
		});
		textArcLimit = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		textArcLimit.setToolTipText("Arc current limit, 1mA to 30mA.");
		// The limit is shown as a whole number; fetch parses it with Integer.valueOf, so text like
		// "5.5" throws.
		textArcLimit.setText(Integer.toString(settings.arc_settings.arc_detection_limit));
		textArcLimit.setBounds(81, 123, 65, 20);

		lblArcLimitMa = new Label(grpLimits, SWT.NONE);
		lblArcLimitMa.setToolTipText("");
		lblArcLimitMa.setText("mA");
		lblArcLimitMa.setBounds(152, 124, 29, 19);

		comboArcTimePeriod = new Combo(grpLimits, SWT.NONE);
		comboArcTimePeriod.setToolTipText("Arc time period.");
		comboArcTimePeriod.setItems(new String[] {"4us", "10us", "15us", "20us", "30us", "40us"});
		comboArcTimePeriod.setBounds(206, 121, 54, 23);
		// The period gets a "us" suffix, so 10 becomes "10us". A period not in the list still
		// shows as text, but fetch maps any unlisted text to 4.
		comboArcTimePeriod.setText(Integer.toString(settings.arc_settings.arc_detection_period) +
				"us");

		// The initial enabled state is set here from the stored flag, because the selection
		// listener does not fire for programmatic setSelection.
		if (settings.arc_settings.enabled)
		{
			btnArcDetect.setSelection(true);
			textArcLimit.setEnabled(true);
			lblArcLimitMa.setEnabled(true);
			comboArcTimePeriod.setEnabled(true);
		}
		else
		{
			btnArcDetect.setSelection(false);
			textArcLimit.setEnabled(false);
			lblArcLimitMa.setEnabled(false);
			comboArcTimePeriod.setEnabled(false);
		}


		Group grpOptions = new Group(edit_space, SWT.NONE);
		grpOptions.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpOptions.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpOptions.setText("Options");
		grpOptions.setBounds(10, 269, 530, 51);

		btnContinueOnFailure = new Button(grpOptions, SWT.CHECK);
		btnContinueOnFailure.setToolTipText("The sequence continues even if this step fails.");
		btnContinueOnFailure.setBounds(10, 25, 142, 16);
		btnContinueOnFailure.setText("Continue On Failure");
		
		// Only the true case is set; a new SWT check button starts unselected.
		if (settings.continue_on_failure)
			btnContinueOnFailure.setSelection(true);

		lblSense = new Label(grpOptions, SWT.NONE);
		lblSense.setText("Sense");
		lblSense.setBounds(162, 25, 36, 15);
		
		comboSense = new Combo(grpOptions, SWT.NONE);
		comboSense.setToolTipText("Specifies where the voltage drive is sensed.");
		comboSense.setItems(new String[] {"Local", "Remote"});
		comboSense.setBounds(200, 23, 71, 23);
		
		// Any sense value other than SENSE_LOCAL is shown as Remote.
		if (settings.hv_sense == TestStep.SENSE_LOCAL)
			comboSense.setText("Local");
		else
			comboSense.setText("Remote");
		
		Label lblLoadComp = new Label(grpOptions, SWT.NONE);
		lblLoadComp.setText("Load Compensation");
		lblLoadComp.setBounds(326, 25, 107, 15);
		
		textLoadCompensation = new Text(grpOptions, SWT.BORDER | SWT.RIGHT);
		textLoadCompensation.setToolTipText("Load compensation scale factor, must be in the range 0.4 to 1.1 inclusive.");
		// The default 0.0 shows as "0.0", which addStep treats as no compensation.
		textLoadCompensation.setText(Double.toString(settings.load_compensation));
		textLoadCompensation.setBounds(440, 23, 74, 21);
		
		
		return edit_space;
	}

	/**
	 * Copies every widget value into settings in order. A parse failure stops the copy partway,
	 * with earlier fields already overwritten.
	 */
	public static void fetch(V10xPulse settings)
	{
		settings.name = txtUserName.getText();
		settings.level = Double.parseDouble(textLevel.getText());
		// Milliseconds are converted back to seconds, the inverse of the editor's display
		// conversion.
		settings.ramp_time = Double.parseDouble(textRampTime.getText()) / 1000.0;
		settings.hold_time = Double.parseDouble(textHoldTime.getText()) / 1000.0;
		switch (comboPolarity.getText()) {
			case "Unipolar+":
				settings.test_polarity = V10xPulse.PULSE_POSITIVE;
				break;
			case "Unipolar-":
				settings.test_polarity = V10xPulse.PULSE_NEGATIVE;
				break;
			case "Bipolar":
				settings.test_polarity = V10xPulse.PULSE_BIPOLAR;
				break;
		}
		settings.breakdown_limit = SiTools.toReal(textBreakdown.getText(),lblBreakdownPrefix.getText());
		settings.arc_settings.enabled = btnArcDetect.getSelection();
		settings.arc_settings.arc_detection_limit = Integer.valueOf(textArcLimit.getText());
		// Only the listed periods are accepted; any other text, including typed values, falls back
		// to 4.
		switch (comboArcTimePeriod.getText()) {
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
			default:
				settings.arc_settings.arc_detection_period = 4;
				break;				
		}
		
		settings.continue_on_failure = btnContinueOnFailure.getSelection();
		
		// Text that matches neither item leaves hv_sense unchanged.
		switch (comboSense.getText()) {
			case "Local":
				settings.hv_sense = TestStep.SENSE_LOCAL;
				break;
			case "Remote":
				settings.hv_sense = TestStep.SENSE_REMOTE;
				break;
		}

		// Parsed as typed; the range in the tooltip is not checked here.
		settings.load_compensation = Double.parseDouble(textLoadCompensation.getText());
	}
}
