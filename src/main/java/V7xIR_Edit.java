/*
 * Edits a V7x IR step by borrowing the 95x DCW panel, so the step's values pass through a
 * Nine5xDCW copy in both directions. The copy and the Capacitive box are static fields, so only
 * one such editor can be open at a time and fetch must follow the editor call for the same step.
 * editor copies the fields in, builds the panel, hides the widgets the V7x lacks and adds the box;
 * fetch reads the panel into the copy, then copies the fields and the box onto the V7x step.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The V7x IR editor is the 95x DC panel (Nine5xDCW_Edit) showing only level, name, dwell, delay,
 * the ohm limits and DUT Grounded, plus a Capacitive box. It edits a Nine5xDCW copy of the step
 * and copies the values back on fetch (see Nine8xDCIR_Edit).
 */
public class V7xIR_Edit {
	// The fields both steps hold, besides name and continue_on_failure.
	private static final String[] FIELDS = {"test_voltage", "dwell_time", "user_terminated",
			"pre_check_delay", "no_maximum_limit", "minimum_leakage_limit", "maximum_leakage_limit",
			"grounding"};

	static Nine5xDCW shown;
	static Button btnCapacitive;

	public static Composite editor(Composite parent, TesterSettings tester, V7xIR settings) {
		// A new copy on each call, so values from a previously edited step never show.
		shown = new Nine5xDCW();
		// The V7x limits are always ohms.
		shown.leakage_check = TestStep.hipot_check_t.check_DC_Z;
		Nine5xACCAP_Edit.copyFields(settings, shown, FIELDS);
		// The cast in Nine5xDCW_Edit needs a 95x tester; one without DC minimum load shows none.
		Composite edit_space = Nine5xDCW_Edit.editor(parent, new Nine5xTesterSettings(), shown);
		Nine8xDCIR_Edit.hideHipotWidgets();
		Nine8xDCIR_Edit.hideLabel(Nine5xDCW_Edit.textRampTime.getParent(), "Ramp");
		// No ramp, no Amps limits, and continue-on-failure is a V7x tester setting.
		Nine8xDCIR_Edit.hide(Nine5xDCW_Edit.buttonRampTime, Nine5xDCW_Edit.buttonRampVoltsSec,
				Nine5xDCW_Edit.textRampTime, Nine5xDCW_Edit.textRampVoltsSec,
				Nine5xDCW_Edit.lblRampSeconds, Nine5xDCW_Edit.lblRampVsec,
				Nine5xDCW_Edit.btnLeakageInAmps, Nine5xDCW_Edit.btnLeakageInOhms,
				Nine5xDCW_Edit.btnContinueOnFailure);

		btnCapacitive = new Button(Nine5xDCW_Edit.btnDutGrounded.getParent(), SWT.CHECK);
		btnCapacitive.setToolTipText("Set when the DUT is capacitive.");
		btnCapacitive.setBounds(10, 25, 142, 16);
		btnCapacitive.setText("Capacitive");
		// The box reads is_capacitive from the V7x step itself, because the DCW copy has no such
		// field.
		btnCapacitive.setSelection(settings.is_capacitive);
		return edit_space;
	}

	public static void fetch(V7xIR settings) {
		Nine5xDCW_Edit.fetch(shown);
		Nine5xACCAP_Edit.copyFields(shown, settings, FIELDS);
		settings.is_capacitive = btnCapacitive.getSelection();
	}
}
