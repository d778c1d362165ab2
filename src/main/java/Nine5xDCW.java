/*
 * A configurable test step that applies test_voltage with a ramp, dwell and discharge, and checks
 * breakdown current, leakage and optionally arcs. The constructor sets the defaults, and
 * Nine5xDCW_Edit edits them through editor() and reads them back through fetch(). importQt can
 * also load them from a comma-separated row. addStep turns the fields into one "add,DCW,..."
 * command for the tester, and monitor polls the tester while that step runs. extractFinal, makeCsv
 * and report read the step's comma-separated result line by fixed field index, so they all depend
 * on the same result layout.
 */
import org.eclipse.swt.widgets.Composite;

public class Nine5xDCW extends TestStep {
	String id;

	double test_voltage;
	double breakdown_limit;
	double ramp_setting;
	/**
	 * Chooses how ramp_setting is read: RAMP_IS_TIME takes it as seconds, otherwise as volts per
	 * second, which addStep and monitor divide into test_voltage.
	 */
	int ramp_units;
	double dwell_time;
	boolean user_terminated;
	double pre_check_delay;
	double discharge_setting;
	int discharge_ramp_type;
	boolean enable_leakage_checking;
	/**
	 * Only consulted for resistance checks: the max limit is then sent and written empty, and
	 * reports show infinity.
	 */
	boolean no_maximum_limit;
	/**
	 * check_DC_A makes the leakage limits currents; any other value treats them as resistances,
	 * switching units, labels and the monitor query.
	 */
	hipot_check_t leakage_check;
	double minimum_leakage_limit;
	double maximum_leakage_limit;

	boolean use_min_load;
	double minimum_load;
	ArcSettings arc_settings;
	int discharge;
	int grounding;

	/**
	 * Defaults: 1000 V, 0.015 A breakdown limit, 1.5 s ramp, 60 s dwell, and a leakage current
	 * check of 0 to 0.000025 A.
	 */
	public Nine5xDCW() {
		id = "DCW";

		test_voltage = 1000;
		breakdown_limit = .015;
		ramp_setting = 1.5;
		ramp_units = RAMP_IS_TIME; // seconds(1)/V-per-sec(2)
		dwell_time = 60;
		user_terminated = false;
		pre_check_delay = 0;
		discharge_setting = 1.5;
		discharge_ramp_type = DISCHARGE_FAST; // none, fast, as-ramp
		enable_leakage_checking = true;
		no_maximum_limit = false;
		leakage_check = hipot_check_t.check_DC_A;
		minimum_leakage_limit = 0;
		maximum_leakage_limit = 0.000025;
		use_min_load = false;
		minimum_load = 0;
		arc_settings = new ArcSettings();
		grounding = GROUND_ISOLATED;
	}

	@Override
	public String getType() {
		return id;
	}

	@Override
	public Composite editor(Composite parent, TesterSettings tester) {
		return Nine5xDCW_Edit.editor(parent, tester, this);
	}

	@Override
	public void fetch() {
		Nine5xDCW_Edit.fetch(this);
	}

	/**
	 * Builds one command with fields in this order: voltage, breakdown limit, ramp seconds, dwell,
	 * delay, check keyword, min, max, two arc fields, discharge, abort, min load and grounding.
	 */
	@Override
	public String addStep(TesterSettings settings, Tester tester) {
		Nine5xTesterSettings my_settings = (Nine5xTesterSettings) settings;

		double ramp_time;
		// Rate mode converts to seconds, e.g. 1000 V at 500 V/s gives a 2 s ramp.
		if (ramp_units == RAMP_IS_TIME)
			ramp_time = ramp_setting;
		else
			ramp_time = test_voltage / ramp_setting;

		String min, max;
		if (enable_leakage_checking) {
			min = Double.toString(minimum_leakage_limit);
			if (leakage_check == hipot_check_t.check_DC_A)
				max = Double.toString(maximum_leakage_limit);
			else {
				// resistance checking
				if (no_maximum_limit)
					max = "";
				else
					max = Double.toString(maximum_leakage_limit);
			}
		} else {
			// With leakage checking off, both limits go out as "0" rather than empty.
			min = max = "0";
		}

		String arc;
		// A disabled arc still emits "," so the two arc fields stay present and later fields keep
		// their positions.
		if (arc_settings.enabled)
			arc = arc_settings.arc_detection_period + "," + arc_settings.arc_detection_limit;
		else
			arc = ",";

		// Dwell is left empty for user-terminated steps. Minimum load is sent only when both the
		// tester setting and this step enable it.
		String command = "add,DCW," + test_voltage + "," + breakdown_limit + "," + ramp_time + "," + (user_terminated ? "" : dwell_time) + "," + pre_check_delay + ","
				+ checkKeyword(leakage_check) + "," + min + "," + max + "," + arc + "," + dischargeKeyword(discharge_ramp_type) + "," + abortKeyword() + ","
				+ (my_settings.enable_dc_min_load && use_min_load ? minimum_load : "") + "," + (grounding == GROUND_ISOLATED ? "iso" : "gnd");

		return command;
	}

	@Override
	public String stepSummary() {
		return "DCW:" + test_voltage + "V";
	}

	@Override
	public String[][] labels() {
		String ll, lu;
		if (leakage_check == hipot_check_t.check_DC_A) {
			ll = "Amps";
			lu = "A";
		} else {
			ll = "Ohms";
			lu = "\u2126";
		}
		String[][] labels = { { "Drive", "Volts", "V" }, { "Max Apk", "Apk", "Apk" }, { "Leakage", ll, lu } };
		return labels;
	}

	@Override
	public float[] extractFinal(String steprslt) {
		float rslts[] = new float[3];
		// The -1 limit keeps trailing empty fields so indexes stay fixed. Fields 3, 5 and 9 are
		// voltage, breakdown current and average leakage, matching the order in labels().
		String f[] = steprslt.split(",", -1);
		rslts[0] = Utils.parseFloat(f[3]);
		rslts[1] = Utils.parseFloat(f[5]);
		rslts[2] = Utils.parseFloat(f[9]);
		return rslts;
	}

	@Override
	public StepStatus monitor(Interface io_handle, long start_time) {
		StepStatus r = new StepStatus();
		String lv;
		if (leakage_check == hipot_check_t.check_DC_A)
			lv = "amps";
		else
			lv = "ohms";
		// One query returns five fields in order: phase, volts, breakdown, leakage (amps or ohms
		// per leakage_check) and the current step number.
		io_handle.sendCommand("phase?;measrslt?,volts;measrslt?,brkdn;measrslt?," + lv + ";step?");
		String response = io_handle.getResponse(100);
		// No reply within getResponse(100) is reported as an error status.
		if (response == null) {
			r.status = step_status_t.error;
		} else {
			System.out.println(id + ":" + response);
			String f[] = response.split(",", -1);
			int reported_step = Integer.parseInt(f[4]);
			// 0 means the tester has finished every step. step_num + 1 means this step is running.
			// Any other number is treated as this step being over, with progress 100.
			if (reported_step == 0) {
				/* all steps are done */
				r.status = step_status_t.done;
			} else if (reported_step == step_num + 1) {
				/* this step */

				long now = System.currentTimeMillis();
				long elapsed = now - start_time;
				// Expected duration is dwell (9999 s when the user ends the step) plus ramp, in
				// milliseconds, e.g. 60 s + 1.5 s = 61500 ms, so 30750 ms elapsed gives 50%.
				double total_step_time;
				if (user_terminated)
					total_step_time = 9999;
				else
					total_step_time = dwell_time;
				if (ramp_units == RAMP_IS_TIME)
					total_step_time = total_step_time + ramp_setting;
				else
					total_step_time = total_step_time + (test_voltage / ramp_setting);
				total_step_time = total_step_time * 1000;
				double percent = (100.0 * elapsed) / total_step_time;
				r.progress = (int) percent;
				// Capped at 99 so that only a change of step reports completion.
				if (r.progress >= 100)
					r.progress = 99;
				int phase = Integer.parseInt(f[0]);
				// Live readings are filled only in phases 1 to 3; otherwise metrics stays unset.
				if ((phase >= 1) && (phase <= 3)) {
					r.metrics = new float[3];
					r.metrics[0] = Utils.parseFloat(f[1]);
					r.metrics[1] = Utils.parseFloat(f[2]);
					r.metrics[2] = Utils.parseFloat(f[3]);
				}
			} else {
				/* some other step number */
				r.progress = 100;
			}
		}
		return r;
	}

	@Override
	public boolean needsContinue() {
		// User-terminated steps send no dwell time, so the run needs an explicit continue.
		if (user_terminated)
			return true;
		return false;
	}

	@Override
	public String makeCsv(TesterSettings ts, String steprslt) {
		// The limits are derived as in addStep, but the CSV writes max before min.
		String min, max;
		if (enable_leakage_checking) {
			if (leakage_check == hipot_check_t.check_DC_A) {
				min = Double.toString(minimum_leakage_limit);
				max = Double.toString(maximum_leakage_limit);
			} else {
				min = Double.toString(minimum_leakage_limit);
				if (no_maximum_limit)
					max = "";
				else
					max = Double.toString(maximum_leakage_limit);
			}
		} else {
			min = max = "0";
		}

		String csv;
		// With a result, the duration comes from rslts[1] when the user ended the step. The arc
		// limit is divided by 1000, e.g. 5 becomes 0.005, before arc result fields 15 to 18.
		if (steprslt != null) {
			String rslts[] = steprslt.split(",", -1);
			String arc;
			if (arc_settings.enabled)
				arc = ((double) (arc_settings.arc_detection_limit) / 1000) + "," + arc_settings.arc_detection_period + "," + rslts[15] + "," + rslts[16] + "," + rslts[17] + ","
						+ rslts[18];
			else
				arc = ",,,,,";
			csv = (user_terminated ? rslts[1] : dwell_time) + "," + test_voltage + "," + rslts[3] + "," + "," + breakdown_limit + "," + rslts[5] + "," + checkKeyword(leakage_check) + ","
					+ max + "," + min + "," + rslts[7] + "," + rslts[8] + "," + rslts[9] + "," + rslts[10] + "," + "," + "," + "," + "," + "," + "," + "," + arc;

		} else {
			String arc;
			if (arc_settings.enabled)
				arc = ((double) (arc_settings.arc_detection_limit) / 1000) + "," + arc_settings.arc_detection_period + "," + "," + "," + "," + "";
			else
				arc = ",,,,,";
			csv = (user_terminated ? "" : dwell_time) + "," + test_voltage + "," + "," + "," + breakdown_limit + "," + "," + checkKeyword(leakage_check) + "," + max + "," + min + "," + ","
					+ "," + "," + "," + "," + "," + "," + "," + "," + "," + "," + arc;
		}

		return csv;
	}

	@Override
	public String[] report(TesterSettings ts, String steprslt, ReportSettings.detail_level_t level) {
		String rslts[] = steprslt.split(",", -1);
		String[] rpt = null;

		int num_lines = 0;
		int do_arc = 0;
		// Line counts: brief 1, normal 3, full variants 4, plus one arc line when arc detection is
		// enabled outside brief.
		switch (level) {
		case brief:
			num_lines = 1;
			break;

		case normal:
			num_lines = 3;
			if (arc_settings.enabled)
				do_arc = 1;
			break;

		case full:
		case full_plus_charts_tall:
		case full_plus_charts_wide:
			num_lines = 4;
			if (arc_settings.enabled)
				do_arc = 1;
			break;
		}

		rpt = new String[num_lines + do_arc];

		String delay;
		if (pre_check_delay > 0) {
			delay = "  Delay " + pre_check_delay + "s";
		} else
			delay = "";

		if (!user_terminated) {
			rpt[0] = "DCW @ " + test_voltage + "V for " + dwell_time + "s" + delay;
		} else {
			// A user-terminated step reports its actual duration from rslts[1].
			rpt[0] = "DCW @ " + test_voltage + "V for " + rslts[1] + "s" + delay;
		}

		switch (level) {
		case brief:
			break;

		case normal:
			// do_arc is scaled to the index just past the last normal line, e.g. normal with arc
			// gives an array of 4 and the arc line at index 3.
			do_arc *= 3;
			rpt[1] = "Breakdown: " + SiTools.toString(rslts[5], "A") + " @ " + SiTools.toString(rslts[3], "V") + " (" + SiTools.toString(breakdown_limit, "A") + " limit)";
			if (enable_leakage_checking) {
				String max, min, lu;
				if (leakage_check == hipot_check_t.check_DC_A) {
					lu = "A";
					max = SiTools.toString(maximum_leakage_limit, lu);
				} else {
					lu = "\u2126";
					if (no_maximum_limit)
						max = "\u221e";
					else
						max = SiTools.toString(maximum_leakage_limit, lu);
				}
				min = SiTools.toString(minimum_leakage_limit, lu);

				// rslts[8] is printed before rslts[7] as the low-to-high leakage range.
				rpt[2] = "Leakage: " + SiTools.toString(rslts[8], lu) + " to " + SiTools.toString(rslts[7], lu) + " (" + min + " to " + max + " limits)";
			} else {
				rpt[2] = "Leakage: not checked";
			}
			break;

		case full:
		case full_plus_charts_tall:
		case full_plus_charts_wide:
			// For full levels the arc line lands at index 4 of a five-element array.
			do_arc *= 4;
			rpt[1] = "Ramp: " + ramp_setting + (ramp_units == RAMP_IS_TIME ? "s" : "V/s") + ", Discharge: " + dischargeKeyword(discharge_ramp_type);
			rpt[2] = "Breakdown: " + SiTools.toString(rslts[5], "A") + " @ " + SiTools.toString(rslts[3], "V") + " (" + SiTools.toString(breakdown_limit, "A") + " limit)";
			if (enable_leakage_checking) {
				String max, min, lu;
				if (leakage_check == hipot_check_t.check_DC_A) {
					lu = "A";
					max = SiTools.toString(maximum_leakage_limit, lu);
				} else {
					lu = "\u2126";
					if (no_maximum_limit)
						max = "\u221e";
					else
						max = SiTools.toString(maximum_leakage_limit, lu);
				}
				min = SiTools.toString(minimum_leakage_limit, lu);

				rpt[3] = "Leakage: " + SiTools.toString(rslts[8], lu) + " to " + SiTools.toString(rslts[7], lu) + ", Avg:" + SiTools.toString(rslts[9], lu) + ", Final:"
						+ SiTools.toString(rslts[10], lu) + " (" + min + " to " + max + " limits)";
			} else {
				rpt[3] = "Leakage: not checked";
			}
			break;
		}

		if (do_arc != 0) {
			// As with leakage, field 16 is printed before 15, followed by average 17 and final 18.
			rpt[do_arc] = "ARC: " + SiTools.toString(rslts[16], "A") + " to " + SiTools.toString(rslts[15], "A") + ", Avg:" + SiTools.toString(rslts[17], "A") + ", Final:"
					+ SiTools.toString(rslts[18], "A") + " (Limit " + arc_settings.arc_detection_limit + "mA for " + arc_settings.arc_detection_period + "us)";
		}
		return rpt;
	}

	@Override
	public String[] report(TesterSettings ts, ReportSettings.detail_level_t level) {
		String[] rpt = null;

		int num_lines = 0;
		int do_arc = 0;
		switch (level) {
		case brief:
			num_lines = 1;
			break;

		default:
			num_lines = 4;
			if (arc_settings.enabled)
				do_arc = 1;
			break;
		}

		rpt = new String[num_lines + do_arc];

		String delay;
		if (pre_check_delay > 0) {
			delay = "  Delay " + pre_check_delay + "s";
		} else
			delay = "";

		if (!user_terminated) {
			rpt[0] = "DCW @ " + test_voltage + "V for " + dwell_time + "s" + delay;
		} else {
			rpt[0] = "DCW @ " + test_voltage + "V user terminated" + delay;
		}

		if (level != ReportSettings.detail_level_t.brief) {
			do_arc *= 4;
			rpt[1] = "Ramp: " + ramp_setting + (ramp_units == RAMP_IS_TIME ? "s" : "V/s") + ", Discharge: " + dischargeKeyword(discharge_ramp_type);
			rpt[2] = "Breakdown: " + SiTools.toString(breakdown_limit, "A") + " limit";
			if (enable_leakage_checking) {
				String max, min, lu;
				if (leakage_check == hipot_check_t.check_DC_A) {
					lu = "A";
					max = SiTools.toString(maximum_leakage_limit, lu);
				} else {
					lu = "\u2126";
					if (no_maximum_limit)
						max = "\u221e";
					else
						max = SiTools.toString(maximum_leakage_limit, lu);
				}
				min = SiTools.toString(minimum_leakage_limit, lu);

				rpt[3] = "Leakage: " + min + " to " + max;
			} else {
				rpt[3] = "Leakage: not checked";
			}

			if (do_arc != 0) {
				rpt[do_arc] = "ARC: Limit " + arc_settings.arc_detection_limit + "mA for " + arc_settings.arc_detection_period + "us";
			}
		}
		return rpt;
	}

	@Override
	public void importQt(String csv_data) {
		// Expects at least 19 fields. Field 0 is not read, and the rest map by position to the
		// settings below.
		String settings[] = csv_data.split(",", -1);
		test_voltage = Double.parseDouble(settings[1]);
		// "Y" selects a ramp time, and anything else selects a ramp rate.
		ramp_units = settings[2].equals("Y") ? RAMP_IS_TIME : RAMP_IS_RATE;
		ramp_setting = Double.parseDouble(settings[3]);
		dwell_time = Double.parseDouble(settings[4]);
		pre_check_delay = Double.parseDouble(settings[5]);
		// Unrecognised discharge text leaves the previous discharge_ramp_type unchanged.
		switch (settings[6]) {
		case "NONE":
			discharge_ramp_type = DISCHARGE_NONE;
			break;
		case "FAST":
			discharge_ramp_type = DISCHARGE_FAST;
			break;
		case "AS RAMP":
			discharge_ramp_type = DISCHARGE_RAMP;
			break;
		}
		breakdown_limit = Double.parseDouble(settings[7]);
		enable_leakage_checking = settings[8].equals("Y");

		// Both limits share the exponent in field 11, e.g. 25 with -6 gives 0.000025.
		minimum_leakage_limit = Double.parseDouble(settings[9]) * Math.pow(10, Double.parseDouble(settings[11]));
		maximum_leakage_limit = Double.parseDouble(settings[10]) * Math.pow(10, Double.parseDouble(settings[11]));
		arc_settings.enabled = settings[12].equals("Y");
		arc_settings.arc_detection_limit = Integer.valueOf(settings[13]);
		arc_settings.arc_detection_period = Integer.valueOf(settings[14]);
		continue_on_failure = settings[15].equals("Y");
		use_min_load = settings[16].equals("Y");
		// Converts by dividing by 1,000,000, e.g. 2500 becomes 0.0025.
		minimum_load = Double.parseDouble(settings[17]) / 1000000;
		grounding = settings[18].equals("Y") ? GROUND_GROUNDED : GROUND_ISOLATED;

		// The step name is an optional 20th field.
		if (settings.length > 19)
			this.name = settings[19];
	}
}
