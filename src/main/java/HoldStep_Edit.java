/*
 * Builds the SWT editor for a hold step and copies the edited values back into the step. editor
 * fills the static widgets and image from the step, and the Image button replaces image with the
 * bytes of a chosen file. fetch reads those statics, so it must follow the editor call for the
 * same step, and a later editor call replaces what fetch reads. Line ends are converted between
 * the step's CR LF and the widget's delimiter in both directions.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Edits a hold step: name, hold time, the message and an image. Widgets live in static fields, so
 * fetch reads the most recently built editor.
 */
public class HoldStep_Edit {
	static Text txtUserName;
	static Text textHoldTime;
	static Text textMessage;
	static Label lblImage;
	// The image bytes fetch hands to the step: the step's own until a file is chosen.
	static byte[] image;

	public static Composite editor(Composite parent, TesterSettings tester, HoldStep settings) {
		Composite edit_space = new Composite(parent, SWT.NONE);
		edit_space.setForeground(SWTResourceManager.getColor(0, 121, 193));
		edit_space.setBackground(SWTResourceManager.getColor(202, 202, 202));

		Group grpHold = group(edit_space, "Hold", 10, 0, 253, 60);

		textHoldTime = new Text(grpHold, SWT.BORDER | SWT.RIGHT);
		textHoldTime.setToolTipText("Specifies how long the tester holds.");
		textHoldTime.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
		textHoldTime.setBounds(40, 15, 105, 35);
		// Shown through Double.toString, so 2 seconds appears as "2.0".
		textHoldTime.setText(Double.toString(settings.hold_time));

		Label lblSeconds = new Label(grpHold, SWT.NONE);
		lblSeconds.setFont(SWTResourceManager.getFont("Segoe UI", 16, SWT.NORMAL));
		lblSeconds.setBounds(146, 15, 100, 35);
		lblSeconds.setText("seconds");

		Group grpName = group(edit_space, "Name", 270, 0, 270, 60);

		txtUserName = new Text(grpName, SWT.BORDER);
		txtUserName.setToolTipText("Sets a friendly name for the test step.");
		txtUserName.setText(settings.name);
		txtUserName.setBounds(32, 25, 208, 21);

		Group grpMessage = group(edit_space, "Message", 10, 66, 530, 197);

		textMessage = new Text(grpMessage, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		textMessage.setToolTipText("The message shown while the tester holds. The V7x shows only the first two lines.");
		textMessage.setBounds(10, 25, 510, 162);
		// The step keeps CR LF between lines; the widget uses its platform's delimiter.
		textMessage.setText(settings.text.replace("\r\n", Text.DELIMITER));

		Group grpImage = group(edit_space, "Image", 10, 269, 530, 51);

		// May be null; only a successful file read replaces it.
		image = settings.image;
		lblImage = new Label(grpImage, SWT.NONE);
		lblImage.setBounds(100, 25, 420, 16);
		lblImage.setText(image == null ? "No image" : "Image attached");

		Button btnImage = new Button(grpImage, SWT.PUSH);
		btnImage.setToolTipText("Chooses an image to show with the message.");
		btnImage.setBounds(10, 20, 80, 25);
		btnImage.setText("Image...");
		btnImage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(parent.getShell(), SWT.OPEN);
				// The first filter offers the common image types together, the second every file.
				dialog.setFilterExtensions(new String[] {"*.png;*.jpg;*.jpeg;*.gif;*.bmp", "*.*"});
				String path = dialog.open();
				// null means the dialog was cancelled; the image and the label stay as they were.
				if (path == null) return;
				try {
					image = Files.readAllBytes(Paths.get(path));
					// The label shows the chosen path instead of "Image attached".
					lblImage.setText(path);
				} catch (IOException ex) {
					// A read failure leaves image unchanged and shows the reason.
					MessageBox box = new MessageBox(parent.getShell(), SWT.ICON_WARNING | SWT.OK);
					box.setMessage("Cannot read " + path + ": " + ex.getMessage());
					box.open();
				}
			}
		});
		return edit_space;
	}

	// A titled group in the editors' colour and font.
	private static Group group(Composite parent, String title, int x, int y, int width, int height) {
		Group group = new Group(parent, SWT.NONE);
		group.setForeground(SWTResourceManager.getColor(0, 121, 193));
		group.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		group.setText(title);
		group.setBounds(x, y, width, height);
		return group;
	}

	/**
	 * Copies the widgets into settings; the message is stored with CR LF between lines, as
	 * HoldStep and the testers split it.
	 */
	public static void fetch(HoldStep settings) {
		settings.name = txtUserName.getText();
		// The hold time text must parse as a double, such as "1.5"; otherwise parseDouble throws
		// NumberFormatException.
		settings.hold_time = Double.parseDouble(textHoldTime.getText());
		// Turning CR LF into LF first and then every LF into CR LF gives uniform CR LF, so
		// "a\r\nb\nc" becomes "a\r\nb\r\nc". Replacing LF directly would turn an existing CR LF
		// into CR CR LF.
		settings.text = textMessage.getText().replace("\r\n", "\n").replace("\n", "\r\n");
		settings.importImage(image);
	}
}
