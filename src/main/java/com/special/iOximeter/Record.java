/*
 * Holds one stored reading: the owner's email, the integer SpO2 and pulse rate, and the record
 * date as text. RecordFragment reads a Record for each table's first row and lists its values
 * through the string getters.
 */
package com.special.iOximeter;

import android.content.SharedPreferences;

/**
 * 
 * 这是一个实体数据类
 */
public class Record {

	int pulseRate;
	int spo2;
	String email;
	String recordDate;

	public Record() {

	}

	public Record(String var_name, int var_spo2, int var_pulseRate, String var_recordDate) {
		this.email = var_name;
		this.spo2 = var_spo2;
		this.pulseRate = var_pulseRate;
		this.recordDate = var_recordDate;
	}

	public void setValue(String var_name, int var_spo2, int var_pulseRate, String var_recordDate) {
		this.email = var_name;
		this.spo2 = var_spo2;
		this.pulseRate = var_pulseRate;
		this.recordDate = var_recordDate;
	}

	private SharedPreferences getSharedPreferences(String myPrefs,
			int modePrivate) {
		return null;
	}

	/**
	 * The name returned is the email field set by the constructor or setValue.
	 */
	public String getName()
	{
		return email;
	}
	
	public String getTime()
	{
		return recordDate;
		
	}
	public int get_int_spo2()
	{
		return spo2;
	}
	
	/**
	 * Formats with String.valueOf, so a spo2 of 98 becomes "98".
	 */
	public String getSPO2() {
		return String.valueOf(spo2);
	}

	public String getPulseRate() {
		return String.valueOf(pulseRate);
	}
	
	public int get_int_pulseRate()
	{
		return pulseRate;
	}
}
