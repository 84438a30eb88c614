/*
 * Does fixed-point geographic arithmetic, with angles held as ints in milliseconds of arc (DEG is
 * 3,600,000 per degree), plus a floating-point haversine distance and NMEA parsing. Static helpers
 * normalize angles, split them into display fields and convert them. fastSin and fastCos read a
 * shared static sine table, and the first constructor call fills it. Each instance holds a center
 * and a target point; every setter clears the precision levels, and getFastZenith recomputes the
 * cached separation only when its level is stale.
 */
package gps;

import utils.Mmath;

public class GpsMath implements Runnable {

	public GpsMath() {
		// The table is static, so only the first instance builds it and later constructions skip
		// the loop.
		if (tabSinCreated == false) {
			System.out.println("GPS MATH started");
			// Entry i holds sin(i degrees) times INT_MUL, truncated; index 90 gives 1000.
			for (int i = 0; i < 360; i++)
				tabSin[i] = (int) (INT_MUL * Math.sin(Math
						.toRadians(i) ));
			tabSinCreated = true;
		}
	} // GpsMath()

	/**
	 * Haversine distance in meters between points in decimal degrees, on a sphere of radius 6376.5
	 * km; c is the haversine of the central angle, and the atan2 term turns it into radians.
	 */
	public static double calc_distance(double lat1, double long1, double lat2,
                                       double long2) {
        double kEarthRadiusKms = 6376.50;
        double cordToRad = Math.PI / 180.0;
        // convert lat1 to radians
        lat1 *= cordToRad;
        // convert long1 to radians
        long1 *= cordToRad;
        lat2 *= cordToRad;
        long2 *= cordToRad;
        double longitude = long2 - long1;
        double latitude = lat2 - lat1;
        double a = Math.sin(latitude / 2);
        a *= a; // sin(latitude/2)^2
        double cosine = Math.cos(lat1)
                * Math.cos(lat2);
        double b = Math.sin(longitude / 2); // squared below
        double c = a + cosine * b * b;
// value of distance
        double distance = 2.000 * Mmath.atan2(Math.sqrt(c),
                Math.sqrt(1 - c)) * kEarthRadiusKms * 1000;
        return distance;
    }

	public static final int REARTH = 6371008;

	public static final int CLON = 40075017;

	public static final int PLAT = 20003932;

	public static final int TOP_MSC = 1000;

	public static final int TOP_SEC = 60;

	public static final int TOP_MIN = 60;

	public static final int SEC = TOP_MSC;

	public static final int MIN = TOP_MSC * TOP_SEC;

	public static final int DEG = TOP_MSC * TOP_SEC * TOP_MIN;

	/**
	 * Bounds are in milliseconds of arc; LON_LEN is 1,296,000,000, which still fits in an int.
	 */
	public static final int MAX_W = -DEG * 180;

	public static final int MAX_E = DEG * 180;

	public static final int MAX_S = -DEG * 90;

	public static final int MAX_N = DEG * 90;

	public static final int LON_LEN = MAX_E - MAX_W;

	public static final int LAT_LEN = MAX_N - MAX_S;

	public static final int INT_MUL = 1000;

	public static final long DBL_MUL = Long.MAX_VALUE;

	public static int min(int a, int b) {
		return (a < b ? a : b);
	}

	public static int max(int a, int b) {
		return (a > b ? a : b);
	}

	/**
	 * Wraps into [0, LON_LEN) one whole turn at a time, so -DEG becomes the 359-degree value.
	 */
	public static int deg(int a) {
		while (a >= LON_LEN) {
			a -= LON_LEN;
		}
		while (a < 0) {
			a += LON_LEN;
		}
		return a;
	}

	public static int deg(long a) {
		while (a >= LON_LEN) {
			a -= LON_LEN;
		}
		while (a < 0) {
			a += LON_LEN;
		}
		return (int) a;
	}

	/**
	 * Truncates toward zero, so 1.5 degrees gives 5,400,000.
	 */
	public static int degToInt(double d) {
		return (int) (d * DEG);
	}

	/**
	 * These split helpers use the magnitude and drop the sign, which weOf and snOf report; for
	 * 173,222,300 they give 48 degrees, 7 minutes, 2 seconds and 300 ms, and uminOf gives 38,333
	 * thousandths of a minute.
	 */
	public static int degOf(int a) {
		return Math.abs(a) / DEG;
	}

	public static int minOf(int a) {
		return (Math.abs(a) / MIN) % TOP_MIN;
	}

	public static int uminOf(int a) {
		return ((Math.abs(a) % MIN) * TOP_MSC) / TOP_SEC;
	}

	public static int secOf(int a) {
		return (Math.abs(a) / SEC) % TOP_SEC;
	}

	public static int mscOf(int a) {
		return (Math.abs(a) % SEC);
	}

	public static char weOf(int a) {
		return (a >= 0 ? 'E' : 'W');
	}

	public static char snOf(int a) {
		return (a >= 0 ? 'N' : 'S');
	}

	private static int[] tabSin = new int[360];

	private static boolean tabSinCreated = false;

	/**
	 * Takes whole degrees, wraps them into 0..359 and reads the shared table, which stays all
	 * zeros until a GpsMath has been constructed.
	 */
	public static int fastSin(int a) {
		while (a >= 360) {
			a -= 360;
		}
		while (a < 0) {
			a += 360;
		}
		return tabSin[a];
	}

	/**
	 * Uses cos(a) = sin(a + 90) on the same table.
	 */
	public static int fastCos(int a) {
		a += 90;
		while (a >= 360) {
			a -= 360;
		}
		while (a < 0) {
			a += 360;
		}
		return tabSin[a];
	}

	public static int abs(int a) {
		return a >= 0 ? a : -a;
	}

	/**
	 * Reads ddmm.mmmm: 4807.038 gives 48 plus 7.038 / 60, about 48.1173.
	 */
	public static double nmeaToDec(String nmeaNum) {
		double val = Double.parseDouble(nmeaNum);
		double decVal;
		int deg = (int) val / 100;
		val -= deg * 100;
		val /= 60.0;
		decVal = deg + val;
		return decVal;
	}

	public static double sqr(double x) {
		return x * x;
	}

	public static double sin(int x) {
		return Math.sin(Math.toRadians(x / (double) DEG));
	}

	public static double cos(int x) {
		return Math.cos(Math.toRadians(x / (double) DEG));
	}

	/**
	 * Floor-style remainder for positive y: mod(-7, 3) is 2, where Java's % gives -1.
	 */
	public static int mod(int x, int y) {
		int t = x - y * (x / y);
		return t < 0 ? t + y : t;
	}

	public static int zenith(int p1lat, int p1lon, int p2lat, int p2lon)
	{
		return 0;
	}

	/**
	 * Flat-earth Pythagoras in milliseconds of arc. The longitude gap goes the short way round and
	 * is shrunk by the smaller whole-degree cosine of the two latitudes. Longs keep the squares
	 * from overflowing.
	 */
	public static int fastZenith(int p1lat, int p1lon, int p2lat, int p2lon) 
	{
		long dLat = abs(p1lat - p2lat);
		long dLon = abs(p1lon - p2lon);
		if (dLon > MAX_E)
			dLon = LON_LEN - dLon;
		dLon *= min(fastCos(p1lat / DEG), fastCos(p2lat / DEG));
		dLon /= INT_MUL;
		int zen = (int) Math.sqrt(dLat * dLat + dLon * dLon);
		return zen;
	}

	/**
	 * Scales arc by the circumference, so one degree (3,600,000) gives about 111,319 m.
	 */
	public static int distance(int zenith) {
		return (int) (zenith * (double) CLON / LON_LEN);
	}

	public static int lat(int lat0, int crs0, int dist) {
		return 0;
	}

	public static int lon(int lon0, int lat0, int crs0, int dist) {
		if (sin(dist) == 0.0)
			return lon0;
		return 0;
	}

	private int lat0 = 0;

	private int lon0 = 0;

	private int crs0 = 0;

	private int lat1 = 0;

	private int lon1 = 0;

	private int crs1 = 0;

	private int azim = 0;

	private int zeni = 0;

	private int x;

	private int y; // data

	/**
	 * Precision levels of the cached results, where 0 means stale; every setter zeroes all of
	 * them.
	 */
	private int aP = 0;

	private int zP = 0;

	private int xP = 0;

	private int yP = 0; // precision

	public void setCenter(int clat, int clon, int ccrs) {
		lat0 = clat;
		lon0 = clon;
		crs0 = ccrs;
		aP = zP = xP = yP = 0;
	}

	public void setLat0(int clat) {
		lat0 = clat;
		aP = zP = xP = yP = 0;
	}

	public void setLon0(int clon) {
		lon0 = clon;
		aP = zP = xP = yP = 0;
	}

	public void setCrs0(int ccrs) {
		crs0 = ccrs;
		aP = zP = xP = yP = 0;
	}

	public void setPoint(int clat, int clon) {
		lat1 = clat;
		lon1 = clon;
		aP = zP = xP = yP = 0;
	}

	public void setLat1(int clat) {
		lat1 = clat;
		aP = zP = xP = yP = 0;
	}

	public void setLon1(int clon) {
		lon1 = clon;
		aP = zP = xP = yP = 0;
	}

	public void setCrs1(int ccrs) {
		crs1 = ccrs;
		aP = zP = xP = yP = 0;
	}

	public int getLat0() {
		return lat0;
	}

	public int getLon0() {
		return lon0;
	}

	public int getCrs0() {
		return crs0;
	}

	public int getLat1() {
		return lat1;
	}

	public int getLon1() {
		return lon1;
	}

	public int getCrs1() {
		return crs1;
	}

	public int getFastZenith() {
		// Level 1 lets repeated calls reuse zeni until a setter changes a point; a level of 2 also
		// satisfies this check.
		if (zP < 1) {
			zeni = fastZenith(lat0, lon0, lat1, lon1);
			aP = zP = xP = yP = 0;
			zP = 1;
		}
		return zeni;
	}

	public int getZenith() {
		if (zP < 2) {
			zeni = zenith(lat0, lon0, lat1, lon1);
			aP = zP = xP = yP = 0;
			zP = 2;
		}
		return zeni;
	}

	public int getFastAzimuth() {
		return azim;
	}

	public int getAzimuth() {
		return azim;
	}

	public int getFastX() {
		if (xP >= 1) {
		}
		return x;
	}

	public int getX() {
		if (xP >= 2) {
		}
		return x;
	}

	public int getFastY() {
		if (yP >= 1) {
		}
		return y;
	}

	public int getY() {
		if (yP >= 2) {
		}
		return y;
	}

	private static int[] tabAtan = new int[] { 0, 412474, 824619, 1236106,
			1646611, 2055813, 2463398, 2869059, 3272499, 3673430, 4071575,
			4466670, 4858463, 5246717, 5631208, 6011727, 6388081, 6760091,
			7127595, 7490444, 7848507, 8201666, 8549818, 8892874, 9230762,
			9563418, 9890795, 10212856, 10529577, 10840943, 11146952, 11447608,
			11742927, 12032932, 12317652, 12597127, 12871399, 13140518, 13404540,
			13663523, 13917530, 14166630, 14410893, 14650391, 14885199, 15115396,
			15341060, 15562270, 15779109, 15991658, 16200000 };

	private static int[] tabAsin = new int[] { 0, 412474, 824619, 1236106,
			1646611, 2055813, 2463398, 2869059, 3272499, 3673430, 4071575,
			4466670, 4858463, 5246717, 5631208, 6011727, 6388081, 6760091,
			7127595, 7490444, 7848507, 8201666, 8549818, 8892874, 9230762,
			9563418, 9890795, 10212856, 10529577, 10840943, 11146952, 11447608,
			11742927, 12032932, 12317652, 12597127, 12871399, 13140518, 13404540,
			13663523, 13917530, 14166630, 14410893, 14650391, 14885199, 15115396,
			15341060, 15562270, 15779109, 15991658, 16200000 };

	public void run() {

	}
}
