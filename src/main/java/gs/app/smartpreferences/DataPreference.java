/*
 * Keeps a few user settings in one private SharedPreferences file named USER_PREFS: two boolean
 * flags that default to true, a recent-image flag that defaults to false, and an int color that
 * defaults to 1. Every setter writes through the single editor created in the constructor and
 * calls commit, which writes synchronously, so a getter called right after sees the new value.
 */
package gs.app.smartpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class DataPreference {

	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	private static final String USER_PREFS = "USER_PREFS";
	private String alert_flag = "alert_flag";
	private String hint_alert_flag = "hint_flag";
	private String color = "color";
	private String recent_image_flag = "recent_image_flag";

	public DataPreference(Context context) {
		this.appSharedPrefs = context
				.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
		// One editor is shared by all setters; each setter commits its own single put right away,
		// so no edits are left pending between calls.
		this.prefsEditor = appSharedPrefs.edit();
	}

	public boolean getNew_version_Alert_flag() {
		return appSharedPrefs.getBoolean(alert_flag, true);
	}

	public void setNew_version_Alert_flag(boolean flag) {
		prefsEditor.putBoolean(alert_flag, flag).commit();
	}

	public boolean getHint_Alert_flag() {
		return appSharedPrefs.getBoolean(hint_alert_flag, true);
	}

	public void setHint_Alert_flag(boolean flag) {
		prefsEditor.putBoolean(hint_alert_flag, flag).commit();
	}

	public void setColor(int pColor) {
		prefsEditor.putInt(color, pColor).commit();
	}

	public int getColor() {
		// When no color was ever saved, 1 is returned unchanged; ResizeImage passes this value
		// straight to setBackgroundColor.
		return appSharedPrefs.getInt(color, 1);
	}

	public void setRecent_image_flag(boolean flag) {
		prefsEditor.putBoolean(recent_image_flag, flag).commit();
	}

	public boolean getRecent_image_flag() {
		return appSharedPrefs.getBoolean(recent_image_flag, false);
	}
}
