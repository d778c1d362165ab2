/*
 * Models a pulse test step: its voltage level, polarity, ramp and hold times, breakdown limit, arc
 * detection, sense mode and load compensation. addStep turns these settings into one
 * comma-separated "add,PULSE" command for the tester. monitor polls the tester while the step runs
 * and turns each reply into a status, a progress percentage and live readings. The comma-separated
 * step result is parsed by position in extractFinal, makeCsv and report, and importQt loads the
 * settings from a comma-separated import line. Editing goes through V10xPulse_Edit, whose editor
 * must be built before fetch copies the widget values back.
 */
import org.eclipse.swt.widgets.Composite;

public class V10xPulse extends TestStep
{
	/**
	 * Polarity codes stored in test_polarity; addStep, report, importQt and the editor's combo all
	 * map these same three values.
	 */
	static final int PULSE_POSITIVE = 0;
	static final int PULSE_NEGATIVE = 1;
	static final int PULSE_BIPOLAR = 2;

	String id = "Pulse";
	
	double level = 250;
	/**
	 * Times are in seconds: the editor shows them multiplied by 1000 as ms, and monitor multiplies
	 * their sum by 1000 to compare with elapsed milliseconds.
	 */
	double ramp_time = 0.001;
	double hold_time = 0.01;
	/**
	 * Breakdown limit in amps; the editor shows it times 1000, so 0.050 appears as 50.0 mA.
	 */
	double breakdown_limit = 0.050; 
	ArcSettings arc_settings = new ArcSettings();
	int test_polarity = PULSE_POSITIVE;
	int hv_sense = SENSE_LOCAL;
	/**
	 * A value of exactly 0.0 leaves the compensation field off the end of the command in addStep.
	 */
	double load_compensation = 0.0;
	
	public String getType()
	{
		return id;
	}
	
	public Composite editor(Composite parent,TesterSettings tester_settings)
	{
		return V10xPulse_Edit.editor(parent, tester_settings, this);
	}
	
	public void fetch() 
	{
		V10xPulse_Edit.fetch(this);
	}
	
	public String addStep(TesterSettings settings, Tester tester_in) 
	{
		String arc;
		
		// When arc detection is off, the arc part is a lone comma, so its two fields stay present
		// but empty and every later field keeps its position; with period 10 and limit 5 the part
		// is "10,5".
		if (this.arc_settings.enabled) 
		{
			arc = this.arc_settings.arc_detection_period + "," +
					this.arc_settings.arc_detection_limit;
		}
		else
			arc = ",";
		
		String wf;
		
		if (this.test_polarity == PULSE_POSITIVE) 
			wf = "positive,";
		else if (this.test_polarity == PULSE_NEGATIVE)
			wf = "negative,";
		else
			wf = "bipolar,";

		String command;
		
		// wf already ends in a comma. With the defaults and arc off this yields
		// "add,PULSE,250.0,positive,0.001,0.01,0.05,,,<abort keyword>,local".
		command = "add,PULSE," + this.level + "," +
					wf + this.ramp_time + "," + this.hold_time + "," +
					this.breakdown_limit + "," + arc + "," + this.abortKeyword() +
					"," + (this.hv_sense == SENSE_LOCAL ? "local" : "remote") + (this.load_compensation != 0.0 ? "," + this.load_compensation : "");
		
		return command;
	}

	
	public String stepSummary()
	{
		return "Pulse:" + this.level;
	}	

	public String[][] labels() 
	{
		return new String[][] { {"Drive","Volts","V"},
								{"Current","Amps","Apk"} };
	}

    public float[] extractFinal(String steprslt) 
    {
    	float[] rslts = new float[2];
    	
    	String f[] = steprslt.split(",");
    	
    	// Values are returned in the order given by labels(): drive volts from field 6 first, then
    	// breakdown current from field 5.
    	rslts[0] = Float.parseFloat(f[6]);
    	rslts[1] = Float.parseFloat(f[5]);
    	
    	return rslts;	
    }
	
	public StepStatus monitor(Interface io_handle,long start_time) 
	{
		String f[];
		int reported_step;
		StepStatus r = new StepStatus();
		
		// Three queries go in one line, and the reply is split on ';' in the same order: volts,
		// breakdown, then the step number the tester is on.
		io_handle.sendCommand("measrslt?,volts;measrslt?,brkdn;step?");
		
		String response = io_handle.getResponse(100);
		
		if (response == null)
			r.status = step_status_t.error;
		else
		{
			System.out.println(id + ":" + response);
			
			f = response.split(";");

			reported_step = Integer.parseInt(f[2]);

			// Step 0 means the sequence has finished. step_num plus one means this step is still
			// running. Any other step number means the tester has moved past it, so progress is
			// 100 with no readings.
			if (reported_step == 0)
				r.status = step_status_t.done;	// done
			else if (reported_step == this.step_num + 1)
			{
				r.metrics = new float[3];

				r.metrics[0] = Float.parseFloat(f[0]);		// volts
				r.metrics[1] = Float.parseFloat(f[1]);		// breakdown
	
				// calculate and store the progress
				long now = System.currentTimeMillis();

				long elapsed = now - start_time;

				// Example: ramp 0.001 s plus hold 0.01 s gives 11 ms; 5 ms elapsed gives 45.45,
				// truncated to 45. The cap at 99 leaves 100 to the moved-on branch.
				double p = 100.0 * elapsed / ((this.ramp_time+this.hold_time) * 1000.0);

				r.progress = (int)p;

				if (r.progress >= 100)
					r.progress = 99;
			}
			else
				r.progress = 100;
		}
		
		return r;
	}
	
	public String makeCsv(TesterSettings ts, String steprslt)
	{
		String csv;
		
		if (steprslt != null)
		{
			// The result fields used here are 3 for drive, 5 for breakdown and 15 to 18 for the
			// arc readings.
			String rslts[] = steprslt.split(",");

			String arc;

			if (this.arc_settings.enabled)
			{
				// The arc limit is divided by 1000, so 5 becomes 0.005. The disabled string
				// ",,,,," gives the same six arc columns, all empty.
				arc = this.arc_settings.arc_detection_limit/1000.0 +
						"," + this.arc_settings.arc_detection_period + "," +
						rslts[15] + "," + rslts[16] + "," +
						rslts[17] + "," +
						rslts[18];

			}
			else
				arc = ",,,,,";

			csv = this.hold_time + "," + this.level +
					"," + rslts[3] + "," + "," +			// drive
					this.breakdown_limit + "," + rslts[5] +	// breakdown
					"," + "Amps," + "," +		// I Leakage
					"," + "," + "," +			// LCR Pri, LCR Ser
					"," + "," + "," +			// Rs
					"," + "," +						// ESR
					"," + "," +						// Rectifier 
					"," + "," +						// Hot Spot
					arc;

		}
		else
		{
			String arc;

			if (this.arc_settings.enabled)
			{
				arc = this.arc_settings.arc_detection_limit/1000.0 +
						"," + this.arc_settings.arc_detection_period + "," +
						"," + "," + ",";

			}
			else
				arc = ",,,,,";

			// With no result, the row keeps the same column layout as above, with the measured
			// columns left blank.
			csv = this.hold_time + "," + this.level +
					"," + "," + "," +			// drive
					this.breakdown_limit + "," + "," +	// breakdown
					"Amps," + "," +		// I Leakage
					"," + "," + "," +			// LCR Pri, LCR Ser
					"," + "," + "," +			// Rs
					"," + "," +						// ESR
					"," + "," +						// Rectifier 
					"," + "," +						// Hot Spot
					arc;
		}
		
		return csv;
	}

	public String[] report(TesterSettings ts,String steprslt,ReportSettings.detail_level_t dlevel) 
	{
		String rslts[] = steprslt.split(",");
		String rpt[] = null;
		String pol;

		int num_lines=0;
		int do_arc=0;

		// Brief gives only the heading line. The other listed levels add a breakdown line, plus an
		// arc line when arc detection is enabled.
		switch (dlevel)
		{
		case brief:
			num_lines = 1;
			break;
		case normal:
		case full:
		case full_plus_charts_wide:
		case full_plus_charts_tall:
			num_lines = 2;
			if (this.arc_settings.enabled)
			{
				do_arc = 1;
			}
			break;
		}

		rpt = new String[num_lines+do_arc];

		if (test_polarity == PULSE_POSITIVE)
			pol = "Positive";
		else if (test_polarity == PULSE_NEGATIVE)
			pol = "Negative";
		else
			pol = "Bipolar";
		
		rpt[0] = pol + " Pulse @ " +
				this.level + "V";

		switch (dlevel)
		{
		case normal:
		case full:
		case full_plus_charts_wide:
		case full_plus_charts_tall:
			// Doubling turns 1 into 2, so the arc line lands at index 2 after the heading and
			// breakdown lines. In brief mode do_arc stays 0, so no arc line is written.
			do_arc *= 2;
			
			rpt[1] = "Breakdown: " + SiTools.toString(rslts[5], "A") +
				    	" at " + SiTools.toString(rslts[6], "V");
			break;
		}
		
		if (do_arc != 0)
			rpt[do_arc] = "ARC: " + SiTools.toString(rslts[15], "A") +
					" to " + SiTools.toString(rslts[16], "A") +
					", Avg:" + SiTools.toString(rslts[17], "A") +
					", Final:" + SiTools.toString(rslts[18], "A") +
					" (Limit " + this.arc_settings.arc_detection_limit +
					"mA for " + this.arc_settings.arc_detection_period +
					"us)";
		
		return rpt;
	}

	/**
	 * Used when no step result is available; it returns just the polarity and level heading.
	 */
	public String[] report(TesterSettings ts, ReportSettings.detail_level_t detail_level) 
	{
		String pol;
		
		if (test_polarity == PULSE_POSITIVE)
			pol = "Positive";
		else if (test_polarity == PULSE_NEGATIVE)
			pol = "Negative";
		else
			pol = "Bipolar";
		
		return new String[] { pol + " Pulse @ " +
				this.level + "V" };
	}	

	
	public void importQt(String csv_data) 
	{
		// Field 0 is not read. Fields 1 to 9 are required, and field 10 is an optional name.
		String []settings = csv_data.split(",");
		
		this.level = Double.parseDouble(settings[1]);		
		
		// A polarity word that matches none of the cases leaves test_polarity unchanged.
		switch (settings[2])
		{
		case "POSITIVE":
			this.test_polarity = V10xPulse.PULSE_POSITIVE;
			break;
			
		case "NEGATIVE":
			this.test_polarity = V10xPulse.PULSE_NEGATIVE;
			break;
			
		case "BIPOLAR":
			this.test_polarity = V10xPulse.PULSE_BIPOLAR;
			break;
		}
		
		// The times are stored as given, with no unit scaling.
		this.ramp_time = Double.parseDouble(settings[3]);
		this.hold_time = Double.parseDouble(settings[4]);
		
		this.breakdown_limit = Double.parseDouble(settings[5]);

		// Only an exact "Y" turns the flag on. Sense and load compensation are not in the import
		// line, so they keep their current values.
		this.arc_settings.enabled = settings[6].equals("Y");
		this.arc_settings.arc_detection_limit = Integer.valueOf(settings[7]);
		this.arc_settings.arc_detection_period = Integer.valueOf(settings[8]);
		this.continue_on_failure = settings[9].equals("Y");

		if(settings.length > 10)
			this.name = settings[10];
	}	
}
