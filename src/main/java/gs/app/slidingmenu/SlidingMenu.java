package gs.app.slidingmenu;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import gs.photo.editor.R;

/**
 * Sizes a screen's main panel and its sliding panels from the screen width, for the screen's tag.
 */
public class SlidingMenu {

	private Activity activity;
	private RelativeLayout slidingPanel, slidingPanel_left, slidingPanel_right;
	private int panelWidth;

	public SlidingMenu(Activity activity) {
		this.activity = activity;
	}

	public void setMenu() {
		setMenu("");
	}

	/**
	 * Must run after the activity's content view is set. A panel the screen lacks stays null.
	 */
	public void setMenu(String tag) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		boolean side = tag.equals("editor") || tag.equals("paint");
		// The editor's and doodle's side menus hold rows of an icon and a word, width / 9.6 wide:
		// the margin the editor leaves for them beside its adjustment panel (1080 px gives 112),
		// or wider where the longest word ("Background", about 5.3 em, and its padding) would not
		// fit on one line at the size EditorMenuAdapter gives it (width * 0.012 sp, 12 to 15).
		// The gallery's thumbnails are width / 4.67, so its panel is a quarter of the width; the
		// effect icons are width / 11.96, so theirs is an eighth. Other screens get 40%, as
		// MenuManager gives its other tags.
		if (side) {
			float words = Math.min(Math.max((int) (metrics.widthPixels * 0.012f), 12), 15);
			panelWidth = Math.max((int) (metrics.widthPixels / 9.6), (int) (words * metrics.scaledDensity * 6.5f));
		} else if (tag.equals("gallery")) {
			panelWidth = metrics.widthPixels / 4;
		} else if (tag.equals("effects")) {
			panelWidth = metrics.widthPixels / 8;
		} else {
			panelWidth = (int) (metrics.widthPixels * 0.40);
		}
		setWidth((RelativeLayout) activity.findViewById(R.id.mainPanel), metrics.widthPixels);
		slidingPanel_left = (RelativeLayout) activity.findViewById(R.id.slidinglayout_left);
		setWidth(slidingPanel_left, panelWidth);
		slidingPanel_right = (RelativeLayout) activity.findViewById(R.id.slidinglayout_right);
		setWidth(slidingPanel_right, panelWidth);
		slidingPanel = (RelativeLayout) activity.findViewById(R.id.slidingPanel);
		// In the editor and the doodle screen this is MenuManager's panel, which sizes it itself.
		if (!side) {
			setWidth(slidingPanel, panelWidth);
		}
	}

	private void setWidth(RelativeLayout panel, int width) {
		if (panel != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
			params.width = width;
			panel.setLayoutParams(params);
		}
	}

	public RelativeLayout getSlidingPanel() {
		return slidingPanel;
	}

	public RelativeLayout getSlidingPanel_left() {
		return slidingPanel_left;
	}

	public RelativeLayout getSlidingPanel_right() {
		return slidingPanel_right;
	}

	public int getPanelWidth() {
		return panelWidth;
	}
}
