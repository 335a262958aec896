/*
 * Drives the theme setting end to end with Robolectric: a click on the theme row opens a picker
 * dialog, a hex colour is typed and confirmed, and the test checks both the colour DataPreference
 * then holds and the background of a freshly built Editor's main panel.
 */
package gs.app.smartpreferences;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gs.app.smartimageeditor.Editor;
import gs.app.smartimageeditor.MainActivityNew;
import gs.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class ThemeColourTest {

	@Test
	public void pickedThemeColourBecomesTheEditorBackground() {
		Activity home = Robolectric.buildActivity(MainActivityNew.class).setup().get();
		home.findViewById(R.id.theme_lay).performClick();
		// The picker is taken as the most recent dialog, so no other dialog may appear after the
		// theme click.
		Dialog picker = ShadowDialog.getLatestDialog();
		((EditText) picker.findViewById(android.R.id.edit)).setText("#3366CC");
		// button1 is the dialog's OK; Color.parseColor gives a six-digit hex colour full alpha,
		// hence 0xFF3366CC.
		picker.findViewById(android.R.id.button1).performClick();
		assertEquals(0xFF3366CC, new DataPreference(home).getColor());

		// The key and sample drawable id let the Editor build; its panel colour shows the stored
		// choice is read back.
		Intent sample = new Intent().putExtra("key", 1).putExtra("sample", "" + R.drawable.sample_1);
		Activity editor = Robolectric.buildActivity(Editor.class, sample).setup().get();
		ColorDrawable background = (ColorDrawable) editor.findViewById(R.id.mainPanel).getBackground();
		assertEquals(0xFF3366CC, background.getColor());
	}
}
