/*
 * Defines the base for a test step that the application configures, turns into a tester command
 * line, polls while it runs, and formats as CSV and report text. Subclasses supply the command
 * text, result parsing and progress through the abstract methods. The helpers here map settings to
 * the keywords those command lines use. toString and export serialize the whole step object to
 * JSON with Gson, so every non-transient field, including subclass settings, ends up in that text.
 */
import com.google.gson.Gson;

import org.eclipse.swt.widgets.Composite;

// Superclass for test step objects

public abstract class TestStep
{

	// Discharge modes
	static final int DISCHARGE_NONE     = 0;
	static final int DISCHARGE_FAST     = 1;
	static final int DISCHARGE_RAMP     = 2;
	static final int DISCHARGE_TIME     = 3;	
					
	// Grounding
	static final int GROUND_GROUNDED    = 1;
	static final int GROUND_ISOLATED    = 2;
					
	// Ramp modes
	static final int RAMP_IS_TIME       = 1;
	static final int RAMP_IS_RATE       = 2;
								
	// HV Sense modes
	static final int SENSE_LOCAL        = 1;
	static final int SENSE_REMOTE       = 2;
							
	// Ground bond methods
	static final int COMPENSATE_GB_RMS  = 1;
	static final int COMPENSATE_GB_DUAL = 2;
		
	/**
	 * checkKeyword and checkIsImpedance map these checks. Entries with no case there, such as
	 * check_CAP, check_DF and check_AC_Arms, map to "none" and are not impedance.
	 */
	public enum hipot_check_t
	{
		check_NONE,  // 0
		
		check_RMSA,  // 1
		check_INPHSA,// 2
		check_QUADA, // 3
		
		check_RMSV,  // 4
		check_INPHSV,// 5
		check_QUADV, // 6
		
		check_RMSO,  // 7
		check_INPHSO,// 8
		check_QUADO, // 9

		check_CAP,   // A
		check_DF,    // B
		
		check_AC_Arms, // C
		
		check_DC_A,    // D
		check_DC_Z,     // E
		
		check_MAXA
	}
		
	public static enum step_status_t
	{
		ok,
		done,
		error,
	}
	
	// Export data
	class StepExport
	{
		String in_json;
		byte[] image;
	}

	// Info data
	class StepInfo
	{
		String paragraph;
		byte[] image;		
	}	
	
	// Class to hold metrics data during a test step
	public class StepStatus
	{
		step_status_t status;
		float[] metrics;
		int progress;
				
		public StepStatus()
		{
			status = step_status_t.ok;
			metrics = null;
			progress = 0;
		}
		
		public StepStatus(int num_metrics)
		{
			status = step_status_t.ok;
			metrics = new float[num_metrics];
			progress = 0;
		}
		
	}

	/**
	 * Unlisted codes fall to the default and return "none"; these include check_NONE, check_CAP,
	 * check_DF, check_AC_Arms and check_MAXA.
	 */
	public String checkKeyword(hipot_check_t code)
	{
		String keyword = "";
				
		switch(code)
		{
			case check_RMSA:
				keyword = "rmsa";
				break;
			case check_INPHSA:
				keyword = "inphsa";
				break;
			case check_QUADA:
				keyword = "quada";
				break;

			case check_RMSV:
				keyword = "rmsv";
				break;
			case check_INPHSV:
				keyword = "inphsv";
				break;
			case check_QUADV:
				keyword = "quadv";
				break;

			case check_RMSO:
				keyword = "rmso";
				break;
			case check_INPHSO:
				keyword = "inphso";
				break;
			case check_QUADO:
				keyword = "quado";
				break;
						
			case check_DC_A:
				keyword = "amps";
				break;					
			case check_DC_Z:
				keyword = "ohms";
				break;					
			
			default:
				keyword = "none";
				break;		
		}

		return keyword;			
	}
	
	/**
	 * True only for the three ohms checks (RMSO, INPHSO, QUADO) and check_DC_Z, which is the code
	 * that checkKeyword maps to "ohms".
	 */
	public boolean checkIsImpedance(hipot_check_t code)
	{
		boolean is_impedance = false;

		switch(code)
		{
		case check_RMSO:
		case check_INPHSO:
		case check_QUADO:						
		case check_DC_Z:
			is_impedance = true;				
			break;

		default:
			break;
		}
		
		return is_impedance;			
	}
	
	/**
	 * Produces the failure-action field of a command line from continue_on_failure.
	 */
	public String abortKeyword()
	{
		return (continue_on_failure) ? "cont" : "abort";
	}
	
	/**
	 * An unknown number skips every case and returns lowercase "none", unlike the capitalized
	 * "None" returned for DISCHARGE_NONE.
	 */
	public String dischargeKeyword(int discharge_type)
	{
		String keyword = "none";
		
		switch(discharge_type)
		{
			case DISCHARGE_NONE:
				keyword = "None";
				break;
			case DISCHARGE_FAST:
				keyword = "Fast";
				break;
			case DISCHARGE_RAMP:
				keyword = "Ramp";
				break;
			case DISCHARGE_TIME:
				keyword = "Time";
				break;
			default:
				break;
		}
		
		return keyword;
	}
	
	// State for this test step object
	int step_num = 1;
	String name = "";
	
	abstract String getType();
	abstract Composite editor(Composite parent, TesterSettings tester);
	abstract void fetch();
	abstract String addStep(TesterSettings settings, Tester tester);
	abstract String stepSummary();
	abstract String[][] labels();
	abstract float[] extractFinal(String steprslt);
	abstract StepStatus monitor(Interface io_handle, long start_time);
	/**
	 * Subclasses return true when the step waits for the user to end it; by default a step runs to
	 * completion on its own.
	 */
	public boolean needsContinue()
	{
		return false;
	}
	abstract String makeCsv(TesterSettings ts, String steprslt);
	abstract String[] report(TesterSettings ts, String steprslt, ReportSettings.detail_level_t level);
	abstract String[] report(TesterSettings ts, ReportSettings.detail_level_t level);
	public void fixupSwitch(String series, String model, int num_units, switch_control_t itype)
	{
	}
	
	abstract void importQt(String dat);
	
	public StepInfo information()
	{
		return null;
	}
	
	class ArcSettings
	{
		boolean enabled = false;
		int arc_detection_period = 4;
		int arc_detection_limit = 10;			

		public ArcSettings()
		{
		}
	}
	
	boolean continue_on_failure = false;
	
	/**
	 * An empty name falls back to the type string, for example "ACCAP".
	 */
	public String getName() {
		if (this.name.isEmpty())
		{
			return this.getType();
		}
		else
		{
			return this.name;
		}
	}

	public String toString()
	{
		return new Gson().toJson(this);
	}
	
	/**
	 * Only the JSON of the current object is filled; image is always null here.
	 */
	public StepExport export()
	{
		StepExport r = new StepExport();
		r.in_json = new Gson().toJson(this);
		r.image = null;
		return r;
	}
	
	public void importImage(byte[] idata)
	{		
	}
}
