import com.google.gson.Gson;

import org.eclipse.swt.widgets.Composite;

/** Defines a hold step for the testers.
 */
public class HoldStep
  extends TestStep
{
  /**
   * id, hold_time and text go into the exported JSON; image is transient, so Gson skips it and
   * export() carries it separately.
   */
  String id = "Hold";      //!< always "Hold", the hold step ID.
  double hold_time = 5;    //!< the hold time in seconds, default 5 seconds.
  String text = "";        //!< the hold message.
  transient byte[] image = null; //!< the attached image, if one is attached.
  
  /**
   * Gets the type of this step.
   * @return the ID string of the HoldStep.
   */
	@Override
	public String getType()
	{
		return id;
	}
	
	/**
   * Creates a HoldStep editor.
   * @param parent the parent control.
   * @return the user interface composite.
   */
	@Override
	public Composite editor(Composite parent, TesterSettings tester) {
	  return HoldStep_Edit.editor( parent, tester, this );
	}
	
	/**
   * Gets the edited properties of the step.
   */
  @Override
	public void fetch()
  {
    HoldStep_Edit.fetch( this );
  }
  
  /** Adds a HoldStep to the tester.
   * @param tester the tester for this step.
   * @return the result string.
   */
  @Override
  public String addStep( TesterSettings settings, Tester tester )
  {
    return tester.addHoldStep( hold_time, text, false );
  }
  
  /** Gets a summary for this step.
   * @return "Hold: <n>s".
   */
	@Override
	public String stepSummary()
	{
	  return "Hold: " +hold_time +"s";
	}
	
	/**
   * Returns the result labels and formats.
   * @return null, there are no result labels and formats.
   */
	@Override
	public String[][] labels()
	{
		return null;
	}

	/**
   * Returns the prepared step results.
   * @return null, there are no prepared step results.
   */
	@Override
	public float[] extractFinal(String steprslt)
	{
		return null;
	}

	/**
   * Monitors the progress of this step.
   * @param io_handle the monitoring IO handle for the tester.
   * @param start_time the start time of the step.
   * @return the monitoring status.
   */
	@Override
	public StepStatus monitor(Interface io_handle, long start_time)
	{ 
	  StepStatus r = new StepStatus();
	  
	  String step;
    io_handle.sendCommand( "step?" );
    step = io_handle.getResponse( 100 );
    if (step == null)
    {
      r.status = step_status_t.error;
    }
    else
    {
      // A non-numeric reply throws NumberFormatException out of monitor().
      int reported_step = Integer.parseInt( step );
      // Zero is treated as the sequence having finished.
      if (reported_step == 0)
      {
        r.status = step_status_t.done;
      }
      else if (reported_step == (step_num+1))
      {
        //can't do much here, other than estimating.
        long now = System.currentTimeMillis();
        long elapsed = now - start_time;
        // This is an estimate from wall-clock time. For example, hold_time 5 and 2500 ms elapsed
        // gives 50. With hold_time 0, p is NaN (giving 0) at zero elapsed, otherwise Infinity
        // (capped below).
        double p = 100.0 * elapsed / (hold_time*1000.0);
        r.progress = (int)p;
        // Capped at 99 so that 100 is reported only once the tester reports a different step.
        if (r.progress >= 100)
          r.progress = 99;
      }
      else
        r.progress = 100;
    }
	  return r;
	}
	
	/**
   * Sets the test to require a continue before starting.
   * @return true, each hold stage requires a continue action.
   */
	@Override
	public boolean needsContinue()
	{
	  return true;
	}
	
	/**
   * Gets step information, it does have information and will show it.
   * @return the step information.
   */
  @Override
  public StepInfo information()
  {
    StepInfo i = new StepInfo();
    
    i.paragraph = text;
    i.image = image;
    
    return i;
  }
  
  /**
   * Sets the import image.
   * idata the image to import.
   */
  @Override
  public void importImage( byte[] idata )
  {
    image = idata;
  }
  
  /**
   * Gets the step information in export form (JSON).
   * @return the export data.
   */
  @Override
  public StepExport export()
  {
    StepExport r = new StepExport();
    
    r.in_json = new Gson().toJson( this );
    r.image = image; //may be null.
    
    return r;
  }
  
  /**
   * Makes a CSV string, is always empty for holds.
   * @param ts the testerset settings.
   * @param steprslt the prepared result.
   * @return an empty string.
   */
	@Override
	public String makeCsv(TesterSettings ts, String steprslt)
	{
		return "";
	}
	
  /**
   * Makes a report string.
   * @param ts the testerset settings.
   * @param steprslt the prepared result.
   * @param level the report detail level.
   * @return the report string, which is specific for hold tests.
   */
	@Override
	public String[] report(TesterSettings ts, String steprslt, ReportSettings.detail_level_t level)
	{
		return new String []{ "Hold: " +hold_time +"s" };
	}
	
	/** Makes a step report.
	 * @return the report string.
	 */
	@Override
	public String[] report(TesterSettings ts, ReportSettings.detail_level_t level)
	{
	  String rpt[] = null;
	  
	    switch (level)
	    {
	      case full:
	        if (text.isEmpty())
	        {
	        	rpt = new String[1];
	        	rpt[0] = "Hold: " +hold_time +"s";
	        }
	        else
	        {
	        	// Split on CRLF only, so a line ending in a bare LF stays joined to the next.
	        	String[] m = text.split( "\r\n" );
	        	rpt = new String[ 1+m.length ];
	        	rpt[0] = "Hold: " +hold_time +"s";
	        	for (int i=0; i<m.length; i++)
	        	{
	        		rpt[i+1] = m[i];
	        	}
	        }
	        break;
	      default:
	      	rpt = new String[1];
	      	rpt[0] = "Hold: " +hold_time +"s";
	        break;
	    }
	    
	    return rpt;
	}
	
	/** Imports a state from Q Test Plan.
	 * @param csv_data the CSV string.
	 */
	@Override
	public void importQt( String csv_data )
	{
    // Field 1 is the hold time; a line with fewer than two fields throws
    // ArrayIndexOutOfBoundsException. Fields 2 to 6 are non-empty message lines joined with CRLF
    // and appended to any existing text. Example: "Hold,10,Check,,Part" sets 10 s and
    // "Check\r\nPart".
    String settings[] = csv_data.split( "," );
    hold_time = Double.parseDouble( settings[1] );
    if (settings.length > 2)
    {
      for (int i = 2; (i < 7) && (i < settings.length); i++)
      {
        if (settings[i].isEmpty())
          continue;
        if (!text.isEmpty())
          text += "\r\n";
        text += settings[i];
      }
    }
	}
}
