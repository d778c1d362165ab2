/*
 * Builds an SWT panel for editing DUT settings, with a model group, a serial-numbering group and a
 * model-mapping table, each seeded from a DutSettings object. The widgets live in static fields,
 * so editor must run before fetch, and fetch copies their current state back into a settings
 * object. A second editor call replaces those fields, after which fetch reads the newest panel.
 * Listeners show the serial-length controls only while the require-serial box is checked, and show
 * the Delete button only after a table row is selected. A name entered with Enter is checked
 * against the table and against DutSettings.modelToSequence before it is added.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/** User Interface editor for the DUT settings.
 */
public class DutSettings_Edit
{
	private static Text textDutModel;
	private static Table tableModelMap;
	private static Button btnAllowEnterStart;
	private static Button btnRequireModel;
	private static Button btnRequireSn;
	private static Label lblOfCharacters;
	private static Label lblSnLenHints;
	private static Button btnSelectModelField;
	private static Spinner spinnerNumOfSnLetters;
	private static Button btnDeleteModel;
	private static Text textNewModel;
	private static Label lblModelAddHint;

	/**
	 * Holds the sequence being edited, set on each editor call; the add-model listener compares it
	 * with the sequence a model already maps to, so a model mapped to this same sequence is added
	 * without a prompt.
	 */
	private static String sequenceName;
	
	/** Creates a user interface to edit the DUT settings.
	 * @parent = the parent composite in which to place the editor.
	 * @settings = the settings to set from the editor components.
	 * @return the editor composite.
	 */
	public static Composite editor ( Composite parent, DutSettings settings, String sequence_name )
	{
		Composite edit_widgets = new Composite(parent,SWT.NONE);
		edit_widgets.setBackground(SWTResourceManager.getColor(192, 192, 192));
		
		sequenceName = sequence_name;
		
		Group groupModelNum = new Group(edit_widgets, SWT.NONE);
		groupModelNum.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		groupModelNum.setText("Model #");
		groupModelNum.setForeground(SWTResourceManager.getColor(0, 121, 193));
		groupModelNum.setBackground(SWTResourceManager.getColor(192, 192, 192));
		groupModelNum.setBounds(10, 0, 390, 156);
		
		textDutModel = new Text(groupModelNum, SWT.BORDER);
		textDutModel.setBounds(10, 29, 221, 27);
		textDutModel.setToolTipText("Sets the initial model # which will appear when the sequence first loads and will appear in the formatted reports.");
		
		// settings.model must not be null here, because SWT Text.setText throws
		// IllegalArgumentException on null.
		textDutModel.setText(settings.model);
		
		Label lblModelHint = new Label(groupModelNum, SWT.NONE);
		lblModelHint.setBounds(10, 62, 370, 51);
		lblModelHint.setText("Sets the initial model # which will appear when the sequence\r\nfirst loads and will appear in the formatted reports. Use this\r\nwhen the sequence is dedicated to a single model.");
		
		btnRequireModel = new Button(groupModelNum, SWT.CHECK);
		btnRequireModel.setBounds(10, 119, 152, 16);
		btnRequireModel.setSelection(settings.require_model);
		btnRequireModel.setToolTipText("Requires a model string to run the test.");
		btnRequireModel.setText("Require Model To Run");
		
		Group grpDutNumbering = new Group(edit_widgets, SWT.NONE);
		grpDutNumbering.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpDutNumbering.setBackground(SWTResourceManager.getColor(192, 192, 192));
		grpDutNumbering.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		grpDutNumbering.setText("DUT Serial Numbering");
		grpDutNumbering.setBounds(10, 173, 390, 225);
		
		btnAllowEnterStart = new Button(grpDutNumbering, SWT.CHECK);
		btnAllowEnterStart.setToolTipText("Allows <Enter> in the serrial number field to start the test.");
		btnAllowEnterStart.setBounds(10, 30, 283, 16);
		btnAllowEnterStart.setText("Typing <Enter> in the serial # field starts the test");
		btnAllowEnterStart.setSelection(settings.serial_number_enter_starts);
		
		btnRequireSn = new Button(grpDutNumbering, SWT.CHECK);
		btnRequireSn.setBounds(10, 78, 152, 16);
		btnRequireSn.setSelection(settings.require_serial_number);
		btnRequireSn.setToolTipText("Requires a serial number to run the test.");
		btnRequireSn.setText("Require Serial # To Run");
		
		// The listener uses the length label, hint and spinner, which are only assigned further
		// down; this works because it runs only on later user clicks, after editor has returned.
		btnRequireSn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if (btnRequireSn.getSelection())
				{
					lblOfCharacters.setVisible(true);
					lblSnLenHints.setVisible(true);
					spinnerNumOfSnLetters.setVisible(true);
				}
				else
				{
					lblOfCharacters.setVisible(false);
					lblSnLenHints.setVisible(false);
					spinnerNumOfSnLetters.setVisible(false);
				}
			}
		});
		
		lblOfCharacters = new Label(grpDutNumbering, SWT.NONE);
		lblOfCharacters.setBounds(170, 79, 82, 15);
		lblOfCharacters.setText("# Of Characters");
		
		spinnerNumOfSnLetters = new Spinner(grpDutNumbering, SWT.BORDER);
		// The range is set before the selection because Spinner clamps the selection into its
		// range; a stored length of 150 would show as 99, and fetch would then write 99 back.
		spinnerNumOfSnLetters.setMaximum(99);
		spinnerNumOfSnLetters.setMinimum(0);
		spinnerNumOfSnLetters.setSelection(settings.serial_number_length);
		spinnerNumOfSnLetters.setBounds(258, 76, 35, 22);
		
		lblSnLenHints = new Label(grpDutNumbering, SWT.NONE);
		lblSnLenHints.setBounds(27, 100, 353, 38);
		lblSnLenHints.setText("When the number of characters is zero any length >= 1 is\r\nacceptable; otherwise the exact length must be entered.");
		
		btnSelectModelField = new Button(grpDutNumbering, SWT.CHECK);
		btnSelectModelField.setBounds(10, 144, 250, 16);
		btnSelectModelField.setSelection(settings.select_model_after_test);
		btnSelectModelField.setToolTipText("Check when using test automation to load model specific sequences.");
		btnSelectModelField.setText("Select model field after the test completes");
		
		Label lblCheckThisWhen = new Label(grpDutNumbering, SWT.NONE);
		lblCheckThisWhen.setText("Check this when using full automation workflow to select the\r\na model number field after the test completes.");
		lblCheckThisWhen.setBounds(27, 166, 353, 38);
		
		// The listener fires only on user clicks, so the initial visibility must be set here to
		// match the stored checkbox state.
		if(!settings.require_serial_number)
		{
			lblOfCharacters.setVisible(false);
			spinnerNumOfSnLetters.setVisible(false);
			lblSnLenHints.setVisible(false);
		}
		
		Group grpModelMap = new Group(edit_widgets, SWT.NONE);
		grpModelMap.setForeground(SWTResourceManager.getColor(0, 121, 193));
		grpModelMap.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		grpModelMap.setText("Model Mapping");
		grpModelMap.setBackground(SWTResourceManager.getColor(192, 192, 192));
		grpModelMap.setBounds(413, 0, 332, 398);
		
		tableModelMap = new Table(grpModelMap, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.NO_SCROLL);
		tableModelMap.setBounds(205, 35, 110, 279);
		tableModelMap.setHeaderVisible(true);
		tableModelMap.setLinesVisible(true);
		
		tableModelMap.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// getSelectionIndex gives -1 when no row is selected, so Delete stays hidden in
				// that case.
				int ri = tableModelMap.getSelectionIndex();
				if (ri != -1)
					btnDeleteModel.setVisible(true);
			}
		});
				
		TableColumn tblclmnModelName = new TableColumn(tableModelMap, SWT.NONE);
		tblclmnModelName.setWidth(110);
		tblclmnModelName.setText("Model Names");
		
		// Adds one row per stored name, in list order, so duplicates in model_map show up as
		// duplicate rows.
		for (String mn : settings.model_map)
		{
			TableItem n_item = new TableItem(tableModelMap,SWT.NONE);
			n_item.setText(mn);
		}
		
		textNewModel = new Text(grpModelMap, SWT.BORDER);
		textNewModel.setBounds(10, 86, 123, 25);
		// Each key release hides Delete, so it cannot act on a row selected before the user
		// started typing.
		textNewModel.addListener(SWT.KeyUp, new Listener()
		  {
		    @Override
		    public void handleEvent(Event e)
		    {
		    btnDeleteModel.setVisible(false);
		    e.doit = false;
		    // Enter alone gives 0 + 13, which equals SWT.CR; with a modifier held, the sum
		    // differs, and the keypad Enter has its own key code, so only the plain Return key
		    // adds a model.
		    int key = e.stateMask + e.keyCode;
		    if (key == SWT.CR)
        {
		      String m = textNewModel.getText();
		      // Text is not trimmed, so " A" and "A" count as different models.
		      if (!m.isEmpty())
		      {
		      	//first check that the model has not been previously mapped.
		      	boolean found = false;
		      	TableItem[] mitems = tableModelMap.getItems();
		      	for (TableItem item : mitems)
		      	{
		      		// The match is exact and case-sensitive, so "abc" and "ABC" can both be
		      		// mapped.
		      		if (m.equals(item.getText()))
		      		{
		      			found = true;
		      			break;
		      		}
		      	}
		      	if (found)
		      	{
	        		MessageBox mil = new MessageBox(parent.getShell(),SWT.ICON_WARNING | SWT.OK);
	        		mil.setText("Information");
	        		mil.setMessage("That model is already mapped.");
	        		mil.open();
	        		// Returns without clearing the field, so the rejected name stays there to be
	        		// edited.
	        		return;
		      	}
		      	
		      	//second check the model is not mapped to another sequence
		      	String s = DutSettings.modelToSequence(m);
		      	boolean do_add = true;
		      	// A null result means the model is not mapped anywhere; the prompt appears only
		      	// when the model belongs to a different sequence.
		      	if ((s != null) && (!sequenceName.equals(s)))
		      	{
	        		MessageBox mas = new MessageBox(parent.getShell(),SWT.ICON_WARNING | SWT.YES | SWT.NO);
	        		mas.setText("Information");
	        		mas.setMessage("That model is mapped to '"+s+"'.\n\nClick on Yes to remap the model.");
	        		int r = mas.open();
	        		// The dialog offers only Yes and No, so any answer other than No adds the row.
	        		if (r == SWT.NO)
	        			do_add = false;
		      	}
		      	
		      	if (do_add)
		      	{
		      		TableItem n_item = new TableItem(tableModelMap,SWT.NONE);
		      		n_item.setText(m);
		      	}
		      	// The field is cleared whether the model was added or the user declined the remap.
		      	textNewModel.setText("");
		      }
        }
		    }
		  });
		
		// Clicking into the entry field also hides Delete, for the same reason as the key
		// listener.
		textNewModel.addListener(SWT.MouseUp, new Listener()
		{
			@Override
			public void handleEvent(Event event) {
			
				btnDeleteModel.setVisible(false);
			}
		});
		
		btnDeleteModel = new Button(grpModelMap, SWT.NONE);
		btnDeleteModel.setToolTipText("Deletes the selected model.");
		btnDeleteModel.setBounds(138, 152, 61, 25);
		btnDeleteModel.setText("Delete");
		// Starts hidden; the table's selection listener reveals it.
		btnDeleteModel.setVisible(false);
		
		btnDeleteModel.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				//the control hides itself after deleting.
				int ri = tableModelMap.getSelectionIndex();
				// Re-reads the selection at click time; if it has been cleared, nothing is
				// removed, but the button still hides.
				if (ri != -1)
					tableModelMap.remove(ri);
				// Hiding the button after each delete means another row must be selected before
				// the next delete.
				btnDeleteModel.setVisible(false);
			}
		});
		
		Label lblModelMapHint = new Label(grpModelMap, SWT.NONE);
		lblModelMapHint.setBounds(10, 332, 295, 30);
		lblModelMapHint.setText("When running tests these model names automatically\r\nload this sequence.");
		
		lblModelAddHint = new Label(grpModelMap, SWT.NONE);
		lblModelAddHint.setText("Enter new model names below and\r\npress <ENTER> to add.\r\n");
		lblModelAddHint.setBounds(10, 39, 189, 30);
		return edit_widgets;
	}
	
	/** Extracts values from the editor.
	 * @param settings = the settings to set with the values from the editor.
	 */
	public static void fetch ( DutSettings settings )
	{
		// Reads the widgets made by the most recent editor call. Calling it before any editor call
		// throws NullPointerException, and calling it after the panel is disposed throws
		// SWTException.
		settings.model = textDutModel.getText();
		settings.serial_number_enter_starts = btnAllowEnterStart.getSelection();
		settings.require_model = btnRequireModel.getSelection();
		settings.require_serial_number = btnRequireSn.getSelection();
		settings.select_model_after_test = btnSelectModelField.getSelection(); 
		// The length is saved even when requiring a serial number is unchecked, since hiding the
		// spinner keeps its value.
		settings.serial_number_length = spinnerNumOfSnLetters.getSelection();
		settings.model_map.clear();
		
		//don't make duplicates, incase of an accidental call to fetch more then once.
		TableItem[] mitems = tableModelMap.getItems();
			// Rows are copied in table order; remapped names are stored here like any other row,
			// and this method changes nothing in the other sequence's settings.
			for (TableItem item : mitems)
				settings.model_map.add(item.getText());
	}
}
