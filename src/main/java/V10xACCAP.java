/*
 * Configures and drives an AC capacitance step. addStep builds the comma-separated "add,ACCAP"
 * command from the fields below, and monitor polls the tester with a combined query to report
 * status, progress, and live volts, capacitance and DF. After the step finishes, extractFinal,
 * makeCsv and the first report overload read the tester's comma-separated result line at fixed
 * field positions (1, 3, 5 and 7 to 18). Editing goes through V10xACCAP_Edit, which builds the
 * editor and copies values back into this object in fetch.
 */
import org.eclipse.swt.widgets.Composite;

public class V10xACCAP extends TestStep
{				
	String id = "ACCAP";
	
	double test_voltage = 1000.0;
	double test_frequency = 60.0;
	boolean use_ac30 = false;
	double breakdown_limit = 0.015;
	double ramp_setting = 1.5;
	/**
	 * ramp_setting is read as seconds under RAMP_IS_TIME and as volts per second otherwise;
	 * addStep and monitor convert it the same way.
	 */
	int ramp_units = RAMP_IS_TIME;
	double dwell_time = 60.0;
	/**
	 * When set, the dwell field of the command is left empty, progress is timed against 9999 s,
	 * and needsContinue returns true.
	 */
	boolean user_terminated = false;
	
	double discharge_setting = 1.5;
	int discharge_ramp_type = DISCHARGE_FAST;

	double minimum_capacitance_limit = 0.9e-9;
	double maximum_capacitance_limit = 1.1e-9;
	
	double minimum_df_limit = 0.000;
	double maximum_df_limit = 0.500;
	
	/**
	 * Arc detection starts disabled; when enabled, its period and limit go into the command, the
	 * CSV row and the report.
	 */
	ArcSettings arc_settings = new ArcSettings();
		
	int grounding = GROUND_ISOLATED;
	int hv_sense = SENSE_LOCAL;
	
	double inphs_lead_compensation = 0.0;
	double quad_lead_compensation = 0.0;
	
	public V10xACCAP()
	{
		minimum_capacitance_limit = 0.9e-9;
		maximum_capacitance_limit = 1.1e-9;
		
		minimum_df_limit = 0.000;
		maximum_df_limit = 0.500;

		arc_settings = new ArcSettings();
				
		grounding = GROUND_ISOLATED;
		hv_sense = SENSE_LOCAL;
		inphs_lead_compensation = 0.0;
		quad_lead_compensation = 0.0;
	}
			
	public String getType()
	{
		return id;	
	}
	
	public Composite editor(Composite parent, TesterSettings tester)
	{
		return V10xACCAP_Edit.editor(parent, tester, this);
	}
	
	public void fetch()
	{
		V10xACCAP_Edit.fetch(this);
	}
	
	/**
	 * Ramp time is in seconds. With RAMP_IS_RATE, 1000 V at 1.5 V/s gives about 666.7 s; with
	 * RAMP_IS_TIME the setting is used as is.
	 */
	public String addStep(TesterSettings settings, Tester tester)
	{
		double ramp_time;

		if (ramp_units == RAMP_IS_TIME)
		{
			ramp_time = ramp_setting;
		}
		else
		{
			ramp_time = test_voltage / ramp_setting;
		}
		
		String arc;
		
		// When arc detection is disabled, a lone comma is still emitted so both arc fields stay
		// present but empty and later fields keep their positions.
		if (arc_settings.enabled)
		{
			arc = arc_settings.arc_detection_period + "," + arc_settings.arc_detection_limit;
		}
		else
		{
			arc = ",";
		}
		
// add,type,volts,freq,breakdownlimit,ramptime,dwell,capmin,capmax,dfmin,dfmax,arc,dischargetype,ifail,supply,gnd,sense
		
		String command;
		
		command = "add,ACCAP," + 
				test_voltage + "," + test_frequency + "," +
				breakdown_limit + "," + ramp_time + "," + (user_terminated ? "" : dwell_time) + "," +
				minimum_capacitance_limit + "," + maximum_capacitance_limit + "," + minimum_df_limit + "," + maximum_df_limit + "," +
				arc + "," + dischargeKeyword(discharge_ramp_type) + "," + abortKeyword() + "," + (use_ac30 ? "ext," : "int,") + (grounding == GROUND_ISOLATED ? "iso," : "gnd,") + 
				(hv_sense == SENSE_LOCAL ? "local" : "remote");
		
		// The two lead compensation values are appended only when at least one is nonzero, so the
		// default command ends at the sense field.
		if (inphs_lead_compensation != 0.0 || quad_lead_compensation != 0.0)
		{
			command += "," + inphs_lead_compensation + "," + quad_lead_compensation;
		}
		
		return command;
	}
	
	public String stepSummary()
	{
		return "ACCAP:" + test_voltage + "V," + test_frequency + "Hz";
	}
	
	public String[][] labels()
	{
		return new String[][] { {"Drive", "Volts", "V"}
								,{"Capacitance", "F", "F"}
								,{"DF", "Df", "Df"}
							  };  // name, long, short	
	}
	
	/**
	 * Reads volts from field 3, average capacitance from field 9 and average DF from field 13,
	 * matching the three rows of labels. A line with fewer than 14 fields throws.
	 */
	public float[] extractFinal(String steprslt)
	{
		float[] rslts = new float[3];
		
		String[] f = steprslt.split(",");
		
		rslts[0] = Float.parseFloat(f[3]); // volts
		rslts[1] = Float.parseFloat(f[9]); // capavg
		rslts[2] = Float.parseFloat(f[13]); // dfavg

		return rslts;
	}
	
	/**
	 * The query returns five ';'-separated answers in this order: phase, volts, capacitance, DF
	 * and step number.
	 */
	public StepStatus monitor(Interface io_handle, long start_time)
	{
		StepStatus r = new StepStatus();
		
		io_handle.sendCommand("phase?;measrslt?,volts;measrslt?,cap;measrslt?,df;step?");
		String response = io_handle.getResponse(100);
		if (response == null)
		{
			r.status = step_status_t.error;
		}
		else
		{
			System.out.println(this.id + ":" + response);

			String[] f = response.split(";");

			int reported_step = Integer.parseInt(f[4]);

			// A reported step of 0 marks the sequence as finished. Any step other than step_num +
			// 1 means the tester has moved past this step, so progress reads 100.
			if (reported_step == 0)
			{
				r.status = step_status_t.done;
			}
			else
			{
				if (reported_step != (step_num+1))
				{
					// tester is not on this step
					r.progress = 100;
				}
				else
				{
					// Right step...
					// use timer to decide completion rate 
					long now = System.currentTimeMillis();
					long elapsed = now - start_time;
					
					double total_step_time;
					
					if (user_terminated)
					{
						total_step_time = 9999;
					}
					else
					{
						total_step_time = dwell_time;
					}
					
					if (ramp_units == RAMP_IS_TIME)
					{
						total_step_time += ramp_setting;
					}
					else
					{
						total_step_time += test_voltage / ramp_setting;
					}					
					
					// Example: a 60 s dwell plus a 1.5 s ramp gives 61.5 s, or 61500 ms, so 30750
					// ms elapsed gives 50%. Progress is held at 99 while the tester is on this
					// step, so only the step change reports 100.
					total_step_time *= 1000;
					double pct = 100.0 * elapsed / total_step_time;
					r.progress = (int)pct;
					r.progress = (r.progress >= 100) ? 99 : r.progress;
					
					// can we get metrics?
					int phase = Integer.parseInt(f[0]);
					// Live metrics are filled only for phases 1 to 3; otherwise metrics stays null
					// and only progress is reported.
					if (phase >= 1 && phase <= 3)
					{						
						r.metrics = new float[3];
						
						// volts
						r.metrics[0] = Float.parseFloat(f[1]);
						// cap
						r.metrics[1] = Float.parseFloat(f[2]);
						// DF
						r.metrics[2] = Float.parseFloat(f[3]);
					}
				}
			}			
		}
		return r;
	}
	
	public boolean needsContinue()
	{
		if (user_terminated)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Builds one CSV row of settings and measured values. With a null result line the measured
	 * columns are left empty, so the column count stays the same.
	 */
	public String makeCsv(TesterSettings ts, String steprslt)
	{
		String csv;
		
		if (steprslt != null)
		{
			String[] rslts = steprslt.split(",");
			
			String arc;
			
			if (arc_settings.enabled)
			{
				// The arc limit is divided by 1000.0, so the default 10 is written as 0.01. It is
				// followed by the period and result fields 15 to 18.
				arc = (arc_settings.arc_detection_limit / 1000.0) + "," + arc_settings.arc_detection_period + "," +
						rslts[15] + "," + rslts[16] + "," + rslts[17] + "," + rslts[18]; // TODO Check offsets
			}
			else
			{
				arc = ",,,,,";
			}
			
			// For a user-terminated step, the duration comes from result field 1 instead of the
			// configured dwell time.
			csv = (user_terminated ? rslts[1] : dwell_time) + "," + test_voltage + "," + rslts[3] + "," + test_frequency  + "," + breakdown_limit + "," + rslts[5] + "," +
					"cap," + maximum_capacitance_limit + "," + minimum_capacitance_limit + "," + rslts[7] + "," + rslts[8] + "," + rslts[9] + "," + rslts[10] + "," + 
					"df," + maximum_df_limit + "," + minimum_df_limit + "," + rslts[11] + "," + rslts[12] + "," + rslts[13] + "," + rslts[14] + "," + arc; // TODO Check offsets
					
		}
		else
		{
			String arc;
			
			if (arc_settings.enabled)
			{
				arc = (arc_settings.arc_detection_limit / 1000.0) + "," + arc_settings.arc_detection_period + "," +
						",,,";  // TODO Check offsets
			}
			else
			{
				arc = ",,,,,";
			}
			
			csv = (user_terminated ? "" : dwell_time) + "," + test_voltage + "," + "," + test_frequency  + "," + breakdown_limit + "," + "," + 
					"cap," + maximum_capacitance_limit + "," + minimum_capacitance_limit + "," + "," + "," + "," + "," + 
					"df," + maximum_df_limit + "," + minimum_df_limit + "," + "," + "," + "," + "," + arc; // TODO Check offsets
		}
		
		return csv;
	}
	
	/**
	 * The array holds num_lines entries, plus one when arc detection is enabled at the normal or
	 * full levels. do_arc is then multiplied by num_lines so the ARC line lands in the last slot
	 * (index 4 for normal, 5 for the full levels). Brief leaves do_arc at 0 and returns only the
	 * header line.
	 */
	public String[] report(TesterSettings ts, String steprslt, ReportSettings.detail_level_t level)
	{
		String[] rslts = steprslt.split(",");
		
		String[] rpt = null;
		
		int num_lines = 0;
		int do_arc = 0;
		
		switch(level)
		{
			case brief:
				num_lines = 1;
				break;
				
			case normal:
				num_lines = 4;
				if (arc_settings.enabled)
				{
					do_arc = 1;
				}
				break;
				
			case full:
			case full_plus_charts_wide:
			case full_plus_charts_tall:
				num_lines = 5;
				if (arc_settings.enabled)
				{
					do_arc = 1;
				}
				break;
			
		}
			
		rpt = new String[num_lines + do_arc];
		
		if (!user_terminated)
		{
			rpt[0] = "ACCAP @ " + test_voltage + "V/" + test_frequency + "Hz for " + dwell_time + "s";
		}
		else
		{
			rpt[0] = "ACCAP @ " + test_voltage + "V/" + test_frequency + "Hz for " + rslts[1] + "s";
		}
		
		switch(level)
		{
		case normal:
			do_arc *= 4;
			// 1
			rpt[1] = "Breakdown: " + SiTools.toString(rslts[5], "A")  + " @ " + SiTools.toString(rslts[3], "V") + " (" + SiTools.toString(breakdown_limit, "A") + " limit)";
			// 2
			rpt[2] = "Capacitance: " + SiTools.toString(rslts[8], "F")  + " to " + SiTools.toString(rslts[7], "F") + 
					" (" + SiTools.toString(minimum_capacitance_limit, "F") + " to " + SiTools.toString(maximum_capacitance_limit, "F") + " limits)";
			// 3
			rpt[3] = "Dissipation: " + SiTools.toString(rslts[12], "Df")  + " to " + SiTools.toString(rslts[11], "Df") + 
					" (" + SiTools.toString(minimum_df_limit, "Df") + " to " + SiTools.toString(maximum_df_limit, "Df") + " limits)";
			break;
		
		case full:
		case full_plus_charts_wide:
		case full_plus_charts_tall:
			do_arc *= 5;
			// 1
			rpt[1] = "Ramp: " + ramp_setting + (ramp_units == RAMP_IS_TIME ? "s" : "V/s") + ", Discharge: " + dischargeKeyword(discharge_ramp_type);
			// 2
			rpt[2] = "Breakdown: " + SiTools.toString(rslts[5], "A")  + " @ " + SiTools.toString(rslts[3], "V") + " (" + SiTools.toString(breakdown_limit, "A") + " limit)";
			// 3
			rpt[3] = "Capacitance: " + SiTools.toString(rslts[8], "F")  + " to " + SiTools.toString(rslts[7], "F") + 
					", Avg:" + SiTools.toString(rslts[9], "F") + ", Final:" + SiTools.toString(rslts[10], "F") +
					" (" + SiTools.toString(minimum_capacitance_limit, "F") + " to " + SiTools.toString(maximum_capacitance_limit, "F") + " limits)";
			// 4
			rpt[4] = "Dissipation: " + SiTools.toString(rslts[12], "Df")  + " to " + SiTools.toString(rslts[11], "Df") + 
					", Avg:" + SiTools.toString(rslts[13], "Df") + ", Final:" + SiTools.toString(rslts[14], "Df") +
					" (" + SiTools.toString(minimum_df_limit, "Df") + " to " + SiTools.toString(maximum_df_limit, "Df") + " limits)";
			break;
		}
		
		if (do_arc != 0)
		{
			rpt[do_arc] = "ARC: " + SiTools.toString(rslts[16], "A") + " to " + SiTools.toString(rslts[15], "A") + 
					", Avg:" + SiTools.toString(rslts[17], "A") + ", Final:" + SiTools.toString(rslts[18], "A") + 
					" (Limit " + arc_settings.arc_detection_limit + "mA for " + arc_settings.arc_detection_period + "us)";
		}
					
		return rpt;
		
	}
	
	/**
	 * Builds a settings-only report without a result line. Every level other than brief gives five
	 * lines, plus an ARC line at index 5 when arc detection is enabled.
	 */
	public String[] report(TesterSettings ts, ReportSettings.detail_level_t level)
	{
		String[] rpt = null;
		
		int num_lines = 0;
		int do_arc = 0;
		
		// TEST Check empty report strings for the various rpt levels dependent on step type
		switch(level)
		{
		case brief:
			num_lines = 1;
			break;
			
		default:
			num_lines = 5;
			if (arc_settings.enabled)
			{
				do_arc = 1;				
			}			
			break;
		}
			
		rpt = new String[num_lines + do_arc];   // TEST Do we allocate rpt elements that will not be used?
		
		if (!user_terminated)
		{
			rpt[0] = "ACCAP @ " + test_voltage + "V/" + test_frequency + "Hz for " + dwell_time + "s";
		}
		else
		{
			rpt[0] = "ACCAP @ " + test_voltage + "V/" + test_frequency + "Hz user terminated";
		}
		
		if (level != ReportSettings.detail_level_t.brief)
		{
			do_arc *= 5;
			// 1
			rpt[1] = "Ramp: " + ramp_setting + (ramp_units == RAMP_IS_TIME ? "s" : "V/s") + ", Discharge: " + dischargeKeyword(discharge_ramp_type);
			// 2
			rpt[2] = "Breakdown: " + SiTools.toString(breakdown_limit, "A") + " limit";
			// 3
			rpt[3] = "Capacitance: " + SiTools.toString(minimum_capacitance_limit, "F") + " to " + SiTools.toString(maximum_capacitance_limit, "F");
			// 4
			rpt[4] = "Dissipation: " + SiTools.toString(minimum_df_limit, "Df") + " to " + SiTools.toString(maximum_df_limit, "Df");
		
			if (do_arc != 0)
			{
				rpt[do_arc] = "ARC: Limit " + arc_settings.arc_detection_limit + "mA for " + arc_settings.arc_detection_period + "us";
			}
		}
					
		return rpt;

	}

	public void importQt(String dat) {
	}
}
