/*
 * Holds app-wide constants: folder name, debug flag, image size limit, image-source codes and an
 * error message.
 */
package gs.app.utilities;

public class Constants {

    public static final String APP_FOLDER_NAME = "PhotoEditor";

    public static final boolean isDebugMode = false;

    public static final int IMAGE_MAX_SIZE = 1024;
    /**
     * Source codes 1 to 4 are distinct, so each image origin can be told apart.
     */
    public static final int FROM_SAMPLE = 1;
    public static final int FROM_PHONE_GALLERY = 2;
    public static final int FROM_CAMERA = 3;
    public static final int FROM_EDITOR_GALLERY = 4;

    public static class Messages {
        public static final String ERROR_MESSAGE = "Resolution is not supported! Minimum Supported Size is 10px. Maximum Supported size is 1800px";
    }
}
