/**
 * How much a step report tells.
 */
public class ReportSettings {
	/**
	 * The levels fill RunView's Detail combo in declaration order, and the combo text is read back
	 * by name.
	 */
	enum detail_level_t { brief, normal, full, full_plus_charts_wide, full_plus_charts_tall }
}
