/*
 * Builds the SWT editing panel for a breakdown step and copies the edited values back into the
 * step. editor creates the widgets, fills them from the step's fields and keeps them in static
 * fields; fetch later reads those same widgets and writes the parsed values into the step. Because
 * the widgets are static, only the panel from the most recent editor call is read, and fetch needs
 * editor to have built one first. The test current is shown in milliamps while the step stores
 * amps, so editor multiplies by 1000 and fetch divides by 1000.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class V10xBRKDN_Edit
{
    /**
     * Shared between editor and fetch; each editor call replaces these references, so they point
     * at the widgets of the latest panel.
     */
    private static Text txtUserName;
    private static Text textCurrentLevel;
    private static Text textInitialRampRate;
    private static Text textMinimumBreakdownVoltage;
    private static Text textMaximumBreakdownVoltage;
    private static Button btnDutGrounded;
    private static Button btnContinueOnFailure;
    private static Label lblSense;
    private static Combo comboSense;

    public static Composite editor(Composite parent, TesterSettings tester,V10xBRKDN settings)
    {
        // Children are placed with setBounds in pixel coordinates, and the group rectangles below
        // fit together: Levels spans x 10 to 252 and Limits x 269 to 540, under a Name group 530
        // wide that also ends at 540.
        final Composite edit_space = new Composite(parent, SWT.NONE);
        edit_space.setForeground(SWTResourceManager.getColor(0, 121, 193));
        edit_space.setBackground(SWTResourceManager.getColor(202, 202, 202));

        Group grpName = new Group(edit_space, SWT.NONE);
        grpName.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpName.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
        grpName.setText("Name");
        grpName.setBounds(10, 0, 530, 60);

        txtUserName = new Text(grpName, SWT.BORDER);
        txtUserName.setToolTipText("Sets a friendly name for the test step.");
        // The name is copied as it is; SWT's argument checks make setText throw on a null string.
        txtUserName.setText(settings.name);
        txtUserName.setBounds(32, 25, 208, 21);

        Group grpLevels = new Group(edit_space, SWT.NONE);
        grpLevels.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpLevels.setText("Levels");
        grpLevels.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
        grpLevels.setBounds(10, 75, 242, 187);

        textCurrentLevel = new Text(grpLevels, SWT.BORDER | SWT.RIGHT);
        textCurrentLevel.setToolTipText("Specifies the test current level.");
        textCurrentLevel.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
        textCurrentLevel.setBounds(115, 27, 67, 21);
        // Shown in milliamps: the default 0.001 A appears as 1.0 here, and fetch divides by 1000
        // to get back 0.001.
        textCurrentLevel.setText(Double.toString(settings.test_current_level*1.0e3));

        Label lblMa = new Label(grpLevels, SWT.NONE);
        lblMa.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
        lblMa.setBounds(182, 30, 33, 21);
        lblMa.setText("mA");

        Label lblTestCurrent = new Label(grpLevels, SWT.NONE);
        lblTestCurrent.setText("Breakdown Current");
        lblTestCurrent.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
        lblTestCurrent.setBounds(10, 27, 107, 15);
        
        Label lblInitialRampRate = new Label(grpLevels, SWT.NONE);
        lblInitialRampRate.setText("Initial Ramp Rate");
        lblInitialRampRate.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
        lblInitialRampRate.setBounds(10, 70, 97, 15);

        textInitialRampRate = new Text(grpLevels, SWT.BORDER | SWT.RIGHT);
        textInitialRampRate.setToolTipText("Specifies the initial ramp rate.");
        textInitialRampRate.setText(Double.toString(settings.initial_ramp_rate));
        textInitialRampRate.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
        textInitialRampRate.setBounds(115, 70, 67, 21);

        Label lblVperSec = new Label(grpLevels, SWT.NONE);
        lblVperSec.setText("V/second");
        lblVperSec.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
        lblVperSec.setBounds(182, 73, 50, 21);
         
        Group grpLimits = new Group(edit_space, SWT.NONE);
        grpLimits.setText("Limits");
        grpLimits.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpLimits.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
        grpLimits.setBounds(269, 75, 271, 187);

        Label lblBreakdownVoltage = new Label(grpLimits, SWT.NONE);
        lblBreakdownVoltage.setAlignment(SWT.RIGHT);
        lblBreakdownVoltage.setText("Breakdown Voltage");
        lblBreakdownVoltage.setBounds(10, 25, 111, 15);

        Label lblTo_1 = new Label(grpLimits, SWT.NONE);
        lblTo_1.setText("to");
        lblTo_1.setBounds(110, 50, 11, 15);

        // Both limits are shown and read back as plain volts, with none of the scaling the current
        // field has.
        textMinimumBreakdownVoltage = new Text(grpLimits, SWT.BORDER
        | SWT.RIGHT);
        textMinimumBreakdownVoltage.setToolTipText("Specifies the lower resistance limit.");
        textMinimumBreakdownVoltage.setText(Double.toString(settings.minimum_breakdown_voltage));
        textMinimumBreakdownVoltage.setBounds(127, 25, 74, 21);

        textMaximumBreakdownVoltage= new Text(grpLimits, SWT.BORDER | SWT.RIGHT);
        textMaximumBreakdownVoltage.setToolTipText("Specifies the upper resistance limit.");
        textMaximumBreakdownVoltage.setText(Double.toString(settings.maximum_breakdown_voltage));
        textMaximumBreakdownVoltage.setBounds(127, 47, 76, 21);

        Label lblV = new Label(grpLimits, SWT.BORDER);
        lblV.setToolTipText("Double click to change the prefix.");
        lblV.setText("V");
        lblV.setBounds(207, 25, 21, 19);

        Label lblV_1 = new Label(grpLimits, SWT.BORDER);
        lblV_1.setToolTipText("Double click to change the prefix.");
        lblV_1.setText("V");
        lblV_1.setBounds(207, 50, 21, 19);

        Group grpOptions = new Group(edit_space, SWT.NONE);
        grpOptions.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpOptions.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
        grpOptions.setText("Options");
        grpOptions.setBounds(10, 269, 530, 51);
        
        btnContinueOnFailure= new Button(grpOptions, SWT.CHECK);
        btnContinueOnFailure.setToolTipText("The sequence continues even if this step fails.");
        btnContinueOnFailure.setBounds(10, 25, 142, 16);
        btnContinueOnFailure.setText("Continue On Failure");
        // The box starts unchecked, so it only needs setting when the step already continues on
        // failure.
        if (settings.continue_on_failure)
            btnContinueOnFailure.setSelection(true);
       
        btnDutGrounded = new Button(grpOptions, SWT.CHECK);
        btnDutGrounded.setToolTipText("Set when the DUT is grounded, (only valid if option HSS or HSS-2 is fitted).");
        btnDutGrounded.setText("DUT Grounded");
        btnDutGrounded.setBounds(160, 25, 121, 16);
        // Any grounding value other than grounded leaves the box unchecked, and fetch then writes
        // isolated, so such a value becomes isolated on the next fetch.
        if (settings.grounding == TestStep.GROUND_GROUNDED) // grounded
            btnDutGrounded.setSelection(true);
        
        lblSense = new Label(grpOptions, SWT.NONE);
        lblSense.setText("Sense");
        lblSense.setBounds(280, 25, 36, 15);

        // SWT.NONE leaves the combo editable, so its text may end up as something other than the
        // two items.
        comboSense = new Combo(grpOptions, SWT.NONE);
        comboSense.setToolTipText("Specifies where the voltage drive is sensed.");
        comboSense.setItems(new String[]
            {"Local", "Remote"});
        comboSense.setBounds(320, 23, 71, 23);
        // Any sense value other than local shows Remote.
        if (settings.hv_sense == TestStep.SENSE_LOCAL) // local
            comboSense.setText("Local");
        else
            comboSense.setText("Remote");
        
        return edit_space;
    }
    
    public static void fetch(V10xBRKDN settings)
    {
        // Fields are written in this order, and each parse throws NumberFormatException on text
        // that is not a number; values assigned before the failing field stay changed, so a
        // failure can leave the step partly updated.
        settings.name = txtUserName.getText();

        settings.test_current_level = Double.parseDouble(textCurrentLevel.getText());
        // The box is in milliamps, so 2.5 typed there is stored as 0.0025 A.
        settings.test_current_level /= 1.0e3;
        
        settings.initial_ramp_rate = Double.parseDouble(textInitialRampRate.getText());
        
        settings.minimum_breakdown_voltage = 
            Double.parseDouble(textMinimumBreakdownVoltage.getText());
        settings.maximum_breakdown_voltage = 
            Double.parseDouble(textMaximumBreakdownVoltage.getText());
        
        settings.continue_on_failure = btnContinueOnFailure.getSelection();
        // The checkbox maps to exactly two grounding values: checked is grounded, and anything
        // else is isolated.
        if (btnDutGrounded.getSelection())
             settings.grounding = TestStep.GROUND_GROUNDED; // grounded
        else
             settings.grounding = TestStep.GROUND_ISOLATED; // isolated

        // When the text matches neither item exactly, including by case, no branch runs and
        // hv_sense keeps its earlier value.
        switch(comboSense.getText())
        {
            case "Local":
                settings.hv_sense = TestStep.SENSE_LOCAL;
                break;
            case "Remote":
                settings.hv_sense = TestStep.SENSE_REMOTE;
                break;
        }
    }
}
