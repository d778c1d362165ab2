/*
 * Builds, loads and stores test sequences; the series picks, by reflection, which TesterSettings
 * subclass holds the tester settings and which TestStep classes may appear. Steps come either from
 * a CSV test plan through importPlan, where each line is matched to a step class by its type, or
 * from the database through load, where Gson rebuilds each step and its image is attached
 * afterwards. save and delete replace rows by name in all three tables over one AnySql connection.
 * renumber keeps each step_num equal to its list position before writing and after reading.
 */
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A named list of test steps for one tester series, with its tester and DUT settings. Stored in
 * test_sequences (settings as JSON), test_steps (each step's type and JSON, and its image) and
 * model_map (the models that load the sequence).
 */
public class TestSequence {
	String name;
	String series;
	TesterSettings tester_settings;
	DutSettings dut_settings = new DutSettings();
	ArrayList<TestStep> steps = new ArrayList<TestStep>();

	public TestSequence(String name, String series) {
		this.name = name;
		this.series = series;
		// A series without its own settings class, such as 98x, gets a plain TesterSettings.
		this.tester_settings = newInstance(testerSettingsClass(series));
	}

	/**
	 * load uses this too, so Gson rebuilds the stored tester JSON as the same subclass the
	 * constructor made.
	 */
	static Class<? extends TesterSettings> testerSettingsClass(String series) {
		switch (series) {
		case "95x": return Nine5xTesterSettings.class;
		case "V7x": return V7xTesterSettings.class;
		case "V10x": return V10xTesterSettings.class;
		default: return TesterSettings.class;
		}
	}

	/**
	 * The step classes a series offers, in the order of its Add list.
	 */
	static List<Class<? extends TestStep>> stepClasses(String series) {
		switch (series) {
		case "95x": return List.of(Nine5xACW.class, Nine5xDCW.class, Nine5xACCAP.class, Nine5xGB.class,
				Nine5xDCIR.class, HoldStep.class);
		case "98x": return List.of(Nine8xDCIR.class, HoldStep.class);
		case "V7x": return List.of(V7xIR.class, HoldStep.class);
		case "V10x": return List.of(V10xACW.class, V10xDCW.class, V10xACCAP.class, V10xACI.class,
				V10xDCI.class, V10xGB.class, V10xLowOhms.class, V10xPulse.class, V10xBRKDN.class,
				V10xDCIR.class, HoldStep.class);
		// An unknown series offers no steps, so newStep returns null for every type and importPlan
		// skips every line.
		default: return List.of();
		}
	}

	static <T> T newInstance(Class<T> c) {
		try {
			// Needs a no-argument constructor; a class without one, or one whose constructor
			// throws, ends as a RuntimeException wrapping the cause.
			return c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return a new step of the series whose getType() is type (ignoring case), or null.
	 */
	TestStep newStep(String type) {
		// One instance of each candidate class is built just to ask its type, and the first match
		// is the instance returned.
		for (Class<? extends TestStep> c : stepClasses(series)) {
			TestStep s = newInstance(c);
			if (s.getType().equalsIgnoreCase(type))
				return s;
		}
		return null;
	}

	/**
	 * Appends the steps of a test plan, a step a line: field 0 names the step type, the rest are
	 * its settings (see each step's importQt).
	 * @return the lines that were skipped because the series has no such step or the line could
	 * not be read; empty lines are skipped silently.
	 */
	ArrayList<String> importPlan(List<String> lines) {
		ArrayList<String> skipped = new ArrayList<String>();
		for (String line : lines) {
			if (line.isBlank())
				continue;
			// Only the text before the first comma names the type: " ACW, 1500, ..." gives "ACW",
			// and a line with no comma is taken whole.
			TestStep step = newStep(line.split(",", 2)[0].trim());
			if (step == null) {
				skipped.add(line);
				continue;
			}
			try {
				// importQt reads the whole line, type field included; a step is added only if it
				// reads without throwing, so a half-read step never enters the list.
				step.importQt(line);
				steps.add(step);
			} catch (RuntimeException e) {	// fields the step cannot read
				skipped.add(line);
			}
		}
		// Numbering covers all steps, so imported steps continue after those already in the list.
		renumber();
		return skipped;
	}

	/**
	 * Step numbers follow the list, from 0.
	 */
	void renumber() {
		for (int i = 0; i < steps.size(); i++)
			steps.get(i).step_num = i;
	}

	static String[] getNames() {
		return new AnySql(UserSettings.sql_hostname).queryColumn("select name from test_sequences order by name");
	}

	/**
	 * @return the stored sequence, or null when there is none of that name.
	 */
	static TestSequence load(String name) {
		AnySql sql = new AnySql(UserSettings.sql_hostname);
		sql.open();
		String[] row = sql.queryRow("select series, settings from test_sequences where name=?", name);
		if (row == null) {
			sql.close();
			return null;
		}
		TestSequence seq = new TestSequence(name, row[0]);
		Gson gson = new Gson();
		// The settings column holds an object with "tester" and "dut" members, as save writes it.
		JsonObject settings = JsonParser.parseString(row[1]).getAsJsonObject();
		seq.tester_settings = gson.fromJson(settings.get("tester"), testerSettingsClass(seq.series));
		seq.dut_settings = gson.fromJson(settings.get("dut"), DutSettings.class);
		for (String[] m : sql.queryRows("select model from model_map where sequence=? order by model", name))
			seq.dut_settings.model_map.add(m[0]);
		for (String[] s : sql.queryRows("select id, type, settings from test_steps where sequence=? order by step_num", name)) {
			// newStep only finds the concrete class for the stored type; Gson then builds a new
			// object of that class from the JSON.
			TestStep step = seq.newStep(s[1]);
			if (step == null)
				continue;	// a type this series does not have
			step = gson.fromJson(s[2], step.getClass());
			step.importImage(sql.queryImage("select image from test_steps where id=?", Integer.valueOf(s[0])));
			seq.steps.add(step);
		}
		sql.close();
		// Renumbering closes the gaps left by skipped unknown types, so step_num runs 0, 1, 2 in
		// list order.
		seq.renumber();
		return seq;
	}

	/**
	 * Stores the sequence under its name, replacing what was stored, and maps its models to it.
	 * @return 0, or -1 when a row could not be written.
	 */
	int save() {
		Gson gson = new Gson();
		JsonObject settings = new JsonObject();
		settings.add("tester", gson.toJsonTree(tester_settings));
		settings.add("dut", gson.toJsonTree(dut_settings));
		// Renumbered before export so the step_num written to each row matches its list position.
		renumber();

		AnySql sql = new AnySql(UserSettings.sql_hostname);
		sql.open();
		// Deleting first makes this a full replace; for a name never saved these deletes simply
		// remove nothing.
		sql.execute("delete from test_steps where sequence=?", name);
		sql.execute("delete from test_sequences where name=?", name);
		// r starts as this insert's status; any later failure sets it to -1, but the loop still
		// writes the remaining steps.
		int r = sql.execute("insert into test_sequences (name, series, settings) values (?,?,?)", name, series, settings.toString());
		for (TestStep step : steps) {
			TestStep.StepExport e = step.export();
			int id = sql.insertWithId("insert into test_steps (sequence, step_num, type, settings) values (?,?,?,?)",
					name, step.step_num, step.getType(), e.in_json);
			// A step without an image writes only its row; otherwise the image goes into the row
			// just inserted, found by its new id.
			if (id < 0 || (e.image != null && sql.updateImage("test_steps", "image", "id=" + id, e.image) != 0))
				r = -1;
		}
		// Clearing this sequence's old mappings first means models dropped from model_map stop
		// loading it.
		sql.execute("delete from model_map where sequence=?", name);
		for (String model : dut_settings.model_map) {
			sql.execute("delete from model_map where model=?", model);	// moves it from any other sequence
			if (sql.execute("insert into model_map (model, sequence) values (?,?)", model, name) != 0)
				r = -1;
		}
		sql.close();
		return r;
	}

	int saveAs(String new_name) {
		// The name changes before saving, so rows stored under the old name remain as they were.
		name = new_name;
		return save();
	}

	static int delete(String name) {
		AnySql sql = new AnySql(UserSettings.sql_hostname);
		sql.open();
		sql.execute("delete from test_steps where sequence=?", name);
		sql.execute("delete from model_map where sequence=?", name);
		// Only the status of the sequence row's delete is returned; its steps and model mappings
		// are removed first.
		int r = sql.execute("delete from test_sequences where name=?", name);
		sql.close();
		return r;
	}
}
