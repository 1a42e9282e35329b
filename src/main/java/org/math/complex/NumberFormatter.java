/*
 * Turns doubles into short decimal strings by rounding the characters of Double.toString output,
 * then fits strings to a width and joins real and imaginary parts into text such as 3+2i.
 * formatDouble rounds and picks plain or E notation, trimNumberString cuts a formatted string to a
 * width without rounding, and formatComplex calls both after splitting the width between the two
 * parts.
 */
package org.math.complex;

public class NumberFormatter
{
	// A digits value of -1 formats with float precision.
	public static String formatDouble(double value, int digits)
	{
		double absValue = Math.abs(value);

		String text;
		if (digits == -1)
			text = Float.toString((float)absValue);
		else {
			text = Double.toString(absValue);
		}
		// "Infinity" is a word, not digits to round.
		if (Double.isInfinite(value))
			return (value < 0.0D ? "-" : "") + text;

		StringBuffer buffer = new StringBuffer(text);
		int cut;
		// Cut is the count of significant digits kept, so digits 13 keeps 3 and any value outside
		// 1 to 13 keeps 17; 2/3 with digits 13 rounds 06666... to 0667 and prints 0.667.
		if ((digits > 0) && (digits <= 13))
			cut = 16 - digits;
		else {
			cut = 17;
		}

		int exponent = 0;
		int eIndex = text.lastIndexOf('E');

		if (eIndex != -1) {
			exponent = Integer.parseInt(text.substring(eIndex + 1));
		}
		int pointIndex;
		if (eIndex != -1) {
			buffer.setLength(eIndex);
		}

		int length = buffer.length();

		for (pointIndex = 0; (pointIndex < length) && 
				(buffer.charAt(pointIndex) != '.'); ++pointIndex);

		// Exponent becomes the number of digits left of the point once the point is removed, so
		// 1.0E-7 gives -6.
		exponent += pointIndex;

		if (pointIndex < length) {
			buffer.deleteCharAt(pointIndex);
			--length;
		}

		int zeros = 0;
		// Leading zeros are not significant, so each one moves the cut one place right.
		while ((zeros < length) && (buffer.charAt(zeros) == '0')) {
			++zeros;
			++cut;
		}

		if (cut < length)
		{
			if (buffer.charAt(cut) >= '5')
			{
				int pos;
				for (pos = cut - 1; (pos >= 0) && (
						buffer.charAt(pos) == '9'); --pos) {
					buffer.setCharAt(pos, '0');
				}

				// When every kept digit was 9 they are now zeros, so a leading 1 is added and
				// exponent and cut both grow to keep the digit count.
				if (pos < 0)
				{
					buffer.insert(0, '1');
					++exponent;
					++cut;
				} else {
					buffer.setCharAt(pos, (char)(buffer.charAt(pos) + '\1'));
				}

			}

			buffer.setLength(cut);
			length = cut;
		}

		// Plain notation is used while the exponent lies in -5 to 10; 1.0E-7 leaves -6 here and
		// prints 1E-7.
		if ((exponent < -5) || (exponent > 10))
		{
			buffer.insert(1, '.');
			exponent -= 1;
		} else {
			for (; length < exponent; ++length) {
				buffer.append('0');
			}
			for (; exponent <= 0; ++exponent) {
				buffer.insert(0, '0');
			}
			buffer.insert(exponent <= 0 ? 1 : exponent, '.');

			exponent = 0;
		}

		int end;
		for (end = buffer.length() - 1; (end >= 0) && (
				buffer.charAt(end) == '0'); --end) {
			buffer.deleteCharAt(end);
		}

		if ((end >= 0) && (buffer.charAt(end) == '.')) {
			buffer.deleteCharAt(end);
		}

		if (exponent != 0) {
			buffer.append('E').append(exponent);
		}

		if (value < 0.0D) {
			buffer.insert(0, '-');
		}

		return buffer.toString();
	}

	public static String formatDoubleLimited(double value, int width, int digits) {
		String s = formatDouble(value, digits);
		return trimNumberString(s, width);
	}

	// A width of 100 means no limit.
	static String trimNumberString(String s, int width) {
		if (width != 100) {
			int eIndex = s.lastIndexOf('E');
			String ePart = "";
			if (eIndex != -1) {
				ePart = s.substring(eIndex);
			}
			int len = s.length() - ePart.length();
			int maxLen = Math.min(len, width - ePart.length());
			// Too narrow for a digit, or for a sign and a digit, so the string is returned as it
			// is.
			if ((maxLen < 1) || (maxLen < 2) &&
					(s.length() > 0) && (s.charAt(0) == '-')) {
				return s;
			}
			int pointIndex = s.indexOf('.');
			if (pointIndex == -1) pointIndex = len;
			// The integer part will not fit, so the number is rewritten with one digit before the
			// point and tried again; 123456 at width 5 becomes 1.23456E5 and then 1.2E5.
			if (pointIndex > maxLen) {
				int exp = 0;
				if (eIndex != -1) {
					exp = Integer.parseInt(s.substring(eIndex + 1));
				}
				int sign = s.charAt(0) == '-' ? 1 : 0;
				exp += pointIndex - sign - 1;
				String mantissa = s.substring(0, sign + 1) + "." + s.substring(sign + 1, len) + "E" + exp;

				return trimNumberString(mantissa, width);
			}
			s = s.substring(0, maxLen) + ePart;
		}
		return s;
	}

	public static String formatComplex(Complex z, int width, int digits) {
		boolean flag = false;
		String result;
		if (z.im == 0.0D) {
			result = formatDoubleLimited(z.re, width, digits);
		} else if (z.isNaN())
			result = "NaN";
		else {
			String infStr = "";
			double a = z.re;
			double b = z.im;
			if (z.isInfinite()) {
				// Keep only the infinite part.
				if (!Double.isInfinite(a))
					a = 0.0D;
				else if (!Double.isInfinite(b))
					b = 0.0D;

			}

			if (b == 0.0D)
				result = formatDoubleLimited(a, width, digits);
			else {
				// A plus sign goes only between a nonzero real part and a non-negative imaginary
				// part.
				flag = (a != 0.0D) && !(b < 0.0D);

				String realText = a == 0.0D ? "" : formatDouble(a, digits);
				String imagText = formatDouble(b, digits);
				if (Double.isInfinite(b)) {
					infStr = "*";
				}
				if (imagText.equals("1"))
					imagText = "";
				else if (imagText.equals("-1"))
					imagText = "-";
				if (width != 100) {
					width--;
					if (flag)
						width--;
					width -= infStr.length();

					int len1 = realText.length();
					int len2 = imagText.length();

					// Overflow is taken from the longer part first and any rest is shared evenly;
					// parts of 6 and 6 characters in a budget of 8 drop to 4 each.
					int lenDiff = len1 + len2 - width;
					if (lenDiff > 0) {
						int lenDiff2 = Math.abs(len1 - len2);
						int i = 0;
						if (lenDiff > lenDiff2) i = (lenDiff - lenDiff2) / 2;
						lenDiff = i + Math.min(lenDiff, lenDiff2);
						int len3 = 0;
						int len4 = 0;
						if (len1 > len2) {
							len3 = len1 - lenDiff;
							len4 = len2 - i;
						} else {
							len3 = len1 - i;
							len4 = len2 - lenDiff;
						}
						if (len3 + len4 > width) len4--;
						realText = trimNumberString(realText, len3);

						imagText = trimNumberString(imagText, len4);
					}
				}
				result = realText + (flag ? "+" : "") + imagText + infStr + 'i';
			}
		}
		return result;
	}
}
