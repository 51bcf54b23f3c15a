/*
 * Reads the app's current UI language and turns it into codes, numeric ids and yes/no checks, and
 * detects a change of the default locale between calls by remembering it in default shared
 * preferences.
 */
package com.taltalia.eye.publico.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.taltalia.eye.App;

import java.util.Locale;

public class LanguageUtil {

	public static int getLanguageId(Context context) {
		// Unlisted languages fall back to 1, the same id as "en"; for example "cs" yields 13 and
		// "th" yields 25.
		return switch (getLanguageCode(context) ) {
			case "en" -> 1;
			case "zh" -> 2;
			case "pt" -> 6;
			case "ru" -> 7;
			case "it" -> 8;
			case "tr" -> 9;
			case "pl" -> 10;
			case "ar" -> 11;
			case "th" -> 25;
			case "cs" -> 13;
			default -> 1;
		};
	}

	public static String getCurrentLanguage() {
		return getLanguageCode(App.getInstance());
	}

	public static String getDefaultLanguage() {
		return "en";
	}


	public static String getLanguageCode(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// The language-country string is only logged; the returned code is the bare lowercased
		// language, such as "zh" for a zh-CN locale.
		String lang = locale.getLanguage() + "-" + locale.getCountry();
		Log.i("LanguageUtil", "lang------->" + lang);

		return locale.getLanguage().toLowerCase();
	}

	public static boolean isChinese() {
		return "zh".equals(getCurrentLanguage());
	}

	public static boolean isTurkish() {
		return "tr".equals(getCurrentLanguage());
	}

	public static boolean isArabic() {
		return "ar".equals(getCurrentLanguage());
	}

	public static boolean isPersian() {
		return "fa".equals(getCurrentLanguage());
	}

	public static boolean isRussian() {
		return "ru".equals(getCurrentLanguage());
	}

	/**
	 * 语言是否改变
	 * @param context context
	 * @return true or false
	 */
	public static boolean hasLanguageChanged(Context context) {
		Locale locale = Locale.getDefault();
		if (locale == null) {
			return false;
		}

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String lastLanguage = sp.getString("lastLanguage", "");
		String currentLanguage = localeKey(locale);

		// The first call only records the current key and reports no change; later calls return
		// true once per switch and store the new key, so the next call returns false again.
		if (TextUtils.isEmpty(lastLanguage)) {
			sp.edit().putString("lastLanguage", currentLanguage).commit();
			return false;
		} else if (lastLanguage.equals(currentLanguage)) {
			return false;
		} else {
			sp.edit().putString("lastLanguage", currentLanguage).commit();
			return true;
		}
	}

	private static String localeKey(Locale locale) {
		if (locale == null) {
			return "";
		}

		// Country comes before language, so Chinese in China gives "CNzh"; a change in either part
		// counts as a language change.
		return locale.getCountry() + locale.getLanguage();
	}
}
