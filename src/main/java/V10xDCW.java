/*
 * Defines a DC high-voltage test step: its fields hold the settings, which the constructor fills,
 * importQt overwrites from a comma-separated record, and the editor reads and writes through
 * V10xDCW_Edit. addStep turns those settings into one positional "add,DCW,..." command, and
 * monitor polls the instrument while the step runs. extractFinal, makeCsv and report all read the
 * same comma-separated step result by fixed index, so they must agree on its field positions.
 * needsContinue and the user_terminated flag work together for steps that have no fixed dwell.
 */
import org.eclipse.swt.widgets.Composite;

public class V10xDCW extends TestStep
{
	/**
	 * Returned by getType and used as the prefix of monitor's console echo.
	 */
	String id = "DCW";

	/**
	 * Defaults give a current-based leakage check with a 0 to 25 µA window and an isolated,
	 * locally sensed output; the remaining settings keep their field initializers.
	 */
	public V10xDCW()
	{
		dwell_time = 60.0;
		user_terminated = false;
		pre_check_delay = 0.0;
		enable_leakage_checking = true;
		no_maximum_limit = false;
		leakage_check = hipot_check_t.check_DC_A;
		minimum_leakage_limit = 0.0;
		maximum_leakage_limit = 0.000025;
		use_min_load = false;
		minimum_load = 0.0;
		// importQt writes into this object and never replaces it, so it must exist before any
		// import.
		arc_settings = new ArcSettings();
		grounding = GROUND_ISOLATED;
		hv_sense = SENSE_LOCAL;
		lead_compensation = 0.0;
	}

	double test_voltage = 1000; // VDC
	double breakdown_limit = 0.015; // Amps

	double ramp_setting = 1.5;
	/**
	 * addStep and monitor both use this to turn ramp_setting into seconds.
	 */
	int ramp_units = RAMP_IS_TIME; // 1 means ramp_setting is in seconds, 2 means it is Volts per second
	double dwell_time;
	boolean user_terminated;

	double pre_check_delay;

	double discharge_setting = 1.5;
	int discharge_ramp_type = DISCHARGE_FAST; // 1 means FAST, 2 means ramp rate is “AS RAMP”, 0 means “NONE”
	boolean enable_leakage_checking;
	boolean no_maximum_limit;
	hipot_check_t leakage_check;
	double minimum_leakage_limit;
	double maximum_leakage_limit;

	boolean use_min_load;
	double minimum_load;

	ArcSettings arc_settings;

	double lead_compensation;

	int discharge; // 0 NONE
	int grounding; // 1 for Ground, 2 for Floating (as in Isolated)
	int hv_sense; // 1 for Local 2 for Remote

	@Override
	public String getType()
	{
		return id;
	}

	@Override
	public Composite editor(Composite parent, TesterSettings tester)
	{
		return V10xDCW_Edit.editor(parent, tester, this);
	}

	@Override
	public void fetch()
	{
		V10xDCW_Edit.fetch(this);
	}

	@Override
	public String addStep(TesterSettings settings, Tester tester)
	{
		// The cast throws ClassCastException unless the settings object is a V10xTesterSettings.
		V10xTesterSettings my_settings = (V10xTesterSettings)settings;
		double ramp_time;

		if (ramp_units == RAMP_IS_TIME)
		{
			ramp_time = ramp_setting;
		}
		else
		{
			// For a rate, the ramp time is voltage divided by rate, so 1000 V at 500 V/s gives 2.0
			// s.
			ramp_time = test_voltage / ramp_setting;
		}

		String min, max;

		if (enable_leakage_checking)
		{
			min = Double.toString(minimum_leakage_limit);

			// A current check always sends its maximum, and no_maximum_limit only matters for the
			// resistance check, where it leaves the max field empty.
			if (leakage_check == hipot_check_t.check_DC_A)
			{
				max = Double.toString(maximum_leakage_limit);
			}
			else if (no_maximum_limit)
			{
				max = "";
			}
			else
			{
				max = Double.toString(maximum_leakage_limit);
			}
		}
		else
		{
			// With checking off, both limits go out as "0", not as empty fields.
			min = "0";
			max = "0";
		}

		String arc;

		if (arc_settings.enabled)
		{
			arc = arc_settings.arc_detection_period + "," + arc_settings.arc_detection_limit;
		}
		else
		{
			// A disabled arc still fills two empty fields, which keeps every later field in its
			// position.
			arc = ",";
		}

		// Fields are positional: dwell is empty for user-terminated steps, and minimum load is
		// sent only when both the tester and the step enable it. With defaults this begins
		// "add,DCW,1000.0,0.015,1.5,60.0,0.0," and the max limit prints as "2.5E-5".
		String command =
				  "add,DCW," + test_voltage + "," + breakdown_limit + "," +
				  ramp_time + "," + (user_terminated ? "" : dwell_time) + "," + pre_check_delay + "," + checkKeyword(leakage_check) + "," +
				  min + "," + max + "," + arc + "," + dischargeKeyword(discharge_ramp_type) + "," + abortKeyword() + "," +
				  ((my_settings.enable_dc_min_load && use_min_load) ? minimum_load : "") + "," +
				  (grounding == GROUND_ISOLATED ?  "iso," : "gnd,") + (hv_sense == SENSE_LOCAL ? "local" : "remote");

		// Lead compensation is an optional trailing field, sent only when it is nonzero.
		if (lead_compensation != 0.0)
		{
			command += "," + lead_compensation;
		}
		return command;
	}

	@Override
	public String stepSummary()
	{
		return "DCW:" + test_voltage + "V";
	}

	@Override
	public String[][] labels()
	{
		String ll, lu;

		// The three rows match the three values that extractFinal returns, in the same order.
		if (leakage_check == hipot_check_t.check_DC_A)
		{
			ll = "Amps";
			lu = "A";
		}
		else
		{
			ll = "Ohms";
			lu = "\u2126";
		}

		return new String[][] {{"Drive", "Volts", "V"}, {"Max Apk", "Apk", "Apk"}, {"Leakage", ll, lu}};
	}

	@Override
	public float[] extractFinal(String steprslt)
	{
		// Takes fields 3, 5 and 9 of the result, which report treats as voltage, breakdown current
		// and average leakage; a short or non-numeric string throws.
		float[] rslts = new float[3];

		String[] fields = steprslt.split(",");

		rslts[0] = Float.parseFloat(fields[3]);
		rslts[1] = Float.parseFloat(fields[5]);
		rslts[2] = Float.parseFloat(fields[9]);

		return rslts;
	}

	@Override
	public StepStatus monitor(Interface io_handle, long start_time)
	{
		StepStatus result = new StepStatus();

		String lv;

		if (leakage_check == hipot_check_t.check_DC_A)
		{
			lv = "amps";
		}
		else
		{
			lv = "ohms";
		}

		// The five queries come back separated by semicolons in the order they were sent, so
		// fields 0 to 4 are phase, volts, breakdown, leakage and step number.
		io_handle.sendCommand("phase?;measrslt?,volts;measrslt?,brkdn;measrslt?," + lv + ";step?");

		String response = io_handle.getResponse(100);

		// A null reply is reported as an error, with no progress or metrics.
		if (response == null)
		{
			result.status = step_status_t.error;
		}
		else
		{
			System.out.println(id + ":" + response);
			String[] fields = response.split(";");

			int reported_step = Integer.parseInt(fields[4]);
			// Step 0 from the instrument means the sequence has finished.
			if (reported_step == 0)
			{
				result.status = step_status_t.done;
			}
			else if (reported_step == step_num + 1) // firmware step numbers start at 1, MUR are 0 based.
			{
				// Progress is elapsed time over dwell plus ramp. For 60 s dwell and a 1.5 s ramp
				// the total is 61500 ms, so 30750 ms elapsed gives 50.
				long now = System.currentTimeMillis();

				long elapsed = now - start_time;

				// A user-terminated step has no dwell, so 9999 s stands in for it and progress
				// creeps up slowly.
				double total_step_time = (user_terminated ? 9999 : dwell_time);

				if (ramp_units == RAMP_IS_TIME)
				{
					total_step_time += ramp_setting;
				}
				else
				{
					total_step_time += test_voltage / ramp_setting;
				}

				total_step_time = total_step_time * 1000;

				double fraction = 100 * elapsed;
				fraction = fraction / total_step_time;

				result.progress = (int)fraction;

				// Progress is held at 99 while this step is still reported, so 100 comes only from
				// the other branches.
				if (result.progress >= 100)
				{
					result.progress = 99;
				}

				int phase = Integer.parseInt(fields[0]);
				// Metrics are filled only for phases 1 to 3; otherwise they stay unset.
				if (phase >= 1 && phase <= 3)
				{
					result.metrics = new float[3];
					result.metrics[0] = Float.parseFloat(fields[1]);
					result.metrics[1] = Float.parseFloat(fields[2]);
					result.metrics[2] = Float.parseFloat(fields[3]);
				}
			}
			else
			{
				result.progress = 100; // most likely the previous step when the test was run continuously
			}
		}
		return result;
	}

	@Override
	public boolean needsContinue()
	{
		// A step without a fixed dwell needs an explicit continue to end.
		if (user_terminated)
		{
			return true;
		}
		return false;
	}

	@Override
	public String makeCsv(TesterSettings ts, String steprslt)
	{
		String min, max;

		// The limit rules match addStep, except that this method writes max before min in the row.
		if (enable_leakage_checking)
		{
			if (leakage_check == hipot_check_t.check_DC_A)
			{
				min = Double.toString(minimum_leakage_limit);
				max = Double.toString(maximum_leakage_limit);
			}
			else
			{
				min = Double.toString(minimum_leakage_limit);
				if (no_maximum_limit)
				{
					max = "";
				}
				else
				{
					max = Double.toString(maximum_leakage_limit);
				}
			}
		}
		else
		{
			min = "0";
			max = "0";
		}

		String csv;
		if (steprslt != null)
		{
			// Index 1 is the measured duration, 3 and 5 are voltage and breakdown current, 7 to 10
			// are leakage values and 15 to 18 are arc values.
			String[] rslts = steprslt.split(",");
			String arc;

			if (arc_settings.enabled)
			{
				// The arc limit is stored in mA and is divided by 1000 so that the CSV shows amps.
				arc = (arc_settings.arc_detection_limit / 1000.0) + "," + arc_settings.arc_detection_period + "," + rslts[15] + "," + rslts[16] + "," + rslts[17] + "," + rslts[18];
			}
			else
			{
				arc = ",,,,,";
			}

			// Both branches put the limits in the same columns and start the six-column arc block
			// at column 21, so rows with and without results line up.
			csv =
			(user_terminated ? rslts[1] : dwell_time) + "," + test_voltage + "," + rslts[3] + "," + "," + breakdown_limit + "," +
			rslts[5] + "," + checkKeyword(leakage_check) + "," + max + "," + min + "," + rslts[7] + "," + rslts[8] + "," + rslts[9] + "," + rslts[10] +
			"," + "," + "," + "," + "," + "," + "," + "," + arc;
		}
		else
		{
			String arc;

			if (arc_settings.enabled)
			{
				arc = (arc_settings.arc_detection_limit / 1000.0) + "," + arc_settings.arc_detection_period + "," + "," + "," + "," + "";
			}
			else
			{
				arc = ",,,,,";
			}

			// With no result, every measured column is left empty and the dwell is blank for
			// user-terminated steps.
			csv =
			(user_terminated ? "" : dwell_time + "") + "," + test_voltage + "," + "," + "," + breakdown_limit + "," +
			"," + checkKeyword(leakage_check) + "," + max + "," + min + "," + "," + "," + "," + "," + "," + "," + "," + "," + ",,," + arc;
		}

		return csv;
	}



	@Override
	public String[] report(TesterSettings ts, String steprslt, ReportSettings.detail_level_t level)
	{
		final String[] rslts = steprslt.split(",");
		String[] rpt = null;
		int num_lines = 0;
		int do_arc = 0;

		switch (level)
		{
			case brief:
			{
				num_lines = 1;
				break;
			}
			case normal:
			{
				num_lines = 3;
				if (arc_settings.enabled)
				{
					do_arc = 1;
				}
				break;
			}
			case full:
			case full_plus_charts_wide:
			case full_plus_charts_tall:
			{
				num_lines = 4;
				if (arc_settings.enabled)
				{
					do_arc = 1;
				}
				break;
			}
		}

		// Brief has 1 line, normal has 3 and full has 4, plus one more when arc detection is on.
		rpt = new String[num_lines + do_arc];

		String delay;

		if (pre_check_delay > 0.0)
		{
			delay = "  Delay " + pre_check_delay + "s";
		}
		else
		{
			delay = "";
		}

		if (!user_terminated)
		{
			rpt[0] = "DCW @ " + test_voltage + "V for " + dwell_time + "s" + delay;
		}
		else
		{
			// A user-terminated step reports the measured duration from result field 1.
			rpt[0] = "DCW @ " + test_voltage + "V for " + rslts[1] + "s" + delay;
		}

		switch (level)
		{
			case full:
			case full_plus_charts_wide:
			case full_plus_charts_tall:
			{
				// do_arc becomes the index of the arc line: 4 at full detail and 3 at normal,
				// while at brief it stays 0 and no arc line is written.
				do_arc *= 4;
				rpt[1] = "Ramp: " + ramp_setting + (ramp_units == RAMP_IS_TIME ? "s" : "V/s") + ", Discharge: " + dischargeKeyword(discharge_ramp_type);
				rpt[2] = "Breakdown: " + SiTools.toString(rslts[5], "A") + " @ " + SiTools.toString(rslts[3], "V") + " (" + SiTools.toString(breakdown_limit, "A") + " limit)";

				if (enable_leakage_checking)
				{
					String lu, max;

					if (leakage_check == hipot_check_t.check_DC_A)
					{
						lu = "A";
						max = SiTools.toString(maximum_leakage_limit, lu);
					}
					else
					{
						lu = "\u2126";
						if (no_maximum_limit)
						{
							// A resistance check with no maximum shows an infinity sign as its
							// upper limit.
							max = "\u221e";
						}
						else
						{
							max = SiTools.toString(maximum_leakage_limit, lu);
						}
					}
					String min = SiTools.toString(minimum_leakage_limit, lu);
					rpt[3] = "Leakage: " + SiTools.toString(rslts[8], lu) + " to " + SiTools.toString(rslts[7], lu) + ", Avg:" + SiTools.toString(rslts[9], lu) + ", Final:" + SiTools.toString(rslts[10], lu) + " (" + min + " to " + max + " limits)";
				}
				else
				{
					rpt[3] = "Leakage: not checked";
				}
				break;
			}
			case normal:
			{
				do_arc *= 3;
				rpt[1] = "Breakdown: " + SiTools.toString(rslts[5], "A") + " @ " + SiTools.toString(rslts[3], "V") + " (" + SiTools.toString(breakdown_limit, "A") + " limit)";

				if (enable_leakage_checking)
				{
					String lu, max;

					if (leakage_check == hipot_check_t.check_DC_A)
					{
						lu = "A";
						max = SiTools.toString(maximum_leakage_limit, lu);
					}
					else
					{
						lu = "\u2126";
						if (no_maximum_limit)
						{
							max = "\u221e";
						}
						else
						{
							max = SiTools.toString(maximum_leakage_limit, lu);
						}
					}

					String min = SiTools.toString(minimum_leakage_limit, lu);
					rpt[2] = "Leakage: " + SiTools.toString(rslts[8], lu) + " to " + SiTools.toString(rslts[7], lu) + " (" + min + " to " + max + " limits)";
				}
				else
				{
					rpt[2] = "Leakage: not checked";
				}
				break;
			}
		}
		if (do_arc != 0)
		{
			rpt[do_arc] = "ARC: " + SiTools.toString(rslts[16], "A") + " to " + SiTools.toString(rslts[15], "A") + ", Avg:" + SiTools.toString(rslts[17], "A") + ", Final:" + SiTools.toString(rslts[18], "A") + " (Limit " + arc_settings.arc_detection_limit + "mA for " + arc_settings.arc_detection_period + "us)";
		}
		return rpt;
	}

	@Override
	public String[] report(TesterSettings ts, ReportSettings.detail_level_t level)
	{
		// Builds the same report from the settings alone, with no measured values; every level
		// other than brief gets all four lines.
		String[] rpt = null;
		int num_lines = 0;
		int do_arc = 0;

		switch (level)
		{
			case brief:
			{
				num_lines = 1;
				break;
			}
			default:
			{
				num_lines = 4;
				if (arc_settings.enabled)
				{
					do_arc = 1;
				}
				break;
			}
		}

		rpt = new String[num_lines + do_arc];

		String delay;

		if (pre_check_delay > 0.0)
		{
			delay = "  Delay " + pre_check_delay + "s";
		}
		else
		{
			delay = "";
		}

		if (!user_terminated)
		{
			rpt[0] = "DCW @ " + test_voltage + "V for " + dwell_time + "s" + delay;
		}
		else
		{
			// With no result available, no duration can be shown.
			rpt[0] = "DCW @ " + test_voltage + "V user terminated" + delay;
		}

		if (level != ReportSettings.detail_level_t.brief)
		{
			do_arc *= 4;

			rpt[1] = "Ramp: " + ramp_setting + (ramp_units == RAMP_IS_TIME ? "s" : "V/s") + ", Discharge: " + dischargeKeyword(discharge_ramp_type);
			rpt[2] = "Breakdown: " + SiTools.toString(breakdown_limit, "A") + " limit";

			if (enable_leakage_checking)
			{
				String lu, max;

				if (leakage_check == hipot_check_t.check_DC_A)
				{
					lu = "A";
					max = SiTools.toString(maximum_leakage_limit, lu);
				}
				else
				{
					lu = "\u2126";
					if (no_maximum_limit)
					{
						max = "\u221e";
					}
					else
					{
						max = SiTools.toString(maximum_leakage_limit, lu);
					}
				}
				String min = SiTools.toString(minimum_leakage_limit, lu);
				rpt[3] = "Leakage: " + min + " to " + max;
			}
			else
			{
				rpt[3] = "Leakage: not checked";
			}

			if (do_arc != 0)
			{
				rpt[do_arc] = "ARC: Limit " + arc_settings.arc_detection_limit + "mA for " + arc_settings.arc_detection_period + "us";
			}
		}

		return rpt;
	}

	@Override
	public void importQt(String csv_data)
	{
		// Fields are positional, and index 0 is not read. Leakage limits are scaled by 10 to the
		// power of field 11, so 25 with -6 gives 2.5e-5, and the minimum load is divided by a
		// million.
		String[] settings = csv_data.split(",");

		test_voltage = Double.parseDouble(settings[1]);

		ramp_units = settings[2].equals("Y") ? RAMP_IS_TIME : RAMP_IS_RATE;
		ramp_setting = Double.parseDouble(settings[3]);

		dwell_time = Double.parseDouble(settings[4]);

		pre_check_delay = Double.parseDouble(settings[5]);

		// Discharge text that matches none of these cases leaves the previous discharge type in
		// place.
		switch (settings[6])
		{
			case "FAST": discharge_ramp_type = DISCHARGE_FAST; break;
			case "AS RAMP": discharge_ramp_type = DISCHARGE_RAMP; break;
			case "NONE":  discharge_ramp_type = DISCHARGE_NONE; break;
		}

		breakdown_limit = Double.parseDouble(settings[7]);

		enable_leakage_checking = settings[8].equals("Y");

		minimum_leakage_limit = Double.parseDouble(settings[9]) * Math.pow(10, Double.parseDouble(settings[11]));
		maximum_leakage_limit = Double.parseDouble(settings[10]) * Math.pow(10, Double.parseDouble(settings[11]));

		arc_settings.enabled = settings[12].equals("Y");
		arc_settings.arc_detection_limit = Integer.valueOf(settings[13]);
		arc_settings.arc_detection_period = Integer.valueOf(settings[14]);

		continue_on_failure = settings[15].equals("Y");

		use_min_load = settings[16].equals("Y");
		minimum_load = Double.parseDouble(settings[17]) / 1000000;

		// Any value other than "Y" means isolated.
		grounding = settings[18].equals("Y") ? GROUND_GROUNDED : GROUND_ISOLATED;
		// The name is optional and is read only when a twentieth field exists.
		if (settings.length > 19)
		{
			name = settings[19];
		}
	}
}
