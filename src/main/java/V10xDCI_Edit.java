/*
 * Builds an SWT form for editing one V10xDCI test step and copies the edited values back into the
 * settings object. editor creates the widgets, fills them from the settings and returns the
 * composite. fetch later reads the same widgets back into a settings object. The widgets are kept
 * in static fields shared by both methods, so editor must run before fetch, and each editor call
 * replaces the references from the one before. Selection listeners grey out or enable the controls
 * that depend on the User and Arc check boxes.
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

public class V10xDCI_Edit
{
	/**
	 * Static widget references let fetch reach the controls that the latest editor call created;
	 * only one editor's widgets are tracked at a time.
	 */
	private static Text txtUserName;
	private static Text textTestTime;
	private static Text textTestDelay;
	private static Button btnUser;
	/**
	 * The "seconds" label beside the test time field; it is enabled and disabled together with
	 * that field.
	 */
	private static Label lblS_1;
	private static Label lblMinimumPrefix;
	private static Label lblMaximumPrefix;
	private static Text txtMaximumLimit;
	private static Text txtMinimumLimit;
	private static Button btnArcDetect;
	private static Combo comboArcTimePeriod;
	private static Text textArcLimit;
	private static Label lblArcLimitMa;
	private static Button btnContinueOnFailure;
	private static Text textFixtureCompensation;
	
	/**
	 * Places every control with fixed pixel bounds and sets no layout on the composite, so
	 * positions stay absolute; returns the composite for the caller to host.
	 */
	public static Composite editor(Composite parent, TesterSettings tester, V10xDCI settings)
	{
		Composite edit_space = new Composite(parent, SWT.NONE);
		edit_space.setForeground(SWTResourceManager.getColor(0, 121, 193));
		edit_space.setBackground(SWTResourceManager.getColor(202, 202, 202));
		
		Group grpName = new Group(edit_space, SWT.NONE);
		grpName.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpName.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		grpName.setText("Name");
		grpName.setBounds(10, 0, 524, 60);
		
		txtUserName = new Text(grpName, SWT.BORDER);
		txtUserName.setToolTipText("Sets a friendly name for the test step.");
		txtUserName.setText(settings.name);
		txtUserName.setBounds(32, 25, 208, 21);
		
		Group grpTiming = new Group(edit_space, SWT.NONE);
		grpTiming.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpTiming.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		grpTiming.setText("Timing");
		grpTiming.setBounds(10, 105, 253, 139);
		
		Label lblTestTime = new Label(grpTiming, SWT.NONE);
		lblTestTime.setBounds(10, 37, 55, 15);
		lblTestTime.setText("Test Time");
		
		Label lblTestDelay = new Label(grpTiming, SWT.NONE);
		lblTestDelay.setBounds(10, 58, 55, 15);
		lblTestDelay.setText("Test Delay");
		 
		textTestTime = new Text(grpTiming, SWT.BORDER | SWT.RIGHT);
		textTestTime.setToolTipText("Specifies the dwell time for the test.");
		textTestTime.setBounds(72, 34, 65, 21);
		// Double.toString writes a form such as "2.5" that fetch reads back with
		// Double.parseDouble.
		textTestTime.setText(Double.toString(settings.test_time));
		 
		btnUser = new Button(grpTiming, SWT.CHECK);
		btnUser.setBounds(204, 38, 39, 16);
		btnUser.setToolTipText("Allows the test to dwell until ended by the user.");
		btnUser.setText("User");
		 
		// The handler uses lblS_1, which is assigned only further down; this works because the
		// handler runs on user clicks, after editor has finished.
		btnUser.addSelectionListener(new SelectionAdapter()
		 {
			 @Override
			public void widgetSelected(SelectionEvent e)
			 {
				if (btnUser.getSelection())
				 {
					 textTestTime.setEnabled(false);
					 lblS_1.setEnabled(false); 
				 }
				 else
				 {
					 textTestTime.setEnabled(true);
					 lblS_1.setEnabled(true); 
				 }
			 }
		 });
		 
		lblS_1 = new Label(grpTiming, SWT.NONE);
		lblS_1.setText("seconds");
		lblS_1.setBounds(143, 36, 55, 15);
		
		// Programmatic setSelection does not fire the selection listener in SWT, so the disabled
		// state for a user-terminated step is applied by hand here.
		if (settings.user_terminated)
		{
			 btnUser.setSelection(true);
			 textTestTime.setEnabled(false);
			 lblS_1.setEnabled(false); 
		}
		 
		textTestDelay = new Text(grpTiming, SWT.BORDER | SWT.RIGHT);
		textTestDelay.setBounds(72, 58, 65, 21);
		textTestDelay.setText(Double.toString(settings.delay_time));
		
		Label lblS_2 = new Label(grpTiming, SWT.NONE);
		lblS_2.setText("seconds");
		lblS_2.setBounds(143, 57, 55, 15);
		
		Group grpLimits = new Group(edit_space, SWT.NONE);
		grpLimits.setText("Test Limits");
		grpLimits.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpLimits.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		grpLimits.setBounds(270, 105, 270, 158);
		 
		Label lblLeakage = new Label(grpLimits, SWT.NONE);
		lblLeakage.setText("Leakage");
		lblLeakage.setBounds(10, 29, 46, 15);
		 
		Label lblTo_1 = new Label(grpLimits, SWT.NONE);
		lblTo_1.setText("to");
		lblTo_1.setBounds(120, 54, 11, 15);
		
		txtMinimumLimit = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		txtMinimumLimit.setToolTipText("Specifies the lower leakage current limit.");
		// The number and the prefix label are shown separately; fetch joins them again through
		// SiTools.toReal, so the two must stay consistent.
		txtMinimumLimit.setText(SiTools.toString(settings.minimum_leakage_current_limit));
		txtMinimumLimit.setBounds(137, 29, 74, 21);
		 
		txtMaximumLimit = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
		txtMaximumLimit.setToolTipText("Specifies the upper leakage current limit.");
		txtMaximumLimit.setText(SiTools.toString(settings.maximum_leakage_current_limit));
		txtMaximumLimit.setBounds(137, 51, 76, 21);
		 
		lblMinimumPrefix = new Label(grpLimits, SWT.BORDER);
		lblMinimumPrefix.setToolTipText("Double click to change the prefix.");
		lblMinimumPrefix.setText(SiTools.prefix(settings.minimum_leakage_current_limit) + "A");
		lblMinimumPrefix.setBounds(217, 29, 46, 19);
		 
		// A double-click changes only the prefix text on the label. Because fetch reads that
		// label, the stored limit changes in scale even though the number stays the same.
		lblMinimumPrefix.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				SiTools.shiftPrefix(lblMinimumPrefix, true);
			}
		});
		
		lblMaximumPrefix = new Label(grpLimits, SWT.BORDER);
		lblMaximumPrefix.setToolTipText("Double click to change the prefix.");
		lblMaximumPrefix.setText(SiTools.prefix(settings.maximum_leakage_current_limit) + "A");
		lblMaximumPrefix.setBounds(217, 54, 46, 19);
		 
		lblMaximumPrefix.addMouseListener(new MouseAdapter()
		 {
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				SiTools.shiftPrefix(lblMaximumPrefix, true);
			}
		});
		
		btnArcDetect = new Button(grpLimits, SWT.CHECK);
		btnArcDetect.setToolTipText("Check to enable Arc detection.");
		btnArcDetect.setText("Arc");
		btnArcDetect.setBounds(13, 115, 46, 16);
	
		// Like the User box, this handler uses widgets created below it; they exist by the time
		// any click arrives.
		btnArcDetect.addSelectionListener(new SelectionAdapter()
		{
			@Override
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
		// Shown as an integer; fetch reads it with Integer.valueOf, so a typed decimal such as
		// "2.5" makes fetch throw NumberFormatException.
		textArcLimit.setText(Integer.toString(settings.arc_settings.arc_detection_limit));
		textArcLimit.setBounds(84, 115, 65, 20);
		 
		// TODO add validator or link this a combobox similar to the below
		lblArcLimitMa = new Label(grpLimits, SWT.NONE);
		lblArcLimitMa.setToolTipText("");
		lblArcLimitMa.setText("mA");
		lblArcLimitMa.setBounds(155, 116, 29, 19);
		
		// A Combo created with SWT.NONE can be edited, so the user may type text that is not in
		// the list; fetch maps such text to 4.
		comboArcTimePeriod = new Combo(grpLimits, SWT.NONE);
		comboArcTimePeriod.setToolTipText("Arc time period.");
		comboArcTimePeriod.setItems(new String[] {"4us", "10us", "15us", "20us", "30us", "40us"});
		comboArcTimePeriod.setBounds(209, 113, 54, 23);
		// A stored period of 10 becomes "10us", which matches a list item; any other number is
		// still shown as typed text.
		comboArcTimePeriod.setText(Integer.toString(settings.arc_settings.arc_detection_period) + "us");

		// Both branches set the state explicitly, since setSelection does not run the listener
		// that normally keeps these controls in step.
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
		
		// A new check box starts unselected, so only the true case needs setting.
		if (settings.continue_on_failure)
		{
			btnContinueOnFailure.setSelection(true); 
		}
		
		Label lblLeadComp = new Label(grpOptions, SWT.NONE);
		lblLeadComp.setText("Lead Compensation");
		lblLeadComp.setBounds(267, 22, 123, 15);
		
		textFixtureCompensation = new Text(grpOptions, SWT.BORDER | SWT.RIGHT);
		textFixtureCompensation.setToolTipText("Allows compensation for the test fixture.");
		textFixtureCompensation.setText(Double.toString(settings.lead_compensation));
		textFixtureCompensation.setBounds(394, 20, 74, 21);
		
		Label lblAmps = new Label(grpOptions, SWT.NONE);
		lblAmps.setText("A");
		lblAmps.setBounds(474, 23, 28, 15);
		
		return edit_space;
	}
	
	/**
	 * Must be called while the widgets from the last editor call are still alive. Fields are
	 * written in order, so if a parse fails partway, the earlier fields are already changed and
	 * the later ones keep their old values.
	 */
	public static void fetch(V10xDCI settings)
	{
		settings.name = txtUserName.getText();
		// Parsed even when User is checked, because a disabled text field still holds its text; an
		// empty field throws here.
		settings.test_time = Double.parseDouble(textTestTime.getText());
		settings.user_terminated = btnUser.getSelection();
		settings.delay_time = Double.parseDouble(textTestDelay.getText());
		settings.minimum_leakage_current_limit = SiTools.toReal(txtMinimumLimit.getText(), lblMinimumPrefix.getText());
		settings.maximum_leakage_current_limit = SiTools.toReal(txtMaximumLimit.getText(), lblMaximumPrefix.getText());
		settings.arc_settings.enabled = btnArcDetect.getSelection(); 
		settings.arc_settings.arc_detection_limit = Integer.valueOf(textArcLimit.getText());
		
		// Turns the combo text back into microseconds. For example, "15us" gives 15, while an
		// empty string or "7us" falls to the default and gives 4.
		switch(comboArcTimePeriod.getText())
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
				
		settings.continue_on_failure = btnContinueOnFailure.getSelection();
		// Parsed last, so a bad value here leaves every other field already updated.
		settings.lead_compensation = Double.parseDouble(textFixtureCompensation.getText());
	}
}
