/*
 * Builds each step editor in a new SWT Shell, sets its widgets as a user would, calls the editor's
 * static fetch and checks the step's fields. The editors keep their widgets in static fields, so a
 * test must use and fetch the editor it has just built. The Nine8xDCIR and V7xIR editors reuse the
 * Nine5xDCW_Edit widgets. find reaches the private V10x widgets.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each editor built on a step in a Shell: set its widgets, fetch, check the step (needs X). */
class StepEditorsTest {
	/**
	 * Created once for the class; every test's Shell hangs off it.
	 */
	static Display display;
	Shell shell;

	@BeforeAll
	static void display() { display = new Display(); }

	@BeforeEach
	void shell() { shell = new Shell(display); }

	@AfterEach
	void close() { shell.dispose(); }

	// The V10x editors keep their widgets private: find one by its tool tip or its text.
	@SuppressWarnings("unchecked")
	static <T extends Control> T find(Composite in, String tipOrText) {
		// Searches depth first through nested composites and returns the first match, or null when
		// nothing matches. Any control can match by tool tip, and buttons can also match by their
		// text.
		for (Control c : in.getChildren()) {
			if (tipOrText.equals(c.getToolTipText())
					|| c instanceof Button && tipOrText.equals(((Button) c).getText()))
				return (T) c;
			if (c instanceof Composite) {
				T t = find((Composite) c, tipOrText);
				if (t != null) return t;
			}
		}
		return null;
	}

	@Test
	void holdStep() {
		HoldStep step = new HoldStep();
		HoldStep_Edit.editor(shell, new TesterSettings(), step);
		HoldStep_Edit.txtUserName.setText("Wait");
		HoldStep_Edit.textHoldTime.setText("12.5");
		// The LF typed here comes back as CR LF in the step.
		HoldStep_Edit.textMessage.setText("Connect the probe\nthen press Continue");
		// The image is set directly on the editor's static field, and fetch copies it to the step.
		HoldStep_Edit.image = new byte[] {1, 2, 3};
		HoldStep_Edit.fetch(step);
		assertEquals("Wait", step.name);
		assertEquals(12.5, step.hold_time);
		assertEquals("Connect the probe\r\nthen press Continue", step.text);
		assertArrayEquals(new byte[] {1, 2, 3}, step.image);
	}

	@Test
	void nine5xAccap() {
		Nine5xACCAP step = new Nine5xACCAP();
		// Only the widgets found here change; the rest keep the values loaded from the step.
		Composite ed = Nine5xACCAP_Edit.editor(shell, new Nine5xTesterSettings(), step);
		((Button) find(ed, "AC-30")).setSelection(true);
		((Text) find(ed, "Specifies the voltage level for the test.")).setText("1500");
		((Text) find(ed, "Specifies the lower capacitance limit.")).setText("800");
		((Button) find(ed, "DUT Grounded")).setSelection(true);
		Nine5xACCAP_Edit.fetch(step);
		assertTrue(step.use_ac30);
		assertEquals(1500.0, step.test_voltage);
		// Capacitance typed as 800 is read in pF, giving 800 × 1e-12 F.
		assertEquals(800e-12, step.minimum_capacitance_limit, 1e-18);
		assertEquals(1, step.grounding);
	}

	@Test
	void nine5xAcw() {
		Nine5xACW step = new Nine5xACW();
		Composite ed = Nine5xACW_Edit.editor(shell, new Nine5xTesterSettings(), step);
		((Text) find(ed, "Specifies the voltage level for the test.")).setText("2000");
		((Text) find(ed, "Specifies the first upper leakage limit.")).setText("5");
		((Button) find(ed, "User")).setSelection(true);
		((Button) find(ed, "Continue On Failure")).setSelection(true);
		Nine5xACW_Edit.fetch(step);
		assertEquals(2000.0, step.test_voltage);
		assertEquals(0.005, step.maximum_leakage_limit1, 1e-12);
		assertTrue(step.user_terminated);
		assertTrue(step.continue_on_failure);
	}

	@Test
	void nine8xDcir() {
		Nine8xDCIR step = new Nine8xDCIR();
		Nine8xDCIR_Edit.editor(shell, new TesterSettings(), step);
		Nine5xDCW_Edit.textLevel.setText("500");
		Nine5xDCW_Edit.textRampTime.setText("2");
		Nine5xDCW_Edit.buttonRampTime.setSelection(false);
		Nine5xDCW_Edit.buttonRampVoltsSec.setSelection(true);
		// setSelection sends no event, so firing Selection lets the editor react to the unit
		// change as a click would.
		Nine5xDCW_Edit.buttonRampVoltsSec.notifyListeners(SWT.Selection, null);
		Nine5xDCW_Edit.textTestDelay.setText("3");
		Nine5xDCW_Edit.textMinimumLeakage.setText("50");
		Nine8xDCIR_Edit.comboEndOn.setText("Steady");
		Nine8xDCIR_Edit.textZeroOffset.setText("0.25");
		Nine5xDCW_Edit.btnDutGrounded.setSelection(true);
		Nine8xDCIR_Edit.fetch(step);
		assertEquals(500.0, step.test_voltage);
		assertEquals(2, step.charge_units);
		// Switching from a 2 s ramp time to V/s converts the ramp, so 500 V over 2 s gives 250
		// V/s.
		assertEquals(250.0, step.charge_setting);
		assertEquals(3.0, step.pre_check_delay);
		// The minimum typed as 50 is read in MΩ, giving 50e6 ohms.
		assertEquals(50e6, step.minimum_leakage_limit, 1e-3);
		assertEquals(Nine8xDCIR.DCIR_TERM_STDY, step.end_on);
		assertEquals(0.25, step.zero_offset);
		assertEquals(1, step.grounding);
	}

	@Test
	void v7xIr() {
		V7xIR step = new V7xIR();
		V7xIR_Edit.editor(shell, new V7xTesterSettings(), step);
		Nine5xDCW_Edit.textDwellTime.setText("30");
		Nine5xDCW_Edit.btnUser.setSelection(true);
		Nine5xDCW_Edit.textMaximumLeakage.setText("2");
		Nine5xDCW_Edit.btnLeakageNoMax.setSelection(true);
		Nine5xDCW_Edit.btnDutGrounded.setSelection(true);
		V7xIR_Edit.btnCapacitive.setSelection(true);
		V7xIR_Edit.fetch(step);
		assertEquals(30.0, step.dwell_time);
		assertTrue(step.user_terminated);
		// The maximum typed as 2 is read in GΩ, giving 2e9 ohms.
		assertEquals(2e9, step.maximum_leakage_limit, 1e-3);
		assertTrue(step.no_maximum_limit);
		assertEquals(1, step.grounding);
		assertTrue(step.is_capacitive);
	}

	/** Picks the radio button as a click does: the other one of its pair is cleared. */
	static void click(Button radio, Button other) {
		// A programmatic setSelection does not clear the other radio of a group, so this is done
		// by hand first.
		other.setSelection(false);
		radio.setSelection(true);
		radio.notifyListeners(SWT.Selection, null);
	}

	@Test
	void nine5xDcirRampAndLimitsTakeAnyText() {
		Nine5xDCIR step = new Nine5xDCIR();
		step.ramp_units = 1;
		Nine5xDCIR_Edit.editor(shell, new Nine5xTesterSettings(), step);
		// With the level empty, switching to V/s still enables the rate field, but fetch then
		// refuses the empty level.
		Nine5xDCIR_Edit.textLevel.setText("");
		click(Nine5xDCIR_Edit.buttonRampVoltsSec, Nine5xDCIR_Edit.buttonRampTime);
		assertTrue(Nine5xDCIR_Edit.textRampVoltsSec.getEnabled());
		assertThrows(NumberFormatException.class, () -> Nine5xDCIR_Edit.fetch(step), "the level is still refused");

		Nine5xDCIR_Edit.textLevel.setText("500");
		Nine5xDCIR_Edit.textMinimumLeakage.setText("0");	// ohms
		// Switching from ohms to amps converts the 0 Ω minimum as at least 1 Ω, so the 500 V level
		// gives a 500 A maximum.
		click(Nine5xDCIR_Edit.btnLeakageInAmps, Nine5xDCIR_Edit.btnLeakageInOhms);
		Nine5xDCIR_Edit.fetch(step);
		assertEquals(500.0, step.maximum_leakage_limit, "500 V over 1 ohm at least");
	}

	@Test
	void v10xAcwLimitsKeepTheUnitTheyAreShownIn() throws Exception {
		V10xACW step = new V10xACW();	// RMSA, 0 to 10 mA
		Composite ed = V10xACW_Edit.editor(shell, new V10xTesterSettings(), step);
		// comboLeakage1 is a private static field, so reflection reaches it.
		Field f = V10xACW_Edit.class.getDeclaredField("comboLeakage1");
		f.setAccessible(true);
		Combo check = (Combo) f.get(null);
		// Passing through None and back must not convert the limit, so the maximum stays 10 mA.
		for (String c : new String[] { "None", "RMSA" }) {
			check.setText(c);
			check.notifyListeners(SWT.Selection, null);
		}
		V10xACW_Edit.fetch(step);
		assertEquals(10e-3, step.maximum_leakage_limit1, 1e-12, "still amps after None");

		check.setText("RMSO");	// 0 A becomes No Max
		check.notifyListeners(SWT.Selection, null);
		assertTrue(((Button) find(ed, "No Max")).getSelection());
		// Returning to RMSA clears No Max and brings back the 10 mA maximum.
		check.setText("RMSA");
		check.notifyListeners(SWT.Selection, null);
		V10xACW_Edit.fetch(step);
		assertFalse(step.no_maximum_limit1, "a current check has a maximum");
		assertEquals(10e-3, step.maximum_leakage_limit1, 1e-12);
	}

	@Test
	void rampsAndLimitsReadBackInACommaLocale() {
		Locale was = Locale.getDefault();
		// A locale with a comma decimal separator checks that the numbers shown by the editors
		// parse back to the same values.
		Locale.setDefault(Locale.GERMANY);
		try {
			V10xDCIR dcir = new V10xDCIR();
			dcir.ramp_units = 2;
			dcir.ramp_setting = 500.5;
			V10xDCIR_Edit.editor(shell, new V10xTesterSettings(), dcir);
			V10xDCIR_Edit.fetch(dcir);
			assertEquals(500.5, dcir.ramp_setting);
			// The default minimum reads back as 100 MΩ.
			assertEquals(100e6, dcir.minimum_leakage_limit, 1e-3);

			V10xGB gb = new V10xGB();
			gb.ramp_units = 2;
			gb.ramp_setting = 2.5;
			V10xGB_Edit.editor(shell, new V10xTesterSettings(), gb);
			V10xGB_Edit.fetch(gb);
			assertEquals(2.5, gb.ramp_setting);
			String result = "0,12.5,0,10.0,0,0,0,0.05,0.01,0.03,0.02,0,0,0,0,0,0,0,0";
			// A GB row keeps exactly 14 fields; a comma written as a decimal separator would add
			// fields.
			assertEquals(14, gb.makeCsv(new V10xTesterSettings(), result).split(",", -1).length);
		} finally {
			Locale.setDefault(was);
		}
	}
}
