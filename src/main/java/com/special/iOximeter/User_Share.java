/*
 * Holds the SharedPreferences file name and the keys for email, password, table count, SpO2 and
 * pulse rate alarm limits, alarm sound, auto-login and language. The constructor assigns fixed
 * strings, so every instance carries identical values; RecordFragment creates one just to read
 * MY_PREFS and USER_INFO_EMAIL.
 */
package com.special.iOximeter;

public class User_Share {
	public String MY_PREFS;
	public String USER_INFO_EMAIL;
	public String USER_INFO_PWD;
	public String Table_num;		// 数据表的数目
	/*
	 *  报警的含氧量及脉率最高及最低指标
	 */
	public String STR_SPO2_HIGH;	// 含氧浓度最高值
	public String STR_SPO2_LOW;		// 含氧浓度最低值
	public String STR_PR_HIGH;		// 脉率浓度最高值
	public String STR_PR_LOW;		// 脉率浓度最低值
	public String STR_SPO2_SOUND;	// 血氧设备报警声音
	public String USER_AUTO_LOGIN;
	public String USER_LANAGER;

	public User_Share() {
		MY_PREFS="SAVEUSERINFO";		
		USER_INFO_EMAIL="USER_EMAIL";
		USER_INFO_PWD = "USER_PWD";
		USER_AUTO_LOGIN="AUTO_LOGIN";
		USER_LANAGER = "CHINESE";
		Table_num = "Table_num";
		STR_SPO2_HIGH = "SPO2_HIGH";	// 含氧浓度最高值
		STR_SPO2_LOW = "SPO2_LOW";		// 含氧浓度最低值
		STR_PR_HIGH = "PR_HIGH";		// 脉率浓度最高值
		STR_PR_LOW = "PR_LOW";		// 脉率浓度最低值
		STR_SPO2_SOUND = "SPO2_SOUND";	// 血氧设备报警声音
	}
}
