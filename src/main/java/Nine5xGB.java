/*
 * The ground bond step of the 95x. addStep appends a nonzero fixture offset to the parent's
 * command. monitor polls the phase, the current, the chosen check value and the step number in one
 * query and turns them into progress and live metrics. report adds the offset to the third line
 * unless the level is brief. importQt lets the parent parse the row, then moves the value that the
 * parent placed in the lead compensation into fixture_offset.
 */
import org.eclipse.swt.widgets.Composite;

// Ground bond step of the 95x: the V10x ground bond with a fixture offset in place of the lead
// compensation (which stays 0 and is never sent), and the 95x reply separator.
public class Nine5xGB extends V10xGB {
	double fixture_offset = 0.0; // volts for a voltage check, ohms for an impedance check

	@Override
	public Composite editor(Composite parent, TesterSettings tester) {
		return Nine5xGB_Edit.editor(parent, tester, this);
	}

	@Override
	public void fetch() {
		Nine5xGB_Edit.fetch(this);
	}

	@Override
	public String addStep(TesterSettings settings, Tester tester) {
		String command = super.addStep(settings, tester);
		// The fixture offset is a trailing field, sent only when nonzero.
		if (fixture_offset != 0)
			command = command + "," + fixture_offset;
		return command;
	}

	@Override
	public StepStatus monitor(Interface io_handle, long start_time) {
		StepStatus r = new StepStatus();
		String measure_key;
		switch (test_check) {
		case check_RMSV:
			measure_key = "VOLTS";
			break;
		case check_INPHSV:
			measure_key = "INPHSV";
			break;
		case check_QUADV:
			measure_key = "QUADV";
			break;
		case check_INPHSO:
			measure_key = "INPHSO";
			break;
		case check_QUADO:
			measure_key = "QUADO";
			break;
		default:
			measure_key = "OHMS";
			break;
		}
		// Any check not listed, including the impedance checks, reads OHMS.
		io_handle.sendCommand("phase?;measrslt?,amps;measrslt?," + measure_key + ";step?");
		String response = io_handle.getResponse(100);
		if (response == null) {
			r.status = step_status_t.error;
		} else {
			System.out.println(id + ":" + response);
			// The 95x joins the answers with commas: phase, amps, check value, step.
			String f[] = response.split(",", -1);
			// A step answer of 0 means the sequence has ended, and step_num + 1 means this step
			// still runs. Any other number means the tester has moved on, so progress 100 ends
			// SequenceRun's wait for this step.
			int reported_step = Integer.parseInt(f[3]);
			if (reported_step == 0) {
				r.status = step_status_t.done;
			} else if (reported_step == step_num + 1) {
				long elapsed = System.currentTimeMillis() - start_time;
				// The estimated step time is the dwell plus the ramp time. For example, a dwell of
				// 60 s with a ramp rate of 10 and a test_level of 25 gives 62.5 s, so progress is
				// 50 at 31.25 s. A user-terminated dwell counts as 9999 s.
				double total_step_time = (user_terminated ? 9999 : dwell_time) + (ramp_units == RAMP_IS_TIME ? ramp_setting : test_level / ramp_setting);
				r.progress = (int) ((100.0 * elapsed) / (total_step_time * 1000.0));
				// Capped at 99 so that only the tester's step answer can end the step.
				if (r.progress >= 100)
					r.progress = 99;
				int phase = Integer.parseInt(f[0]);
				// Live values are shown only in phases 1 to 3. The other phases leave metrics
				// null, and RunView then shows no values.
				if ((phase >= 1) && (phase <= 3)) {
					r.metrics = new float[2];
					r.metrics[0] = Utils.parseFloat(f[1]);
					r.metrics[1] = Utils.parseFloat(f[2]);
				}
			} else {
				r.progress = 100;
			}
		}
		return r;
	}

	@Override
	public String[] report(TesterSettings ts, ReportSettings.detail_level_t level) {
		String rpt[] = super.report(ts, level);
		if (level != ReportSettings.detail_level_t.brief && fixture_offset != 0)
			rpt[2] += " (Offset: " + fixture_offset + (checkIsImpedance(test_check) ? "\u2126" : "V") + ")";
		return rpt;
	}

	@Override
	public void importQt(String csv_data) {
		super.importQt(csv_data);
		// Field 13 is the fixture offset here.
		fixture_offset = fund_inphs_lead_compensation;
		fund_inphs_lead_compensation = 0.0;
	}
}
