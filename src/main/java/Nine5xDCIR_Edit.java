/*
 * Builds the SWT edit panel for one DC insulation-resistance test step and copies the edited
 * values back into its Nine5xDCIR settings. editor creates every widget, stores each in a static
 * field and loads it from the settings. fetch later reads those same static fields, so editor must
 * run first and the widgets must still exist when fetch runs. The ramp radio buttons and the
 * leakage-unit radio buttons write ramp_units and leakage_check into the settings at once; every
 * other value reaches the settings only through fetch. leakageTranslate converts both leakage
 * limits between amps and ohms using the test voltage from the level field.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Widgets are held in static fields shared by editor, fetch, leakageTranslate and the listeners,
 * so only one panel's widgets are reachable at a time; building a second panel replaces the
 * references to the first.
 */
public class Nine5xDCIR_Edit {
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

    /**
     * Rewrites both leakage limits for the newly chosen unit with I = V / R, taking V from the
     * level field. A higher resistance means a lower current, so the old minimum feeds the new
     * maximum and the old maximum feeds the new minimum. units "A" takes the amps branch; any
     * other string takes the ohms branch and is appended to the prefix labels. Double.parseDouble
     * throws NumberFormatException if the level text is not a number, before any field changes.
     */
    private static void leakageTranslate(String units)
    {
        double lvl = Double.parseDouble(textLevel.getText());
        // All four texts are read before any is overwritten, because each branch writes fields it
        // later needs to read.
        String min = textMinimumLeakage.getText();
        String max = textMaximumLeakage.getText();
        String min_prefix = lblMinimumLeakagePrefix.getText();
        String max_prefix = lblMaximumLeakagePrefix.getText();

        if (units.equals("A")) // Amps
        {
            double value;
            // In ohms mode, No max leaves no upper resistance, which maps to a minimum current of
            // zero. Otherwise the old maximum resistance sets the minimum current; for example,
            // 500 V over 100 MΩ gives 5 µA.
            if(btnLeakageNoMax.getSelection())
                value = 0.0;
            else
                value = lvl / SiTools.toReal(max,max_prefix);

            String numText = SiTools.toString(value);
            textMinimumLeakage.setText(numText);
            String prefix = SiTools.prefix(value);
            lblMinimumLeakagePrefix.setText(prefix + units);
            // The old minimum resistance sets the new maximum current. Example: 500 V over 50 MΩ
            // gives 10 µA. A minimum resistance under 1 Ω counts as 1 Ω, so the current stays
            // finite.
            value = SiTools.toReal(min, min_prefix);
            value = lvl / Math.max(value, 1.0);
            numText = SiTools.toString(value);
            textMaximumLeakage.setText(numText);
            prefix = SiTools.prefix(value);
            lblMaximumLeakagePrefix.setText(prefix + units);
            // Re-enabled because ohms mode with No max may have greyed these out, and in amps mode
            // the maximum current is always derived from the old minimum resistance.
            textMaximumLeakage.setEnabled(true);
            lblMaximumLeakagePrefix.setEnabled(true);
        } else {// Ohms
            double value = SiTools.toReal(min, min_prefix);
            // A minimum current under 1 pA counts as zero, which gives no upper resistance bound.
            // No max is therefore ticked, and the maximum is shown as 1.0 G in the new unit and
            // greyed out.
            if(value < 1e-12)
            {
                // setSelection does not fire the No max listener, so the field and its prefix are
                // disabled directly below.
                btnLeakageNoMax.setSelection(true);
                textMaximumLeakage.setText("1.0");
                lblMaximumLeakagePrefix.setText("G" + units);
                textMaximumLeakage.setEnabled(false);
                lblMaximumLeakagePrefix.setEnabled(false);
            }
            else
            {
                btnLeakageNoMax.setSelection(false);
                // The old minimum current sets the new maximum resistance; for example, 500 V over
                // 10 µA gives 50 MΩ.
                value = lvl / value;
                String numText = SiTools.toString(value);
                textMaximumLeakage.setText(numText);
                String prefix = SiTools.prefix(value);
                lblMaximumLeakagePrefix.setText(prefix + units);
            }
            value = SiTools.toReal(max, max_prefix);
            // A maximum current under 1 nA is raised to 1 nA so the division stays finite; for
            // example, 500 V over 0 A becomes 500 V over 1 nA, a minimum of 500 GΩ.
            if(value< 1e-9)
                value = 1e-9;
            value = lvl / value;
            String numText = SiTools.toString(value);
            textMinimumLeakage.setText(numText);
            String prefix = SiTools.prefix(value);
            lblMinimumLeakagePrefix.setText(prefix + units);
        }
    }

    /**
     * this will fill the edit panel for the DC insulation resistance test.
     *
     * @param parent   The parent panel that will contain this edits
     * @param tester   The tester settings (decides whether minimum loading is offered)
     * @param settings The test step settings class
     * @return returns the composite holding the edit controls.
     */
    public static org.eclipse.swt.widgets.Composite editor(org.eclipse.swt.widgets.Composite parent,
                                                                    TesterSettings tester,
                                                                    Nine5xDCIR settings) {
        // The cast throws ClassCastException unless the tester settings are Nine5xTesterSettings;
        // they decide below whether minimum loading is offered.
        Nine5xTesterSettings my_settings = (Nine5xTesterSettings)tester;
        // Locale.ROOT keeps the decimal separator a dot, so ramp values written with df3 can be
        // read back by Double.parseDouble in fetch whatever the system locale.
        DecimalFormat df3 = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // The composite has no layout, so every child below is placed with absolute setBounds
        // coordinates.
        org.eclipse.swt.widgets.Composite edit_space = new org.eclipse.swt.widgets.Composite(parent, SWT.NONE);
        edit_space.setForeground(SWTResourceManager.getColor(0, 121, 193));
        edit_space.setBackground(SWTResourceManager.getColor(202, 202, 202));

        org.eclipse.swt.widgets.Group grpLevel = new org.eclipse.swt.widgets.Group(edit_space, SWT.NONE);
        grpLevel.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpLevel.setText("Level");
        grpLevel.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
        grpLevel.setBounds(10, 0, 253, 60);

        // add voltage
        textLevel = new Text(grpLevel, SWT.BORDER | SWT.RIGHT);
        textLevel.setToolTipText("Specifies the voltage level for the test.");
        textLevel.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
        textLevel.setBounds(60, 15, 105, 35);
        // test_voltage is shown in volts as Double.toString gives it, for example 500.0.
        textLevel.setText(Double.toString(settings.test_voltage));

        //lblVolts
        Label lblVolts = new Label(grpLevel, SWT.NONE);
        lblVolts.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
        lblVolts.setBounds(166, 15, 52, 35);
        lblVolts.setText("Volts");


        // Name entry
        org.eclipse.swt.widgets.Group grpName = new org.eclipse.swt.widgets.Group(edit_space, SWT.NONE);
        grpName.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpName.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
        grpName.setText("Name");
        grpName.setBounds(270, 0, 270, 60);

        // user entered name
        txtUserName = new Text(grpName, SWT.BORDER);
        txtUserName.setToolTipText("Sets a friendly name for the test step.");
        txtUserName.setText(settings.name);
        txtUserName.setBounds(32, 25, 208, 21);

        // Timing
        org.eclipse.swt.widgets.Group groupTiming = new org.eclipse.swt.widgets.Group(edit_space, SWT.NONE);
        groupTiming.setToolTipText("");
        groupTiming.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
        groupTiming.setForeground(SWTResourceManager.getColor(0, 121, 193));
        groupTiming.setText("Timing");
        groupTiming.setBounds(10, 66, 253, 197);

        //lblRamp
        Label lblRamp = new Label(groupTiming, SWT.NONE);
        lblRamp.setBounds(10, 33, 38, 15);
        lblRamp.setText("Ramp");

        // ramp in seconds
        buttonRampTime = new Button(groupTiming, SWT.RADIO);
        buttonRampTime.setToolTipText("Chooses the ramp to be in terms of time.");
        buttonRampTime.setBounds(46, 22, 21, 16);
        // SWT also sends a selection event to the radio button being deselected, so only the newly
        // selected button acts. It switches to time entry and derives the time from the current
        // rate as seconds = volts / rate, with the rate raised to at least 0.1 V/s. For example,
        // 1000 V at 500 V/s gives 2.000, and a rate of 0 gives 1000 / 0.1 = 10000.000.
        buttonRampTime.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Button source = (Button) e.getSource();
                if (source.getSelection()) {
                    // ramp_units is stored at once because fetch uses it to decide which ramp
                    // field to read.
                    settings.ramp_units = TestStep.RAMP_IS_TIME;
                    double level = SiTools.safeParse(textLevel.getText());
                    double rampValue = SiTools.safeParse(textRampVoltsSec.getText());
                    if(rampValue < 0.1)
                        rampValue = 0.1;
                    textRampTime.setText(df3.format(level/rampValue));

                    textRampVoltsSec.setEnabled(false);
                    textRampTime.setEnabled(true);
                    lblRampVsec.setEnabled(false);
                    lblRampSeconds.setEnabled(true);
                    textRampTime.setFocus();
                }
            }
        });

        // ramp in volts/second
        buttonRampVoltsSec = new Button(groupTiming, SWT.RADIO);
        buttonRampVoltsSec.setToolTipText("Chooses the ramp to be in terms of volts/second.");
        buttonRampVoltsSec.setBounds(46, 51, 21, 16);
        buttonRampVoltsSec.setText("");
        buttonRampVoltsSec.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Button source = (Button) e.getSource();
                if (source.getSelection()) {
                    // Inverse of the time listener: rate = volts / seconds, with the time raised
                    // to at least 1 ms. For example, 1000 V over 2 s gives 500.000 V/s, and 0 s
                    // gives 1000000.000.
                    settings.ramp_units = TestStep.RAMP_IS_RATE;
                    double level = SiTools.safeParse(textLevel.getText());
                    double rampValue = SiTools.safeParse(textRampTime.getText());
                    if(rampValue < 0.001)
                        rampValue = 0.001;
                    textRampVoltsSec.setText(df3.format(level/rampValue));
                    textRampTime.setEnabled(false);
                    textRampVoltsSec.setEnabled(true);
                    lblRampSeconds.setEnabled(false);
                    lblRampVsec.setEnabled(true);
                    textRampVoltsSec.setFocus();
                }
            }
        });

        // TextRamp Entry Ramp Time/Volts/Sec
        textRampTime = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
        textRampTime.setToolTipText("Specifies the voltage ramp in terms of time.");
        textRampTime.setBounds(72, 22, 65, 21);


        textRampVoltsSec = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
        textRampVoltsSec.setToolTipText("Specifies the voltage ramp in terms of volts/second.");
        textRampVoltsSec.setBounds(72, 49, 65, 21);


        // lblRampSeconds
        lblRampSeconds = new Label(groupTiming, SWT.NONE);
        lblRampSeconds.setBounds(143, 22, 55, 15);
        lblRampSeconds.setText("seconds");

        //lblRampVsec
        lblRampVsec = new Label(groupTiming, SWT.NONE);
        lblRampVsec.setEnabled(false);
        lblRampVsec.setText("V/sec");
        lblRampVsec.setBounds(143, 51, 55, 15);

        // ramp_setting is seconds when ramp_units is RAMP_IS_TIME and volts per second otherwise;
        // the other field is derived by dividing test_voltage by it. For example, 1000 V with a 4
        // s ramp shows 250.000 V/sec. The radio selection is set without firing its listener.
        if (settings.ramp_units == TestStep.RAMP_IS_TIME) {
            textRampTime.setText(Double.toString(settings.ramp_setting));
            textRampVoltsSec.setText(df3.format(settings.test_voltage / settings.ramp_setting));
            textRampVoltsSec.setEnabled(false);
            textRampTime.setEnabled(true);
            lblRampVsec.setEnabled(false);
            lblRampSeconds.setEnabled(true);
            buttonRampTime.setSelection(true);
        } else {
            // The derived time uses Double.toString rather than df3, so it can show more digits
            // than the rate field.
            textRampTime.setText(Double.toString(settings.test_voltage / settings.ramp_setting));
            textRampVoltsSec.setText(df3.format(settings.ramp_setting));
            textRampTime.setEnabled(false);
            textRampVoltsSec.setEnabled(true);
            lblRampSeconds.setEnabled(false);
            lblRampVsec.setEnabled(true);
            buttonRampVoltsSec.setSelection(true);
        }
        //label Dwell
        Label lblDwell = new Label(groupTiming, SWT.NONE);
        lblDwell.setBounds(10, 91, 55, 15);
        lblDwell.setText("Dwell");

        //label test delay
        Label lblTestDelay = new Label(groupTiming, SWT.NONE);
        lblTestDelay.setBounds(10, 112, 55, 15);
        lblTestDelay.setText("Test Delay");

        // Dwell Time
        textDwellTime = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
        textDwellTime.setToolTipText("Specifies the dwell time for the test.");
        textDwellTime.setBounds(72, 88, 65, 21);
        textDwellTime.setText(Double.toString(settings.dwell_time));

        // user selected, overrides below
        btnUser = new Button(groupTiming, SWT.CHECK);
        btnUser.setBounds(204, 92, 39, 16);
        btnUser.setToolTipText("Allows the test to dwell until ended by the user.");
        btnUser.setText("User");
        // Ticking User greys out the dwell time, but fetch still parses that field, so it must
        // hold a number either way.
        btnUser.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if(btnUser.getSelection()) {
                    textDwellTime.setEnabled(false);
                    lblS_1.setEnabled(false);
                }
                else {
                    textDwellTime.setEnabled(true);
                    lblS_1.setEnabled(true);
                }
            }
        });

        //lblS_1
        lblS_1 = new Label(groupTiming, SWT.NONE);
        // lblS_1 is created after the User listener is added; the listener reads the static field
        // only when it fires, by which time the field is set.
        lblS_1.setText("seconds");
        lblS_1.setBounds(143, 90, 55, 15);

        // Set directly because setSelection does not fire the User listener.
        if (settings.user_terminated) {
            btnUser.setSelection(true);
            textDwellTime.setEnabled(false);
            lblS_1.setEnabled(false);
        }

        textTestDelay = new Text(groupTiming, SWT.BORDER | SWT.RIGHT);
        textTestDelay.setBounds(72, 112, 65, 21);
        textTestDelay.setText(Double.toString(settings.pre_check_delay));

        //label seconds_2
        Label lblS_2 = new Label(groupTiming, SWT.NONE);
        lblS_2.setText("seconds");
        lblS_2.setBounds(143, 111, 55, 15);

        lblEndon = new Label(groupTiming, SWT.NONE);
        lblEndon.setText("End On");
        lblEndon.setBounds(10, 141, 55, 15);

        //comboEndOn
        comboEndOn = new Combo(groupTiming, SWT.NONE);
        // The combo is created with SWT.NONE, so it is editable and can hold text other than its
        // four items.
        comboEndOn.setToolTipText("Select when to terminate the dwell period.");
        comboEndOn.setItems(new String[]
                { "Pass", "Fail","Time","Steady" });
        comboEndOn.setBounds(72, 139, 77, 23);

        // A stored end_on matching none of the four constants leaves the combo empty, and fetch
        // then leaves end_on as it was.
        switch (settings.end_on) {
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


        //combo discharge
        comboDischarge = new Combo(groupTiming, SWT.NONE);
        // Also editable; fetch maps only the three item texts.
        comboDischarge.setToolTipText("Specifies how discharge is processed.");
        comboDischarge.setItems(new String[]
                { "None", "Fast", "As Ramp" });
        comboDischarge.setBounds(71, 164, 77, 23);
        // An unmatched discharge_ramp_type leaves the combo empty, and fetch then keeps the stored
        // value.
        switch (settings.discharge_ramp_type) {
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


        // Test leakage and breakdown
        org.eclipse.swt.widgets.Group grpLimits = new org.eclipse.swt.widgets.Group(edit_space, SWT.NONE);
        grpLimits.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpLimits.setText("Test Limits");
        grpLimits.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
        grpLimits.setBounds(269, 66, 270, 197);

        //lblBreakdown
        Label lblBreakdown = new Label(grpLimits, SWT.NONE);
        lblBreakdown.setBounds(10, 21, 65, 15);
        lblBreakdown.setText("Breakdown");

        //textBreakdown
        textBreakdown = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
        textBreakdown.setToolTipText("Specifies the instantaneous breakdown current limit.");
        // breakdown_limit is held in amps and shown in milliamps beside the mA label; for example,
        // 0.005 A shows as 5.0. fetch converts back using the label text as the prefix.
        textBreakdown.setText(Double.toString(settings.breakdown_limit * 1000.0));
        textBreakdown.setBounds(81, 21, 74, 21);


        //lblBreakdownMa
        lblBreakdownMa = new Label(grpLimits, SWT.BORDER);
        lblBreakdownMa.setToolTipText("Double click to change the prefix.");
        lblBreakdownMa.setBounds(161, 23, 46, 19);
        lblBreakdownMa.setText("mA");
        // Double-clicking toggles the prefix between mA and uA without rescaling the number, so 5
        // mA becomes 5 uA.
        lblBreakdownMa.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                if(lblBreakdownMa.getText().equals("uA"))
                    lblBreakdownMa.setText("mA");
                else
                    lblBreakdownMa.setText("uA");
            }
        });

        //label leakage
        Label lblLeakage = new Label(grpLimits, SWT.NONE);
        lblLeakage.setBounds(10, 58, 55, 21);
        lblLeakage.setText("Leakage");

        //label to
        lblTo = new Label(grpLimits, SWT.NONE);
        lblTo.setText("to");
        lblTo.setBounds(66, 83, 11, 15);

        // leakage_minimum
        String leakage_units = (settings.leakage_check == TestStep.hipot_check_t.check_DC_A) ? "A" : "\u2126";

        textMinimumLeakage = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
        textMinimumLeakage.setToolTipText("Specifies the lower leakage limit.");
        textMinimumLeakage.setBounds(81, 58, 74, 21);
        // The number and its prefix label come from the same value through SiTools.toString and
        // SiTools.prefix, and fetch recombines them with SiTools.toReal. leakage_units is "A" only
        // for check_DC_A and the ohm sign for every other check.
        textMinimumLeakage.setText(SiTools.toString(settings.minimum_leakage_limit));

        // prefix of minimum leakage limit
        lblMinimumLeakagePrefix = new Label(grpLimits, SWT.BORDER);
        lblMinimumLeakagePrefix.setToolTipText("Double click to change the prefix.");
        lblMinimumLeakagePrefix.setText(SiTools.prefix(settings.minimum_leakage_limit) + leakage_units);
        lblMinimumLeakagePrefix.setBounds(161, 58, 46, 19);
        lblMinimumLeakagePrefix.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                // Only the prefix label changes; the number is left as typed.
                SiTools.shiftPrefix(lblMinimumLeakagePrefix);
            }
        });

        // maximum_leakage
        textMaximumLeakage = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
        textMaximumLeakage.setToolTipText("Specifies the upper leakage limit.");
        textMaximumLeakage.setBounds(81, 80, 76, 21);
        textMaximumLeakage.setText(SiTools.toString(settings.maximum_leakage_limit));

        // prefix of maximum leakage limit
        lblMaximumLeakagePrefix = new Label(grpLimits, SWT.BORDER);
        lblMaximumLeakagePrefix.setToolTipText("Double click to change the prefix.");
        lblMaximumLeakagePrefix.setBounds(161, 83, 46, 19);
        lblMaximumLeakagePrefix.setText(SiTools.prefix(settings.maximum_leakage_limit) + leakage_units);
        lblMaximumLeakagePrefix.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                SiTools.shiftPrefix(lblMaximumLeakagePrefix);
            }
        });

        //Radio button Amps
        btnLeakageInAmps = new Button(grpLimits, SWT.RADIO);
        // Amps starts selected and is corrected below from leakage_check.
        btnLeakageInAmps.setSelection(true);
        btnLeakageInAmps.setBounds(213, 56, 54, 21);
        btnLeakageInAmps.setText("Amps");
        // Acts only on the newly selected radio button. leakage_check is written before
        // leakageTranslate converts the limits, and No max is hidden in amps mode.
        btnLeakageInAmps.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Button source = (Button) e.getSource();
                if (source.getSelection()) {
                    btnLeakageNoMax.setVisible(false);
                    settings.leakage_check = TestStep.hipot_check_t.check_DC_A;
                    leakageTranslate("A");
                }
            }
        });

        //Radio button ohms
        btnLeakageInOhms = new Button(grpLimits, SWT.RADIO);
        btnLeakageInOhms.setText("\u2126");
        btnLeakageInOhms.setBounds(213, 80, 54, 21);
        // Shows No max again and converts the limits to ohms; leakageTranslate ticks No max itself
        // when the old minimum current was zero.
        btnLeakageInOhms.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Button source = (Button) e.getSource();
                if (source.getSelection()) {
                    btnLeakageNoMax.setVisible(true);
                    settings.leakage_check = TestStep.hipot_check_t.check_DC_Z;
                    leakageTranslate("\u2126");
                }
            }
        });


        //button check no maximum
        btnLeakageNoMax = new Button(grpLimits, SWT.CHECK);
        btnLeakageNoMax.setToolTipText("Check to disable the maximum leakage limit.");
        btnLeakageNoMax.setText("No max");
        btnLeakageNoMax.setSelection(true);
        btnLeakageNoMax.setBounds(81, 107, 74, 16);
        // Greys out the maximum limit and its prefix while No max is ticked; fetch still reads
        // both.
        btnLeakageNoMax.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if(btnLeakageNoMax.getSelection()) {
                    textMaximumLeakage.setEnabled(false);
                    lblMaximumLeakagePrefix.setEnabled(false);
                } else {
                    textMaximumLeakage.setEnabled(true);
                    lblMaximumLeakagePrefix.setEnabled(true);
                }
            }
        });

        //set it up
        btnLeakageNoMax.setSelection(settings.no_maximum_limit);
        // Selections here are set directly and fire no listeners, so no conversion runs while
        // loading. No max has just received its stored state, which replaces the initial tick.
        if (settings.leakage_check == TestStep.hipot_check_t.check_DC_A) {
            btnLeakageInAmps.setSelection(true);
            btnLeakageInOhms.setSelection(false);
            btnLeakageNoMax.setVisible(false);
        } else {
            btnLeakageInAmps.setSelection(false);
            btnLeakageInOhms.setSelection(true);
        }

        // Only ohms mode greys out the maximum for No max; in amps mode the field stays enabled
        // whatever no_maximum_limit holds.
        if(settings.leakage_check == TestStep.hipot_check_t.check_DC_Z && settings.no_maximum_limit) {
            textMaximumLeakage.setEnabled(false);
            lblMaximumLeakagePrefix.setEnabled(false);
        }

        //check arc
        btnArcDetect = new Button(grpLimits, SWT.CHECK);
        btnArcDetect.setToolTipText("Check to enable Arc detection.");
        btnArcDetect.setBounds(10, 135, 46, 16);
        btnArcDetect.setText("Arc");
        // The limit, its unit label and the period follow the Arc tick; fetch reads them whether
        // or not arc detection is on.
        btnArcDetect.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (btnArcDetect.getSelection()){
                    textArcLimit.setEnabled(true);
                    lblArcLimitMa.setEnabled(true);
                    comboArcTimePeriod.setEnabled(true);
                }
                else{
                    textArcLimit.setEnabled(false);
                    lblArcLimitMa.setEnabled(false);
                    comboArcTimePeriod.setEnabled(false);
                }
            }
        });

        // arc limit
        textArcLimit = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
        textArcLimit.setToolTipText("Arc current limit, 1mA to 30mA.");
        // The arc limit is a whole number of milliamps, and fetch parses it with Integer.valueOf.
        textArcLimit.setText(Integer.toString(settings.arc_settings.arc_detection_limit));
        textArcLimit.setBounds(81, 135, 65, 20);

        // arc limit ma
        lblArcLimitMa = new Label(grpLimits, SWT.NONE);
        lblArcLimitMa.setToolTipText("");
        lblArcLimitMa.setText("mA");
        lblArcLimitMa.setBounds(152, 136, 29, 19);

        //combo arc time
        comboArcTimePeriod = new Combo(grpLimits, SWT.NONE);
        comboArcTimePeriod.setToolTipText("Arc time period.");
        comboArcTimePeriod.setItems(new String[]
                { "4us", "10us", "15us", "20us", "30us", "40us" });
        comboArcTimePeriod.setBounds(206, 133, 54, 23);
        // The stored period in microseconds becomes text such as "10us". A value not in the list
        // still shows as text, and fetch maps any unlisted text to 4.
        comboArcTimePeriod.setText(Integer.toString(settings.arc_settings.arc_detection_period) + "us");

        if (settings.arc_settings.enabled){
            btnArcDetect.setSelection(true);
            textArcLimit.setEnabled(true);
            lblArcLimitMa.setEnabled(true);
            comboArcTimePeriod.setEnabled(true);
        }
        else{
            btnArcDetect.setSelection(false);
            textArcLimit.setEnabled(false);
            lblArcLimitMa.setEnabled(false);
            comboArcTimePeriod.setEnabled(false);
        }

        // minimum loading
        textLoading = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
        // textLoading is always created because fetch always parses it. minimum_load is held in
        // farads and shown in microfarads, so 0.000001 F shows as 1.0.
        textLoading.setEnabled(false);
        textLoading.setText(Double.toString(settings.minimum_load * 1000000.0));
        textLoading.setBounds(152, 162, 65, 21);

        // add modify switch if enabled
        if(my_settings.enable_dc_min_load) {
            // minimum load
            lblLoadingUf = new Label(grpLimits, SWT.NONE);
            lblLoadingUf.setToolTipText("");
            lblLoadingUf.setText("uF");
            lblLoadingUf.setEnabled(false);
            lblLoadingUf.setBounds(222, 165, 38, 19);

            // The Minimum Loading check box exists only when the tester enables DC minimum load;
            // it enables or greys out the field and its uF label.
            btnMinLoadingEnable = new Button(grpLimits, SWT.CHECK);
            btnMinLoadingEnable.setText("Minimum Loading");
            btnMinLoadingEnable.setSelection(false);
            btnMinLoadingEnable.setBounds(10, 162, 125, 16);
            btnMinLoadingEnable.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    if (btnMinLoadingEnable.getSelection()) {
                        textLoading.setEnabled(true);
                        lblLoadingUf.setEnabled(true);
                    }
                    else {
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
        }
        else
        {
            // A null check box tells fetch to leave use_min_load untouched. The loading field is
            // hidden but keeps its value, so fetch can still parse it.
            btnMinLoadingEnable = null;
            textLoading.setVisible(false);
        }
        //grpOptions
        org.eclipse.swt.widgets.Group grpOptions = new org.eclipse.swt.widgets.Group(edit_space, SWT.NONE);
        grpOptions.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpOptions.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
        grpOptions.setText("Options");
        grpOptions.setBounds(10, 269, 530, 51);


        //ckDutGrounded
        btnDutGrounded = new Button(grpOptions, SWT.CHECK);
        btnDutGrounded.setToolTipText("Set when the DUT is grounded, (only valid if option HSS or HSS-2 is fitted).");
        btnDutGrounded.setBounds(258, 25, 121, 16);
        btnDutGrounded.setText("DUT Grounded");

        // Only GROUND_GROUNDED ticks the box. fetch writes GROUNDED when it is ticked and ISOLATED
        // otherwise, so any other stored grounding comes back as ISOLATED.
        if(settings.grounding==TestStep.GROUND_GROUNDED)
            btnDutGrounded.setSelection(true);

        //btnContinueOnFailure
        btnContinueOnFailure = new Button(grpOptions, SWT.CHECK);
        btnContinueOnFailure.setToolTipText("The sequence continues even if this step fails.");
        btnContinueOnFailure.setBounds(10, 25, 142, 16);
        btnContinueOnFailure.setText("Continue On Failure");
        if(settings.continue_on_failure)
            btnContinueOnFailure.setSelection(true);

        // The static fields keep pointing at this composite's children, which is what fetch reads.
        return edit_space;
    }

    /**
     * Copies every widget value into settings in a fixed order, converting units back: breakdown
     * and leakage limits through SiTools.toReal with their prefix labels, minimum load from
     * microfarads to farads, and the ramp from whichever field ramp_units selects.
     * Double.parseDouble and Integer.valueOf throw NumberFormatException on non-numeric text,
     * leaving fields written earlier already changed. Disabled fields are parsed too. ramp_units
     * and leakage_check are not read here, because the radio listeners already stored them.
     */
    public static void fetch(Nine5xDCIR settings) {
        // user entered name
        settings.name = txtUserName.getText();

        // test voltage
        settings.test_voltage = Double.parseDouble(textLevel.getText());

        // breakdown
        settings.breakdown_limit = SiTools.toReal(textBreakdown.getText(), lblBreakdownMa.getText());

        // ramp
        if (settings.ramp_units == TestStep.RAMP_IS_TIME)
            settings.ramp_setting = Double.parseDouble(textRampTime.getText());
        else
            settings.ramp_setting = Double.parseDouble(textRampVoltsSec.getText());

        // discharge
        switch (comboDischarge.getText()) {
            // The combo is editable and the switch has no default, so text matching none of these
            // three cases leaves discharge_ramp_type unchanged.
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

        // dwell time
        settings.dwell_time = Double.parseDouble(textDwellTime.getText());

        // user terminated
        settings.user_terminated = btnUser.getSelection();

        //pre_check_delay
        settings.pre_check_delay = Double.parseDouble(textTestDelay.getText());

        //end_on
        switch (comboEndOn.getText()) {
            // As with discharge, any other text, including an empty combo, leaves end_on
            // unchanged.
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

        //no_maximum_limit
        settings.no_maximum_limit = btnLeakageNoMax.getSelection();

        //leakage minimum
        settings.minimum_leakage_limit = SiTools.toReal(
                textMinimumLeakage.getText(), lblMinimumLeakagePrefix.getText());

        //leakage maximum
        settings.maximum_leakage_limit = SiTools.toReal(
                textMaximumLeakage.getText(), lblMaximumLeakagePrefix.getText());

        //minimum loading
        if(btnMinLoadingEnable != null)
            settings.use_min_load = btnMinLoadingEnable.getSelection();
        // Parsed even when minimum loading is off or hidden; dividing microfarads by 1000000 gives
        // farads, so 2.2 becomes 0.0000022.
        settings.minimum_load = Double.parseDouble(textLoading.getText()) / 1000000.0;

        //arc
        settings.arc_settings.enabled = btnArcDetect.getSelection();
        // Integer.valueOf rejects fractional text such as 2.5 with NumberFormatException.
        settings.arc_settings.arc_detection_limit = Integer.valueOf(textArcLimit.getText());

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
            // Any text outside the six items, including an empty combo, falls back to 4.
            default:
                settings.arc_settings.arc_detection_period = 4;

        }

        //dut grounded
        if (btnDutGrounded.getSelection())
            settings.grounding = TestStep.GROUND_GROUNDED;
        else
            settings.grounding = TestStep.GROUND_ISOLATED;

        //btnContinueOnFailure
        settings.continue_on_failure = btnContinueOnFailure.getSelection();
    }

}
