/*
 * Home screen of the editor. It applies a saved background color and sets up the menu tiles, three
 * sample pictures and a tile showing the newest camera photo; most tiles start another screen or
 * an outside view. Image choices reach Editor through the shared bundle field, as an "imagePath"
 * or "sample" string plus a "key" source code. Results from the gallery picker and other returning
 * screens arrive in onActivityResult, which turns them into a file path before starting Editor. A
 * color picked in the picker is stored in DataPreference and read back on the next start.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import net.margaritov.preference.colorpicker.ColorPickerDialog;

/**
 * Registers itself as the color picker's listener, so a chosen color arrives in onColorChanged
 * below.
 */
public class MainActivity extends BaseActivity implements  ColorPickerDialog.OnColorChangedListener {

	/**
	 * Request code sent with the gallery pick intent; onActivityResult matches it to read the
	 * picked image.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	
	private LinearLayout camera_layout;
	private Bundle bundle;
	private LinearLayout gallery_layout;
	private LinearLayout donate_layout;
	private LinearLayout rate_us_layout;
	private LinearLayout like_us_layout;
	private LinearLayout share_us_layout;
	private TextView camera_text;
	private TextView galery_text;
	private TextView donate_text;
	private ImageView doodle;
	private ImageView gallery;
	private ImageView camera;
	private ImageView donate;
	private ImageView rateUs;
	private ImageView likeUs;
	private ImageView ShareUs;
	private ImageView theme;
	private LinearLayout theme_layout;
	private Intent intent;
	/**
	 * Starting color handed to the color picker. It is set to white in onCreate and then follows
	 * each pick made in this session; it is not read from preferences.
	 */
	private int color;
	private ImageView recent_image;
	private ImageView sample_1;
	private RelativeLayout main_layout;
	private ImageView sample_2;
	private ImageView sample_3;
	/**
	 * Drawable resource id of the chosen sample, sent to Editor as its decimal string under
	 * "sample".
	 */
	private int sample_photo;
	private ImageView edit_gallery;
	private LinearLayout edit_gallery_layout;
	private TextView editGallery_text;
	private LinearLayout doodle_layout;
	private File folder;
	private DataPreference appPrefs;
	/**
	 * Request code whose result is turned into a file path through a MediaStore lookup, then
	 * opened as a phone-gallery image.
	 */
	private static int RESULT_EDIT_IMAGE = 2;
	private int main_color;
	/**
	 * Path and scaled bitmap of the newest camera photo. Both are loaded once in onCreate and
	 * reused on each checkbox toggle, so the file is not decoded again.
	 */
	private String recent_image_path;
	private Bitmap recent_image_bitmap;
	private CheckBox recent_image_checkbox;
	
	/**
	 * Request code for a camera result whose "data" extra holds a Bitmap.
	 */
	private static final int CAMERA_REQUEST = 1888;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		main_layout = (RelativeLayout) findViewById(R.id.main_lay);
		// to set Default Color
		appPrefs = new DataPreference(this);
	
	
		
		// Runs once after the flag is set: it shows the custom dialog, resets the theme to white
		// and clears the flag. Both branches then apply the stored color.
		if(appPrefs.getNew_version_Alert_flag()){
			
			show_custom_dialog(false);
			
			appPrefs.setColor( Color.WHITE);
			appPrefs.setNew_version_Alert_flag(false);
			
			main_color = appPrefs.getColor();
			main_layout.setBackgroundColor(main_color);
		}else{
			
			main_color = appPrefs.getColor();
			main_layout.setBackgroundColor(main_color);
		}
		
		setAds();
	
	    recent_image_checkbox= (CheckBox) findViewById(R.id.recent_images_checkbox);
	   // The checkbox is restored from preferences before its listener is attached, so this
	   // setChecked does not trigger the handler.
	   if(appPrefs.getRecent_image_flag()){recent_image_checkbox.setChecked(true);}
	   else{recent_image_checkbox.setChecked(false);}
	    
	    recent_image_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Swaps between the cached recent bitmap and the default drawable and remembers
				// the choice. recent_image is only assigned further down, but this handler runs
				// only on user toggles after onCreate has finished.
				if(isChecked){
				
					recent_image.setImageBitmap(recent_image_bitmap);
					appPrefs.setRecent_image_flag(true);
				}
				else{
					recent_image.setImageResource(R.drawable.snoopy);
					appPrefs.setRecent_image_flag(false);
				}
				
			}
		});
	
		
		

		recent_image = (ImageView) findViewById(R.id.recent_imageview);
		setRecent_image_size(recent_image);
		
		try{
		// Called from onCreate on the main thread, runOnUiThread runs the Runnable at once. The
		// path, bitmap and click handler are therefore set before the rest of onCreate goes on,
		// and the catch covers exceptions thrown inside it.
		runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
				 recent_image_path = getRecentCameraImage();
				 // The thumbnail is bounded by the inherited screen size. For example, width 1080
				 // gives (int)(561.6) = 561, and height 1920 gives (int)(1097.1) = 1097.
				 recent_image_bitmap =  Util.getThumbnail( new File( recent_image_path), (int)(width*0.52f), (int)( (height)/1.75 ) );
				
				
				if(recent_image_checkbox.isChecked()){
					recent_image.setImageBitmap(recent_image_bitmap);
				}else{
					recent_image.setImageResource(R.drawable.snoopy);
				}
				
				recent_image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The tile opens the recent photo file only when one was found and the
						// checkbox is ticked. In every other case it opens the default sample
						// drawable.
						if(isRecentImageFound){
							if(recent_image_checkbox.isChecked()){
								bundle.putString( "imagePath", recent_image_path );
								bundle.putInt( "key",Constants.FROM_PHONE_GALLERY );
								intent = new Intent(MainActivity.this,Editor.class);
								intent.putExtras(bundle);
								startActivity(intent);
								
							}
							else{
								sample_photo = R.drawable.snoopy;
								bundle.putString("sample", sample_photo+"");
								bundle.putInt( "key",Constants.FROM_SAMPLE );
								intent = new Intent(MainActivity.this, Editor.class);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
						else{
								sample_photo = R.drawable.snoopy;
								bundle.putString("sample", sample_photo+"");
								bundle.putInt( "key",Constants.FROM_SAMPLE );
								intent = new Intent(MainActivity.this, Editor.class);
								intent.putExtras(bundle);
								startActivity(intent);
						}
						
					}
				});
			}
		});}catch(Exception e){e.printStackTrace();}
	

		camera_layout = (LinearLayout) findViewById(R.id.cam_lay);
		camera_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					intent = new Intent(MainActivity.this, FunnyCamera.class);
					startActivity(intent);
				}catch(Exception e){
					Toast.makeText(MainActivity.this, "Failed to open Camera", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});

		gallery_layout = (LinearLayout) findViewById(R.id.gal_lay);
		gallery_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				 intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				 
					// The result comes back to onActivityResult under RESULT_LOAD_IMAGE.
					startActivityForResult(intent, RESULT_LOAD_IMAGE);

			}
		});

		 edit_gallery_layout = (LinearLayout) findViewById(R.id.edit_gal_lay);
		 edit_gallery_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// Saved edits are looked up first in DCIM/PhotoEditor on external storage,
					// then on removable storage. An empty folder shows the "no image" message. If
					// list() returns null (the path is missing or unreadable), the length check
					// throws and the catch shows the failure toast.
					File folder = new File(Environment.getExternalStorageDirectory().getPath()+"/DCIM/PhotoEditor");
					if (!folder.exists()) {
						folder = new File(Editor.getRemovableStoragePath()+"/PhotoEditor");
					}
					
					String[] allFiles = folder.list();
					if(allFiles.length >0){
						intent = new Intent(MainActivity.this, GalleryManager.class);
						startActivity(intent);
					}else{
						Toast.makeText( MainActivity.this, "Currently you have no Image to Display", Toast.LENGTH_LONG).show();
					}
					
				}catch(Exception e){
					Toast.makeText(MainActivity.this, "Failed to open Gallery", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});

		doodle_layout = (LinearLayout) findViewById(R.id.doodle_lay);
		doodle_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				intent = new Intent(MainActivity.this,
						PaintMainActivity.class);
				startActivity(intent);
			}
		});

		donate_layout = (LinearLayout) findViewById(R.id.donate_lay);
		donate_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the donation page in whatever app handles ACTION_VIEW for web addresses.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				      Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID"));
				startActivity(browserIntent);

			}
		});

		rate_us_layout = (LinearLayout) findViewById(R.id.rate_us_lay);
		rate_us_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=gs.smart.imageeditor");

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				startActivity(intent);

			}
		});

		like_us_layout = (LinearLayout) findViewById(R.id.like_us_lay);
		like_us_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Uri uri = Uri.parse("https://www.facebook.com/examplepage");

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				startActivity(intent);
			}
		});

		// The picker's initial color is white on every start, even when a different theme color
		// was stored.
		color = Color.WHITE;
		theme_layout = (LinearLayout) findViewById(R.id.theme_lay);
		theme_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The alpha slider is hidden and hex input is enabled. The chosen color is
				// delivered to onColorChanged.
				ColorPickerDialog mDialog = new ColorPickerDialog(MainActivity.this,
						 color);
				mDialog.setOnColorChangedListener(MainActivity.this);
				mDialog.setAlphaSliderVisible(false);
				mDialog.setHexValueEnabled(true);
				mDialog.show();
			}
		});

		share_us_layout = (LinearLayout)findViewById(R.id.Share_editor_lay);
		share_us_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
				    // Shares a plain-text invitation through the system chooser. If no app can
				    // take it, the catch shows a toast instead of crashing.
				    Intent share = new Intent(android.content.Intent.ACTION_SEND);
				    share.setType("text/plain");
				   share.putExtra(Intent.EXTRA_TEXT, "Hi Friends, I'm Using this Editor and it's really Awsome for Editing Images."
				   								+" Download this Cool Image Editor from the given link https://play.google.com/store/apps/details?id=gs.smart.imageeditor");

				    startActivity(Intent.createChooser(share, "Share Image"));

				    } catch (Exception e) {
				    Toast.makeText(MainActivity.this, "Error While Sharing Image", Toast.LENGTH_LONG).show();
				    e.printStackTrace();
				    }

			}
		});

		// The bundle is created here, after the handlers above that use it. Those handlers only
		// read it on a click, which comes after onCreate returns. The same bundle is reused for
		// every launch: each launch writes its own "key", and keys from earlier launches stay in
		// it.
		bundle = new Bundle();
		// exit button
		ImageButton cross = (ImageButton) findViewById(R.id.cross_imageview);
		cross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				show_alert_dialog();

			}
		});

		// code to set icon sizes
		ImageView app_icon = (ImageView) findViewById(R.id.editor_menu_btn);
		// The top-pane icon uses a separate inherited sizing helper from the menu icons below.
		setIcon_size_uuperpane_main(app_icon);

		// donate imageview
		donate = (ImageView) findViewById(R.id.donate_imageView);
		setIcon_size(donate);

		// galery imageview
		gallery = (ImageView) findViewById(R.id.gallery_imageView);
		setIcon_size(gallery);

		// camera imageview
		camera = (ImageView) findViewById(R.id.camera_imageView1);
		setIcon_size(camera);

		edit_gallery = (ImageView) findViewById(R.id.editGallery_imageView);
		setIcon_size(edit_gallery);
		
		//doodle
		doodle = (ImageView)findViewById(R.id.doodle_imageView);
		setIcon_size(doodle);
		// rate_us_imageView
		rateUs = (ImageView) findViewById(R.id.rate_us_imageView);
		setIcon_size(rateUs);

		// like_us_imageView
		likeUs = (ImageView) findViewById(R.id.like_us_imageView);
		setIcon_size(likeUs);
		
		ShareUs = (ImageView)findViewById(R.id.Share_editor_imageView);
		setIcon_size(ShareUs);

		// theme_imageView
		theme = (ImageView) findViewById(R.id.theme_imageView);
		setIcon_size(theme);

		// Title size is 3% of the screen width, capped at 36. For example, width 720 gives 21.6,
		// while 1440 would give 43.2 and is capped to 36.
		float size = 0.03f * width;
		if (size > 36.0f) {
			size = 36.0f;
		}
		TextView main_text = (TextView) findViewById(R.id.title);
		main_text.setText(R.string.smart_image_editor_text);
		setTextFontAndSize(main_text, "kberry.ttf", size);

		// Sample image 1
		 sample_1 = (ImageView) findViewById(R.id.sample_imageView1);
		 setSample_image_size(sample_1);
		// Sample thumbnails are scaled from the screen size. For example, 1080x1920 gives
		// (int)(198.5) = 198 by (int)(314.8) = 314.
		sample_1.setImageBitmap(Util.getThumbNail(this,R.drawable.sample_1, 
				 (int)(width/5.44),(int) (height/6.1)));
		
		 sample_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Each sample tile sends its own drawable id with the FROM_SAMPLE key, so Editor
				// loads a resource rather than a file.
				sample_photo = R.drawable.sample_1;
				bundle.putString("sample", sample_photo+"");
				bundle.putInt( "key",Constants.FROM_SAMPLE );
				intent = new Intent(MainActivity.this, Editor.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		
		 // Sample image 2
		 sample_2 = (ImageView) findViewById(R.id.sample_imageView2);
		 setSample_image_size(sample_2);
		 sample_2.setImageBitmap(Util.getThumbNail(this,R.drawable.sample_2,  
				 (int)(width/5.44),(int) (height/6.1)));
		 
		 sample_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					sample_photo = R.drawable.sample_2;
					bundle.putString("sample", sample_photo+"");
					bundle.putInt( "key",Constants.FROM_SAMPLE );
					intent = new Intent(MainActivity.this, Editor.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			});
		 
		 // sample image 3
		 sample_3 = (ImageView) findViewById(R.id.sample_imageView3);
		 setSample_image_size(sample_3);
		 sample_3.setImageBitmap(Util.getThumbNail(this,R.drawable.snoopy, 
				 (int)(width/5.44),(int) (height/6.1)));
		 
		 sample_3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					sample_photo = R.drawable.snoopy;
					bundle.putString("sample", sample_photo+"");
					bundle.putInt( "key",Constants.FROM_SAMPLE );
					intent = new Intent(MainActivity.this, Editor.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			});
		 

	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Back press asks for confirmation through the exit dialog instead of closing the activity
		// at once.
		show_alert_dialog();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		 // Gallery pick. It only runs when the user picked something; a cancelled pick returns a
		 // different result code or null data and is ignored.
		 if ( requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data ) {
			
			Uri selectedImage = data.getData();
			// Asking the MediaStore for its DATA column turns the picked content URI into a file
			// path. Editor receives that path with key 2; a picker that gives no path has nothing
			// to open.
			String picturePath = Util.getPickedImagePath( selectedImage, getContentResolver() );
			if ( picturePath == null ) {
				Toast.makeText(MainActivity.this, "Failed to open Image", Toast.LENGTH_SHORT).show();
				return;
			}
			
			bundle.putString( "imagePath", picturePath );
			bundle.putInt( "key",Constants.FROM_PHONE_GALLERY );
			intent = new Intent(MainActivity.this,Editor.class);
			intent.putExtras(bundle);
			startActivity(intent);
			
		} else if ( requestCode == CAMERA_REQUEST && resultCode == RESULT_OK
				&& null != data ) {
				
				// A camera result is used only when its intent carries an action. The returned
				// Bitmap is written out by getCameraImagePath, and the resulting path is sent to
				// Editor with the FROM_CAMERA key.
				String action = data.getAction(); 
				if ( action != null ) 
				    { 
	
				       Bitmap camera_image = (Bitmap) data.getExtras().get( "data" );
				       
				       String camera_image_path = getCameraImagePath(camera_image);
				       
				       bundle.putString( "imagePath", camera_image_path);
				       bundle.putInt( "key",Constants.FROM_CAMERA );
						intent = new Intent(MainActivity.this,Editor.class);
						intent.putExtras(bundle);
					    startActivity(intent);
				       
				    }


	} 
		
		// edit image called
		
		 if ( requestCode == RESULT_EDIT_IMAGE && resultCode == RESULT_OK
					&& null != data ) {
				
				// This check is a separate if, not part of the chain above. The path is read
				// inline from the DATA column of the first row the MediaStore query returns.
				Uri selectedImage = data.getData();
				String[] filePathColumn = {
						android.provider.MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(
						selectedImage, filePathColumn, null, null, null );
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0] );
				String picturePath = cursor.getString(columnIndex );
				cursor.close();
				
				bundle.putString( "imagePath", picturePath );
				bundle.putInt( "key",Constants.FROM_PHONE_GALLERY );
				intent = new Intent(MainActivity.this,Editor.class);
				intent.putExtras(bundle);
				startActivity(intent);
		} 
		
	}

	@Override
	public void onColorChanged(int pColor) {

		// Stores the new color in three places: as the picker's next starting color, as the
		// current background, and in preferences so the next onCreate applies it.
		color = pColor;
		main_layout.setBackgroundColor(pColor);
		appPrefs.setColor(pColor);
		
	}

}
