/*
 * Holds the settings of a step that applies a test voltage and reads back volts and ohms. addStep
 * turns those settings into a positional "add,IR" command. monitor polls the running step through
 * io_handle for progress and live metrics. extractFinal, makeCsv and report(ts, steprslt, level)
 * parse the comma-separated step result by position: field 1 is the actual time when
 * user_terminated, 3 the drive volts, 4 the highest breakdown and 5 the leakage ohms. importQt
 * fills the same fields from a CSV line, so the editor, the command builder and the reports all
 * read this shared state.
 */
import org.eclipse.swt.widgets.Composite;

public class V7xIR extends TestStep {

	String id = "IR";

	double		test_voltage = 1000; // V
	double		dwell_time   = 60; // seconds
	boolean user_terminated = false;
	double 		pre_check_delay = 0; // seconds
	boolean no_maximum_limit = false;
	double 	minimum_leakage_limit = 1e8; // Ohms
	double 	maximum_leakage_limit = 10e9; // Ohms
	/**
	 * The constructor sets this to GROUND_ISOLATED; any other value makes addStep emit "gnd", and
	 * importQt sets GROUND_GROUNDED when field 8 is "Y".
	 */
	int 	grounding; // 2 = no "gnd" flag sent
	boolean is_capacitive = false;
	
	public V7xIR() { grounding = GROUND_ISOLATED; }
	
	@Override
	public String getType() { return id; }

	@Override
	public Composite editor(Composite parent, TesterSettings tester) {
		return V7xIR_Edit.editor(parent, tester, this);
	}

	@Override
	public void fetch() { V7xIR_Edit.fetch(this); }	

	@Override
	public String addStep(TesterSettings settings, Tester tester) {
		// Fields are positional, so optional ones become empty instead of being dropped; with the
		// defaults this gives "add,IR,1000.0,60.0,0.0,1.0E8,1.0E10,,", and user_terminated or
		// no_maximum_limit blank the dwell or maximum field.
		String command = "add,IR," + test_voltage + "," + (user_terminated ? "" : dwell_time) + "," + pre_check_delay + "," + 
				minimum_leakage_limit + "," + (no_maximum_limit ? "" : maximum_leakage_limit) + "," +
				(this.grounding == GROUND_ISOLATED ? "" : "gnd") + "," +
				(is_capacitive ? "cap" : "");
		return command;
	}

	@Override
	public String stepSummary() {
		return "IR:" + test_voltage + "V";
	}

	@Override
	public String[][] labels() {
		return new String[][]{{"Drive","Volts", "V"},{"Leakage","Ohms","\u2126"}};
	}

	@Override
	public float[] extractFinal(String steprslt) { // After step complete, returns graphable final / summary
		float[] rslts = new float[2];
		String[] f = steprslt.split(",");
		// Needs at least six numeric-capable fields; a shorter or non-numeric result throws.
		rslts[0] = Float.parseFloat(f[3]); // Drive (V)
		rslts[1] = Float.parseFloat(f[5]); // Leakage (Ohms)
		return rslts;
	}

	@Override
	public StepStatus monitor(Interface io_handle,long start_time) { // returns the status
		StepStatus r = new StepStatus();

		// Three queries go in one command, and the reply is read as volts,ohms,step.
		io_handle.sendCommand("measrslt?,volts;measrslt?,ohms;step?"); // current results
		String response = io_handle.getResponse(100);
		// A null reply marks the step as error and leaves progress and metrics unset.
		if (response == null) {	r.status = step_status_t.error;	} else {
			System.out.println(id + ":" + response);
			String[] f = response.split(",");
			// volts,ohms,step
			int reported_step = Integer.parseInt(f[2]);
			// Only a reported step equal to step_num+1 counts as this step running; any other
			// nonzero step sets progress to 100 without setting done.
			if (reported_step == 0) {
				r.status = step_status_t.done;
			} else if (reported_step == this.step_num+1) {
				// Get the completion percent
				long now = System.currentTimeMillis();
				long elapsed = (now - start_time);
				double total_step_time = user_terminated ? 9999 : dwell_time; //  Not really
				// Example: a dwell of 60 s with 30000 ms elapsed gives 100*30000/60000 = 50; for
				// user-terminated steps the divisor is 9999000 ms, so progress climbs very slowly.
				double p = 100*elapsed/(total_step_time*1000);
				r.progress = (int)p;
				// Capped at 99 so that only the done status, not elapsed time, signals completion.
				if (r.progress >= 100) r.progress = 99; // 100% only when done...
				// Extract Metrics
				r.metrics = new float[2];
				r.metrics[0] = Float.parseFloat(f[0]);	// Volts
				r.metrics[1] = Float.parseFloat(f[1]);	// Ohms
			} else {
				r.progress = 100; // idle -must be after the step
			}
		} 
		return r;
	}
	
	@Override
	public boolean needsContinue() { // Yes if the step is user terminated
		if (user_terminated) return true;
		return false;
	}

	@Override
	public String makeCsv(TesterSettings ts, String steprslt) {
		String r_1 = "";
		String r_3 = "";
		String r_4 = "";
		String r_5 = "";

		// With a null result the measured columns stay empty while the setting columns are still
		// filled.
		if (steprslt != null) {
			String[] rslts = steprslt.split(",");
			r_1 = rslts[1];
			r_3 = rslts[3];
			r_4 = rslts[4];
			r_5 = rslts[5];
		}


		
		// The nine columns line up with the fourth through twelfth headings of
		// V7xTester.csvStepHeading; frequency and ARC limit are always empty for this step.
		String csv = (user_terminated ? r_1 : dwell_time) + "," // 1 Actual/Test Dwell Time 
				+ test_voltage + "," // 2 Test voltage
				+ r_3 + "," // 3 Actual voltage
				+ "" + "," // 4 Frequency
				+ minimum_leakage_limit + "," // 5 Minimum leakage limit
				+ (no_maximum_limit ? "" : maximum_leakage_limit) + "," // 6 Maximum leakage limit
				+ r_5 + "," // 7 Leakage 
				+ r_4 + "," // 8 Highest breakdown
				+ "" + "," // 9 ARC limit
				;

		return csv;
	}

	@Override
	public String[] report(TesterSettings ts, String steprslt, ReportSettings.detail_level_t level) { // Individual report
		// Unlike makeCsv, steprslt must be non-null here; for user-terminated steps, field 1
		// supplies the time shown.
		String[] rslts = steprslt.split(",");
		String[] rpt = null;
		int num_lines = 0;
		
		// brief yields one line and the other listed levels yield three, matching the rpt indexes
		// filled below.
		switch (level) {
		case brief: num_lines = 1; break;
		case normal:
		case full:
		case full_plus_charts_wide:
		case full_plus_charts_tall: num_lines = 3; break;
		}

		rpt = new String[num_lines];

		
		String delay = pre_check_delay > 0 ? "  Delay " + pre_check_delay + "s" : ""; 
		if (!user_terminated) {
				rpt[0] = "IR @ " + test_voltage + "V for " + dwell_time + "s" + delay;
		} else {
			rpt[0] = "IR @ " + test_voltage + "V for " + rslts[1] + "s" + delay; // from seq step
		}

		// Limits are shown with SI prefixes in ohms; with no_maximum_limit only the minimum
		// appears.
		String limits;
		if (no_maximum_limit) {
			limits = SiTools.toString(minimum_leakage_limit, "\u2126") + " minimum limit";
		} else {
			limits = SiTools.toString(minimum_leakage_limit, "\u2126") + " to " + SiTools.toString(maximum_leakage_limit, "\u2126");
		}
		
		switch (level) {
		case brief: 
			break;
		case normal:
		case full:
		case full_plus_charts_wide:
		case full_plus_charts_tall: 
			rpt[1] = "Leakage: " + SiTools.toString(rslts[5], "\u2126") + " (" + limits + ")";
			rpt[2] = "Highest breakdown: " + SiTools.toString(rslts[4],"Apk");
			break;
		}
		
		return rpt;
	}

	@Override
	public String[] report(TesterSettings ts, ReportSettings.detail_level_t level) { // As defined
		// Describes the configured step without results, so a user-terminated step shows text
		// instead of a time.
		String[] rpt = null;
		int num_lines = 0;
		
		switch (level) {
		case brief: num_lines = 1; break;
		default: num_lines = 2; break;
		}

		rpt = new String[num_lines];
		
		String delay = pre_check_delay > 0 ? "  Delay " + pre_check_delay + "s" : ""; 
		if (!user_terminated) {
				rpt[0] = "IR @ " + test_voltage + "V for " + dwell_time + "s" + delay;
		} else {
			rpt[0] = "IR @ " + test_voltage + "V" + " user terminated" + delay;
		}
		
		if (level != ReportSettings.detail_level_t.brief) {
			String limits;
			if (no_maximum_limit) {
				limits = SiTools.toString(minimum_leakage_limit, "\u2126") + " minimum limit";				
			} else {
				limits = SiTools.toString(minimum_leakage_limit, "\u2126") + " to " + SiTools.toString(maximum_leakage_limit, "\u2126");
			}
			rpt[1] = "Load: " + limits;
		}
		
		return rpt;
	}


	
	@Override
	public void importQt(String csv_data) {
		// Field 0 is not read; 4 and 5 are mantissas sharing the exponent in field 6, 7 to 9 are Y
		// flags, and a name is taken only if field 10 exists.
		String settings[] = csv_data.split(",");
		test_voltage = Double.parseDouble(settings[1]);
		dwell_time = Double.parseDouble(settings[2]);
		pre_check_delay = Double.parseDouble(settings[3]);
		// Example: a mantissa of "5" with exponent "8" gives 5e8 ohms.
		minimum_leakage_limit = Double.parseDouble(settings[4]) * Math.pow(10.0, Double.parseDouble(settings[6]));
		maximum_leakage_limit = Double.parseDouble(settings[5]) * Math.pow(10.0, Double.parseDouble(settings[6]));
		// The match is exact, so any text other than "Y", including "y", counts as no.
		no_maximum_limit = settings[7].equals("Y");
		grounding = settings[8].equals("Y") ? GROUND_GROUNDED : GROUND_ISOLATED;
		is_capacitive = settings[9].equals("Y");
		if (settings.length > 10) name = settings[10];

	}


}
