/**
 * The 95x tester settings, which hold only the DC minimum-load flag that SequenceView toggles.
 */
public class Nine5xTesterSettings extends TesterSettings {
	boolean enable_dc_min_load = false;	// the tester has the DC minimum-load option
}
