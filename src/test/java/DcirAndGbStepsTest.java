/*
 * Checks what the DCIR and GB step classes of the 95x and V10x series build from their fields.
 * addStep gives the tester command that begins with "add", and makeCsv gives the step's CSV
 * columns from one comma separated result. report gives the printed lines at a chosen detail
 * level. One shared result string feeds both DCIR steps.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DcirAndGbStepsTest {

	// 19 fields: time 12.5, level 998, breakdown 0.001, leakage max/min/avg/final, arc max/min/avg/final
	static final String RESULT = "0,12.5,0,998.0,0,0.001,0,2.0E9,1.0E9,1.5E9,1.2E9,0,0,0,0,0.004,0.001,0.002,0.003";

	@Test
	void nine5xDcir() {
		Nine5xDCIR s = new Nine5xDCIR();
		Nine5xTesterSettings ts = new Nine5xTesterSettings();
		ts.enable_dc_min_load = true;
		s.test_voltage = 500;
		s.ramp_units = 2;
		s.ramp_setting = 250;
		s.dwell_time = 30;
		s.pre_check_delay = 1;
		s.end_on = 3;
		s.no_maximum_limit = true;
		s.arc_settings.enabled = true;
		s.arc_settings.arc_detection_period = 10;
		s.arc_settings.arc_detection_limit = 5;
		s.discharge_ramp_type = 0;
		s.continue_on_failure = true;
		s.use_min_load = true;
		s.minimum_load = 0.000001;
		s.grounding = 1;

		// With ramp_units 2 the setting is a rate, so 500 V at 250 V/s becomes the 2.0 in the
		// command. no_maximum_limit leaves the field after 1.0E8 empty.
		assertEquals("add,IR,500.0,0.015,2.0,30.0,1.0,Steady,ohms,1.0E8,,10,5,None,cont,1.0E-6,gnd", s.addStep(ts, new V7xTester()));
		// The arc limit of 5 appears as 0.005. The last four values are result indexes 15 to 18.
		assertEquals("30.0,500.0,998.0,,0.015,0.001,ohms,,1.0E8,2.0E9,1.0E9,1.5E9,1.2E9,,,,,,,,0.005,10,0.004,0.001,0.002,0.003", s.makeCsv(ts, RESULT));
		String[] rpt = s.report(ts, RESULT, ReportSettings.detail_level_t.full);
		assertEquals(5, rpt.length);
		// Full detail adds the pre-check delay to the title line.
		assertEquals("DCIR @ 500.0V for 30.0s  Delay 1.0s", rpt[0]);
		// The range takes index 8 (1.0E9) and index 7 (2.0E9) of RESULT, printed with the G prefix
		// and the ohm sign.
		assertTrue(rpt[3].startsWith("Leakage: 1.000G\u2126 to 2.000G\u2126, Avg:1.500G\u2126"), rpt[3]);
	}

	@Test
	void v10xDcir() {
		V10xDCIR s = new V10xDCIR();
		V10xTesterSettings ts = new V10xTesterSettings();
		s.end_on = 2;
		s.user_terminated = true;
		s.leakage_check = TestStep.hipot_check_t.check_DC_A;
		s.minimum_leakage_limit = 0;
		s.maximum_leakage_limit = 0.001;
		s.use_min_load = true; // not sent: the tester has no minimum-load option
		s.hv_sense = 2;
		s.lead_compensation = 0.5;

		// The minimum-load fields stay empty even though use_min_load is set, and
		// lead_compensation 0.5 ends the command.
		assertEquals("add,IR,1000.0,0.015,1.5,,0.0,Time,amps,0.0,0.001,,,Fast,abort,,iso,remote,0.5", s.addStep(ts, new V7xTester()));
		// This row starts with the measured 12.5 s from the result, where the Nine5x row above
		// began with its 30 s dwell.
		assertEquals("12.5,1000.0,998.0,,0.015,0.001,amps,0.001,0.0,2.0E9,1.0E9,1.5E9,1.2E9,,,,,,,,,,,,,", s.makeCsv(ts, RESULT));
		String[] rpt = s.report(ts, RESULT, ReportSettings.detail_level_t.normal);
		assertEquals("DCIR @ 1000.0V for 12.5s", rpt[0]);
		assertTrue(rpt[2].startsWith("Leakage: 1.000GA to 2.000GA ("), rpt[2]);
	}

	@Test
	void nine5xGb() {
		Nine5xGB s = new Nine5xGB();
		Nine5xTesterSettings ts = new Nine5xTesterSettings();
		s.test_check = TestStep.hipot_check_t.check_RMSV;
		s.ramp_units = 2;
		s.ramp_setting = 5;
		s.fixture_offset = 0.02;
		// Index 3 holds the 10 A current, and indexes 7 to 10 hold the load readings max, min, avg
		// and final.
		String result = "0,12.5,0,10.0,0,0,0,0.05,0.01,0.03,0.02,0,0,0,0,0,0,0,0";

		// The 2.0 is the 10 A current at a 5 A/s rate. The trailing 0.02 is fixture_offset.
		assertEquals("add,GB,10.0,60.0,8.0,2.0,10.0,rmsv,0.0,0.1,Fast,abort,0.02", s.addStep(ts, new V7xTester()));
		// The load readings are printed in three-digit exponent form, while the other fields keep
		// plain double formatting.
		assertEquals("10.0,10.0,10.0,60.0,,,rmsv,0.1,0.0,5.000e-02,1.000e-02,3.000e-02,2.000e-02,", s.makeCsv(ts, result));
		String[] rpt = s.report(ts, result, ReportSettings.detail_level_t.full);
		assertEquals("GB @ 10.0A/60.0Hz for 10.0s", rpt[0]);
		// An RMS voltage check reports the loads in volts with the m prefix, so 0.05 prints as
		// 50.000mV.
		assertTrue(rpt[2].startsWith("RMS Load: 10.000mV to 50.000mV, Avg:30.000mV, Final:20.000mV"), rpt[2]);
	}
}
