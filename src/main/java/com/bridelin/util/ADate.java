/*
 * Holds a year, a zero-based month and a day, taken from a Calendar or given directly. toString
 * renders them in one of four digit layouts chosen by dateFormat, adding one to the month so
 * Calendar months print as calendar numbers.
 */
package com.bridelin.util;

import java.util.Calendar;
import java.util.Date;

public class ADate {


	private int year , month , day ;
	
	
	public int getYear() {
		return this.year ;
	}
	
	public int getMonth () {
		return this.month ;
	}
	
	public int getDay() {
		return this.day ;
	}

	public ADate() {
		Calendar c = Calendar.getInstance();
		setYearMonDay(c);
	}
	
	
	/**
	 * The month is stored as given and printed plus one, so pass a zero-based month: mm 0 prints
	 * as 01.
	 */
	public ADate(int yyyy, int mm , int dd) {
		this.year = yyyy ;
		this.month = mm ;
		this.day = dd ;
	}
	
	public ADate(String yyyymmdd, DateFormat dateFormat ) {
		this.dateFormat = dateFormat ;
		// Six zeros are appended as a time part before parsing; the dateFormat argument is only
		// stored for toString and plays no part in parsing.
		Date date = Util.getDateWithSimpleFormat(yyyymmdd+"000000");
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		setYearMonDay(c);
	}
	
	/**
	 * Keeps the calendar's year and month but always sets the day to 1.
	 */
	public ADate (Calendar c) {
		setYearMonDayFrom (c);
	}
	
	public enum DateFormat {
		YYYYMMDD, YYYYsMMsDD, YYYYhMMhDD, YYYYdMMdDD 
	}
	
	DateFormat dateFormat = DateFormat.YYYYMMDD ;
	
	public DateFormat getDateFormat ()  {
		return dateFormat ;
	}
	
	public void setDateFormat (DateFormat dateFormat ) {
		this.dateFormat = dateFormat ;
	}
	
	private void setYearMonDay  (Calendar c) {
		this.year = c.get(Calendar.YEAR) ;
		this.month = c.get(Calendar.MONTH) ;
		this.day = c.get(Calendar.DAY_OF_MONTH);
	}
	
	private void setYearMonDayFrom  (Calendar c) {
		this.year = c.get(Calendar.YEAR) ;
		this.month = c.get(Calendar.MONTH) ;
		this.day = 1;
	}


	public String toString() {
		String returnStr = "" ;
		switch (dateFormat) {
		case YYYYMMDD:
		default :
			returnStr = String.format("%d%02d%02d", year, month+1, day) ;
			break ;
		case YYYYsMMsDD:
			returnStr = String.format("%d/%02d/%02d", year, month+1, day) ;
			break ;
		case YYYYhMMhDD:
			returnStr = String.format("%d-%02d-%02d", year, month+1, day) ;
			break ;
		case YYYYdMMdDD:
			returnStr = String.format("%d.%02d.%02d",  year, month+1, day) ;
			break ;
		}
		
		return returnStr ;		
	}

}
