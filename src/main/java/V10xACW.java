/*
 * Models one AC withstand test step. It holds the step's settings, turns them into an
 * "add,ACW,..." command for the tester, polls progress while the step runs, and turns the
 * comma-separated result line into chart values, CSV columns and report lines. Settings arrive
 * through the editor (editor/fetch) or through importQt, and addStep, monitor, makeCsv and report
 * all read the same fields. The result parsers rely on one fixed field layout: 1 duration, 3
 * volts, 5 breakdown amps, 7–10 and 11–14 the two leakage checks, 15–18 arc. labels, monitor and
 * extractFinal share one rule for the leakage value they show: check 1 if set, else check 2, else
 * RMS amps.
 */
import org.eclipse.swt.widgets.Composite;

public class V10xACW extends TestStep
{
	String id="ACW";
	double test_voltage=1000.0;
	double test_frequency=60.0;
	boolean use_ac30=false;
	/**
	 * Amps, so the default is 15 mA; report formats it with unit "A".
	 */
	double breakdown_limit=15.0e-3;
	/**
	 * Seconds when ramp_units is RAMP_IS_TIME, otherwise volts per second, as addStep, monitor and
	 * report interpret it.
	 */
	double ramp_setting=1.5;
	int ramp_units=RAMP_IS_TIME;
	double dwell_time=60.0;
	/**
	 * When set, the dwell field is sent empty, needsContinue returns true, monitor assumes a 9999
	 * s dwell, and reports and CSV show the measured duration from result field 1.
	 */
	boolean user_terminated=false;
	double discharge_setting=1.5;
	int discharge_ramp_type=DISCHARGE_FAST;
	hipot_check_t leakage_check1=hipot_check_t.check_RMSA;
	double minimum_leakage_limit1=0.0e-3;
	double maximum_leakage_limit1=10.0e-3;
	/**
	 * When set, the maximum is sent and written as an empty field and reported as "∞".
	 */
	boolean no_maximum_limit1=false;
	hipot_check_t leakage_check2=hipot_check_t.check_QUADA;
	double minimum_leakage_limit2=0.0e-3;
	double maximum_leakage_limit2=25.0e-6;
	boolean no_maximum_limit2=false;
	ArcSettings arc_settings=new ArcSettings();
	/**
	 * The two compensation values are appended to the command only when at least one is nonzero.
	 */
	double inphs_lead_compensation=0.0;
	double quad_lead_compensation=0.0;
	int grounding=GROUND_ISOLATED;
	int hv_sense=SENSE_LOCAL;

	public String getType()
	{
		return id;
	}

	public Composite editor(Composite parent,TesterSettings tester)
	{
		return V10xACW_Edit.editor(parent,tester,this);
	}
	
	public void fetch()
	{
		V10xACW_Edit.fetch(this);
	}
	
	public String addStep(TesterSettings settings,Tester tester)
	{
		// Rate mode converts to a duration, e.g. 1000 V at 500 V/s gives a 2.0 s ramp.
		double ramp_time;
		if(ramp_units==RAMP_IS_TIME)
			ramp_time=ramp_setting;
		else
			ramp_time=test_voltage/ramp_setting;
		// Arc fields go period first, then limit; the lone "," keeps two empty fields when
		// disabled so later positions do not shift.
		String arc;
		if(arc_settings.enabled)
			arc=arc_settings.arc_detection_period+","+
							 arc_settings.arc_detection_limit;
		else
			arc=",";
		// Positional command: empty strings for dwell and maxima keep every later field at its
		// index. Source, grounding and sense are each reduced to one of two keywords.
		String command="add,ACW,"+test_voltage+","+test_frequency+","+breakdown_limit+","+ramp_time+","+
									(user_terminated?"":dwell_time)+","+
									checkKeyword(leakage_check1)+","+minimum_leakage_limit1+","+
											(no_maximum_limit1?"":maximum_leakage_limit1)+","+
									checkKeyword(leakage_check2)+","+minimum_leakage_limit2+","+
											(no_maximum_limit2?"":maximum_leakage_limit2)+","+
									arc+","+dischargeKeyword(discharge_ramp_type)+","+abortKeyword()+","+
									(use_ac30?"ext,":"int,")+(grounding==GROUND_ISOLATED?"iso,":"gnd,")+(hv_sense==SENSE_LOCAL?"local":"remote");
		// Both values are sent together even if only one is nonzero, since the tester reads them
		// by position.
		if(inphs_lead_compensation!=0.0||quad_lead_compensation!=0.0)
		{
			command+=(","+inphs_lead_compensation+","+quad_lead_compensation);
		}
		return command;
	}
	
	
	public String stepSummary()
	{
		return("ACW:"+test_voltage+"V @ "+test_frequency+"Hz");
	}
	
	/**
	 * Returns three rows of {name, label, unit}. The third row follows the selected leakage check,
	 * with ohm checks using the Ω sign.
	 */
	public String[][] labels()
	{
		hipot_check_t cc;
		// Falls back to RMS amps when both checks are NONE, matching monitor's choice of
		// measurement.
		if(leakage_check1!=hipot_check_t.check_NONE)
			cc=leakage_check1;
		else
			if(leakage_check2!=hipot_check_t.check_NONE)
				cc=leakage_check2;
			else
				cc=hipot_check_t.check_RMSA;
		String ll,lu;
		switch(cc)
		{
		case check_INPHSA:
			ll="INPHS";
			lu="A";
			break;
		case check_QUADA:
			ll="QUAD";
			lu="A";
			break;
		case check_RMSO:
			ll="Ohms";
			lu="\u2126";
			break;
		case check_INPHSO:
			ll="INPHS";
			lu="\u2126";
			break;
		case check_QUADO:
			ll="QUAD";
			lu="\u2126";
			break;
		default:
			ll="Leakage";
			lu="A";
		}
		return new String[][] {
			{"Drive","Volts","V"},
			{"Max Apk","Apk","Apk"},
			{"Leakage",ll,lu}
		};
	}
	
	/**
	 * Returns {volts, breakdown amps, leakage}, parsed from fields 3, 5 and then 9 or 13. These
	 * are the fields report prints as volts, breakdown and each check's Avg. Too few fields or
	 * non-numeric text throws.
	 */
	public float[] extractFinal(String steprslt)
	{
		float[] rslts=new float[3];
		String[] f=steprslt.split(",");
		rslts[0]=Float.parseFloat(f[3]);
		rslts[1]=Float.parseFloat(f[5]);
		if(leakage_check1!=hipot_check_t.check_NONE)
			rslts[2]=Float.parseFloat(f[9]);
		else if(leakage_check2!=hipot_check_t.check_NONE)
			rslts[2]=Float.parseFloat(f[13]);
		else
			rslts[2]=Float.parseFloat(f[9]);
		return rslts;
	}
	
	/**
	 * Sends five queries joined by ";" and expects five ";"-separated answers: phase, volts,
	 * breakdown, selected measurement, current step number.
	 */
	public StepStatus monitor(Interface io_handle,long start_time)
	{
		// Starts empty and is filled with status, progress and metrics depending on the reply.
		StepStatus r=new StepStatus();
		hipot_check_t cc;
		if(leakage_check1!=hipot_check_t.check_NONE)
			cc=leakage_check1;
		else
			if(leakage_check2!=hipot_check_t.check_NONE)
				cc=leakage_check2;
			else
				cc=hipot_check_t.check_RMSA;
		String measure;
		switch(cc)
		{
		case check_INPHSA:
			measure="inphsa";
			break;
		case check_QUADA:
			measure="quada";
			break;
		case check_RMSO:
			measure="ohms";
			break;
		case check_INPHSO:
			measure="inphso";
			break;
		case check_QUADO:
			measure="quado";
			break;
		default:
			measure="amps";
		}
		io_handle.sendCommand("phase?"+";"+
																	"measrslt?,volts"+";"+
																	"measrslt?,brkdn"+";"+
																	"measrslt?,"+measure+";"+
																	"step?");
		// A null reply after the 100 wait is reported as an error status with nothing parsed.
		String response=io_handle.getResponse(100);
		if(response==null)
			r.status=step_status_t.error;
		else
		{
			System.out.println(id+":"+response);
			String[] f=response.split(";");
			// Step 0 means the tester has finished. step_num+1 means this step is still running,
			// and any other number means it has moved on, so progress is set to 100.
			int reported_step=Integer.parseInt(f[4]);
			if(reported_step==0)
				r.status=step_status_t.done;
			else if(reported_step==step_num+1)
			{
				long now=System.currentTimeMillis();
				long elapsed=now-start_time;
				double total_step_time;
				if(user_terminated)
					total_step_time=9999;
				else
					total_step_time=dwell_time;
				// The ramp duration is added the same way addStep derives it.
				if(ramp_units==RAMP_IS_TIME)
					total_step_time+=ramp_setting;
				else
					total_step_time+=(test_voltage/ramp_setting);
				// Example: dwell 60 s plus 1.5 s ramp is 61500 ms, so 30750 ms elapsed gives 50%.
				total_step_time*=1000.0;
				double percent=100.0*elapsed/total_step_time;
				r.progress=(int)percent;
				// Capped at 99 so only a step change or completion reports 100.
				if(r.progress>=100)
					r.progress=99;
				int phase=Integer.parseInt(f[0]);
				// Live metrics are parsed only in phases 1 to 3; in other phases r.metrics is not
				// assigned here.
				if(phase>=1&&phase<=3)
				{
					r.metrics=new float[3];
					r.metrics[0]=Float.parseFloat(f[1]);
					r.metrics[1]=Float.parseFloat(f[2]);
					r.metrics[2]=Float.parseFloat(f[3]);
				}
			}
			else
				r.progress=100;
		}
		return r;
	}
	
	/**
	 * A user-terminated step has no dwell, so only that case asks to be continued.
	 */
	public boolean needsContinue()
	{
		if(user_terminated)
			return true;
		return false;
	}
	
	/**
	 * Produces 20 step columns plus 6 arc columns. With a null result, the measured columns are
	 * left empty but the column count stays the same, so rows line up.
	 */
	public String makeCsv(TesterSettings ts,String steprslt)
	{
		String csv;
		
		if(steprslt!=null)
		{
			String[] rslts=steprslt.split(",");
			String arc;
			if(arc_settings.enabled)
				arc=arc_settings.arc_detection_limit/1000.0+","+arc_settings.arc_detection_period+","
					+rslts[15]+","+rslts[16]+","+rslts[17]+","+rslts[18];
			else
			  arc=",,,,,";
		// Per check the order is max, min, then four measured fields; report reads 8 as the low
		// value, 7 as high, then average and final.
		csv=(user_terminated?rslts[1]:dwell_time)+","+
									test_voltage+","+
									rslts[3]+","+
									test_frequency+","+
									breakdown_limit+","+
									rslts[5]+","+
									checkKeyword(leakage_check1)+","+
									(no_maximum_limit1?"":maximum_leakage_limit1)+","+
									minimum_leakage_limit1+","+
									rslts[7]+","+
									rslts[8]+","+
									rslts[9]+","+
									rslts[10]+","+
									checkKeyword(leakage_check2)+","+
									(no_maximum_limit2?"":maximum_leakage_limit2)+","+
									minimum_leakage_limit2+","+
									rslts[11]+","+
									rslts[12]+","+
									rslts[13]+","+
									rslts[14]+","+arc;
		}
		else
		{
			String arc;
			if(arc_settings.enabled)
				arc=arc_settings.arc_detection_limit/1000.0+","+arc_settings.arc_detection_period+","
					+","+","+","+"";
			else
				arc=",,,,,";
			csv=(user_terminated?"":dwell_time)+","+
					test_voltage+","+
					","+
					test_frequency+","+
					breakdown_limit+","+
					","+
					checkKeyword(leakage_check1)+","+
					(no_maximum_limit1?"":maximum_leakage_limit1)+","+
					minimum_leakage_limit1+","+
					","+
					","+
					","+
					","+
					checkKeyword(leakage_check2)+","+
					(no_maximum_limit2?"":maximum_leakage_limit2)+","+
					minimum_leakage_limit2+","+
					","+
					","+
					","+
					","+arc;
		}
		return csv;
	}

	public String[] report(TesterSettings ts,String steprslt,ReportSettings.detail_level_t level)
	{
		// Parsed before the level check, so even brief reports need a result line with at least
		// two fields when user_terminated is set.
		String[] rslts=steprslt.split(",");
		String[] rpt=null;
		int num_lines=0;
		int do_arc=0;
		switch(level)
		{
		case brief:
			num_lines=1;
			break;
		case normal:
			num_lines=4;
			if(arc_settings.enabled)
				do_arc=1;
			break;
		case full:
		case full_plus_charts_wide:
		case full_plus_charts_tall:
			num_lines=5;
			if(arc_settings.enabled)
				do_arc=1;
			break;
		}
		// do_arc starts as 0 or 1 and is later multiplied by the line count, so it becomes the
		// index of an extra last line. For example, normal gives 4 lines plus arc at index 4.
		rpt=new String[num_lines+do_arc];
		if(user_terminated==false)
			rpt[0]="ACW @ "+test_voltage+"V/"+test_frequency+"Hz for "+dwell_time+"s";
		else
			rpt[0]="ACW @ "+test_voltage+"V/"+test_frequency+"Hz for "+rslts[1]+"s";
		switch(level)
		{
		case normal:
			do_arc*=4;
			rpt[1]="Breakdown: "+SiTools.toString(rslts[5],"A")+" @ "+
														SiTools.toString(rslts[3],"V")+
														" ("+SiTools.toString(breakdown_limit,"A")+" limit)";
			if(leakage_check1!=hipot_check_t.check_NONE)
			{
				String ll,lu;
				switch(leakage_check1)
				{
				case check_INPHSA:
					ll="INPHS";
					lu="A";
					break;
				case check_QUADA:
					ll="QUAD";
					lu="A";
					break;
				case check_RMSO:
					ll="Ohms";
					lu="\u2126";
					break;
				case check_INPHSO:
					ll="INPHS";
					lu="\u2126";
					break;
				case check_QUADO:
					ll="QUAD";
					lu="\u2126";
					break;
				default:
					ll="RMS";
					lu="A";
				}
				String min=SiTools.toString(minimum_leakage_limit1,lu);
				String max;
				if(no_maximum_limit1)
					max="∞";
				else
					max=SiTools.toString(maximum_leakage_limit1,lu);
				// Shows the measured range low (field 8) to high (field 7), then the configured
				// limits.
				rpt[2]="Leakage #1: "+ll+" "+SiTools.toString(rslts[8],lu)+" to "+
																		SiTools.toString(rslts[7],lu)+
																		" ("+min+" to "+max+" limits)";
			}
			else
				rpt[2]="Leakage #1: not checked";
			if(leakage_check2!=hipot_check_t.check_NONE)
			{
				String ll,lu;
				switch(leakage_check2)
				{
				case check_INPHSA:
					ll="INPHS";
					lu="A";
					break;
				case check_QUADA:
					ll="QUAD";
					lu="A";
					break;
				case check_RMSO:
					ll="Ohms";
					lu="\u2126";
					break;
				case check_INPHSO:
					ll="INPHS";
					lu="\u2126";
					break;
				case check_QUADO:
					ll="QUAD";
					lu="\u2126";
					break;
				default:
					ll="RMS";
					lu="A";
				}
				String min=SiTools.toString(minimum_leakage_limit2,lu);
				String max;
				if(no_maximum_limit2)
					max="∞";
				else
					max=SiTools.toString(maximum_leakage_limit2,lu);
				rpt[3]="Leakage #2: "+ll+" "+SiTools.toString(rslts[12],lu)+" to "+
																		SiTools.toString(rslts[11],lu)+
																		" ("+min+" to "+max+" limits)";
			}
			else
				rpt[3]="Leakage #2: not checked";
			break;
		case full:
		case full_plus_charts_wide:
		case full_plus_charts_tall:
			do_arc*=5;
			// The unit suffix follows ramp_units, so a rate of 500 prints "500.0V/s".
			rpt[1]="Ramp: "+ramp_setting+(ramp_units==RAMP_IS_TIME?"s":"V/s")+
										", Discharge: "+dischargeKeyword(discharge_ramp_type);
			rpt[2]="Breakdown: "+SiTools.toString(rslts[5],"A")+" @ "+
														SiTools.toString(rslts[3],"V")+
														" ("+SiTools.toString(breakdown_limit,"A")+" limit)";
			if(leakage_check1!=hipot_check_t.check_NONE)
			{
				String ll,lu;
				switch(leakage_check1)
				{
				case check_INPHSA:
					ll="INPHS";
					lu="A";
					break;
				case check_QUADA:
					ll="QUAD";
					lu="A";
					break;
				case check_RMSO:
					ll="Ohms";
					lu="\u2126";
					break;
				case check_INPHSO:
					ll="INPHS";
					lu="\u2126";
					break;
				case check_QUADO:
					ll="QUAD";
					lu="\u2126";
					break;
				default:
					ll="RMS";
					lu="A";
				}
				String min=SiTools.toString(minimum_leakage_limit1,lu);
				String max;
				if(no_maximum_limit1)
					max="∞";
				else
					max=SiTools.toString(maximum_leakage_limit1,lu);
				// Full detail adds average (field 9) and final (field 10) to the range shown at
				// normal level.
				rpt[3]="Leakage #1: "+ll+" "+SiTools.toString(rslts[8],lu)+" to "+
																		SiTools.toString(rslts[7],lu)+
																		", Avg:"+SiTools.toString(rslts[9],lu)+
																		", Final:"+SiTools.toString(rslts[10],lu)+
																		" ("+min+" to "+max+" limits)";
			}
			else
				rpt[3]="Leakage #1: not checked";
			if(leakage_check2!=hipot_check_t.check_NONE)
			{
				String ll,lu;
				switch(leakage_check2)
				{
				case check_INPHSA:
					ll="INPHS";
					lu="A";
					break;
				case check_QUADA:
					ll="QUAD";
					lu="A";
					break;
				case check_RMSO:
					ll="Ohms";
					lu="\u2126";
					break;
				case check_INPHSO:
					ll="INPHS";
					lu="\u2126";
					break;
				case check_QUADO:
					ll="QUAD";
					lu="\u2126";
					break;
				default:
					ll="RMS";
					lu="A";
				}
				String min=SiTools.toString(minimum_leakage_limit2,lu);
				String max;
				if(no_maximum_limit2)
					max="∞";
				else
					max=SiTools.toString(maximum_leakage_limit2,lu);
				rpt[4]="Leakage #2: "+ll+" "+SiTools.toString(rslts[12],lu)+" to "+
																		SiTools.toString(rslts[11],lu)+
																		", Avg:"+SiTools.toString(rslts[13],lu)+
																		", Final:"+SiTools.toString(rslts[14],lu)+
																		" ("+min+" to "+max+" limits)";
			}
			else
				rpt[4]="Leakage #2: not checked";
			break;
		}
		// Brief level never has an arc line, since do_arc stays 0 there.
		if(do_arc!=0)
		{
			// Arc range is field 16 to 15, average 17, final 18; the limit prints in mA and the
			// period in microseconds.
			rpt[do_arc]="ARC: "+SiTools.toString(rslts[16],"A")+
									" to "+SiTools.toString(rslts[15],"A")+
									", Avg:"+SiTools.toString(rslts[17],"A")+
									", Final:"+SiTools.toString(rslts[18],"A")+
									" (Limit "+
									arc_settings.arc_detection_limit+"mA for "+
									arc_settings.arc_detection_period+"us)";
		}
		return(rpt);
	}
	
	/**
	 * Settings-only variant used without results. Every non-brief level gets the full five lines,
	 * and the arc line, when enabled, lands at index 5.
	 */
	public String[] report(TesterSettings ts,ReportSettings.detail_level_t level)
	{
		String[] rpt=null;
		int num_lines=0;
		int do_arc=0;
		switch(level)
		{
		case brief:
			num_lines=1;
			break;
		default:
			num_lines=5;
			if(arc_settings.enabled)
				do_arc=1;
		}
		rpt=new String[num_lines+do_arc];
		if(user_terminated==false)
			rpt[0]="ACW @ "+test_voltage+"V/"+test_frequency+"Hz for "+dwell_time+"s";
		else
			rpt[0]="ACW @ "+test_voltage+"V/"+test_frequency+"Hz user terminated";
		if(level!=ReportSettings.detail_level_t.brief)
		{
			do_arc*=5;
			rpt[1]="Ramp: "+ramp_setting+(ramp_units==RAMP_IS_TIME?"s":"V/s")+
										", Discharge: "+dischargeKeyword(discharge_ramp_type);
			// No measurement exists here, so only the configured breakdown limit is shown.
			rpt[2]="Breakdown: "+SiTools.toString(breakdown_limit,"A")+" limit";
			if(leakage_check1!=hipot_check_t.check_NONE)
			{
				String ll,lu;
				switch(leakage_check1)
				{
				case check_INPHSA:
					ll="INPHS";
					lu="A";
					break;
				case check_QUADA:
					ll="QUAD";
					lu="A";
					break;
				case check_RMSO:
					ll="Ohms";
					lu="\u2126";
					break;
				case check_INPHSO:
					ll="INPHS";
					lu="\u2126";
					break;
				case check_QUADO:
					ll="QUAD";
					lu="\u2126";
					break;
				default:
					ll="RMS";
					lu="A";
				}
				String min=SiTools.toString(minimum_leakage_limit1,lu);
				String max;
				if(no_maximum_limit1)
					max="∞";
				else
					max=SiTools.toString(maximum_leakage_limit1,lu);
				rpt[3]="Leakage #1: "+ll+" "+min+" to "+max;
			}
			else
				rpt[3]="Leakage #1: not checked";
			if(leakage_check2!=hipot_check_t.check_NONE)
			{
				String ll,lu;
				switch(leakage_check2)
				{
				case check_INPHSA:
					ll="INPHS";
					lu="A";
					break;
				case check_QUADA:
					ll="QUAD";
					lu="A";
					break;
				case check_RMSO:
					ll="Ohms";
					lu="\u2126";
					break;
				case check_INPHSO:
					ll="INPHS";
					lu="\u2126";
					break;
				case check_QUADO:
					ll="QUAD";
					lu="\u2126";
					break;
				default:
					ll="RMS";
					lu="A";
				}
				String min=SiTools.toString(minimum_leakage_limit2,lu);
				String max;
				if(no_maximum_limit2)
					max="∞";
				else
					max=SiTools.toString(maximum_leakage_limit2,lu);
				rpt[4]="Leakage #2: "+ll+" "+min+" to "+max;
			}
			else
				rpt[4]="Leakage #2: not checked";
			if(do_arc!=0)
			{
				rpt[do_arc]="ARC: Limit "+arc_settings.arc_detection_limit+"mA for "+
									arc_settings.arc_detection_period+"us";
			}
		}
		return(rpt);
	}
	
	public void importQt(String csv_data)
	{
		// Field 0 is not read. Fields 1–23 are required and 24, the step name, is optional;
		// missing fields or bad numbers throw partway through, leaving earlier fields already
		// changed.
		String[] settings=csv_data.split(",");
		test_voltage=Double.parseDouble(settings[1]);
		test_frequency=Double.parseDouble(settings[2]);
		// "Y" selects a ramp time; anything else selects a rate.
		ramp_units=(settings[3].equals("Y")?RAMP_IS_TIME:RAMP_IS_RATE);
		ramp_setting=Double.parseDouble(settings[4]);
		dwell_time=Double.parseDouble(settings[5]);
		String discharge_text=settings[6];
		// Text that matches no case leaves the current discharge type unchanged.
		switch(discharge_text)
		{
		case "AS RAMP":
			discharge_ramp_type=DISCHARGE_RAMP;
			break;
		case "FAST":
			discharge_ramp_type=DISCHARGE_FAST;
			break;
		case "NONE":
			discharge_ramp_type=DISCHARGE_NONE;
			break;
		}
		breakdown_limit=Double.parseDouble(settings[7]);
		// A check enabled with unrecognised type text keeps its previous check value.
		if(settings[8].equals("Y"))
		{
			String check_text=settings[9];
			switch(check_text)
			{
			case "INPHS":
				leakage_check1=hipot_check_t.check_INPHSA;
				break;
			case "QUAD":
				leakage_check1=hipot_check_t.check_QUADA;
				break;
			case "RMS":
				leakage_check1=hipot_check_t.check_RMSA;
				break;
			}
		}
		else
			leakage_check1=hipot_check_t.check_NONE;
		// Limits are mantissa times a power of ten from field 12. For example, 10 with exponent -3
		// gives 0.01 A; the exponent is shared by minimum and maximum.
		minimum_leakage_limit1=Double.parseDouble(settings[10])*Math.pow(10.0,Double.parseDouble(settings[12]));
		maximum_leakage_limit1=Double.parseDouble(settings[11])*Math.pow(10.0,Double.parseDouble(settings[12]));
		if(settings[13].equals("Y"))
		{
			String check_text=settings[14];
			switch(check_text)
			{
			case "INPHS":
				leakage_check2=hipot_check_t.check_INPHSA;
				break;
			case "QUAD":
				leakage_check2=hipot_check_t.check_QUADA;
				break;
			case "RMS":
				leakage_check2=hipot_check_t.check_RMSA;
				break;
			}
		}
		else
			leakage_check2=hipot_check_t.check_NONE;
		minimum_leakage_limit2=Double.parseDouble(settings[15])*Math.pow(10.0,Double.parseDouble(settings[17]));
		maximum_leakage_limit2=Double.parseDouble(settings[16])*Math.pow(10.0,Double.parseDouble(settings[17]));
		arc_settings.enabled=settings[18].equals("Y");
		// Integer.valueOf throws if the text is not a whole number.
		arc_settings.arc_detection_limit=Integer.valueOf(settings[19]);
		arc_settings.arc_detection_period=Integer.valueOf(settings[20]);
		continue_on_failure=settings[21].equals("Y");
		// "Y" means grounded; any other text means isolated.
		grounding=settings[22].equals("Y")?GROUND_GROUNDED:GROUND_ISOLATED;
		use_ac30=settings[23].equals("Y");
		if(settings.length>24)
			name=settings[24];
	}
	
}
