/*
 * Defines one AC capacitance test step: it holds the step settings, turns them into an
 * "add,ACCAP,..." command line, and polls the running step for progress and live readings. It then
 * turns the comma-separated step result into final metrics, a CSV row and report lines. The editor
 * and fetch calls hand the fields to Nine5xACCAP_Edit. extractFinal, makeCsv and report all read
 * the result by fixed field positions: 3 is measured volts, 5 is breakdown current, 7 to 10 are
 * capacitance, 11 to 14 are dissipation and 15 to 18 are arc.
 */
import org.eclipse.swt.widgets.Composite;

public class Nine5xACCAP extends TestStep
{
	String id = "ACCAP";
	double test_voltage = 1000.0;
	double test_frequency = 60.0;
	boolean use_ac30 = false;
	double breakdown_limit = 0.015;
	double ramp_setting = 1.5;
	/**
	 * When this is not RAMP_IS_TIME, ramp_setting is read as a rate, and the ramp time is
	 * test_voltage divided by that rate.
	 */
	int ramp_units = RAMP_IS_TIME; // 1-sec, 2-volts/s
	double dwell_time = 60.0;
	boolean user_terminated = false;
	double discharge_setting = 1.5;
	int discharge_ramp_type = DISCHARGE_FAST;
	/**
	 * These limits are in farads, so the defaults give a 900 pF to 1100 pF window.
	 */
	double minimum_capacitance_limit = 900e-12;
	double maximum_capacitance_limit = 1100e-12;
	double minimum_df_limit = 0;
	double maximum_df_limit = 0.5;
	ArcSettings arc_settings = new ArcSettings();
	int grounding = GROUND_ISOLATED;

	public String getType() { return id; }

	public Composite editor(Composite parent, TesterSettings tester)
	{
		return Nine5xACCAP_Edit.editor(parent,tester,this);
	}

	public void fetch() { Nine5xACCAP_Edit.fetch(this); }

	public String addStep(TesterSettings settings, Tester tester)
	{
		double ramp_time;
		// With rate units, 1000 V at 500 V/s gives 2.0 s. With the default time units, ramp_time
		// is just 1.5 s.
		if (ramp_units == RAMP_IS_TIME)
			ramp_time = ramp_setting;
		else
			ramp_time = test_voltage / ramp_setting;

		String arc;
		// When arc detection is off, the single comma still stands for two empty fields, so every
		// later field keeps its position in the command.
		if (arc_settings.enabled)
			arc = "" + arc_settings.arc_detection_period + "," + arc_settings.arc_detection_limit;
		else
			arc = ",";

		// A user-terminated step sends an empty dwell field instead of a time, leaving the end of
		// the step to the operator.
		String command = "add,ACCAP," + test_voltage + "," + test_frequency + "," +
						breakdown_limit + "," + ramp_time + "," + (user_terminated ? "" : dwell_time) + "," +
						minimum_capacitance_limit + "," + maximum_capacitance_limit + "," +
						minimum_df_limit + "," + maximum_df_limit + "," + arc + "," +
						dischargeKeyword(discharge_ramp_type) + "," +
						abortKeyword() + "," +
						(use_ac30 ? "ext," : "int,") + (grounding == GROUND_ISOLATED ? "iso" : "gnd");
		return command;
	}

	/**
	 * With the defaults this gives "ACCAP:1000.0V,60.0Hz".
	 */
	public String stepSummary() { return "ACCAP:" + test_voltage + "V," + test_frequency + "Hz"; }

	public String[][] labels()
	{
		// The rows are in the same order as the values filled by extractFinal and monitor: drive
		// volts, capacitance, then DF.
		String[][] labels =
		{
			{ "Drive", "Volts", "V" },
			{ "Capacitance", "F", "F" },
			{ "DF", "Df", "Df" },
		};

		return labels;
	}

	public float[] extractFinal(String steprslt)
	{
		float[] rslts = new float[3];

		// The -1 limit keeps trailing empty fields, so the fixed indices below still line up when
		// later fields are blank. Fields 9 and 13 are the ones report shows as the average
		// capacitance and average DF.
		String[] fields = steprslt.split(",",-1);
		rslts[0] = Utils.parseFloat(fields[3]);
		rslts[1] = Utils.parseFloat(fields[9]);
		rslts[2] = Utils.parseFloat(fields[13]);
	
		return rslts;
	}

	public StepStatus monitor(Interface io_handle,long start_time)
	{
		StepStatus status = new StepStatus();

		// The reply fields are read as: 0 is the phase, 1 to 3 are volts, capacitance and DF, and
		// 4 is the current step number.
		io_handle.sendCommand("phase?;measrslt?,volts;measrslt?,cap;measrslt?,df;step?");
		String response = io_handle.getResponse(100);
		if (response == null)
		{
			status.status = step_status_t.error;
		}
		else
		{
			System.out.println(id + ":" + response);
			String[] fields = response.split(",",-1);
			// A reported step of 0 ends monitoring as done. A step equal to step_num+1 means this
			// step is still running. Any other step number reports 100 percent.
			int reported_step = Integer.parseInt(fields[4]);
			if (reported_step == 0)
			{
				status.status = step_status_t.done;
			}
			else if (reported_step == (step_num+1))
			{
				long now = System.currentTimeMillis();
				long elapsed = now-start_time;

				// With the defaults, 60 s dwell plus 1.5 s ramp is 61.5 s, or 61500 ms, so 30750
				// ms elapsed shows 50 percent. A user-terminated step assumes 9999 s, so its
				// progress creeps slowly.
				double total_step_time = user_terminated ? 9999.0 : dwell_time;
				if (ramp_units == RAMP_IS_TIME)
					total_step_time += ramp_setting;
				else
					total_step_time += (test_voltage / ramp_setting);
				total_step_time *= 1000.0;

				double percent = (100.0 * elapsed) / total_step_time;
				status.progress = (int)percent;
				// Progress is capped at 99 so that only the instrument's step report can finish
				// the step.
				if (status.progress >= 100)
					status.progress = 99;

				int phase = Integer.parseInt(fields[0]);
				// Live metrics are filled only in phases 1 to 3. In other phases status.metrics is
				// left unset.
				if ((phase >= 1) && (phase <= 3))
				{
					status.metrics = new float[3];
					status.metrics[0] = Utils.parseFloat(fields[1]);
					status.metrics[1] = Utils.parseFloat(fields[2]);
					status.metrics[2] = Utils.parseFloat(fields[3]);
				}
			}
			else
				status.progress = 100;
		}
		return status;
	}

	public boolean needsContinue()
	{
		// This is true only for user-terminated steps, which have no dwell time to end on.
		if (user_terminated)
			return true;
		else
			return false;
	}

	public void importQt(String csv_data) {}

	public String makeCsv(TesterSettings ts,String steprslt)
	{
		String csv;
		if (steprslt != null)
		{
			String[] rslts = steprslt.split(",",-1);
			String arc;
			// The arc limit is kept in mA, so dividing by 1000 writes it in amps. The disabled
			// form is six empty columns, the same width as the enabled form (limit, period and
			// four results).
			if (arc_settings.enabled)
				arc = (arc_settings.arc_detection_limit/1000.0) + "," + arc_settings.arc_detection_period + "," + rslts[15] + "," + rslts[16] + "," + rslts[17] + "," + rslts[18];
			else
				arc = ",,,,,";
			// A user-terminated step records the measured time from field 1 in place of the dwell
			// setting.
			csv = (user_terminated ? rslts[1] : dwell_time) + "," + test_voltage + "," + rslts[3] + "," +
				test_frequency + "," + breakdown_limit + "," + rslts[5] + "," +
				"cap," + maximum_capacitance_limit + "," + minimum_capacitance_limit + "," + rslts[7] + "," + rslts[8] + "," + rslts[9] + "," + rslts[10] + "," +
				"df," + maximum_df_limit + "," + minimum_df_limit + "," + rslts[11] + "," + rslts[12] + "," + rslts[13] + "," + rslts[14] + "," +
				arc;
		}
		else
		{
			// This path keeps the same column layout as a result row, with every measured column
			// left empty.
			String arc;
			if (arc_settings.enabled)
				arc = (arc_settings.arc_detection_limit/1000.0) + "," + arc_settings.arc_detection_period + ",,,,";
			else
				arc = ",,,,,";
			csv = (user_terminated ? "" : dwell_time) + "," + test_voltage + ",," + test_frequency + "," + breakdown_limit + ",," +
				"cap," + maximum_capacitance_limit + "," + minimum_capacitance_limit + ",,,,," +
				"df," + maximum_df_limit + "," + minimum_df_limit + ",,,,," +
				arc;
		}

		return csv;
	}

	public String[] report(TesterSettings ts,String steprslt,ReportSettings.detail_level_t level)
	{
		String[] rslts = steprslt.split(",",-1);
		String[] rpt = null;
		int num_lines = 0;
		int do_arc = 0;
		// The line counts are 1 for brief, 4 for normal and 5 for the full levels, plus one arc
		// line when arc detection is on and the level is not brief.
		switch (level)
		{
			case brief:
				num_lines = 1;
				break;
			case normal:
				num_lines = 4;
				if (arc_settings.enabled)
					do_arc = 1;
				break;
			case full:
			case full_plus_charts_wide:
			case full_plus_charts_tall:
				num_lines = 5;
				if (arc_settings.enabled)
					do_arc = 1;
				break;
		}

		rpt = new String[num_lines + do_arc];

		if (!user_terminated)
			rpt[0] = "ACCAP @ " + test_voltage + "V/" + test_frequency + "Hz for " + dwell_time + "s";
		else
			rpt[0] = "ACCAP @ " + test_voltage + "V/" + test_frequency + "Hz for " + rslts[1] + "s";

		// In each branch do_arc is multiplied by that level's line count, so it becomes the index
		// of the arc line: rpt[4] for normal and rpt[5] for full. For brief it stays 0 and no arc
		// line is written.
		switch (level)
		{
		case normal:
			// Breakdown: 0A @ 0V (0A limit)
			// Capacitance: 0F to 0F (0F to 0F limits)
			// Dissipation: 0Df to 0Df (0Df to 0Df limits)
			// ARC: 0A to 0A, Avg:0A, Final:0A (Limit 0mA for 0us) [if arc tracking enabled]

			do_arc *= 4;
			// Capacitance and dissipation print field 8 before field 7, and field 12 before field
			// 11, in both normal and full detail.
			rpt[1] = "Breakdown: " + SiTools.toString(rslts[5], "A") + " @ " + SiTools.toString(rslts[3],"V") + " (" + SiTools.toString(breakdown_limit,"A") + " limit)";
			rpt[2] = "Capacitance: " + SiTools.toString(rslts[8],"F") + " to " + SiTools.toString(rslts[7],"F") + " (" + SiTools.toString(minimum_capacitance_limit,"F") + " to " + SiTools.toString(maximum_capacitance_limit,"F") + " limits)";
			rpt[3] = "Dissipation: " + SiTools.toString(rslts[12],"Df") + " to " + SiTools.toString(rslts[11],"Df") + " (" + SiTools.toString(minimum_df_limit,"Df") + " to " + SiTools.toString(maximum_df_limit,"Df") + " limits)";
			break;

		case full:
		case full_plus_charts_wide:
		case full_plus_charts_tall:
			// --- Ramp: X s (or V/s), Discharge: <keyword>
			// --- Breakdown: 0A @ 0V (0A limit)
			// --- Capacitance: 0F to 0F, Avg:0F, Final:0F (0F to 0F limits)
			// --- Dissipation: 0Df to 0Df, Avg:0Df, Final:0Df (0Df to 0Df limits)
			// --- ARC: 0A to 0A, Avg:0A, Final:0A (Limit 0mA for 0us) [if arc tracking enabled]

			do_arc *= 5;
			rpt[1] = "Ramp: " + ramp_setting + (ramp_units == RAMP_IS_TIME ? "s" : "V/s") + ", Discharge: " + dischargeKeyword(discharge_ramp_type);
			rpt[2] = "Breakdown: " + SiTools.toString(rslts[5], "A") + " @ " + SiTools.toString(rslts[3],"V") + " (" + SiTools.toString(breakdown_limit,"A") + " limit)";
			rpt[3] = "Capacitance: " + SiTools.toString(rslts[8],"F") + " to " + SiTools.toString(rslts[7],"F") + ", Avg:" + SiTools.toString(rslts[9],"F") + ", Final:" + SiTools.toString(rslts[10],"F") + " (" + SiTools.toString(minimum_capacitance_limit,"F") + " to " + SiTools.toString(maximum_capacitance_limit,"F") + " limits)";
			rpt[4] = "Dissipation: " + SiTools.toString(rslts[12],"Df") + " to " + SiTools.toString(rslts[11],"Df") + ", Avg:" + SiTools.toString(rslts[13],"Df") + ", Final:" + SiTools.toString(rslts[14],"Df") + " (" + SiTools.toString(minimum_df_limit,"Df") + " to " + SiTools.toString(maximum_df_limit,"Df") + " limits)";
			break;
		}

		// do_arc is nonzero only when arc detection is enabled and the level is not brief.
		if (do_arc != 0)
			rpt[do_arc] = "ARC: " + SiTools.toString(rslts[16], "A") + " to " + SiTools.toString(rslts[15], "A") + ", Avg:" + SiTools.toString(rslts[17], "A") + ", Final:" + SiTools.toString(rslts[18], "A") + " (Limit " + arc_settings.arc_detection_limit + "mA for " + arc_settings.arc_detection_period + "us)";

		return rpt;
	}

	/**
	 * This settings-only report needs no step result. Every level except brief falls into the
	 * default branch and gets five lines.
	 */
	public String[] report(TesterSettings ts,ReportSettings.detail_level_t level)
	{
		String[] rpt = null;
		int num_lines = 0;
		int do_arc = 0;
		switch (level)
		{
			case brief:
				num_lines = 1;
				break;
			default:
				num_lines = 5;
				if (arc_settings.enabled)
					do_arc = 1;
				break;
		}

		rpt = new String[num_lines + do_arc];

		if (!user_terminated)
			rpt[0] = "ACCAP @ " + test_voltage + "V/" + test_frequency + "Hz for " + dwell_time + "s";
		else
			rpt[0] = "ACCAP @ " + test_voltage + "V/" + test_frequency + "Hz user terminated";

		if (level != ReportSettings.detail_level_t.brief)
		{
			// --- Ramp: X s (or V/s), Discharge: <keyword>
			// --- Breakdown: 0A limit
			// --- Capacitance: 0F to 0F
			// --- Dissipation: 0Df to 0Df
			//  ARC: Limit mA for us [if arc tracking enabled]

			do_arc *= 5;
			rpt[1] = "Ramp: " + ramp_setting + (ramp_units == RAMP_IS_TIME ? "s" : "V/s") + ", Discharge: " + dischargeKeyword(discharge_ramp_type);
			rpt[2] = "Breakdown: " + SiTools.toString(breakdown_limit, "A") + " limit";
			rpt[3] = "Capacitance: " + SiTools.toString(minimum_capacitance_limit,"F") + " to " + SiTools.toString(maximum_capacitance_limit,"F");
			rpt[4] = "Dissipation: " + SiTools.toString(minimum_df_limit,"Df") + " to " + SiTools.toString(maximum_df_limit,"Df");

			// Here do_arc is 5 when arc detection is on, so the arc limit goes on a sixth line
			// after the dissipation limits.
			if (do_arc != 0)
				rpt[do_arc] = "ARC: Limit " + arc_settings.arc_detection_limit + "mA for " + arc_settings.arc_detection_period + "us";
		}

		return rpt;
	}
}
