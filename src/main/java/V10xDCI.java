/*
 * Defines a test step of type DCI that sends a leakage-current test to a tester and reads its
 * results back. addStep builds the comma-separated "add,DCI,..." command from the fields, and
 * monitor polls the tester while that step runs. extractFinal, makeCsv and report index the same
 * comma-separated step result string by fixed field positions. importQt fills the same fields from
 * a comma-separated settings row, and editor and fetch pass this object to V10xDCI_Edit.
 */
import org.eclipse.swt.widgets.Composite;

public class V10xDCI extends TestStep {

	String id = "DCI";

	double test_time = 45.0;
	boolean user_terminated = false;
	double delay_time = 0.0;
	double minimum_leakage_current_limit = 0.0;
	/**
	 * Leakage limits are in amps, as report prints them with the "A" unit.
	 */
	double maximum_leakage_current_limit = 0.0001;

	ArcSettings arc_settings = new ArcSettings();
	double lead_compensation = 0.0;

	public String getType() {
		return id;
	}

	public Composite editor(Composite parent, TesterSettings tester) {
		return V10xDCI_Edit.editor(parent, tester, this);
	}

	public void fetch( ) {
		V10xDCI_Edit.fetch(this);
	}

	public String addStep(TesterSettings settings, Tester tester) {
			
		// The default "," gives two empty fields, the same count as period and limit, so the abort
		// keyword keeps its position in the command.
		String arc = ",";
		if (arc_settings.enabled) {
			arc = arc_settings.arc_detection_period + "," +arc_settings.arc_detection_limit;
		}
		
		// Example: 45 s, no delay, limits 0 and 0.0001, arc off gives
		// "add,DCI,45.0,0.0,0.0,1.0E-4,,," followed by abortKeyword(). When user_terminated is
		// set, the time field is left empty.
		String command = "add,DCI,"
			+ (user_terminated ? "" : test_time)  +","
			+ delay_time  +","
			+ minimum_leakage_current_limit  +","
			+ maximum_leakage_current_limit  +","
			+ arc  +","
			+ abortKeyword() ;
	
		// Lead compensation is sent only when it is nonzero, as one extra trailing field.
		if (lead_compensation != 0.0)
			command += "," + lead_compensation;

		return command;
	}

	public String stepSummary() {

		return "DCI";
	}


	// Units for results
	public String[][] labels( ) {
		return new String[][] {{"Voltage", "Volts", "V"},
				{"Leakage", "Amps", "A"},};
	}

	public float[] extractFinal(String steprslt)
	{
		float[] rslts = new float[2];
		// Nothing checks the field count, so a result with fewer than ten fields throws an index
		// exception.
		String[] f = steprslt.split(",");
		// Field 3 is the voltage and field 9 the average leakage of the step result, as in the
		// other steps.
		rslts[0] = Float.parseFloat(f[3]);
		rslts[1] = Float.parseFloat(f[9]);

		return rslts;
	}

	public StepStatus monitor(Interface io_handle, long start_time)
	{
		StepStatus r = new StepStatus(2);

		// Three queries go out in one send, so the reply is expected as voltage, current and step
		// number separated by ';'.
		io_handle.sendCommand("measrslt?,volts;measrslt?,amps;step?");
		String response = io_handle.getResponse(100);

		if (response == null) {
			r.status = step_status_t.error;
		} else {			
			// <voltage>;<current>;<step#>
			
			String[] f = response.split(";");

			// Step 0 marks the run as finished, and step_num + 1 marks this step as running. Any
			// other step number means the tester has moved past this step, so progress is reported
			// as 100.
			int reported_step = Integer.parseInt(f[2]);

			if (reported_step == 0) {
				r.status = step_status_t.done;

			} else if (reported_step == this.step_num + 1) {			
				// In progress look at time compared to expected time
				long now = System.currentTimeMillis(); 
				long elapsed = now - start_time;
				
				// A user-terminated step has no set length, so 9999 s is used as its nominal
				// length. Example: 45 s with 9000 ms elapsed gives 100 * 9000 / 45000 = 20
				// percent.
				double total_step_time = user_terminated ? 9999.0 : this.test_time;
				total_step_time *= 1000.0; // Convert to ms

				double p = 100.0 * elapsed / total_step_time;
				r.progress = (int) p;

				if (r.progress >= 100) {
					// Hold at 99% until the step is reported finished
					r.progress = 99;
				}

				r.metrics[0] = Float.parseFloat(f[0]);
				r.metrics[1] = Float.parseFloat(f[1]);

			} else {
				r.progress = 100;
			}
		}
		return r;
	}

	/**
	 * Returns user_terminated: only a step without a set time asks to be continued.
	 */
	public boolean needsContinue() {
		if (user_terminated)
			return true;
		else
			return false;
	}

	public String makeCsv(TesterSettings ts, String steprslt) {
		String csv;

		if (steprslt != null)
		{
			// Result available so show measured time
			String[] rslts = steprslt.split(",");

			String arc;
			if (arc_settings.enabled) {
				// The limit is divided by 1000, which turns the mA value that report labels into
				// amps. Result fields 15 to 18 hold the arc readings.
				arc = (arc_settings.arc_detection_limit / 1000.0) + "," + 
				arc_settings.arc_detection_period  + "," +
				rslts[15] + "," + rslts[16] + "," + rslts[17] + "," + rslts[18];
			} else {
				arc = ",,,,,";
			}

			// A user-terminated step takes its time from result field 1. Fields 7 to 10 are the
			// leakage readings that report calls the range, Avg and Final.
			csv = (user_terminated ? rslts[1] : test_time)  + "," // time
								+","
								+","
								+","
								+","
								+","
								+"AMPS,"
								+maximum_leakage_current_limit  + ","
								+minimum_leakage_current_limit  + ","
								+rslts[7] + ","
								+rslts[8] + ","
								+rslts[9] + ","
								+rslts[10] + ","
								+","
								+","  + ","
								+","
								+","
								+","
								+","
								+arc;
		} else {
			String arc;
			if (arc_settings.enabled) {
				arc = (arc_settings.arc_detection_limit / 1000.0) + "," + 
				arc_settings.arc_detection_period  + "," +
				"" + "," + "" + "," + "" + "," + "";
			} else {
				arc = ",,,,,";
			}
			
			// Without a result, the row keeps the same column layout with blank measurement
			// columns, so rows with and without results line up.
			csv = (user_terminated ? "" : test_time)  + "," // time
					+","
					+","
					+","
					+","
					+","
					+"AMPS,"
					+maximum_leakage_current_limit  + ","
					+minimum_leakage_current_limit  + ","
					+","
					+","                     
					+","                       
					+","                       
					+","                      
					+","               
					+","  + ""
					+","
					+","
					+","
					+","
					+arc;
		}
		
		return csv;
		}


	public String[] report(TesterSettings ts, String steprslt, ReportSettings.detail_level_t level) {
		String[] rslts = steprslt.split(",");

		String[] rpt = null;

		int num_lines = 0;
		int do_arc = 0; // 1 if arc is enabled
		switch (level) {
		case brief:
			num_lines = 1;
			break;

		case normal:
		case full:
		case full_plus_charts_wide:
		case full_plus_charts_tall:
			num_lines = 2;
			if (arc_settings.enabled) {
				do_arc = 1;
			}
			break;
		}

		// The array holds one line for brief, or two plus one for arc. do_arc is later doubled to
		// 2 so that it also indexes the ARC line. Brief never sets do_arc, so it gets no arc line.
		rpt = new String[num_lines + do_arc];
		if (!user_terminated) {
			rpt[0] = "DCI for " + test_time + "s";			
		} else {
			rpt[0] =  "DCI for " + rslts[1] + "s";
		}

		switch (level) {
		case normal:
			do_arc *= 2;
			rpt[1] = "Leakage: "+ SiTools.toString(rslts[8], "A") + " to " + SiTools.toString(rslts[7], "A") +
					" (" + SiTools.toString(minimum_leakage_current_limit,"A") + " to " + SiTools.toString(maximum_leakage_current_limit,"A") + " limits)";
			break;

		case full:
		case full_plus_charts_wide:
		case full_plus_charts_tall:
			do_arc *= 2;
			rpt[1] = "Leakage: "+ SiTools.toString(rslts[8], "A") + " to " + SiTools.toString(rslts[7], "A") 
				+ ", Avg:" + SiTools.toString(rslts[9], "A") + ", Final:" + SiTools.toString(rslts[10], "A")
				+" (" + SiTools.toString(minimum_leakage_current_limit,"A") + " to " + SiTools.toString(maximum_leakage_current_limit,"A") + " limits)";
			break;
		}

		if (do_arc != 0) {
			rpt[do_arc] = "ARC: " + SiTools.toString(rslts[16], "A") + " to " + SiTools.toString(rslts[15], "A") + 
					", Avg:" + SiTools.toString(rslts[17], "A") + ", Final:" + SiTools.toString(rslts[18], "A") + 
					" (Limit " + arc_settings.arc_detection_limit + "mA for " + arc_settings.arc_detection_period + "us)";
		}
		return rpt;
	}

	/**
	 * Describes the configured limits only, with no measurements, so it needs no step result.
	 */
	public String[] report(TesterSettings ts, ReportSettings.detail_level_t level) {
		String[] rpt = null;
		int num_lines = 0;
		int do_arc = 0; // 1 if arc is enabled
		switch (level) {
		case brief:
			num_lines = 1;
			break;
		default:
			num_lines = 2;
			if (arc_settings.enabled) {
				do_arc = 1;
			}
			break;
		}
		rpt = new String[num_lines + do_arc];

		if (!user_terminated) {
			rpt[0] = "DCI for " + test_time + "s";			
		} else {
			rpt[0] =  "DCI user terminated";
		}
		if (level != ReportSettings.detail_level_t.brief) {
			do_arc *= 2;
			rpt[1] = "Leakage: "+ SiTools.toString(minimum_leakage_current_limit, "A") + " to " + SiTools.toString(maximum_leakage_current_limit,"A");
			if (do_arc != 0) rpt[do_arc] = "ARC: Limit " + arc_settings.arc_detection_limit + "mA for " + arc_settings.arc_detection_period + "us";
		}

		return rpt;
	}

	@SuppressWarnings("deprecation")
	public void importQt(String csv_data)
	{
		String[] settings = csv_data.split(String.valueOf(','));
		test_time = Double.parseDouble(settings[2]);
		delay_time = Double.parseDouble(settings[3]);
		// Fields 4 and 5 are mantissas scaled by the power of ten in field 6. For example, 5 with
		// exponent -6 gives about 5e-6 A.
		minimum_leakage_current_limit = Double.parseDouble(settings[4]) * Math.pow(10, Double.parseDouble(settings[6]));
		maximum_leakage_current_limit = Double.parseDouble(settings[5]) * Math.pow(10, Double.parseDouble(settings[6]));
		arc_settings.enabled = settings[7].equals("Y");
		arc_settings.arc_detection_limit = Integer.valueOf(settings[8]);
		arc_settings.arc_detection_period = Integer.valueOf(settings[9]);

		// Fields 2 to 10 are required. Field 11, the name, is optional and read only if present.
		continue_on_failure = settings[10].equals("Y");
		if (settings.length > 11) {
			name = settings[11];
		}
	}
}
