/*
 * Builds editor_menu_row views that each show an icon and a label. The icon comes from a list of
 * drawable ids stored as strings. The label comes from a parallel list of string resource ids. The
 * constructor reads the screen size once. getView uses the width for a clamped text size and both
 * dimensions to size the icon. Only when the tag equals "Paint" exactly (case-sensitive) does the
 * row background follow the position set through setSelectedPosition.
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

public class EditorMenuAdapter extends ArrayAdapter<String> {
	public static String id_text;

	public static int id = 0;

	private TextView icon_textview;
	private ImageView icon_imageview;

	private int selectedPos = 0;
	private ArrayList<String> icon_list = new ArrayList<String>();
	private ArrayList<Integer> icon_list_text = new ArrayList<Integer>();
	private int size = 0;

	private int width = 0, height = 0;
	
	private String mTag;

	public EditorMenuAdapter(Activity context, int textViewResourceId, ArrayList<Integer> objects_text,
			ArrayList<String> objects,String tag) {
		// The superclass gets the icon list, so the row count follows it; objects_text must have
		// at least as many entries, or getView throws IndexOutOfBoundsException.
		super(context, textViewResourceId, objects);

		mTag=tag;
		icon_list = objects;
		icon_list_text = objects_text;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		size = displaymetrics.widthPixels;

		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;

		// Example: 1080 px gives 12.96, truncated to 12. 1440 px gives 17, which is capped to 15.
		// Any width under 1000 px is raised to the floor of 12.
		size = (int) (size * 0.012f);
		if (size < 12) {
			size = 12;
		}

		if (size > 15) {
			size = 15;
		}
		
	}

	/**
	 * The icon's parent must be a RelativeLayout, or the cast throws ClassCastException. On a
	 * 1080x1920 screen, 1080 / 16.61 is 65.02, giving 65, and 1920 / 10.67 is 179.9, giving 179.
	 */
	private void setIcon_size(ImageView view) {
		RelativeLayout.LayoutParams view_params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		view_params.width = (int) (width / 16.61);
		view_params.height = (int) (height / 10.67);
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
			v = vi.inflate(R.layout.editor_menu_row, null);

		}

		icon_imageview = (ImageView) v.findViewById(R.id.editor_menu_imageView);
		setIcon_size(icon_imageview);
		
		icon_textview = (TextView) v.findViewById(R.id.editor_menu_textView);
		icon_textview.setTextSize(size);

		// Each entry must parse as an int drawable id, or parseInt throws NumberFormatException.
		icon_imageview.setImageResource(Integer.parseInt(icon_list.get(position)));
		// The Integer is unboxed to int, so this calls setText(int) and the value is read as a
		// string resource id.
		icon_textview.setText(icon_list_text.get(position));
		
		// For any other tag the background is left as the inflated layout set it.
		if(mTag.equals("Paint")){
			
			if (position == getSelectedPosition()) {
				v.setBackgroundResource(R.drawable.list_pressed);
			} else {
				v.setBackgroundResource(R.drawable.transparent_small);
			}
			
		}

		return v;
	}
}
