/*
 * Static date and time helpers built on the system clock and the device's default time zone. Most
 * string helpers reduce to secToStr, which picks a SimpleDateFormat pattern from a type name and
 * formats an epoch value given in milliseconds. Its int overloads take epoch seconds, and the
 * no-argument ones use the current time. Other members give epoch seconds or milliseconds, day
 * boundaries, the zone offset, unit conversions, and parsers that turn date strings back into
 * milliseconds.
 */
package com.lorrenia.mema;

import android.os.SystemClock;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Dte {

	/**
	 * Seconds per minute; the next lines build hour (3600), day (86400) and week (604800) from it.
	 */
	final static int SECS_MN = 60;
	final static int SECS_HR = SECS_MN*60;
	final static int SECS_DY = SECS_HR*24;
	final static int SECS_WK = SECS_DY*7;


	protected static Date startOfDay() {
		return startOfDay(new Date());
	}
	protected static long startOfDayTs() {
		return startOfDay().getTime()/1000;
	}
	protected static long startOfDayMs() {
		return startOfDay().getTime();
	}
	/**
	 * Uses the default zone, so the same instant can map to different midnights on devices in
	 * different zones.
	 */
	protected static Date startOfDay(Date date) {
		LocalDateTime localDateTime = dateToLocalDateTime(date);
		LocalDateTime startOfDay = localDateTime.with(LocalTime.MIN);
		return localDateTimeToDate(startOfDay);
	}

	/**
	 * LocalTime.MAX ends in nanoseconds, but Date keeps only milliseconds, so the result is
	 * 23:59:59.999 local time.
	 */
	protected static Date atEndOfDay(Date date) {
		LocalDateTime localDateTime = dateToLocalDateTime(date);
		LocalDateTime endOfDay = localDateTime.with(LocalTime.MAX);
		return localDateTimeToDate(endOfDay);
	}

	protected static LocalDateTime dateToLocalDateTime(Date date) {
		return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
	}

	protected static Date localDateTimeToDate(LocalDateTime localDateTime) {
		return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
	}

	//Returns an Epoch time stamp in seconds. (does not distinguish time zones)
	protected static int ts()
	{
		// The cast truncates toward zero: 1700000000999 ms becomes 1700000000 s.
		return (int)((System.currentTimeMillis())/1000.0);
	}
	//Returns an Epoch time stamp in seconds
	protected static double ts_ms()
	{
		return System.currentTimeMillis()/1000.0;
	}

	protected String timezone() {
		TimeZone timeZone = TimeZone.getDefault();
		return timeZone.getDisplayName();
	}

	protected static String now_ms_str()
	{
		return Double.toString(ts_ms());
	}
	protected static String now_scs_str()
	{
		return Integer.toString(ts());
	}
	protected static String ts_str() {
		return Integer.toString(ts());
	}
	protected static long ms() {
		return System.currentTimeMillis();
	}
	protected static long mils() {
		return System.currentTimeMillis();
	}
	protected static String sqlDte(int ts) {
		return secToStr("sqlDte", ts);
	}
	protected static String sqlDte() {
		return secToStr("sqlDte");
	}
	protected static String sqlDteTme(int ts) {
		return secToStr("sqlDteTme", ts);
	}
	protected static String sqlDteTme() {
		return secToStr("sqlDteTme");
	}
	protected static String sqlDteTmeMils(int ts) {
		return secToStr("sqlDteTmeMils", ts);
	}
	protected static String sqlDteTmeMils() {
		return secToStr("sqlDteTmeMils");
	}
	protected static String shortNum(int ts) {
		return secToStr("shortNum", ts);
	}
	protected static String shortNum() {
		return secToStr("shortNum");
	}
	protected static String longNum(int ts) {
		return secToStr("longNum", ts);
	}
	protected static String longNum() {
		return secToStr("longNum");
	}
	protected static String dte(int ts) {
		return secToStr("dte", ts);
	}
	protected static String dte() {
		return secToStr("dte");
	}
	protected static String dteTme(int ts) {
		return secToStr("dteTme", ts);
	}
	protected static String dteTme() {
		return secToStr("dteTme");
	}
	protected static String tme(int ts) {
		return secToStr("tme", ts);
	}
	protected static String tme() {
		return secToStr("tme");
	}
	protected static String hour() {
		return secToStr("hour");
	}
	/**
	 * hour() gives two digits in 24-hour form, so "09" parses to 9.
	 */
	protected static Integer hourInt() {
		return Integer.parseInt(hour());
	}
	protected static String secToStr(String type) {
		return secToStr(type, System.currentTimeMillis()*1.0);
	}
	/**
	 * Multiplying by 1000.0 makes the product a double, so large second counts cannot overflow
	 * int; 90 becomes 90000.0 ms.
	 */
	protected static String secToStr(String type,int secs) {
		return secToStr(type, secs*1000.0);
	}

	protected static String secToStr(String type,Double ms) {

		String frmtStr="";
		// The double is truncated to whole milliseconds before formatting.
		java.sql.Timestamp timestamp = new java.sql.Timestamp(ms.longValue());
		switch (type) {

			case "sqlDte": {
				frmtStr="yyyy-MM-dd";

				break;
			}
			case "sqlDteTme": {
				frmtStr="yyyy-MM-dd HH:mm:ss";

				break;
			}
			// Any unrecognised type name lands here too, so it is formatted with milliseconds like
			// "sqlDteTmeMils".
			case "sqlDteTmeMils":
			default: {
				frmtStr="yyyy-MM-dd HH:mm:ss.SSS";

				break;
			}
			case "shortNum": {
				frmtStr="yyyyMMdd";
				break;
			}
			case "longNum": {
				frmtStr="yyyyMMddHHmmss";
				break;
			}
			case "dte": {
				frmtStr="MM/dd/yyyy";
				break;
			}

			case "dteTme": {
				frmtStr="MM/dd/yyyy HH:mm:ss";
				break;
			}
			case "tme": {
				frmtStr="HH:mm:ss";
				break;
			}
			case "hour": {
				frmtStr="HH";
				break;
			}
		}
		// Formats in the default zone and locale; a Timestamp is a Date, so SimpleDateFormat
		// accepts it.
		SimpleDateFormat sdt = new SimpleDateFormat(frmtStr);
		return sdt.format(timestamp);
	}
	protected static String ms_flt_str()
	{
		// Seconds with three decimals, such as 1700000000.123; %.3f follows the default locale, so
		// the decimal separator may be a comma.
		return String.format("%.3f",Dte.ms_flt());
	}
	protected static double ms_flt()
	{
		return System.currentTimeMillis()/1000.0;
	}
	protected static String mss_str()
	{
		return Long.toString(ms());
	}
	protected static String fmt_secs()
	{
		// ts() drops the sub-second part before the value is turned back into milliseconds.
		return fmt_secs(Long.valueOf(ts()*1000L));
	}
	protected static long elps_tme()
	{
		return SystemClock.elapsedRealtime();
	}
	protected static String fmt_secs(Long ts) {
		return fmt("yyyy-MM-dd HH:mm:ss", ts);
	}
	protected static String fmt_nm() {

		return fmt("yyyy-MM-dd-HH-mm-ss", ts()*1000L);
	}
	protected static String fmt_nm(Long ts) {
		return fmt("yyyy-MM-dd-HH-mm-ss", ts);
	}
	protected static String fmt_mils() {
		return fmt_mils(Long.valueOf(ms()));
	}
	protected static String fmt_mils(Long ts) {
		return fmt("yyyy-MM-dd HH:mm:ss.SSS", ts);
	}

	/**
	 * Returns an empty string instead of throwing when the pattern is invalid.
	 */
	protected static String fmt(String frmtStr, long ts) {
		String result = "";

		try {
			SimpleDateFormat sdt = new SimpleDateFormat(frmtStr);
			result = sdt.format(new Date(ts));
		} catch (Exception e) {

		}
		return result;

	}
	protected static int tzx()
	{
		return Dte.tzXsetSecs();
	}
	/**
	 * Integer division: an offset of 19800 s gives 330 minutes; offsets are negative west of UTC.
	 */
	protected static int tzx_mins()
	{
		return tzx()/SECS_MN;
	}
	protected static long day_ms()
	{
		return Dte.day_ms(1);
	}
	protected static long day_ms(int val)
	{
		return TimeUnit.DAYS.toMillis(val);
	}
	protected static long min_ms()
	{
		return Dte.min_ms(1);
	}
	protected static long min_ms(int val)
	{
		return TimeUnit.MINUTES.toMillis(val);
	}

	String dteStrToTsStr(String stringDate) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		java.sql.Timestamp timestamp = new Timestamp(date.getTime());
		Double ts = timestamp.getTime() / 1000.0;
		DecimalFormat df2 = new DecimalFormat( "0.000" );
		return df2.format(ts);

	}


	protected static int tzXsetSecs()
	{
		TimeZone timeZone = TimeZone.getDefault();
		// Offset at the current instant, so it includes daylight saving time; UTC+2 gives 7200.
		return timeZone.getOffset(new Date().getTime())/1000;
	}

	/**
	 * Local midnight of today, built by a GregorianCalendar in the default zone and returned as
	 * epoch seconds.
	 */
	protected static int day_bgn()
	{
		GregorianCalendar today = new GregorianCalendar();
		GregorianCalendar date = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));

		return (int) (date.getTimeInMillis()/1000);
	}
	protected static String fil_ts() {
		// Joins time and zone, for example "1700000000.123,120" on a device at UTC+2.
		return Dte.ms_flt_str()+","+Dte.tzx_mins();
	}

	/**
	 * Parses in the default zone and returns 0.0 when the text does not match, after printing the
	 * parse message; usaToMs and euroToMs follow the same rule for month-first and day-first
	 * dates.
	 */
	protected Double sqlToMs(String dteStr)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Double ms=0.0;
		try {
			ms = formatter.parse(dteStr).getTime()*1.0;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return ms;
	}

	protected Double usaToMs(String dteStr)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		Double ms=0.0;
		try {
			ms = formatter.parse(dteStr).getTime()*1.0;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return ms;
	}
	protected Double euroToMs(String dteStr)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Double ms=0.0;
		try {
			ms = formatter.parse(dteStr).getTime()*1.0;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return ms;
	}


}
