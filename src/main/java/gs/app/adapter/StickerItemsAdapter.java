/*
 * Fills a list of three-icon rows with sticker drawables and places a sticker when one of them is
 * tapped. The drawables' resource ids are a run of consecutive integers starting at a given id.
 * The constructor splits that run into three equal columns. getView binds one entry from each
 * column to a recycled row and stores each id in its icon's tag. A click clears the dialog flags
 * of the screen named by tag, hides both sliding layouts and collapses the hats panel. It then
 * passes the id to the PhotoSortrView, calling init before loadImages.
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
import gs.app.smartcamera.FunnyCamera;
import gs.app.smartcamera.PhotoSortrView;
import gs.app.smarteffects.Stickers;
import gs.photo.editor.R;

import java.util.List;

public class StickerItemsAdapter extends ArrayAdapter<String> {

	public static int id = 0;
	public static String id_text;

	/**
	 * Stored selection; setSelectedPosition replaces it and asks the list to redraw.
	 */
	private int selectedPos = 0;

	/**
	 * Column length: how many ids each of the three icon arrays holds.
	 */
	private int sticker_divider = 0;
	/**
	 * Offset from category where the third column starts, worked out in the constructor loops.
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

	private PhotoSortrView photoSorter;

	private String tag;

	public StickerItemsAdapter(Activity activity, int ViewID, List<String> names,
			PhotoSortrView photoSorter, RelativeLayout sliding_lay1,
			RelativeLayout sliding_lay2, MenuManager menu, int category,
			int total_num_stickers, String tag) {
		super(activity, ViewID, names);
		this.photoSorter = photoSorter;
		this.sliding_lay1 = sliding_lay1;
		this.sliding_lay2 = sliding_lay2;
		this.menu = menu;
		this.total_stickers = total_num_stickers;
		this.tag = tag;
		// Consecutive resource ids starting at category, split into three columns
		sticker_divider = total_stickers / 3;
		// Integer division drops the remainder. With total 10 and category C, each column holds 3
		// ids: C..C+2, C+3..C+5 and C+6..C+8, and C+9 is never shown.
		sticker_icon_list1 = new int[sticker_divider];
		sticker_icon_list2 = new int[sticker_divider];
		sticker_icon_list3 = new int[sticker_divider];

		for (int i = 0; i < sticker_divider; i++) {
			this.sticker_icon_list1[i] = category + i;
		}
		for (int i = 0; i < sticker_divider; i++) {
			// After the last pass this is 2d-1, which the +1 below turns into 2d, the third
			// column's start. With d = 0 the loop never runs and it becomes 1, but the arrays are
			// then empty.
			sticker_divider1 = sticker_divider + i;
			this.sticker_icon_list2[i] = sticker_divider + category + i;
		}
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

	/**
	 * Inflating without a parent is what the lint suppression covers.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.sticker_items_row, null);
		}

		// These fields are overwritten for each row bound, so they only point at the last row; the
		// click handlers read the clicked view instead.
		sticker_icon1 = (ImageView) v.findViewById(R.id.sticker_imageview1);
		sticker_icon2 = (ImageView) v.findViewById(R.id.sticker_imageview2);
		sticker_icon3 = (ImageView) v.findViewById(R.id.sticker_imageview3);

		sticker_icon1.setImageResource(sticker_icon_list1[position]);
		sticker_icon2.setImageResource(sticker_icon_list2[position]);
		sticker_icon3.setImageResource(sticker_icon_list3[position]);

		// The tag boxes the resource id as an Integer, and the cast in each onClick depends on
		// that.
		sticker_icon1.setTag(sticker_icon_list1[position]);
		sticker_icon2.setTag(sticker_icon_list2[position]);
		sticker_icon3.setTag(sticker_icon_list3[position]);

		sticker_icon1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the id from the tapped view, so the icon's own column entry is used; this
				// local hides the static id.
				int id = (Integer) v.getTag();
				// tag must not be null. "camera" clears the FunnyCamera flags, "sticker" clears
				// the Stickers flags, and any other value clears neither.
				if (tag.equals("camera")) {
					FunnyCamera.sticker_dialog_tag = false;
					FunnyCamera.sticker_dialog_hat_tag = false;

				} else {
					if (tag.equals("sticker")) {
						Stickers.sticker_dialog_tag = false;
						Stickers.sticker_dialog_hat_tag = false;
					}
				}
				sliding_lay1.setVisibility(View.INVISIBLE);
				sliding_lay2.setVisibility(View.INVISIBLE);
				// Builds a collapse animation for the menu's hats panel at its current width; the
				// object is not kept.
				new CollapseAnimation(menu.getSlidingPanel_hats(),
						menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				// Passes the chosen id to init before loadImages so the images load with that
				// sticker.
				photoSorter.init(home, id, true, "");
				photoSorter.loadImages(home);
				System.gc();
			}
		});

		// Same steps as the first icon, for the middle column's id.
		sticker_icon2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = (Integer) v.getTag();
				if (tag.equals("camera")) {
					FunnyCamera.sticker_dialog_tag = false;
					FunnyCamera.sticker_dialog_hat_tag = false;

				} else {
					if (tag.equals("sticker")) {
						Stickers.sticker_dialog_tag = false;
						Stickers.sticker_dialog_hat_tag = false;
					}

				}

				sliding_lay1.setVisibility(View.INVISIBLE);
				sliding_lay2.setVisibility(View.INVISIBLE);
				new CollapseAnimation(menu.getSlidingPanel_hats(),
						menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				photoSorter.init(home, id, true, "");
				photoSorter.loadImages(home);
				System.gc();
			}
		});

		// Same steps again, for the third column's id.
		sticker_icon3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = (Integer) v.getTag();
				if (tag.equals("camera")) {
					FunnyCamera.sticker_dialog_tag = false;
					FunnyCamera.sticker_dialog_hat_tag = false;
				} else {
					if (tag.equals("sticker")) {
						Stickers.sticker_dialog_tag = false;
						Stickers.sticker_dialog_hat_tag = false;
					}
				}
				sliding_lay1.setVisibility(View.INVISIBLE);
				sliding_lay2.setVisibility(View.INVISIBLE);
				new CollapseAnimation(menu.getSlidingPanel_hats(),
						menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				photoSorter.init(home, id, true, "");
				photoSorter.loadImages(home);
				System.gc();
			}
		});
		return v;
	}
}
