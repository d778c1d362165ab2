/*
 * Builds the SWT editing panel for a low-ohms step and copies the edited values back into the step
 * object. editor creates the widgets, fills them from the step's current settings and keeps most
 * of them in static fields. fetch later reads those fields, so it needs editor to have run first,
 * and it always acts on the most recently built panel. Only the two radio buttons write to the
 * step as soon as they change (the wiring mode). Every other value reaches the step only when
 * fetch is called, and fetch parses the text boxes at that point.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class V10xLowOhms_Edit {
    
    /**
     * The widgets are shared statics, so building a second editor replaces the references that
     * fetch reads.
     */
    static Text txtUserName;
    static Text textTestTime;
    static Text textTestDelay;
    static Button btnUser;
    static Label lblS_1;
    static Label lblMinimumPrefix;
    static Label lblMaximumPrefix;
    static Label lblTo;
    private static Text txtMaximumLimit;
    private static Text txtMinimumLimit;
    static Button btnContinueOnFailure;
    private static Text textFixtureCompensation;

    public static Composite editor(Composite parent, TesterSettings tester, 
            V10xLowOhms settings) {
        Composite edit_space = new Composite(parent, SWT.NONE);
        edit_space.setForeground(SWTResourceManager.getColor(0, 121, 193));
        edit_space.setBackground(SWTResourceManager.getColor(202, 202, 202));
        
        // Level
        Group grpLevel = new Group(edit_space, SWT.NONE);
        grpLevel.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpLevel.setText("LowOhms");
        grpLevel.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
        grpLevel.setBounds(10, 0, 253, 60);
        
        Button btnRadio2Wire = new Button(grpLevel, SWT.RADIO);
        btnRadio2Wire.setBounds(24, 23, 90, 16);
        btnRadio2Wire.setText("2-Wire");
        // In SWT a radio button that loses its selection also fires widgetSelected, so the
        // getSelection check lets only the newly chosen button write test_mode.
        btnRadio2Wire.addSelectionListener(new SelectionAdapter(){
            @Override public void widgetSelected(SelectionEvent e) {
                Button source = (Button)e.getSource();
                if(source.getSelection()) {
                    settings.test_mode = 2;
                }
            }
        });
        // A test_mode other than 2 or 4 leaves both radio buttons unselected.
        if(settings.test_mode == 2) btnRadio2Wire.setSelection(true);
                
        Button btnRadio4Wire = new Button(grpLevel, SWT.RADIO);
        btnRadio4Wire.setText("4-Wire");
        btnRadio4Wire.setBounds(138, 23, 90, 16);
        btnRadio4Wire.addSelectionListener(new SelectionAdapter(){
            @Override public void widgetSelected(SelectionEvent e) {
                Button source = (Button)e.getSource();
                if(source.getSelection()) {
                    settings.test_mode = 4;
                }
            }
        });
        if(settings.test_mode == 4) btnRadio4Wire.setSelection(true);
                
        // Name
        Group grpName = new Group(edit_space, SWT.NONE);
        grpName.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpName.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
        grpName.setText("Name");
        grpName.setBounds(270, 0, 270, 60);
        
        txtUserName = new Text(grpName, SWT.BORDER);
        txtUserName.setToolTipText("Sets a friendly name for the test step.");
        // SWT rejects a null text, so the step's name must be non-null before the editor opens.
        txtUserName.setText(settings.name);
        txtUserName.setBounds(32, 25, 208, 21);
        
        // Timing
        Group grpTiming = new Group(edit_space, SWT.NONE);
        grpTiming.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpTiming.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
        grpTiming.setText("Timing");
        grpTiming.setBounds(10, 105, 253, 139);
        
        Label lblDwell = new Label(grpTiming, SWT.NONE);
        lblDwell.setBounds(10, 37, 55, 15);
        lblDwell.setText("Dwell");
        
        Label lblTestDelay = new Label(grpTiming, SWT.NONE);
        lblTestDelay.setBounds(10, 58, 55, 15);
        lblTestDelay.setText("Test Delay");
        
        textTestTime = new Text(grpTiming, SWT.BORDER | SWT.RIGHT);
        textTestTime.setToolTipText("Specifies the dwell time for the test.");
        textTestTime.setBounds(72, 34, 65, 21);
        // Double.toString shows, for example, "5.0"; fetch parses this box with
        // Double.parseDouble, so it must hold a plain decimal number.
        textTestTime.setText(Double.toString(settings.test_time));
        
        btnUser = new Button(grpTiming, SWT.CHECK);
        btnUser.setBounds(204, 38, 39, 16);
        btnUser.setToolTipText("Allows the test to dwell until ended by the user.");
        btnUser.setText("User");
        // Checking "User" only disables the dwell box and its unit label; the dwell value is still
        // fetched and kept. lblS_1 is created after this listener, which works because the
        // listener reads it only when it is clicked.
        btnUser.addSelectionListener(new SelectionAdapter(){
            @Override public void widgetSelected(SelectionEvent e) {
                if(btnUser.getSelection()) {
                    textTestTime.setEnabled(false);
                    lblS_1.setEnabled(false);
                }
                else {
                    textTestTime.setEnabled(true);
                    lblS_1.setEnabled(true);
                }
            }
        });
        
        lblS_1 = new Label(grpTiming, SWT.NONE);
        lblS_1.setText("seconds");
        lblS_1.setBounds(143, 36, 55, 15);
        // setSelection does not fire the listener, so the disabled state for a user-terminated
        // step is applied directly here.
        if(settings.user_terminated) {
            btnUser.setSelection(true);
            textTestTime.setEnabled(false);
            lblS_1.setEnabled(false);
        }
        
        textTestDelay = new Text(grpTiming, SWT.BORDER | SWT.RIGHT);
        textTestDelay.setBounds(72, 58, 65, 21);
        textTestDelay.setText(Double.toString(settings.check_delay));
        
        Label lblSecondsDelay = new Label(grpTiming, SWT.NONE);
        lblSecondsDelay.setText("seconds");
        lblSecondsDelay.setBounds(143, 57, 55, 15);
        
        // Limits
        Group grpLimits = new Group(edit_space, SWT.NONE);
        grpLimits.setText("Test Limits");
        grpLimits.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpLimits.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
        grpLimits.setBounds(270, 105, 270, 139);
        
        Label lblLoad = new Label(grpLimits, SWT.NONE);
        lblLoad.setText("Load");
        lblLoad.setBounds(10, 29, 46, 15);
        
        Label lblToSeparator = new Label(grpLimits, SWT.NONE);
        lblToSeparator.setText("to");
        lblToSeparator.setBounds(120, 54, 11, 15);
        
        // Each limit is shown as a number box plus a prefix label; fetch passes both to
        // SiTools.toReal to rebuild the value in ohms.
        txtMinimumLimit = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
        txtMinimumLimit.setToolTipText("Specifies the lower resistance limit.");
        txtMinimumLimit.setText(SiTools.toString(settings.minimum_resistance));
        txtMinimumLimit.setBounds(137, 29, 74, 21);
        
        txtMaximumLimit = new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
        txtMaximumLimit.setToolTipText("Specifies the upper resistance limit.");
        txtMaximumLimit.setText(SiTools.toString(settings.maximum_resistance));
        txtMaximumLimit.setBounds(137, 51, 76, 21);
        
        lblMinimumPrefix = new Label(grpLimits, SWT.BORDER);
        lblMinimumPrefix.setToolTipText("Double click to change the prefix.");
        lblMinimumPrefix.setText(SiTools.prefix(settings.minimum_resistance)+"\u2126");
        lblMinimumPrefix.setBounds(217, 29, 46, 19);
        // A double click changes only the prefix label, not the number; the number is combined
        // with whatever prefix the label shows when fetch runs.
        lblMinimumPrefix.addMouseListener(new MouseAdapter(){
            @Override public void mouseDoubleClick(MouseEvent e) {
                SiTools.shiftPrefix(lblMinimumPrefix, true);
            }
        });
        
        lblMaximumPrefix = new Label(grpLimits, SWT.BORDER);
        lblMaximumPrefix.setToolTipText("Double click to change the prefix.");
        lblMaximumPrefix.setText(SiTools.prefix(settings.maximum_resistance)+"\u2126");
        lblMaximumPrefix.setBounds(217, 54, 46, 19);
        lblMaximumPrefix.addMouseListener(new MouseAdapter(){
            @Override public void mouseDoubleClick(MouseEvent e) {
                SiTools.shiftPrefix(lblMaximumPrefix, true);
            }
        });
        
        // Options
        Group grpOptions = new Group(edit_space, SWT.NONE);
        grpOptions.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpOptions.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
        grpOptions.setText("Options");
        grpOptions.setBounds(10, 269, 530, 51);
        
        btnContinueOnFailure = new Button(grpOptions, SWT.CHECK);
        btnContinueOnFailure.setToolTipText("The sequence continues even if this step fails.");
        btnContinueOnFailure.setBounds(10, 25, 142, 16);
        btnContinueOnFailure.setText("Continue On Failure");
        // The checkbox starts unchecked, so it only needs setting when the flag is on; its state
        // is read back in fetch.
        if(settings.continue_on_failure) btnContinueOnFailure.setSelection(true);

        Label lblLeadComp = new Label(grpOptions, SWT.NONE);
        lblLeadComp.setText("Lead Compensation");
        lblLeadComp.setBounds(267, 22, 123, 15);

        textFixtureCompensation = new Text(grpOptions, SWT.BORDER | SWT.RIGHT);
        textFixtureCompensation.setToolTipText("Allows compensation for the test fixture.");
        // A value of 0.0 here leaves compensation out of the tester command, since addStep appends
        // it only when it is nonzero.
        textFixtureCompensation.setText(Double.toString(settings.lead_compensation));
        textFixtureCompensation.setBounds(394, 20, 74, 21);
        
        Label lblOhms = new Label(grpOptions, SWT.NONE);
        lblOhms.setText("\u2126");
        lblOhms.setBounds(474, 23, 28, 15);

        return(edit_space);
    }
    
    /**
     * Fields are assigned in order, so a NumberFormatException from a bad time, delay or
     * compensation entry leaves the earlier fields already updated and the later ones unchanged.
     * test_mode is not set here because the radio buttons have already written it.
     */
    public static void fetch(V10xLowOhms settings) {
        settings.name = txtUserName.getText();
        settings.test_time = Double.parseDouble(textTestTime.getText());
        settings.user_terminated = btnUser.getSelection();
        settings.check_delay = Double.parseDouble(textTestDelay.getText());
        settings.minimum_resistance = SiTools.toReal(
                txtMinimumLimit.getText(), lblMinimumPrefix.getText());
        settings.maximum_resistance = SiTools.toReal(
                txtMaximumLimit.getText(), lblMaximumPrefix.getText());
        settings.continue_on_failure = btnContinueOnFailure.getSelection();
        settings.lead_compensation = 
                Double.parseDouble(textFixtureCompensation.getText());
    }
}
