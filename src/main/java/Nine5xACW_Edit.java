/*
 * Edits a 95x ACW step through the V10x ACW editor, working on a V10xACW copy held in shown. It
 * reuses copyFields and hideSenseAndCompensation from Nine5xACCAP_Edit. editor must run before
 * fetch for the same step.
 */
import org.eclipse.swt.widgets.Composite;

/**
 * The 95x ACW editor is the V10x one without Sense and lead compensation, so it edits a V10xACW
 * copy of the step with V10xACW_Edit and copies the values back on fetch (see Nine5xACCAP_Edit).
 */
public class Nine5xACW_Edit {
	// The fields both ACW steps hold, besides name and continue_on_failure.
	private static final String[] FIELDS = {"use_ac30", "test_voltage", "test_frequency",
			"ramp_units", "ramp_setting", "dwell_time", "user_terminated", "discharge_ramp_type",
			"breakdown_limit", "leakage_check1", "minimum_leakage_limit1", "maximum_leakage_limit1",
			"no_maximum_limit1", "leakage_check2", "minimum_leakage_limit2",
			"maximum_leakage_limit2", "no_maximum_limit2", "arc_settings", "grounding"};

	/**
	 * Separate from the ACCAP copy, so the two editors never share one shown object.
	 */
	static V10xACW shown;

	public static Composite editor(Composite parent, TesterSettings tester, Nine5xACW settings) {
		shown = new V10xACW();
		Nine5xACCAP_Edit.copyFields(settings, shown, FIELDS);
		Composite edit_space = V10xACW_Edit.editor(parent, tester, shown);
		Nine5xACCAP_Edit.hideSenseAndCompensation(edit_space);
		return edit_space;
	}

	public static void fetch(Nine5xACW settings) {
		V10xACW_Edit.fetch(shown);
		Nine5xACCAP_Edit.copyFields(shown, settings, FIELDS);
	}
}
