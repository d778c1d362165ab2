/**
 * Settings the V7x applies to every step of a sequence.
 */
public class V7xTesterSettings extends TesterSettings {

	/**
	 * These are stored by constant name in the sequence's settings JSON, so renaming a constant
	 * changes how stored settings read back.
	 */
	enum ramp_down_t { fast, as_ramp }
	enum on_fail_t { stop, cont }
	enum ir_end_on_t { fail, pass, time, steady }

	int ac_frequency = 60;			// Hz, for all ACW and GB steps
	ramp_down_t ramp_down = ramp_down_t.fast;
	boolean enable_arc_detect = false;
	int arc_level = 10;				// mA, 1 to 30
	on_fail_t on_fail = on_fail_t.stop;
	ir_end_on_t ir_end_on = ir_end_on_t.fail;
}
