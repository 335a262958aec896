/*
 * Lets the user decorate the photo in finalBitmap_temp with a sticker and hand back the merged
 * picture. The category lists in two sliding panels are given the overlay view, and an image
 * picked from the gallery is shown in it directly. Seekbars redraw the overlay through drawMatrix,
 * and the options dialog can mirror it. Two static flags record which panel is open, and the panel
 * buttons and Back act on them. Pressing OK runs ImageSave: captures of both views are taken on
 * the UI thread, merged and cropped on a background thread, and the result is stored in
 * finalBitmap with RESULT_OK.
 */
package gs.app.smarteffects;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.adapter.StickerItemsAdapterImage;
import gs.app.manager.BitmapManager;
import gs.app.manager.MenuManager;
import gs.app.slidingmenu.CollapseAnimation;
import gs.app.slidingmenu.ExpandAnimation;
import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartpreferences.DataPreference;
import gs.app.utilities.Util;
import gs.photo.editor.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class Stickers extends BaseActivity {
	
	private RelativeLayout sliding_layout, sliding_layout_stickers_items;
	private TextView topBar_text;
	private ArrayList<String> sticker_items;
	/**
	 * sticker_dialog_tag means the category panel is open and sticker_dialog_hat_tag means a
	 * category's item panel is open. The handlers here never leave both set at once. Because the
	 * flags are static they outlive the activity, which is why onCreate clears them.
	 */
	public static boolean sticker_dialog_tag=false, sticker_dialog_hat_tag=false;
	private StickerItemsAdapterImage contentAdapter;
	private ListView content_list;
	private Bitmap background_bitmap;
	/**
	 * sticker_overlay holds the capture of the overlay view used for compositing, and processed
	 * holds the cropped result that is handed back on save.
	 */
	private Bitmap sticker_overlay, processed;
	private Bitmap frameBitmap, frame, cropped_image, sticker;
    private DisplayMetrics metrics;
    private ImageView mImageView;
    private ImageView overlay_imageview;
    private MenuManager menu;
    /**
     * Request code for the gallery pick; onActivityResult acts only on results that carry it.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private LinearLayout skew_layout, rotate_layout;
    private SeekBar seekbarSkewX, seekbarSkewY, seekbarRotate;
    private TextView textSkewX, textSkewY, rotate_value_text;
    private ProgressDialog prog;
	/**
	 * Handed to BitmapManager in onPause so that decodes registered under this activity can be
	 * cancelled.
	 */
	private final BitmapManager.ThreadSet mDecodingThreads = new BitmapManager.ThreadSet();
	/**
	 * Pressed-state highlight for the image buttons; trnsprnt_clr clears it on release.
	 */
	final int clr = Color.rgb(97, 145, 244);
	final int trnsprnt_clr = Color.TRANSPARENT;
	/**
	 * Skew factors derived from seekbar progress as (progress - 100) / 100; drawMatrix reads them.
	 */
	private float curSkewX = 0, curSkewY = 0;
	/**
	 * curRotate mirrors angle in degrees. Nothing in this class changes curScale, so it stays at
	 * 1.
	 */
	private float curScale = 1, curRotate = 0;
    boolean mWaitingToPick;
    private int angle=0;
    /**
     * Source bitmap for drawMatrix. Every redraw starts again from it, so each new seekbar setting
     * replaces the old transform rather than adding to it.
     */
    private Bitmap skew_bitmap;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//To keep screen on
		setContentView(R.layout.stickers_activity);		
		RelativeLayout main_layout=(RelativeLayout) findViewById(R.id.mainPanel);
		DataPreference appPrefs=new DataPreference(this.getApplicationContext());
		main_layout.setBackgroundColor(appPrefs.getColor());
		overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright); 
		
		setAds();
		
		mImageView=(ImageView) findViewById(R.id.image);
		overlay_imageview=(ImageView) findViewById(R.id.overlay_image);
				
		// With no photo to decorate, the activity closes at once and none of the views below are
		// wired.
		if(finalBitmap_temp==null)
			finish();
			
		else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Cancel returns RESULT_CANCELED and recycles the working bitmaps through
					// delete before closing.
					Intent returnIntent = new Intent();
					setResult(RESULT_CANCELED,returnIntent);
					delete();
					finish();
				}
			});
			
			findViewById(R.id.ok).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Each press starts a new ImageSave, which shows a non-cancelable progress
					// dialog while it runs.
					ImageSave saveTask=new ImageSave();
					saveTask.execute((Object) null);
				}
			});
			
			findViewById(R.id.done_skew).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					skew_layout.setVisibility(View.GONE);
				}
			});

			findViewById(R.id.done_rotate).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					rotate_layout.setVisibility(View.GONE);
				}
			});
			
			skew_layout=(LinearLayout) findViewById(R.id.skewBar);
			rotate_layout=(LinearLayout) findViewById(R.id.rotatebar);
			textSkewX=(TextView) findViewById(R.id.textskewx);
			textSkewY=(TextView) findViewById(R.id.textskewy);
			rotate_value_text=(TextView) findViewById(R.id.textrotate);
			
			seekbarRotate = (SeekBar) findViewById(R.id.rotate_seekbar);
			// The bar spans 0..360 with 180 as its centre, so angle runs from -180 to +180. The
			// progress is set before the listener is attached, so no redraw happens at start-up.
			seekbarRotate.setMax(360);
			seekbarRotate.setProgress(180);
			seekbarRotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					try{
						// Example: progress 225 gives angle 45 and the text "Rotate: +45°".
						// Progress 180 gives 0, takes the else branch and shows "Rotate: 0°".
						// Negative angles carry their own minus sign.
						angle = progress-180;
						if(angle>0)
							rotate_value_text.setText("Rotate: +"+angle+"\u00B0");
						else
							rotate_value_text.setText("Rotate: "+angle+"\u00B0");
						curRotate = angle;
						drawMatrix();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),"Failed to Rotate Image",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			});
					
			seekbarSkewX = (SeekBar) findViewById(R.id.skewx);
			seekbarSkewX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					// Progress is centred on 100: progress 150 gives 0.5, 100 gives 0 (no skew),
					// and 0 gives -1.0.
					curSkewX = (float)(progress-100)/(float)100.00;
					textSkewX.setText("Skew-X: "+String.valueOf(curSkewX));
					drawMatrix();
				}
			});
			
			seekbarSkewY = (SeekBar) findViewById(R.id.skewy);
			seekbarSkewY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					curSkewY = (float)(progress-100)/(float)100.00;
					textSkewY.setText("Skew-Y: "+String.valueOf(curSkewY));
					drawMatrix();
				}
			});
			
			final ImageButton sticker_options=(ImageButton) findViewById(R.id.sticker_option_btn);
			sticker_options.setOnTouchListener(new OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
			    public boolean onTouch(View v, MotionEvent event) {
			         // Masking with ACTION_MASK strips the pointer-index bits so that multi-touch
			         // variants still match. Returning true consumes every event, so both the
			         // highlight and the action are driven only from this listener.
			         switch (event.getAction() & MotionEvent.ACTION_MASK) {
			         case MotionEvent.ACTION_DOWN:
			        	 sticker_options.setBackgroundColor(clr);
			        	 break;

			         case MotionEvent.ACTION_UP:
			        	 sticker_options.setBackgroundColor(trnsprnt_clr);
			        	 
			        	 // Any open panel is closed first, with both flags cleared, so the options
			        	 // dialog never opens over a sliding menu.
			        	 if(sticker_dialog_tag || sticker_dialog_hat_tag)
			        	 {
			        		 sticker_dialog_tag = false;
			        		 sticker_dialog_hat_tag = false;
			        		 sliding_layout.setVisibility(View.INVISIBLE);
							 sliding_layout_stickers_items.setVisibility(View.INVISIBLE);
							 @SuppressWarnings("unused")
							 CollapseAnimation collapse=new CollapseAnimation(menu.getSlidingPanel(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			        	 }
			        	 EffectSelection();
			        	 break;
					}
			        return true;
			    }
			});
			
	        metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Cleared here because these static flags may still be set by an earlier instance.
			sticker_dialog_tag=false;
			sticker_dialog_hat_tag=false;
			
			TextView title=(TextView) findViewById(R.id.title);
		    title.setText(R.string.editor_add_sticker_text);
			// The photo stays in its own view and the sticker in the overlay view. The two are
			// merged only on save, with the overlay drawn over the photo.
			mImageView.setImageBitmap(finalBitmap_temp);
			
			sliding_layout=(RelativeLayout) findViewById(R.id.slidingPanel);
			sliding_layout_stickers_items=(RelativeLayout) findViewById(R.id.slidingPanel_hats);
			topBar_text=(TextView) findViewById(R.id.title_hats);
			content_list=(ListView) findViewById(R.id.list_sticker);
			// setMenu_contents matches these labels by their text, so renaming a label here needs
			// the same change there.
			sticker_items = new ArrayList<String>();
			sticker_items.add("Hats & Caps");
			sticker_items.add("Eyes & Glasses");
			sticker_items.add("Hair");
			sticker_items.add("Beard & Mustache");
			sticker_items.add("Signs & Symbols");
			sticker_items.add("Love");
			sticker_items.add("Christmas");
			sticker_items.add("Friends Forever");
			sticker_items.add("Celebrations");
			setMenu_contents(sticker_items);
			
			setImageViewTouchListener(overlay_imageview);
			try{
			// Created once up front; ImageSave shows and dismisses it.
			prog=new ProgressDialog(this);
			prog.setMessage("Saving...");
			prog.setIndeterminate(true);
			prog.setCancelable(false);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	

	private void drawMatrix() {
		try{
			// Post-concatenation applies scale, then rotation about the origin, then skew.
			// createBitmap then shifts the transformed bounds so that no coordinate is negative,
			// and the bitmap grows to fit. For example, a 100x100 bitmap rotated 45° comes out
			// about 141x141. Filtering is on, so the result is smoothed.
			Matrix matrix = new Matrix();
			matrix.postScale(curScale, curScale);
			matrix.postRotate(curRotate);
			matrix.postSkew(curSkewX, curSkewY);
			Bitmap resizedBitmap = Bitmap.createBitmap(
					skew_bitmap, 0, 0, skew_bitmap.getWidth(), 
					skew_bitmap.getHeight(), matrix, true);
			overlay_imageview.setImageBitmap(resizedBitmap);
			overlay_imageview.invalidate();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a dialog of sticker options. Clicks are dispatched by comparing the label at the
	 * clicked position, so the strings in menu_options must match the strings in the branches.
	 */
	public void EffectSelection()
	{
		final ArrayList<String> menu_options=new ArrayList<String>();
		menu_options.add("Flip");
		menu_options.add("Cancel");	
		final Dialog sticker_options_dialog= new Dialog(this);
		sticker_options_dialog.setContentView(R.layout.sticker_options);
		sticker_options_dialog.setTitle("Sticker Options");
		ListView listview=(ListView) sticker_options_dialog.findViewById(R.id.option_list);
		final ArrayAdapter<String> adapter=new ArrayAdapter<String>(sticker_options_dialog.getContext(),android.R.layout.simple_list_item_1,menu_options);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if(menu_options.get(arg2).equals("Flip"))
				{
					// Flip expects the overlay view to hold a BitmapDrawable; before a sticker is
					// placed it holds nothing, and there is nothing to flip.
					if(overlay_imageview.getDrawable()!=null) {
						// Flip works on whatever the overlay currently shows, so flipping twice
						// restores the original. A later drawMatrix redraw starts from
						// skew_bitmap, so it does not keep the flip.
						sticker=((BitmapDrawable)overlay_imageview.getDrawable()).getBitmap();
						flip();
					}
					sticker_options_dialog.dismiss();
				}
				else if(menu_options.get(arg2).equals("Rotate"))
				{	
				}
				else if(menu_options.get(arg2).equals("Skew"))
				{
					sticker_options_dialog.dismiss();
				}
				else if(menu_options.get(arg2).equals("Cancel"))
					sticker_options_dialog.dismiss();
			}
		});
		sticker_options_dialog.show();
	}
	
	
	@SuppressLint("NewApi")
	public void flip()//Flips left or right
	{
		try{
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f);
		Bitmap flip_bitmap = Bitmap.createBitmap(
				sticker, 0, 0, sticker.getWidth(), 
				sticker.getHeight(), matrix, true);
		overlay_imageview.setImageBitmap(flip_bitmap);
		overlay_imageview.invalidate();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the item panel for one category by switching the flags from the category panel to the
	 * item panel and setting the title. When tag is false, the previous adapter stays in place.
	 * The list of size empty strings only gives the adapter size rows. StickerItemsAdapterImage
	 * also receives the category, total_num_of_stickers, the "sticker" key, the overlay view and
	 * both panels. Every call here passes a total three times the row count, such as 5 rows and 15
	 * for hats.
	 */
	private void setSticker_category_items(int category, String title, int size, int total_num_of_stickers, boolean tag) {
		try{
		sticker_dialog_hat_tag=true;
		sticker_dialog_tag=false;
		sliding_layout_stickers_items.setVisibility(View.VISIBLE);
		topBar_text.setText(title);
		
		if(tag) {
			ArrayList<String> all_images=new ArrayList<String>();
			for(int i=0;i<size;i++) {
				all_images.add("");
			}
			
			contentAdapter=new StickerItemsAdapterImage(this,R.id.icon,all_images,overlay_imageview,sliding_layout,sliding_layout_stickers_items,menu,category,total_num_of_stickers,"sticker");
			content_list.setAdapter(contentAdapter);
		}
		
		// Collapses the category panel and expands the item panel; neither animation object is
		// kept.
		@SuppressWarnings("unused")
		CollapseAnimation collapse=new CollapseAnimation(menu.getSlidingPanel(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		@SuppressWarnings("unused")
		ExpandAnimation expand=new ExpandAnimation(menu.getSlidingPanel_hats(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, "home", 0);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Creates the MenuManager for the category panel and wires it together with the panel buttons.
	 * onCreate calls this after it has looked up the panels, the title and the list.
	 */
	private void setMenu_contents(final ArrayList<String> menu_items) {

			menu = new MenuManager(Stickers.this); 
			menu.setMenu(menu_items, "home");
			menu.getMenuListView().setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,	int arg2, long arg3) {
					try{
					// Each label maps to a drawable, a title, a row count and a total; "Hair" is
					// shown with the title "Hairs". A label with no branch does nothing.
					if(menu_items.get(arg2).equals("Hats & Caps"))
						setSticker_category_items(R.drawable.hat, "Hats & Caps", 5, 15,true);
					
					else if(menu_items.get(arg2).equals("Eyes & Glasses"))
						setSticker_category_items(R.drawable.eyewear, "Eyes & Glasses", 6, 18,true);
					
					else if(menu_items.get(arg2).equals("Hair"))
						setSticker_category_items(R.drawable.hair, "Hairs", 5, 15,true);
					
                    else if(menu_items.get(arg2).equals("Beard & Mustache"))
                    	setSticker_category_items(R.drawable.beard, "Beard & Mustache", 6, 18,true);
					
                    else if(menu_items.get(arg2).equals("Signs & Symbols"))
        				setSticker_category_items(R.drawable.sign, "Signs & Symbols", 11, 33,true);
					
                    else if(menu_items.get(arg2).equals("Love"))
        				setSticker_category_items(R.drawable.love, "Love", 10, 30,true);
					
                    else if(menu_items.get(arg2).equals("Christmas"))
        				setSticker_category_items(R.drawable.christmas, "Christmas", 11, 33,true);
					
                    else if(menu_items.get(arg2).equals("Friends Forever"))
        				setSticker_category_items(R.drawable.bff, "Friends Forever", 5, 15,true);
					
                    else if(menu_items.get(arg2).equals("Celebrations"))
        				setSticker_category_items(R.drawable.celebration, "Celebrations", 13, 39,true);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			final ImageButton stickers = (ImageButton) findViewById(R.id.sticker_btn);
			stickers.setOnTouchListener(new OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
			    public boolean onTouch(View v, MotionEvent event) {
			         switch (event.getAction() & MotionEvent.ACTION_MASK) {
			         case MotionEvent.ACTION_DOWN:
			        	 stickers.setBackgroundColor(clr);
			        	 break;

			         case MotionEvent.ACTION_UP:
			        	 stickers.setBackgroundColor(trnsprnt_clr);
			        	 // The sticker button works as a toggle: with any panel open it closes
			        	 // both panels, and otherwise it opens the category panel.
			        	 if(sticker_dialog_tag || sticker_dialog_hat_tag)
			        	 {
			        		 sticker_dialog_tag = false;
			        		 sticker_dialog_hat_tag = false;
			        		 sliding_layout.setVisibility(View.INVISIBLE);
							 sliding_layout_stickers_items.setVisibility(View.INVISIBLE);
							 @SuppressWarnings("unused")
							 CollapseAnimation collapse=new CollapseAnimation(menu.getSlidingPanel(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			        	 }
			        	 else
						 {
							 sticker_dialog_tag = true;
			        		 sliding_layout.setVisibility(View.VISIBLE);
			        		 @SuppressWarnings("unused")
							 ExpandAnimation expand=new ExpandAnimation(menu.getSlidingPanel(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, "home", 0);
						 }
			        	 break;
					}
			        return true;
			    }
			});
			
			final ImageButton custom_sticker = (ImageButton) findViewById(R.id.user_sticker);
			custom_sticker.setOnTouchListener(new OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
			    public boolean onTouch(View v, MotionEvent event) {
			         switch (event.getAction() & MotionEvent.ACTION_MASK) {
			         case MotionEvent.ACTION_DOWN:
			        	 custom_sticker.setBackgroundColor(clr);
			        	 break;

			         case MotionEvent.ACTION_UP:
			        	 custom_sticker.setBackgroundColor(trnsprnt_clr);
			        	 // The picked image comes back through onActivityResult with the
			        	 // RESULT_LOAD_IMAGE request code.
			        	 Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				         startActivityForResult(i, RESULT_LOAD_IMAGE);
				         break;
					}
			        return true;
			    }
			});
			
			ImageButton exit_sticker_list = (ImageButton) findViewById(R.id.cancel_sticker);
			exit_sticker_list.setOnClickListener(new View.OnClickListener() {
	  			 @SuppressWarnings("unused")
				@Override
				public void onClick(View v) {
	  				// Closes the category panel only; the item-panel flag is left as it is.
	  				sticker_dialog_tag = false;
	  				sliding_layout.setVisibility(View.INVISIBLE);
	  				CollapseAnimation collapse=new CollapseAnimation(menu.getSlidingPanel(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				}
			});
			
			ImageButton back_hats = (ImageButton) findViewById(R.id.back);
			back_hats.setOnClickListener(new View.OnClickListener() {
	  			 @SuppressWarnings("unused")
				@Override
				public void onClick(View v) {
	  				 // Steps back from a category's items to the category list.
	  				 sticker_dialog_tag = true;
		        	 sticker_dialog_hat_tag = false;
		        	 sliding_layout_stickers_items.setVisibility(View.INVISIBLE);
							 CollapseAnimation collapse=new CollapseAnimation(menu.getSlidingPanel_hats(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
							 ExpandAnimation expand=new ExpandAnimation(menu.getSlidingPanel(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, "home", 0);
	  			
				}
			});
			
			ImageButton exit_hats = (ImageButton) findViewById(R.id.cancel_hats);
			exit_hats.setOnClickListener(new View.OnClickListener() {
	  			 @SuppressWarnings("unused")
				@Override
				public void onClick(View v) {
	  				// Closes both panels and clears both flags.
	  				sticker_dialog_tag = false;
		        	sticker_dialog_hat_tag = false;
		        	sliding_layout.setVisibility(View.INVISIBLE);
		        	sliding_layout_stickers_items.setVisibility(View.INVISIBLE);
		        	CollapseAnimation collapse=new CollapseAnimation(menu.getSlidingPanel_hats(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				}
			});
	  }
	

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    public void finish() {
        // This override also covers the early finish in onCreate and the finish reached through
        // super.onBackPressed, so each of them plays the flip transition.
        super.finish();
        overridePendingTransition( R.anim.righttoleft_flip, R.anim.lefttoright_flip);
    }
	
	private void onSaveClicked() {
		// The result travels only through finalBitmap; the returned intent carries no extras.
		finalBitmap=processed;
    	Intent returnIntent = new Intent();
   	    setResult(RESULT_OK,returnIntent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Acts only on this activity's own pick request, and only when it succeeded and returned
		 // data.
		 if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
     		Uri selectedImage = data.getData();
            // The picked content URI is resolved to a file path, and Util.getBitmap loads that
            // path.
            String picturePath = Util.getPickedImagePath(selectedImage, getContentResolver());
			try {
				// This local has the same name as the field, so the field keeps its value. The
				// loaded image is shown as it is, without a drawMatrix pass.
				Bitmap sticker_overlay=Util.getBitmap(picturePath,this.getContentResolver());
				overlay_imageview.setImageBitmap(sticker_overlay);	
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),"Failed to Load StickerView",Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		 }
	}
		
	private void compressImages() {
		try{
        // Runs on the UI thread from ImageSave.onPreExecute because it reads the views' drawing
        // caches. The earlier capture is passed to recycle first. Each new capture is copied with
        // createBitmap before caching is switched off, so the copy outlives the cache.
        recycle(background_bitmap);
		mImageView.setDrawingCacheEnabled(true);
		background_bitmap = Bitmap.createBitmap(mImageView.getDrawingCache());
		ByteArrayOutputStream backgroundBytes = new ByteArrayOutputStream();
		background_bitmap.compress(CompressFormat.PNG, 100, backgroundBytes);
	
		recycle(sticker_overlay);
		overlay_imageview.setDrawingCacheEnabled(true);
		// The capture has the overlay view's size rather than the sticker's, so the sticker keeps
		// its on-screen position within that view.
		sticker_overlay = Bitmap.createBitmap(overlay_imageview.getDrawingCache());
		ByteArrayOutputStream overlayBytes = new ByteArrayOutputStream();
		sticker_overlay.compress(CompressFormat.PNG, 0, overlayBytes);
	
		overlay_imageview.setDrawingCacheEnabled(false);
		mImageView.setDrawingCacheEnabled(false);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void combineImages() {		
		try{
		// Runs on ImageSave's background thread. The overlay capture is drawn over the background
		// capture at the origin on an ARGB_8888 canvas the size of the background, so anything
		// past the background's edges is dropped. The PNG round trip produces cropped_image as a
		// decoded copy, which lets combined be recycled at the end.
		int width = background_bitmap.getWidth();
		int height = background_bitmap.getHeight();
		Bitmap combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(combined);
		comboImage.drawBitmap(background_bitmap, 0f, 0f, null);
		comboImage.drawBitmap(sticker_overlay, 0f, 0f, null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		combined.compress(CompressFormat.PNG, 100 , bytes);
		byte[] bitmapdata = bytes.toByteArray();
		cropped_image = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);

        int diff_w,diff_h,x_img,y_img,wid,hei;
        // Cuts the centre of the capture to the photo's size. The offsets are half of any excess,
        // clamped at 0, and the width and height are the smaller of the two sizes. Example: a
        // 1080x1500 capture and a 1000x1200 photo give offsets 40 and 150 and a 1000x1200 result;
        // a 900-wide capture gives offset 0 and width 900.
        diff_w = cropped_image.getWidth()-finalBitmap_temp.getWidth();
        diff_h = cropped_image.getHeight()-finalBitmap_temp.getHeight();
        y_img=diff_h;
        x_img=diff_w;
        if(y_img<0)
        	y_img=0;
        if(x_img<0)
        	x_img=0;
        wid=finalBitmap_temp.getWidth();
        hei=finalBitmap_temp.getHeight();
        if(cropped_image.getWidth()<finalBitmap_temp.getWidth())
        	wid=cropped_image.getWidth();
        if(cropped_image.getHeight()<finalBitmap_temp.getHeight())
        	hei=cropped_image.getHeight();
        Matrix matrix = new Matrix();        
        // With an identity matrix this is a plain crop.
        processed = Bitmap.createBitmap(cropped_image, x_img/2, y_img/2, wid, hei, matrix, true);
		
        recycle(combined);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

    @SuppressWarnings("unused")
	@Override
	public void onBackPressed() {
    	// Back unwinds one level at a time. An open category panel closes, an open item panel
    	// returns to the categories, and only when no panel is open is the edit cancelled and the
    	// working bitmaps recycled.
    	if(sticker_dialog_tag) {
    		sticker_dialog_tag = false;
    		sliding_layout.setVisibility(View.INVISIBLE);
    		CollapseAnimation collapse=new CollapseAnimation(menu.getSlidingPanel(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
    	}
    	else if(sticker_dialog_hat_tag) {
    		sticker_dialog_tag = true;
    		sticker_dialog_hat_tag = false;
    		sliding_layout_stickers_items.setVisibility(View.INVISIBLE);
    		CollapseAnimation collapse=new CollapseAnimation(menu.getSlidingPanel_hats(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
    		ExpandAnimation expand=new ExpandAnimation(menu.getSlidingPanel(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, "home", 0);
    	}
    	else {
            super.onBackPressed();
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED,returnIntent);
            delete();
            finish();
    	}
    }

	@Override
	protected void onPause() {
		super.onPause();
        // Cancels decodes still registered in mDecodingThreads so they do not go on while the
        // activity is paused.
        BitmapManager.instance().cancelThreadDecoding(mDecodingThreads);
	}
 
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    public void delete(){
    	try{
    		// Recycles each working bitmap that exists and is not yet recycled, then clears the
    		// references, so a second call does nothing.
    		if(processed!=null && !processed.isRecycled())
    			processed.recycle();
    		if(frame!=null && !frame.isRecycled())
    			frame.recycle();
    		if(frameBitmap!=null && !frameBitmap.isRecycled())
    			frameBitmap.recycle();
    		if(skew_bitmap!=null && !skew_bitmap.isRecycled())
    			skew_bitmap.recycle();
    		if(sticker_overlay!=null && !sticker_overlay.isRecycled())
    			sticker_overlay.recycle();
    		
    	    processed = null;
    	    frame = null;
    	    frameBitmap = null;
    	    skew_bitmap = null;
    	    sticker_overlay = null;
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
       
    /**
     * Captures the views on the UI thread, combines them on a background thread and hands the
     * result back on the UI thread, while a non-cancelable progress dialog is shown from start to
     * end.
     */
    class ImageSave extends AsyncTask<Object, Object, Object> {
    	
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// compressImages has to run here, on the UI thread and before doInBackground, because
			// combineImages reads the captures it makes.
			prog.show();
			compressImages();
		}

		@Override
		protected Object doInBackground(Object... params) {
        	combineImages();
        	return null;
		}

		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Set whether or not the save succeeded.
			edit_save_flag = true;
			prog.dismiss();
			// processed stays null when combining failed, and then nothing is handed back.
			if (processed != null)
				onSaveClicked();
			else
				Toast.makeText(getApplicationContext(),"Failed to Save Image",Toast.LENGTH_SHORT).show();
		}
    }
}
