/*
 * Lets the operator run the loaded sequence. start fetches the editors, checks the DUT numbers,
 * shows the plan and starts a thread that connects and executes a SequenceRun. The run's change
 * callback and its end are posted to the UI thread with asyncExec, where showProgress and finished
 * read the run's volatile fields. Continue sets continue_wanted and records the step in continued,
 * so the button stays off for that step even though it still needs Continue. finished builds the
 * report from each step's result, final values and decoded status flags, headed by dut.
 */
import java.io.ByteArrayInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Run area of the Sequence screen: the plan of the sequence shown, the running step with its
 * progress and live values, Continue for steps that wait for the operator, and the results.
 */
public class RunView extends Composite {
	private SequenceView sequence_view;
	private Button btnRun;
	private Combo comboLevel;
	private Button btnContinue;
	private Label lblStep;
	private ProgressBar progress;
	private Label lblValues;
	private Label lblInfo;
	private Label imgInfo;
	private Text txtReport;
	/**
	 * The latest run. It stays set after the run ends, and showProgress does nothing while it is
	 * null.
	 */
	private SequenceRun run;
	/**
	 * Reset to -1 by start, so Continue is offered again in each new run.
	 */
	private int continued = -1;		// the step whose Continue was pressed
	Text textModel;
	private Text textSerial;
	private String dut;					// the model and serial number that head the report

	/**
	 * The combo is read-only and filled from the enum names, so valueOf always finds a constant.
	 */
	private ReportSettings.detail_level_t level() {
		return ReportSettings.detail_level_t.valueOf(comboLevel.getText());
	}

	/**
	 * Shows the plan: each step's report without results.
	 */
	void showPlan() {
		TestSequence seq = sequence_view.sequence;
		StringBuilder plan = new StringBuilder();
		for (TestStep step : seq.steps)
			for (String line : step.report(seq.tester_settings, level()))
				plan.append(line).append('\n');
		txtReport.setText(plan.toString());
	}

	/**
	 * "name: value unit" for each value and its labels() row.
	 */
	private static String values(String[][] labels, float[] values) {
		String s = "";
		// Stops at the shorter of the two arrays, and gives an empty string when either is null.
		// Each row supplies the name in column 0 and the unit in column 2.
		for (int i = 0; labels != null && values != null && i < labels.length && i < values.length; i++)
			s += labels[i][0] + ": " + SiTools.toString(values[i], labels[i][2]) + "   ";
		return s;
	}

	private void showInformation(TestStep.StepInfo info) {
		// The old image is disposed before being replaced, because an SWT image holds a system
		// resource until it is disposed.
		if (imgInfo.getImage() != null)
			imgInfo.getImage().dispose();
		imgInfo.setImage(null);
		lblInfo.setText(info == null || info.paragraph == null ? "" : info.paragraph);
		if (info != null && info.image != null) {
			try {
				// Bytes that SWT cannot decode throw SWTException, which leaves the label without
				// an image and the paragraph still shown.
				imgInfo.setImage(new Image(getDisplay(), new ByteArrayInputStream(info.image)));
			} catch (SWTException e) {
				// not an image SWT can show
			}
		}
	}

	private void showProgress() {
		// A posted update can arrive after the view is disposed, so this check guards against
		// that.
		if (isDisposed() || run == null)
			return;
		int i = run.running;
		TestStep.StepStatus status = run.status;
		// running is -1 before the first step and after the run, and status is null until the
		// first monitor call. Either way there is nothing to show, and Continue is turned off.
		if (i < 0 || status == null) {
			btnContinue.setEnabled(false);
			return;
		}
		TestStep step = run.sequence.steps.get(i);
		lblStep.setText("Step " + (i + 1) + " of " + run.sequence.steps.size() + ": " + step.getName());
		progress.setSelection(status.progress);
		lblValues.setText(values(step.labels(), status.metrics));
		boolean wait = step.needsContinue() && i != continued;
		// The information panel changes only when the wait state flips, so the image is not
		// reloaded on every 200 ms poll.
		if (btnContinue.getEnabled() != wait) {
			btnContinue.setEnabled(wait);
			showInformation(wait ? step.information() : null);
		}
	}

	private void finished(SequenceRun done, String why) {
		if (isDisposed())
			return;
		btnRun.setEnabled(true);
		btnContinue.setEnabled(false);
		showInformation(null);
		lblStep.setText(why == null ? "Done" : "Stopped");
		if (done.sequence.dut_settings.select_model_after_test) {
			textModel.setFocus();
			textModel.selectAll();
		}
		// A stopped run leaves the plan in the report area and only warns, because results may not
		// exist.
		if (why != null) {
			warn(why);
			return;
		}
		// results and steps line up by index, and dut was taken when the run started.
		StringBuilder rpt = new StringBuilder(dut);
		TesterSettings ts = done.sequence.tester_settings;
		for (int i = 0; i < done.results.length; i++) {
			TestStep step = done.sequence.steps.get(i);
			for (String line : step.report(ts, done.results[i], level()))
				rpt.append(line).append('\n');
			String values = values(step.labels(), step.extractFinal(done.results[i]));
			if (!values.isEmpty())
				rpt.append("Final: ").append(values).append('\n');
			String[] flags = done.tester.decodeStatusFlags(SequenceRun.statusFlags(done.results[i]));
			// decodeStatusFlags returning null means no Status line is written.
			if (flags != null)
				rpt.append("Status: ").append(String.join(", ", flags)).append('\n');
			rpt.append('\n');
		}
		rpt.append("Results: ").append(done.csv_path).append('\n');
		txtReport.setText(rpt.toString());
	}

	private void warn(String text) {
		MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.OK);
		mb.setText("Run");
		mb.setMessage(text);
		mb.open();
	}

	/**
	 * The Run button: the DUT's model and serial number must suit the sequence, then the run
	 * connects and executes off the UI thread.
	 */
	private void start() {
		if (!sequence_view.fetchEditors())
			return;
		String refused = sequence_view.sequence.dut_settings.runRefused(textModel.getText(), textSerial.getText());
		if (refused != null) {
			warn(refused);
			return;
		}
		// Taken when the run starts, so later edits to the model or serial fields do not change
		// this run's report.
		dut = "Model #: " + textModel.getText() + "\nSerial #: " + textSerial.getText() + "\n\n";
		showPlan();
		btnRun.setEnabled(false);
		lblStep.setText("Connecting");
		progress.setSelection(0);
		lblValues.setText("");
		// The callback runs on the run thread, so it only posts showProgress to the UI thread.
		SequenceRun r = new SequenceRun(sequence_view.sequence, sequence_view.configuration.settings,
				() -> getDisplay().asyncExec(() -> showProgress()));
		run = r;
		continued = -1;
		// RuntimeException is caught, for example a NumberFormatException from a reply, so
		// finished always runs and Run is enabled again. connect and execute close the interface
		// themselves.
		new Thread() {
			public void run() {
				String why;
				try {
					why = r.connect();
					if (why == null)
						why = r.execute(r.io);
				} catch (RuntimeException ex) {
					why = "The run stopped: " + ex;
				}
				final String w = why;
				getDisplay().asyncExec(() -> finished(r, w));
			}
		}.start();
	}

	public RunView(Composite parent, int style, SequenceView sequence_view) {
		super(parent, style);
		this.sequence_view = sequence_view;
		setBackground(SWTResourceManager.getColor(192, 192, 192));

		btnRun = new Button(this, SWT.NONE);
		btnRun.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.NORMAL));
		btnRun.setBounds(10, 10, 90, 35);
		btnRun.setText("Run");
		btnRun.setToolTipText("Runs the sequence on the tester of the loaded configuration.");
		btnRun.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				start();
			}
		});

		Label lblLevel = new Label(this, SWT.NONE);
		lblLevel.setBackground(SWTResourceManager.getColor(192, 192, 192));
		lblLevel.setBounds(120, 19, 45, 20);
		lblLevel.setText("Detail:");
		comboLevel = new Combo(this, SWT.READ_ONLY);
		comboLevel.setBounds(170, 15, 180, 25);
		for (ReportSettings.detail_level_t l : ReportSettings.detail_level_t.values())
			comboLevel.add(l.name());
		comboLevel.setText(ReportSettings.detail_level_t.normal.name());
		comboLevel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (sequence_view.fetchEditors())
					showPlan();
			}
		});

		btnContinue = new Button(this, SWT.NONE);
		btnContinue.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.NORMAL));
		btnContinue.setBounds(370, 10, 110, 35);
		btnContinue.setText("Continue");
		btnContinue.setEnabled(false);
		btnContinue.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// run is never null here, because only showProgress enables this button, and it
				// does so only for a run.
				run.continue_wanted = true;
				continued = run.running;
				btnContinue.setEnabled(false);
				showInformation(null);
			}
		});

		Label lblModel = new Label(this, SWT.NONE);
		lblModel.setBackground(SWTResourceManager.getColor(192, 192, 192));
		lblModel.setBounds(495, 9, 55, 20);
		lblModel.setText("Model #");
		textModel = new Text(this, SWT.BORDER);
		textModel.setBounds(555, 5, 195, 24);
		textModel.setToolTipText("<Enter> opens the sequence the model is mapped to.");
		// Enter in the model field opens the sequence mapped to that model, if it differs from the
		// loaded one. showSequence sets the model text and showStep selects the Step tab, so both
		// are put back. Focus then moves to the serial field.
		textModel.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event e) {
				String model = textModel.getText();
				String name = DutSettings.modelToSequence(model);
				if (name != null && !name.equals(sequence_view.sequence.name)) {
					CTabItem shown = sequence_view.tabsEdit.getSelection();
					sequence_view.open(name);
					sequence_view.tabsEdit.setSelection(shown);
					textModel.setText(model);
				}
				textSerial.setFocus();
				textSerial.selectAll();
			}
		});
		Label lblSerial = new Label(this, SWT.NONE);
		lblSerial.setBackground(SWTResourceManager.getColor(192, 192, 192));
		lblSerial.setBounds(495, 35, 55, 20);
		lblSerial.setText("Serial #");
		textSerial = new Text(this, SWT.BORDER);
		textSerial.setBounds(555, 31, 195, 24);
		textSerial.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event e) {
				// Enter in the serial field starts only when the option is on and no run is
				// active, since Run is disabled during a run.
				if (sequence_view.sequence.dut_settings.serial_number_enter_starts && btnRun.getEnabled())
					start();
			}
		});

		lblStep = new Label(this, SWT.NONE);
		lblStep.setBackground(SWTResourceManager.getColor(192, 192, 192));
		lblStep.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		lblStep.setBounds(10, 55, 600, 22);
		progress = new ProgressBar(this, SWT.NONE);
		progress.setBounds(10, 80, 600, 16);
		lblValues = new Label(this, SWT.NONE);
		lblValues.setBackground(SWTResourceManager.getColor(192, 192, 192));
		lblValues.setBounds(10, 100, 740, 20);
		lblInfo = new Label(this, SWT.WRAP);
		lblInfo.setBackground(SWTResourceManager.getColor(192, 192, 192));
		lblInfo.setBounds(10, 125, 480, 70);
		imgInfo = new Label(this, SWT.NONE);
		imgInfo.setBackground(SWTResourceManager.getColor(192, 192, 192));
		imgInfo.setBounds(500, 125, 250, 70);
		txtReport = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		txtReport.setBounds(10, 200, 740, 280);
	}

	@Override
	protected void checkSubclass() {
	}
}
