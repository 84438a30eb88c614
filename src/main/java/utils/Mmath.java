package utils;

/* CLDC 1.1 has no Math.atan or Math.atan2: they are built here on sqrt */
public class Mmath {

	public static double atan2(double y, double x) {
		if (x > 0)
			return atan(y / x);
		if (x < 0)
			return y < 0 ? atan(y / x) - Math.PI : atan(y / x) + Math.PI;
		if (y > 0)
			return Math.PI / 2;
		if (y < 0)
			return -Math.PI / 2;
		return 0;
	}

	public static double atan(double x) {
		if (x > 1)
			return Math.PI / 2 - atan(1 / x);
		if (x < -1)
			return -Math.PI / 2 - atan(1 / x);
		// atan(x) = 2 atan(x / (1 + sqrt(1 + x^2))), twice: |x| <= tan(pi/16)
		x = x / (1 + Math.sqrt(1 + x * x));
		x = x / (1 + Math.sqrt(1 + x * x));
		// series x - x^3/3 + x^5/5 - ...
		double x2 = x * x;
		double term = x;
		double sum = 0;
		for (int i = 1; i < 40; i += 2) {
			sum += term / i;
			term = -term * x2;
		}
		return 4 * sum;
	}
}
