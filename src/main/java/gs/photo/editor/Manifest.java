/*
 * Exposes the flashlight permission name as a string constant for code use.
 */
package gs.photo.editor;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
