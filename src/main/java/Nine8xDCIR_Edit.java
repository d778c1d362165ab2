/*
 * Builds the 98x DCIR editor by running Nine5xDCW_Edit on a separate Nine5xDCW and then changing
 * what it drew. editor copies the FIELDS values and the differently named ramp into that copy,
 * draws the DCW panel, hides the parts that do not apply and adds End On and Zero Offset. fetch
 * reads the DCW widgets into the copy and copies back through the same names. fetch depends on the
 * static widgets and copy that the last editor call left, so it must follow editor.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The 98x DCIR editor is the 95x DC panel (Nine5xDCW_Edit, the layout Nine5xDCIR_Edit also has)
 * without breakdown, user-terminated dwell, discharge and arc, and with End On and Zero Offset.
 * It edits a Nine5xDCW copy of the step and copies the values back on fetch.
 */
public class Nine8xDCIR_Edit {
	// The fields both steps hold, besides name and continue_on_failure.
	private static final String[] FIELDS = {"test_voltage", "dwell_time", "pre_check_delay",
			"leakage_check", "no_maximum_limit", "minimum_leakage_limit", "maximum_leakage_limit",
			"grounding"};

	/**
	 * These are static, so only one editor exists at a time. A new editor call replaces them, and
	 * fetch then writes to whichever step it is given.
	 */
	static Nine5xDCW shown;
	static Combo comboEndOn;
	static Text textZeroOffset;

	public static Composite editor(Composite parent, TesterSettings tester, Nine8xDCIR settings) {
		shown = new Nine5xDCW();
		Nine5xACCAP_Edit.copyFields(settings, shown, FIELDS);
		// Nine8xDCIR names its ramp charge_units / charge_setting.
		shown.ramp_units = settings.charge_units;
		shown.ramp_setting = settings.charge_setting;
		// The 98x has no tester options; a 95x tester without DC minimum load shows none.
		Composite edit_space = Nine5xDCW_Edit.editor(parent, new Nine5xTesterSettings(), shown);
		hideHipotWidgets();
		hide(Nine5xDCW_Edit.btnUser);

		// The new widgets are placed in the groups that hold existing Nine5xDCW_Edit widgets,
		// found through those widgets' parents.
		Composite groupTiming = Nine5xDCW_Edit.textDwellTime.getParent();
		Label lblEndOn = new Label(groupTiming, SWT.NONE);
		lblEndOn.setText("End On");
		lblEndOn.setBounds(10, 141, 55, 15);

		comboEndOn = new Combo(groupTiming, SWT.NONE);
		comboEndOn.setToolTipText("Select when to terminate the dwell period.");
		// The items stand in the order of DCIR_TERM_PASS..DCIR_TERM_STDY (0 to 3), so end_on is the
		// index. Any other end_on leaves the combo blank.
		comboEndOn.setItems(new String[] {"Pass", "Fail", "Time", "Steady"});
		comboEndOn.setBounds(72, 139, 77, 23);
		comboEndOn.select(settings.end_on);

		Composite grpOptions = Nine5xDCW_Edit.btnDutGrounded.getParent();
		Label lblZeroOffset = new Label(grpOptions, SWT.NONE);
		lblZeroOffset.setText("Zero Offset");
		lblZeroOffset.setBounds(386, 25, 70, 15);

		textZeroOffset = new Text(grpOptions, SWT.BORDER | SWT.RIGHT);
		textZeroOffset.setToolTipText("Specifies the zero offset.");
		textZeroOffset.setBounds(460, 22, 60, 21);
		textZeroOffset.setText(Double.toString(settings.zero_offset));
		return edit_space;
	}

	public static void fetch(Nine8xDCIR settings) {
		Nine5xDCW_Edit.fetch(shown);
		Nine5xACCAP_Edit.copyFields(shown, settings, FIELDS);
		settings.charge_units = shown.ramp_units;
		settings.charge_setting = shown.ramp_setting;
		// Typed text that is no item leaves end_on as it was.
		int i = comboEndOn.indexOf(comboEndOn.getText());
		if (i >= 0) settings.end_on = i;
		// This is parsed last, so when it throws NumberFormatException the other values are
		// already stored in settings.
		settings.zero_offset = Double.parseDouble(textZeroOffset.getText());
	}

	/**
	 * Hides the Nine5xDCW_Edit widgets for breakdown, discharge and arc, which neither IR step
	 * has, and shows a plain "Leakage" caption instead of the leakage-checking box (both IR steps
	 * always check). The widgets stay in place, hidden, so Nine5xDCW_Edit.fetch still reads them
	 * (into the copy only).
	 */
	static void hideHipotWidgets() {
		// Captions are found by their text, so any change to the caption text in Nine5xDCW_Edit
		// stops them being hidden.
		hideLabel(Nine5xDCW_Edit.textBreakdown.getParent(), "Breakdown");
		hideLabel(Nine5xDCW_Edit.comboDischarge.getParent(), "Discharge");
		hide(Nine5xDCW_Edit.textBreakdown, Nine5xDCW_Edit.lblBreakdownMa,
				Nine5xDCW_Edit.comboDischarge, Nine5xDCW_Edit.btnLeakage,
				Nine5xDCW_Edit.btnArcDetect, Nine5xDCW_Edit.textArcLimit,
				Nine5xDCW_Edit.lblArcLimitMa, Nine5xDCW_Edit.comboArcTimePeriod);

		// The new caption sits at the position of the hidden leakage box.
		Label lblLeakage = new Label(Nine5xDCW_Edit.btnLeakage.getParent(), SWT.NONE);
		lblLeakage.setBounds(10, 58, 55, 21);
		lblLeakage.setText("Leakage");
	}

	static void hide(Control... widgets) {
		for (Control c : widgets) c.setVisible(false);
	}

	// For the captions Nine5xDCW_Edit keeps in no field.
	static void hideLabel(Composite group, String text) {
		// Only the direct children of group are searched, so a caption inside a nested composite
		// stays visible.
		for (Control c : group.getChildren())
			if (c instanceof Label && ((Label) c).getText().equals(text)) c.setVisible(false);
	}
}
