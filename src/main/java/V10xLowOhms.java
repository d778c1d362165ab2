/*
 * Defines a low-resistance test step and everything it does at each stage: it holds the step's
 * settings and builds the "add,LOWOHM,..." command from them. While the step runs it polls the
 * tester for progress and readings, and afterwards it turns the tester's result string into a
 * value, a CSV row or report lines. Settings arrive either from the editor panel through fetch or
 * from importQt's comma-separated import, and addStep, report and makeCsv all read those same
 * fields. monitor expects a semicolon-separated reply of phase, reading and step number.
 * extractFinal, makeCsv and the result-taking report parse a comma-separated result by fixed
 * positions: 1 for the elapsed time and 7 to 10 for the measured values.
 */
import java.util.Locale;

import org.eclipse.swt.widgets.Composite;

public class V10xLowOhms extends TestStep {

    String id = "LowOhms";
    /**
     * Wiring mode, 2 or 4; addStep sends "1" for 2 and "0" for any other value.
     */
    int test_mode = 2;
    /**
     * Dwell in seconds; it is left out of the command and the reports when user_terminated is set,
     * but it is still kept.
     */
    double test_time = 5.;
    boolean user_terminated = false;
    /**
     * Extra seconds before checking; monitor adds it to the dwell when it estimates progress.
     */
    double check_delay = 0.;
    /**
     * Limits in ohms; importQt builds each one as a mantissa times a power of ten.
     */
    double minimum_resistance = 0., maximum_resistance = 1.;
    double lead_compensation  = 0.; // Zero disables lead compensation.
    
    @Override public String getType() { return(id); }

    @Override public Composite editor(Composite parent, TesterSettings tester) { 
        return(V10xLowOhms_Edit.editor(parent, tester, this)); }
    
    @Override public void fetch() { V10xLowOhms_Edit.fetch(this); }

    @Override public String addStep (TesterSettings settings, Tester tester) {
        // Example: 2-wire, 5 s, no delay, limits 0 to 1 gives "add,LOWOHM,1,5.0,0.0,0.0,1.0,"
        // followed by abortKeyword(); a user-terminated step leaves the time field empty, as in
        // "add,LOWOHM,1,,0.0,...".
        String command = "add,LOWOHM,"+((test_mode == 2)?"1":"0")+","+ 
                ((user_terminated)?"":test_time)+","+check_delay+","+
                minimum_resistance+","+maximum_resistance+","+
                abortKeyword();
        // Compensation is appended after the abort keyword only when it is nonzero, so a zero
        // value leaves the field off entirely.
        if(lead_compensation != 0.) command += ","+lead_compensation;
        return(command);
    }

    @Override public String stepSummary() { 
        return("Low Ohms:"+test_mode+"-wire"); }
    
    @Override public String[][] labels() {
        String[][] ans = {{"Load","Ohms","\u2126"}};
        return(ans);
    }

    @Override public float[] extractFinal(String steprslt) {
        float[] rslts = new float[1];
        String[] fields = steprslt.split(",");
        // Takes position 9 of the comma-split result; a shorter result throws
        // ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
        rslts[0] = Float.parseFloat(fields[9]);
        return(rslts);
    }
    
    @Override public StepStatus monitor(Interface io_handle, long start_time) { 
        StepStatus result = new StepStatus();
        
        // Query the phase, the resistance reading and the current step.
        io_handle.sendCommand("phase?;measrslt?,ohms;step?");
        // A null reply within the timeout marks the step as errored and leaves progress and
        // metrics untouched.
        String response = io_handle.getResponse(100);
        if(response == null) result.status = step_status_t.error;
        else {
            System.out.println(id+":"+response);
            String[] fields = response.split(";");
            // A reported step of 0 means the tester is no longer running any step; a reported step
            // equal to step_num+1 means this step is still active.
            int reported_step = Integer.parseInt(fields[2]);
            if(reported_step == 0) result.status = step_status_t.done;
            else if(reported_step == step_num+1) {
                // Our step is still running
                long now = System.currentTimeMillis();
                long elapsed = now - start_time;
                // A user-terminated step has no fixed end, so 9999 s stands in for the dwell and
                // progress climbs very slowly.
                double total_step_time = 
                        (user_terminated ? 9999. : test_time) + check_delay;
                // Example: dwell 5 s, delay 1 s, 3000 ms elapsed gives 100*3000/6000 = 50 percent.
                double percent = 100.*elapsed/(total_step_time*1000.);
                result.progress = (int)percent;
                // Progress is capped at 99 while the tester still reports this step; it reaches
                // 100 only once a later step number comes back.
                if(result.progress >= 100) result.progress = 99;
                
                // Report a reading only in phases 2 and 3.
                int phase = Integer.parseInt(fields[0]);
                // In other phases metrics stays unset, so no reading is shown for them.
                if(phase>=2 && phase<=3) {
                    result.metrics = new float[1];
                    result.metrics[0] = Float.parseFloat(fields[1]);
                }
            }
            else result.progress = 100; // Our step already done. 
        }
        return(result);
    }
    
    @Override public boolean needsContinue() {
        // Only user-terminated steps need an explicit continue; a timed step ends by itself.
        if(user_terminated) return(true);
        return(false);
    }
    
    /**
     * The row always has the same columns: time, five empty fields, units, maximum limit, minimum
     * limit, then measured max, min, average and final; the null branch leaves the four measured
     * fields empty so the row width does not change.
     */
    @Override public String makeCsv(TesterSettings ts, String steprslt) {
        String csv;        
        if(steprslt != null) {
            String[] rslts = steprslt.split(",");
            // A user-terminated step reports its actual duration from result position 1 instead of
            // the configured dwell.
            csv = (user_terminated ? rslts[1] : test_time)+","+
                    "," +
                    "," +
                    "," +
                    "," +
                    "," +
                    "Ohms," + // Units
                    maximum_resistance + "," +
                    minimum_resistance + "," +
                    String.format(Locale.ROOT, "%6.3e", Float.parseFloat(rslts[7]))+","+ // Max
                    String.format(Locale.ROOT, "%6.3e", Float.parseFloat(rslts[8]))+","+ // Min
                    String.format(Locale.ROOT, "%6.3e", Float.parseFloat(rslts[9]))+","+ // Avg
                    String.format(Locale.ROOT, "%6.3e", Float.parseFloat(rslts[10]))+""; // Final
            
        }
        else {
            csv = (user_terminated ? "" : test_time)+","+
                    "," +
                    "," +
                    "," +
                    "," +
                    "," +
                    "Ohms," + // Units
                    maximum_resistance + "," +
                    minimum_resistance + "," +
                    "," + // Max
                    "," + // Min
                    "," + // Avg
                    ""; // Final
        }
        return(csv);
    }

    @Override public String[] report(
            TesterSettings ts, String steprslt,
            ReportSettings.detail_level_t level) {
        String[] rslts = steprslt.split(",");
        String[] rpt = null;
        int num_lines = 0;
        // brief yields one line; each of the other four levels listed yields a second line for the
        // load readings.
        switch(level) {
            case brief: num_lines = 1; break;
            case normal: case full: case full_plus_charts_wide:
            case full_plus_charts_tall: num_lines = 2; break;
        }
        rpt = new String[num_lines];
        String delay = (check_delay > 0.) ? 
                "  Delay "+check_delay+"s" : "";
        // Timed steps print the configured dwell; user-terminated steps print the elapsed time the
        // tester returned at position 1.
        if(!user_terminated) 
            rpt[0] = "LowOhms "+test_mode+"-wire for "+test_time+"s"+delay;
        else rpt[0] = "LowOhms "+test_mode+"-wire for "+rslts[1]+
                "s"+delay;
        
        switch(level) {
            case normal:
                // Shows the measured range (min at position 8, max at 7) and then the configured
                // limits.
                rpt[1] = "Load: "+SiTools.toString(Float.parseFloat(rslts[8]),"\u2126")+ // Min
                    " to "+SiTools.toString(Float.parseFloat(rslts[7]),"\u2126")+ " (" + //Max
                    SiTools.toString(minimum_resistance,"\u2126")+" to "+SiTools.toString(maximum_resistance,"\u2126")+
                    " limits)";
                break;
            case full: case full_plus_charts_wide:
            case full_plus_charts_tall:
                // The full levels add the average (position 9) and the final reading (position 10)
                // to the range.
                rpt[1] = "Load: "+SiTools.toString(Float.parseFloat(rslts[8]),"\u2126")+ // Min
                        " to "+SiTools.toString(Float.parseFloat(rslts[7]),"\u2126")+ ", " + //Max
                        "Avg:"+SiTools.toString(Float.parseFloat(rslts[9]),"\u2126")+", " +
                        "Final:"+SiTools.toString(Float.parseFloat(rslts[10]),"\u2126")+" (" +
                        SiTools.toString(minimum_resistance,"\u2126")+" to "+SiTools.toString(maximum_resistance,"\u2126")+
                        " limits)";
            break;
        }
        return(rpt);
    }
    
    @Override public String[] report(TesterSettings ts, ReportSettings.detail_level_t level) {
        String[] rpt = null;
        int num_lines = 0;
        // With no result available, every level except brief gets the limits line.
        switch(level) {
            case brief: num_lines = 1; break;
            default: num_lines = 2;
        }
        rpt = new String[num_lines];
        String delay = (check_delay > 0.) ? 
                "  Delay "+check_delay+"s" : "";
        if(!user_terminated) 
            rpt[0] = "LowOhms "+test_mode+"-wire for "+test_time+"s"+delay;
        else rpt[0] = "LowOhms "+test_mode+
                "-wire user terminated"+delay;
        if(level != ReportSettings.detail_level_t.brief) {
            rpt[1] = "Load: "+
                SiTools.toString(minimum_resistance,"\u2126")+" to "+
                SiTools.toString(maximum_resistance,"\u2126")+
                ((lead_compensation != 0.) ?                                   // Lead compensation string if enabled.
                    (" (Compensation "+lead_compensation+"\u2126)"):
                    "");
        }
        return(rpt);
    }
    
    /**
     * Field 0 is not read and user_terminated is not set here. Example: mantissas "1.5" and "3"
     * with exponent "-3" give limits of 0.0015 and 0.003 ohms.
     */
    @Override public void importQt(String csv_data) {
        String[] settings = csv_data.split(",");
        // "Y" selects 2-wire; any other value selects 4-wire.
        test_mode = settings[1].equals("Y") ? 2:4;
        test_time = Double.parseDouble(settings[2]);
        check_delay = Double.parseDouble(settings[3]);
        minimum_resistance = Double.parseDouble(settings[4])*
                Math.pow(10., Double.parseDouble(settings[6]));
        maximum_resistance = Double.parseDouble(settings[5])*
                Math.pow(10., Double.parseDouble(settings[6]));
        continue_on_failure = settings[7].equals("Y");
        lead_compensation = Double.parseDouble(settings[8]);
        // The name is optional; the field must have at least ten fields before it is taken.
        if(settings.length > 9) name = settings[9];
    }
    
}
