/*
 * Builds an SWT editing panel for a Nine5xGB test step and copies the edited values back into a
 * settings object. editor() creates the widgets under a parent, fills them from the settings and
 * keeps every widget it needs later in static fields; fetch() reads those same fields back into
 * settings. Since the fields are static, a second editor() call replaces them, and fetch() then
 * reads the most recent panel. fetch() must run after editor() and before the widgets are
 * disposed. The ramp radio buttons and the check combo write ramp_units and test_check into the
 * settings object straight away; every other value is stored only by fetch().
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

public class Nine5xGB_Edit {
	/**
	 * Holds the test current in amps. The ramp listeners and checkLevelTranslate read it while the
	 * user edits, not just fetch().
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
	private static Label lblFixtureComp;
	private static Text textFixtureCompensation;
	private static Label lblCompensationUnits;
	
	
	/**
	 * Rescales both limit fields when the check changes between volts and ohms, using the level as
	 * the current (V = I·R). The target unit selects the direction: "V" multiplies the old ohm
	 * limits by the level, and any other unit divides the old volt limits by it. For example, at a
	 * level of 2, limits that read as 50 and 100 ohms become 100 and 200 volts. Each prefix label
	 * is rewritten as the new SI prefix plus the unit. A non-numeric level makes
	 * Double.parseDouble throw NumberFormatException before any field changes.
	 */
	private static void checkLevelTranslate(Text w_min_limit, Text w_max_limit, Label w_min_prefix, Label w_max_prefix, String units){
		
		double lvl=Double.parseDouble(textLevel.getText());
		String min=w_min_limit.getText();
		String max=w_max_limit.getText();
		String min_prefix=w_min_prefix.getText();
		String max_prefix=w_max_prefix.getText();
		
		// units is the unit being converted to, so "V" means the current limits are still in ohms.
		if(units.equals("V")){
			double value;
			value=lvl*SiTools.toReal(min,min_prefix);
			String newText=SiTools.toString(value);
			w_min_limit.setText(newText);
			String prefix=SiTools.prefix(value);
			w_min_prefix.setText(prefix+units);
			value=lvl*SiTools.toReal(max,max_prefix);
			newText=SiTools.toString(value);
			w_max_limit.setText(newText);
			prefix=SiTools.prefix(value);
			w_max_prefix.setText(prefix+units);
		}
		else if(lvl>1E-12){
			double value;
			value=SiTools.toReal(min,min_prefix)/lvl;
			String newText=SiTools.toString(value);
			w_min_limit.setText(newText);
			String prefix=SiTools.prefix(value);
			w_min_prefix.setText(prefix+units);
			value=SiTools.toReal(max,max_prefix)/lvl;
			newText=SiTools.toString(value);
			w_max_limit.setText(newText);
			prefix=SiTools.prefix(value);
			w_max_prefix.setText(prefix+units);
		}
	}

	/**
	 * Only the three ohm checks (RMSO, INPHSO, QUADO) map to the Omega sign. Every other code,
	 * including RMSV and check_NONE, falls to the default of volts.
	 */
	private static String checkToUnits(TestStep.hipot_check_t code){
		String units="";
		switch(code){
		case check_INPHSV:
			units="V";
			break;
		case check_QUADV:
			units="V";
			break;
		case check_RMSO:
			units="\u2126"; // Omega
			break;
		case check_INPHSO:
			units="\u2126"; // Omega
			break;
		case check_QUADO:
			units="\u2126"; // Omega
			break;
		default:
			units="V";
			break;		
		}
		return units;
	}

	/**
	 * Gives the text shown in comboCheckValue. check_NONE has no entry in that combo, so it shows
	 * as "RMSV" through the default.
	 */
	private static String checkToHuman(TestStep.hipot_check_t code){
		String label="";
		switch(code){
		case check_INPHSV:
			label="INPHSV";
			break;
		case check_QUADV:
			label="QUADV";
			break;
		case check_RMSO:
			label="RMSO";
			break;
		case check_INPHSO:
			label="INPHSO";
			break;
		case check_QUADO:
			label="QUADO";
			break;
		default:
			label="RMSV";
			break;		
		}
		return label;
	}

	/**
	 * Reverses checkToHuman. The combo is editable (no READ_ONLY style), so any typed text that
	 * matches no case, like "None", yields check_NONE.
	 */
	private static TestStep.hipot_check_t toCheckCode(String human){
		TestStep.hipot_check_t code=TestStep.hipot_check_t.check_NONE;
		switch(human){
		case "None":
			code=TestStep.hipot_check_t.check_NONE;
			break;
		case "RMSV":
			code=TestStep.hipot_check_t.check_RMSV;
			break;
		case "INPHSV":
			code=TestStep.hipot_check_t.check_INPHSV;
			break;
		case "QUADV":
			code=TestStep.hipot_check_t.check_QUADV;
			break;
		case "RMSO":
			code=TestStep.hipot_check_t.check_RMSO;
			break;
		case "INPHSO":
			code=TestStep.hipot_check_t.check_INPHSO;
			break;
		case "QUADO":
			code=TestStep.hipot_check_t.check_QUADO;
			break;
		}
		return code;
	}

	/**
	 * Lays out four groups with absolute bounds on a new composite and returns it. settings
	 * supplies the initial values and is also captured by the listeners that change ramp_units and
	 * test_check.
	 */
	public static Composite editor(Composite parent, TesterSettings tester, Nine5xGB settings){
		
		// Locale.ROOT keeps '.' as the decimal separator, so the derived ramp text stays readable
		// by Double.parseDouble in fetch() whatever the default locale is.
		DecimalFormat df3=new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.ROOT));

		Composite edit_space=new Composite(parent,SWT.NONE);
		edit_space.setForeground(SWTResourceManager.getColor(0, 121, 193));
		edit_space.setBackground(SWTResourceManager.getColor(202, 202, 202));
		
		Group grpLevel = new Group(edit_space, SWT.NONE);
		grpLevel.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpLevel.setText("Levels");
		grpLevel.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpLevel.setBounds(10, 0, 320, 60);
		
		textLevel = new Text(grpLevel,SWT.BORDER | SWT.RIGHT);
		textLevel.setToolTipText("Specifies the current level for the test.");
		textLevel.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NONE));
		textLevel.setBounds(82, 15, 73, 35);
		textLevel.setText(Double.toString(settings.test_level));
		
		Label lblAmps = new Label(grpLevel,SWT.NONE);
		lblAmps.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NONE));
		lblAmps.setBounds(161, 15, 53, 35);
		lblAmps.setText("Amps");
		
		textFrequency = new Text(grpLevel,SWT.BORDER | SWT.RIGHT);
		textFrequency.setToolTipText("Specifies the test frequency.");
		textFrequency.setText(Double.toString(settings.test_frequency));
		textFrequency.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NONE));
		textFrequency.setBounds(220, 15, 53, 35);
			
		Label lblHz = new Label(grpLevel,SWT.NONE);
		lblHz.setText("Hz");
		lblHz.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NONE));
		lblHz.setBounds(279, 15, 31, 35);
		
		Group grpName = new Group(edit_space, SWT.NONE);
		grpName.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpName.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpName.setText("Name");
		grpName.setBounds(336, 0, 210, 60);
		
		txtUserName = new Text(grpName,SWT.BORDER);
		txtUserName.setToolTipText("Sets a friendly name for the test step.");
		txtUserName.setText(settings.name);
		txtUserName.setBounds(10, 25, 184, 21);
		
		Group groupTiming = new Group(edit_space, SWT.NONE);
		groupTiming.setToolTipText("");
		groupTiming.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		groupTiming.setForeground(SWTResourceManager.getColor(0, 121, 193));
		groupTiming.setText("Timing");
		groupTiming.setBounds(10, 66, 246, 197);
		
		Label lblRamp = new Label(groupTiming,SWT.NONE);
		lblRamp.setBounds(10, 33, 38, 15);
		lblRamp.setText("Ramp");
		
		buttonRampTime = new Button(groupTiming,  SWT.RADIO);
		buttonRampTime.setToolTipText("Chooses the ramp to be in terms of time.");
		buttonRampTime.setBounds(46, 22, 21, 16);
		// SWT sends a selection event to the radio that loses selection as well as to the one that
		// gains it, so the work runs only for the newly selected button. It converts the current
		// rate into a time: time = level / rate. For example, level 10 with rate 0.05 is first
		// raised to the 0.1 floor, giving "100.000" seconds.
		buttonRampTime.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
	            Button source=(Button)e.getSource();
	            if(source.getSelection()){
	        		settings.ramp_units=TestStep.RAMP_IS_TIME;
	        		double t1=SiTools.safeParse(textLevel.getText());
	        		double t2=SiTools.safeParse(textRampAmpsSec.getText());
	        		// The floor keeps the division finite when the rate field is zero, negative or
	        		// tiny.
	        		if(t2<0.1)
	        			t2=0.1;
	        		textRampTime.setText(df3.format(t1/t2));
	        		textRampAmpsSec.setEnabled(false);
	        		textRampTime.setEnabled(true);
	        		lblRampAsec.setEnabled(false);
	        		lblRampSeconds.setEnabled(true);
	        		textRampTime.setFocus();
	            }
	        }
		});
		
		buttonRampAmpsSec = new Button(groupTiming,  SWT.RADIO);
		buttonRampAmpsSec.setToolTipText("Chooses the ramp to be in terms of amps/second.");
		buttonRampAmpsSec.setBounds(46, 51, 21, 16);
		buttonRampAmpsSec.setText("");
		// Mirrors the time listener: rate = level / time, with the time floored at 0.001 s. For
		// example, level 5 and time 2 give "2.500" A/sec.
		buttonRampAmpsSec.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button source=(Button)e.getSource();
				if(source.getSelection()){
		        		settings.ramp_units=TestStep.RAMP_IS_RATE;
		        		double t1=SiTools.safeParse(textLevel.getText());
		        		double t2=SiTools.safeParse(textRampTime.getText());
		        		if(t2<0.001)
		        			t2=0.001;
	       			textRampAmpsSec.setText(df3.format(t1/t2));
		        		
	        			textRampTime.setEnabled(false);
		        		textRampAmpsSec.setEnabled(true);
		        		lblRampSeconds.setEnabled(false);
		        		lblRampAsec.setEnabled(true);
		        		textRampAmpsSec.setFocus();
				}
			}
		});
				
		// The listeners above refer to these fields before they are assigned. That is sound only
		// because the listeners run on user events after editor() finishes.
		textRampTime = new Text(groupTiming,SWT.BORDER|SWT.RIGHT);
		textRampTime.setToolTipText("Specifies the current ramp in terms of time.");
		textRampTime.setBounds(72, 22, 65, 21);
		
		textRampAmpsSec = new Text(groupTiming,SWT.BORDER|SWT.RIGHT);
		textRampAmpsSec.setToolTipText("Specifies the current ramp in terms of amps/second.");
		textRampAmpsSec.setBounds(72, 49, 65, 21);
		
		lblRampSeconds = new Label(groupTiming,SWT.NONE);
		lblRampSeconds.setBounds(143, 22, 55, 15);
		lblRampSeconds.setText("seconds");
		
		lblRampAsec = new Label(groupTiming,SWT.NONE);
		lblRampAsec.setEnabled(false);
		lblRampAsec.setText("A/sec");
		lblRampAsec.setBounds(143, 51, 55, 15);
		
		// Both ramp fields are filled so switching units has a starting value. The field for the
		// unselected unit shows level / ramp_setting and is disabled.
		if(settings.ramp_units==TestStep.RAMP_IS_TIME){
			textRampTime.setText(Double.toString(settings.ramp_setting));
			textRampAmpsSec.setText(df3.format(settings.test_level/settings.ramp_setting));
    			textRampAmpsSec.setEnabled(false);
    			textRampTime.setEnabled(true);
    			lblRampAsec.setEnabled(false);
    			lblRampSeconds.setEnabled(true);
            	// A programmatic setSelection does not send a selection event in SWT, which is why
            	// the enabled states are set by hand here.
            	buttonRampTime.setSelection(true);
		}
		else{
			textRampTime.setText(Double.toString(settings.test_level/settings.ramp_setting));
			textRampAmpsSec.setText(df3.format(settings.ramp_setting));
			textRampTime.setEnabled(false);
    			textRampAmpsSec.setEnabled(true);
    			lblRampSeconds.setEnabled(false);
    			lblRampAsec.setEnabled(true);
            	buttonRampAmpsSec.setSelection(true);
		}
		
		Label lblDwell = new Label(groupTiming,SWT.NONE);
		lblDwell.setBounds(10, 91, 55, 15);
		lblDwell.setText("Dwell");
		
		textDwellTime = new Text(groupTiming,SWT.BORDER|SWT.RIGHT);
		textDwellTime.setToolTipText("Specifies the dwell time for the test.");
		textDwellTime.setBounds(72, 88, 65, 21);
		textDwellTime.setText(Double.toString(settings.dwell_time));
		
		btnUser = new Button(groupTiming,  SWT.CHECK);
		btnUser.setBounds(199, 92, 44, 16);
		btnUser.setToolTipText("Allows the test to dwell until ended by the user.");
		btnUser.setText("User");
		// A user-terminated dwell disables the dwell time and its label. fetch() still parses
		// textDwellTime, so the disabled field must hold a number.
		btnUser.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnUser.getSelection()){
	        			textDwellTime.setEnabled(false);
	        			lblS_1.setEnabled(false);
	        		}
	        		else{
	        			textDwellTime.setEnabled(true);
	        			lblS_1.setEnabled(true);
	        		}
			}
		});
		
		lblS_1 = new Label(groupTiming,SWT.NONE);
		lblS_1.setText("seconds");
		lblS_1.setBounds(143, 90, 55, 15);
		
		// Sets the initial state by hand, because setSelection does not run the listener above.
		if(settings.user_terminated){
			btnUser.setSelection(true);
			textDwellTime.setEnabled(false);
			lblS_1.setEnabled(false);
		}

		Label lblDischarge = new Label(groupTiming,SWT.NONE);
		lblDischarge.setBounds(9, 167, 55, 15);
		lblDischarge.setText("Discharge");
		
		comboDischarge = new Combo(groupTiming,SWT.NONE);
		comboDischarge.setToolTipText("Specifies how discharge is processed.");
		comboDischarge.setItems(new String[] {"None","Fast","As Ramp"});
		comboDischarge.setBounds(71, 164, 77, 23);
		// A discharge_ramp_type that matches no case leaves the combo blank. fetch() then matches
		// no case either and leaves the stored value as it was.
		switch(settings.discharge_ramp_type){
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
		grpLimits.setBounds(262, 66, 283, 197);
		
		lblDriveLimit = new Label(grpLimits,SWT.NONE);
		lblDriveLimit.setText("Drive Limit");
		lblDriveLimit.setBounds(10, 27, 65, 15);
		
		textDriveLimit = new Text(grpLimits,SWT.BORDER|SWT.RIGHT);
		textDriveLimit.setToolTipText("Specifies the maximum open circuit drive (in Vrms).");
		textDriveLimit.setText(Double.toString(settings.maximum_drive));
		textDriveLimit.setBounds(162, 27, 60, 21);
		
		lblDriveVolts = new Label(grpLimits,SWT.NONE);
		lblDriveVolts.setText("Volts");
		lblDriveVolts.setBounds(230, 27, 33, 15);
		
		lblCheck = new Label(grpLimits,SWT.NONE);
		lblCheck.setText("Check");
		lblCheck.setBounds(10, 80, 65, 15);
		
		lblTo = new Label(grpLimits,SWT.NONE);
		lblTo.setText("to");
		lblTo.setBounds(139, 117, 19, 15);
		
		comboCheckValue = new Combo(grpLimits,SWT.NONE);
		comboCheckValue.setItems(
				new String[] {"RMSV", "INPHSV", "QUADV", "RMSO", "INPHSO", "QUADO"});
		comboCheckValue.setBounds(75, 76, 73, 23);
		// Worked out once, from the check in effect when the panel opens, to label the initial
		// limit prefixes.
		String limit_units=checkToUnits(settings.test_check);
		comboCheckValue.setText(checkToHuman(settings.test_check));
		comboCheckValue.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent event) {
				TestStep.hipot_check_t code=toCheckCode(comboCheckValue.getText());
				String to_units=checkToUnits(code);
				// The limits are converted only when the unit family changes (volts to ohms or
				// back). A switch within one family keeps the numbers as they are.
				if(to_units!=checkToUnits(settings.test_check))
					checkLevelTranslate(textMinimumLimit, textMaximumLimit, lblMinimumPrefix, lblMaximumPrefix, to_units);
				// Must come after the comparison above, which reads the old check. Storing the new
				// code here also makes it the baseline for the next selection.
				settings.test_check=code;
				if(to_units.equals("V"))
					lblCompensationUnits.setText("Volts");
				else	
					lblCompensationUnits.setText("\u2126");
			}
		});
		
		textMinimumLimit = new Text(grpLimits,SWT.BORDER|SWT.RIGHT);
		textMinimumLimit.setToolTipText("Specifies the lower check limit.");
		textMinimumLimit.setBounds(162, 76, 60, 21);
		textMinimumLimit.setText(SiTools.toString(settings.minimum_limit));
		
		lblMinimumPrefix = new Label(grpLimits, SWT.BORDER);
		lblMinimumPrefix.setToolTipText("Double click to change the prefix.");
		// The label carries prefix plus unit, and fetch() passes this whole text to SiTools.toReal
		// together with the number.
		lblMinimumPrefix.setText(SiTools.prefix(settings.minimum_limit)+limit_units);
		lblMinimumPrefix.setBounds(230, 76, 46, 19);
		// A double click calls SiTools.shiftPrefix on this label, and the next fetch() rescales
		// the limit by the new label text.
		lblMinimumPrefix.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				SiTools.shiftPrefix(lblMinimumPrefix,true);
			}
		});
		
		textMaximumLimit = new Text(grpLimits,SWT.BORDER|SWT.RIGHT);
		textMaximumLimit.setToolTipText("Specifies the upper check limit.");
		textMaximumLimit.setBounds(159, 114, 60, 21);
		textMaximumLimit.setText(SiTools.toString(settings.maximum_limit));
		
		lblMaximumPrefix = new Label(grpLimits, SWT.BORDER);
		lblMaximumPrefix.setToolTipText("Double click to change the prefix.");
		lblMaximumPrefix.setBounds(227, 117, 46, 19);
		lblMaximumPrefix.setText(SiTools.prefix(settings.maximum_limit)+limit_units);
		lblMaximumPrefix.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				SiTools.shiftPrefix(lblMaximumPrefix,true);
			}
		});
		
		Group grpOptions = new Group(edit_space, SWT.NONE);
		grpOptions.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpOptions.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpOptions.setText("Options");
		grpOptions.setBounds(10, 269, 536, 51);
		
		btnContinueOnFailure = new Button(grpOptions,  SWT.CHECK);
		btnContinueOnFailure.setToolTipText("The sequence continues even if this step fails.");
		btnContinueOnFailure.setBounds(10, 25, 154, 16);
		btnContinueOnFailure.setText("Continue On Failure");
		
		lblFixtureComp = new Label(grpOptions,SWT.NONE);
		lblFixtureComp.setText("Fixture Compensation");
		lblFixtureComp.setBounds(273, 20, 123, 15);
		
		textFixtureCompensation = new Text(grpOptions,SWT.BORDER|SWT.RIGHT);
		textFixtureCompensation.setToolTipText("Allows compensation for the test fixture.");
		textFixtureCompensation.setText(Double.toString(settings.fixture_offset));
		textFixtureCompensation.setBounds(425, 20, 60, 21);
		
		lblCompensationUnits = new Label(grpOptions,SWT.NONE);
		// Starts in step with the check's units; the check combo listener keeps it in step
		// afterwards.
		if(checkToUnits(settings.test_check).equals("V"))
			lblCompensationUnits.setText("Volts");
		else	
			lblCompensationUnits.setText("\u2126"); // Omega symbol
		lblCompensationUnits.setBounds(493, 23, 33, 15);

		if(settings.continue_on_failure)
			btnContinueOnFailure.setSelection(true);
		
		return(edit_space);
	}
	
	/**
	 * Copies the panel back into settings in the order shown. Double.parseDouble throws
	 * NumberFormatException on empty or non-numeric text, and any fields assigned before that
	 * throw keep their new values. test_check is not read here, because the combo listener already
	 * stored it in the object given to editor().
	 */
	public static void fetch(Nine5xGB settings){
		settings.name=txtUserName.getText();
		settings.test_level=Double.parseDouble(textLevel.getText());
		settings.test_frequency=Double.parseDouble(textFrequency.getText());
		// The ramp field is chosen by settings.ramp_units, which the radio listeners update only
		// when this is the same object that was passed to editor().
		if(settings.ramp_units==TestStep.RAMP_IS_TIME)
			settings.ramp_setting=Double.parseDouble(textRampTime.getText());
		else
			settings.ramp_setting=Double.parseDouble(textRampAmpsSec.getText());
		settings.dwell_time=Double.parseDouble(textDwellTime.getText());
		settings.user_terminated=btnUser.getSelection();
		// Text typed into the editable combo that matches none of the three items leaves
		// discharge_ramp_type unchanged.
		switch(comboDischarge.getText()){
		case "None":
			settings.discharge_ramp_type=TestStep.DISCHARGE_NONE;
			break;
		case "Fast":
			settings.discharge_ramp_type=TestStep.DISCHARGE_FAST;
			break;
		case "As Ramp":
			settings.discharge_ramp_type=TestStep.DISCHARGE_RAMP;
			break;
		}
		settings.maximum_drive=Double.parseDouble(textDriveLimit.getText());
		// Each limit is read from its number together with its prefix label, so a prefix changed
		// by double click rescales the stored limit.
		settings.minimum_limit=SiTools.toReal(textMinimumLimit.getText(),lblMinimumPrefix.getText());
		settings.maximum_limit=SiTools.toReal(textMaximumLimit.getText(),lblMaximumPrefix.getText());
		settings.fixture_offset=Double.parseDouble(textFixtureCompensation.getText());
		settings.continue_on_failure=btnContinueOnFailure.getSelection();	
	}
}
