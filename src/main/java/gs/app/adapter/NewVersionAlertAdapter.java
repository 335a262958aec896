/*
 * Renders rows for a list of strings in one of two layouts, chosen by tag. With "alert" it
 * inflates new_version_row and shows each string as text, at a size clamped from the screen width.
 * Any other tag inflates red_eye_dialog_row, parses each string as an int and shows it as a string
 * resource, with the text size left as the layout sets it.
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
import android.widget.TextView;

import gs.photo.editor.R;

import java.util.ArrayList;

public class NewVersionAlertAdapter extends ArrayAdapter<String> {
	public static String id_text;

	public static int id = 0;

	private TextView version_textview;

	private int selectedPos = 0;
	private ArrayList<String> version_text = new ArrayList<String>();
	private int size = 0;

	private int width = 0, height = 0;
	private String tag = "";

	public NewVersionAlertAdapter(Activity context, int textViewResourceId,
			ArrayList<String> objects_text, String tag) {
		super(context, textViewResourceId, objects_text);

		this.tag = tag;
		version_text = objects_text;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		size = displaymetrics.widthPixels;

		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;

		// Example: 1080 px gives 16.2, truncated to 16. Widths under 800 px give less than 12 and
		// are raised to 15. The result is capped at 18.
		size = (int) (size * 0.015f);
		if (size < 12) {
			size = 15;
		}

		if (size > 18) {
			size = 18;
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
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// The layout is chosen only on first inflation; a recycled view keeps the layout it
			// was first inflated with.
			if (tag.equals("alert")) {
				v = vi.inflate(R.layout.new_version_row, null);
			} else {
				v = vi.inflate(R.layout.red_eye_dialog_row, null);
			}
		}

		// Both layouts must contain a version_textView, or the next line throws
		// NullPointerException.
		version_textview = (TextView) v.findViewById(R.id.version_textView);

		if (tag.equals("alert")) {
			version_textview.setText(version_text.get(position));
			version_textview.setTextSize(size);
		} else {
			// Each string must parse as an int resource id, or parseInt throws
			// NumberFormatException.
			version_textview.setText(Integer.parseInt(version_text
					.get(position)));
		}

		return v;
	}
}
