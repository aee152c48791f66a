/*
 * Converts ints, longs, floats and doubles to and from byte arrays, most significant byte first.
 * Floats and doubles go through their raw IEEE bit patterns, so each float or double method
 * delegates to the int or long method of the same width. The indexed readers check that enough
 * bytes follow the offset, while the unindexed ones require an array of exactly 4 or 8 bytes.
 */
package uk.calnotra.android;

import org.apache.commons.lang.Validate;

public class BinaryUtils {
	private BinaryUtils() {
		super();
	}

	public static float getFloat(final byte[] bytes, final int index) {
		return Float.intBitsToFloat(getInt(bytes, index));
	}

	public static float getFloat(final byte[] bytes) {
		return Float.intBitsToFloat(getInt(bytes));
	}

	public static double getDouble(final byte[] bytes, final int index) {
		return Double.longBitsToDouble(getLong(bytes, index));
	}

	public static double getDouble(final byte bytes[]) {
		return Double.longBitsToDouble(getLong(bytes));
	}

	public static byte[] getBytes(final float f) {
		return getBytes(Float.floatToRawIntBits(f));
	}

	public static byte[] getBytes(final double d) {
		return getBytes(Double.doubleToRawLongBits(d));
	}

	public static byte[] getBytes(final int i) {
		// For example, 0x01020304 yields {1, 2, 3, 4}, because each (byte) cast keeps only the low
		// 8 bits of the shifted value.
		final byte b[] = {
				    (byte) (i >> 24),
				    (byte) (i >> 16),
				    (byte) (i >> 8),
				    (byte) (i)};
		return b;
	}

	public static int getInt(final byte b[], final int index) {
		Validate.isTrue(index >= 0, "Index is less than zero.");
		Validate.isTrue(index + 4 <= b.length, "Index out of range - less than 4 bytes are available.");

		int i = 0;
		// The top byte needs no mask, because the 24-bit shift pushes its sign-extended upper bits
		// out of the int.
		i |= (b[index] << 24);
		// The lower bytes are masked with 0xFF so that a negative byte such as (byte) 0x80
		// contributes 0x80, not sign-extended ones over the higher bytes.
		i |= (b[index + 1] & 0xFF) << 16;
		i |= (b[index + 2] & 0xFF) << 8;
		i |= (b[index + 3] & 0xFF);
		return i;
	}

	public static int getInt(final byte b[]) {
		Validate.isTrue(b.length == 4);

		int i = 0;
		i |= (b[0] << 24);
		i |= (b[1] & 0xFF) << 16;
		i |= (b[2] & 0xFF) << 8;
		i |= (b[3] & 0xFF);
		return i;
	}

	public static byte[] getBytes(final long i) {
		final byte b[] = {
				    (byte) (i >>> 56),
				    (byte) (i >>> 48),
				    (byte) (i >>> 40),
				    (byte) (i >>> 32),
				    (byte) (i >>> 24),
				    (byte) (i >>> 16),
				    (byte) (i >>> 8),
				    (byte) (i)};
		return b;
	}

	public static long getLong(final byte b[]) {
		Validate.isTrue(b.length == 8);

		long i = 0;
		// The cast to long must come before the shift: an int shift uses only the low 5 bits of
		// its distance, so 56 would act as 24.
		i |= ((long) (b[0] & 0xFF)) << 56;
		i |= ((long) (b[1] & 0xFF)) << 48;
		i |= ((long) (b[2] & 0xFF)) << 40;
		i |= ((long) (b[3] & 0xFF)) << 32;
		i |= ((long) (b[4] & 0xFF)) << 24;
		i |= ((long) (b[5] & 0xFF)) << 16;
		i |= ((long) (b[6] & 0xFF)) << 8;
		i |= ((long) (b[7] & 0xFF));
		return i;
	}

	public static long getLong(final byte b[], final int index) {
		Validate.isTrue(index >= 0);
		Validate.isTrue(index + 8 <= b.length);

		long i = 0;
		i |= ((long) (b[index] & 0xFF)) << 56;
		i |= ((long) (b[index + 1] & 0xFF)) << 48;
		i |= ((long) (b[index + 2] & 0xFF)) << 40;
		i |= ((long) (b[index + 3] & 0xFF)) << 32;
		i |= ((long) (b[index + 4] & 0xFF)) << 24;
		i |= ((long) (b[index + 5] & 0xFF)) << 16;
		i |= ((long) (b[index + 6] & 0xFF)) << 8;
		i |= ((long) (b[index + 7] & 0xFF));
		return i;
	}
}
