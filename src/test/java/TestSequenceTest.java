/*
 * Tests saving and loading test sequences under a name, deleting them, model mapping, and the
 * model and serial checks before a run, each against a fresh SQLite database.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TestSequenceTest {

	@BeforeEach
	void db() throws Exception {
		// A new database per test keeps the name counts below from seeing sequences saved by other
		// tests.
		TestDb.fresh();
	}

	@Test
	void sequencesOfEverySeriesComeBackAsSaved() {
		for (String series : Tester.getTesterSeriesList()) {
			TestSequence seq = new TestSequence("", series);
			// Adds one instance of every step class the series allows, so each step type is
			// round-tripped.
			for (Class<? extends TestStep> c : TestSequence.stepClasses(series))
				seq.steps.add(TestSequence.newInstance(c));
			seq.steps.get(0).name = "first of " + series;
			// Non-default settings make the JSON comparison at the end catch fields that fail to
			// persist.
			if (seq.tester_settings instanceof V7xTesterSettings)
				((V7xTesterSettings) seq.tester_settings).ir_end_on = V7xTesterSettings.ir_end_on_t.steady;
			if (seq.tester_settings instanceof V10xTesterSettings)
				((V10xTesterSettings) seq.tester_settings).enable_dc_min_load = true;
			assertEquals(0, seq.saveAs(series + " plan"));

			TestSequence back = TestSequence.load(series + " plan");
			assertEquals(series, back.series);
			assertEquals(seq.steps.size(), back.steps.size());
			for (int i = 0; i < seq.steps.size(); i++) {
				assertSame(seq.steps.get(i).getClass(), back.steps.get(i).getClass());
				assertEquals(seq.steps.get(i).export().in_json, back.steps.get(i).export().in_json);
			}
			assertEquals("first of " + series, back.steps.get(0).getName());
			assertEquals(new com.google.gson.Gson().toJson(seq.tester_settings), new com.google.gson.Gson().toJson(back.tester_settings));
		}
		// One plan per series is expected, in this order.
		assertArrayEquals(new String[] { "95x plan", "98x plan", "V10x plan", "V7x plan" }, TestSequence.getNames());
		assertNull(TestSequence.load("nothing"));

		TestSequence v10x = TestSequence.load("V10x plan");
		// Dropping the first step and saving again must overwrite rather than add; deleting
		// returns 0 and leaves three names.
		v10x.steps.remove(0);
		v10x.save();
		assertEquals(v10x.steps.size(), TestSequence.load("V10x plan").steps.size());
		assertEquals(0, TestSequence.delete("V10x plan"));
		assertEquals(3, TestSequence.getNames().length);
	}

	@Test
	void holdImageIsStoredWithItsStep() {
		TestSequence seq = new TestSequence("with image", "V7x");
		HoldStep hold = new HoldStep();
		hold.text = "Connect the probe\r\nPress Continue";
		// The image bytes and the text with its CRLF must come back unchanged through
		// information().
		hold.importImage(new byte[] { 1, 2, 3, 4 });
		seq.steps.add(new V7xIR());
		seq.steps.add(hold);
		assertEquals(0, seq.save());

		TestStep back = TestSequence.load("with image").steps.get(1);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, back.information().image);
		assertEquals(hold.text, back.information().paragraph);
		// The hold was added second, so its step_num is the zero-based position 1.
		assertEquals(1, back.step_num);
	}

	@Test
	void aModelMapsToOneSequence() {
		TestSequence a = new TestSequence("A", "95x");
		a.dut_settings.model_map.add("M1");
		a.dut_settings.model_map.add("M2");
		a.save();
		assertEquals("A", DutSettings.modelToSequence("M1"));
		assertNull(DutSettings.modelToSequence("M3"));

		TestSequence b = new TestSequence("B", "95x");
		b.dut_settings.model_map.add("M1");
		b.save();
		// Saving B with M1 moves the model to B and removes it from A, leaving A with only M2.
		assertEquals("B", DutSettings.modelToSequence("M1"));
		assertEquals(java.util.List.of("M2"), TestSequence.load("A").dut_settings.model_map);
	}

	@Test
	void aRunNeedsTheModelAndSerialNumberTheSequenceRequires() {
		DutSettings dut = new DutSettings();
		assertNull(dut.runRefused("", ""));
		dut.require_model = true;
		// A missing model refuses the run even when a serial is given.
		assertEquals("The sequence requires a model #.", dut.runRefused("", "1"));
		assertNull(dut.runRefused("M-1", ""));
		dut.require_serial_number = true;
		assertEquals("The sequence requires a serial #.", dut.runRefused("M-1", ""));
		assertNull(dut.runRefused("M-1", "1"));
		dut.serial_number_length = 6;
		// With a length of 6, a five-character, a seven-character and an empty serial are all
		// refused; exactly six characters pass.
		assertEquals("The sequence requires a serial # of 6 characters.", dut.runRefused("M-1", "12345"));
		assertNotNull(dut.runRefused("M-1", "1234567"));
		assertNotNull(dut.runRefused("M-1", ""));
		assertNull(dut.runRefused("M-1", "123456"));
	}
}
