/*
 * Login and registration screen backed by DBManager and a SharedPreferences file. onCreate routes
 * the login, register and checkbox clicks to one listener, opens the database and preferences,
 * then attempts an automatic login. When a stored email and password exist and the auto-login flag
 * is "A", they are copied into the fields; in every case the person table is then queried with the
 * field contents. A matching row saves its email and password to preferences and starts
 * MenuActivity. Registering inserts a Person when both fields are filled and the username fits the
 * email pattern.
 */
package com.special.iOximeter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity {

	private ClearEditText username;
	private ClearEditText password;
	private Button mButton_login;
	private Button mButton_register;
	private CheckBox mCheckBox;
	private DBManager mgr;
	User_Share user_Share = new User_Share();
	/**
	 * Set to 1 when a row's email matches, and reset to 0 only when the query returns null;
	 * set_user writes preferences only while it is 1.
	 */
	int i_is_ok = 0;

	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor editor;

	/**
	 * Reused as the one-element batch handed to mgr.add; fun_query_person declares a local list of
	 * the same name that hides this field.
	 */
	ArrayList<Person> persons = new ArrayList<Person>();
	private Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		username = (ClearEditText) this.findViewById(R.id.username);
		password = (ClearEditText) this.findViewById(R.id.password);

		mButton_login = (Button) this.findViewById(R.id.btn_login);
		mButton_login.setOnClickListener(onClick);
		mButton_register = (Button) this.findViewById(R.id.btn_register);
		mButton_register.setOnClickListener(onClick);

		mCheckBox = (CheckBox) this.findViewById(R.id.checkBox1);
		mCheckBox.setOnClickListener(onClick);

		// Must follow fun_InitDatabase, because fun_auto_login reads mySharedPreferences and its
		// query uses mgr.
		fun_InitDatabase();
		fun_auto_login();

	}

	// 数据库创建以及需要存储数据初始化
	public void fun_InitDatabase() {
		mgr = new DBManager(this);
		mySharedPreferences = getSharedPreferences(user_Share.MY_PREFS,
				Activity.MODE_PRIVATE);
		editor = mySharedPreferences.edit();

	}

	/**
	 * Missing keys default to "N" and empty strings. If credentials are saved but the flag is not
	 * "A", the fields are left as they are and the query still runs.
	 */
	public void fun_auto_login() {
		String str_auto = mySharedPreferences.getString(
				user_Share.USER_AUTO_LOGIN, "N");
		String user_email = mySharedPreferences.getString(
				user_Share.USER_INFO_EMAIL, "");
		String user_pwd = mySharedPreferences.getString(
				user_Share.USER_INFO_PWD, "");

		System.out.printf("str_out %s", str_auto);
		if (user_email.length() > 0 && user_pwd.length() > 0) {

			if ("A".equals(str_auto)) { // 自动登录选项
				username.setText(user_email);
				password.setText(user_pwd);

			}
		} else {
			Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();
		}

		fun_query_person();
	}

	// 查询是否存在此用户
	public void fun_query_person() {

		String str_username = new String();
		String str_password = new String();

		// An empty field leaves its string empty, and the query then runs with that empty value.
		if (username.getText().toString().length() > 0) {
			str_username = username.getText().toString();
		}
		if (password.getText().toString().length() > 0) {
			str_password = password.getText().toString();
		}
		// 单引号转义，防止SQL注入
		String sql = "select * from person where email='" + str_username.replace("'", "''")
				+ "'and pwd='" + str_password.replace("'", "''") + "'";

		// Only a row whose email equals the typed text exactly marks success. A null result shows
		// the not-registered toast and clears the flag; an empty list does neither.
		List<Person> persons = mgr.query(sql);
		if (persons != null) {
			if (persons.size() > 0) {
				for (Person person : persons) {
					if (person.email.equals(str_username)) {
						i_is_ok = 1;
						set_user(person);
						Log.d("id333", "id333");
					}
				}
				// MenuActivity starts once after the loop, however many rows matched.
				if(i_is_ok == 1){
					Intent intent = new Intent(this, MenuActivity.class);
					startActivity(intent);
				}
			}
		} else {

			Toast.makeText(getApplicationContext(), "未有此用户，请先注册或密码有误！",
					Toast.LENGTH_LONG).show();
			i_is_ok = 0;
		}

	}

	// 保存用户信息
	public void set_user(Person person) {
		// The caller sets i_is_ok to 1 just before calling, so this check passes on that path.
		if (i_is_ok == 1) {

			editor.putString(user_Share.USER_INFO_EMAIL, person.email);
			editor.putString(user_Share.USER_INFO_PWD, person.pwd);

			// commit writes synchronously and returns whether the write succeeded; the toast
			// appears only on success.
			if (editor.commit()) {
				Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
			}
		}
	}

	// 添加用户信息
	public void fun_addUser() {
		String str_username = new String();
		String str_password = new String();

		if (username.getText().toString().length() > 0) {
			str_username = username.getText().toString();
		}
		if (password.getText().toString().length() > 0) {
			str_password = password.getText().toString();
		}

		// Both fields must be non-empty and the username must pass isEmail; otherwise nothing
		// happens and no message is shown. The list is cleared first so mgr.add receives just this
		// person.
		if (str_username.length() > 0 && str_password.length() > 0) {

			if (isEmail(str_username)) {
				Person person = new Person(str_username, str_password);

				persons.clear();
				persons.add(person);
				mgr.add(persons);

				Toast.makeText(this, getString(R.string.text_successful),
						Toast.LENGTH_SHORT).show();

			}
		}

	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
				// An empty field triggers the shake and toast, but the query below still runs.
				if(TextUtils.isEmpty(username.getText()) || TextUtils.isEmpty(password.getText())){
					fun_shakeAnimation();
				}
				fun_query_person();
				break; // 登陆
			case R.id.btn_register:
				fun_addUser();
				break;
			case R.id.checkBox1: // 记住密码
				fun_save_user_info();
				break;

			}
		}
	};

	public void fun_save_user_info() {
		// The checkbox state becomes "A" or "N"; fun_auto_login only fills the fields for "A".
		if (mCheckBox.isChecked()) {
			editor.putString(user_Share.USER_AUTO_LOGIN, "A");
		} else {
			editor.putString(user_Share.USER_AUTO_LOGIN, "N");
		}

		if (editor.commit()) {
			Toast.makeText(this, "设置已保存!", Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean isEmail(String email) {
		if (email == null || "".equals(email)) {
			return false;
		} else {

			Pattern p = Pattern
					.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
			Matcher m = p.matcher(email);
			return m.matches();
		}

	}
	
	public void fun_shakeAnimation() {
		// The username is checked first, so when both fields are empty only the username shakes.
		if (TextUtils.isEmpty(username.getText())) {
			username.setshakeAnimation();
			showToast("用户名不能为空!");
		} else if (TextUtils.isEmpty(password.getText())) {
			password.setshakeAnimation();
			showToast("密码不能为空");
		}
	}
	
	private void showToast(String msg) {
		// One Toast is created and then reused, so a new message replaces the text instead of
		// queuing another toast.
		if (mToast == null) {
			mToast = Toast.makeText(LoginActivity.this, msg,
					Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

}
