/*
 * Checks how AscentDescentCalculator totals climb and descent from (distance, altitude) samples.
 * It covers a steady climb and descent over several kilometres, small altitude noise that must not
 * inflate the totals, and a track shorter than one kilometre.
 */
package app.geo.altitude;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AscentDescentCalculatorTest {

	@Test
	public void climbAndDescentOverSeveralWindows() {
		AscentDescentCalculator calc = new AscentDescentCalculator();
		calc.addSample(0, 0); // ignored: no altitude yet
		// Each 100 m step climbs 10 m, from 100 m to 250 m at 1500. Then each step drops 5 m, to
		// 175 m at 3000, giving 150 up and 75 down.
		for (int d = 0; d <= 1500; d += 100) calc.addSample(d, 100 + d / 10.0);
		for (int d = 1600; d <= 3000; d += 100) calc.addSample(d, 250 - (d - 1500) / 20.0);
		assertEquals(150, calc.ascent, 1e-9);
		assertEquals(75, calc.descent, 1e-9);
	}

	@Test
	public void noiseInsideTheWindowAddsNoClimb() {
		AscentDescentCalculator calc = new AscentDescentCalculator();
		double[] alt = {100, 103, 101, 105};
		// Summing every rise would give 3 + 4 = 7 up and 2 down. Only the net 5 m rise from 100 to
		// 105 is expected.
		for (int i = 0; i < 30; i++) calc.addSample(i * 100, i < 4 ? alt[i] : 105);
		assertEquals(5, calc.ascent, 1e-9);
		assertEquals(0, calc.descent, 1e-9);
	}

	@Test
	public void climbWithinTheFirstKilometreCounts() {
		AscentDescentCalculator calc = new AscentDescentCalculator();
		calc.addSample(0, 100);
		calc.addSample(100, 110);
		calc.addSample(200, 105);
		// Within 200 m both changes count, +10 then -5.
		assertEquals(10, calc.ascent, 1e-9);
		assertEquals(5, calc.descent, 1e-9);
	}
}
