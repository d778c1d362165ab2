/*
 * Holds what a sequence requires of the device under test, and checks a model and serial number
 * against it before a run. modelToSequence reads the model_map table to find which sequence a
 * model loads.
 */
import java.util.ArrayList;

/**
 * What a sequence asks of the device under test, and the models that load the sequence.
 */
public class DutSettings {
	String model = "";
	boolean require_model = false;
	boolean serial_number_enter_starts = false;
	boolean require_serial_number = false;
	boolean select_model_after_test = false;
	int serial_number_length = 0;		// 0 is any length of 1 or more
	transient ArrayList<String> model_map = new ArrayList<String>();	// kept in the model_map table

	/**
	 * @return the sequence the model is mapped to, or null.
	 */
	static String modelToSequence(String model) {
		String[] row = new AnySql(UserSettings.sql_hostname).queryRow("select sequence from model_map where model=?", model);
		// The first row found decides; a model with no row gives null.
		return row == null ? null : row[0];
	}

	/**
	 * @return why a run of the DUT with this model and serial number may not start, or null.
	 */
	String runRefused(String model, String serial_number) {
		if (require_model && model.isEmpty())
			return "The sequence requires a model #.";
		// With require_serial_number set and serial_number_length 8, "ABC" is refused with the
		// 8-character message. With length 0, any non-empty serial number passes.
		if (require_serial_number && (serial_number.isEmpty()
				|| serial_number_length != 0 && serial_number.length() != serial_number_length))
			return serial_number_length == 0 ? "The sequence requires a serial #."
					: "The sequence requires a serial # of " + serial_number_length + " characters.";
		return null;
	}
}
