/*
 * Unit tests for small shared helpers: big-endian conversion between numbers and bytes in
 * BinaryUtils with its index and length checks, line-break collapsing in StringUtils, equality and
 * copy-on-set in Pair, and the curve of the backported OvershootInterpolator.
 */
package uk.calnotra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.backport.view.animation.OvershootInterpolator;

import org.junit.Test;

public class UtilsTest {
	@Test
	public void binaryUtilsRoundTripsBigEndian() {
		// 384 is 0x180, so its big-endian bytes are 0, 0, 1, 0x80, and 0x80 prints as -128 as a
		// signed byte.
		assertEquals("[0, 0, 1, -128]", java.util.Arrays.toString(BinaryUtils.getBytes(384)));
		assertEquals(-2, BinaryUtils.getInt(BinaryUtils.getBytes(-2)));
		assertEquals(Long.MIN_VALUE + 255, BinaryUtils.getLong(BinaryUtils.getBytes(Long.MIN_VALUE + 255)));
		assertEquals(-1.5f, BinaryUtils.getFloat(BinaryUtils.getBytes(-1.5f)), 0f);
		assertEquals(Math.PI, BinaryUtils.getDouble(BinaryUtils.getBytes(Math.PI)), 0d);

		byte[] buffer = new byte[12];
		// The int fills buffer[1..4] and the long then overwrites buffer[4..11]; the long's first
		// byte is 0xff, from -7, so the int read back at offset 1 is 80 ff 01 ff rather than the
		// 0x80ff0102 written.
		System.arraycopy(BinaryUtils.getBytes(0x80ff0102), 0, buffer, 1, 4);
		System.arraycopy(BinaryUtils.getBytes(-7L), 0, buffer, 4, 8);
		assertEquals(0x80ff01ff, BinaryUtils.getInt(buffer, 1));
		assertEquals(-7L, BinaryUtils.getLong(buffer, 4));
		assertEquals(-7d, BinaryUtils.getDouble(BinaryUtils.getBytes(-7d), 0), 0d);
	}

	@Test
	public void binaryUtilsRefusesBadIndexesAndLengths() {
		// An int reads four bytes from the index and a long eight: index -1 is refused, and offset
		// 2 in five bytes or 1 in eight runs past the end; without an index, five bytes for an int
		// (too many) and four for a long (too few) are both refused.
		assertThrows(IllegalArgumentException.class, () -> BinaryUtils.getInt(new byte[4], -1));
		assertThrows(IllegalArgumentException.class, () -> BinaryUtils.getInt(new byte[5], 2));
		assertThrows(IllegalArgumentException.class, () -> BinaryUtils.getLong(new byte[8], 1));
		assertThrows(IllegalArgumentException.class, () -> BinaryUtils.getInt(new byte[5]));
		assertThrows(IllegalArgumentException.class, () -> BinaryUtils.getLong(new byte[4]));
	}

	@Test
	public void removeLineBreaksCollapsesBreaksAndSpaces() {
		assertNull(StringUtils.removeLineBreaks(null));
		assertEquals("", StringUtils.removeLineBreaks(""));
		assertEquals("a b", StringUtils.removeLineBreaks("a   b"));
		// Any run of spaces and breaks, mixed or not, becomes one space, and a trailing break
		// leaves a trailing space rather than being trimmed.
		assertEquals("a b", StringUtils.removeLineBreaks("a  \n b"));
		assertEquals("a b c", StringUtils.removeLineBreaks("a\r\n\fb\nc"));
		assertEquals("a ", StringUtils.removeLineBreaks("a\n"));
	}

	@Test
	public void pairEqualityAndSetters() {
		assertEquals(Pair.make(), Pair.make(null, null));
		assertEquals(Pair.make().hashCode(), Pair.make(null, null).hashCode());
		assertEquals(Pair.make(1, "a"), Pair.make(1, "a"));
		assertEquals(Pair.make(1, "a").hashCode(), Pair.make(1, "a").hashCode());
		assertFalse(Pair.make(1, null).equals(Pair.make(1, "a")));
		assertFalse(Pair.make(1, "a").equals(null));
		assertFalse(Pair.make(1, "a").equals("1a"));

		Pair<Integer, String> pair = Pair.make(1, "a");
		// The setters return new pairs, and the last assertion shows that the original pair is
		// left as it was.
		assertEquals(Pair.make(2, "a"), pair.setFirst(2));
		assertEquals(Pair.make(1, "b"), pair.setSecond("b"));
		assertEquals(Pair.make(1, "a"), pair);
	}

	@Test
	public void overshootInterpolatorOvershootsThenSettles() {
		OvershootInterpolator interpolator = new OvershootInterpolator();
		assertEquals(0f, interpolator.getInterpolation(0f), 1e-6f);
		// The expected values match s = t - 1, s*s*((T+1)*s + T) + 1 with tension T of 2 by
		// default and 1 in the last line: at 0.5, s = -0.5 gives 0.25*0.5 + 1 = 1.125, and at 0.25
		// with T = 1, 0.5625*(-0.5) + 1 = 0.71875.
		assertEquals(1.125f, interpolator.getInterpolation(0.5f), 1e-6f);
		assertEquals(1f, interpolator.getInterpolation(1f), 1e-6f);
		assertEquals(0.71875f, new OvershootInterpolator(1f).getInterpolation(0.25f), 1e-6f);
	}
}
