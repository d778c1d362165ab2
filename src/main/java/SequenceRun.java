/*
 * Carries one run between two threads. The run thread calls connect and then execute, writing
 * running, status and results. The UI reads running and status through the changed callback and
 * sets continue_wanted. execute sends the clear and switch commands and each step's add command,
 * checks err?, starts the sequence and polls each step every 200 ms. It then asks steprslt? for
 * every step and writes them through writeCsv.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs a sequence on the tester of a configuration: connect() opens the interface and checks
 * the tester's registration, then execute() loads the steps, runs them, reads their results and
 * writes the CSV. Both run off the UI thread; changed is told after every step status.
 */
public class SequenceRun {
	TestSequence sequence;
	SystemConfiguration config;
	Tester tester;
	Interface io;
	private Runnable changed;
	volatile int running = -1;			// index of the running step, -1 when none runs
	volatile TestStep.StepStatus status;	// the running step's last status
	volatile boolean continue_wanted;	// the operator pressed Continue
	String[] results;					// each step's result line, after the run
	String csv_path;

	SequenceRun(TestSequence sequence, SystemConfiguration config, Runnable changed) {
		this.sequence = sequence;
		this.config = config;
		this.changed = changed;
		this.tester = Tester.getTester(sequence.series);
	}

	/**
	 * Opens the configuration's interface and asks the tester who it is; the tester must be
	 * registered and, with switches to validate, suit them.
	 * @return null with the interface open, or why the run cannot start.
	 */
	String connect() {
		io = InterfaceFactory.getIo(config.pc_interface);
		if (io.open(config.interface_settings) != 0)
			return "Cannot open the tester interface: " + io.strerror();
		io.sendCommand("*idn?");
		String reply = io.getResponse(100);
		// A missing reply becomes an empty array, so the length check reports that the tester does
		// not answer. f[1] and f[2] are used as the model and the serial number.
		String[] f = reply == null ? new String[0] : reply.split(",");
		String why = null;
		if (f.length < 3)
			why = "The tester does not answer.";
		else if (!Registration.validate(f[1], f[2]))
			why = "The tester " + f[1] + " SN:" + f[2] + " is not registered.";
		else if (config.use_switches && config.validate_switches && !tester.switchingValid(f[1], config))
			why = "The switches do not suit the tester " + f[1] + ".";
		// The interface is closed on any refusal, so only a null return leaves it open for
		// execute.
		if (why != null)
			io.close();
		return why;
	}

	/**
	 * The run, on an open interface: loads the steps, checks that the tester took them, runs and
	 * monitors them, reads every step's result and writes the CSV. Closes the interface.
	 * @return null, or why the run stopped.
	 */
	String execute(Interface io) {
		this.io = io;
		try {
			io.sendCommand(tester.clearSequence());
			io.sendCommand(tester.configureSwitches(config));
			sequence.renumber();
			for (TestStep step : sequence.steps)
				io.sendCommand(step.addStep(sequence.tester_settings, tester));
			io.sendCommand("err?");
			String err = io.getResponse(100);
			if (err == null)
				return "The tester does not answer.";
			// A reply that is not a number throws NumberFormatException. The finally block still
			// closes the interface, and RunView's thread reports the exception.
			int code = Integer.parseInt(err.trim());
			if (code != 0)
				return tester.strerror(code);

			io.sendCommand(tester.runSequence());
			boolean finished = false;
			// When a step reports done, the loop ends and the later steps are not polled.
			for (int i = 0; i < sequence.steps.size() && !finished; i++) {
				TestStep step = sequence.steps.get(i);
				long start = System.currentTimeMillis();
				running = i;
				do {
					// Continue is sent from this thread, so only this thread writes to io during
					// the run.
					if (continue_wanted) {
						continue_wanted = false;
						io.sendCommand(tester.continueSequence());
					}
					status = step.monitor(io, start);
					changed.run();
					if (status.status == TestStep.step_status_t.error)
						return "Lost contact with the tester.";
					Thread.sleep(200);
				} while (status.status == TestStep.step_status_t.ok && status.progress < 100);
				finished = status.status == TestStep.step_status_t.done;
			}
			running = -1;

			results = new String[sequence.steps.size()];
			for (int i = 0; i < results.length; i++) {
				io.sendCommand("steprslt?," + (i + 1));
				// Each step's result waits up to 1000 ms. results has one entry per step, matched
				// by index with sequence.steps.
				results[i] = io.getResponse(1000);
				if (results[i] == null)
					return "The tester does not answer.";
			}
			writeCsv();
			return null;
		} catch (InterruptedException e) {
			return "The run was interrupted.";
		} catch (IOException e) {
			// Only writeCsv throws IOException, and it sets csv_path before any file operation, so
			// the message names the file.
			return "Cannot write " + csv_path;
		} finally {
			// This runs after every return as well. Setting running to -1 and calling changed lets
			// the UI turn off Continue and clear the live view.
			running = -1;
			io.close();
			changed.run();
		}
	}

	/**
	 * The status flags word of a step's result.
	 */
	static int statusFlags(String steprslt) {
		// The flags are the first comma-separated field. For example, " 3,..." gives 3.
		return Integer.parseInt(steprslt.split(",")[0].trim());
	}

	/**
	 * results/<sequence>_<date-time>.csv: the heading, then a row a step.
	 */
	private void writeCsv() throws IOException {
		// The time stamp has one-second resolution, and Files.write truncates an existing file, so
		// two runs of a sequence in the same second leave only the later CSV.
		csv_path = "results/" + sequence.name + "_" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".csv";
		StringBuilder csv = new StringBuilder(tester.csvStepHeading()).append("\r\n");
		for (int i = 0; i < results.length; i++) {
			TestStep step = sequence.steps.get(i);
			String[] f = results[i].split(",");
			// A nonzero third result field marks the step as attempted.
			csv.append(step.getType()).append(',').append(f[0]).append(',')
				.append(Float.parseFloat(f[2]) != 0 ? "Yes" : "No").append(',')
				.append(step.makeCsv(sequence.tester_settings, results[i])).append("\r\n");
		}
		Files.createDirectories(Paths.get("results"));
		Files.write(Paths.get(csv_path), csv.toString().getBytes(StandardCharsets.UTF_8));
	}
}
