/*
 * Fills selected_row views with an effect icon and a caption for each position. It reads from two
 * parallel lists: drawable ids stored as strings and plain caption strings. The constructor reads
 * the screen width and height once. The width gives a clamped text size, and both values give the
 * icon dimensions applied to each row in getView.
 */
package gs.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gs.photo.editor.R;

import java.util.ArrayList;

public class EffectsAdapter extends ArrayAdapter<String> {
	public static String id_text;

	public static int id = 0;

	private TextView effects_textview;
	private ImageView effects_imageview;

	private int selectedPos = 0;
	private ArrayList<String> effects_list = new ArrayList<String>();
	private ArrayList<String> effects_list_text = new ArrayList<String>();
	private int size = 0;

	private int width = 0, height = 0;

	public EffectsAdapter(Activity context, int textViewResourceId, ArrayList<String> objects_text,
			ArrayList<String> objects, String tag) {
		// The superclass gets the caption list, so the row count follows it; objects must have at
		// least as many entries, or getView throws IndexOutOfBoundsException.
		super(context, textViewResourceId, objects_text);

		effects_list = objects;
		effects_list_text = objects_text;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		size = displaymetrics.widthPixels;

		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;

		// Example: 1080 px gives 16.2, truncated to 16. 720 px gives 10, raised to 15. 1440 px
		// gives 21, capped to 18.
		size = (int) (size * 0.015f);
		if (size < 12) {
			size = 15;
		}

		if (size > 18) {
			size = 18;
		}
	}

	/**
	 * The image's parent must be a RelativeLayout, or the cast throws ClassCastException. On a
	 * 720x1280 screen, 720 / 11.96 is 60.2, giving 60, and 1280 / 7.68 is 166.7, giving 166.
	 */
	private void setIcon_size(ImageView view) {
		RelativeLayout.LayoutParams view_params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		view_params.width = (int) (width / 11.96);
		view_params.height = (int) (height / 7.68);
		view.setLayoutParams(view_params);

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
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.selected_row, null);

		}

		effects_imageview = (ImageView) v.findViewById(R.id.effect_imageView);
		setIcon_size(effects_imageview);

		effects_textview = (TextView) v.findViewById(R.id.effect_textView);
		effects_textview.setTextSize(size);

		// The stored string must be an integer drawable id, or parseInt throws
		// NumberFormatException.
		effects_imageview.setImageResource(Integer.parseInt(effects_list.get(position)));
		effects_textview.setText(effects_list_text.get(position));

		return v;
	}
}
