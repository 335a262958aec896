/*
 * Lets the user pick one of fourteen named effects for the picture in finalBitmap_temp and returns
 * the choice to the caller. onCreate fills two parallel lists, names and thumbnail ids, into an
 * EffectsAdapter list. A tap starts an ApplyEffectsAsync task, which builds the effect on a
 * background thread into the shared processed field and then shows it in the image view. Every
 * effect starts from finalBitmap_temp, so effects never stack. OK copies processed, or the
 * untouched picture if no effect was applied, into finalBitmap and finishes with RESULT_OK; cancel
 * and back finish with RESULT_CANCELED.
 */
package gs.app.smarteffects;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.adapter.EffectsAdapter;
import gs.app.imageviewhelperclasses.GenericView;
import gs.app.manager.BitmapManager;
import gs.app.slidingmenu.SlidingMenu;
import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartpreferences.DataPreference;
import gs.app.utilities.Util;
import gs.photo.editor.R;

import java.util.ArrayList;

public class ImageEffects extends BaseActivity {
	
	private GenericView mImageView;
	
	/**
	 * Holds the result of the last effect run, and is null until an effect has been applied. It is
	 * written on the background thread and read in onPostExecute and onSaveClicked.
	 */
	private Bitmap processed;
	private SlidingMenu menu;
	boolean mWorking = false;
	boolean mWaitingToPick;
	private DisplayMetrics metrics;
	
	private final BitmapManager.ThreadSet mDecodingThreads = new BitmapManager.ThreadSet();
	
	private ArrayList<String> effects_list = null,effects_list_text = null;
	private EffectsAdapter effects_adapter = null;
	

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle icicle) {
	
		try {
			super.onCreate(icicle);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.imageeffects);
	        
	        RelativeLayout main_layout=(RelativeLayout) findViewById(R.id.effect_main_layout);
			DataPreference appPrefs = new DataPreference(getApplicationContext());
			main_layout.setBackgroundColor(appPrefs.getColor());
	        overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);
	        
	        TextView tv;
			setAds();
			mImageView = (GenericView) findViewById(R.id.image);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			// Without a picture from the previous screen there is nothing to edit, so the activity
			// finishes at once. The full-screen flag and all listeners are set only on this path.
			if(finalBitmap_temp != null )
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				findViewById(R.id.cancel).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								Intent returnIntent = new Intent();
								setResult(RESULT_CANCELED,returnIntent);
								finish();
							}
						});

				findViewById(R.id.ok).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								onSaveClicked();
							}
						});
				
				menu = new SlidingMenu(this);
				menu.setMenu("effects");
				
				
				tv = (TextView) findViewById(R.id.title);
				tv.setText(R.string.editor_effects_text);
				
				metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				
				
				// These display names double as the keys that doInBackground matches with equals.
				// A name changed here without its branch would match nothing, and onPostExecute
				// would show whatever processed already held.
				String[] effect_text={"GrayScale","Negative","Sepia Red","Sepia Green","Sepia Blue","Noise","Reflection","Round Corners","Snow","Green","Blue","Voilet","Emboss","Engrave"};

				
				effects_list = new ArrayList<String>();
				effects_list_text = new ArrayList<String>();
				
				// thumbnail drawable ids of the effects follow each other from the first one
				for(int i=0 ; i < effect_text.length ; i++){
					// Entry i pairs id base+i with name effect_text[i], so both lists keep the
					// same length and order, and a row's position picks the same index in each.
					effects_list.add("" + (2130837684 + i));
					effects_list_text.add(effect_text[i]);
					
				}
			
				effects_adapter = new EffectsAdapter(this,R.id.image,effects_list_text,effects_list,"effect");
				effects_adapter.setNotifyOnChange(true);
				
				ListView menu_list;
				menu_list = (ListView)findViewById(R.id.list);
				menu_list.setAdapter(effects_adapter);
				
				menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The tapped row's name selects the effect, and each tap starts a new
						// task.
						ApplyEffectsAsync task = new ApplyEffectsAsync(effects_list_text.get(position));
						task.execute((Object)null);
						
					}
	            	
	            });
				
				// The original picture is shown until an effect is chosen.
				mImageView.setImageBitmapResetBase(finalBitmap_temp, true);
			}
			else
			{
				finish();
			}
			
		} catch (Exception ex) {
			// A failure anywhere while building the screen only shows this message; the activity
			// stays open.
			Toast.makeText(getApplicationContext(), "Error Occured. Please try again later!", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}
	
	/**
	 * The result travels through the shared finalBitmap field, not through the result intent,
	 * which carries no data.
	 */
	private void onSaveClicked() {
		edit_save_flag =true;
		
		if (processed != null) {
			finalBitmap = processed;
			
		} else {
			finalBitmap =  finalBitmap_temp;
			
		}
		Intent returnIntent = new Intent();
		setResult(RESULT_OK,returnIntent);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any BitmapManager decoding tied to this activity's thread set whenever the
		// activity leaves the foreground.
		BitmapManager.instance().cancelThreadDecoding(mDecodingThreads);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED,returnIntent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * Every close path here calls finish, so the flip animation plays whether the user saved,
	 * cancelled or pressed back.
	 */
	public void finish(){
		super.finish();
		overridePendingTransition(R.anim.righttoleft_flip, R.anim.lefttoright_flip);
	}
	/**
	 * Drops the previous effect result before a new one is made. It is not recycled, since the
	 * image view shows it until onPostExecute sets the new one.
	 */
	public void clearBitmaps(){
		try {
			processed = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setWorking(boolean working) {
		mWorking = working;
	}
	
	/**
	 * Runs one effect off the UI thread; tag is the display name of the tapped row.
	 */
	public class ApplyEffectsAsync extends AsyncTask {

		private String tag;
		
		public ApplyEffectsAsync(String tag){
			this.tag = tag;
		}
		
		@Override
		protected void onPreExecute() {
			// prog is shown before the work starts and dismissed in onPostExecute, after the new
			// image is set.
			prog.show();
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Each branch first drops the previous result and then builds a new bitmap from
			// finalBitmap_temp through Util.
			if(tag.equals("Emboss"))
			{
				clearBitmaps();
				processed = Util.emboss(finalBitmap_temp);
			}
			else if(tag.equals("Engrave"))
			{
				clearBitmaps();
				processed = Util.engrave(finalBitmap_temp);
			}
			else if(tag.equals("GrayScale"))
			{
				clearBitmaps();
				processed = Util.doGreyscale(finalBitmap_temp);
			}
			else if(tag.equals("Negative"))
			{
				clearBitmaps();
				processed = Util.doInvert(finalBitmap_temp);
			}
			else if(tag.equals("Sepia Red"))
			{
				clearBitmaps();
				// Only the three double arguments change between the Red, Green and Blue sepia
				// variants; the first argument stays 60.
				processed = Util.createSepiaToningEffect(finalBitmap_temp, 60, 1.5, 0.6, 0.12);
			}
			else if(tag.equals("Sepia Green"))
			{
				clearBitmaps();
				processed = Util.createSepiaToningEffect(finalBitmap_temp, 60, 0.88, 2.45, 1.43);
				
			}
			else if(tag.equals("Sepia Blue"))
			{
				clearBitmaps();
				processed = Util.createSepiaToningEffect(finalBitmap_temp, 60, 1.2, 0.87, 2.1);
			}
			else if(tag.equals("Noise"))
			{
				clearBitmaps();
				processed = Util.applyFleaEffect(finalBitmap_temp);
				
			}
			else if(tag.equals("Reflection"))
			{
				clearBitmaps();
				processed = Util.applyReflection(finalBitmap_temp);
			}
			else if(tag.equals("Round Corners"))
			{
				clearBitmaps();
				processed = Util.roundCorner(finalBitmap_temp, 45.0F);
			}
			else if(tag.equals("Snow"))
			{
				clearBitmaps();
				processed = Util.applySnowEffect(finalBitmap_temp);
			}
			else if(tag.equals("Green"))
			{
				clearBitmaps();
				// The shading colours are full-alpha ARGB values: 0xFF00FF00 is pure green,
				// 0xFF0000FF pure blue, and 0xFFFF00FF red plus blue for Voilet.
				processed = Util.applyShadingFilter(finalBitmap_temp, 0xFF00FF00);
			}
			else if(tag.equals("Blue"))
			{
				clearBitmaps();
				processed = Util.applyShadingFilter(finalBitmap_temp, 0xFF0000FF);
			}
			else if(tag.equals("Voilet"))
			{
				clearBitmaps();
				processed = Util.applyShadingFilter(finalBitmap_temp, 0xFFFF00FF);
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// This runs on the UI thread once doInBackground returns, so the view can be updated
			// here.
			mImageView.setImageBitmapResetBase(processed, true);
			prog.dismiss();
		}
		
	}
}
