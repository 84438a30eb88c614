/*
 * Plain holder pairing a text label and latitude/longitude with a hole number.
 */
package gps;

public class GPSPoint {
	public String label;
	public double lat;
	public double lon;
	public int hole;
	
}
