/**
 * The command words of a tester series; each series' class builds the text that the run sends.
 */
public abstract class Tester {

	/**
	 * The remote-start pair works on the device through the Interface directly; the String methods
	 * only build command text for the caller to send.
	 */
	abstract void configureRemoteStart(Interface io_handle, boolean on);
	abstract int pollRemoteStart(Interface io_handle);
	abstract String configureSwitches(SystemConfiguration config);
	abstract String clearSequence();
	abstract String runSequence();
	abstract String continueSequence();
	abstract String saveSequence(String name, String slot);
	abstract String strerror(int err);
	abstract String[] decodeStatusFlags(int status_flags);
	abstract String addHoldStep(double hold_time, String message, boolean disable_local);
	abstract String addPauseStep(double pause_time, String message);
	abstract String csvStepHeading();
	public abstract boolean switchingValid(String model, SystemConfiguration config);

	/**
	 * The tester class of a series.
	 */
	static Tester getTester(String series) {
		// Only V7x and V10x have their own classes; 95x, 98x and any unknown series all get
		// Nine5xTester.
		switch (series) {
		case "V7x": return new V7xTester();
		case "V10x": return new V10xTester();
		default: return new Nine5xTester();
		}
	}

	/**
	 * A new array on each call, so a caller may change it freely.
	 */
	static String[] getTesterSeriesList() {
		return new String[] { "95x", "98x", "V7x", "V10x" };
	}
}
