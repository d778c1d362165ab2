/**
 * Who drives the switch matrix units: the PC itself, or the tester over one of its ports.
 */
public enum switch_control_t {
	/**
	 * With computer control, each added switch takes the address after the previous switch's
	 * address.
	 */
	switch_control_computer,
	switch_control_tester_VICL,
	switch_control_tester_RS232,
	switch_control_tester_TCPIP,
	switch_control_tester_internal
}
