/*
 * Runs the app's home screen: a swipeable pager of bundled sample photos, plus a grid of buttons
 * that open the editor, camera, saved-images gallery, doodle screen, share chooser, browser pages
 * and a theme color picker. Every launch of Editor fills the shared Bundle bu with an image path
 * or sample id and a source key from Constants, then attaches it to the shared Intent field i.
 * Images picked from the phone gallery come back through onActivityResult, which resolves a file
 * path before Editor opens. The chosen theme color is kept in color and saved to DataPreference
 * when the picker reports a change.
 */
package gs.app.smartimageeditor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.manager.GalleryManager;
import gs.app.smartcamera.FunnyCamera;
import gs.app.smartdoodle.PaintMainActivity;
import gs.app.smartpreferences.DataPreference;
import gs.app.utilities.Constants;
import gs.app.utilities.Util;
import gs.photo.editor.R;

import java.io.File;
import java.util.ArrayList;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class MainActivityNew extends BaseActivity implements ColorPickerDialog.OnColorChangedListener {

	/**
	 * Request code checked in onActivityResult for a camera result whose bitmap arrives in the
	 * "data" extra.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private LinearLayout gallery_layout,camera_layout,edit_gallery_layout,doodle_layout,share_us_layout,like_us_layout,theme_layout,pager_layout,rate_us_layout,donate_layout;
	private ImageView edit_gallery,gallery,doodle,ShareUs,likeUs,camera,rateUs,donate,theme;
	private Bundle bu;
	/**
	 * Request codes 1 and 2 pick which onActivityResult branch resolves the returned image Uri.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_EDIT_IMAGE = 2;
	/**
	 * Single Intent field reused by every launch; each handler overwrites it before starting an
	 * activity.
	 */
	private Intent i;
	private int sample_photo;
	/**
	 * Public static flag, set to true just before the saved-images gallery opens, so it stays set
	 * for the whole process.
	 */
	public static boolean gallery_flag=false;
	private ArrayList<String> links = null;
	/**
	 * Starting color shown by the picker; onColorChanged replaces it, so reopening the picker
	 * starts from the last choice.
	 */
	private int color;
	private DataPreference appPrefs;
	private TextView camera_text,editGallery_text,galery_text;
	private File folder;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws when the
		// content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main_new);
		
		appPrefs=new DataPreference(MainActivityNew.this);
		// The new-version dialog shows once: the color preference is reset to black and the flag
		// is cleared, so later launches skip this block.
		if(appPrefs.getNew_version_Alert_flag())
		{
			show_custom_dialog(false);
			appPrefs.setColor(Color.BLACK);
			appPrefs.setNew_version_Alert_flag(false);
		}
		
				
		setAds();
		
		// Bundle shared by all Editor launches; it is never cleared, so keys put by one launch
		// stay in it for the next.
		bu=new Bundle();
		
		// Drawable resource ids of the sample photos
		links = new ArrayList<String>();
		links.add("2130837925");
		links.add("2130837929");
		links.add("2130837930");
		links.add("2130837931");
		links.add("2130837932");
		links.add("2130837933");
		links.add("2130837934");
		links.add("2130837935");
		links.add("2130837936");
		links.add("2130837926");
		links.add("2130837927");
		links.add("2130837928");
		links.add("2130837982");
		
		ViewPager vp_home=(ViewPager) findViewById(R.id.pager);
		ImagePagerAdapter adapter=new ImagePagerAdapter();
		vp_home.setAdapter(adapter);
		setPagerSize(vp_home);
		// onPageSelected does not fire for the page shown first, so sample_photo starts at the
		// first resource id to match it.
		sample_photo=Integer.parseInt(links.get(0));
		
		vp_home.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			
			@Override
			public void onPageSelected(int position) 
			{
				// Keeps sample_photo on the selected page, so tapping a sample sends the current
				// page's id, not the id of the view that built it.
				sample_photo=Integer.parseInt(links.get(position));
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) 
			{
			}
		});
		color=Color.WHITE;
		 
		bu=new Bundle();
		
	    ImageButton cross=(ImageButton)findViewById(R.id.cross_imageview);
	 	 
	    cross.setOnClickListener(new View.OnClickListener() {
		 
			@Override
			public void onClick(View v) {
				show_alert_dialog();
			}
		});
	    
	    gallery_layout=(LinearLayout)findViewById(R.id.gal_lay);
	    gallery_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// ACTION_PICK on the external images Uri lets the user choose a photo; the result
				// returns under request code 1 to onActivityResult.
				i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
				
				
			}
		});
	    camera_layout=(LinearLayout)findViewById(R.id.cam_lay);
	    camera_layout.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
			public void onClick(View v) {
				try{
					// Any exception while starting the camera screen is caught and shown as a
					// toast, so the home screen stays open.
					i = new Intent(MainActivityNew.this,FunnyCamera.class);
					startActivity(i);
					}
					catch(Exception e)
					{
						Toast.makeText(MainActivityNew.this, "Failed to open Camera", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
			}
		});
	    edit_gallery_layout=(LinearLayout)findViewById(R.id.edit_gal_lay);
	    edit_gallery_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try{
					
					gallery_flag=true;
			        File isfolderExits = new File(Environment.getExternalStorageDirectory().getPath()+"/DCIM/"+"PhotoEditor");


					if(!isfolderExits.exists()){
						 // Saved edits are looked for in DCIM/PhotoEditor on external storage
						 // first, then in a PhotoEditor folder under
						 // Editor.getRemovableStoragePath().
						 isfolderExits=new File(Editor.getRemovableStoragePath()+"/"+"PhotoEditor");

					} 
					String[] list = isfolderExits.list();
					// GalleryManager opens only when the folder holds at least one entry; an empty
					// folder gives a toast, and any exception in this handler gives the "Failed to
					// open Gallery" toast.
					if(list.length>0)
					{
						i = new Intent(MainActivityNew.this,GalleryManager.class);
			        	startActivity(i);
					}
					else
					{
						Toast.makeText(MainActivityNew.this, "Currently you have no Image to Display", Toast.LENGTH_LONG).show();
					}

					}
					catch(Exception e)
					{
						Toast.makeText(MainActivityNew.this, "Failed to open Gallery", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					
			}
		});
	    doodle_layout=(LinearLayout)findViewById(R.id.doodle_lay);
	    doodle_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				i = new Intent(MainActivityNew.this,PaintMainActivity.class);
				startActivity(i);
				
			}
		});
	    share_us_layout=(LinearLayout)findViewById(R.id.Share_editor_lay);
	    share_us_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try
				{

					// Shares a plain-text message through a chooser titled "Share Image"; failures
					// to start it show a toast.
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);

					sharingIntent.setType("text/plain");
			
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi Friends, I'm Using this Editor and it's really Awsome for Editing Images. Download this Cool Image Editor from the given link https://play.google.com/store/apps/details?id=gs.photo.editor");
			
					startActivity(Intent.createChooser(sharingIntent, "Share Image"));
					
				}
				catch(Exception e)
				{
					Toast.makeText(MainActivityNew.this, "Error While Sharing Image", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				
			}
		});
	    like_us_layout=(LinearLayout)findViewById(R.id.like_us_lay);
	    like_us_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Uri uri = Uri.parse("https://www.facebook.com/example.page");
				  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				  startActivity(intent); 
				
			}
		});
	    rate_us_layout=(LinearLayout)findViewById(R.id.rate_us_lay);
	    rate_us_layout.setOnClickListener(new View.OnClickListener() {
	    
			@Override
			public void onClick(View v) {
				
				 Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=gs.photo.editor");
				 Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				 startActivity(intent);	
				
			}
		});
	    theme_layout=(LinearLayout)findViewById(R.id.theme_lay);
	    theme_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ColorPickerDialog mDialog;
				// The picker opens on the current color with the alpha slider hidden and hex entry
				// on; picks come back through onColorChanged.
				mDialog = new ColorPickerDialog(MainActivityNew.this, color);
				mDialog.setOnColorChangedListener(MainActivityNew.this);
				mDialog.setAlphaSliderVisible(false);
				mDialog.setHexValueEnabled(true);
				mDialog.show(); 
								
			}
		});
	    donate_layout=(LinearLayout)findViewById(R.id.donate_lay);
	    donate_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID")); 
				startActivity(browserIntent);
				
			}
		});
	    ImageView app_icon=(ImageView)findViewById(R.id.editor_menu_btn);
	    // The app icon, theme, rateUs and donate icons are sized with setIcon_size_uuperpane_main,
	    // the grid icons with setIcon_size.
	    setIcon_size_uuperpane_main(app_icon);
	    gallery=(ImageView)findViewById(R.id.gallery_imageView);
	    setIcon_size(gallery);
	    camera=(ImageView)findViewById(R.id.camera_imageView1);
	    setIcon_size(camera);
	    edit_gallery=(ImageView)findViewById(R.id.editGallery_imageView);
	    setIcon_size(edit_gallery);
	    doodle=(ImageView)findViewById(R.id.doodle_imageView);
	    setIcon_size(doodle);
	    ShareUs=(ImageView)findViewById(R.id.Share_editor_imageView);
	    setIcon_size(ShareUs);
	    likeUs=(ImageView)findViewById(R.id.like_us_imageView);
	    setIcon_size(likeUs);
	    theme=(ImageView)findViewById(R.id.theme_imageView);
	    setIcon_size_uuperpane_main(theme);
	    rateUs=(ImageView)findViewById(R.id.rate_us_imageView);
	    setIcon_size_uuperpane_main(rateUs);
	    donate=(ImageView)findViewById(R.id.donate_imageView);
	    setIcon_size_uuperpane_main(donate);
	    
	    pager_layout=(LinearLayout)findViewById(R.id.pager_lay);
	    setLayoutSize(pager_layout);
	    // Title text size is 3% of width, capped at 36; for example width 800 gives 24, while
	    // width 1440 gives 43.2, which is cut to 36.
	    float size=width * 0.03F;
		if(size > 36)
		{
			size = 36;
		}
		
		TextView main_text=(TextView)findViewById(R.id.title);
		main_text.setText(R.string.smart_image_editor_text);   
		setTextFontAndSize(main_text,"kberry.ttf",size);	    
	    
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
				
		// Back shows the same dialog as the cross button instead of closing the activity.
		show_alert_dialog();
	}
	@Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		super.onActivityResult(reqCode, resultCode, data);

		// Request code 1 resolves the Uri through Util.getPickedImagePath and sends the path to
		// Editor tagged FROM_PHONE_GALLERY.
		if ( reqCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data){
			
			Uri selectedImage = data.getData();
	        // A picker that gives no file path gives nothing to open.
	        String picturePath = Util.getPickedImagePath(selectedImage, getContentResolver());
	        if (picturePath == null) {
	        	Toast.makeText(MainActivityNew.this, "Failed to open Image", Toast.LENGTH_SHORT).show();
	        	return;
	        }
	        	        
	        // Path and source key go into the shared bundle, which Editor reads under "imagePath"
	        // and "key".
	        bu.putString("imagePath", picturePath);
	        bu.putInt("key", Constants.FROM_PHONE_GALLERY);
	        i=new Intent(MainActivityNew.this,Editor.class);
			i.putExtras(bu);
			startActivity(i);
				
		}else if(reqCode == CAMERA_REQUEST && resultCode==RESULT_OK && null !=data && data.getAction() != null)
		{
			
			// The camera branch also needs a non-null action on the result; the bitmap in the
			// "data" extra is written out by getCameraImagePath, and the path is sent with
			// FROM_CAMERA.
			Bitmap camera_bitmap = (Bitmap) data.getExtras().get("data");
			
	        String camera_image_path=getCameraImagePath(camera_bitmap);
	        bu.putString("imagePath", camera_image_path);
	        bu.putInt("key", Constants.FROM_CAMERA);
	        i=new Intent(MainActivityNew.this,Editor.class);
	        i.putExtras(bu);
			startActivity(i);
			
		}
		// A separate if rather than an else-if; request codes 1, 2 and 1888 differ, so at most one
		// branch runs per result.
		if ( reqCode == RESULT_EDIT_IMAGE && resultCode == RESULT_OK && null != data){
			
			
			Uri selectedImage = data.getData();
	        // For request code 2 the file path is read straight from the MediaStore DATA column of
	        // the first row of the query.
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };
	        Cursor cursor = getContentResolver().query(selectedImage,
	                filePathColumn, null, null, null);
	        cursor.moveToFirst();
	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        String picturePath = cursor.getString(columnIndex);
	        cursor.close();
	            
	        bu.putString("imagePath", picturePath);
	        bu.putInt("key", Constants.FROM_PHONE_GALLERY);
	        i=new Intent(MainActivityNew.this,Editor.class);
			i.putExtras(bu);
			startActivity(i);
				
		}
	}

	/**
	 * Shows one ImageView per entry in links; the view itself is the page key that instantiateItem
	 * returns and destroyItem removes.
	 */
	private class ImagePagerAdapter extends PagerAdapter{


		@Override
		public int getCount() {
			return links.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			// Identity check works because instantiateItem returns the same ImageView it added to
			// the container.
			return view == ((ImageView) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			// Each page decodes its resource sampled against 300 by 300, then resizeImage is
			// called with 600 and the decoded size before the bitmap is shown center-cropped.
			Bitmap bmp=decodeSampledBitmapFromResource(getResources(), Integer.parseInt(links.get(position)), 300, 300);
			Bitmap bitmap=resizeImage(bmp.getWidth(), bmp.getHeight(), 600, bmp);

			ImageView imageView = new ImageView(MainActivityNew.this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageBitmap(bitmap);

			((ViewPager) container).addView(imageView, 0);
			// Tapping any page opens Editor with the sample id under "sample" and FROM_SAMPLE
			// under "key".
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The id is sent as a string, the same form links stores it in.
					bu.putString("sample", ""+sample_photo);
					bu.putInt("key", Constants.FROM_SAMPLE);
					i=new Intent(MainActivityNew.this,Editor.class);
					
					i.putExtras(bu);
					startActivity(i);
				}
			});

			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}

	}
	/**
	 * Override with an empty body, so no ads are set up on this screen.
	 */
	@Override
	public void setAds() {
		
	}
	
	@Override
	public void onColorChanged(int pColor) {
		// Keeps the pick for the next time the picker opens and saves it to preferences.
		color=pColor;
		appPrefs.setColor(pColor);
		
	}
	
}
