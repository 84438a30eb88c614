/*
 * Checks distances, arctangents and NMEA conversions against results worked out independently:
 * GpsMath.calc_distance against a haversine built on Java SE's Math.atan2, Mmath.atan2 against
 * Math.atan2 across quadrants and axes, and GpsMath.nmeaToDec against hand-converted values.
 */
package pelrezo;

import static org.junit.Assert.assertEquals;

import gps.GpsMath;

import org.junit.Test;

import utils.Mmath;

public class GpsMathTest {

	/**
	 * The expected 111.290 m is 6376500 m × 0.001° × π/180, and calc_distance takes latitude,
	 * longitude, latitude, longitude.
	 */
	@Test
	public void distanceOnTheCourseIsTheGreatCircleDistance() {
		// 0.001 degree of latitude on a sphere of 6376.5 km
		assertEquals(111.290, GpsMath.calc_distance(49.247, 8.62, 49.248, 8.62), 0.001);
		// greens 1 and 2 of StLeon, against the haversine with Java SE's atan2
		double lat1 = Math.toRadians(49.24760416384278), lat2 = Math.toRadians(49.25098359327517);
		double dLon = Math.toRadians(8.620033481593708 - 8.6248398182138);
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		double d = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 6376500;
		assertEquals(d, GpsMath.calc_distance(49.24760416384278, 8.6248398182138,
				49.25098359327517, 8.620033481593708), 0.01);
		assertEquals(0, GpsMath.calc_distance(49.2476, 8.6248, 49.2476, 8.6248), 1e-9);
	}

	@Test
	public void atan2InEachQuadrantAndOnTheAxes() {
		// Besides the quadrants and axes, (0,0) reaches Mmath's final return 0, (3,0.001) goes
		// through the x > 1 reduction as π/2 − atan(1/3000), and (5,−0.2) gives atan(−25) + π.
		double[][] yx = { { 1, 1 }, { 1, -1 }, { -1, -1 }, { -1, 1 }, { 0, 1 }, { 0, -1 },
				{ 1, 0 }, { -1, 0 }, { 0, 0 }, { 1e-5, 1 }, { 3, 0.001 }, { -2, -7 }, { 5, -0.2 } };
		for (int i = 0; i < yx.length; i++)
			assertEquals(yx[i][0] + "," + yx[i][1], Math.atan2(yx[i][0], yx[i][1]),
					Mmath.atan2(yx[i][0], yx[i][1]), 1e-13);
	}

	@Test
	public void eachCentreSetterMovesTheCentre() {
		GpsMath m = new GpsMath();
		m.setCenter(0, 0, 0);
		m.setPoint(0, GpsMath.DEG);
		assertEquals(GpsMath.DEG, m.getFastZenith());
		m.setLon0(GpsMath.DEG);
		m.setCrs0(90);
		assertEquals(0, m.getFastZenith());
		assertEquals(90, m.getCrs0());
	}

	@Test
	public void nmeaDegreesAndMinutesToDecimalDegrees() {
		// The degrees come before the last two integer digits: 4914.856 → 49 + 14.856/60 =
		// 49.2476.
		assertEquals(49.2476, GpsMath.nmeaToDec("4914.856"), 1e-9);
		assertEquals(8.62483333, GpsMath.nmeaToDec("00837.490"), 1e-8);
		assertEquals(0, GpsMath.nmeaToDec("00.00"), 0);
	}
}
