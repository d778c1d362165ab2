/*
 * Holds the settings of one AC withstand test step and converts them to and from the text the
 * tester and the report outputs use. Settings come from the edit window (editor builds it, fetch
 * reads it back) or from importQt. addStep turns them into an add command, and monitor polls the
 * instrument while the step runs. extractFinal, makeCsv and report read the comma-separated result
 * string at fixed positions: 1 elapsed dwell, 3 voltage, 5 breakdown, 7–10 leakage #1, 11–14
 * leakage #2, 15–18 arc. labels, extractFinal and monitor choose the displayed leakage metric by
 * the same rule, so their outputs line up by index.
 */
import org.eclipse.swt.widgets.Composite;

public class Nine5xACW extends TestStep {
	
	String id = "ACW";
	
	// Parameters
	double test_voltage = 1000;
	double test_frequency = 60.0;
	boolean use_ac30 = false;
	double breakdown_limit = 0.015;
	double ramp_setting = 1.5;
	/**
	 * addStep, monitor and report read ramp_setting through this flag; when it is the rate form,
	 * time is test_voltage / ramp_setting, so 1000 V at 500 V/s gives a 2 s ramp.
	 */
	int ramp_units = RAMP_IS_TIME;	// 1 = seconds, 2 = V/s
	double dwell_time = 60.0;
	/**
	 * When true, the dwell field in the add command and the CSV template is left empty, and
	 * monitor assumes a 9999 s dwell. makeCsv and report take the actual dwell from result field
	 * 1, and needsContinue returns true.
	 */
	boolean user_terminated = false;
	double discharge_setting = 1.5;
	int discharge_ramp_type = DISCHARGE_FAST; // 0 = none, 1 = fast, 2 = as ramp
	hipot_check_t leakage_check1 = hipot_check_t.check_RMSA;
	double minimum_leakage_limit1 = 0.0;
	double maximum_leakage_limit1 = 0.010;
	/**
	 * When set, the maximum leakage field is left empty in the command and the CSV, and report
	 * prints an infinity sign instead.
	 */
	boolean no_maximum_limit1 = false;
	hipot_check_t leakage_check2 = hipot_check_t.check_QUADA;
	double minimum_leakage_limit2 = 0.0;
	double maximum_leakage_limit2 = 25e-6;
	boolean no_maximum_limit2 = false;
	// Arc settings
	ArcSettings arc_settings = new ArcSettings();
	// Grounding: 1 = gnd, 2 = iso
	int grounding = GROUND_ISOLATED;
	
	
	public Nine5xACW() {
	}
	

	/*
	 * 
	 * Return the type of this step.
	 * 
	 */
	
	public String getType() {
		return id;
	}

	
	//
	// Use the edit window to set up details of the test step, return the Composite.
	//
	
	public Composite editor(Composite parent, TesterSettings tester) {
		// Passes this step to Nine5xACW_Edit, which builds the controls for these fields; fetch
		// later hands the same step back to copy the entered values in.
		return Nine5xACW_Edit.editor(parent, tester, this);
	}

	
	//
	// Use the edit window to apply the currently set parameters to this step.
	//
	
	public void fetch() {
		Nine5xACW_Edit.fetch(this);
	}
	
	
	//
	// Return the command used by the tester to add this step to the test.
	//
	
	public String addStep(TesterSettings settings, Tester tester) {
		double ramp_time;
		// Gives the instrument a ramp time in seconds whatever the unit setting, e.g. 1000 V at
		// 2000 V/s gives 0.5.
		if (ramp_units == RAMP_IS_TIME)
			ramp_time = ramp_setting;
		else
			ramp_time = test_voltage / ramp_setting;
		String arc;
		// Both branches produce exactly two fields (period,limit or two empty fields), so the
		// later fields keep their positions in the command.
		if (arc_settings.enabled)
			arc = "" + arc_settings.arc_detection_period + "," + arc_settings.arc_detection_limit;
		else
			arc = ",";
		// Doubles are joined with Java's default formatting, so 1000 is sent as "1000.0" and 25e-6
		// as "2.5E-5". An empty dwell or maximum keeps its comma so the field count never changes.
		String command =  "add,ACW,"
				+ test_voltage + "," + test_frequency + "," + breakdown_limit + ","
				+ ramp_time + "," + (user_terminated ? "" : dwell_time) + ","
				+ checkKeyword(leakage_check1) + "," + minimum_leakage_limit1 + "," + (no_maximum_limit1 ? "" : maximum_leakage_limit1) + ","
				+ checkKeyword(leakage_check2) + "," + minimum_leakage_limit2 + "," + (no_maximum_limit2 ? "" : maximum_leakage_limit2) + ","
				+ arc + ","
				+ dischargeKeyword(discharge_ramp_type) + "," + abortKeyword() + ","
				+ (use_ac30 ? "ext," : "int,") + (grounding == GROUND_ISOLATED ? "iso" : "gnd");
		return command;
	}

	
	//
	// Return a string with the step settings summary suitable for a table, etc.
	//
	
	public String stepSummary() {
		// With the defaults this yields "ACW:1000.0V @ 60.0Hz".
		return "ACW:" + test_voltage + "V @ " + test_frequency + "Hz";
	}
	
	
	//
	// Return an array of chart labels for this step.
	//
	
	public String[][] labels() {
		String ll, lu;
		hipot_check_t cc;
		// The first leakage check that is not NONE decides the third label; if both are NONE, RMS
		// amps is assumed, matching monitor and extractFinal.
		if (leakage_check1 != hipot_check_t.check_NONE)
			cc = leakage_check1;
		else if (leakage_check2 != hipot_check_t.check_NONE)
			cc = leakage_check2;
		else
			cc = hipot_check_t.check_RMSA;
		switch (cc) {
		case check_RMSA:
			ll = "Leakage";
			lu = "A";
			break;
		case check_INPHSA:
			ll = "INPHS";
			lu = "A";
			break;
		case check_QUADA:
			ll = "QUAD";
			lu = "A";
			break;
		case check_RMSO:
			ll = "Ohms";
			lu = "\u2126";
			break;
		case check_INPHSO:
			ll = "INPHS";
			lu = "\u2126";
			break;
		case check_QUADO:
			ll = "QUAD";
			lu = "\u2126";
			break;
		default:
			ll = "Leakage";
			lu = "A";
			break;
		}	
		// Row order matches the metric order used by extractFinal and monitor: drive voltage, peak
		// breakdown current, then the chosen leakage metric.
		return new String[][] {
			{"Drive", "Volts", "V"},
			{"Max Apk", "Apk", "Apk" },
			{"Leakage", ll, lu},
			};
	}
	

	//
	// Extract the displayed parameter values from the given parameter result string
	//
	
	public float[] extractFinal(String steprslt) {
		float[] rslts = new float[3];
		// The -1 limit keeps trailing empty fields, so the fixed indexes still line up when the
		// last values are blank.
		String[] f = steprslt.split(",", -1);
		rslts[0] = Utils.parseFloat(f[3]);
		rslts[1] = Utils.parseFloat(f[5]);
		// Fields 9 and 13 are the values makeCsv labels as average leakage #1 and #2; the chosen
		// field follows the same first-non-NONE rule as labels.
		if (leakage_check1 != hipot_check_t.check_NONE)
			rslts[2] = Utils.parseFloat(f[9]);
		else if (leakage_check2 != hipot_check_t.check_NONE)
			rslts[2] = Utils.parseFloat(f[13]);
		else
			rslts[2] = Utils.parseFloat(f[9]);
		return rslts;
	}
	
	
	//
	// Monitor the progress of this step while running.
	//
	
	public StepStatus monitor(Interface io_handle, long start_time) {
		String response;
		StepStatus r = new StepStatus();
		hipot_check_t cc;
		if (leakage_check1 != hipot_check_t.check_NONE)
			cc = leakage_check1;
		else if (leakage_check2 != hipot_check_t.check_NONE)
			cc = leakage_check2;
		else
			cc = hipot_check_t.check_RMSA;
		String m3;
		// Maps the chosen check to the measurement keyword used in the query; the default covers
		// NONE, which is only reached when both checks are NONE.
		switch (cc) {
		case check_RMSA:
			m3 = "amps";
			break;
		case check_INPHSA:
			m3 = "inphsa";
			break;
		case check_QUADA:
			m3 = "quada";
			break;
		case check_RMSO:
			m3 = "ohms";
			break;
		case check_INPHSO:
			m3 = "inphso";
			break;
		case check_QUADO:
			m3 = "quado";
			break;
		default:
			m3 = "amps";
			break;
		}
		// The reply is split by comma and read by position as phase, voltage, breakdown, chosen
		// metric and current step. The order of the queries therefore fixes the meaning of f[0] to
		// f[4].
		io_handle.sendCommand("phase?;measrslt?,volts;measrslt?,brkdn;measrslt?,"+m3+";step?");
		response = io_handle.getResponse(100);
		// A null reply from getResponse marks the step as an error without parsing anything.
		if (response == null)
			r.status = step_status_t.error;
		else {
			System.out.println(id + ":" + response);
			String[] f = response.split(",", -1);
			// Integer.parseInt throws NumberFormatException if the step field is not a number. A
			// step of 0 means the run has finished; step_num+1 means this step is active. Any
			// other step number means the tester has moved on, so progress is set to 100.
			int reported_step = Integer.parseInt(f[4]);
			if (reported_step == 0)
				r.status = step_status_t.done;
			else if (reported_step == step_num+1) {
				long now = System.currentTimeMillis();
				long elapsed = now - start_time;
				// Estimated length is dwell plus ramp, in milliseconds, e.g. 60 s dwell + 1.5 s
				// ramp = 61500 ms. Then 30750 ms elapsed gives 50 %. The cap at 99 leaves 100 to
				// the case where the tester reports another step.
				double total_step_time = user_terminated ? 9999.0 : dwell_time;
				if (ramp_units == RAMP_IS_TIME)
					total_step_time += ramp_setting;
				else
					total_step_time += test_voltage / ramp_setting;
				total_step_time *= 1000.0;
				double p = 100.0*elapsed/total_step_time;
				r.progress = (int)p;
				if (r.progress >= 100)
					r.progress = 99;
				int phase = Integer.parseInt(f[0]);
				// Live metrics are filled only for phases 1 to 3; in other phases r.metrics keeps
				// whatever StepStatus starts with.
				if ((phase >= 1) && (phase <= 3)) {
					r.metrics = new float[3];
					r.metrics[0] = Utils.parseFloat(f[1]);
					r.metrics[1] = Utils.parseFloat(f[2]);
					r.metrics[2] = Utils.parseFloat(f[3]);
				}
			} else
				r.progress = 100;
		}
		return r;
	}
	
	
	//
	// Tell the core if it needs to 'continue' this step in case it was manually terminated.
	//

	public boolean needsContinue() {
		// Returns the user_terminated flag, so a step with no fixed dwell is reported as needing a
		// continue.
		if (user_terminated == true)
			return true;
		return false;
	}
	
	
	//
	// Return the CSV format line for this step.
	//

	public String makeCsv(TesterSettings ts, String steprslt) {
		String rtn, arc;
		if (steprslt != null) {
			// Column order here mirrors the template branch below, so a header line can serve
			// both.
			String[] rslts = steprslt.split(",", -1);
			// Initialized from the actual results
			if (arc_settings.enabled)
				arc = "" + (arc_settings.arc_detection_limit/1000.0) + "," + arc_settings.arc_detection_period + "," + rslts[15] + "," + rslts[16] + "," + rslts[17] + "," + rslts[18];
			else
				arc = ",,,,,";
			// When the step was user terminated, the dwell column holds the measured time from
			// result field 1 instead of the set dwell.
			rtn = ((user_terminated) ? rslts[1] : dwell_time) + ","		// Dwell Time
				+ test_voltage + ","			// Target Voltage
				+ rslts[3] + ","				// Actual Voltage
				+ test_frequency + ","			// Frequency
				+ breakdown_limit + ","			// Breakdown Setting
				+ rslts[5] + ","				// Breakdown Result
				+ checkKeyword(leakage_check1) + ","	// Check Type
				+ (no_maximum_limit1 ? "" : maximum_leakage_limit1) + ","		// Max
				+ minimum_leakage_limit1 + ","		// Min
				+ rslts[7] + ","				// Max Leakage Result
				+ rslts[8] + ","				// Min Leakage Result
				+ rslts[9] + ","				// Avg Leakage Result
				+ rslts[10] + ","				// Final Leakage Result
				+ checkKeyword(leakage_check2) + ","	// Check Type
				+ (no_maximum_limit2 ? "" : maximum_leakage_limit2) + ","		// Max
				+ minimum_leakage_limit2 + ","		// Min
				+ rslts[11] + ","				// Max Leakage Result
				+ rslts[12] + ","				// Min Leakage Result
				+ rslts[13] + ","				// Avg Leakage Result
				+ rslts[14] + ","				// Final Leakage Result
				+ arc;							// Arc settings/results
		} else {
			// Initialized from the settings
			if (arc_settings.enabled)
				arc = "" + (arc_settings.arc_detection_limit/1000.0) + "," + arc_settings.arc_detection_period + ",,,,";
			else
				arc = ",,,,,";
			// Template row built before any result exists: set values are filled in and every
			// result column is left empty.
			rtn = ((user_terminated) ? "" : dwell_time) + ","		// Dwell Time
				+ test_voltage + ","			// Target Voltage
				+ "" + ","						// Actual Voltage
				+ test_frequency + ","			// Frequency
				+ breakdown_limit + ","			// Breakdown Setting
				+ "" + ","						// Breakdown Result
				+ checkKeyword(leakage_check1) + ","	// Check Type
				+ (no_maximum_limit1 ? "" : maximum_leakage_limit1) + ","		// Max
				+ minimum_leakage_limit1 + ","		// Min
				+ "" + ","				// Max Leakage Result
				+ "" + ","				// Min Leakage Result
				+ "" + ","				// Avg Leakage Result
				+ "" + ","				// Final Leakage Result
				+ checkKeyword(leakage_check2) + ","	// Check Type
				+ (no_maximum_limit2 ? ""  : maximum_leakage_limit2) + ","		// Max
				+ minimum_leakage_limit2 + ","		// Min
				+ "" + ","				// Max Leakage Result
				+ "" + ","				// Min Leakage Result
				+ "" + ","				// Avg Leakage Result
				+ "" + ","				// Final Leakage Result
				+ arc;							// Arc settings/results
		}
		return rtn;
	}
	
	
	//
	// Return the report summary lines for this step.
	//

	public String[] report(TesterSettings ts, String steprslt, ReportSettings.detail_level_t level) {
		// brief gives 1 line; normal gives 4 and full gives 5, each plus one arc line when arc is
		// enabled. Any other level leaves only the title line.
		String[] rslts = steprslt.split(",", -1);
		String[] rpt = null;
		int num_lines = 0;
		int do_arc = 0;
		switch (level) {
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
		default:
			break;
		}
		rpt = new String[num_lines+do_arc];
		if (!user_terminated)
			rpt[0] = "ACW @ " + test_voltage + "V/" + test_frequency + "Hz for " + dwell_time + "s";
		else
			rpt[0] = "ACW @ " + test_voltage + "V/" + test_frequency + "Hz for " + rslts[1] + "s";
		switch (level) {
		case normal:
			// Turns the 0/1 arc flag into the index of the last slot (4 here, 5 in the full case),
			// so the arc line is appended after the leakage lines.
			do_arc *= 4;
			rpt[1] = "Breakdown: " + SiTools.toString(rslts[5], "A") + " @ " + SiTools.toString(rslts[3], "V") + " (" + SiTools.toString(breakdown_limit, "A") + " limit)";
			if (leakage_check1 != hipot_check_t.check_NONE) {
				String ll, lu;
				switch (leakage_check1) {
				case check_RMSA:
					ll = "RMS";
					lu = "A";
					break;
				case check_INPHSA:
					ll = "INPHS";
					lu = "A";
					break;
				case check_QUADA:
					ll = "QUAD";
					lu = "A";
					break;
				case check_RMSO:
					ll = "Ohms";
					lu = "\u2126";
					break;
				case check_INPHSO:
					ll = "INPHS";
					lu = "\u2126";
					break;
				case check_QUADO:
					ll = "QUAD";
					lu = "\u2126";
					break;
				default:
					ll = "RMS";
					lu = "A";
					break;
				}
				String min = SiTools.toString(minimum_leakage_limit1, lu);
				String max;
				if (no_maximum_limit1)
					max = "\u221E";
				else
					max = SiTools.toString(maximum_leakage_limit1, lu);
				// Reads field 8 before field 7, printing the minimum result first and then the
				// maximum.
				rpt[2] = "Leakage #1: " + ll + " " + SiTools.toString(rslts[8], lu) + " to " + SiTools.toString(rslts[7], lu) + " (" + min + " to " + max + " limits)";
			} else
				rpt[2] = "Leakage #1: not checked";
			if (leakage_check2 != hipot_check_t.check_NONE) {
				String ll, lu;
				switch (leakage_check2) {
				case check_RMSA:
					ll = "RMS";
					lu = "A";
					break;
				case check_INPHSA:
					ll = "INPHS";
					lu = "A";
					break;
				case check_QUADA:
					ll = "QUAD";
					lu = "A";
					break;
				case check_RMSO:
					ll = "Ohms";
					lu = "\u2126";
					break;
				case check_INPHSO:
					ll = "INPHS";
					lu = "\u2126";
					break;
				case check_QUADO:
					ll = "QUAD";
					lu = "\u2126";
					break;
				default:
					ll = "RMS";
					lu = "A";
					break;
				}
				String min = SiTools.toString(minimum_leakage_limit2, lu);
				String max;
				if (no_maximum_limit2)
					max = "\u221E";
				else
					max = SiTools.toString(maximum_leakage_limit2, lu);
				rpt[3] = "Leakage #2: " + ll + " " + SiTools.toString(rslts[12], lu) + " to " + SiTools.toString(rslts[11], lu) + " (" + min + " to " + max + " limits)";
			} else
				rpt[3] = "Leakage #2: not checked";
			break;
		case full:
		case full_plus_charts_wide:
		case full_plus_charts_tall:
			do_arc *= 5;
			// Shows the raw ramp setting with its unit, not the converted seconds used in addStep.
			rpt[1] = "Ramp: " + ramp_setting + ((ramp_units == RAMP_IS_TIME) ? "s" : "V/s") + ", Discharge: " + dischargeKeyword(discharge_ramp_type);
			rpt[2] = "Breakdown: " + SiTools.toString(rslts[5], "A") + " @ " + SiTools.toString(rslts[3], "V") + " (" + SiTools.toString(breakdown_limit, "A") + " limit)";
			if (leakage_check1 != hipot_check_t.check_NONE) {
				String ll, lu;
				switch (leakage_check1) {
				case check_RMSA:
					ll = "RMS";
					lu = "A";
					break;
				case check_INPHSA:
					ll = "INPHS";
					lu = "A";
					break;
				case check_QUADA:
					ll = "QUAD";
					lu = "A";
					break;
				case check_RMSO:
					ll = "Ohms";
					lu = "\u2126";
					break;
				case check_INPHSO:
					ll = "INPHS";
					lu = "\u2126";
					break;
				case check_QUADO:
					ll = "QUAD";
					lu = "\u2126";
					break;
				default:
					ll = "RMS";
					lu = "A";
					break;
				}
				String min = SiTools.toString(minimum_leakage_limit1, lu);
				String max;
				if (no_maximum_limit1)
					max = "\u221E";
				else
					max = SiTools.toString(maximum_leakage_limit1, lu);
				rpt[3] = "Leakage #1: " + ll + " " + SiTools.toString(rslts[8], lu) + " to " + SiTools.toString(rslts[7], lu) + ", Avg:" + SiTools.toString(rslts[9], lu) + ", Final:" + SiTools.toString(rslts[10], lu) + " (" + min + " to " + max + " limits)";
			} else
				rpt[3] = "Leakage #1: not checked";
			if (leakage_check2 != hipot_check_t.check_NONE) {
				String ll, lu;
				switch (leakage_check2) {
				case check_RMSA:
					ll = "RMS";
					lu = "A";
					break;
				case check_INPHSA:
					ll = "INPHS";
					lu = "A";
					break;
				case check_QUADA:
					ll = "QUAD";
					lu = "A";
					break;
				case check_RMSO:
					ll = "Ohms";
					lu = "\u2126";
					break;
				case check_INPHSO:
					ll = "INPHS";
					lu = "\u2126";
					break;
				case check_QUADO:
					ll = "QUAD";
					lu = "\u2126";
					break;
				default:
					ll = "RMS";
					lu = "A";
					break;
				}
				String min = SiTools.toString(minimum_leakage_limit2, lu);
				String max;
				if (no_maximum_limit2)
					max = "\u221E";
				else
					max = SiTools.toString(maximum_leakage_limit2, lu);
				rpt[4] = "Leakage #2: " + ll + " " + SiTools.toString(rslts[12], lu) + " to " + SiTools.toString(rslts[11], lu) + ", Avg:" + SiTools.toString(rslts[13], lu) + ", Final:" + SiTools.toString(rslts[14], lu) + " (" + min + " to " + max + " limits)";
			} else
				rpt[4] = "Leakage #2: not checked";
			break;
		}
		// Arc results print minimum (16) to maximum (15), then average and final; the limit is
		// shown in mA and the period in us as entered.
		if (do_arc != 0)
			rpt[do_arc] = "ARC: " + SiTools.toString(rslts[16], "A") + " to " + SiTools.toString(rslts[15], "A") + ", Avg:" + SiTools.toString(rslts[17], "A") + ", Final:" + SiTools.toString(rslts[18], "A") +" (Limit " + arc_settings.arc_detection_limit + "mA for " + arc_settings.arc_detection_period + "us)";
		return rpt;
	}	
	
	
	//
	// Return the report template for this step.
	//

	public String[] report(TesterSettings ts, ReportSettings.detail_level_t level) {
		String[] rpt = null;
		int num_lines = 0;
		int do_arc = 0;
		switch (level) {
		// Unlike the results report, normal falls into the full case here, so the template always
		// has 5 lines (6 with arc) unless brief is chosen.
		case brief:
			num_lines = 1;
			break;
		case normal:
		default:
		case full:
		case full_plus_charts_wide:
		case full_plus_charts_tall:
			num_lines = 5;
			if (arc_settings.enabled)
				do_arc = 1;
			break;
		}
		rpt = new String[num_lines+do_arc];
		if (!user_terminated)
			rpt[0] = "ACW @ " + test_voltage + "V/" + test_frequency + "Hz for " + dwell_time + "s";
		else
			rpt[0] = "ACW @ " + test_voltage + "V/" + test_frequency + "Hz user terminated";
		// brief stops after the title line, so the array has one element and none of the slots
		// below are filled.
		if (level == ReportSettings.detail_level_t.brief)
			return rpt;
		// Places the arc line at index 5, after the two leakage lines.
		do_arc *= 5;
		rpt[1] = "Ramp: " + ramp_setting + ((ramp_units == RAMP_IS_TIME) ? "s" : "V/s") + ", Discharge: " + dischargeKeyword(discharge_ramp_type);
		rpt[2] = "Breakdown: " + SiTools.toString(breakdown_limit, "A") + " limit";
		if (leakage_check1 != hipot_check_t.check_NONE) {
			String ll, lu;
			switch (leakage_check1) {
			case check_RMSA:
				ll = "RMS";
				lu = "A";
				break;
			case check_INPHSA:
				ll = "INPHS";
				lu = "A";
				break;
			case check_QUADA:
				ll = "QUAD";
				lu = "A";
				break;
			case check_RMSO:
				ll = "Ohms";
				lu = "\u2126";
				break;
			case check_INPHSO:
				ll = "INPHS";
				lu = "\u2126";
				break;
			case check_QUADO:
				ll = "QUAD";
				lu = "\u2126";
				break;
			default:
				ll = "RMS";
				lu = "A";
				break;
			}
			String min = SiTools.toString(minimum_leakage_limit1, lu);
			String max;
			if (no_maximum_limit1)
				max = "\u221E";
			else
				max = SiTools.toString(maximum_leakage_limit1, lu);
			rpt[3] = "Leakage #1: " + ll + " " + min + " to " + max;
		} else
			rpt[3] = "Leakage #1: not checked";
		if (leakage_check2 != hipot_check_t.check_NONE) {
			String ll, lu;
			switch (leakage_check2) {
			case check_RMSA:
				ll = "RMS";
				lu = "A";
				break;
			case check_INPHSA:
				ll = "INPHS";
				lu = "A";
				break;
			case check_QUADA:
				ll = "QUAD";
				lu = "A";
				break;
			case check_RMSO:
				ll = "Ohms";
				lu = "\u2126";
				break;
			case check_INPHSO:
				ll = "INPHS";
				lu = "\u2126";
				break;
			case check_QUADO:
				ll = "QUAD";
				lu = "\u2126";
				break;
			default:
				ll = "RMS";
				lu = "A";
				break;
			}
			String min = SiTools.toString(minimum_leakage_limit2, lu);
			String max;
			if (no_maximum_limit2)
				max = "\u221E";
			else
				max = SiTools.toString(maximum_leakage_limit2, lu);
			rpt[4] = "Leakage #2: " + ll + " " + min + " to " + max;
		} else
			rpt[4] = "Leakage #2: not checked";
		if (do_arc != 0)
			rpt[do_arc] = "ARC: Limit " + arc_settings.arc_detection_limit + "mA for " + arc_settings.arc_detection_period + "us";
		return rpt;
	}	

	
	//
	// Unpack this step settings from a Quicktest-formatted CSV string
	//
	
	public void importQt(String csv_data) {
		// Field 0 is not read. Field 3 set to Y selects ramp time, and any other value selects
		// ramp rate.
		String[] settings = csv_data.split(",", -1);
		test_voltage = Double.parseDouble(settings[1]);
		test_frequency = Double.parseDouble(settings[2]);
		ramp_units = (settings[3].equals("Y")) ? RAMP_IS_TIME : RAMP_IS_RATE;
		ramp_setting = Double.parseDouble(settings[4]);
		dwell_time = Double.parseDouble(settings[5]);
		// An unrecognised discharge text leaves discharge_ramp_type unchanged.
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
		if (settings[8].equals("Y")) {
			// Only RMS, INPHS and QUAD are mapped, all to the amp variants; any other text keeps
			// the previous check.
			switch (settings[9]) {
			case "RMS":
				leakage_check1 = hipot_check_t.check_RMSA;
				break;
			case "INPHS":
				leakage_check1 = hipot_check_t.check_INPHSA;
				break;
			case "QUAD":
				leakage_check1 = hipot_check_t.check_QUADA;
				break;
			}
		} else
			leakage_check1 = hipot_check_t.check_NONE;
		// Limits arrive as mantissa plus a shared power-of-ten exponent, e.g. 25 with exponent -6
		// gives 25e-6 (25 µA).
		minimum_leakage_limit1 = Double.parseDouble(settings[10]) * Math.pow(10.0, Double.parseDouble(settings[12]));
		maximum_leakage_limit1 = Double.parseDouble(settings[11]) * Math.pow(10.0, Double.parseDouble(settings[12]));
		if (settings[13].equals("Y")) {
			switch (settings[14]) {
			case "RMS":
				leakage_check2 = hipot_check_t.check_RMSA;
				break;
			case "INPHS":
				leakage_check2 = hipot_check_t.check_INPHSA;
				break;
			case "QUAD":
				leakage_check2 = hipot_check_t.check_QUADA;
				break;
			}
		} else
			leakage_check2 = hipot_check_t.check_NONE;
		minimum_leakage_limit2 = Double.parseDouble(settings[15]) * Math.pow(10.0, Double.parseDouble(settings[17]));
		maximum_leakage_limit2 = Double.parseDouble(settings[16]) * Math.pow(10.0, Double.parseDouble(settings[17]));
		arc_settings.enabled = settings[18].equals("Y");
		// Integer.valueOf throws NumberFormatException if the arc fields are not whole numbers,
		// leaving earlier fields already assigned.
		arc_settings.arc_detection_limit = Integer.valueOf(settings[19]);		
		arc_settings.arc_detection_period = Integer.valueOf(settings[20]);		
		continue_on_failure = settings[21].equals("Y");
		// Y in field 22 selects grounded, and anything else selects isolated.
		grounding = (settings[22].equals("Y")) ? GROUND_GROUNDED : GROUND_ISOLATED;
		use_ac30 = settings[23].equals("Y");
		// The step name is optional; rows with only 24 fields keep the current name.
		if (settings.length > 24)
			name = settings[24];
	}
}
