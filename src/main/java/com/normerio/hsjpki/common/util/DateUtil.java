/*
 * Converts and compares dates held as yyyyMMdd strings and reports the current date and time,
 * mostly through Calendar instances built for the "JST" zone. Loading the class runs a static
 * block that sets the ID of the JVM default TimeZone to "Asia/Tokyo" and installs it again as the
 * default, so every later user of the default zone sees it, including the SimpleDateFormat in
 * formatDate. addDays, subtractDays and plusDays do their own month-length and leap-year
 * arithmetic rather than using Calendar. Dates are split at fixed substring positions, so short
 * inputs throw.
 */
package com.normerio.hsjpki.common.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>
 * 날짜처리하는 utility class
 * </p>
 * 
 */
public class DateUtil {
	public static final int ZERO_OFFSET = 0; 
	/**
	 * Holds the default zone as read right after the rename; toJstDate builds its Calendar with
	 * it.
	 */
	public static final TimeZone tokyoZone;
	
	static {
		TimeZone time = TimeZone.getDefault();
		time.setID("Asia/Tokyo");
		TimeZone.setDefault(time);
		tokyoZone = TimeZone.getDefault();
	}

	/** 날짜의 차이를 밀리초 단위로 반환한다.
	 * @param prevDate  20080906
	 * @param nowDate	20080916
	 * @return  밀리초 단위로 반환
	 */
	public static long gapSeconds(String prevDate, String nowDate)
	{
		int ry1 = 0;
		int rm1 = 0;
		int rd1 = 0;
		int ry2 = 0;
		int rm2 = 0;
		int rd2 = 0;

		long result = 0;
	 
		// Null or empty input returns 0. Any other input needs at least eight digit characters,
		// and a parse failure throws before the try block.
		if ( prevDate == null || nowDate == null) 
			return result;
		if ( prevDate.length() == 0 || nowDate.length() == 0)
			return result; 
		
		ry1 = Integer.parseInt(prevDate.substring(0, 4));
		rm1 = Integer.parseInt(prevDate.substring(4, 6));
		rd1 = Integer.parseInt(prevDate.substring(6, 8));

		ry2 = Integer.parseInt(nowDate.substring(0, 4));
		rm2 = Integer.parseInt(nowDate.substring(4, 6));
		rd2 = Integer.parseInt(nowDate.substring(6, 8));
		
		try {
			Calendar pre = Calendar.getInstance(TimeZone.getTimeZone("JST"));
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("JST"));

			// Calendar의 월은 0부터 시작한다
			pre.set(ry1, rm1 - 1, rd1);
			// set(y, m, d) keeps the time of day each Calendar had when it was created, and the
			// two are created back to back, so that part nearly cancels. For 20080906 to 20080916
			// the result is 10 × 86,400,000 = 864,000,000 ms.
			now.set(ry2, rm2 - 1, rd2);
			long post = pre.getTime().getTime();
			result = now.getTime().getTime() - post;
		} catch (Exception e) {
			System.out.println("gapSecond(Error)" + e.toString());
		}

		return result;
		 
	 } 
	

	/** 날짜를 주어진 패턴의 문자열로 반환한다.
	 * @param date  변환할 날짜
	 * @param pattern	SimpleDateFormat 패턴
	 * @return  패턴에 맞춘 문자열
	 */
	public static String formatDate(Date date, String pattern)
	{
		// The initial pattern is replaced at once, and formatting uses the JVM default zone set by
		// the static block.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.KOREA );
		formatter.applyPattern ( pattern );
		
		return formatter.format(toJstDate(date));
		 
	 } 
	
	/** tokyoZone 기준 Calendar를 거쳐 같은 시각의 Date를 돌려준다.
	 */
	public static Date toJstDate(Date time) {
        Calendar c = Calendar.getInstance(tokyoZone, Locale.KOREA );
        c.setTime(time);
        // Adding zero minutes leaves the time unchanged, so the returned Date is the same instant.
        c.add ( Calendar.MINUTE, 0 );
        return c.getTime();
    }

	 /** 날짜의 차이를 day단위로 반환한다.
	 * @param prevDate  20080906
	 * @param nowDate	20080916
	 * @return 일단위로 반환
	 */
	public static String daysBetween(String prevDate, String nowDate)
	{
		int ry1 = 0;
		int rm1 = 0;
		int rd1 = 0;
		int ry2 = 0;
		int rm2 = 0;
		int rd2 = 0;

		String result 	= "";
		long longResult	= 0L;

		if ( prevDate == null || nowDate == null) 
			return result;
		if ( prevDate.length() == 0 || nowDate.length() == 0)
			return result; 
		
		ry1 = Integer.parseInt(prevDate.substring(0, 4));
		rm1 = Integer.parseInt(prevDate.substring(4, 6));
		rd1 = Integer.parseInt(prevDate.substring(6, 8));

		ry2 = Integer.parseInt(nowDate.substring(0, 4));
		rm2 = Integer.parseInt(nowDate.substring(4, 6));
		rd2 = Integer.parseInt(nowDate.substring(6, 8));
		
		try {
			Calendar pre = Calendar.getInstance(TimeZone.getTimeZone("JST"));
			// The clone gives both calendars identical time-of-day fields, so only the date parts
			// differ.
			Calendar now = (Calendar) pre.clone();

			// Calendar의 월은 0부터 시작한다
			pre.set(ry1, rm1 - 1, rd1);
			now.set(ry2, rm2 - 1, rd2);
			long post = pre.getTime().getTime();
			longResult = now.getTime().getTime() - post;
		
			// Integer division truncates toward zero, and reversed dates give a negative count,
			// such as "-10".
			longResult = longResult / ( 24 * 60 * 60 ) / 1000; 
			result = Long.toString(longResult);

		} catch (Exception e) {
			System.out.println("ejb:getDataGap(Error)" + e.toString());
			// Only failures inside the try return null. Empty input returns "", and parse errors
			// propagate.
			result = null;
		}

		return result;
		 
	 } 

	/** 현재날짜, 시간을 반환한다
	 * @return yyyymmddHHMMSS의 형태
	 */
	public static String currentDateTime()
	{
		DateUtil dateUtil = new DateUtil();
		// Concatenates the 8-digit date and the 6-digit time into 14 characters; each part reads
		// its own Calendar.
		return dateUtil.currentDate() + dateUtil.currentTime();
	}


	/** 요일과 한글명을 돌려준다.
	 * @return 오늘요일(월요일, 화요일 등)
	 */
	public String dayOfWeekName() {
		int dayOfWeek = getDayOfWeek();//오늘요일
		
		String strDayOfWeekName = "";
		
		// Calendar numbers Sunday as 1; any other value leaves the result empty.
		switch (dayOfWeek)
		{
			case 1:     strDayOfWeekName = "일요일";
                 break;
			case 2:     strDayOfWeekName = "월요일";
                 break;
			case 3:     strDayOfWeekName = "화요일";
                 break;
			case 4:     strDayOfWeekName = "수요일";
                 break;
			case 5:     strDayOfWeekName = "목요일";
                 break;
			case 6:     strDayOfWeekName = "금요일";
                 break;
			case 7:     strDayOfWeekName = "토요일";
        }
		
		return strDayOfWeekName;
	}


	
	
	/** 몇일전 날짜를 돌려준다.
	 * @param n의 int 몇일전 날짜를 돌려준다
	 * @return n일전 날짜, yyyymmdd의 형태
	 */
	public  String dateDaysAgo(int n)
	{
		DecimalFormat df = new DecimalFormat("00");
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("JST"));

		// The long cast before multiplying keeps a large n from overflowing int, and a negative n
		// gives a future date.
		now.setTime(new Date(System.currentTimeMillis()-((long)n*24*60*60*1000)));

		int year = now.get(Calendar.YEAR);
		int month= (now.get(Calendar.MONTH)+1);
		int day  = now.get(Calendar.DAY_OF_MONTH);
		return String.valueOf(year) + df.format(month) + df.format(day);
	}


	
	/** 그 달의 마지막(일)을 돌려준다.
	 * @param yyyymm의 형태
	 * @return dd의 형태(DD)를 돌려준다
	 */
	public String lastDayOfMonth(String yyyymm) {
		int year = Integer.parseInt(yyyymm.substring(0, 4));
		int month= Integer.parseInt(yyyymm.substring(4, 6));

		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("JST"));
		// Calendar months are 0-based, so the 1-based month here sets the 1st of the following
		// month. Month 12 rolls over to January of the next year. Subtracting a day lands on the
		// last day of the requested month: "200802" gives March 1 2008, then "29".
		now.set(year, month, 1);
		now.setTime(new Date(now.getTime().getTime()-((long)1*24*60*60*1000)));
		String day   = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
		return day;
	}	

	/** date와 int만큼 add한 yyyymmdd형태로 돌려준다.
	 * @return yyyymmdd의 형태로 돌려준다
	 */
	public String addDays(String rdate, long day) {
		// The long is narrowed to int.
		int Day = (int)day;
		int addDay =0;
		int yyyy=Integer.valueOf(rdate.substring(0,4));
		int mm=Integer.valueOf(rdate.substring(4,6));
		int dd=Integer.valueOf(rdate.substring(6,8));


		// Each pass takes gap, the days left after dd in the current month. If Day runs past that,
		// it spends gap+1 days to reach the 1st of the next month, because addDay stays 0. For
		// 20080130 + 5: gap 1, so Day becomes 3 on Feb 1, which gives "20080204".
		if(Day > 0){
			int monthDate = 0;
			boolean Rtn = true;
			while(Rtn){
				if(mm == 1){
					monthDate = 31;
				}else if(mm == 2){
					if( (yyyy % 4 ==0 && yyyy % 100 != 0) || (yyyy % 400 == 0) )
                    	monthDate = 29;
                    else
                    	monthDate = 28;
				}else if(mm == 3){
					monthDate = 31;
				}else if(mm == 4){
					monthDate = 30;
				}else if(mm == 5){
					monthDate = 31;
				}else if(mm == 6){
					monthDate = 30;
				}else if(mm == 7){
					monthDate = 31;
				}else if(mm == 8){
					monthDate = 31;
				}else if(mm == 9){
					monthDate = 30;
				}else if(mm == 10){
					monthDate = 31;
				}else if(mm == 11){
					monthDate = 30;
				}else if(mm == 12){
					monthDate = 31;
				}
				int gap = monthDate-dd;
				if(gap==Day){
					Rtn = false;
					dd=monthDate;
				}
				else if(gap<Day){
					Day-=(gap+1);
					mm++;
					if(mm>12){
						mm=1;
						yyyy++;
					}
					dd=addDay+1;
				}
				else{
					Rtn = false;
					dd+=Day;
				}
			}
		}else if(Day < 0){
			// Each pass looks at the previous month (A_mm, A_yyyy). gap = (dd-1)+Day is negative
			// when the shift crosses the 1st. For 20080302 - 3, gap is -2, so the date moves to
			// Feb 29 with Day -1. The next gap is 27, which gives "20080228". A Day of 0 just
			// re-pads the input.
			boolean Rtn = true;
			int monthDate = 0;
			while(Rtn){
				int L_yyyy=yyyy;
				int L_mm=mm;
				int A_yyyy=yyyy;
				int A_mm=mm;
				int A_dd=dd;
				A_mm=L_mm-1;
				if(A_mm<1){
					A_mm=12;
					A_yyyy=L_yyyy-1;
				}
				if(A_mm == 1){
					monthDate = 31;
				}else if(A_mm == 2){
					if( (A_yyyy % 4 ==0 && A_yyyy % 100 != 0) || (A_yyyy % 400 == 0) )
                    	monthDate = 29;
                    else
                    	monthDate = 28;
				}else if(A_mm == 3){
					monthDate = 31;
				}else if(A_mm == 4){
					monthDate = 30;
				}else if(A_mm == 5){
					monthDate = 31;
				}else if(A_mm == 6){
					monthDate = 30;
				}else if(A_mm == 7){
					monthDate = 31;
				}else if(A_mm == 8){
					monthDate = 31;
				}else if(A_mm == 9){
					monthDate = 30;
				}else if(A_mm == 10){
					monthDate = 31;
				}else if(A_mm == 11){
					monthDate = 30;
				}else if(A_mm == 12){
					monthDate = 31;
				}
				int gap = (A_dd-1)+Day;

				if(gap==0){
					Rtn = false;
					dd=1;
				}else if(gap<0){
					mm=A_mm;
					yyyy=A_yyyy;
					dd=monthDate;
					// Reaching the previous month's last day uses up dd days, so the days left to
					// go become gap+1.
					Day=gap+1;
				}
				else{
					Rtn = false;
					dd+=Day;
				}
			}
		}
		String yyyys = Integer.toString(yyyy);
		String mms = (mm < 10)?"0"+Integer.toString(mm):Integer.toString(mm);
		String dds = (dd < 10)?"0"+Integer.toString(dd):Integer.toString(dd);
		String result = yyyys+mms+dds;
		return result;
	}

	

	/**
	 *  String s를 sub로 나눈 n번째 부분 문자열을 돌려준다.
	 * 더 나눌 sub가 없으면 남은 문자열을 돌려준다.
	 */
	public String substringBeforeNth(String s, String sub, int n){
		// Returns s unchanged for an empty s, an empty sub or a negative n.
		String result = s;
		if(s.length() < 1)
			return result;
		if(sub.length() < 1)
			return result;
		if(n >= 0){
			// While n > 1 it drops text through the first sub. ("a,b,c", ",", 2) gives "b", and n
			// = 3 gives "c" because no sub is left.
			while(result.length()>0){
				if(result.indexOf(sub)<0)
					break;
				else if(n<=1)
					return result.substring(0,result.indexOf(sub));
				else
					result = result.substring(result.indexOf(sub)+sub.length(),result.length());
				n--;
			}
		}
		return result;
	}


	
	/** 오늘이 무슨 요일?
	 * @return 1: 일요일, 2: 월요일, 3: 화요일...7: 토요일
	 */
	public int getDayOfWeek()
	{
		Calendar ca = Calendar.getInstance(TimeZone.getTimeZone("JST"));

		int dayOfWeek;
		dayOfWeek = ca.get(Calendar.DAY_OF_WEEK);
		return dayOfWeek;
	}

	
	/** n일 뺀 일자를 돌려준다
	 * @param yyyymmdd형태, 일자(int)
	 * @return yyyymmdd의 형태로 돌려준다
	 */
	public String subtractDays(String yyyymmdd, String n) {
		// The array is local, so the February edits stay within one call.
		int DAYS_PER_MONTH [] = {
									31, 28, 31, 30,
									31, 30, 31, 31,
									30, 31, 30, 31
								};

		int yyyy = new Integer(yyyymmdd.substring(0, 4)).intValue();
		int mm   = (new Integer(yyyymmdd.substring(4, 6))).intValue() ;
		int dd   = (new Integer(yyyymmdd.substring(6, 8))).intValue() ;

		boolean isLeapYear = (yyyy % 4 == 0 && yyyy % 100 != 0 || yyyy % 400 == 0) ? true : false ;
		if ( isLeapYear )
			DAYS_PER_MONTH[1] = 29;
		else
			DAYS_PER_MONTH[1] = 28;

		int intN = new Integer(n).intValue();

		//남은 일수가 그 달의 일자 이상이면 한 달씩 거슬러 올라가며 차이를 줄인다.
		while ( intN >= dd ) {
			intN = intN - dd;
			mm--;
				if (mm < 1)  {
					mm = 12;

					yyyy = yyyy - 1;
					if (yyyy % 4 == 0 && yyyy % 100 != 0 || yyyy % 400 == 0)
						DAYS_PER_MONTH[1] = 29;
					else
						DAYS_PER_MONTH[1] = 28;
				}
			dd  = DAYS_PER_MONTH[mm - 1] ;
		}

		String yyyy_str = (new Integer(yyyy)).toString();
		String mm_str   = (new Integer(mm)).toString();
		// The loop leaves intN < dd, so this day is at least 1.
		String dd_str   = (new Integer(dd - intN)).toString();

		if ( mm_str.length() == 1 )
			mm_str = "0" + mm_str;

		if ( dd_str.length() == 1 )
			dd_str = "0" + dd_str;

		return ( yyyy_str + mm_str + dd_str );
	}



	/** 현재시간을 돌려준다.
	 * @return hhmmss형태
	 */
	public String currentTime()
	{
		DecimalFormat df = new DecimalFormat("00");
		// Each field comes from its own Calendar instance, padded to two digits on the 24-hour
		// clock.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("JST")).get(Calendar.HOUR_OF_DAY);
		int min  = Calendar.getInstance(TimeZone.getTimeZone("JST")).get(Calendar.MINUTE);
		int sec = Calendar.getInstance(TimeZone.getTimeZone("JST")).get(Calendar.SECOND);
		return (df.format(hour) + df.format(min) + df.format(sec));
	}

	
	/** 그 달의 마지막(일)을 돌려준다.
	 * @param yyyymm의 형태
	 * @return yyyymmdd의 형태(DD)를 돌려준다
	 */
	public String lastDateOfMonth(String yyyymm) {
		int year = Integer.parseInt(yyyymm.substring(0, 4));
		int month= Integer.parseInt(yyyymm.substring(4, 6));

		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("JST"));
		now.set(year, month, 1);
		now.setTime(new Date(now.getTime().getTime()-((long)1*24*60*60*1000)));
		// The last day is at least 28, so only the month needs padding; "200802" gives "20080229".
		String month2 = String.valueOf(month);
		if(month < 10) month2 = "0"+String.valueOf(month);
		
		String day   = String.valueOf(month2)+String.valueOf(now.get(Calendar.DAY_OF_MONTH));
		return String.valueOf(year)+day;
	}

	
	
	/** n일 더한 일자를 돌려준다
	 * @param yyyymmdd형태, 일자(int)
	 * @return yyyymmdd의 형태로 돌려준다
	 */
	public String plusDays(String yyyymmdd, String n) {
		int DAYS_PER_MONTH [] = {
									31, 28, 31, 30,
									31, 30, 31, 31,
									30, 31, 30, 31
								};

		int yyyy = new Integer(yyyymmdd.substring(0, 4)).intValue();
		int mm   = (new Integer(yyyymmdd.substring(4, 6))).intValue() ;
		int dd   = (new Integer(yyyymmdd.substring(6, 8))).intValue() ;

		boolean isLeapYear = (yyyy % 4 == 0 && yyyy % 100 != 0 || yyyy % 400 == 0) ? true : false ;
		if ( isLeapYear )
			DAYS_PER_MONTH[1] = 29;
		else
			DAYS_PER_MONTH[1] = 28;

		// intN starts as the target day of month before it is normalised; a non-numeric n throws
		// NumberFormatException.
		int intN = dd + new Integer(n).intValue();

		//일자가 그 달의 일수보다 크면 한 달씩 넘기며 차이를 줄인다.
		while ( intN > DAYS_PER_MONTH[mm - 1] ) {
			// Each pass moves one month ahead. For 20080130 with n "5", intN 35 becomes 4 in
			// February, which gives "20080204".
			intN = intN - DAYS_PER_MONTH[mm - 1];
			mm++;
				if (mm > 12)  {
					mm = 1	;

					yyyy = yyyy + 1;
					if ( !(yyyy % 4 == 0 && yyyy % 100 != 0 || yyyy % 400 == 0))
						DAYS_PER_MONTH[1] = 28;
					else
						DAYS_PER_MONTH[1] = 29;
				}
		}

		String yyyy_str = (new Integer(yyyy)).toString();
		String mm_str   = (new Integer(mm)).toString();
		String dd_str   = (new Integer(intN)).toString();

		if ( mm_str.length() == 1 )
			mm_str = "0" + mm_str;

		if ( dd_str.length() == 1 )
			dd_str = "0" + dd_str;

		return ( yyyy_str + mm_str + dd_str );
	}

	/** 현재날짜를 돌려준다.
	 * @return yyyymmdd의 형태
	 */
	
	public String currentDate(){
		DecimalFormat df = new DecimalFormat("00");
		// As in currentTime, each field reads a separate Calendar, and month is shifted from
		// 0-based.
		int year = Calendar.getInstance(TimeZone.getTimeZone("JST")).get(Calendar.YEAR);
		int month  = Calendar.getInstance(TimeZone.getTimeZone("JST")).get(Calendar.MONTH)+1;
		int day = Calendar.getInstance(TimeZone.getTimeZone("JST")).get(Calendar.DATE);
		return String.valueOf(year)+ df.format(month) + df.format(day);
	}

}
