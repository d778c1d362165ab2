/*
 * Models one DC insulation-resistance test step. Its fields hold the voltage, ramp, dwell,
 * termination mode and leakage limits, and addStep turns them into a single "add,IR,..." command
 * for the tester. While the step runs, monitor polls the instrument for phase, voltage, leakage
 * and current step number, and turns the reply into a progress percentage and live metrics. After
 * the run, extractFinal, makeCsv and report read the same comma-separated result string by fixed
 * field positions (3, 5 and 7 to 10), so all of them depend on one result layout. importQt fills
 * the fields from a settings row, and editor and fetch hand the settings to Nine8xDCIR_Edit.
 */
import org.eclipse.swt.widgets.Composite;

public class Nine8xDCIR extends TestStep{
	/**
	 * Termination modes stored in end_on. addStep maps each one to its command keyword, and
	 * importQt maps the four-letter codes PASS, FAIL, TIME and STDY onto them.
	 */
	final static int DCIR_TERM_PASS = 0;
	final static int DCIR_TERM_FAIL = 1;
	final static int DCIR_TERM_TIME = 2;
	final static int DCIR_TERM_STDY = 3;

	String id = "DCIR";
	double test_voltage = 1000;
	double charge_setting = 1.5;
	/**
	 * With RAMP_IS_TIME, charge_setting is the ramp duration in seconds; otherwise it is a ramp
	 * rate in volts per second. addStep, monitor and report all branch on this.
	 */
	int charge_units = RAMP_IS_TIME;
	double dwell_time = 60.0;
	double pre_check_delay = 0.0;
	int end_on = DCIR_TERM_FAIL;
	/**
	 * Decides the units of the limits and readings: check_DC_A means current in amps, and any
	 * other check means resistance in ohms.
	 */
	TestStep.hipot_check_t leakage_check;
	double minimum_leakage_limit;
    /**
     * Only honoured when leakage_check is not check_DC_A; the upper limit is then sent as an empty
     * field and reported as infinity.
     */
    boolean no_maximum_limit = false;
	double maximum_leakage_limit;
	boolean use_min_load;
	double zero_offset = 0.0;
	int grounding  = GROUND_ISOLATED;

	public Nine8xDCIR(){
		leakage_check = TestStep.hipot_check_t.check_DC_Z;
		minimum_leakage_limit = 100000000.0;
		maximum_leakage_limit = 10000000000.0;
	}

	public String getType(){
		return id;
	}

	public Composite editor(Composite parent, TesterSettings tester){
		return Nine8xDCIR_Edit.editor(parent, tester, this);
	}

	public void fetch(){
		Nine8xDCIR_Edit.fetch(this);
	}

	public String addStep(TesterSettings settings, Tester tester){
		String end_on_keyword;
		
		// Any end_on value outside the four constants falls to "Pass,". Each keyword carries its
		// own trailing comma, because the command adds no separator after it.
		switch(end_on){
		case DCIR_TERM_FAIL:
			end_on_keyword = "Fail,";
			break;

		case DCIR_TERM_TIME:
			end_on_keyword = "Time,";
			break;

		case DCIR_TERM_STDY:
			end_on_keyword = "Steady,";
			break;
			
		case DCIR_TERM_PASS:
		default:
			end_on_keyword = "Pass,";
			break;
		}
		
		double charge_time;
		// Example: in rate mode, 1000 V at 1.5 V/s gives a charge_time of about 666.67 s. In time
		// mode, 1.5 is sent as 1.5 s.
		if(charge_units == RAMP_IS_TIME)
			charge_time = charge_setting;
		else 
			charge_time = test_voltage / charge_setting;
		
		String min = Double.toString(minimum_leakage_limit);
		String max;
		
		// Amp checks always send the maximum. Ohm checks with no_maximum_limit leave the field
		// empty, which produces ",," in the command.
		if(leakage_check == TestStep.hipot_check_t.check_DC_A)
			max = Double.toString(maximum_leakage_limit);
		else {
		    if (no_maximum_limit)
			max = "";
		    else
			max = Double.toString(maximum_leakage_limit);
		}
		
		// Field order is voltage, ramp time, dwell, pre-check delay, end-on, check keyword, min,
		// max, abort keyword, zero offset and grounding; reordering these changes what the tester
		// receives.
		String command = "add,IR,"
                        + test_voltage + ","
                        + charge_time + ","
                        + dwell_time + ","
                        + pre_check_delay + ","
                        + end_on_keyword
                        + checkKeyword(leakage_check) + ","
                        + min + ","
                        + max + ","
                        + abortKeyword() + ","
                        + zero_offset + ","
	                + (grounding == GROUND_ISOLATED ? "iso" : "gnd");
		
		return command;
	}

	public String stepSummary(){
		return "DCIR:" + test_voltage + "V";
	}


	/**
	 * Returns two rows of {name, quantity, unit}, one for drive volts and one for leakage. These
	 * line up with the two values from extractFinal and monitor's metrics.
	 */
	public String[][] labels() {
		String ll, lu;

		if (leakage_check == TestStep.hipot_check_t.check_DC_A) {
			ll = "Amps";
			lu = "A";
		} else {
			ll = "Ohms";
			lu = "\u2126";
		}

		return new String[][]{
			{"Drive", "Volts", "V"},
			{"Leakage", ll, lu}
		};
	}

	public float[]extractFinal(String steprslt){
		float rslts[] = new float[2];
		// The limit of -1 keeps trailing empty fields, so the fixed indexes stay valid when later
		// fields are blank. Field 3 is the voltage, and field 9 is the one report labels as the
		// average leakage.
		String f[] = steprslt.split(",",-1);
		
		rslts[0] = Utils.parseFloat(f[3]);
		rslts[1] = Utils.parseFloat(f[9]);

		return rslts;
	}

	public TestStep.StepStatus monitor(Interface io_handle, long start_time){
		TestStep.StepStatus r = new TestStep.StepStatus();

		String lv;

		if(leakage_check == TestStep.hipot_check_t.check_DC_A)
			lv = "amps";
		else
			lv = "ohms";

		// Sends four queries in one command. The reply is read as four comma-separated fields:
		// phase, volts, leakage and step number.
		io_handle.sendCommand("phase?;measrslt?,volts;measrslt?," + lv + ";step?");

		String response = io_handle.getResponse(100);
		if(response == null)
			r.status = TestStep.step_status_t.error;
		else {
			System.out.println(id + ":" + response);
			
			String f[] = response.split(",",-1);
			int reported_step = Integer.parseInt(f[3]);

			// A reported step of 0 means the sequence has finished. The tester's step number is
			// compared with step_num + 1, and any other step means this one is over, so it reports
			// 100.
			if(reported_step == 0)
				r.status = TestStep.step_status_t.done;
			else {
				if(reported_step == step_num + 1){
					
					long now = System.currentTimeMillis();
					long elapsed = now - start_time;
					
					double total_step_time;

					if(charge_units == RAMP_IS_TIME)
						total_step_time = dwell_time + charge_setting;
					else
						total_step_time = dwell_time + test_voltage / charge_setting;

					// Example: a 60 s dwell plus a 1.5 s ramp gives 61.5 s, so after 30750 ms
					// elapsed p is 50. Progress is capped at 99, so only a step change or the end
					// of the sequence shows completion.
					double p = (100.0 * elapsed) / (total_step_time * 1000.0);
					r.progress=(int)p;
					if(r.progress >= 100)	
						r.progress = 99;

					int phase = Integer.parseInt(f[0]); // phase

					// Live readings are only filled in for phases 1 to 3; in other phases metrics
					// keep their default value.
					if(phase >= 1 && phase <= 3){
						r.metrics = new float[2];
						r.metrics[0] = Utils.parseFloat(f[1]); // volts
						r.metrics[1] = Utils.parseFloat(f[2]); // leakage
					}
				}else
					r.progress = 100;

			}
		}
		return r;
	}

	public boolean needsContinue() {
		return false;
	}

	/**
	 * Builds a row with fixed columns: dwell, voltage, result fields 3 and 5, check keyword, max
	 * then min, result fields 7 to 10, then blank columns and five blank arc columns. With no
	 * result, the same 25 separators are written with the measured fields left blank, so columns
	 * keep their positions.
	 */
	public String makeCsv(TesterSettings ts, String steprslt){
		String csv;
		String max;
		String min = Double.toString(minimum_leakage_limit);
		
		if(leakage_check == TestStep.hipot_check_t.check_DC_A)
			max = Double.toString(maximum_leakage_limit);
		else {
		    if (no_maximum_limit)
			max = "";
		    else
			max = Double.toString(maximum_leakage_limit);
		}

		if (steprslt != null) {
			String rslts[] = steprslt.split(",",-1);
			String arc = ",,,,,";

			csv = dwell_time + ","
							+test_voltage+","
							+rslts[3]+","
							+","
							+","
							+rslts[5]+","
							+checkKeyword(leakage_check)+","
							+ max + ","
							+ min + ","
							+rslts[7] + ","
							+rslts[8] + ","
							+rslts[9] + ","
							+rslts[10] + ","
							+","
							+","
							+","
							+","
							+","
							+","
							+","
							+arc;
		} else {
			String arc = ",,,,,";

			csv = dwell_time + ","
							+test_voltage+","
							+","
							+","
							+","
							+","
							+checkKeyword(leakage_check)+","
							+ max + ","
							+ min + ","
							+"," + "," + "," + ","
							+","
							+","
							+","
							+","
							+","
							+","
							+","
							+arc;
		}

		return csv;
	}

	@Override
	public String[] report(TesterSettings ts, String steprslt, ReportSettings.detail_level_t level) {
		String rpt[] = null;
		String rslts[] = steprslt.split(",",-1);
		int num_lines = 0;

		// brief gives one line, normal two, and the full levels three. Each level then fills only
		// its own lines.
		switch(level) {
		case brief:
			num_lines = 1;
			break;
		case normal:
			num_lines = 2;
			break;
		case full:
		case full_plus_charts_wide:
		case full_plus_charts_tall:
			num_lines = 3;
			break;
		}

		rpt = new String[num_lines];
		
		String delay = "";
		if (pre_check_delay > 0)
		    delay = "  Delay " + pre_check_delay + "s";

		rpt[0] = "DCIR @ " + test_voltage + "V" + " for "+ dwell_time + "s" + delay;

		switch(level) {
		case brief:
			break;
			
		case normal:
			{
				// Per the inline comments below, result field 8 is the lowest leakage seen and
				// field 7 the highest; both use the same unit as the limits.
				String lu = leakage_check == TestStep.hipot_check_t.check_DC_A ? "A" : "\u2126";
				String min = SiTools.toString(minimum_leakage_limit, lu);
				String max;
				// The infinity sign appears only for ohm checks with no maximum, matching the
				// empty max field in addStep.
				if (no_maximum_limit && leakage_check != TestStep.hipot_check_t.check_DC_A) {
				    max = "\u221e";
				} else {
				    max = SiTools.toString(maximum_leakage_limit, lu);
				}
				rpt[1] = "Leakage: "
				    + SiTools.toString(rslts[8], lu)
				    + " to "
				    + SiTools.toString(rslts[7], lu)
				    + " ("
				    + min
				    + " to "
				    + max
				    + " limits)";
			}

			break;

		case full:
		case full_plus_charts_wide:
		case full_plus_charts_tall:
			// Prints the ramp with "s" in time mode or "V/s" in rate mode. The full levels add
			// average (field 9) and final (field 10) leakage to the min/max range.
			rpt[1] = "Ramp: "
			    + charge_setting + (charge_units == RAMP_IS_TIME ? "s" : "V/s");
			String lu = leakage_check == TestStep.hipot_check_t.check_DC_A ? "A" : "\u2126";
			String min = SiTools.toString(minimum_leakage_limit, lu);
			String max;
			if (no_maximum_limit && leakage_check != TestStep.hipot_check_t.check_DC_A) {
			    max = "\u221e";
			} else {
			    max = SiTools.toString(maximum_leakage_limit, lu);
			}
			
			rpt[2] = "Leakage: "
			    + SiTools.toString(rslts[8], lu) // min
			    + " to "
			    + SiTools.toString(rslts[7], lu) // max
			    + ", Avg:"
			    + SiTools.toString(rslts[9], lu)
			    + ", Final:"
			    + SiTools.toString(rslts[10], lu)
			    + " ("
			    + min
			    + " to "
			    + max
			    + " limits)";

			break;
		}

		return rpt;
	}

	@Override
	public String[] report(TesterSettings ts, ReportSettings.detail_level_t level) {
		String rpt[] = null;
		int num_lines = 0;

		switch(level) {
		case brief:
			num_lines = 1;
			break;
		default:
			num_lines = 3;
		}

		rpt = new String[num_lines];
		
		String delay = "";
		if (pre_check_delay > 0)
		    delay = "  Delay " + pre_check_delay + "s";

		rpt[0] = "DCIR @ "
		    + test_voltage + "V"
		    + " for "
		    + dwell_time
		    + "s"
		    + delay;
		
		switch(level) {
		case brief:
			break;

		default:
			rpt[1] = "Ramp: "
			    + charge_setting + (charge_units == RAMP_IS_TIME ? "s" : "V/s");
			String lu = leakage_check == TestStep.hipot_check_t.check_DC_A ? "A" : "\u2126";
			String min = SiTools.toString(minimum_leakage_limit, lu);
			String max;
			if (no_maximum_limit && leakage_check != TestStep.hipot_check_t.check_DC_A) {
			    max = "\u221e";
			} else {
			    max = SiTools.toString(maximum_leakage_limit, lu);
			}
			rpt[2] = "Leakage: "
			    + min
			    + " to "
			    + max;
		}

		return rpt;
	}

	@Override
		public void importQt(String csv_data){
			// Columns used are 1 voltage, 2 ("Y" means the ramp is a time), 3 ramp, 4 dwell, 5
			// delay and 6 end code. An unknown end code leaves end_on unchanged.
			String settings[] = csv_data.split(",",-1);

			test_voltage = Double.parseDouble(settings[1]);
			charge_units = (settings[2].equals("Y") ? RAMP_IS_TIME : RAMP_IS_RATE);
			charge_setting = Double.parseDouble(settings[3]);
			dwell_time = Double.parseDouble(settings[4]);
			pre_check_delay = Double.parseDouble(settings[5]);

			switch(settings[6]){
			case "PASS": end_on = DCIR_TERM_PASS; break;
			case "FAIL": end_on = DCIR_TERM_FAIL; break;
			case "TIME": end_on = DCIR_TERM_TIME; break;
			case "STDY": end_on = DCIR_TERM_STDY; break;
			}

			// Columns 9 and 10 are mantissas that share the exponent in column 11. Example: 1.0
			// with exponent 8 gives 1.0e8 ohms.
			minimum_leakage_limit = Double.parseDouble(settings[9]) * Math.pow(10.0, Double.parseDouble(settings[11]));
			maximum_leakage_limit = Double.parseDouble(settings[10]) * Math.pow(10.0, Double.parseDouble(settings[11]));
			// Column 12 is the no-maximum flag, 16 continue on failure, and 19 grounding ("Y"
			// means grounded). Column 20 is optional and holds the step name.
			no_maximum_limit = settings[12].equals("Y");
			continue_on_failure = settings[16].equals("Y");
			
			grounding = settings[19].equals("Y") ? GROUND_GROUNDED : GROUND_ISOLATED;

			if(settings.length > 20)
				name = settings[20];
		}
}
