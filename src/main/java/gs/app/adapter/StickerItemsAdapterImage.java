/*
 * Fills a list of three-icon rows with sticker drawables, and tapping an icon shows that drawable
 * in a given ImageView. The constructor builds the icon ids the same way as the other adapter: a
 * run of consecutive resource ids from category, split into three equal columns. getView binds one
 * entry from each column to a row and keeps the id in the icon's tag. A click clears the Stickers
 * dialog flags when tag is "sticker", hides both sliding layouts, collapses the hats panel and
 * sets the id on overlayView.
 */
package gs.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import gs.app.manager.MenuManager;
import gs.app.slidingmenu.CollapseAnimation;
import gs.app.smarteffects.Stickers;
import gs.photo.editor.R;

import java.util.List;

public class StickerItemsAdapterImage extends ArrayAdapter<String> {

	public static int id = 0;
	public static String id_text;

	private int selectedPos = 0;

	/**
	 * Column length, total_stickers / 3; any remainder is left out.
	 */
	private int sticker_divider = 0;
	/**
	 * Third column's start offset from category, which ends up as twice the column length.
	 */
	private int sticker_divider1 = 0;

	private int total_stickers = 0;
	private int[] sticker_icon_list1;
	private int[] sticker_icon_list2;
	private int[] sticker_icon_list3;
	private ImageView sticker_icon1, sticker_icon2, sticker_icon3;

	private Activity home;
	private MenuManager menu;
	private RelativeLayout sliding_lay1, sliding_lay2;

	/**
	 * Target view that receives the chosen sticker's drawable.
	 */
	private ImageView overlayView;

	private String tag;

	public StickerItemsAdapterImage(Activity activity, int ViewID, List<String> names,
			ImageView overlayView, RelativeLayout sliding_lay1,
			RelativeLayout sliding_lay2, MenuManager menu, int category,
			int total_num_stickers, String tag) {
		super(activity, ViewID, names);
		this.overlayView = overlayView;
		this.sliding_lay1 = sliding_lay1;
		this.sliding_lay2 = sliding_lay2;
		this.menu = menu;
		this.total_stickers = total_num_stickers;
		this.tag = tag;
		// Consecutive resource ids starting at category, split into three columns
		sticker_divider = total_stickers / 3;
		// Example: with total 9 and category C, the columns are C..C+2, C+3..C+5 and C+6..C+8.
		sticker_icon_list1 = new int[sticker_divider];
		sticker_icon_list2 = new int[sticker_divider];
		sticker_icon_list3 = new int[sticker_divider];

		for (int i = 0; i < sticker_divider; i++) {
			this.sticker_icon_list1[i] = category + i;
		}
		for (int i = 0; i < sticker_divider; i++) {
			sticker_divider1 = sticker_divider + i;
			this.sticker_icon_list2[i] = sticker_divider + category + i;
		}
		// The loop above leaves 2d-1; adding one moves past the second column's last id.
		sticker_divider1 = sticker_divider1 + 1;
		for (int i = 0; i < sticker_divider; i++) {
			this.sticker_icon_list3[i] = sticker_divider1 + category + i;
		}
		home = activity;
	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPos;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.sticker_items_row, null);
		}

		sticker_icon1 = (ImageView) v.findViewById(R.id.sticker_imageview1);
		sticker_icon2 = (ImageView) v.findViewById(R.id.sticker_imageview2);
		sticker_icon3 = (ImageView) v.findViewById(R.id.sticker_imageview3);

		sticker_icon1.setImageResource(sticker_icon_list1[position]);
		sticker_icon2.setImageResource(sticker_icon_list2[position]);
		sticker_icon3.setImageResource(sticker_icon_list3[position]);

		// The Integer tag carries the resource id to the click handler.
		sticker_icon1.setTag(sticker_icon_list1[position]);
		sticker_icon2.setTag(sticker_icon_list2[position]);
		sticker_icon3.setTag(sticker_icon_list3[position]);

		sticker_icon1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id comes from the clicked view, since the icon fields only hold the last
				// bound row.
				int id = (Integer) v.getTag();
				// Only "sticker" clears any flags here; other tags, including "camera", skip this
				// step, and a null tag would throw.
				if (tag.equals("sticker")) {
					Stickers.sticker_dialog_tag = false;
					Stickers.sticker_dialog_hat_tag = false;
				}
				sliding_lay1.setVisibility(View.INVISIBLE);
				sliding_lay2.setVisibility(View.INVISIBLE);
				new CollapseAnimation(menu.getSlidingPanel_hats(),
						menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				// Shows the chosen drawable directly, with no sorter or image loading step.
				overlayView.setImageResource(id);
			}
		});

		// Same handling for the middle column.
		sticker_icon2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = (Integer) v.getTag();
				if (tag.equals("sticker")) {
					Stickers.sticker_dialog_tag = false;
					Stickers.sticker_dialog_hat_tag = false;
				}
				sliding_lay1.setVisibility(View.INVISIBLE);
				sliding_lay2.setVisibility(View.INVISIBLE);
				new CollapseAnimation(menu.getSlidingPanel_hats(),
						menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				overlayView.setImageResource(id);
			}
		});

		// Same handling for the third column.
		sticker_icon3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = (Integer) v.getTag();
				if (tag.equals("sticker")) {
					Stickers.sticker_dialog_tag = false;
					Stickers.sticker_dialog_hat_tag = false;
				}
				sliding_lay1.setVisibility(View.INVISIBLE);
				sliding_lay2.setVisibility(View.INVISIBLE);
				new CollapseAnimation(menu.getSlidingPanel_hats(),
						menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				// Replaces whatever drawable the overlay showed before.
				overlayView.setImageResource(id);
			}
		});
		return v;
	}
}
