/*
 * Defines the DC insulation-resistance step of the 95x on top of the DCW step. The constructor
 * switches the defaults to an impedance check with limits of 1e8 and 1e10. addStep has the parent
 * build its DCW command and then rewrites it through irCommand. Both report overloads swap the DCW
 * heading for id. importQt reads an IR row, and endOn maps its end-on word to the same codes that
 * irCommand turns back into words. Editing goes through Nine5xDCIR_Edit, where editor has to run
 * before fetch reads the widgets back.
 */
import org.eclipse.swt.widgets.Composite;

// DC insulation resistance step of the 95x: a DCW step that checks ohms by default, is sent as an IR
// step with the end-on condition after the delay, and is headed DCIR.
public class Nine5xDCIR extends Nine5xDCW {
	/**
	 * Holds one of the Nine8xDCIR DCIR_TERM_ codes. irCommand sends any code it does not name as
	 * Pass.
	 */
	int end_on;

	public Nine5xDCIR() {
		id = "DCIR";

		end_on = Nine8xDCIR.DCIR_TERM_FAIL; // pass(0), fail(1), time(2), steady(3)
		leakage_check = hipot_check_t.check_DC_Z;
		minimum_leakage_limit = 100000000.0;
		maximum_leakage_limit = 10000000000.0;
	}

	@Override
	public Composite editor(Composite parent, TesterSettings tester) {
		return Nine5xDCIR_Edit.editor(parent, tester, this);
	}

	@Override
	public void fetch() {
		Nine5xDCIR_Edit.fetch(this);
	}

	@Override
	public String addStep(TesterSettings settings, Tester tester) {
		return irCommand(super.addStep(settings, tester), end_on);
	}

	/**
	 * Turns a DCW command into the IR command: the type word becomes IR and the end-on word goes
	 * after the delay (field 6); the fields after it keep their order.
	 */
	static String irCommand(String dcw_command, int end_on) {
		// The limit of 8 keeps everything after the seventh comma whole in f[7]. For example,
		// "add,DCW,a,b,c,d,e,g,h" gives f[7] = "g,h" and becomes "add,IR,a,b,c,d,e,Fail,g,h". A
		// command with fewer than eight fields makes f[7] throw ArrayIndexOutOfBoundsException.
		String f[] = dcw_command.split(",", 8);
		String end_on_keyword;
		switch (end_on) {
		case Nine8xDCIR.DCIR_TERM_FAIL:
			end_on_keyword = "Fail";
			break;
		case Nine8xDCIR.DCIR_TERM_TIME:
			end_on_keyword = "Time";
			break;
		case Nine8xDCIR.DCIR_TERM_STDY:
			end_on_keyword = "Steady";
			break;
		default:
			end_on_keyword = "Pass";
			break;
		}
		return "add,IR," + f[2] + "," + f[3] + "," + f[4] + "," + f[5] + "," + f[6] + "," + end_on_keyword + "," + f[7];
	}

	@Override
	public String stepSummary() {
		return "DCIR:" + test_voltage + "V";
	}

	@Override
	public String[] report(TesterSettings ts, String steprslt, ReportSettings.detail_level_t level) {
		String rpt[] = super.report(ts, steprslt, level);
		// Only the first DCW in the heading line is replaced, so a DCW appearing later in the line
		// is left as it is.
		rpt[0] = rpt[0].replaceFirst("DCW", id);
		return rpt;
	}

	@Override
	public String[] report(TesterSettings ts, ReportSettings.detail_level_t level) {
		String rpt[] = super.report(ts, level);
		rpt[0] = rpt[0].replaceFirst("DCW", id);
		return rpt;
	}

	/**
	 * The end-on setting for an imported end-on word; an unknown word keeps end_on.
	 */
	static int endOn(String word, int end_on) {
		// Matching is exact and case-sensitive. For example, "Stdy" is not "STDY" and falls
		// through to keep end_on.
		switch (word) {
		case "PASS":
			return Nine8xDCIR.DCIR_TERM_PASS;
		case "FAIL":
			return Nine8xDCIR.DCIR_TERM_FAIL;
		case "TIME":
			return Nine8xDCIR.DCIR_TERM_TIME;
		case "STDY":
			return Nine8xDCIR.DCIR_TERM_STDY;
		}
		return end_on;
	}

	@Override
	public void importQt(String csv_data) {
		// The IR layout: fields 7-8, 13-15 and 17-18 are not read.
		String settings[] = csv_data.split(",", -1);
		test_voltage = Double.parseDouble(settings[1]);
		ramp_units = settings[2].equals("Y") ? RAMP_IS_TIME : RAMP_IS_RATE;
		ramp_setting = Double.parseDouble(settings[3]);
		dwell_time = Double.parseDouble(settings[4]);
		pre_check_delay = Double.parseDouble(settings[5]);
		end_on = endOn(settings[6], end_on);
		// Both limits share the exponent in field 11. For example, a mantissa of 5 with an
		// exponent of 8 gives 5e8.
		minimum_leakage_limit = Double.parseDouble(settings[9]) * Math.pow(10, Double.parseDouble(settings[11]));
		maximum_leakage_limit = Double.parseDouble(settings[10]) * Math.pow(10, Double.parseDouble(settings[11]));
		no_maximum_limit = settings[12].equals("Y");
		continue_on_failure = settings[16].equals("Y");
		grounding = settings[19].equals("Y") ? GROUND_GROUNDED : GROUND_ISOLATED;

		// The step name is optional, as a 21st field.
		if (settings.length > 20)
			this.name = settings[20];
	}
}
