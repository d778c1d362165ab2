/**
 * The 95x and 98x testers: the V7x command words, and the 26-column step CSV that their steps
 * write.
 */
public class Nine5xTester extends V7xTester {

	/**
	 * Gives the heading that SequenceRun.writeCsv puts above the step rows. writeCsv writes the
	 * first three columns itself: the step type, the status flags and whether the step was
	 * attempted. The rest come from each step's makeCsv, so their count and order must match what
	 * makeCsv emits.
	 */
	@Override
	String csvStepHeading() {
		// The columns from Dwell Time on follow the fields emitted by Nine5xACW.makeCsv.
		return "Step Type," +
		"Status Flag," +
		"Attempted?," +
		"Dwell Time (s)," +
		"Target Level (V/A)," +
		"Actual Level (V/A)," +
		"Frequency (Hz)," +
		"Breakdown Setting (A)," +
		"Breakdown Result (A)," +
		"Check 1 Type," +
		"Check 1 Max Limit," +
		"Check 1 Min Limit," +
		"Check 1 Max Result," +
		"Check 1 Min Result," +
		"Check 1 Avg Result," +
		"Check 1 Final Result," +
		"Check 2 Type," +
		"Check 2 Max Limit," +
		"Check 2 Min Limit," +
		"Check 2 Max Result," +
		"Check 2 Min Result," +
		"Check 2 Avg Result," +
		"Check 2 Final Result," +
		"ARC Limit (A)," +
		"ARC Period (us)," +
		"ARC Max (A)," +
		"ARC Min (A)," +
		"ARC Avg (A)," +
		"ARC Final (A)"
		;
	}
}
