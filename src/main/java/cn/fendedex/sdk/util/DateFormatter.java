/*
 * Formats a Date with Android's DateFormat, then replaces each run of 'f' characters in the
 * formatted output with the date's milliseconds, zero-padded to the run length. For example,
 * ".fff" becomes three digits of milliseconds. The return type follows the pattern: a Spanned
 * pattern yields a SpannedString, anything else a plain String.
 */
package cn.fendedex.sdk.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DateFormatter {

	public static final CharSequence formatDate(CharSequence inFormat, Date inDate) {
		Calendar inCal = new GregorianCalendar();
		inCal.setTime(inDate);
		CharSequence outFormat = DateFormat.format(inFormat, inCal);
		SpannableStringBuilder outFormatSSB = new SpannableStringBuilder(outFormat);

		int inFormatLength = outFormatSSB.length();

		int curChar = 0;
		String replacement;
		while (curChar < inFormatLength) {
			char cur = outFormatSSB.charAt(curChar);
			int repeat = 1;
			// repeat counts identical consecutive characters, e.g. "fff" gives 3, so the whole run
			// is handled in one step.
			while ((curChar + repeat < inFormatLength) && (outFormatSSB.charAt(curChar + repeat) == cur)) {
				repeat++;
			}
			replacement = null;
			switch (cur) {
				case 'f':
					replacement = padNumber(inCal.get(Calendar.MILLISECOND), repeat);
					break;
				default:
					replacement = null;
					break;
			}
			if (replacement != null) {	// Replacement found, substitute it in the formatted string
				outFormatSSB.replace(curChar, curChar + repeat, replacement);
				// The length is re-read because a replacement can be longer than its run, e.g. 123
				// milliseconds for a single 'f' adds two characters.
				curChar += replacement.length();	// Skip formatted substring
				inFormatLength = outFormatSSB.length();
			}
			else	// No replacement for this char, just advance to next char
				curChar += repeat;
		}

		if (inFormat instanceof Spanned) {
			return new SpannedString(outFormatSSB);
		}
		else {
			return outFormatSSB.toString();
		}		
	}
		
	/**
	 * Left-pads with zeros up to length but never truncates: padNumber(7, 3) gives "007", and
	 * padNumber(123, 2) gives "123".
	 */
	private static final String padNumber(int _number, int length) {
		String number = String.valueOf(_number);
		if (number.length() < length) {
			char[] paddedDigits = new char[length];
			for (int i = 0; i < length; i++) {
				paddedDigits[i] = '0';
			}
			number.getChars(0, number.length(), paddedDigits, length - number.length());
			return new String(paddedDigits);
		}
		else {
			return number;
		}
	}
}
