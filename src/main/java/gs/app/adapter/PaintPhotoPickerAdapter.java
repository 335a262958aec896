/*
 * Shows a short choice list in paint_photo_dialog_row views. Each row pairs a fixed icon with a
 * label whose string resource id is passed in as a string. The constructor hard-codes three icons
 * in order: paint photo, delete, cancel. So label n must match icon n. The text size comes from
 * the screen width, with a floor of 12 and no upper cap.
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
import android.widget.TextView;

import gs.photo.editor.R;

import java.util.ArrayList;

public class PaintPhotoPickerAdapter extends ArrayAdapter<String> {
	public static String id_text;

	public static int id = 0;

	private TextView version_textview;
	private ImageView icon;

	private int selectedPos = 0;
	private ArrayList<String> version_text = new ArrayList<String>();
	private int size = 0;

	private int width = 0, height = 0;

	private ArrayList<Integer> icon_list;

	public PaintPhotoPickerAdapter(Activity context, int textViewResourceId,
			ArrayList<String> objects_text) {
		// The row count follows objects_text; a fourth or later entry makes icon_list.get throw
		// IndexOutOfBoundsException in getView.
		super(context, textViewResourceId, objects_text);

		version_text = objects_text;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		size = displaymetrics.widthPixels;
		icon_list = new ArrayList<Integer>();
		icon_list.add(R.drawable.paint_photo_icon);
		icon_list.add(R.drawable.delete_paint_pic_icon);
		icon_list.add(R.drawable.cancel_paint_pic_icon);

		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;

		// Example: 1080 px gives 16. 720 px gives 10, raised to 12. 1920 px gives 28, which is
		// kept because there is no cap.
		size = (int) (size * 0.015f);
		if (size < 12) {
			size = 12;
		}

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

			v = vi.inflate(R.layout.paint_photo_dialog_row, null);
		}

		icon = (ImageView) v.findViewById(R.id.paint_photo_icon);
		// The position picks the matching icon from the three-entry list, in the order it was
		// built.
		icon.setImageResource(icon_list.get(position));

		version_textview = (TextView) v.findViewById(R.id.version_textView);
		// The label string must be an int string resource id, or parseInt throws
		// NumberFormatException.
		version_textview.setText(Integer.parseInt(version_text.get(position)));
		version_textview.setTextSize(size);

		return v;
	}
}
