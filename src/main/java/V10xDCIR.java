/*
 * Turns the V10x DCW step into an insulation-resistance step: the constructor switches it to ohm
 * limits from 1e8 to 1e10, editing goes to V10xDCIR_Edit, and addStep passes the DCW command text
 * through Nine5xDCIR.irCommand with end_on. Reports reuse the DCW lines with the heading renamed,
 * and importQt reads the IR plan layout.
 */
import org.eclipse.swt.widgets.Composite;

// DC insulation resistance step of the V10x: a DCW step that checks ohms by default, is sent as an
// IR step with the end-on condition after the delay, and is headed DCIR.
public class V10xDCIR extends V10xDCW
{
	int end_on = Nine8xDCIR.DCIR_TERM_FAIL; // 0 Pass, 1 Fail, 2 Time, 3 Steady

	public V10xDCIR()
	{
		id = "DCIR";
		leakage_check = hipot_check_t.check_DC_Z;
		minimum_leakage_limit = 100000000.0;
		maximum_leakage_limit = 10000000000.0;
	}

	@Override
	public Composite editor(Composite parent, TesterSettings tester)
	{
		return V10xDCIR_Edit.editor(parent, tester, this);
	}

	@Override
	public void fetch()
	{
		V10xDCIR_Edit.fetch(this);
	}

	@Override
	public String addStep(TesterSettings settings, Tester tester)
	{
		return Nine5xDCIR.irCommand(super.addStep(settings, tester), end_on);
	}

	@Override
	public String stepSummary()
	{
		return "DCIR:" + test_voltage + "V";
	}

	@Override
	public String[] report(TesterSettings ts, String steprslt, ReportSettings.detail_level_t level)
	{
		String[] rpt = super.report(ts, steprslt, level);
		// replaceFirst renames only the first "DCW" in the heading line; the other lines stay as
		// the DCW step builds them.
		rpt[0] = rpt[0].replaceFirst("DCW", id);
		return rpt;
	}

	@Override
	public String[] report(TesterSettings ts, ReportSettings.detail_level_t level)
	{
		String[] rpt = super.report(ts, level);
		rpt[0] = rpt[0].replaceFirst("DCW", id);
		return rpt;
	}

	@Override
	public void importQt(String csv_data)
	{
		// The IR layout: fields 7-8, 13-15 and 17-18 are not read.
		String[] settings = csv_data.split(",");

		test_voltage = Double.parseDouble(settings[1]);
		// Field 2 "Y" means field 3 is a ramp time; any other text reads it as a rate.
		ramp_units = settings[2].equals("Y") ? RAMP_IS_TIME : RAMP_IS_RATE;
		ramp_setting = Double.parseDouble(settings[3]);
		dwell_time = Double.parseDouble(settings[4]);
		pre_check_delay = Double.parseDouble(settings[5]);
		end_on = Nine5xDCIR.endOn(settings[6], end_on);

		// Fields 9 and 10 are mantissas sharing the exponent in field 11: 5, 50 and 6 give limits
		// of 5e6 and 5e7 ohms.
		minimum_leakage_limit = Double.parseDouble(settings[9]) * Math.pow(10, Double.parseDouble(settings[11]));
		maximum_leakage_limit = Double.parseDouble(settings[10]) * Math.pow(10, Double.parseDouble(settings[11]));
		no_maximum_limit = settings[12].equals("Y");

		continue_on_failure = settings[16].equals("Y");
		grounding = settings[19].equals("Y") ? GROUND_GROUNDED : GROUND_ISOLATED;
		// The name is optional, so 20 fields keep the current name; fewer than 20 throws, which
		// importPlan counts as a skipped line.
		if (settings.length > 20)
		{
			name = settings[20];
		}
	}
}
