/*
 * Plain holder for a numeric id, an email and a password string.
 */
package com.special.iOximeter;

/**
 * 
 * 这是一个实体数据类
 */
public class Person {

	int _id;
	String email;
	String pwd;

	public Person() {

	}

	public Person(String var_name, String var_pwd) {
		this.email = var_name;
		this.pwd = var_pwd;
	}
}
