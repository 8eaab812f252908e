/*
 * Persists FwdNotifSettings as one JSON string under a single settings key. saveSettings
 * serializes with Gson, saveSettingsJson stores caller-supplied JSON as given, and getSettings
 * parses whichever was written last.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.validation.StringUtils;
import com.syvotec.wozhuan3.domain.FwdNotifSettings;
import com.syvotec.wozhuan3.storage.SettingsStore;

public class FwdNotifSettingsStore {
	private static Gson gson = new Gson();

	public static void saveSettings(Context context,FwdNotifSettings settings){
		SettingsStore.getInstance(context).setValue(context, "DB_FWD_NOTIF_SETTINGS", gson.toJson(settings));
	}

	public static void saveSettingsJson(Context context,String settingsJson){
		SettingsStore.getInstance(context).setValue(context, "DB_FWD_NOTIF_SETTINGS", settingsJson);
	}

	public static FwdNotifSettings getSettings(Context context){
		String jsonStr = SettingsStore.getInstance(context).getValue(context, "DB_FWD_NOTIF_SETTINGS");
		// A blank stored value, or JSON that fails to parse (the error is logged), makes this
		// return null, so callers must handle null rather than expect a default object.
		if(StringUtils.isNotBlank(jsonStr)){
			try {
				return gson.fromJson(jsonStr,FwdNotifSettings.class);
			} catch (Exception e) {
				DebugLog.logError("",e);
			}
		}
		return null;
	}
}
