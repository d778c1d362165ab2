/*
 * Builds an SWT panel for editing tester settings and copies the edited values back into a
 * settings object. editor creates a grey composite holding a group of labelled combos, a check box
 * and a text field, sets each control from the settings it is given, and keeps the widgets in
 * static fields. fetch later reads those same static fields and writes their values into a
 * settings object. editor must run before fetch, and because the widgets are static, fetch reads
 * only the most recently built panel.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class V7xTesterSettings_Edit {    
    /**
     * These widget fields are shared between editor and fetch; each editor call replaces them, and
     * they stay null until editor has run once.
     */
    static private Group grpx;
    static private Button btnArcDetect;
    static private Text txtArcLevel;
    static private Label lblArcMa;
    static private Combo comboAcFrequency;
    static private Combo comboRampDown;
    static private Combo comboOnFail;
    static private Combo comboIrEndOn;

    /**
     * The new composite is returned to the caller to place; the settings object is only read here,
     * to choose the starting value of each control.
     */
    static public Composite editor(Composite parent, V7xTesterSettings settings) {
        Composite edit_space = new Composite(parent, SWT.NONE);
        edit_space.setBackground(SWTResourceManager.getColor(192, 192, 192));
        grpx = new Group(edit_space, SWT.NONE);
        grpx.setForeground(SWTResourceManager.getColor(0, 121, 193));
        grpx.setBackground(SWTResourceManager.getColor(192, 192, 192));
        grpx.setText("V7x Settiings");
        grpx.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
        grpx.setBounds(26, 10, 501, 287);
        Label lblAcFrequency = new Label(grpx, SWT.NONE);
        lblAcFrequency.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        lblAcFrequency.setBounds(10, 42, 97, 27);
        lblAcFrequency.setText("AC Frequency");
        comboAcFrequency = new Combo(grpx, SWT.NONE);
        comboAcFrequency.setToolTipText("Configures the AC frequency; applies to all ACW and GB test steps.");
        comboAcFrequency.setItems(new String[] {"60Hz", "50Hz"});
        comboAcFrequency.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        comboAcFrequency.setBounds(119, 39, 91, 23);
        // Any frequency other than 60 shows as 50Hz, so a stored value of 55 displays 50Hz and
        // becomes 50 after fetch.
        if (settings.ac_frequency == 60) {
        	comboAcFrequency.setText("60Hz");
        } else {
        	comboAcFrequency.setText("50Hz");
        }
        
        Label lblRampDown = new Label(grpx, SWT.NONE);
        lblRampDown.setText("Ramp Down");
        lblRampDown.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        lblRampDown.setBounds(10, 87, 97, 27);
        comboRampDown = new Combo(grpx, SWT.NONE);
        comboRampDown.setToolTipText("Determines the discharge rate:\r\nFAST - the DUT is discharged as fast as possible.\r\nAS RAMP - the DUT is discharged using the same time/rate as defined for the ramp period.\r\nApplies to All ACW/DCW test steps.\r\n\r\n");
        comboRampDown.setItems(new String[] {"Fast", "As Ramp"});
        comboRampDown.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        comboRampDown.setBounds(119, 84, 91, 28);
        // Only fast shows Fast; every other ramp_down value, including null, shows As Ramp.
        if (settings.ramp_down == V7xTesterSettings.ramp_down_t.fast) {
        	comboRampDown.setText("Fast");
        } else {
        	comboRampDown.setText("As Ramp");
        }
        
        btnArcDetect = new Button(grpx, SWT.CHECK);
        btnArcDetect.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        btnArcDetect.setBounds(10, 134, 97, 27);
        btnArcDetect.setToolTipText("If checked - Arc detection causes the test step to fail at the specified level.\r\nIf not checked - Arc detection does not cause the test step to fail.\r\n");
        btnArcDetect.setText("Arc Detect");
        btnArcDetect.setSelection(settings.enable_arc_detect);
        // Shows the level field and its unit only while the box is checked. The listener uses
        // txtArcLevel and lblArcMa, which are created further down; this works because it runs
        // only on a later user click, after editor has finished.
        btnArcDetect.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (btnArcDetect.getSelection() == true) {
                    txtArcLevel.setVisible(true);
                    lblArcMa.setVisible(true);
                } else {
                    txtArcLevel.setVisible(false);
                    lblArcMa.setVisible(false);
                }
            }
        });
        
        txtArcLevel = new Text(grpx, SWT.BORDER | SWT.RIGHT);
        txtArcLevel.setToolTipText("Sets the Arc level above which will incur failure; applies to all ACW and DCW test steps. Adjustable from 1-30m.\r\n");
        txtArcLevel.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        txtArcLevel.setBounds(119, 140, 91, 21);
        // The level is shown as plain decimal digits, but the field accepts any typed text, which
        // fetch must then parse.
        txtArcLevel.setText(Integer.toString(settings.arc_level));
        
        lblArcMa = new Label(grpx, SWT.NONE);
        lblArcMa.setText("mA");
        lblArcMa.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        lblArcMa.setBounds(216, 140, 34, 21);
        // This runs only after the level field and unit label exist, so they can be hidden at the
        // start when detection is off; the listener above handles only later changes.
        if (settings.enable_arc_detect == true) {
            btnArcDetect.setSelection(true);
        } else {
            btnArcDetect.setSelection(false);
            txtArcLevel.setVisible(false);
            lblArcMa.setVisible(false);            
        }
        
        Label lblOnFail = new Label(grpx, SWT.NONE);
        lblOnFail.setText("On Fail");
        lblOnFail.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        lblOnFail.setBounds(10, 184, 97, 27);
        comboOnFail = new Combo(grpx, SWT.NONE);
        comboOnFail.setToolTipText("Determines how the unit handles a failure in a sequence:\r\nSTOP: Stops running the sequence upon failure.\r\nCONTINUE: Continues running the sequence upon failure.");
        comboOnFail.setItems(new String[] {"Stop", "Continue"});
        comboOnFail.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        comboOnFail.setBounds(119, 181, 91, 28);
        // Only stop shows Stop; any other value shows Continue.
        if (settings.on_fail == V7xTesterSettings.on_fail_t.stop) {
        	comboOnFail.setText("Stop");
        } else {
        	comboOnFail.setText("Continue");        	
        }
        
        Label lblIrEndOn = new Label(grpx, SWT.NONE);
        lblIrEndOn.setText("IR End On");
        lblIrEndOn.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        lblIrEndOn.setBounds(10, 224, 97, 27);
        comboIrEndOn = new Combo(grpx, SWT.NONE);
        comboIrEndOn.setToolTipText("Configures when to terminate the dwell period for IR test steps:\r\nFAIL - dwell is terminated as soon as a FAIL status occurs (if the time expires then it is a PASS).\r\nPASS - dwell is terminated as soon as a PASS status occurs (if the time expires then it is a FAIL).\r\nTIME - dwell is terminated when the time expires, the PASS/FAIL is checked using the last measurement taken.\r\nSTEADY - dwell is terminated as soon as a PASS status occurs and the load is steady or improving (if the time expires then it is a FAIL).");
        comboIrEndOn.setItems(new String[] {"Fail", "Pass", "Time", "Steady"});
        comboIrEndOn.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
        comboIrEndOn.setBounds(119, 221, 91, 28);
        // Each of the four constants selects the item with the same spelling.
        switch (settings.ir_end_on) {
    	case fail:
    		comboIrEndOn.setText("Fail");
    		break;
    	case pass:    	
    		comboIrEndOn.setText("Pass");
    		break;
    	case time:    	
    		comboIrEndOn.setText("Time");
    		break;
    	case steady:    	
    		comboIrEndOn.setText("Steady");
    		break;
        }
        return edit_space;
    }

    /**
     * Copies the widget values into settings one field at a time, in the order shown. The combos
     * are created editable, so their text may match no item; in that case the matching switch
     * leaves its settings field unchanged.
     */
    static public void fetch(V7xTesterSettings settings) {
        switch(comboAcFrequency.getText()) {
        case "50Hz":
        	settings.ac_frequency = 50;
        	break;
        case "60Hz":
        	settings.ac_frequency = 60;
        	break;
        }
        settings.enable_arc_detect = btnArcDetect.getSelection();
        // Integer.valueOf throws NumberFormatException on text that is not a decimal integer, such
        // as empty text or text with spaces. By that point ac_frequency and enable_arc_detect are
        // already written, while ir_end_on, ramp_down and on_fail keep their old values. The level
        // is read even when arc detection is off and the field is hidden.
        settings.arc_level = Integer.valueOf(txtArcLevel.getText());
        // The parsed values are written back so the field shows the normalised number; for
        // example, 007 becomes 7 and +5 becomes 5.
        btnArcDetect.setSelection(settings.enable_arc_detect);
        txtArcLevel.setText(Integer.toString(settings.arc_level));
        // Text is matched exactly and case matters, so typing fail leaves ir_end_on unchanged.
        switch(comboIrEndOn.getText()) {
        case "Fail":
    		settings.ir_end_on = V7xTesterSettings.ir_end_on_t.fail;
    		break;
    	case "Pass":
    		settings.ir_end_on = V7xTesterSettings.ir_end_on_t.pass;
    		break;
    	case "Steady":
    		settings.ir_end_on = V7xTesterSettings.ir_end_on_t.steady;
    		break;
    	case "Time":
    		settings.ir_end_on = V7xTesterSettings.ir_end_on_t.time;
    		break;
        }
        switch(comboRampDown.getText()) {
        case "Fast":
        	settings.ramp_down = V7xTesterSettings.ramp_down_t.fast;
        	break;
        case "As Ramp":
        	settings.ramp_down = V7xTesterSettings.ramp_down_t.as_ramp;
        	break;
        }
        switch(comboOnFail.getText()) {
        case "Stop":
        	settings.on_fail = V7xTesterSettings.on_fail_t.stop;
        	break;
        // The Continue item maps to the constant named cont.
        case "Continue":
        	settings.on_fail = V7xTesterSettings.on_fail_t.cont;
        	break;
        }
    }
}
