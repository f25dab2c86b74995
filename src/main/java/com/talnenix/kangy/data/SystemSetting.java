package com.talnenix.kangy.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is about operating sharedPreference
 * 
 */
public class SystemSetting {

	private static final String PREFERENCE_NAME = "com.talnenix.kangy.system";

	public static final String KEY_USER_ID = "id";
	public static final String KEY_USER_TOKEN = "token";
	public static final String KEY_USER_PHONE = "phone";

	private SharedPreferences settingPreference;

	public SystemSetting(Context context) {
		// One private preferences file shared by every instance with this name.
		this.settingPreference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 从SharedPreferences中取值
	 * 
	 * @param key
	 * @return
	 */
	public String getValue(String key) {
		// Returns null when the key was never set.
		return settingPreference.getString(key, null);
	}

	/**
	 * 从SharedPreferences中设值
	 * 
	 * @param key
	 * @param value
	 */
	public void setValue(String key, String value) {
		SharedPreferences.Editor editor = settingPreference.edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks until the value is stored.
		editor.commit();
	}

}
