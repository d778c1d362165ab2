/*
 * Reuses the V10x ACCAP editor for the 95x step. editor copies the step into the static shown
 * copy, builds the V10x editor on it and hides what the 95x lacks. fetch lets the V10x editor
 * write into shown, then copies the listed fields back. editor must therefore run before fetch,
 * and every 95x ACCAP editor shares shown.
 */
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The 95x ACCAP editor is the V10x one without Sense and lead compensation, so it edits a
 * V10xACCAP copy of the step with V10xACCAP_Edit and copies the values back on fetch. Only one
 * editor is live at a time, as with every editor's static widgets.
 */
public class Nine5xACCAP_Edit {
	// The fields both ACCAP steps hold, besides name and continue_on_failure.
	private static final String[] FIELDS = {"use_ac30", "test_voltage", "test_frequency",
			"ramp_units", "ramp_setting", "dwell_time", "user_terminated", "discharge_ramp_type",
			"breakdown_limit", "minimum_capacitance_limit", "maximum_capacitance_limit",
			"minimum_df_limit", "maximum_df_limit", "arc_settings", "grounding"};

	static V10xACCAP shown;

	public static Composite editor(Composite parent, TesterSettings tester, Nine5xACCAP settings) {
		shown = new V10xACCAP();
		copyFields(settings, shown, FIELDS);
		Composite edit_space = V10xACCAP_Edit.editor(parent, tester, shown);
		hideSenseAndCompensation(edit_space);
		return edit_space;
	}

	public static void fetch(Nine5xACCAP settings) {
		V10xACCAP_Edit.fetch(shown);
		copyFields(shown, settings, FIELDS);
	}

	/**
	 * Copies name, continue_on_failure and the named fields, which both steps declare with the
	 * same type. arc_settings is copied as a reference, so both steps share one ArcSettings.
	 */
	static void copyFields(TestStep from, TestStep to, String... fields) {
		to.name = from.name;
		to.continue_on_failure = from.continue_on_failure;
		try {
			for (String f : fields)
				to.getClass().getDeclaredField(f).set(to, from.getClass().getDeclaredField(f).get(from));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Hides what a V10x editor puts in its Options group (the last group) besides the two check
	 * boxes: the Sense combo and the lead compensation boxes, which the 95x steps do not have.
	 * They stay in place, hidden, so the V10x fetch still reads them (into the copy only).
	 */
	static void hideSenseAndCompensation(Composite edit_space) {
		Control[] groups = edit_space.getChildren();
		// A last child that is not a Composite throws ClassCastException. Button children, the
		// check boxes, stay visible.
		for (Control c : ((Composite) groups[groups.length - 1]).getChildren())
			if (!(c instanceof Button)) c.setVisible(false);
	}
}
