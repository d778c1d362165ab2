import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Starts the program: picks the database, then shows the main window.
 */
public class Main {

	public static void main(String[] args) {
		AnySql.dbType();
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("HV Test Sequencer " + Version.QtInsiteVersion);
		shell.setLayout(new FillLayout());

		TabFolder tabs = new TabFolder(shell, SWT.NONE);
		TabItem configuration = new TabItem(tabs, SWT.NONE);
		configuration.setText("Configuration");
		MainConfigurationView configuration_view = new MainConfigurationView(tabs, SWT.NONE);
		configuration.setControl(configuration_view);
		TabItem sequence = new TabItem(tabs, SWT.NONE);
		sequence.setText("Sequence");
		sequence.setControl(new SequenceView(tabs, SWT.NONE, configuration_view));

		shell.setSize(1070, 620);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
}
