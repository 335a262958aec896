package gs.app.slidingmenu;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * Slides a panel out of view; it starts itself on the panel it is given (a null panel is left
 * alone). The move is relative to the panel, so panelWidth is not needed here.
 */
public class CollapseAnimation extends TranslateAnimation {

	public CollapseAnimation(View panel, int panelWidth, int fromXType, float fromX, int toXType,
			float toX, int fromYType, float fromY, int toYType, float toY) {
		super(fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY);
		setDuration(400);
		if (panel != null) {
			panel.startAnimation(this);
		}
	}
}
