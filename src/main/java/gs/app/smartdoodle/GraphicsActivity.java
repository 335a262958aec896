package gs.app.smartdoodle;

import android.app.Activity;

/**
 * The Activity the doodle screen extends; it adds nothing to Activity.
 */
public class GraphicsActivity extends Activity {
}
