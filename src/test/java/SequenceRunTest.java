import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs through SequenceRun against the tester stand-in, over Ethernet (port 10733).
 */
class SequenceRunTest {

	static Interface open() {
		Interface io = InterfaceFactory.getIo(InterfaceFactory.physical_interface_t.physical_ethernet);
		assertEquals(0, io.open(new String[] { "127.0.0.1" }));
		return io;
	}

	@Test
	void runsTheStepsWaitsForTheHoldAndWritesTheCsv() throws Exception {
		TestSequence seq = new TestSequence("run test", "V10x");
		seq.steps.add(new V10xDCW());
		HoldStep hold = new HoldStep();
		hold.text = "Connect the probe";
		seq.steps.add(hold);
		seq.steps.add(new V10xACW());
		boolean[] seen_live_values = { false };
		// One-element arrays let the lambda reach the run and the flag, because a lambda can
		// capture only effectively final locals.
		SequenceRun[] run = new SequenceRun[1];
		run[0] = new SequenceRun(seq, new SystemConfiguration(), () -> {
			// While step 0 runs, the live metrics must show the 1000 V level that the default
			// V10xDCW reports.
			if (run[0].running == 0 && run[0].status.metrics != null && run[0].status.metrics[0] == 1000f)
				seen_live_values[0] = true;
			if (run[0].running == 1)
				run[0].continue_wanted = true;	// the operator presses Continue
		});
		try (StandIn s = new StandIn(10733)) {
			// execute returns null when the whole sequence completes.
			assertNull(run[0].execute(open()));
		}
		assertTrue(seen_live_values[0]);
		assertEquals(3, run[0].results.length);
		assertEquals(0, SequenceRun.statusFlags(run[0].results[0]));
		assertEquals(1000f, seq.steps.get(0).extractFinal(run[0].results[0])[0]);

		Path csv = Paths.get(run[0].csv_path);
		List<String> rows = Files.readAllLines(csv);
		// The file is deleted right after reading, before any assertion can fail.
		Files.delete(csv);
		assertTrue(run[0].csv_path.startsWith("results/run test_"));
		// There is one heading row plus one row per step. The hold row carries only its name,
		// number and pass flag.
		assertEquals(4, rows.size());
		assertEquals(new V10xTester().csvStepHeading(), rows.get(0));
		// A step row has 29 columns like the heading. split with -1 counts empty trailing fields
		// as columns.
		assertEquals(29, rows.get(0).split(",").length);
		assertTrue(rows.get(1).startsWith("DCW,0,Yes,60.0,1000.0,1000.0,"), rows.get(1));
		assertEquals(29, rows.get(1).split(",", -1).length);
		assertEquals("Hold,0,Yes,", rows.get(2));
		assertTrue(rows.get(3).startsWith("ACW,0,Yes,"), rows.get(3));
	}

	@Test
	void runStopsBeforeStartingWhenTheTesterRefusesOrIsNotRegistered() throws Exception {
		TestDb.fresh();
		Registration.init();
		Registration.load();
		TestSequence seq = new TestSequence("stop", "V10x");
		seq.steps.add(new V10xDCW());
		seq.steps.add(new HoldStep() {
			@Override
			public String addStep(TesterSettings settings, Tester tester) {
				return "add,SPARK,100";
			}
		});
		SystemConfiguration config = new SystemConfiguration();
		config.interface_settings = new String[] { "127.0.0.1", "" };
		try (StandIn s = new StandIn(10733)) {
			// connect opens the interface named in config, reads the identity and checks
			// registration before any step runs.
			assertEquals("The tester V106 SN:SN42 is not registered.", new SequenceRun(seq, config, () -> {}).connect());
			SequenceRun run = new SequenceRun(seq, config, () -> {});
			assertEquals("Unecognized command", run.execute(open()));
			assertNull(run.results);
		}
	}

	@Test
	void aFailingStepShowsItsStatusTexts() throws Exception {
		TestSequence seq = new TestSequence("fail", "95x");
		seq.steps.add(new Nine5xDCW());
		seq.steps.add(new Nine5xACW());
		SequenceRun run = new SequenceRun(seq, new SystemConfiguration(), () -> {});
		// --fail 2:0x208 makes the second step fail with status 0x208, which is bits 3 and 9.
		try (StandIn s = new StandIn(10733, "--model", "955", "--fail", "2:0x208")) {
			assertNull(run.execute(open()));
		}
		Files.delete(Paths.get(run.csv_path));
		// A passing step decodes to null rather than to an empty array.
		assertNull(run.tester.decodeStatusFlags(SequenceRun.statusFlags(run.results[0])));
		// Bit 3 gives the breakdown text and bit 9 the over-limit text, in that order.
		assertArrayEquals(new String[] { "DUT Breakdown detected", "check > maximum limit" },
				run.tester.decodeStatusFlags(SequenceRun.statusFlags(run.results[1])));
	}
}
