/*
 * Maps each key to a file of that name in a named folder under the app's cache directory. put
 * overwrites that file with the value, and getAsString reads it back.
 */
package com.special.iOximeter.cache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A named store of strings in the app's cache folder, one file for each key.
 */
public class ACache {
	private File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		// Creates the folder up front so a later put has somewhere to write; the result is not
		// checked.
		mCacheDir.mkdirs();
	}

	public static ACache get(Context ctx, String cacheName) {
		return new ACache(new File(ctx.getCacheDir(), cacheName));
	}

	public void put(String key, String value) {
		try {
			FileWriter writer = new FileWriter(new File(mCacheDir, key));
			writer.write(value);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 未保存过该键时返回 null
	public String getAsString(String key) {
		File file = new File(mCacheDir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			// Only the first line comes back, so a value stored with a newline is returned cut at
			// it.
			String value = reader.readLine();
			reader.close();
			return value;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
