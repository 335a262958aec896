package gs.app.manager;

import java.util.HashSet;

/**
 * Cancels the decoding threads a screen started, when the screen is destroyed.
 */
public class BitmapManager {

	private static BitmapManager sManager;

	/**
	 * The threads one screen decodes bitmaps on.
	 */
	@SuppressWarnings("serial")
	public static class ThreadSet extends HashSet<Thread> {
	}

	public static synchronized BitmapManager instance() {
		if (sManager == null) {
			sManager = new BitmapManager();
		}
		return sManager;
	}

	public synchronized void cancelThreadDecoding(ThreadSet threads) {
		for (Thread thread : threads) {
			thread.interrupt();
		}
		threads.clear();
	}
}
