/*
 * Keeps one loaded TestSequence and the editors built for it. showSequence fills the step-type
 * combo, the step list and every editor tab. Any action that changes or leaves the shown editors
 * calls fetchEditors first, so typed values reach the sequence, and it stops when a value is not a
 * number. Editors are rebuilt by disposing an area's children and calling the editor again.
 * RunView, the fourth tab, reads sequence, configuration and tabsEdit from here and calls
 * fetchEditors and open.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Sequence screen: the stored sequences, the steps of the loaded one, and editors for the selected
 * step, the tester settings and the DUT settings. New sequences take the series of the loaded
 * configuration.
 */
public class SequenceView extends Composite {
	/**
	 * Supplies the series for new sequences and the settings passed to each run.
	 */
	MainConfigurationView configuration;
	TestSequence sequence;
	/**
	 * Ordered like the rows of the sequence table, so a row index selects a name here.
	 */
	private String[] sequence_names;
	private Table tableSequenceList;
	private Table tableSteps;
	private Combo comboStepType;
	CTabFolder tabsEdit;
	private Composite stepArea;
	private Composite testerArea;
	private Composite dutArea;
	private RunView runView;
	/**
	 * The step whose editor is shown; its editor is fetched before another step is shown, before
	 * saving and before running.
	 */
	private TestStep shown_step;

	private static void message(Shell sh, int icon, String text) {
		MessageBox mb = new MessageBox(sh, icon | SWT.OK);
		// The title is Error only for the error icon, and every other icon gets Information.
		mb.setText(icon == SWT.ICON_ERROR ? "Error" : "Information");
		mb.setMessage(text);
		mb.open();
	}

	private static void clear(Composite area) {
		// The old editor's widgets are disposed before a new editor is built into the same area.
		for (Control c : area.getChildren())
			c.dispose();
	}

	/**
	 * Copies every editor of the loaded sequence back into it.
	 * @return false, after a warning, when a text is not a number; its editor is shown.
	 */
	boolean fetchEditors() {
		// tab follows which editor is being fetched: 0 for the step and 1 for the tester settings.
		// These match the order in which the CTabItems are created, so the failing editor is
		// brought to the front.
		int tab = 0;
		try {
			if (shown_step != null)
				shown_step.fetch();
			tab = 1;
			if (sequence.tester_settings instanceof V7xTesterSettings)
				V7xTesterSettings_Edit.fetch((V7xTesterSettings) sequence.tester_settings);
		} catch (NumberFormatException e) {
			tabsEdit.setSelection(tab);
			message(getShell(), SWT.ICON_WARNING, "A value is not a number: " + e.getMessage());
			return false;
		}
		DutSettings_Edit.fetch(sequence.dut_settings);
		return true;
	}

	private void populateSequenceList() {
		sequence_names = TestSequence.getNames();
		tableSequenceList.removeAll();
		for (String n : sequence_names) {
			TableItem n_item = new TableItem(tableSequenceList, SWT.NONE);
			n_item.setText(n);
		}
		tableSequenceList.setSelection(Utils.indexOf(sequence_names, sequence.name));
	}

	private void populateSteps() {
		sequence.renumber();
		tableSteps.removeAll();
		for (TestStep s : sequence.steps) {
			TableItem n_item = new TableItem(tableSteps, SWT.NONE);
			n_item.setText(new String[] { s.getName(), s.stepSummary() });
		}
		// indexOf gives -1 when no step is shown, which leaves no row selected. The plan is
		// refreshed so that the Run tab follows the list.
		tableSteps.setSelection(sequence.steps.indexOf(shown_step));
		runView.showPlan();
	}

	private void showStep(int si) {
		clear(stepArea);
		shown_step = null;
		// An index out of range, such as -1 after the last step is deleted, leaves the area empty
		// and shown_step null. A valid index also brings the Step tab forward.
		if (si >= 0 && si < sequence.steps.size()) {
			shown_step = sequence.steps.get(si);
			shown_step.editor(stepArea, sequence.tester_settings);
			tableSteps.setSelection(si);
			tabsEdit.setSelection(0);
		}
		stepArea.layout();
	}

	private void setDcMinLoad(boolean on) {
		// The cast assumes one of these two types. showTesterSettings builds the checkbox only for
		// these two, so it is the only caller.
		if (sequence.tester_settings instanceof V10xTesterSettings)
			((V10xTesterSettings) sequence.tester_settings).enable_dc_min_load = on;
		else
			((Nine5xTesterSettings) sequence.tester_settings).enable_dc_min_load = on;
	}

	private void showTesterSettings() {
		clear(testerArea);
		TesterSettings ts = sequence.tester_settings;
		if (ts instanceof V7xTesterSettings) {
			V7xTesterSettings_Edit.editor(testerArea, (V7xTesterSettings) ts);
		} else if (ts instanceof V10xTesterSettings || ts instanceof Nine5xTesterSettings) {
			Composite edit_space = new Composite(testerArea, SWT.NONE);
			edit_space.setBackground(SWTResourceManager.getColor(192, 192, 192));
			Button btnDcMinLoad = new Button(edit_space, SWT.CHECK);
			btnDcMinLoad.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
			btnDcMinLoad.setBounds(26, 20, 300, 25);
			btnDcMinLoad.setText("DC minimum load option");
			btnDcMinLoad.setToolTipText("The tester has the DC minimum load option.");
			btnDcMinLoad.setSelection(ts instanceof V10xTesterSettings ? ((V10xTesterSettings) ts).enable_dc_min_load
					: ((Nine5xTesterSettings) ts).enable_dc_min_load);
			btnDcMinLoad.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setDcMinLoad(btnDcMinLoad.getSelection());
					// the DC step editors show the minimum-load fields only with the option
					if (shown_step != null && fetchEditors()) {
						clear(stepArea);
						shown_step.editor(stepArea, sequence.tester_settings);
						stepArea.layout();
					}
				}
			});
		}
		testerArea.layout();
	}

	private void showDutSettings() {
		clear(dutArea);
		DutSettings_Edit.editor(dutArea, sequence.dut_settings, sequence.name);
		dutArea.layout();
	}

	/**
	 * Shows a sequence in the list and all editors.
	 */
	void showSequence(TestSequence s) {
		sequence = s;
		shown_step = null;
		// The type names come from creating one instance of each step class of the series, in the
		// order stepClasses gives. That same text is later passed to newStep.
		String[] types = new String[TestSequence.stepClasses(s.series).size()];
		for (int i = 0; i < types.length; i++)
			types[i] = TestSequence.newInstance(TestSequence.stepClasses(s.series).get(i)).getType();
		comboStepType.setItems(types);
		if (types.length > 0)
			comboStepType.select(0);
		populateSteps();
		// With no steps, this shows an empty Step area.
		showStep(0);
		showTesterSettings();
		showDutSettings();
		runView.textModel.setText(s.dut_settings.model);
		tableSequenceList.setSelection(Utils.indexOf(sequence_names, s.name));
	}

	/**
	 * Loads and shows a stored sequence; an unknown name shows a new one.
	 */
	void open(String name) {
		TestSequence s = TestSequence.load(name);
		// When load returns null, an unnamed sequence of the configuration's series is shown.
		showSequence(s != null ? s : new TestSequence("", configuration.settings.series));
	}

	private void saveAs(Shell sh) {
		ConfigurationPromptName dialog = new ConfigurationPromptName(sh);
		if (dialog.open() == SWT.OK) {
			String name = dialog.getName();
			// Three conditions are checked in order: an empty name, a name already stored, and
			// then the editor fetch. Only when all pass is the sequence saved.
			if (name.isEmpty()) {
				message(sh, SWT.ICON_WARNING, "Cannot have a sequence without a name.");
			} else if (Utils.indexOf(sequence_names, name) != -1) {
				message(sh, SWT.ICON_WARNING, "The sequence name already exists.");
			} else if (fetchEditors()) {
				if (sequence.saveAs(name) != 0)
					message(sh, SWT.ICON_ERROR, "Cannot save.");
				// The lists are refreshed even when the save fails. The DUT editor is rebuilt
				// because it is given the sequence name.
				populateSequenceList();
				populateSteps();
				showDutSettings();
			}
		}
		dialog.close();
	}

	public SequenceView(Composite parent, int style, MainConfigurationView configuration) {
		super(parent, style);
		this.configuration = configuration;

		Group grpSequenceList = new Group(this, SWT.BORDER);
		grpSequenceList.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpSequenceList.setText("Sequence List");
		grpSequenceList.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		grpSequenceList.setBackground(SWTResourceManager.getColor(192, 192, 192));
		grpSequenceList.setBounds(10, 0, 275, 190);

		tableSequenceList = new Table(grpSequenceList, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.NO_SCROLL);
		tableSequenceList.setLinesVisible(true);
		tableSequenceList.setToolTipText("List of sequences.");
		tableSequenceList.setBounds(10, 25, 165, 150);
		TableColumn tblclmnName = new TableColumn(tableSequenceList, SWT.NONE);
		tblclmnName.setWidth(165);
		tblclmnName.setText("Name");
		tableSequenceList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int si = tableSequenceList.getSelectionIndex();
				// Selecting the row of the loaded sequence again does not reload it.
				if (si != -1 && !sequence_names[si].equals(sequence.name))
					open(sequence_names[si]);
			}
		});

		Button btnNew = new Button(grpSequenceList, SWT.NONE);
		btnNew.setBounds(197, 25, 63, 25);
		btnNew.setText("New");
		btnNew.setToolTipText("A new sequence for the series of the loaded configuration.");
		btnNew.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showSequence(new TestSequence("", configuration.settings.series));
				// A new sequence has no name and so no row, so the selection is cleared.
				tableSequenceList.deselectAll();
			}
		});
		Button btnSave = new Button(grpSequenceList, SWT.NONE);
		btnSave.setBounds(197, 56, 63, 25);
		btnSave.setText("Save");
		btnSave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A sequence without a name is saved through Save As, which asks for one.
				if (sequence.name.isEmpty()) {
					saveAs(getShell());
				} else if (fetchEditors()) {
					if (sequence.save() != 0)
						message(getShell(), SWT.ICON_ERROR, "Cannot save.");
					populateSteps();
				}
			}
		});
		Button btnSaveAs = new Button(grpSequenceList, SWT.NONE);
		btnSaveAs.setBounds(197, 87, 63, 25);
		btnSaveAs.setText("Save As");
		btnSaveAs.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveAs(getShell());
			}
		});
		Button btnDelete = new Button(grpSequenceList, SWT.NONE);
		btnDelete.setBounds(197, 118, 63, 25);
		btnDelete.setText("Delete");
		btnDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int si = tableSequenceList.getSelectionIndex();
				if (si != -1) {
					// Deletes the selected stored sequence, then opens the first one left, or a
					// new one when none remain.
					TestSequence.delete(sequence_names[si]);
					sequence_names = TestSequence.getNames();
					open(sequence_names.length > 0 ? sequence_names[0] : "");
					populateSequenceList();
				}
			}
		});

		Group grpSteps = new Group(this, SWT.BORDER);
		grpSteps.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpSteps.setText("Steps");
		grpSteps.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		grpSteps.setBackground(SWTResourceManager.getColor(192, 192, 192));
		grpSteps.setBounds(10, 195, 275, 325);

		tableSteps = new Table(grpSteps, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.NO_SCROLL);
		tableSteps.setLinesVisible(true);
		tableSteps.setBounds(10, 25, 255, 180);
		TableColumn tblclmnStep = new TableColumn(tableSteps, SWT.NONE);
		tblclmnStep.setWidth(80);
		tblclmnStep.setText("Step");
		TableColumn tblclmnSummary = new TableColumn(tableSteps, SWT.NONE);
		tblclmnSummary.setWidth(170);
		tblclmnSummary.setText("Summary");
		tableSteps.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int si = tableSteps.getSelectionIndex();
				if (si != -1 && sequence.steps.get(si) != shown_step) {
					// When the fetch fails, the selection goes back to the shown step, so the
					// table and the editor keep agreeing.
					if (!fetchEditors()) {
						tableSteps.setSelection(sequence.steps.indexOf(shown_step));
						return;
					}
					// The list is rebuilt before switching, so its summaries show the values just
					// fetched.
					populateSteps();
					showStep(si);
				}
			}
		});

		comboStepType = new Combo(grpSteps, SWT.READ_ONLY);
		comboStepType.setToolTipText("The step types of the series.");
		comboStepType.setBounds(10, 210, 90, 25);
		Button btnAddStep = new Button(grpSteps, SWT.NONE);
		btnAddStep.setBounds(110, 210, 63, 25);
		btnAddStep.setText("Add");
		btnAddStep.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// newStep may return null. The shown editor is fetched first because showStep
				// replaces it.
				TestStep step = sequence.newStep(comboStepType.getText());
				if (step != null && fetchEditors()) {
					sequence.steps.add(step);
					populateSteps();
					showStep(sequence.steps.size() - 1);
				}
			}
		});
		Button btnDeleteStep = new Button(grpSteps, SWT.NONE);
		btnDeleteStep.setBounds(202, 210, 63, 25);
		btnDeleteStep.setText("Delete");
		btnDeleteStep.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int si = tableSteps.getSelectionIndex();
				if (si != -1) {
					// shown_step is cleared before populateSteps so that no deleted row is
					// selected. The step now at the same index is then shown, or the previous one
					// if the last step was removed. An emptied list shows nothing.
					sequence.steps.remove(si);
					shown_step = null;
					populateSteps();
					showStep(Math.min(si, sequence.steps.size() - 1));
				}
			}
		});

		Button btnImport = new Button(grpSteps, SWT.NONE);
		btnImport.setBounds(10, 242, 63, 25);
		btnImport.setText("Import");
		btnImport.setToolTipText("Appends the steps of a test plan file.");
		btnImport.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
				fd.setFilterExtensions(new String[] { "*.csv", "*.*" });
				String path = fd.open();
				// The editors are fetched before importing, because the new steps are shown in
				// place of the current editor.
				if (path == null || !fetchEditors())
					return;
				try {
					// Steps are appended to the sequence. Lines that importPlan could not use are
					// listed to the operator afterwards.
					ArrayList<String> skipped = sequence.importPlan(Files.readAllLines(Paths.get(path)));
					populateSteps();
					showStep(sequence.steps.size() - 1);
					if (!skipped.isEmpty())
						message(getShell(), SWT.ICON_WARNING, "These lines were skipped:\n" + String.join("\n", skipped));
				} catch (IOException ex) {
					message(getShell(), SWT.ICON_ERROR, "Cannot read " + path);
				}
			}
		});

		// The tabs are created in the order Step, Tester Settings, DUT Settings, Run. fetchEditors
		// and showStep select them by these indexes.
		tabsEdit = new CTabFolder(this, SWT.BORDER);
		tabsEdit.setBounds(291, 0, 760, 521);
		stepArea = new Composite(tabsEdit, SWT.NONE);
		stepArea.setLayout(new FillLayout());
		CTabItem tbtmStep = new CTabItem(tabsEdit, SWT.NONE);
		tbtmStep.setText("Step");
		tbtmStep.setControl(stepArea);
		testerArea = new Composite(tabsEdit, SWT.NONE);
		testerArea.setLayout(new FillLayout());
		CTabItem tbtmTester = new CTabItem(tabsEdit, SWT.NONE);
		tbtmTester.setText("Tester Settings");
		tbtmTester.setControl(testerArea);
		dutArea = new Composite(tabsEdit, SWT.NONE);
		dutArea.setLayout(new FillLayout());
		CTabItem tbtmDut = new CTabItem(tabsEdit, SWT.NONE);
		tbtmDut.setText("DUT Settings");
		tbtmDut.setControl(dutArea);
		// RunView is created before any sequence is shown, because populateSteps calls
		// runView.showPlan.
		runView = new RunView(tabsEdit, SWT.NONE, this);
		CTabItem tbtmRun = new CTabItem(tabsEdit, SWT.NONE);
		tbtmRun.setText("Run");
		tbtmRun.setControl(runView);
		tabsEdit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.item == tbtmRun && fetchEditors())
					runView.showPlan();
			}
		});
		tabsEdit.setSelection(0);

		// A placeholder sequence is set so that populateSequenceList can read sequence.name before
		// the first open.
		sequence = new TestSequence("", configuration.settings.series);
		populateSequenceList();
		open(sequence_names.length > 0 ? sequence_names[0] : "");
	}

	@Override
	protected void checkSubclass() {
	}
}
