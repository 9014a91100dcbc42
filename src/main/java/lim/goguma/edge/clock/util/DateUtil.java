/*
 * Formats the current time as a date-time string, picking 24-hour or 12-hour style from the device
 * setting and whether seconds appear from a shared flag. One method reads the flag from
 * EdgeClock.secYn, the other from SettingActivity.settingSecYn; otherwise the two work the same.
 */
package lim.goguma.edge.clock.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

import lim.goguma.edge.clock.EdgeClock;
import lim.goguma.edge.clock.setting.SettingActivity;

public class DateUtil {
	private final static String m24_min = "yyyy/MM/dd k:mm";
	private final static String m24_sec = "yyyy/MM/dd k:mm:ss";
	private final static String m12_min = "yyyy/MM/dd aa h:mm";
	private final static String m12_sec = "yyyy/MM/dd aa h:mm:ss";
	
	/**
	 * @desc 입력받은 Context객체로 Format조회
	 */
	public static CharSequence getCurrentTimeChar(Context context){
		
		String mFormat = null;
		
		//초 표시 여부
		if(EdgeClock.secYn != null && EdgeClock.secYn == 0){
			if(DateFormat.is24HourFormat(context)){
				mFormat = m24_min;
			}
			else{
				mFormat = m12_min;
			}
		}
		else{
			if(DateFormat.is24HourFormat(context)){
				mFormat = m24_sec;
			}
			else{
				mFormat = m12_sec;
			}
		}
		
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		return DateFormat.format(mFormat, mCalendar);
	}
	
	/**
	 * @desc 입력받은 Context객체로 Format조회
	 */
	public static CharSequence getCurrentTimeCharInSetting(Context context){
		
		String mFormat = null;
		
		//초 표시 여부
		if(SettingActivity.settingSecYn == 0){
			if(DateFormat.is24HourFormat(context)){
				mFormat = m24_min;
			}
			else{
				mFormat = m12_min;
			}
		}
		else{
			if(DateFormat.is24HourFormat(context)){
				mFormat = m24_sec;
			}
			else{
				mFormat = m12_sec;
			}
		}
		
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		return DateFormat.format(mFormat, mCalendar);
	}
}
