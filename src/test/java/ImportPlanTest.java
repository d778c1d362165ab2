/*
 * Checks TestSequence.importPlan. Each comma separated plan line becomes a step of the sequence's
 * series, and blank lines are dropped. Lines of an unknown type or with unparsable numbers come
 * back as skipped, while the other lines still import.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ImportPlanTest {

	@Test
	void planLinesBecomeStepsOfTheSeries() {
		TestSequence seq = new TestSequence("plan", "V10x");
		List<String> skipped = seq.importPlan(List.of(
				"DCW,1500,Y,2,30,0.5,FAST,0.01,Y,1,50,-6,N,10,4,N,N,0,Y,insulation",
				"",
				"Hold,10,Connect the probe,,Then press Continue",
				"SPARK,1,2,3",
				"DCW,not a number"));
		// Skipped lines are returned in input order. The blank line appears neither as a step nor
		// as a skipped line.
		assertEquals(List.of("SPARK,1,2,3", "DCW,not a number"), skipped);
		assertEquals(2, seq.steps.size());

		V10xDCW dcw = (V10xDCW) seq.steps.get(0);
		assertEquals("insulation", dcw.getName());
		assertEquals(1500, dcw.test_voltage);
		assertEquals(30, dcw.dwell_time);
		assertEquals(0.5, dcw.pre_check_delay);
		// The limit is given as mantissa 50 and exponent -6, which makes 50e-6 A.
		assertEquals(50e-6, dcw.maximum_leakage_limit, 1e-12);
		assertEquals(1, dcw.grounding);
		HoldStep hold = (HoldStep) seq.steps.get(1);
		assertEquals(10, hold.hold_time);
		// The Hold line's text fields are joined with CR LF.
		assertEquals("Connect the probe\r\nThen press Continue", hold.text);
		// step_num matches the hold's index in steps, which is 1.
		assertEquals(1, hold.step_num);

		TestSequence nine5x = new TestSequence("plan", "95x");
		// The type keyword matches regardless of case ("dcw"), and the 95x series yields Nine5x
		// step classes.
		assertTrue(nine5x.importPlan(List.of(
				"ACW,1250,50,Y,1,60,NONE,0.02,Y,RMS,0,5,-3,N,QUAD,0,0,0,N,10,4,N,N,N,leak",
				"dcw,1000,Y,1.5,60,0,FAST,0.015,Y,0,25,-6,N,10,4,N,N,0,N")).isEmpty());
		assertEquals("leak", nine5x.steps.get(0).getName());
		assertEquals(50.0, ((Nine5xACW) nine5x.steps.get(0)).test_frequency);
		assertEquals(Nine5xDCW.class, nine5x.steps.get(1).getClass());
	}
}
