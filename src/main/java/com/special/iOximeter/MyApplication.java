/*
 * Sets the app's display language at startup. onCreate asks getSetLocale for a language saved in
 * the ACache "language" entry and applies it to the app resources. With nothing saved, it keeps
 * the system locale only when it is simplified Chinese, plain English or es_ES, and uses English
 * otherwise.
 */
package com.special.iOximeter;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.special.iOximeter.cache.ACache;

import java.util.Locale;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Resources resources = getApplicationContext().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		if (getSetLocale() != null) { // 检测是否设置语言。如果不为空，则系统语言改为设置语言
			config.locale = getSetLocale();
			resources.updateConfiguration(config, dm);
		} else {// 如果为空，则系统的语言改为默认
			config.locale = Locale.getDefault();
			String language = config.locale.toString();
			// Compares toString forms ignoring case, so zh_CN matches, but en_US does not equal
			// "en" and ends in the English fallback below.
			if (language.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.toString())
					|| language.equalsIgnoreCase(Locale.ENGLISH.toString())) {

			} else if (language.equalsIgnoreCase(new Locale("es", "Es")
					.toString())) {
				config.locale = new Locale("es", "Es");
			} else {
				config.locale = Locale.ENGLISH;
			}
			resources.updateConfiguration(config, dm);
		}
	}

	// 读取缓存中保存的语言设置，未设置时返回 null
	private Locale getSetLocale() {
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		Locale myLocale = null;
		if (ACache.get(getApplicationContext(), "language") != null
				&& ACache.get(getApplicationContext(), "language").getAsString(
						"language") != null) {
			String language = ACache.get(getApplicationContext(), "language")
					.getAsString("language");
			// Any saved value other than zh or en, including an unknown one, maps to es_ES.
			if ("zh".equalsIgnoreCase(language)) {
				conf.locale = Locale.SIMPLIFIED_CHINESE;
			} else if ("en".equalsIgnoreCase(language)) {
				conf.locale = Locale.ENGLISH;
			} else {
				conf.locale = new Locale("es", "Es");
			}
			myLocale = conf.locale;
		}
		return myLocale;
	}

}
