/*
 * Korean-locale helpers for number formatting and lenient parsing, date and time string layout,
 * padding, substring replacement and trimming. The class holds no fields, so each call stands
 * alone. Several methods build on others: the safe parsers go through zeroIfBlank, rightPadWith
 * and padLeftWith delegate to the pad methods, and formatParsedNumber ends in formatLong.
 */
package com.normerio.hsjpki.common.util;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class StringFormatter implements Serializable {
	public String formatDecimal(double x) {
		// A new NumberFormat is built on each call because instances are not thread-safe, so one
		// StringFormatter can be shared across threads; 1234567 formats as "1,234,567".
		NumberFormat nf = NumberFormat.getInstance(Locale.KOREA);

		return nf.format(x);
	}

	public String formatInt(int x) {
		NumberFormat nf = NumberFormat.getInstance(Locale.KOREA);

		return nf.format(x);
	}

	public String formatLong(long x) {
		NumberFormat nf = NumberFormat.getInstance(Locale.KOREA);

		return nf.format(x);
	}

	/**
	 * Null or blank input parses as 0, and any failure, such as non-digits, grouping commas or
	 * overflow, also leaves the result at 0.
	 */
	public long toLongSafe(String numberString) {
		long value = 0;

		try {
			value = Long.parseLong(zeroIfBlank(numberString));
		} catch (Exception e) {
		}
		;

		return value;
	}

	public int toIntSafe(String numberString) {
		int value = 0;

		try {
			value = Integer.parseInt(zeroIfBlank(numberString));
		} catch (Exception e) {
		}
		;

		return value;
	}

	public String formatKoreanDate(String strDate) {
		if (strDate == null) {
			strDate = "";
		}

		// Lengths are tested on the trimmed text, and other lengths come back unchanged; "202403"
		// gives "2024년 03월" and "20240315" gives "2024년 03월 15일".
		if (strDate.trim().length() == 6)
			strDate = strDate.substring(0, 4) + "년 " + strDate.substring(4, 6)
					+ "월";
		if (strDate.trim().length() == 8) {
			strDate = strDate.substring(0, 4) + "년 " + strDate.substring(4, 6)
					+ "월 " + strDate.substring(6, 8) + "일";
		}
		return strDate;
	}

	/**
	 * Same layout with a caller-chosen separator, e.g. ("20240315", "/") gives "2024/03/15".
	 */
	public String formatDateWithSeparator(String strDate, String separator) {
		if (strDate == null) {
			strDate = "";
		}

		if (strDate.trim().length() == 6)
			strDate = strDate.substring(0, 4) + separator
					+ strDate.substring(4, 6);

		if (strDate.trim().length() == 8) {
			strDate = strDate.substring(0, 4) + separator
					+ strDate.substring(4, 6) + separator
					+ strDate.substring(6, 8);
		}
		return strDate;
	}

	public String formatDateTime(String strDate, String strTime) {
		if (strDate == null) {
			strDate = "";
		}

		// A 6-digit date becomes "yyyy-MM" (7 chars), so the 8-digit branch below does not touch
		// it.
		if (strDate.trim().length() == 6) {
			strDate = strDate.substring(0, 4) + "-" + strDate.substring(4, 6);
		}

		if (strDate.trim().length() == 8) {

			strDate = strDate.substring(0, 4) + "-" + strDate.substring(4, 6)
					+ "-" + strDate.substring(6, 8);
		}

		String strHM = "";
		if (strTime == null)
			strTime = "";

		// A 4-digit time becomes "HH:mm" (5 chars), fails the 6-digit test and passes through as
		// is; "143005" becomes "14:30:05".
		if (strTime.trim().length() == 4) {
			strTime = strTime.substring(0, 2) + ":" + strTime.substring(2, 4);
		}

		if (strTime.trim().length() == 6) {
			strHM = strTime.substring(0, 2) + ":" + strTime.substring(2, 4)
					+ ":" + strTime.substring(4, 6);
		} else {
			strHM = strTime;
		}

		// Joining and then trimming drops the separating space when either part is empty, so a
		// date alone gives "2024-03-15".
		strDate = strDate.trim() + " " + strHM.trim();
		strDate = strDate.trim();

		return strDate;
	}

	public String zeroIfBlank(String st) {
		// Whitespace-only text counts as blank; non-blank text is returned untrimmed.
		return (st == null) || (st.trim().equals("")) ? "0" : st;
	}

	public String nullToEmpty(String st) {
		return st == null ? "" : st;
	}

	/**
	 * Text already at or over size is returned whole, not cut; null pads from empty, e.g. ("42",
	 * 5, '0') gives "00042".
	 */
	public String leftPad(String st, int size, char c) {
		String padString = new String(new char[] { '0' });
		padString = new String(new char[] { c });

		if (st == null) {
			st = "";
		}

		String result = "";
		int stSize = st.length();

		if (stSize < size) {
			for (int i = 0; i < size - stSize; i++) {
				result = result + padString;
			}
			result = result + st;
		} else {
			result = st;
		}

		return result;
	}

	/**
	 * Same rule on the right: ("ab", 4, '*') gives "ab**".
	 */
	public String rightPad(String st, int size, char c) {
		String padString = new String(new char[] { '0' });
		padString = new String(new char[] { c });

		if (st == null) {
			st = "";
		}

		String result = "";
		String addString = "";
		int stSize = st.length();

		if (stSize < size) {
			for (int i = 0; i < size - stSize; i++) {
				addString = addString + padString;
			}

			result = st + addString;
		} else {
			result = st;
		}

		return result;
	}

	public String rightPadWith(String st, int size, char c) {
		return rightPad(st, size, c);
	}

	public String replaceFrom(String strSrc, int fromIndex, String strFind,
			String strRep) {
		if (strSrc == null) {
			return null;
		}

		if ((strFind == null) || (strRep == null)) {
			return strSrc;
		}

		int srcLength = strSrc.length();
		int findLength = strFind.length();
		int repLength = strRep.length();
		int diff = repLength - findLength;
		int diffs = 0;

		// Searches run on the unchanged strSrc while edits go to sb, so diffs carries the running
		// length change that maps source indices into the buffer; replacing "a" with "xy" in "aba"
		// from 0 edits at 0, then at 2+1, giving "xybxy".
		StringBuffer sb = new StringBuffer(strSrc);

		int i = fromIndex;
		while (i < srcLength) {
			int index = strSrc.indexOf(strFind, i);
			if (index < 0) {
				break;
			}
			sb.replace(index + diffs, index + diffs + findLength, strRep);
			i = index + findLength;
			diffs += diff;
		}

		return sb.toString();
	}

	/**
	 * Null, "" and any all-'0' string give ""; anything else is returned unchanged.
	 */
	public String emptyIfZeros(String seq) {
		if (seq != null) {
			StringBuffer zeros = new StringBuffer();

			for (int i = 0; i < seq.length(); i++) {
				zeros.append('0');
			}

			if (seq.equals(new String(zeros))) {
				seq = "";
			}
		} else {
			seq = "";
		}

		return seq;
	}

	/**
	 * Null or an all-'0' string becomes "&nbsp"; other text is unchanged.
	 */
	public String zerosToNbsp(String seq) {
		if (seq != null) {
			StringBuffer zeros = new StringBuffer();

			for (int i = 0; i < seq.length(); i++) {
				zeros.append('0');
			}

			if (seq.equals(new String(zeros))) {
				seq = "&nbsp";
			}
		} else {
			seq = "&nbsp";
		}

		return seq;
	}

	public String removeChar(String st, char c) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < st.length(); i++) {
			if (st.charAt(i) != c) {
				result = result.append(st.charAt(i));
			}
		}

		return new String(result);
	}

	public String replaceChar(String st, char searchChar, char replaceChar) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < st.length(); i++) {
			if (st.charAt(i) != searchChar)
				result = result.append(st.charAt(i));
			else {
				result = result.append(replaceChar);
			}
		}

		return new String(result);
	}

	public String trimAndPad(String st, char padChar, int padSize) {
		String result = "";

		int cutPosition = 0;
		try {
			// Scans back from the second-to-last char to index 1 for a non-space and keeps text up
			// to two chars before it; ("abcdef", '*', 2) gives "ab**", while a cut at or below 0,
			// or a null st, gives "".
			for (int i = st.length() - 2; i > 0; i--) {
				if (st.charAt(i) != ' ') {
					cutPosition = i - 2;
					break;
				}

			}

			if (cutPosition > 0) {
				result = st.substring(0, cutPosition);
				for (int i = 0; i < padSize; i++)
					result = result + padChar;
			}
		} catch (Exception localException) {
		}
		return result;
	}

	public String abbreviate(String strSource, int len) {
		// Text of at most len chars is returned whole; longer text keeps len chars plus "..", e.g.
		// ("abcdef", 3) gives "abc..".
		if (strSource.length() < len + 1) {
			return strSource;
		}
		return strSource.substring(0, len) + "..";
	}

	public String padLeftWith(String st, int size, char c) {
		return leftPad(st, size, c);
	}

	public String safeSubstring(String str, int fromIndex, int len) {
		if (str == null) {
			return "";
		}

		int strLen = str.length();

		if ((strLen < 1) || (fromIndex < 0) || (len < 1)) {
			return "";
		}

		if (strLen - 1 < fromIndex) {
			return "";
		}

		// A length running past the end is clipped rather than throwing: ("hello", 3, 10) gives
		// "lo".
		if (strLen < fromIndex + len) {
			return str.substring(fromIndex, str.length());
		}

		return str.substring(fromIndex, fromIndex + len);
	}

	public String replaceExceptLast(String str, String from, String to) {
		if (str == null) {
			return "";
		}

		if (str.equals(""))
			return "";
		int pos = -1;
		int start = 0;
		int srcLen = from.length();
		String resultStr = "";

		// Each pass copies the text before a match plus to, so every occurrence is replaced, and
		// the tail after the last match is added below; ("a,b,c", ",", ";") gives "a;b;c".
		while (true) {
			pos = str.indexOf(from, start);

			if (pos <= -1) {
				break;
			}

			resultStr = resultStr + str.substring(start, pos) + to;
			start = pos + srcLen;
		}

		// With no match the loop built nothing, so the source is returned as is.
		if (str.indexOf(from) == -1) {
			return str;
		}

		resultStr = resultStr
				+ str.substring(str.lastIndexOf(from) + srcLen, str.length());

		return resultStr;
	}

	public String formatParsedNumber(String formattedNumber) {
		String returnValue = "";
		if (formattedNumber == null)
			return "";
		if (formattedNumber.length() == 0) {
			return "";
		}

		// Parsing reads a leading number and stops at trailing text; longValue truncates, so
		// "1,234.9" gives "1,234", and text with no leading number gives "".
		NumberFormat nf = NumberFormat.getInstance(Locale.KOREA);
		Number number = null;
		try {
			number = nf.parse(formattedNumber);
		} catch (ParseException localParseException) {
			return "";
		}

		returnValue = formatLong(number.longValue());

		return returnValue;
	}
}
