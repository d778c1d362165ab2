/**
 * Supplies command strings and decoders for the Tester base: sequence control words, switch-matrix
 * setup, hold and pause steps, the CSV heading, and error-code and status-flag text. Each method
 * returns text rather than sending it. Remote start does nothing here, and polling it always
 * returns 0.
 */
public class V7xTester extends Tester {

	@Override	
	void configureRemoteStart(Interface io_handle, boolean on) {
	}
	
	@Override
	int pollRemoteStart(Interface io_handle) {
		return 0;
	}	
	
	@Override
	String configureSwitches(SystemConfiguration config) {
		// Stays "vicl,0" unless switches are used, not computer-controlled, and the first switch's
		// model isn't "V75/V76/V77"; e.g. four other switches give "vicl,4".
		String sw_command = "vicl,0";
		if (config.use_switches) {	
			if (config.switch_control != switch_control_t.switch_control_computer) {
				if (config.switches[0].model.equals("V75/V76/V77"))
					/* Do not configure */;
				else
					sw_command = "vicl," + config.num_switches;
			}
		}
		return sw_command;
	}
	
	@Override
	String clearSequence() {return "noseq";	}

	@Override
	String runSequence() { return "run"; }

	@Override
	String continueSequence() {	return "cont"; }

	@Override
	String saveSequence(String name, String slot) {
		// A name is sent as a separate line before the save, e.g. "name,X\nsave,3".
		if (name.isEmpty())
			return "save," + slot;
		else			
			return "name," + name + "\n" + "save," + slot;
	}

	@Override
	String strerror(int err) {
		String s = "";
		switch (err) {
		case 1: s = "Could not be decoded at this time"; break;
		case 2: s = "Not compatible"; break;
		case 3: s = "Parameter out of range"; break;
		case 4: s = "Invalid syntax"; break;
		case 5: s = "Missing field"; break;
		case 6: s = "Too many fields"; break;
		case 7: s = "Unecognized command"; break;
		case 8: s = "Response busy"; break;
		case 9: s = "Command too long"; break;
		default: s = "Error code " + err; break;
		}		
		return s;
	}

	@Override
	String[] decodeStatusFlags(int status_flags) {
		
		// Zero means no messages; bit 30 takes precedence and returns only "Query error".
		if (status_flags == 0) return null;

		if ((status_flags & 0x40000000) != 0)
			return new String[] { "Query error" };

		// A nonzero word with none of bits 0 to 16 (the bits with a message) set.
		if ((status_flags & 0x0001FFFF) == 0)
			return new String[] { "Error fault" };
		
		// The first pass counts set bits 0 to 16 so the array is sized exactly; the second fills
		// it in bit order, e.g. 0x0208 gives the breakdown and maximum-limit messages.
		int num_flags = 0;
		for (int f = 0; f <= 16; f++) {
			if ((status_flags & (1<<f)) != 0) { num_flags++; }
		}

		String hr[] = {			
				"V7X Internal Fault" , // 0;
				"Over voltage output", // 1
				"Line too low" , // 2
				"DUT Breakdown detected", // 3;
				"HOLD step timeout occurred", // 4
				"User aborted the sequence", // 5
				"GB step was over-compliance", // 6
				"Arc detected", // 7
				"check < minimum limit", // 8
				"check > maximum limit", // 9
				"IR Unsteady" , // 10
				"INTERLOCK failure" , // 11
				"Switch Matrix error", // 12
				"V7X Overheated" , // 13
				"DUT V or A would not settle", // 14
				"Wiring error", // 15
				"Unstable load" , // 16
		};
		String fs[] = new String[num_flags];
		int si = 0; // string index
		int di = 0; // dest index
		for (int f = 0; f <= 16; f++) {
			if ((status_flags & (1<<f)) != 0) {	fs[di++] = hr[si];	}
			// si advances for every bit so the hr index always equals the bit number.
			si++;
		}
		return fs;
	}

	@Override
	String addHoldStep(double hold_time, String message, boolean disable_local) {
		int num_lines = 2;
		//make the lines
		String cmd = "add,hold," + hold_time;
		// Only the first two CRLF-separated lines are used, and missing lines leave empty fields,
		// so there are always two message fields; e.g. "Check\r\nPress start" with 5 gives
		// "add,hold,5.0,Check,Press start".
		String lines[] = message.split("\r\n");
		for (int i = 0; i < num_lines; i++) {
			cmd += ",";
			if (i < lines.length) {
				String l = lines[i];
				// Commas and semicolons are stripped because they separate fields and commands.
				l = l.replaceAll(",", ""); // no commas
				l = l.replaceAll(";", ""); // no semicolons
				cmd += l;
			}
		}
		if (disable_local) cmd += ",Y";
		
		return cmd;
	}

	@Override
	String addPauseStep(double pause_time, String message) {
		return "add,pause," + pause_time;
	}

	@Override
	String csvStepHeading() {
		return "Step Type," +
		"Status Flag," + 
		"Attempted?," + 
		"Dwell Time (s)," + 
		"Test Drive Level (V/A)," +  
		"Actual Drive Level (V/A)," +
		"Test Frequency (Hz)," +
		"Min Limit (A/\u2126)," +
		"Max Limit (A/\u2126)," + 
		"Final Measurement (A/\u2126)," +
		"Highest BKDN (Apk)," + 
		"ARC Limit (A)," +
		"Highest ARC (A)"
		;
	}

	@Override
	public boolean switchingValid(String model, SystemConfiguration config) {
		boolean v = true;
		// A V75, V76 or V77 model is valid only when the first switch model is "V75/V76/V77";
		// every other model is valid.
		if ( (model.equals("V75") || model.equals("V76") || model.equals("V77")) && !config.switches[0].model.equals("V75/V76/V77"))
			v = false;
		return v;
	}


	
}
