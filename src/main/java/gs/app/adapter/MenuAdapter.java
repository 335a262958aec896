/*
 * Builds menu_row views that pair an icon with a label for each string. The constructor uses the
 * tag to fix both the text size range and the icon list. "home" takes one block of consecutive
 * drawable ids and allows larger text. Any other tag takes a different block and a smaller range.
 * getView sets the label the same way for every tag and picks the icon by position.
 */
package gs.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gs.photo.editor.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ArrayAdapter<String> {
	public static String id_text;
	private Activity home;
	private Typeface tf; 

	public static int id = 0;

	private TextView menu_textview;
	private ImageView sticker_icon;

	private int selectedPos = 0;

	private String tag="";
	private ArrayList<String> list = new ArrayList<String>();
	private int size = 0;

	private ArrayList<Integer> sticker_icon_list = new ArrayList<Integer>();

	public MenuAdapter(Activity activity, int textViewResourceId,
			List<String> objects,String tag) {
		super(activity, textViewResourceId, objects);

		// The caller must pass an ArrayList; any other List type makes this cast throw
		// ClassCastException.
		list = (ArrayList<String>)objects;
		this.tag = tag;
		this.home = activity;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		home.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		size = displaymetrics.widthPixels;

		// Example: 1080 px gives 21.6, truncated to 21. 1200 px gives 24, capped to 22. A screen
		// under 600 px gives less than 12 and is raised to 15.
		if(tag.equals("home")){
			size = (int) (size * 0.02f);
			if (size < 12) {
				size = 15;
			}

			if (size > 22) {
				size = 22;
			}
			
			// icons are consecutive drawable ids starting at this one
			for (int i = 0; i < objects.size(); i++) {
				sticker_icon_list.add(2130837986+i);

			}
		}else{
			// Example: 1080 px gives 16. 1440 px gives 21, capped to 18.
			size = (int) (size * 0.015f);
			if (size < 12) {
				size = 15;
			}
			
			if(size > 18){
				size = 18;
			}
			
			// The icon list has exactly objects.size() entries as of construction, one id per
			// position, counting up from this base.
			for (int i = 0; i < objects.size(); i++) {
				sticker_icon_list.add(2130837640+i);

			}
		}

		tf = Typeface.createFromAsset(home.getAssets(), "fonts/clearSansRegular.ttf"); 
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
			v = vi.inflate(R.layout.menu_row, null);
		}

		menu_textview = (TextView) v.findViewById(R.id.menu_content_textView);
		sticker_icon = (ImageView) v.findViewById(R.id.icon);

		// The position indexes the icon list built in the constructor; a position past its end
		// throws IndexOutOfBoundsException.
		sticker_icon.setImageResource(sticker_icon_list.get(position));
		
		// All three branches set the text from the string in the same way.
		if(tag.equals("home")){
			menu_textview.setText(list.get(position));
		}else if(tag.equals("paint")){
			menu_textview.setText(list.get(position));
		}else{
			menu_textview.setText(list.get(position)); 
		}

		menu_textview.setTextSize(size);
		menu_textview.setTypeface(tf); 

		return v;
	}
}
