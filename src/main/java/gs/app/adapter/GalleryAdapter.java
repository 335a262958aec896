/*
 * Shows the image files of one folder as fixed-size thumbnails in selected_row views. The list
 * holds file names. getView joins each name to the folder path, hands the path to ImageLoader to
 * fill the image view, and stores the path as the view's tag. Screen dimensions read once in the
 * constructor set the thumbnail size. Two separate indexes are kept: selectedPos, whose setter
 * triggers a redraw, and selectedItem, which is only stored.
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

import gs.app.helperclasses.ImageLoader;
import gs.photo.editor.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends ArrayAdapter<String> {
	public static String id_text;

	public static int id = 0;

	private ImageView effects_imageview;

	private int selectedPos = 0;
	private ArrayList<String> images_list = new ArrayList<String>();
	private int size = 0;

	private int width = 0, height = 0;
	private ImageLoader loader;
	private File folder;
	private int selectedItem;

	public GalleryAdapter(Activity context,int textViewResourceId, ArrayList<String> objects,File folder) {
		super(context, textViewResourceId, objects);

		// A single loader per adapter serves every row.
		loader = new ImageLoader(context);

		images_list = objects;

		this.folder = folder;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		size = displaymetrics.widthPixels;

		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;

		// Only a lower bound applies here. 720 px gives 10, raised to 15, while 1440 px gives 21,
		// which is kept.
		size = (int) (size * 0.015f);
		if (size < 12) {
			size = 15;
		}

	}

	/**
	 * The image's parent must be a RelativeLayout, or the cast throws ClassCastException.
	 */
	private void setIcon_size(ImageView view) {
		RelativeLayout.LayoutParams view_params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		view_params.width = (int) (width / 4.67);
		// height is an int, so this is integer division and 1920 gives 640. For
		// the width, 1080 / 4.67 gives 231.
		view_params.height = height / 3;
		view.setLayoutParams(view_params);

	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPos;
	}
	
	/**
	 * Unlike setSelectedPosition, this does not call notifyDataSetChanged, so no row is redrawn.
	 */
	public void setSelectedItem(int position){
		selectedItem=position;
	}
	
	public int getSelectedItem(){
		return  selectedItem;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.selected_row, null);

		} else {
			v = convertView;
		}

		effects_imageview = (ImageView) v.findViewById(R.id.effect_imageView);
		setIcon_size(effects_imageview);
		// FIT_CENTER scales the image to fit inside the fixed box, keeping its aspect ratio, and
		// centres it.
		effects_imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// With an empty list no path is built and the image view keeps whatever it showed before.
		if (images_list.size() > 0) {
			// The File is turned into its path string, so folder "dir" and name "a.jpg" give
			// "dir/a.jpg".
			String path = folder + "/" + images_list.get(position);
			loader.DisplayImage(path, effects_imageview);
			effects_imageview.setTag(path);
		}
		return v;
	}
}
