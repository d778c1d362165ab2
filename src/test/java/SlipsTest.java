import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SlipsTest {

	@Test
	void reportAndCsvLinesShowTheRightFields() {
		// Field i holds i mA, so each printed value names the field it came from.
		StringBuilder r = new StringBuilder("0.0");
		for (int i = 1; i < 19; i++)
			r.append(",").append(i / 1000.0);
		String rslt = r.toString();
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
			TesterSettings ts = s == n5dcw ? new Nine5xTesterSettings() : v10;
			String[] rpt = s.report(ts, rslt, ReportSettings.detail_level_t.normal);
			assertEquals(arc, rpt[rpt.length - 1], s.getType());
		}

		assertEquals(26, aci.makeCsv(v10, null).split(",", -1).length);
		assertEquals(26, dcw.makeCsv(v10, null).split(",", -1).length);

		V10xGB gb = new V10xGB();
		gb.ramp_units = 2;
		assertTrue(gb.report(v10, rslt, ReportSettings.detail_level_t.full)[1].startsWith("Ramp: 1.0A/s,"));
		assertTrue(gb.report(v10, ReportSettings.detail_level_t.full)[1].startsWith("Ramp: 1.0A/s,"));

		assertEquals("k", SiTools.prefix(1500.0));
		assertEquals("1.500kV", SiTools.toString(1500.0, "V"));
	}

	@Test
	void statusBitsWithoutAMessageDoNotThrow() {
		V7xTester t = new V7xTester();
		assertArrayEquals(new String[] { "DUT Breakdown detected" }, t.decodeStatusFlags((1 << 3) | (1 << 18)));
		assertArrayEquals(new String[] { "Error fault" }, t.decodeStatusFlags(1 << 21));
	}
}
