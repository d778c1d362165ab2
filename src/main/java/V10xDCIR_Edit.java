/*
 * Builds an SWT panel that edits one V10xDCIR test step, then copies the edited values back into a
 * settings object. editor creates every widget, keeps most of them in static fields and fills them
 * from the settings. Its listeners keep linked widgets consistent: they convert the ramp between
 * seconds and volts per second, and convert the leakage limits between amps and ohms through
 * leakageTranslate. Those listeners write ramp_units and leakage_check into the settings straight
 * away, while every other value waits for fetch, which parses the widgets back. editor must
 * therefore run before fetch, and fetch reads whichever panel editor built last.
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

public class V10xDCIR_Edit
{
	/**
	 * The widgets are static so that editor, its listeners and fetch all reach the same instances.
	 * Each editor call replaces them, so only one panel's widgets are live at a time.
	 */
	static Text textLevel;
	static Text txtUserName;
	static Text textRampTime;
	static Text textRampVoltsSec;
	static Text textDwellTime;
	static Text textTestDelay;
	static Text textBreakdown;
	static Button btnUser;
	static Text textMinimumLeakage;
	static Text textMaximumLeakage;
	static Label lblS_1;
	static Button buttonRampTime;
	static Button buttonRampVoltsSec;
	static Label lblRampSeconds;
	static Label lblRampVsec;
	private static Label lblEndon;
	private static Combo comboEndOn;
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
	static Button btnMinLoadingEnable;
	static Label lblLoadingUf;
	static Text textLoading;
	static Button btnDutGrounded;
	static Button btnContinueOnFailure;
	private static Label lblSense;
	private static Combo comboSense;
	private static Label lblLead;
	private static Label lblCompensation;
	private static Text textCompensation;

	/**
	 * Rewrites both leakage limit fields in the unit being switched to, using Ohm's law with the
	 * Level voltage (current = voltage / resistance). Because a higher resistance means a lower
	 * current, the new minimum comes from the old maximum and the new maximum from the old
	 * minimum. Level is parsed with Double.parseDouble, so a non-numeric Level throws
	 * NumberFormatException before any field changes.
	 */
	private static void leakageTranslate(String unit)
	{
		double lvl = Double.parseDouble(textLevel.getText());
		// All four old values are read before anything is written, because each step below
		// overwrites a field that a later step still needs.
		String min = textMinimumLeakage.getText();
		String max = textMaximumLeakage.getText();
		String min_prefix = lblMinimumLeakagePrefix.getText();
		String max_prefix = lblMaximumLeakagePrefix.getText();

		if (unit.equals("A"))
		{
			double value;
			
			// With No max ticked there is no upper resistance, so the lowest allowed current is
			// zero.
			if (btnLeakageNoMax.getSelection())
			{
				value = 0.0;
			}
			else
			{
				// Example: Level 500 V and a maximum of 1 GΩ give a minimum current of 500 / 1e9 =
				// 0.5 µA.
				value = lvl / SiTools.toReal(max, max_prefix);
			}
			
			String text = SiTools.toString(value);
			textMinimumLeakage.setText(text);
			String prefix = SiTools.prefix(value);
			lblMinimumLeakagePrefix.setText(prefix + unit);

			// A minimum resistance under 1 ohm counts as 1 ohm, so the maximum current stays finite.
			value = lvl / Math.max(SiTools.toReal(min, min_prefix), 1.0);
			text = SiTools.toString(value);
			textMaximumLeakage.setText(text);
			prefix = SiTools.prefix(value);
			lblMaximumLeakagePrefix.setText(prefix + unit);
			// In amps there is always an upper current limit, so the maximum fields are re-enabled
			// in case No max had disabled them.
			textMaximumLeakage.setEnabled(true);
			lblMaximumLeakagePrefix.setEnabled(true);
		}
		else
		{
			// Converting to ohms: an old minimum current below 1e-12 A counts as zero. Zero
			// current means no upper resistance, so No max is ticked and the maximum field shows a
			// disabled 1.0 G placeholder.
			double value = SiTools.toReal(min, min_prefix);
			
			if (value < 1.0e-12)
			{
				btnLeakageNoMax.setSelection(true);
				textMaximumLeakage.setText("1.0");
				lblMaximumLeakagePrefix.setText("G" + unit);
				textMaximumLeakage.setEnabled(false);
				lblMaximumLeakagePrefix.setEnabled(false);
			}
			else
			{
				btnLeakageNoMax.setSelection(false);
				// Example: Level 500 V and a minimum current of 0.5 µA give a maximum resistance
				// of 1 GΩ.
				value = lvl / value;
				String text = SiTools.toString(value);
				textMaximumLeakage.setText(text);
				String prefix = SiTools.prefix(value);
				lblMaximumLeakagePrefix.setText(prefix + unit);
			}

			value = SiTools.toReal(max, max_prefix);

			// A maximum current below 1 nA is floored to 1e-9 A so the division stays finite. With
			// 500 V and a zero maximum, the minimum resistance becomes 500 / 1e-9 = 5e11 Ω.
			if (value < 1.0e-9)
			{
				value = 1E-9;
			}

			value = lvl / value;
			String text = SiTools.toString(value);
			textMinimumLeakage.setText(text);
			String prefix = SiTools.prefix(value);
			lblMinimumLeakagePrefix.setText(prefix + unit);
		}
	}

	/**
	 * Builds the panel under parent and loads it from settings. The returned composite has no
	 * layout manager, so every child is placed by its setBounds values. The listeners capture
	 * settings and change it directly when the ramp or leakage unit changes.
	 */
	public static Composite editor(final Composite parent, TesterSettings tester, final V10xDCIR settings)
	{
		// The tester cast throws ClassCastException for any other tester type; it is only used for
		// enable_dc_min_load.
		final V10xTesterSettings my_settings = (V10xTesterSettings) tester;
		// Locale.ROOT keeps '.' as the decimal separator, so the three-decimal text this produces
		// can be read back by Double.parseDouble in fetch.
		final DecimalFormat df3 = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		Composite edit_space = new Composite(parent, SWT.NONE);
		edit_space.setForeground(SWTResourceManager.getColor(0, 121, 193));
		edit_space.setBackground(SWTResourceManager.getColor(202, 202, 202));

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

		Group grpName = new Group(edit_space, SWT.NONE);
		grpName.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpName.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpName.setText("Name");
		grpName.setBounds(270, 0, 270, 60);

		txtUserName = new Text(grpName, SWT.BORDER);
		txtUserName.setToolTipText("Sets a friendly name for the test step.");
		txtUserName.setText(settings.name);
		txtUserName.setBounds(32, 25, 208, 21);

		Group groupTiming = new Group(edit_space, SWT.NONE);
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
		// SWT sends selection events to the radio button being cleared as well as to the one being
		// set, so each handler acts only when its own button became selected.
		buttonRampTime.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Button source = (Button) e.getSource();

				if (source.getSelection())
				{
					// The unit is stored at once because fetch uses ramp_units to decide which
					// ramp field to parse.
					settings.ramp_units = TestStep.RAMP_IS_TIME;
					double level = SiTools.safeParse(textLevel.getText());
					double voltsSec = SiTools.safeParse(textRampVoltsSec.getText());

					// The rate is floored at 0.1 V/s so the division cannot blow up. Example: 1000
					// V at 500 V/s gives 1000 / 500 = 2.000 seconds.
					if (voltsSec < 0.1)
					{
						voltsSec = 0.1;
					}

					textRampTime.setText(df3.format(level / voltsSec));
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
		buttonRampVoltsSec.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Button source = (Button) e.getSource();

				if (source.getSelection())
				{
					settings.ramp_units = TestStep.RAMP_IS_RATE;
					double level = SiTools.safeParse(textLevel.getText());
					double time = SiTools.safeParse(textRampTime.getText());

					// The time is floored at 1 ms for the same reason. Example: 1000 V over 4 s
					// gives 250.000 V/sec.
					if (time < 1e-3)
					{
						time = 1e-3;
					}

					textRampVoltsSec.setText(df3.format(level / time));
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

		// In time mode ramp_setting holds seconds and the rate field shows test_voltage /
		// ramp_setting. Otherwise ramp_setting holds volts per second and the time field shows the
		// quotient the other way round. Only the field for the selected unit is enabled.
		if (settings.ramp_units == TestStep.RAMP_IS_TIME)
		{
			textRampTime.setText(Double.toString(settings.ramp_setting));
			textRampVoltsSec.setText(df3.format(settings.test_voltage / settings.ramp_setting));
			textRampVoltsSec.setEnabled(false);
			textRampTime.setEnabled(true);
			lblRampVsec.setEnabled(false);
			lblRampSeconds.setEnabled(true);
			buttonRampTime.setSelection(true);
		}
		else
		{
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
		// The listener refers to lblS_1, which is only assigned a few lines below; that works
		// because the handler runs only after editor has finished building the panel.
		btnUser.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (btnUser.getSelection())
				{
					textDwellTime.setEnabled(false);
					lblS_1.setEnabled(false);
				}
				else
				{
					textDwellTime.setEnabled(true);
					lblS_1.setEnabled(true);
				}
			}
		});

		lblS_1 = new Label(groupTiming, SWT.NONE);
		lblS_1.setText("seconds");
		lblS_1.setBounds(143, 90, 55, 15);

		// Only the ticked case needs handling here; otherwise the dwell field and its label keep
		// their default enabled state.
		if (settings.user_terminated)
		{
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

		lblEndon = new Label(groupTiming, SWT.NONE);
		lblEndon.setText("End On");
		lblEndon.setBounds(10, 141, 55, 15);

		comboEndOn = new Combo(groupTiming, SWT.NONE);
		comboEndOn.setToolTipText("Select when to terminate the dwell period.");
		// The combo is created with SWT.NONE, so it is editable. In fetch, any typed text that
		// matches no item leaves end_on unchanged.
		comboEndOn.setItems(new String[] { "Pass", "Fail", "Time", "Steady" });
		comboEndOn.setBounds(72, 139, 77, 23);

		// An end_on value matching none of the four constants leaves the combo empty, and fetch
		// then keeps the stored end_on.
		switch (settings.end_on)
		{
			case Nine8xDCIR.DCIR_TERM_PASS:
				comboEndOn.setText("Pass");
				break;

			case Nine8xDCIR.DCIR_TERM_FAIL:
				comboEndOn.setText("Fail");
				break;

			case Nine8xDCIR.DCIR_TERM_TIME:
				comboEndOn.setText("Time");
				break;

			case Nine8xDCIR.DCIR_TERM_STDY:
				comboEndOn.setText("Steady");
				break;
		}

		Label lblDischarge = new Label(groupTiming, SWT.NONE);
		lblDischarge.setBounds(9, 167, 55, 15);
		lblDischarge.setText("Discharge");

		comboDischarge = new Combo(groupTiming, SWT.NONE);
		comboDischarge.setToolTipText("Specifies how discharge is processed.");
		comboDischarge.setItems(new String[] { "None", "Fast", "As Ramp" });
		comboDischarge.setBounds(72 - 1, 164, 77, 23);

		// As with End On, an unknown discharge type leaves the combo blank, and fetch then leaves
		// discharge_ramp_type as it was.
		switch (settings.discharge_ramp_type)
		{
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

		Group grpLimits = new Group(edit_space, SWT.NONE);
		grpLimits.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpLimits.setText("Test Limits");
		grpLimits.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpLimits.setBounds(269, 66, 270, 197);

		Label lblBreakdown = new Label(grpLimits, SWT.NONE);
		lblBreakdown.setBounds(10, 21, 65, 15);
		lblBreakdown.setText("Breakdown");

		textBreakdown = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		textBreakdown.setToolTipText("Specifies the instantaneous breakdown current limit.");
		// breakdown_limit is held in amps and shown multiplied by 1000 next to an mA label. fetch
		// turns the number back into amps through SiTools.toReal with the label's text.
		textBreakdown.setText(Double.toString(settings.breakdown_limit * 1000.0));
		textBreakdown.setBounds(81, 21, 74, 21);

		lblBreakdownMa = new Label(grpLimits, SWT.BORDER);
		lblBreakdownMa.setToolTipText("Double click to change the prefix.");
		lblBreakdownMa.setBounds(161, 23, 46, 19);
		lblBreakdownMa.setText("mA");
		// A double-click only swaps the label between mA and uA; the number stays as typed, so
		// fetch reads it with the new prefix.
		lblBreakdownMa.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				if (lblBreakdownMa.getText().equals("uA"))
				{
					lblBreakdownMa.setText("mA");
				}
				else
				{
					lblBreakdownMa.setText("uA");
				}
			}
		});

		Label lblLeakage = new Label(grpLimits, SWT.NONE);
		lblLeakage.setBounds(10, 58, 55, 21);
		lblLeakage.setText("Leakage");

		lblTo = new Label(grpLimits, SWT.NONE);
		lblTo.setText("to");
		lblTo.setBounds(66, 83, 11, 15);

		// check_DC_A shows the limits in amps; any other leakage_check value shows them in ohms.
		String leakage_units = (settings.leakage_check == TestStep.hipot_check_t.check_DC_A) ? "A" : "\u2126";

		textMinimumLeakage = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		textMinimumLeakage.setToolTipText("Specifies the lower leakage limit.");
		textMinimumLeakage.setBounds(81, 58, 74, 21);
		textMinimumLeakage.setText(SiTools.toString(settings.minimum_leakage_limit));

		lblMinimumLeakagePrefix = new Label(grpLimits, SWT.BORDER);
		lblMinimumLeakagePrefix.setToolTipText("Double click to change the prefix.");
		lblMinimumLeakagePrefix.setText(SiTools.prefix(settings.minimum_leakage_limit) + leakage_units);
		lblMinimumLeakagePrefix.setBounds(161, 58, 46, 19);
		// Each prefix label is read back by fetch together with its number field, so changing the
		// prefix by double-click changes the stored limit.
		lblMinimumLeakagePrefix.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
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
		lblMaximumLeakagePrefix.setText(SiTools.prefix(settings.maximum_leakage_limit) + leakage_units);
		lblMaximumLeakagePrefix.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				SiTools.shiftPrefix(lblMaximumLeakagePrefix);
			}
		});

		btnLeakageInAmps = new Button(grpLimits, SWT.RADIO);
		// This default is overridden below once the stored leakage_check is applied.
		btnLeakageInAmps.setSelection(true);
		btnLeakageInAmps.setBounds(213, 56, 54, 21);
		btnLeakageInAmps.setText("Amps");
		btnLeakageInAmps.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Button source = (Button) e.getSource();

				if (source.getSelection())
				{
					// No max applies only to resistance limits, so it is hidden in amps and shown
					// in ohms. The unit is written into settings before leakageTranslate rewrites
					// the fields.
					btnLeakageNoMax.setVisible(false);
					settings.leakage_check = TestStep.hipot_check_t.check_DC_A;
					leakageTranslate("A");
				}
			}
		});

		btnLeakageInOhms = new Button(grpLimits, SWT.RADIO);
		btnLeakageInOhms.setText("\u2126");
		btnLeakageInOhms.setBounds(213, 80, 54, 21);
		btnLeakageInOhms.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				Button source = (Button) e.getSource();

				if (source.getSelection())
				{
					btnLeakageNoMax.setVisible(true);
					settings.leakage_check = TestStep.hipot_check_t.check_DC_Z;
					leakageTranslate("\u2126");
				}
			}
		});

		btnLeakageNoMax = new Button(grpLimits, SWT.CHECK);
		btnLeakageNoMax.setToolTipText("Check to disable the maximum leakage limit.");
		btnLeakageNoMax.setText("No max");
		// This default is replaced by settings.no_maximum_limit a few lines below.
		btnLeakageNoMax.setSelection(true);
		btnLeakageNoMax.setBounds(81, 107, 74, 16);
		btnLeakageNoMax.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (btnLeakageNoMax.getSelection())
				{
					textMaximumLeakage.setEnabled(false);
					lblMaximumLeakagePrefix.setEnabled(false);
				}
				else
				{
					textMaximumLeakage.setEnabled(true);
					lblMaximumLeakagePrefix.setEnabled(true);
				}
			}
		});
		// SWT does not fire selection listeners for programmatic setSelection calls, so the
		// handler above does not run here. The enable state is therefore set explicitly further
		// down.
		btnLeakageNoMax.setSelection(settings.no_maximum_limit);

		if (settings.leakage_check == TestStep.hipot_check_t.check_DC_A)
		{
			btnLeakageInAmps.setSelection(true);
			btnLeakageInOhms.setSelection(false);
			btnLeakageNoMax.setVisible(false);
		}
		else
		{
			btnLeakageInAmps.setSelection(false);
			btnLeakageInOhms.setSelection(true);
		}

		// The maximum fields are disabled only in ohms mode with No max set. In amps mode they
		// stay enabled even when no_maximum_limit is true.
		if ((settings.leakage_check == TestStep.hipot_check_t.check_DC_Z) && (settings.no_maximum_limit == true))
		{
			textMaximumLeakage.setEnabled(false);
			lblMaximumLeakagePrefix.setEnabled(false);
		}

		btnArcDetect = new Button(grpLimits, SWT.CHECK);
		btnArcDetect.setToolTipText("Check to enable Arc detection.");
		btnArcDetect.setBounds(10, 135, 46, 16);
		btnArcDetect.setText("Arc");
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
		// The arc limit is an integer in mA. fetch reads it with Integer.valueOf, so a decimal or
		// empty entry throws NumberFormatException there.
		textArcLimit.setText(Integer.toString(settings.arc_settings.arc_detection_limit));
		textArcLimit.setBounds(81, 135, 65, 20);

		lblArcLimitMa = new Label(grpLimits, SWT.NONE);
		lblArcLimitMa.setToolTipText("");
		lblArcLimitMa.setText("mA");
		lblArcLimitMa.setBounds(152, 136, 29, 19);

		comboArcTimePeriod = new Combo(grpLimits, SWT.NONE);
		comboArcTimePeriod.setToolTipText("Arc time period.");
		comboArcTimePeriod.setItems(new String[] { "4us", "10us", "15us", "20us", "30us", "40us" });
		comboArcTimePeriod.setBounds(206, 133, 54, 23);
		// The stored period is shown as number plus "us". A period outside the list still appears
		// as text, but fetch maps any unlisted text to 4.
		comboArcTimePeriod.setText(Integer.toString(settings.arc_settings.arc_detection_period) + "us");

		// The arc fields take their enabled state from the stored flag, matching what the Arc
		// checkbox handler would set.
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

		textLoading = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		textLoading.setEnabled(false);
		// minimum_load is held in farads and shown multiplied by 1e6 as µF. For example, 1e-6 F
		// shows as about 1.
		textLoading.setText(Double.toString(settings.minimum_load * 1000000.0));
		textLoading.setBounds(152, 162, 65, 21);

		// When the tester does not support a DC minimum load, no checkbox is built and the load
		// field is hidden. btnMinLoadingEnable is set to null so that fetch can tell the checkbox
		// is absent.
		if (my_settings.enable_dc_min_load == true)
		{
			lblLoadingUf = new Label(grpLimits, SWT.NONE);
			lblLoadingUf.setToolTipText("");
			lblLoadingUf.setText("uF");
			lblLoadingUf.setEnabled(false);
			lblLoadingUf.setBounds(222, 165, 38, 19);

			btnMinLoadingEnable = new Button(grpLimits, SWT.CHECK);
			btnMinLoadingEnable.setText("Minimum Loading");
			btnMinLoadingEnable.setSelection(false);
			btnMinLoadingEnable.setBounds(10, 162, 125, 16);
			btnMinLoadingEnable.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					if (btnMinLoadingEnable.getSelection())
					{
						textLoading.setEnabled(true);
						lblLoadingUf.setEnabled(true);
					}
					else
					{
						textLoading.setEnabled(false);
						lblLoadingUf.setEnabled(false);
					}
				}
			});

			if (settings.use_min_load == true)
			{
				btnMinLoadingEnable.setSelection(true);
				textLoading.setEnabled(true);
				lblLoadingUf.setEnabled(true);
			}
			else
			{
				textLoading.setEnabled(false);
				lblLoadingUf.setEnabled(false);
			}
		}
		else
		{
			// The hidden load field still holds its initial value, so fetch parses it back
			// unchanged; use_min_load is left untouched.
			btnMinLoadingEnable = null;
			textLoading.setVisible(false);
		}

		Group grpOptions = new Group(edit_space, SWT.NONE);
		grpOptions.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpOptions.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpOptions.setText("Options");
		grpOptions.setBounds(10, 264, 530, 58);

		btnDutGrounded = new Button(grpOptions, SWT.CHECK);
		btnDutGrounded.setToolTipText("Set when the DUT is grounded, (only valid if option HSS or HSS-2 is fitted).");
		btnDutGrounded.setBounds(150, 25, 99, 16);
		btnDutGrounded.setText("DUT Grounded");

		// Any grounding value other than GROUND_GROUNDED leaves the box unticked, and fetch then
		// stores GROUND_ISOLATED.
		if (settings.grounding == TestStep.GROUND_GROUNDED)
		{
			btnDutGrounded.setSelection(true);
		}

		btnContinueOnFailure = new Button(grpOptions, SWT.CHECK);
		btnContinueOnFailure.setToolTipText("The sequence continues even if this step fails.");
		btnContinueOnFailure.setBounds(10, 25, 142, 16);
		btnContinueOnFailure.setText("Continue On Failure");

		if (settings.continue_on_failure)
		{
			btnContinueOnFailure.setSelection(true);
		}

		lblSense = new Label(grpOptions, SWT.NONE);
		lblSense.setText("Sense");
		lblSense.setBounds(260, 25, 36, 15);

		comboSense = new Combo(grpOptions, SWT.NONE);
		comboSense.setToolTipText("Specifies where the voltage drive is sensed.");
		comboSense.setItems(new String[] { "Local", "Remote" });
		comboSense.setBounds(298, 23, 71, 23);

		// Every hv_sense value other than SENSE_LOCAL is shown as Remote.
		if (settings.hv_sense == TestStep.SENSE_LOCAL)
		{
			comboSense.setText("Local");
		}
		else
		{
			comboSense.setText("Remote");
		}

		lblLead = new Label(grpOptions, SWT.NONE);
		lblLead.setText("Lead");
		lblLead.setBounds(386, 20, 30, 15);

		lblCompensation = new Label(grpOptions, SWT.NONE);
		lblCompensation.setText("Compensation");
		lblCompensation.setBounds(386, 38, 78, 15);

		textCompensation = new Text(grpOptions, SWT.BORDER | SWT.RIGHT);
		textCompensation.setToolTipText("Specifies lead compensation.");
		textCompensation.setText("0.0");
		textCompensation.setBounds(421, 16, 99, 21);
		// Lead compensation is shown with Double.toString and parsed back with Double.parseDouble
		// in fetch.
		textCompensation.setText(Double.toString(settings.lead_compensation));

		return edit_space;
	}

	/**
	 * Copies the current contents of the static widgets into settings, so editor must have run
	 * first. Parsing is done field by field with no validation. A NumberFormatException from any
	 * field stops the copy partway, leaving the earlier fields already updated and the later ones
	 * unchanged.
	 */
	public static void fetch(V10xDCIR settings)
	{
		settings.name = txtUserName.getText();

		settings.test_voltage = Double.parseDouble(textLevel.getText());

		// The breakdown number is combined with the mA or uA label so the stored limit is in amps,
		// as editor expects when it multiplies by 1000.
		settings.breakdown_limit = SiTools.toReal(textBreakdown.getText(), lblBreakdownMa.getText());

		// Only the field for the unit chosen by the ramp radio buttons is stored; the other
		// field's value is discarded.
		if (settings.ramp_units == TestStep.RAMP_IS_TIME)
		{
			settings.ramp_setting = Double.parseDouble(textRampTime.getText());
		}
		else
		{
			settings.ramp_setting = Double.parseDouble(textRampVoltsSec.getText());
		}

		// There is no default case, so typed text other than the three items leaves
		// discharge_ramp_type unchanged.
		switch (comboDischarge.getText())
		{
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

		switch (comboEndOn.getText())
		{
			case "Pass":
				settings.end_on = Nine8xDCIR.DCIR_TERM_PASS;
				break;
				
			case "Fail":
				settings.end_on = Nine8xDCIR.DCIR_TERM_FAIL;
				break;
				
			case "Time":
				settings.end_on = Nine8xDCIR.DCIR_TERM_TIME;
				break;
				
			case "Steady":
				settings.end_on = Nine8xDCIR.DCIR_TERM_STDY;
				break;
		}

		settings.no_maximum_limit = btnLeakageNoMax.getSelection();

		// Both limits are stored in whichever unit the panel currently shows, with leakage_check
		// already set by the unit radio buttons. While No max is ticked, the maximum field still
		// supplies a value.
		settings.minimum_leakage_limit = SiTools.toReal(textMinimumLeakage.getText(), lblMinimumLeakagePrefix.getText());

		settings.maximum_leakage_limit = SiTools.toReal(textMaximumLeakage.getText(), lblMaximumLeakagePrefix.getText());

		if (btnMinLoadingEnable != null)
		{
			settings.use_min_load = btnMinLoadingEnable.getSelection();
		}

		// Dividing by 1e6 turns the µF field back into farads; this runs even when the load field
		// is hidden.
		settings.minimum_load = Double.parseDouble(textLoading.getText()) / 1000000.0;

		settings.arc_settings.enabled = btnArcDetect.getSelection();

		settings.arc_settings.arc_detection_limit = Integer.valueOf(textArcLimit.getText());

		// Unlike the other combos, the arc period has a default, so any unlisted or typed text
		// becomes 4.
		switch (comboArcTimePeriod.getText())
		{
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

		// Grounding is binary here: ticked means GROUND_GROUNDED, otherwise GROUND_ISOLATED.
		if (btnDutGrounded.getSelection())
		{
			settings.grounding = TestStep.GROUND_GROUNDED;
		}
		else
		{
			settings.grounding = TestStep.GROUND_ISOLATED;
		}

		settings.continue_on_failure = btnContinueOnFailure.getSelection();

		// Text other than Local or Remote leaves hv_sense unchanged.
		switch (comboSense.getText())
		{
			case "Local":
				settings.hv_sense = TestStep.SENSE_LOCAL;
				break;
				
			case "Remote":
				settings.hv_sense = TestStep.SENSE_REMOTE;
				break;
		}

		settings.lead_compensation = Double.parseDouble(textCompensation.getText());
	}
}
