/*
 * Describes one breakdown test step: its settings live in fields, are edited through
 * V10xBRKDN_Edit, and are turned into an "add" command for the tester. While the step runs,
 * monitor polls the tester with one combined query and turns the reply into a status, a time-based
 * progress estimate and live readings. extractFinal and report read the same comma-separated step
 * result, taking current from field 5 and voltage from field 6. importQt loads the settings from
 * one comma-separated row, as an alternative to the editor.
 */
import org.eclipse.swt.widgets.Composite;

public class V10xBRKDN extends TestStep
{
    /*
    Breakdown test step for V1xx
    */
    String    id = "BRKDN";
    double    test_current_level     = 0.001; // Amps
    double    initial_ramp_rate      = 1000.0; // Volts/second
    double    minimum_breakdown_voltage = 500.0; // Volts
    double    maximum_breakdown_voltage = 600.0; // Volts

    int grounding = GROUND_ISOLATED; // 1 = grounded, 2 = isolated
    int hv_sense = SENSE_LOCAL; // 1 = local, 2 = remote
    @Override
    public String getType()
    {
        return id;
    }
    
    @Override
    public Composite editor(Composite parent,TesterSettings tester)
    {
        return V10xBRKDN_Edit.editor(parent, tester, this);
    }
        
    @Override
    public void fetch()
    {
        V10xBRKDN_Edit.fetch(this);
    }

    @Override
    public String addStep(TesterSettings settings, Tester tester)
    {
        // Fields go out in this fixed order with no spaces; with the defaults the command starts
        // "add,BRKDN,0.001,1000.0,500.0,600.0," followed by the abort keyword, "iso" and "local".
        String command = "add,"
        + "BRKDN" + ","
        + test_current_level + ","
        + initial_ramp_rate + "," 
        + minimum_breakdown_voltage + "," 
        + maximum_breakdown_voltage + ","
        + abortKeyword()+ ","
        + (grounding == GROUND_ISOLATED ? "iso," : "gnd,")
        + (hv_sense == SENSE_LOCAL ? "local" : "remote")
        ;

        return command;
    }

    @Override
    public String stepSummary() {
        return "BRKDN" + ":" 
        + minimum_breakdown_voltage  + "V - "
        + maximum_breakdown_voltage + "V " 
        + SiTools.toString(test_current_level, "A")
        ;       
    }

    @Override
    public String[][] labels() 
    { 
        return new String [][] {
            {"Drive","Volts","V"}
            , {"Current", "Amps", "Apk"}
            }; 
    }

    @Override
    public float[] extractFinal(String steprslt)
    {
        // Element 0 is the voltage and element 1 the current, matching the row order of labels();
        // the result needs at least seven fields, or the index throws.
        float[] rslts = new float[2];
        String f[] = steprslt.split(",");
        rslts[0] = Float.parseFloat(f[6]);
        rslts[1] = Float.parseFloat(f[5]);
        return rslts;
    }

    @Override
    public StepStatus monitor(Interface io_handle, long start_time)
    {
        StepStatus r=new StepStatus();
        io_handle.sendCommand("phase?;measrslt?,volts;measrslt?,brkdn;step?");
        String response = io_handle.getResponse(100);
        // A null reply means nothing arrived within the wait, and it is reported as an error
        // without any parsing.
        if (response == null)
          r.status = step_status_t.error;
        else
        {
            System.out.println(id+":" + response);
            String[] f = response.split(";");
            // f[0] = phase
            // f[1] = measured volts
            // f[2] = breakdown measurement
            // f[3] = current step
            int reported_step = Integer.parseInt(f[3]);
            // The tester reports step 0 once the sequence has finished, and a step number one
            // above step_num while this step runs; any other number means this step has already
            // been left, so only progress is set.
            if (reported_step == 0)
                r.status = step_status_t.done;
            else if (reported_step != step_num+1)
                // Wrong step, must be complete
                r.progress = 100;
            else
            {
                int phase = Integer.parseInt(f[0]);

                // Give a rough guess at progress
                double endv = maximum_breakdown_voltage;
                // The estimate assumes the ramp runs to the maximum plus the width of the window:
                // with the defaults that is 600 + 100 = 700 V, which takes 700 ms at 1000 V/s, so
                // 350 ms elapsed shows 50%.
                endv += (maximum_breakdown_voltage - minimum_breakdown_voltage);
                // Set end time to end voltage @ ramp rate
                double period = (endv/initial_ramp_rate)*1000.0;
                long elapsed = System.currentTimeMillis();
                elapsed -= start_time;
                double p = (100.0*elapsed)/period;
                r.progress = (int)p;
                // Progress is held at 99 so that 100 is only reported once the tester has moved
                // past this step; a zero ramp rate gives an infinite ratio, which the cast turns
                // into the int maximum and this cap brings back to 99.
                if (r.progress >= 100)
                    r.progress = 99;
                // Live readings are filled only in phases 1 to 3; in any other phase, metrics
                // stays as StepStatus created it.
                if (phase >= 1 && phase <= 3)
                {
                    r.metrics = new float[3];
                    r.metrics[0] = Float.parseFloat(f[1]);  // measured volts
                    r.metrics[1] = Float.parseFloat(f[2]);  // breakdown measurement
                }
            }
        }
        return r;
    }

    @Override
    public String makeCsv(TesterSettings ts, String steprslt) 
    {
        String csv;
        if (steprslt != null)
        {
            String rslts[] = steprslt.split(",");
            /*
            The limits and metrics are left out of the record;
            the test current level is written in their place.
            */
            csv = ",," + rslts[3] + "," +
            ",";

            // With or without a result, the row has six columns with the test current level in the
            // fifth, so rows line up; field 3 of the result is written to both columns three and
            // six.
            csv += 
            test_current_level + "," +
            rslts[3];
        }
        else
        {
            csv = ",,,," +
            test_current_level + ",";
        }

        return csv;
    }
    
        @Override
    public String[] report(TesterSettings ts, String steprslt, ReportSettings.detail_level_t level)
    {
        final String rslts[] = steprslt.split(",");
        String rpt[] = null;
        int num_lines = 0;
        // Brief gives only the settings line; every other listed level also gets the measured
        // breakdown line, read from field 5 as current and field 6 as voltage.
        switch (level)
        {
            case brief:
                num_lines=1;
                break;
            case normal:
            case full:
            case full_plus_charts_wide:
            case full_plus_charts_tall:
                num_lines = 2;
                break;
        }

        rpt = new String[num_lines];

        rpt[0] = "BRKDN: " + SiTools.toString(test_current_level,"A") + " "+
        minimum_breakdown_voltage + "V - " +
        maximum_breakdown_voltage + "V";


        switch (level)
        {
            case normal:
            case full:
            case full_plus_charts_wide:
            case full_plus_charts_tall:
                rpt[1] = "Breakdown: " +
                SiTools.toString(rslts[5], "A") + " at " +
                SiTools.toString(rslts[6], "V");
                break;
        }
        return rpt;
    }
    
    @Override
    public String[] report(TesterSettings ts, ReportSettings.detail_level_t level)
    {    
        // Used when there is no step result, so it gives only the settings line, matching the
        // first line of the other report.
        String rpt[] = new String[1];
        rpt[0] = "BRKDN: " + SiTools.toString(test_current_level,"A") + " "+
                minimum_breakdown_voltage + "V - " +
                maximum_breakdown_voltage + "V";
        return rpt;
    }
    
       @Override
    public void importQt(String csv_data)
    {
        // Import one step from a csv file

        final String[] settings = csv_data.split(",");


        // Columns are read by position: 1 is current in amps, 2 the minimum volts, 3 the maximum
        // volts, 4 the ramp rate, 5 and 6 are Y/N flags, and 7 is an optional name; column 0 is
        // not read, and hv_sense keeps its value. For example, "x,0.002,400,500,2000,Y,N,Leak"
        // gives 2 mA, 400 to 500 V, 2000 V/s, continue on failure and an isolated DUT.
        test_current_level = Double.parseDouble(settings[1]);
        minimum_breakdown_voltage = Double.parseDouble(settings[2]);
        maximum_breakdown_voltage = Double.parseDouble(settings[3]);
        initial_ramp_rate = Double.parseDouble(settings[4]);
        // Only an exact "Y" counts as yes; lower case or any other text counts as no.
        continue_on_failure = settings[5].equals("Y");
        grounding = settings[6].equals("Y") ?
        GROUND_GROUNDED : GROUND_ISOLATED;

        if (settings.length > 7)
            name = settings[7];
    }

}
