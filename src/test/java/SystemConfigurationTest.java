/*
 * Checks saved configurations in a fresh database, interface verification, and the limits and
 * addresses of the switch list. saveAs, save and delete work on named rows, and loading a missing
 * name yields the defaults. Switches under computer control take their addresses in sequence from
 * the previous switch.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SystemConfigurationTest {

	@BeforeEach
	void db() throws Exception {
		TestDb.fresh();
	}

	@Test
	void savedConfigurationsAreListedLoadedAndDeleted() {
		SystemConfiguration a = new SystemConfiguration();
		a.series = "V10x";
		// saveAs returns 0 on success and a nonzero value when the name already exists.
		assertEquals(0, a.saveAs("line B"));
		assertEquals(0, new SystemConfiguration().saveAs("line A"));
		assertNotEquals(0, new SystemConfiguration().saveAs("line A"), "a name is stored once");
		// getNames returns the names sorted, so "line A" comes first although it was saved second.
		assertArrayEquals(new String[] { "line A", "line B" }, SystemConfiguration.getNames());

		SystemConfiguration b = SystemConfiguration.load("line B");
		assertEquals("V10x", b.series);
		assertEquals("line B", b.loaded_name);
		b.interface_settings[0] = "127.0.0.1";
		// save writes back under loaded_name, which load set.
		b.save();
		assertEquals("127.0.0.1", SystemConfiguration.load("line B").interface_settings[0]);

		assertEquals(0, b.delete("line B"));
		assertArrayEquals(new String[] { "line A" }, SystemConfiguration.getNames());
		assertEquals("95x", SystemConfiguration.load("line B").series, "a missing row loads the defaults");
	}

	@Test
	void badInterfaceIsReplacedOnlyWhenAsked() {
		SystemConfiguration c = new SystemConfiguration();
		c.pc_interface = InterfaceFactory.physical_interface_t.physical_rs232;
		c.interface_settings = new String[] { "ttyS9", "9600" };
		// The configured port is checked against the given list. A false last argument leaves the
		// settings unchanged when the port is missing.
		assertTrue(c.verifyInterface(new String[] { "ttyS9" }, false));
		assertFalse(c.verifyInterface(new String[] { "ttyS0" }, false));
		assertEquals("ttyS9", c.interface_settings[0]);
		// With a true third argument, the failing interface is replaced by Ethernet.
		assertFalse(c.verifyInterface(null, false, true));
		assertEquals(InterfaceFactory.physical_interface_t.physical_ethernet, c.pc_interface);

		c.pc_interface = InterfaceFactory.physical_interface_t.physical_gpib;
		// GPIB fails verification unless the second argument is true.
		assertFalse(c.verifyInterface(null, false));
		assertTrue(c.verifyInterface(null, true));
	}

	@Test
	void switchesFollowTheLimitOfTheirControl() {
		SystemConfiguration c = new SystemConfiguration();
		// resetSwitches takes a model and a control label. For 95x under VICL the limit is 4, so
		// further addSwitch calls are ignored.
		c.resetSwitches("964i", "Tester (VICL)");
		for (int i = 0; i < 6; i++)
			c.addSwitch();
		assertEquals(4, c.num_switches, "95x VICL stops at 4");
		assertEquals(4, c.switches.length);
		c.deleteSwitch();
		assertEquals(3, c.switches.length);

		c.resetSwitches("964i", "Tester (RS232)");
		c.addSwitch();
		assertEquals(1, c.num_switches);
		c.deleteSwitch();
		// deleteSwitch never removes the last remaining switch.
		assertEquals(1, c.num_switches, "the last switch stays");
	}

	@Test
	void computerSwitchesTakeTheNextAddress() {
		SystemConfiguration c = new SystemConfiguration();
		c.switch_control = switch_control_t.switch_control_computer;
		c.switches[0] = new SwitchSettings(InterfaceFactory.physical_interface_t.physical_ethernet, "M10x",
				new String[] { "10.0.0.7", "" });
		c.addSwitch();
		c.addSwitch();
		assertEquals("10.0.0.9", c.switches[2].isettings[0]);
		assertEquals("10.0.0.8", c.switches[1].isettings[0]);
		// deleteSwitch(1) removes by index and moves later entries down unchanged, so .9 stays .9.
		c.deleteSwitch(1);
		assertEquals("10.0.0.9", c.switches[1].isettings[0]);

		c.resetSwitches("M10x", "Tester (RS232)");
		c.switch_control = switch_control_t.switch_control_computer;
		c.switches[0] = new SwitchSettings(InterfaceFactory.physical_interface_t.physical_gpib, "M10x",
				new String[] { "2", "0" });
		for (int i = 0; i < 40; i++)
			c.addSwitch();
		// Starting from GPIB address 2, 40 calls stop at 30 switches, and the last one takes
		// address 2 + 29 = 31.
		assertEquals(30, c.num_switches, "30 GPIB switches at most");
		assertEquals("31", c.switches[29].isettings[0]);
	}
}
