/*
 * Models one ground-bond test step: it holds the step's settings, turns them into an "add,GB,..."
 * instrument command, polls the instrument while the step runs, and turns the comma-separated step
 * result into CSV and report text. The editor (through fetch) or importQt fills the fields, and
 * every other method reads them. extractFinal, makeCsv and the detailed report pick result values
 * by position, so those indices must match the result string the instrument returns. monitor
 * compares the step the instrument reports with the inherited step_num to tell whether this step
 * is still running.
 */
import java.util.Locale;

import org.eclipse.swt.widgets.Composite;

public class V10xGB extends TestStep {
  String id = "GB";
  double test_level = 10.0;
  double test_frequency = 60;
  double maximum_drive = 8.0;
  double ramp_setting = 1.0;
  /**
   * Selects whether ramp_setting is a time in seconds or a rate in A/s. The command and the
   * progress estimate turn a rate into a time as test_level/ramp_setting.
   */
  int ramp_units = RAMP_IS_TIME;
  double dwell_time = 10.0;
  /**
   * When true, the dwell field is sent empty, progress assumes a 9999 s dwell, needsContinue
   * returns true, and reports take the run time from result field 1.
   */
  boolean user_terminated = false;
  double discharge_setting = 2.0;
  int discharge_ramp_type = DISCHARGE_FAST;
  hipot_check_t test_check = hipot_check_t.check_RMSO;
  double minimum_limit = 0.0;
  double maximum_limit = 0.1;
  double fund_inphs_lead_compensation = 0.0;
  double quad_lead_compensation = 0.0;
  /**
   * Decides which offsets addStep appends and how the settings report describes them.
   */
  int compensation_mode = COMPENSATE_GB_RMS;
    
  public String getType () {
    return id;
  }
    
  public Composite editor (Composite parent, TesterSettings tester) {
    return V10xGB_Edit.editor (parent, tester, this);
  }
    
  public void fetch () {
    V10xGB_Edit.fetch(this);
  }
    
  public String addStep (TesterSettings settings, Tester tester) {
    // The ramp field always carries a time. For example, 10 A at a rate of 2 A/s gives 5.0, and a
    // rate of zero gives Infinity. Field order is fixed, and a user-terminated step leaves the
    // dwell slot empty but keeps its comma.
    String command = "add,GB,"+
      test_level+","+
      test_frequency+","+
      maximum_drive+","+
      
      (ramp_units==RAMP_IS_TIME ? ramp_setting : test_level/ramp_setting)+","+
      
      (user_terminated ? "" : dwell_time)+","+
      
      checkKeyword(test_check)+","+
      minimum_limit+","+
      maximum_limit+","+
      
      dischargeKeyword(discharge_ramp_type)+","+
      abortKeyword();

    // Offsets are appended only when nonzero, so a step with no compensation ends at the abort
    // keyword. In dual mode both values are sent if either one is nonzero.
    if(compensation_mode == COMPENSATE_GB_RMS && fund_inphs_lead_compensation != 0)
      command = command+","+fund_inphs_lead_compensation;

    else if(compensation_mode == COMPENSATE_GB_DUAL && (fund_inphs_lead_compensation != 0 || quad_lead_compensation != 0))
      command = 
        command+","+
        fund_inphs_lead_compensation+","+
        quad_lead_compensation;
    
    return command;
  }

  public String stepSummary () {
    return "GB:"+test_level+"A @ "+test_frequency+"Hz";
  }

  /**
   * Label and unit follow test_check: voltage checks use V and ohm checks use the ohm sign. Any
   * unmatched check falls back to RMS ohms.
   */
  public String[][] labels () {
    String cl;
    String cu;
    switch (test_check) {
    case check_RMSV: cl="RMS"; cu="V"; break;
    case check_INPHSV: cl="INPHS"; cu="V"; break;
    case check_QUADV: cl="QUAD"; cu="V"; break;
    case check_INPHSO: cl="INPHS"; cu="\u2126"; break;
    case check_QUADO: cl="QUAD"; cu="\u2126"; break;
    default: cl="RMS"; cu="\u2126"; break;
    }
    
    return new String[][] {
      { "Drive", "Amps", "A" },
      { "Check", cl, cu },
    };
  }

  /**
   * Takes result fields 3 and 9. Field 9 is the value the full report labels Avg.
   */
  public float[] extractFinal (String steprslt) {
    float[] rslts = new float[2];
    String[] f = steprslt.split(",");
    rslts[0] = Float.parseFloat(f[3]); // Final amps
    rslts[1] = Float.parseFloat(f[9]);
    return rslts;
  }

  public StepStatus monitor (Interface io_handle, long start_time) {
    StepStatus result = new StepStatus();
    String measure_key;
    switch (test_check) {
    case check_RMSV: measure_key="VOLTS"; break;
    case check_INPHSV: measure_key="INPHSV"; break;
    case check_QUADV: measure_key="QUADV"; break;
    case check_INPHSO: measure_key="INPHSO"; break;
    case check_QUADO: measure_key="QUADO"; break;
    default: measure_key="OHMS"; break;
    }
    // One query with four answers separated by semicolons, in the order given in the response
    // comment below.
    io_handle.sendCommand("phase?;measrslt?,amps;measrslt?,"+measure_key+";step?");

    // A null response after the 100 wait marks the step as an error, with no progress or metrics
    // set.
    String response = io_handle.getResponse(100);
    if(response == null)
      result.status = step_status_t.error;
    else {
      System.out.println(id+":"+response);
      // Response format : Each parameter is toString(float)
      //  phase index, measured amps, measured check,  step index

      String[] f = response.split(";");
      int reported_step = Integer.parseInt(f[3]) ;
      // A step of 0 means the sequence finished. A step one above step_num means this step is
      // running. Any other step means this step has passed, so progress is 100.
      if( reported_step == 0)
        result.status =  step_status_t.done;
      else if(reported_step == step_num+1) {
        long now = System.currentTimeMillis();
        long elapsed = now-start_time;
        
        // Example: a dwell of 10 s and a ramp time of 1 s give 11 s, so 5500 ms elapsed gives 50
        // percent. The value is capped at 99 so that only the other branches report completion.
        double total_step_time=
          (user_terminated ? 9999 : dwell_time)+
          (ramp_units==RAMP_IS_TIME ? ramp_setting : (test_level/ramp_setting));
        
        double percent = ((100.0*elapsed)/(total_step_time*1000.0));
        result.progress = (int)percent;
        if(result.progress >= 100) result.progress = 99;
        
        int phase = Integer.parseInt(f[0]);
        // Metrics are filled only for phases 1 to 3. Other phases leave them as StepStatus created
        // them.
        if (phase >=1 && phase <= 3) {
          result.metrics = new float[2];
          result.metrics[0] = Float.parseFloat(f[1]);
          result.metrics[1] = Float.parseFloat(f[2]);
        }
      }
      else
        result.progress = 100;
    }
    return result;
  }

  public boolean needsContinue () {
    // A user-terminated step needs an explicit continue from outside to end.
    if(user_terminated) return true;
    return false;
  }
  
  
  /**
   * With a result, the time is field 1 for a user-terminated step, else the set dwell. Fields 7 to
   * 10 are written in scientific notation with Locale.ROOT, so the decimal mark is always a dot:
   * 0.0123 becomes "1.230e-02". The maximum limit precedes the minimum here.
   */
  public String makeCsv (TesterSettings ts, String steprslt) {
    String csv;
    
    if(steprslt != null){
      String[] rslts=steprslt.split(",");
      String time;
      if(user_terminated)
        time=rslts[1];
      else
        time=""+dwell_time;

      csv=""+time+","+test_level+","+rslts[3]+","+test_frequency+",,,"+
        checkKeyword(test_check)+","+
        maximum_limit+","+minimum_limit+","+
        String.format(Locale.ROOT, "%6.3e", Float.parseFloat(rslts[7]))+","+
        String.format(Locale.ROOT, "%6.3e", Float.parseFloat(rslts[8]))+","+
        String.format(Locale.ROOT, "%6.3e", Float.parseFloat(rslts[9]))+","+
        String.format(Locale.ROOT, "%6.3e", Float.parseFloat(rslts[10]))+","; 
    } else {
      // Without a result, the same columns are written with the measured slots left empty, so both
      // row shapes line up.
      csv=""+(user_terminated ? "" : dwell_time)+","+test_level+",,"+test_frequency+",,,"+
        checkKeyword(test_check)+","+
        maximum_limit+","+minimum_limit+",,,,,";
    }
    
    return csv;
  }

  public String[] report (TesterSettings ts, String steprslt, ReportSettings.detail_level_t level) {
    String[] rslts=steprslt.split(",");
    String[] rpt=null;
    int num_lines=0;

    switch(level) {
    case brief: num_lines=1; break;
    case normal: num_lines=2; break;
    case full: 
    case full_plus_charts_wide: 
    case full_plus_charts_tall: num_lines=3; break;
    }
    rpt = new String[num_lines];
    
    if(!user_terminated)
      rpt[0]="GB @ "+test_level+"A/"+test_frequency+"Hz for "+dwell_time+"s";
    else
      rpt[0]="GB @ "+test_level+"A/"+test_frequency+"Hz for "+rslts[1]+"s";

    String cl;
    String cu;
    switch (test_check) {
    case check_RMSV: cl="RMS"; cu="V"; break;
    case check_INPHSV: cl="INPHS"; cu="V"; break;
    case check_QUADV: cl="QUAD"; cu="V"; break;
    case check_INPHSO: cl="INPHS"; cu="\u2126"; break;
    case check_QUADO: cl="QUAD"; cu="\u2126"; break;
    default: cl="RMS"; cu="\u2126"; break;
    }

    switch (level) {
    case normal:
      // Field 8 is printed as the low end of the load range and field 7 as the high end.
      rpt[1]=cl+" Load: "+SiTools.toString(Float.parseFloat(rslts[8]),cu)+" to "+SiTools.toString(Float.parseFloat(rslts[7]),cu)+
        " ("+SiTools.toString(minimum_limit,cu)+" to "+SiTools.toString(maximum_limit,cu)+" limits)";
      break;
      
    case full: 
    case full_plus_charts_wide: 
    case full_plus_charts_tall: 
      rpt[1]="Ramp: "+ramp_setting+(ramp_units==RAMP_IS_TIME ? "s" : "A/s")+
        ", Discharge: "+dischargeKeyword(discharge_ramp_type);

      // Adds the average (field 9) and final (field 10) values to the same range, after a ramp and
      // discharge line.
      rpt[2]=cl+" Load: "+SiTools.toString(Float.parseFloat(rslts[8]),cu)+" to "+SiTools.toString(Float.parseFloat(rslts[7]),cu)+
        ", Avg:"+SiTools.toString(Float.parseFloat(rslts[9]),cu)+
        ", Final:"+SiTools.toString(Float.parseFloat(rslts[10]),cu)+
        " ("+SiTools.toString(minimum_limit,cu)+" to "+SiTools.toString(maximum_limit,cu)+" limits)";
      break;
    }

    return rpt;
  }    

  public String[] report (TesterSettings ts, ReportSettings.detail_level_t level) {
    String[] rpt=null;
    int num_lines=0;

    // Reports settings only, before any result exists. Every level except brief gets three lines.
    switch(level) {
    case brief: num_lines=1; break;
    default: num_lines=3;
    }
    rpt = new String[num_lines];
    
    if(!user_terminated)
      rpt[0]="GB @ "+test_level+"A/"+test_frequency+"Hz for "+dwell_time+"s";
    else
      rpt[0]="GB @ "+test_level+"A/"+test_frequency+"Hz user terminated";

    String cl;
    String cu;
    switch (test_check) {
    case check_RMSV: cl="RMS"; cu="V"; break;
    case check_INPHSV: cl="INPHS"; cu="V"; break;
    case check_QUADV: cl="QUAD"; cu="V"; break;
    case check_INPHSO: cl="INPHS"; cu="\u2126"; break;
    case check_QUADO: cl="QUAD"; cu="\u2126"; break;
    default: cl="RMS"; cu="\u2126"; break;
    }

    if (level != ReportSettings.detail_level_t.brief) {
      rpt[1]="Ramp: "+ramp_setting+(ramp_units==RAMP_IS_TIME ? "s" : "A/s")+
        ", Discharge: "+dischargeKeyword(discharge_ramp_type);

      rpt[2]=cl+" Load: "+SiTools.toString(minimum_limit,cu)+" to "+SiTools.toString(maximum_limit,cu);

      // Any mode other than RMS is described with both the in-phase and quad offsets.
      if(compensation_mode == COMPENSATE_GB_RMS) {
        if (fund_inphs_lead_compensation != 0)
           rpt[2] += " (RMS offset: "+fund_inphs_lead_compensation+"\u2126)";
      } else	if (fund_inphs_lead_compensation != 0 || quad_lead_compensation != 0)
           rpt[2] += " (In-Phase offset: "+fund_inphs_lead_compensation+ "\u2126, Quad offset: "+quad_lead_compensation+"\u2126)";
    }

    return rpt;
  }    

  public void importQt(String csv_data) {
    // Fields are positional and field 0 is not read. Fewer than 14 fields throws
    // ArrayIndexOutOfBoundsException before the compensation is set.
    String[] settings = csv_data.split(",");
    test_level = Double.parseDouble(settings[1]);
    test_frequency = Double.parseDouble(settings[2]);
    maximum_drive = Double.parseDouble(settings[3]);
    ramp_units =  (settings[4].equals("Y") ? RAMP_IS_TIME : RAMP_IS_RATE);
    ramp_setting = Double.parseDouble(settings[5]);
    dwell_time = Double.parseDouble(settings[6]);
    // Unknown discharge or check keywords match no case and keep the previous setting.
    switch (settings[7]) {
    case "NONE": discharge_ramp_type = DISCHARGE_NONE;
      break;
    case "FAST": discharge_ramp_type = DISCHARGE_FAST;
      break;
    case "AS RAMP": discharge_ramp_type = DISCHARGE_RAMP;
      break;
    }
    switch (settings[8]) {
    case "ORMS": test_check = hipot_check_t.check_RMSO; 
      break;
    case "OINPHS": test_check = hipot_check_t.check_INPHSO; 
      break;
    case "OQUAD": test_check = hipot_check_t.check_QUADO; 
      break;
    case "VRMSV": test_check = hipot_check_t.check_RMSV; 
      break;
    case "VINPHS": test_check = hipot_check_t.check_INPHSV; 
      break;
    case "VQUAD": test_check = hipot_check_t.check_QUADV; 
      break;
    }
    // Both limits share the power-of-ten exponent in field 11. For example, 1.5 with exponent -3
    // gives 0.0015.
    minimum_limit = Double.parseDouble(settings[9])*Math.pow(10.0, Double.parseDouble(settings[11]));
    maximum_limit = Double.parseDouble(settings[10])*Math.pow(10.0, Double.parseDouble(settings[11]));
    continue_on_failure = settings[12].equals("Y");
    // Only the in-phase offset is imported. user_terminated, quad_lead_compensation and
    // compensation_mode keep their prior values, and field 14, when present, sets the step name.
    fund_inphs_lead_compensation = Double.parseDouble(settings[13]);
    if(settings.length > 14)
      name = settings[14];
  }
}
