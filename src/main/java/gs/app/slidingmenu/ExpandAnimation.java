package gs.app.slidingmenu;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import gs.photo.editor.R;

/**
 * Slides a panel into view; it starts itself on the panel it is given (a null panel is left
 * alone). The panel is sized by SlidingMenu or MenuManager, and the move is relative to the panel,
 * so panelWidth is not needed here.
 */
public class ExpandAnimation extends TranslateAnimation {

	public ExpandAnimation(View panel, int panelWidth, int fromXType, float fromX, int toXType,
			float toX, int fromYType, float fromY, int toYType, float toY, String tag, int margin) {
		super(fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY);
		setDuration(400);
		if (panel != null) {
			// The editor's adjustment panel opens beside its right-hand menu: margin px wide, or as
			// wide as SlidingMenu made it for its words.
			if (tag.equals("editor")) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panel.getLayoutParams();
				View menu = ((View) panel.getParent()).findViewById(R.id.slidinglayout_right);
				params.rightMargin = menu == null ? margin : Math.max(margin, menu.getLayoutParams().width);
				panel.setLayoutParams(params);
			}
			panel.startAnimation(this);
		}
	}
}
