/*
 * Builds an SWT panel for editing one V10xDCW test step and later copies the edited values back
 * into a settings object. editor() creates the widgets, fills them from the settings, and attaches
 * listeners that keep enable states consistent and convert ramp time to rate and back, and current
 * leakage limits to resistance limits and back. All widgets live in static fields, so editor()
 * must run before fetch(), and a second editor() call replaces the widgets an earlier panel used.
 * Some listeners write settings.ramp_units and settings.leakage_check on the object given to
 * editor() as soon as the user clicks; the other values reach a settings object only when fetch()
 * runs.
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
 * Static widget fields are the only state shared by editor(), its anonymous listeners,
 * leakageTranslate() and fetch().
 */
public class V10xDCW_Edit
{
	/**
	 * Test voltage in volts; the ramp converters and leakageTranslate() both divide it by other
	 * fields.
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
	/**
	 * Holds a current or a resistance, depending on the selected leakage radio; the SI prefix and
	 * unit sit in lblMinimumLeakagePrefix.
	 */
	static Text textMinimumLeakage;
	static Text textMaximumLeakage;
	/**
	 * Unit label beside the dwell field; it is enabled and disabled together with that field.
	 */
	static Label lblS_1;
	static Button buttonRampTime;
	static Button buttonRampVoltsSec;
	static Label lblRampSeconds;
	static Label lblRampVsec;
	static Combo comboDischarge;
	static Label lblBreakdownMa;
	/**
	 * Prefix labels carry the SI prefix followed by the unit, and SiTools.toReal combines them
	 * with the matching text field.
	 */
	static Label lblMinimumLeakagePrefix;
	static Label lblMaximumLeakagePrefix;
	static Label lblTo;
	static Button btnLeakageInAmps;
	static Button btnLeakageInOhms;
	/**
	 * Shown only in resistance mode, where it disables the maximum field.
	 */
	static Button btnLeakageNoMax;
	static Button btnArcDetect;
	static Text textArcLimit;
	static Combo comboArcTimePeriod;
	static Label lblArcLimitMa;
	/**
	 * Stays null when the tester has no DC minimum-load option, and fetch() tests for that.
	 */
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
	 * Converts both leakage limits between current and resistance by dividing the test voltage by
	 * each one. A larger resistance means a smaller current, so the minimum and maximum swap
	 * roles. Example at 1000 V: resistance limits of 10 MΩ to 1 GΩ become currents of 1 µA to 100
	 * µA. Throws NumberFormatException if the level text is not a number.
	 */
	private static void leakageTranslate(String unit)
	{
		double lvl = Double.parseDouble(textLevel.getText());
		// All four inputs are read before any field is written, because the results overwrite
		// those same widgets.
		String min = textMinimumLeakage.getText();
		String max = textMaximumLeakage.getText();
		String min_prefix = lblMinimumLeakagePrefix.getText();
		String max_prefix = lblMaximumLeakagePrefix.getText();
		if ( unit.equals("A")	) {		
			double v;
			// No maximum resistance means unbounded resistance, so the minimum current becomes 0.
			if (btnLeakageNoMax.getSelection())
				v = 0.0;
			else
				v = lvl/SiTools.toReal(max,max_prefix);
			String text = SiTools.toString(v);
			textMinimumLeakage.setText(text);
			String prefix = SiTools.prefix(v);
			lblMinimumLeakagePrefix.setText(prefix+unit);
			// Example: a minimum of 10 MΩ at 1000 V gives a maximum current of 100 µA.
			v = SiTools.toReal(min,min_prefix);
			// A minimum resistance under 1 Ω counts as 1 Ω, so the maximum current stays finite.
			v = lvl/Math.max(v, 1.0);
			text = SiTools.toString(v);
			textMaximumLeakage.setText(text);
			prefix = SiTools.prefix(v);
			lblMaximumLeakagePrefix.setText(prefix+unit);
			// The maximum field is re-enabled because resistance mode may have disabled it under
			// No max.
			textMaximumLeakage.setEnabled(true);
			lblMaximumLeakagePrefix.setEnabled(true);
		} else {
			// Here v is the old minimum current, which sets the new maximum resistance.
			double v = SiTools.toReal(min,min_prefix);
			// A minimum current under 1 pA counts as zero, so the maximum resistance is marked
			// unlimited. The field is set to 1.0 with prefix G and disabled by hand, because SWT's
			// setSelection does not fire the No max listener.
			if (v < 1e-12) {
				btnLeakageNoMax.setSelection(true);
				textMaximumLeakage.setText("1.0");
				lblMaximumLeakagePrefix.setText("G"+unit);
				textMaximumLeakage.setEnabled(false);
				lblMaximumLeakagePrefix.setEnabled(false);
			} else {
				btnLeakageNoMax.setSelection(false);
				// Example: 1000 V divided by 1 µA gives 1 GΩ.
				v = lvl/v;
				String text = SiTools.toString(v);
				textMaximumLeakage.setText(text);
				String prefix = SiTools.prefix(v);
				lblMaximumLeakagePrefix.setText(prefix+unit);
			}
			// The old maximum current, floored at 1 nA. At 1000 V that caps the minimum resistance
			// at 1 TΩ.
			v = SiTools.toReal(max,max_prefix);
			if (v < 1e-9)
				v = 1e-9;
			v = lvl/v;
			String text = SiTools.toString(v);
			textMinimumLeakage.setText(text);
			String prefix = SiTools.prefix(v);
			lblMinimumLeakagePrefix.setText(prefix+unit);			
		}
	}
	
	/**
	 * Lays out the widgets with fixed pixel bounds inside a new Composite under parent and returns
	 * it. tester must be a V10xTesterSettings or the cast throws ClassCastException. settings is
	 * captured by the listeners, which keep writing to it after this method returns.
	 */
	public static Composite editor(Composite parent,TesterSettings tester, final V10xDCW settings)
	{
		
		// Only enable_dc_min_load is read from this object, and it decides whether the
		// minimum-loading controls are built.
		V10xTesterSettings my_settings = (V10xTesterSettings)tester;
		
		// Locale.ROOT always uses '.' as the decimal separator, so the formatted ramp text parses
		// back with Double.parseDouble in fetch() under any default locale.
		final DecimalFormat df3 = new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		Composite edit_space = new Composite(parent,SWT.NONE);
		edit_space.setForeground(SWTResourceManager.getColor(0, 121, 193));
		edit_space.setBackground(SWTResourceManager.getColor(202, 202, 202));
		
		final Group grpLevel = new Group(edit_space, SWT.NONE);
		grpLevel.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpLevel.setText("Level");
		grpLevel.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpLevel.setBounds(10, 0, 253, 60);
		
		textLevel = new Text(grpLevel, SWT.BORDER|SWT.RIGHT);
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
        // On switching to time, seconds are computed as level divided by rate, with the rate
        // floored at 0.1 V/s. Example: 1000 V at 500 V/s gives "2.000"; a rate of 0 gives
        // "10000.000".
        buttonRampTime.addSelectionListener(new SelectionAdapter() {
		      @Override
		      public void widgetSelected(SelectionEvent e) {
		    	// SWT sends selection events to the radio being deselected as well, so only the
		    	// newly selected one acts.
		    	Button source = (Button)e.getSource();
			    if (source.getSelection())
			    {
			    	// Written at once because fetch() uses ramp_units to choose which ramp field
			    	// to parse.
			    	settings.ramp_units = TestStep.RAMP_IS_TIME;
			    	double t1 = SiTools.safeParse(textLevel.getText());
			    	double t2 = SiTools.safeParse(textRampVoltsSec.getText());
					if (t2 < 0.1)
						t2 = 0.1;
					textRampTime.setText(df3.format(t1/t2));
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
        // On switching to rate, V/s is computed as level divided by time, with the time floored at
        // 0.001 s. Example: 1000 V over 2 s gives "500.000".
        buttonRampVoltsSec.addSelectionListener(new SelectionAdapter() {
		      @Override
		      public void widgetSelected(SelectionEvent e) {
		    	Button source = (Button)e.getSource();
			    if (source.getSelection())
			    {
			    	settings.ramp_units = TestStep.RAMP_IS_RATE;
			    	double t1 = SiTools.safeParse(textLevel.getText());
			    	double t2 = SiTools.safeParse(textRampTime.getText());
					if (t2 < 0.001)
						t2 = 0.001;
					textRampVoltsSec.setText(df3.format(t1/t2));
			    	textRampTime.setEnabled(false);
			    	textRampVoltsSec.setEnabled(true);
			    	lblRampSeconds.setEnabled(false);
			    	lblRampVsec.setEnabled(true);
			    	textRampVoltsSec.setFocus();
			    }
		      }
		    });
        
        textRampTime = new Text(groupTiming, SWT.BORDER|SWT.RIGHT);
        textRampTime.setToolTipText("Specifies the voltage ramp in terms of time.");
        textRampTime.setBounds(72, 22, 65, 21);
        
        textRampVoltsSec = new Text(groupTiming, SWT.BORDER|SWT.RIGHT);
        textRampVoltsSec.setToolTipText("Specifies the voltage ramp in terms of volts/second.");
        textRampVoltsSec.setBounds(72, 49, 65, 21);
        
        lblRampSeconds = new Label(groupTiming, SWT.NONE);
        lblRampSeconds.setBounds(143, 22, 55, 15);
        lblRampSeconds.setText("seconds");
        
        lblRampVsec = new Label(groupTiming, SWT.NONE);
        lblRampVsec.setEnabled(false);
        lblRampVsec.setText("V/sec");
        lblRampVsec.setBounds(143, 51, 55, 15);
        
        // ramp_setting holds seconds or V/s, depending on ramp_units; the other field shows a
        // value derived from test_voltage.
        if (settings.ramp_units == TestStep.RAMP_IS_TIME)
        {
        	textRampTime.setText(Double.toString(settings.ramp_setting));
        	textRampVoltsSec.setText(df3.format(settings.test_voltage/settings.ramp_setting));
        	textRampVoltsSec.setEnabled(false);
        	textRampTime.setEnabled(true);
        	lblRampVsec.setEnabled(false);
        	lblRampSeconds.setEnabled(true);
        	buttonRampTime.setSelection(true);
        } else
        {
        	textRampTime.setText(Double.toString(settings.test_voltage/settings.ramp_setting));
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
        
        textDwellTime = new Text(groupTiming, SWT.BORDER|SWT.RIGHT);
        textDwellTime.setToolTipText("Specifies the dwell time for the test.");
        textDwellTime.setBounds(72, 88, 65, 21);
        textDwellTime.setText(Double.toString(settings.dwell_time));
        
        btnUser = new Button(groupTiming, SWT.CHECK);
        btnUser.setBounds(204, 92, 39, 16);
        btnUser.setToolTipText("Allows the test to dwell until ended by the user.");
        btnUser.setText("User");
        // This listener uses lblS_1, which is assigned further down; that works because the
        // listener runs only on user clicks, after editor() has finished.
        btnUser.addSelectionListener(new SelectionAdapter() {
		      @Override
		      public void widgetSelected(SelectionEvent e) {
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

        // A user-terminated dwell starts with the dwell field disabled.
        if (settings.user_terminated) {
        	btnUser.setSelection(true);
        	textDwellTime.setEnabled(false);
    		lblS_1.setEnabled(false);
        }
        
        textTestDelay = new Text(groupTiming, SWT.BORDER|SWT.RIGHT);
        textTestDelay.setBounds(72, 112, 65, 21);
        textTestDelay.setText(Double.toString(settings.pre_check_delay));
                
        Label lblS_2 = new Label(groupTiming, SWT.NONE);
        lblS_2.setText("seconds");
        lblS_2.setBounds(143, 111, 55, 15);
        
        Label lblDischarge = new Label(groupTiming, SWT.NONE);
        lblDischarge.setBounds(9, 167, 55, 15);
        lblDischarge.setText("Discharge");
        
        // A Combo created with SWT.NONE is editable, so the user can type text outside the three
        // items.
        comboDischarge = new Combo(groupTiming, SWT.NONE);
        comboDischarge.setToolTipText("Specifies how discharge is processed.");
        comboDischarge.setItems(new String[] {"None", "Fast", "As Ramp"});
        comboDischarge.setBounds(71, 164, 77, 23);
        // A discharge_ramp_type other than these three constants leaves the combo text empty, and
        // fetch() then leaves the field unchanged.
        switch (settings.discharge_ramp_type)
        {
            case TestStep.DISCHARGE_NONE:
            {
            	comboDischarge.setText("None");
            	break;
            }
            case TestStep.DISCHARGE_FAST:
            {
            	comboDischarge.setText("Fast");
            	break;
            }
            case TestStep.DISCHARGE_RAMP:
            {
            	comboDischarge.setText("As Ramp");
            	break;
            }
         }
        
        Group grpLimits = new Group(edit_space, SWT.NONE);
        grpLimits.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpLimits.setText("Test Limits");
        grpLimits.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpLimits.setBounds(269, 66, 270, 197);
        
        Label lblBreakdown = new Label(grpLimits, SWT.NONE);
        lblBreakdown.setBounds(10, 21, 65, 15);
        lblBreakdown.setText("Breakdown");
        
        textBreakdown = new Text(grpLimits, SWT.BORDER|SWT.RIGHT);
        textBreakdown.setToolTipText("Specifies the instantaneous breakdown current limit.");
        // breakdown_limit is stored in amps and shown in mA. Example: 0.005 shows as "5.0".
        textBreakdown.setText(Double.toString(settings.breakdown_limit*1000.0));
        textBreakdown.setBounds(81, 21, 74, 21);
        
        lblBreakdownMa = new Label(grpLimits, SWT.BORDER);
        lblBreakdownMa.setToolTipText("Double click to change the prefix.");
        lblBreakdownMa.setBounds(161, 23, 46, 19);
        lblBreakdownMa.setText("mA");
        // Double-clicking toggles the label between mA and uA without rescaling the number;
        // fetch() passes both the number and the label to SiTools.toReal.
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
        btnLeakage.setSelection(true);
        btnLeakage.setBounds(10, 58, 65, 16);
        btnLeakage.setText("Leakage");
        // Enables or disables the whole leakage block. The No max box appears only in resistance
        // mode.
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
		    		// No max is offered only for resistance limits; ticked, it keeps the maximum off.
		    		if (settings.leakage_check == TestStep.hipot_check_t.check_DC_Z) {
		    			btnLeakageNoMax.setVisible(true);
		    			textMaximumLeakage.setEnabled(!btnLeakageNoMax.getSelection());
		    			lblMaximumLeakagePrefix.setEnabled(!btnLeakageNoMax.getSelection());
		    		}
		    	}
		    	else {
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
        
        // Any leakage_check other than check_DC_A is shown in ohms.
        String leakage_units = settings.leakage_check==TestStep.hipot_check_t.check_DC_A ? "A" : "\u2126";
        textMinimumLeakage = new Text(grpLimits, SWT.BORDER|SWT.RIGHT);
        textMinimumLeakage.setToolTipText("Specifies the lower leakage limit.");
        textMinimumLeakage.setBounds(81, 58, 74, 21);
        textMinimumLeakage.setText(SiTools.toString(settings.minimum_leakage_limit));
        
        lblMinimumLeakagePrefix = new Label(grpLimits, SWT.BORDER);
        lblMinimumLeakagePrefix.setToolTipText("Double click to change the prefix.");
        lblMinimumLeakagePrefix.setText(SiTools.prefix(settings.minimum_leakage_limit)+leakage_units);
        lblMinimumLeakagePrefix.setBounds(161, 58, 46, 19);
        // Changes only the prefix label; the number in the text field stays the same.
        lblMinimumLeakagePrefix.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mouseDoubleClick(MouseEvent e) {
        		SiTools.shiftPrefix(lblMinimumLeakagePrefix);
        	}        	
        });
        
        textMaximumLeakage = new Text(grpLimits, SWT.BORDER|SWT.RIGHT);
        textMaximumLeakage.setToolTipText("Specifies the upper leakage limit.");
        textMaximumLeakage.setBounds(81, 80, 76, 21);
        textMaximumLeakage.setText(SiTools.toString(settings.maximum_leakage_limit));
        
        lblMaximumLeakagePrefix = new Label(grpLimits, SWT.BORDER);
        lblMaximumLeakagePrefix.setToolTipText("Double click to change the prefix.");
        lblMaximumLeakagePrefix.setBounds(161, 83, 46, 19);
        lblMaximumLeakagePrefix.setText(SiTools.prefix(settings.maximum_leakage_limit)+leakage_units);
        lblMaximumLeakagePrefix.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mouseDoubleClick(MouseEvent e) {
        		SiTools.shiftPrefix(lblMaximumLeakagePrefix);
        	}        	
        });
        
        btnLeakageInAmps = new Button(grpLimits, SWT.RADIO );
        btnLeakageInAmps.setSelection(true);
        btnLeakageInAmps.setBounds(213, 56, 54, 21);
        btnLeakageInAmps.setText("Amps");
        // Hides No max, records current mode in settings at once, then converts the displayed
        // limits to amps.
        btnLeakageInAmps.addSelectionListener(new SelectionAdapter() {
		      @Override
		      public void widgetSelected(SelectionEvent e) {
		    	Button source = (Button)e.getSource();
			    if (source.getSelection())
			    {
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
		    	Button source = (Button)e.getSource();
			    if (source.getSelection())
			    {
			    	// Shows No max, records resistance mode, then converts the displayed limits to
			    	// ohms. leakageTranslate() may then tick No max if the old minimum current was
			    	// near zero.
			    	btnLeakageNoMax.setVisible(true);
			    	settings.leakage_check = TestStep.hipot_check_t.check_DC_Z;
			    	leakageTranslate("\u2126");
			    }
		      }
		    });
        
        // Created after the radio listeners that refer to it; that works because those listeners
        // run only after editor() returns.
        btnLeakageNoMax = new Button(grpLimits,SWT.CHECK);
        btnLeakageNoMax.setToolTipText("Check to disable the maximum leakage limit.");
        btnLeakageNoMax.setText("No max");
        // Starts ticked. In resistance mode the saved no_maximum_limit replaces this below; in
        // current mode the box stays ticked but hidden, and fetch() still stores its state.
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
        
        // The radio buttons are set by hand because setSelection on one SWT radio does not clear
        // the other.
        if (settings.leakage_check == TestStep.hipot_check_t.check_DC_A)
        {
        	btnLeakageInAmps.setSelection(true);
        	btnLeakageInOhms.setSelection(false);
        	btnLeakageNoMax.setVisible(false);
        } else
        {
        	btnLeakageInAmps.setSelection(false);
        	btnLeakageInOhms.setSelection(true);
        	btnLeakageNoMax.setSelection(settings.no_maximum_limit);        	
        }
        
        // The enabled branch disables only the maximum field, and only when resistance mode is in
        // effect and No max was saved; the disabled branch greys out every leakage control.
        if (settings.enable_leakage_checking)
        {
            if (settings.leakage_check == TestStep.hipot_check_t.check_DC_Z &&
            		settings.no_maximum_limit)
            {
            	textMaximumLeakage.setEnabled(false);
            	lblMaximumLeakagePrefix.setEnabled(false);            	
            }
            btnLeakage.setSelection(true);
        } else
        {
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
        
        textArcLimit = new Text(grpLimits, SWT.BORDER|SWT.RIGHT);
        textArcLimit.setToolTipText("Arc current limit, 1mA to 30mA.");
        // arc_detection_limit is a whole number of mA; fetch() reads it with Integer.valueOf, so
        // decimal text there throws NumberFormatException.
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
        // The saved period is shown with a "us" suffix even if it is not one of the listed items;
        // fetch() maps any unlisted text to 4.
        comboArcTimePeriod.setText(Integer.toString(settings.arc_settings.arc_detection_period)+"us");
        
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
        
		// Built whether or not the option exists, because fetch() always parses it. minimum_load
		// is in farads and shown in µF. Example: 2e-6 shows as "2.0".
		textLoading = new Text(grpLimits, SWT.BORDER|SWT.RIGHT);
		textLoading.setEnabled(false);
		textLoading.setText(Double.toString(settings.minimum_load*1e6));
		textLoading.setBounds(152, 162, 65, 21);        

        if (my_settings.enable_dc_min_load) {		
	        lblLoadingUf = new Label(grpLimits, SWT.NONE);
					lblLoadingUf.setToolTipText("");
	        lblLoadingUf.setText("uF");
	        lblLoadingUf.setEnabled(false);
	        lblLoadingUf.setBounds(222, 165, 38, 19);
	        
	        btnMinLoadingEnable = new Button(grpLimits,SWT.CHECK);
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
        	// Null tells fetch() to leave use_min_load alone; textLoading is only hidden, so it is
        	// still parsed.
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
        if (settings.grounding == TestStep.GROUND_GROUNDED)
        	btnDutGrounded.setSelection(true);
        
        btnContinueOnFailure = new Button(grpOptions,SWT.CHECK);
        btnContinueOnFailure.setToolTipText("The sequence continues even if this step fails.");
        btnContinueOnFailure.setBounds(10, 25, 142, 16);        
        btnContinueOnFailure.setText("Continue On Failure");
        if (settings.continue_on_failure)
        	btnContinueOnFailure.setSelection(true);
        
        lblSense = new Label(grpOptions, SWT.NONE);
        lblSense.setText("Sense");
        lblSense.setBounds(260, 25, 36, 15);
        
        comboSense = new Combo(grpOptions, SWT.NONE);
        comboSense.setToolTipText("Specifies where the voltage drive is sensed.");
        comboSense.setItems(new String[] {"Local", "Remote"});
        comboSense.setBounds(298, 23, 71, 23);
        // Any hv_sense other than SENSE_LOCAL is shown as Remote.
        if (settings.hv_sense == TestStep.SENSE_LOCAL)
        	comboSense.setText("Local");
        else
        	comboSense.setText("Remote");
        
        lblLead = new Label(grpOptions, SWT.NONE);
        lblLead.setText("Lead");
        lblLead.setBounds(386, 20, 30, 15);
        
        lblCompensation = new Label(grpOptions, SWT.NONE);
        lblCompensation.setText("Compensation");
        lblCompensation.setBounds(386, 38, 78, 15);
        
        textCompensation = new Text(grpOptions, SWT.BORDER|SWT.RIGHT);
        textCompensation.setToolTipText("Specifies lead compensation.");
        // Replaced two lines later by the saved lead compensation.
        textCompensation.setText("0.0");
        textCompensation.setBounds(421, 16, 99, 21);
        textCompensation.setText(Double.toString(settings.lead_compensation));
		
		return edit_space;
	}
	
	/**
	 * Writes every widget value into settings in order. Call it only after editor() and while its
	 * widgets are not disposed. A parse failure throws NumberFormatException partway through, so
	 * the fields assigned earlier keep their new values.
	 */
	public static void fetch(V10xDCW settings)
	{
		settings.name = txtUserName.getText();
		settings.test_voltage = Double.parseDouble(textLevel.getText());
		// Example: "5.0" with label "mA" goes through SiTools.toReal along with its prefix.
		settings.breakdown_limit = SiTools.toReal(textBreakdown.getText(), lblBreakdownMa.getText());
		// ramp_units was set by editor() or the ramp radio listeners on the object they captured,
		// which need not be this settings object.
		if (settings.ramp_units == TestStep.RAMP_IS_TIME)
			settings.ramp_setting = Double.parseDouble(textRampTime.getText());
		else
			settings.ramp_setting = Double.parseDouble(textRampVoltsSec.getText());
		// Text that matches none of the cases leaves discharge_ramp_type as it was.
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
		// Stored even in current mode, where the box is hidden.
		settings.no_maximum_limit = btnLeakageNoMax.getSelection();
		settings.minimum_leakage_limit = SiTools.toReal(textMinimumLeakage.getText(),lblMinimumLeakagePrefix.getText());
		settings.maximum_leakage_limit = SiTools.toReal(textMaximumLeakage.getText(),lblMaximumLeakagePrefix.getText());
		if (btnMinLoadingEnable != null)
			settings.use_min_load = btnMinLoadingEnable.getSelection();
		// Converts µF back to farads. Example: "2.0" becomes 2e-6.
		settings.minimum_load = Double.parseDouble(textLoading.getText())/1e6;
		settings.arc_settings.enabled = btnArcDetect.getSelection();
		// Integer.valueOf accepts only whole numbers; text such as "2.5" throws
		// NumberFormatException.
		settings.arc_settings.arc_detection_limit = Integer.valueOf(textArcLimit.getText());
		
	    // Text that matches none of the listed periods, including typed-in values, falls back to
	    // 4.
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
	    }
		
		// Anything other than a ticked box is saved as isolated.
		if (btnDutGrounded.getSelection())
        	settings.grounding = TestStep.GROUND_GROUNDED;
        else
        	settings.grounding = TestStep.GROUND_ISOLATED;
		
		settings.continue_on_failure = btnContinueOnFailure.getSelection();
        
		// Typed text other than Local or Remote leaves hv_sense unchanged.
		switch (comboSense.getText()) {
			case "Local":  settings.hv_sense = TestStep.SENSE_LOCAL;
				break;
			case "Remote": settings.hv_sense = TestStep.SENSE_REMOTE;
				break;
		}
		
		// Parsed last, so invalid text here throws only after every other field has been written.
		settings.lead_compensation = Double.parseDouble(textCompensation.getText());		  
	}	
	
}
