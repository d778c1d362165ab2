/*
 * Models an AC leakage-current test step. It holds the step's settings, builds the "add,ACI,..."
 * command for the tester and polls the tester while the step runs. It then turns the
 * comma-separated step result into final metrics, CSV columns and report lines. Settings arrive
 * through editor() followed by fetch(), or through importQt(). addStep, makeCsv and both report
 * methods read the same fields, so a change made there shows in all of them. The result parsers
 * depend on fixed field positions in the result string: 1 for elapsed time, 3 and 7–10 for voltage
 * and current, and 15–18 for arc readings.
 */
import org.eclipse.swt.widgets.Composite;

public class V10xACI extends TestStep {

	String id = "ACI";
	/**
	 * Seconds. monitor scales it to milliseconds, and addStep sends an empty time field instead of
	 * this value when user_terminated is set.
	 */
	double test_time = 30.0;
	/**
	 * When true, the step runs until stopped. addStep leaves the time empty, monitor measures
	 * progress against 9999 s, needsContinue returns true, and makeCsv and report take the elapsed
	 * time from result field 1.
	 */
	boolean user_terminated = false;
	double delay_time = 0.0;
	double minimum_leakage_current_limit = 0.0;
	/**
	 * 50E-6 A is a default upper limit of 50 µA.
	 */
	double maximum_leakage_current_limit = 50E-6;
	/**
	 * The arc limit is in mA and the period in µs, matching the units printed by report().
	 */
	ArcSettings arc_settings = new ArcSettings();
	/**
	 * In amps. It is appended to the command only when nonzero.
	 */
	double lead_compensation = 0.0;
		
	@Override
	public String getType()
		{
			return id;
		}

	@Override
	public Composite editor(Composite parent, TesterSettings tester)
		{
			return V10xACI_Edit.editor(parent, tester, this);
		}

	@Override
	public void fetch()
		{
			V10xACI_Edit.fetch(this);
		}
	
	@Override
	public String addStep(TesterSettings settings, Tester tester)
		{
			String arc;
			// A disabled arc still emits "," so that both arc fields stay present but empty and
			// the abort keyword keeps its position. Example: with the defaults and arc off, the
			// command is "add,ACI,30.0,0.0,0.0,5.0E-5,,," followed by the abortKeyword() text.
			if (arc_settings.enabled)
				arc = arc_settings.arc_detection_period + "," + arc_settings.arc_detection_limit;
			else
				arc = ",";
					
			String command = "add,ACI," + (user_terminated ? "" : test_time) + "," + delay_time + "," + 
							minimum_leakage_current_limit + "," + maximum_leakage_current_limit + "," +
							arc + "," + abortKeyword(); 
			
			// This optional trailing field is left out at 0.0, so commands built with and without
			// compensation differ in length.
			if (lead_compensation != 0.0)
				command += "," + lead_compensation;
			
			return command;
		}

	@Override
	public String stepSummary()
		{
			return "ACI";
		}

	@Override
	public String[][] labels()
		{
			String[][] labels = { { "Voltage", "Volts", "V" }, { "Leakage", "Amps", "A" } };
			return labels;
		}

	@Override
	public float[] extractFinal(String steprslt)
		{
			
			float[] rslts = new float[2];
			String[] f = steprslt.split(",");
			// Field 3 holds average voltage and field 9 average current, returned in the same
			// order as labels().
			rslts[0] = Float.parseFloat(f[3]); // Average Voltage
			rslts[1] = Float.parseFloat(f[9]); // Average Current
			return rslts;
		}

	@Override
	public StepStatus monitor(Interface io_handle, long start_time)
		{
			StepStatus r = new StepStatus(2);
					
			// Three queries go out in one command. The reply is expected to be ';'-separated as
			// volts;amps;step, which the split below indexes as 0, 1 and 2.
			io_handle.sendCommand("measrslt?,volts;measrslt?,amps" + ";step?");
			
			String response = io_handle.getResponse(100);
			
			// A missing reply marks the step as an error and leaves progress and metrics unset.
			if (response  == null)
				r.status = step_status_t.error;
			else
				{
					String[] f = response.split(";");
			
					int reported_step = Integer.parseInt(f[2]);
					
					// The tester reports step 0 when the whole sequence has finished.
					if (reported_step == 0)
						r.status = step_status_t.done; // was final step
					else
						{
							// The tester numbers steps one above step_num, so a match means this
							// step is still running. Any other number means the tester has moved
							// on, and progress is reported as 100.
							if (reported_step == step_num + 1)
								{
									long now = System.currentTimeMillis();
									long elapsed = now - start_time;
									
									// Example: test_time 30 gives 30000 ms, and 15000 ms elapsed
									// gives p = 50. The clamp keeps a running step at 99 at most,
									// so 100 only ever means the tester has moved on.
									double total_step_time = (user_terminated ? 9999.0 : test_time); // seconds
									total_step_time *= 1000.0; // milliseconds
									double p = 100.0 * elapsed / total_step_time;
									
									r.progress = (int) p;
									if (r.progress >= 100) r.progress = 99;		
								
									r.metrics[0] = Float.parseFloat(f[0]); // Current Voltage
									r.metrics[1] = Float.parseFloat(f[1]); // Current Current
								}
							else
								{
									r.progress = 100; // we are done with step
								}
						}
				}		
			return r;

		}

	@Override
	public boolean needsContinue()
		{
			if(user_terminated)
				return true;
			else
				return false;
		}

	@Override
	public String makeCsv(TesterSettings ts, String steprslt)
		{
			String csv;
			if(steprslt!=null)
				{
					String[] rslts = steprslt.split(",");
					
					String arc;
					// The limit is divided by 1000 to turn mA into A for the CSV. Result fields
					// 15–18 are the measured arc max, min, average and final values.
					if (arc_settings.enabled)
						arc = (arc_settings.arc_detection_limit / 1000.0) + "," + arc_settings.arc_detection_period + "," + rslts[15] + "," + rslts[16] + "," + rslts[17] + "," + rslts[18];
					else
						arc = ",,,,,";
							
					// When user-terminated there is no configured time, so the elapsed time from
					// result field 1 is written.
					csv = (user_terminated ? rslts[1] : test_time) + "," + // Test Time, s
							// Empty: Voltage Rise Time
							"" + "," +
							// Empty: Voltage Fall Time
							"" + "," +
							// Empty: Current Limit
							"" + "," +
							// Empty: Ramp Time
							"" + "," +
							// Field: Voltage Level
							"" + "," +
							// Field: Current Type
							"RMSA" + "," +
							// Field: Upper Current Limit
							maximum_leakage_current_limit + "," +
							// Field: Lower Current Limit
							minimum_leakage_current_limit + "," +
							// Field: Max Current
							rslts[7] + "," +
							// Field: Min Current
							rslts[8] + "," +
							// Field: Average Current
							rslts[9] + "," +
							// Field: Final Current
							rslts[10] + "," +
							// Empty: Frequency
							"" + "," +
							// Empty: Capacitance
							"" + "," +
							// Empty: Power
							"" + "," +
							// Empty: Lower Power Limit
							"" + "," +
							// Empty: Upper Power Limit
							"" + "," +
							// Empty: Lower ESR Limit
							"" + "," +
							// Empty: Upper ESR Limit
							"" + "," +
							arc; // Arc Settings
						}
			else
				{
					// Without a result, the same column layout is written with the measurement
					// columns empty. Both arc branches yield six arc columns, which keeps rows
					// aligned with those written from results.
					String arc;
					if (arc_settings.enabled)
						arc = (arc_settings.arc_detection_limit / 1000.0) + "," + arc_settings.arc_detection_period + "," + "," + "," + ",";
					else
						arc = ",,,,,";
					
					csv = (user_terminated ? "" : test_time) + "," + // Test Time, s
							// Empty: Voltage Rise Time
							"" + "," +
							// Empty: Voltage Fall Time
							"" + "," +
							// Empty: Current Limit
							"" + "," +
							// Empty: Ramp Time
							"" + "," +
							// Field: Voltage Level
							"" + "," +
							// Field: Current Type
							"RMSA" + "," +
							// Field: Upper Current Limit
							maximum_leakage_current_limit + "," +
							// Field: Lower Current Limit
							minimum_leakage_current_limit + "," +
							// Field: Max Current
							"" + "," +
							// Field: Min Current
							"" + "," +
							// Field: Average Current
							"" + "," +
							// Field: Final Current
							"" + "," +
							// Empty: Frequency
							"" + "," +
							// Empty: Capacitance
							"" + "," +
							// Empty: Power
							"" + "," +
							// Empty: Lower Power Limit
							"" + "," +
							// Empty: Upper Power Limit
							"" + "," +
							// Empty: Lower ESR Limit
							"" + "," +
							// Empty: Upper ESR Limit
							"" + "," +
							arc; // Arc Settings
				}
			return csv;
		}

	@Override
	public String[] report(TesterSettings ts, String steprslt, ReportSettings.detail_level_t level)
		{
			String[] rpt = null;
			
			String[] rslts = steprslt.split(",");
		
			// brief produces one line; every other level produces two, plus one arc line when arc
			// detection is enabled.
			int num_lines = 0, do_arc = 0;
			
			switch (level)
				{
					case brief:
						num_lines = 1;
						break;
					case normal:
					case full:
					case full_plus_charts_wide:
					case full_plus_charts_tall:
						num_lines = 2;
						if (arc_settings.enabled)
							do_arc = 1;
						break;
				}
			
			rpt = new String[num_lines + do_arc];
			
			if (!user_terminated)
				rpt[0] = "ACI for " + test_time + "s";
			else
				rpt[0] = "ACI for " + rslts[1] + "s";
			
			switch (level)
				{
					case normal:
						// Doubling turns 1 into 2, the index of the third line. For brief, do_arc
						// stays 0, so no arc line is written.
						do_arc *= 2;
						// Field 8 is the minimum and field 7 the maximum leakage, so the range
						// prints low to high.
						rpt[1] = "Leakage: " + SiTools.toString(rslts[8], "A") + " to " + SiTools.toString(rslts[7], "A") + " (" + SiTools.toString(minimum_leakage_current_limit, "A") + " to " + SiTools.toString(maximum_leakage_current_limit, "A") + " limits)";
						break;
					
					case full:
					case full_plus_charts_wide:
					case full_plus_charts_tall:
						do_arc *= 2;
						rpt[1] = "Leakage: " + SiTools.toString(rslts[8], "A") + " to " + SiTools.toString(rslts[7], "A") + ", Avg:" + SiTools.toString(rslts[9], "A") + ", Final:" + SiTools.toString(rslts[10], "A") + " (" + SiTools.toString(minimum_leakage_current_limit, "A") + " to " + SiTools.toString(maximum_leakage_current_limit, "A") + " limits)";
						break;
				}
			
			if (do_arc != 0)
				rpt[do_arc] = "ARC: " + SiTools.toString(rslts[16], "A") + " to " + SiTools.toString(rslts[15], "A") + ", Avg:" + SiTools.toString(rslts[17], "A") + ", Final:" + SiTools.toString(rslts[18], "A") + " (Limit " + arc_settings.arc_detection_limit + "mA for " + arc_settings.arc_detection_period + "us)";
											
			return rpt;
		}

	@Override
	public String[] report(TesterSettings ts, ReportSettings.detail_level_t level)
		{
			String[] rpt = null;
			
			int num_lines = 0, do_arc = 0;
			
			switch (level)
				{
					case brief:
						num_lines = 1;
						break;
					default:
						num_lines = 2;
						if (arc_settings.enabled)
							do_arc = 1;
						break;
				}

			rpt = new String[num_lines + do_arc];

			if (!user_terminated)
				rpt[0] = "ACI for " + test_time + "s";
			else
				rpt[0] = "ACI user terminated";
			
			if (level != ReportSettings.detail_level_t.brief)
				{
					do_arc *= 2;
				 
					rpt[1] = "Leakage: " + SiTools.toString(minimum_leakage_current_limit, "A") + " to " + SiTools.toString(maximum_leakage_current_limit, "A");
					
					if (do_arc != 0)
						rpt[do_arc] = "ARC: Limit " + arc_settings.arc_detection_limit + "mA for " + arc_settings.arc_detection_period + "us";
				}
			
			return rpt;
		}

	@Override
	public void importQt(String csv_data)
		{
			String[] settings = csv_data.split(",");
	
			// Fields 0 and 1 are not read. user_terminated is not set by the import.
			test_time = Double.parseDouble(settings[2]);
			delay_time = Double.parseDouble(settings[3]);
			
			// Field 6 is a power-of-ten exponent shared by both limits. Example: field 5 = 50 and
			// field 6 = -6 gives 50 × 10^-6 = 5.0E-5 A.
			minimum_leakage_current_limit = Double.parseDouble(settings[4]) * Math.pow(10.0,Double.parseDouble(settings[6]));
			maximum_leakage_current_limit = Double.parseDouble(settings[5]) * Math.pow(10.0,Double.parseDouble(settings[6]));
			 		 		
			arc_settings.enabled = settings[7].equals("Y");
			arc_settings.arc_detection_limit = Integer.valueOf(settings[8]);
			arc_settings.arc_detection_period = Integer.valueOf(settings[9]);
			
			continue_on_failure = settings[10].equals("Y");
			
			// The step name is optional and is taken only when a twelfth field exists.
			if (settings.length > 11)
				name = settings[11];
		}

}
