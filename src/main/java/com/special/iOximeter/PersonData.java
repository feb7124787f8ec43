/*
 * Mutable holder of one reading's SpO2, pulse rate and time, all kept as strings with no parsing
 * or checks. setAll replaces the three at once, and each getter or setter reads or writes one
 * field.
 */
package com.special.iOximeter;

public class PersonData {
	private String str_spo2;
	private String str_PulseRate;
	private String str_Time;
	
	public void setAll(String var_spo2, String var_PulseRate, String var_time)
	{
		this.str_spo2 = var_spo2;
		this.str_PulseRate = var_PulseRate;
		this.str_Time = var_time;
	}
	
	public String getSpo2()
	{
		return str_spo2;
	}
	
	public String getPulseRate()
	{
		return str_PulseRate;
	}
	
	public String getTime()
	{
		return str_Time;
	}
	
	public void setSpo2(String var_spo2)
	{
		this.str_spo2 = var_spo2;
	}
	
	public void setPulseRate(String var_PulseRate)
	{
		this.str_PulseRate = var_PulseRate;
	}
	
	public void setTime(String var_time)
	{
		this.str_Time = var_time;
	}
}
