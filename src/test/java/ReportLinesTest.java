/*
 * Checks that report lines and CSV rows take the right result fields, and that status bits decode
 * to messages. It also checks that the configuration PDF and the DCIR limits print as set. The
 * first test builds a result whose field i holds i/1000, so a printed value such as 16.000mA
 * points back to index 16.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

class ReportLinesTest {

	@Test
	void reportAndCsvLinesShowTheRightFields() {
		// Field i holds i mA, so each printed value names the field it came from.
		StringBuilder r = new StringBuilder("0.0");
		// Field 0 is 0.0 and fields 1 to 18 hold 0.001 to 0.018, 19 fields in all like a real
		// result.
		for (int i = 1; i < 19; i++)
			r.append(",").append(i / 1000.0);
		String rslt = r.toString();
		// The arc line takes fields 16, 15, 17 and 18. The limit text comes from the default arc
		// settings.
		String arc = "ARC: 16.000mA to 15.000mA, Avg:17.000mA, Final:18.000mA (Limit 10mA for 4us)";
		TesterSettings v10 = new V10xTesterSettings();

		V10xACCAP accap = new V10xACCAP();
		accap.arc_settings.enabled = true;
		V10xACI aci = new V10xACI();
		aci.arc_settings.enabled = true;
		V10xACW acw = new V10xACW();
		acw.arc_settings.enabled = true;
		V10xDCI dci = new V10xDCI();
		dci.arc_settings.enabled = true;
		V10xDCW dcw = new V10xDCW();
		dcw.arc_settings.enabled = true;
		Nine5xDCW n5dcw = new Nine5xDCW();
		n5dcw.arc_settings.enabled = true;
		TestStep[] steps = { accap, aci, acw, dci, dcw, n5dcw };
		for (TestStep s : steps) {
			// Only the Nine5x step gets Nine5x settings; the V10x steps share one settings object.
			TesterSettings ts = s == n5dcw ? new Nine5xTesterSettings() : v10;
			String[] rpt = s.report(ts, rslt, ReportSettings.detail_level_t.normal);
			// At normal detail the arc line is last for every step. The step type labels any
			// failure.
			assertEquals(arc, rpt[rpt.length - 1], s.getType());
		}

		// With a null result, makeCsv still yields 26 fields. split with -1 keeps the trailing
		// empty ones.
		assertEquals(26, aci.makeCsv(v10, null).split(",", -1).length);
		assertEquals(26, dcw.makeCsv(v10, null).split(",", -1).length);

		V10xGB gb = new V10xGB();
		gb.ramp_units = 2;
		assertTrue(gb.report(v10, rslt, ReportSettings.detail_level_t.full)[1].startsWith("Ramp: 1.0A/s,"));
		// The overload without a result prints the same ramp line from the step's settings alone.
		assertTrue(gb.report(v10, ReportSettings.detail_level_t.full)[1].startsWith("Ramp: 1.0A/s,"));

		assertEquals("k", SiTools.prefix(1500.0));
		assertEquals("1.500kV", SiTools.toString(1500.0, "V"));
	}

	@Test
	void statusBitsWithoutAMessageDoNotThrow() {
		V7xTester t = new V7xTester();
		// Bit 18 adds no message but must not throw, so only the breakdown text of bit 3 remains.
		assertArrayEquals(new String[] { "DUT Breakdown detected" }, t.decodeStatusFlags((1 << 3) | (1 << 18)));
		assertArrayEquals(new String[] { "Error fault" }, t.decodeStatusFlags(1 << 21));
	}

	@Test
	void reportLinesShowTheGpibAddressAndTheDcirUnit() throws Exception {
		SystemConfiguration config = new SystemConfiguration();
		config.pc_interface = InterfaceFactory.physical_interface_t.physical_gpib;
		config.interface_settings = new String[] { "0", "5" };	// controller 0, address 5
		// The PDF builder is private, so reflection reaches it.
		Method pdf = SystemConfiguration.class.getDeclaredMethod("generateConfigurationReportAsPdf");
		pdf.setAccessible(true);
		try (PDDocument doc = (PDDocument) pdf.invoke(config)) {
			// With GPIB, the second interface setting is printed as the address.
			assertTrue(new PDFTextStripper().getText(doc).contains("Tester interface: GPIB using address 5"));
		}

		Nine8xDCIR dcir = new Nine8xDCIR();
		dcir.leakage_check = TestStep.hipot_check_t.check_DC_A;
		dcir.minimum_leakage_limit = 100e-9;
		dcir.maximum_leakage_limit = 20e-6;
		dcir.no_maximum_limit = true;	// the editor keeps "No max" ticked in amps mode
		TesterSettings ts = new TesterSettings();
		// In amps mode both limits print as set, even though no_maximum_limit is still true.
		assertEquals("Leakage: 100.000nA to 20.000uA", dcir.report(ts, ReportSettings.detail_level_t.normal)[2]);
		// A shorter result whose indexes 7 to 10 hold the leakage max, min, avg and final.
		String rslt = "0,0,1,500,0,0,0,1e-05,2e-06,3e-06,4e-06";
		assertTrue(dcir.report(ts, rslt, ReportSettings.detail_level_t.normal)[1].endsWith("(100.000nA to 20.000uA limits)"));
		String full = dcir.report(ts, rslt, ReportSettings.detail_level_t.full)[2];
		assertTrue(full.startsWith("Leakage: 2.000uA to 10.000uA, Avg:3.000uA") && full.endsWith("(100.000nA to 20.000uA limits)"));
	}
}
