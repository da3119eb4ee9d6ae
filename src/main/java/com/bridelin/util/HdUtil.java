/*
 * Static string formatters for amounts, dates and account numbers, plus helpers that strip
 * carriage returns, read trimmed EditText text and turn seconds into a label. Most of them parse
 * with Double.parseDouble or Integer.parseInt or cut fixed substrings, so malformed or too-short
 * input throws.
 */
package com.bridelin.util;

import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;


public class HdUtil {
	public static String trimZeroChars(String krwStr){
		String returningStr = "";
		if (Util.isEmpty(krwStr)) {
			returningStr = "";
		} else {
		
			// A dot in the input selects double parsing: "007" becomes "7", "1.50" becomes "1.5",
			// and a zero result becomes an empty string.
			if(krwStr.contains(".")) {
				returningStr = String.valueOf( Double.parseDouble(krwStr));
			} else {
				returningStr = String.valueOf( Integer.parseInt(krwStr) );
			}
	
			if("0".equals(returningStr) || "0.0".equals(returningStr))
				returningStr = "";
		}
		return returningStr ;	
	}
	
	
	public static String formattingToCurrency(String amount) {
        double tempAmount = Double.parseDouble( amount) ;
        // The cast truncates toward zero, so "1234.99" gives "1,234" in a locale that groups
        // digits with commas.
        int changedAmount = (int) tempAmount;
        return String.format("%,d", changedAmount);
    }
	
	public static String formattingToUSD (String amount)
	{
		double changedAmount = Double.parseDouble(amount);
		return String.format("$%,.2f", changedAmount);
	}
	 
	public static String formattingToKRW (String amount)
	{
		double changedAmount = Double.parseDouble(amount);
		// Uses the fullwidth won sign and two decimals, so "1234.5" gives "￦1,234.50" in a
		// comma-grouping locale.
		return String.format("￦%,.2f", changedAmount);
	}
	
	public static String formattingToCurrencyFloat (String amount)
	{
		double changedAmount = Double.parseDouble(amount);
		return String.format("%,.2f", changedAmount);
	}
	
	public static String formattingToFloat (String amount)
	{        
		double changedAmount = Double.parseDouble(amount);
		return String.format("%.2f",changedAmount);
	}

	
   public static String formattingDate(String date) {
        // Expects at least eight characters and uses only the first eight: "12345678" gives
        // "1234-56-78".
        String[] split = {date.substring(0, 4), date.substring(4, 6), date.substring(6, 8)};
        return new StringBuilder(split[0]).append("-").append(split[1]).append("-").append(split[2]).toString();
    }

    public static String formattingDateToKorean(String date) {
        String[] split = {date.substring(0, 4), date.substring(4, 6), date.substring(6, 8)};
        return new StringBuilder(split[0]).append("년").append(split[1]).append("월").append(split[2]).append("일").toString();
    }

    public static String formattingDate(int year, int month, int day, String formatType) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        String changedDate;
        try   {
            GregorianCalendar tmpDate = (GregorianCalendar) Calendar.getInstance();
            // The month argument is one-based and is converted to Calendar's zero-based month; the
            // time of day stays at the current time. If formatting fails, the current date is
            // formatted instead.
            tmpDate.set(year, month-1, day);
            long militime = tmpDate.getTimeInMillis();
            changedDate = sdf.format(militime);
        } catch(Exception e) {
        		e.printStackTrace();
            GregorianCalendar tmpDate = (GregorianCalendar) Calendar.getInstance();
            changedDate = sdf.format(tmpDate.getTime());
        }
        
        return changedDate;
    }
	
	
	public static String formattingAccount(String account) {
		// Needs at least six characters: "1234567890" gives "123-456-7890".
		String prefix = account.substring(0, 3);
		String middle = account.substring(3, 6);
		String suffix = account.substring(6);
		return new StringBuilder(prefix).append("-").append(middle).append("-").append(suffix).toString();
	}
	
	public static String formattingAccNum(String text, int index, String addType) {
	
		if (text == null || text.length() < index) {
			return text;
		}

		StringBuffer sb = new StringBuffer();
		int count = 0;
		int textLength = text.length();
		// Splits the text into groups of index characters joined by addType and appends any
		// leftover at the end. For example, "1234567" with index 3 and "-" gives "123-456-7", and
		// "123456" gives "123-456".
		do {

			sb.append(text.substring(count, count + index));
			count = count + index;
			if (textLength > count + index)
				sb.append(addType);
		} while (textLength > count + index);
		if (textLength != count)
			sb.append(addType + text.substring(count));

		return sb.toString();
	}
	
	
	public static String removeCR(String content){
		char CR = 0x0d;
		String strCR = Character.toString(CR);
		// replaceAll treats its argument as a regex, but a lone carriage return has no special
		// meaning there, so every CR is removed.
		String result = content.replaceAll(strCR, "");
		
		return result;
	}
	
	
	
	
	public static String getTextFromEditText(EditText et) {
		return et.getText().toString().trim();
	}
	
	
	public static String getTimeText(int itemAutoLogoutTime) {
		String logoutTimeStr;
		// Sixty seconds or more print as whole minutes and drop the remainder, so 90 gives "1분";
		// anything less prints as seconds.
		if(itemAutoLogoutTime >= 60)	{
			logoutTimeStr = itemAutoLogoutTime / 60 + "분";
		} else {
			logoutTimeStr = itemAutoLogoutTime + "초";
		}
		return logoutTimeStr ;
	}

}
