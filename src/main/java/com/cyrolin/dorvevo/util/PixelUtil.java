/*
 * Static unit conversions, all resting on the 72-points-per-inch constant.
 */
package com.cyrolin.dorvevo.util;

/**
 * Static conversions between inches, points (72 per inch) and pixels at a given dpi.
 */
public class PixelUtil {

	public static final double POINTS_PER_INCH = 72.0;

	public static int intRound(double value) {
		// Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2.
		return (int) Math.round(value);
	}

	public static int inchesToPixels(double inches, double dpi) {
		// 8.5 inches at 300 dpi gives 2550 pixels.
		return intRound(inches * dpi);
	}

	public static float inchesToPoints(double inches) {
		return (float) (inches * POINTS_PER_INCH);
	}

	public static double pixelsToInches(double pixels, double dpi) {
		return pixels / dpi;
	}

	public static double pixelsToPoints(int pixels, int dpi) {
		// POINTS_PER_INCH is a double, so the integer inputs are not divided as integers: 150
		// pixels at 300 dpi gives 36.0 points.
		return pixels * POINTS_PER_INCH / dpi;
	}

	public static double pointsToInches(float points) {
		return points / POINTS_PER_INCH;
	}

	public static int pointsToPixels(float points, int dpi) {
		// 72 points at 300 dpi gives 300 pixels.
		return intRound(points * dpi / POINTS_PER_INCH);
	}
}
