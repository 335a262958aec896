/*
 * Shows a live camera screen where stickers can be placed over the preview, then takes a photo and
 * opens Editor with it. onCreate puts a CameraPreview underneath an inflated control layout that
 * holds a PhotoSortrView sticker layer, the flash and camera-switch buttons, and two sliding
 * panels: the sticker categories and the stickers of one category. The static flags record which
 * camera is active and which panel is open, and onBackPressed and the panel buttons move between
 * these states. The shutter button autofocuses and takes a JPEG, which is mirrored for the front
 * camera. An ImageSave task then resizes the photo, snapshots the sticker layer, passes both to
 * combineImages and starts Editor.
 */
package gs.app.smartcamera;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.adapter.StickerItemsAdapter;
import gs.app.manager.MenuManager;
import gs.app.slidingmenu.CollapseAnimation;
import gs.app.slidingmenu.ExpandAnimation;
import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartimageeditor.Editor;
import gs.app.utilities.Constants;
import gs.app.utilities.Util;
import gs.photo.editor.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

@SuppressLint("DrawAllocation")
public class FunnyCamera extends BaseActivity{
	private ImageButton buttonTakePicture;
	/**
	 * Nothing in this class assigns these, so compressImages only turns off their drawing caches
	 * when some other code has set them.
	 */
	private ImageView view = null, frameview = null;
	
	private int width=0, height=0;
	
	private LayoutInflater controlInflater = null;
	private CameraPreview cameraPreview = null;
	
	/**
	 * Request code for the gallery pick started by the custom sticker button; onActivityResult
	 * acts only on results carrying this code.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private Bitmap backgroundBitmap = null, overlay = null;
	private Bundle bundle = null;
	private TextView topBar_text;
	private RelativeLayout sliding_layout_stickers_items, sliding_layout;
	private ImageButton flash;
	private CameraUtil camUtil;
	private ListView content_list;
	/**
	 * These flags are public and static, so they are shared by every instance and readable from
	 * other classes. camera_flag is true while the front camera is active. sticker_dialog_tag
	 * means the category panel is open, and sticker_dialog_hat_tag means a category's sticker list
	 * is open.
	 */
	public static boolean flash_flag=true, camera_flag = false, sticker_dialog_tag=false, sticker_dialog_hat_tag=false;
	/**
	 * Stays null until the user switches cameras; until then the camera owned by cameraPreview is
	 * the one used for preview and capture.
	 */
	private Camera cam = null;
	private ProgressDialog prog;
	private StickerItemsAdapter contentAdapter;
	private ArrayList<String> sticker_items = null;
	private Intent intent = null;
	private PhotoSortrView photoSorter;
	
	/**
	 * Highlight colour painted on a button on ACTION_DOWN; trnsprnt_clr puts the plain background
	 * back on ACTION_UP.
	 */
	final int clr=Color.rgb(97,145,244);
	final int trnsprnt_clr=Color.TRANSPARENT;
	
	private MenuManager menu;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);
		
		// The static flags are reset on each creation so that a camera or panel state left by an
		// earlier instance does not carry over.
		flash_flag=true;
		camera_flag=false;
		sticker_dialog_tag=false;
		sticker_dialog_hat_tag=false;
		
		bundle = new Bundle();
		try {
			prog = new ProgressDialog(FunnyCamera.this);
			prog.setMessage("Saving...");
			prog.setIndeterminate(true);
			prog.setCancelable(false);
			// The order matters. The preview becomes the content view first, the control layout is
			// then added over it, and only after that can take_save_picture find the shutter
			// button in the inflated layout.
			addCameraView();
			addXMLView();
			take_save_picture();
		} catch (Exception e) {
			showToast("Failed in loading Camera");
			e.printStackTrace();
		}
	}
	
	public void addCameraView() {
		try {
			// setContentView replaces any earlier content, so the preview must be set before
			// addXMLView layers the controls with addContentView.
			cameraPreview = new CameraPreview(this, "manualMode");
			setContentView(cameraPreview);
		} catch (Exception e) {
			showToast("Failed to get Camera");
			e.printStackTrace();
		}
	}
	
	@SuppressLint({ "NewApi", "InflateParams" })
	public void addXMLView() {
		try {
			controlInflater = LayoutInflater.from(getBaseContext());
			View viewControl = controlInflater.inflate(R.layout.funnycamera, null);
			ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// addContentView stacks the full-screen control layout on top of the camera preview
			// rather than replacing it.
			this.addContentView(viewControl, layoutParamsControl);
		} catch (Exception e) {
			showToast("Failed to Load XML");
			e.printStackTrace();
		}

		try {
			photoSorter = (PhotoSortrView)	this.findViewById(R.id.photoSorter);
		} catch (Exception e) {
			showToast("Failed to Load Image in ImageView");
			e.printStackTrace();
		}	
		
		// cam is still null at this point. Java passes the reference by value, so later
		// assignments to the field do not reach the CameraUtil through this argument.
		camUtil = new CameraUtil(this, cameraPreview, cam);
		
		setAds();
		
		sliding_layout = (RelativeLayout)findViewById(R.id.slidingPanel);
		sliding_layout_stickers_items = (RelativeLayout)findViewById(R.id.slidingPanel_hats);
		topBar_text = (TextView)findViewById(R.id.title_hats);
		content_list = (ListView)findViewById(R.id.list_sticker);
		
		
		sticker_items = new ArrayList<String>();
		sticker_items.add("Hats & Caps"); sticker_items.add("Eyes & Glasses"); sticker_items.add("Hair"); sticker_items.add("Beard & Mustache"); sticker_items.add("Signs & Symbols"); 
		sticker_items.add("Love"); sticker_items.add("Christmas"); sticker_items.add("Friends Forever"); sticker_items.add("Celebrations");
		setMenu_contents(sticker_items);
		
		flash = (ImageButton)findViewById(R.id.manual_flash);
		setIcon_size_camera(flash);
		flash.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_MASK strips the pointer-index bits, so multi-touch events still compare
				// equal to the plain action constants.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						try {
							// This listener only reads flash_flag; CameraUtil flips it.
							if (flash_flag) {
								camUtil.flashOn();
								flash.setBackgroundResource(R.drawable.ico_flash_on);
							} else if (!flash_flag)  {
								camUtil.flashOff();
								flash.setBackgroundResource(R.drawable.ico_flash_off);
							 }
						} catch (Exception e) {
							showToast("Failed to on Flash");
							e.printStackTrace();
						}
					break;
				}
				return true;
			}
		});
		
		// The flash button starts hidden and disabled and is shown only when the package manager
		// reports a camera flash.
		flash.setEnabled(false); flash.setVisibility(View.INVISIBLE);
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			flash.setEnabled(true); flash.setVisibility(View.VISIBLE);
		} else System.out.println("System has no Flash");
		
		final ImageButton frontCam = (ImageButton)findViewById(R.id.manual_frontCam);
		setIcon_size_camera(frontCam);
		frontCam.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						frontCam.setBackgroundColor(clr);
					break;
				
					case MotionEvent.ACTION_UP:
						frontCam.setBackgroundColor(trnsprnt_clr);
						try {
							{
								// camera_flag false means the back camera is live, so this branch
								// switches to the front camera; the else branch switches back.
								if (!camera_flag) {
									// The camera that is actually running is stopped, its preview
									// callback is cleared and it is released before another is
									// opened. After the first switch that is cam; before it, the
									// preview's own camera.
									if(cam!=null){
										cam.stopPreview();
										cam.setPreviewCallback(null);
										cam.release();
										cam = null;									
										cameraPreview.setPreviewFlag(false);
									}else{
										cameraPreview.getCamera().stopPreview();
										cameraPreview.getCamera().setPreviewCallback(null);
										cameraPreview.getCamera().release();
										cameraPreview.setPreviewFlag(false);
									}
									// The front camera gets no flash button; GONE also removes it
									// from layout.
									flash.setEnabled(false); flash.setVisibility(View.GONE);
									cam = camUtil.openFrontFacingCamera();
									camera_flag = true;
								} else {
									if(cam!=null){
										cam.stopPreview();
										cam.setPreviewCallback(null);
										cam.release();
										cam = null;									
										cameraPreview.setPreviewFlag(false);
									}else{
										cameraPreview.getCamera().stopPreview();
										cameraPreview.getCamera().setPreviewCallback(null);
										cameraPreview.getCamera().release();
										cameraPreview.setPreviewFlag(false);
									}
									// Switching back always makes the flash button visible again,
									// without the feature check done at start-up.
									flash.setEnabled(true); flash.setVisibility(View.VISIBLE);
									cam = camUtil.openBackFacingCamera();									
									camera_flag = false;									
								}
							}
						} catch (Exception e) {
							showToast("Failed to open Camera");
							e.printStackTrace();
						}
					break;
				}
				return true;
			}
		});
		
		// Like the flash button, the switch button is shown only if the device reports a front
		// camera.
		frontCam.setEnabled(false); frontCam.setVisibility(View.INVISIBLE);
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			frontCam.setEnabled(true); frontCam.setVisibility(View.VISIBLE);
		} else System.out.println("System has no Front Camera");
	}
	
	/**
	 * Moves from the category panel to one category's sticker list. Setting hat_tag true and
	 * dialog_tag false makes Back return to the categories instead of closing everything. The
	 * adapter gets `size` rows and `total_num_of_stickers`; in every shown call the total is three
	 * times the rows, for example 5 rows and 15 stickers for hats.
	 */
	private void setSticker_category_items(int category, String title, int size, int total_num_of_stickers, boolean tag) {
		sticker_dialog_hat_tag = true; sticker_dialog_tag = false;
		sliding_layout_stickers_items.setVisibility(View.VISIBLE);
		topBar_text.setText(title);
		
		if(tag){
			ArrayList<String> all_images = new ArrayList<String>();
			// Only the length of this list is used here; its entries are empty placeholders, one
			// per row.
			for(int i=0; i<size; i++) all_images.add("");
			contentAdapter = new StickerItemsAdapter(FunnyCamera.this, R.id.icon, all_images, photoSorter, sliding_layout, sliding_layout_stickers_items, menu, category, total_num_of_stickers, "camera");
			content_list.setAdapter(contentAdapter);
		}
		
		// The animation objects are not kept, so whatever these two lines do happens in their
		// constructors: the category panel slides out and the item panel slides in.
		new CollapseAnimation(menu.getSlidingPanel(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		new ExpandAnimation(menu.getSlidingPanel_hats(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, "home", 0);
	}
	
	/**
	 * Builds the category menu. The click handler matches on the label text, not the position, so
	 * reordering sticker_items keeps each mapping, and a label with no matching branch does
	 * nothing.
	 */
	private void setMenu_contents(final ArrayList<String> menu_items) {
		
		menu = new MenuManager(this);
		menu.setMenu(menu_items, "home");
		
		menu.getMenuListView().setOnItemClickListener(new OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The shown title can differ from the menu label, as "Hair" opens with the title
				// "Hairs".
				if(menu_items.get(position).equals("Hats & Caps")) setSticker_category_items(R.drawable.hat, "Hats & Caps", 5, 15, true);    
				else if(menu_items.get(position).equals("Eyes & Glasses")) setSticker_category_items(R.drawable.eyewear, "Eyes & Glasses", 6, 18, true);
				else if(menu_items.get(position).equals("Hair")) setSticker_category_items(R.drawable.hair, "Hairs", 5, 15, true);
				else if(menu_items.get(position).equals("Beard & Mustache")) setSticker_category_items(R.drawable.beard, "Beard & Mustache", 6, 18, true);
				else if(menu_items.get(position).equals("Signs & Symbols")) setSticker_category_items(R.drawable.sign, "Signs & Symbols", 11, 33, true);
				else if(menu_items.get(position).equals("Love")) setSticker_category_items(R.drawable.love, "Love", 10, 30, true);
				else if(menu_items.get(position).equals("Christmas")) setSticker_category_items(R.drawable.christmas, "Christmas", 11, 33, true);
				else if(menu_items.get(position).equals("Friends Forever")) setSticker_category_items(R.drawable.bff, "Friends Forever", 5, 15, true);
				else if(menu_items.get(position).equals("Celebrations")) setSticker_category_items(R.drawable.celebration, "Celebrations", 13, 39, true);
			}	
		});
		
		final ImageButton stickers = (ImageButton)findViewById(R.id.sticker_btn);
		setIcon_size_camera(stickers);
		// Returning true for ACTION_DOWN is what lets the listener receive the later ACTION_UP,
		// where the category panel is actually opened.
		stickers.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						stickers.setBackgroundColor(clr);
					break;
					
					case MotionEvent.ACTION_UP:
						stickers.setBackgroundColor(trnsprnt_clr);
						// Marks the category panel open so that Back closes it.
						sticker_dialog_tag = true;
						sliding_layout.setVisibility(View.VISIBLE);
						new ExpandAnimation(menu.getSlidingPanel(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, "home", 0);
					break;
				}
				return true;
			}
		});
		
		final ImageButton custom_sticker = (ImageButton)findViewById(R.id.user_sticker);
		setIcon_size_camera(custom_sticker);
		custom_sticker.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						custom_sticker.setBackgroundColor(clr);
						break;
					
					case MotionEvent.ACTION_UP:
						custom_sticker.setBackgroundColor(trnsprnt_clr);
						Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// The picked image comes back through onActivityResult under
						// RESULT_LOAD_IMAGE.
						startActivityForResult(intent, RESULT_LOAD_IMAGE);
					break;
				}
				return true;
			}
		});
		
		ImageButton exit_sticker_list = (ImageButton)findViewById(R.id.cancel_sticker);
		// Closes the category panel and clears its flag, matching what onBackPressed does in the
		// same state.
		exit_sticker_list.setOnClickListener(new OnClickListener() {
			@Override
		    public void onClick(View v) {
				sticker_dialog_tag = false;
				sliding_layout.setVisibility(View.INVISIBLE);
				new CollapseAnimation(menu.getSlidingPanel(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		    } 
		});
		
		ImageButton back_hats = (ImageButton)findViewById(R.id.back);
		// Goes from a sticker list back to the categories, the same as Back in that state.
		back_hats.setOnClickListener(new OnClickListener() {
			@Override
		    public void onClick(View v) {
				sticker_dialog_tag = true;
				sticker_dialog_hat_tag = false;
				sliding_layout_stickers_items.setVisibility(View.INVISIBLE);
				new CollapseAnimation(menu.getSlidingPanel_hats(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				new ExpandAnimation(menu.getSlidingPanel(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, "home", 0);
		    } 
		});
		
		ImageButton exit_hats = (ImageButton)findViewById(R.id.cancel_hats);
		// Closes both panels and clears both flags, so the next Back leaves the activity. Only the
		// item panel gets a collapse animation; the category panel is just hidden.
		exit_hats.setOnClickListener(new OnClickListener() {
			@Override
		    public void onClick(View v) {
				sticker_dialog_tag = false;
				sticker_dialog_hat_tag = false;
				sliding_layout.setVisibility(View.INVISIBLE);
				sliding_layout_stickers_items.setVisibility(View.INVISIBLE);
				new CollapseAnimation(menu.getSlidingPanel_hats(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		    } 
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// A D-pad centre press goes to the sticker layer and is consumed; every other key keeps
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			photoSorter.trackballClicked();
			ret = true;
		} else ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	/**
	 * True while the front camera is active.
	 */
	public boolean getCameraFlag() { return camera_flag;} 
	
	@Override
	public void onBackPressed() {
		if(sticker_dialog_tag){
			sticker_dialog_tag = false;
			sliding_layout.setVisibility(View.INVISIBLE);
			new CollapseAnimation(menu.getSlidingPanel(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		}else if(sticker_dialog_hat_tag){
			sticker_dialog_tag = true;
			sticker_dialog_hat_tag = false;
			sliding_layout_stickers_items.setVisibility(View.INVISIBLE);
			new CollapseAnimation(menu.getSlidingPanel_hats(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			new ExpandAnimation(menu.getSlidingPanel(), menu.getPanelWidth(), Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, "home", 0);
		}else{
			super.onBackPressed();
			photoSorter.unloadImages();
			finish();
		}
	}
	
	/**
	 * Null until the first camera switch; callers must then use the preview's camera.
	 */
	public Camera getCam() {return cam;}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a different request code or a missing intent is ignored. A path that
		// cannot be resolved shows a toast and returns before the sticker layer is touched.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String picturePath = Util.getPickedImagePath(selectedImage, getContentResolver());
			if (picturePath == null) { showToast("Failed to load Custom image"); return; }
			try{
				photoSorter.init(FunnyCamera.this, 0, false, picturePath);
				photoSorter.loadImages(FunnyCamera.this);
			}catch(Exception e){ showToast("Failed to load Custom image"); e.printStackTrace();}
		}
	}
	
	private void take_save_picture() {
		// The shutter and raw callbacks do nothing; all the work is in the JPEG callback.
		final ShutterCallback myShutterCallback = new ShutterCallback() {
			@Override
			public void onShutter() {
			}
		};
		
		final PictureCallback myPictureCallback_RAW = new PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
			}
		};
		
		final PictureCallback myPictureCallback_JPG = new PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				try {
					// The previous background is passed to recycle before a new picture replaces
					// it, so repeated shots do not keep old bitmaps.
					recycle(backgroundBitmap);
					// Without data there is no picture to combine, so nothing more is done.
					if(data==null) { Toast.makeText(FunnyCamera.this, "Cannot Take Picture", Toast.LENGTH_SHORT).show(); return; }
					else backgroundBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					
					// Only a picture from the front camera is flipped; the back camera's are
					// kept as taken.
					if(camera_flag){
						// mirror the picture horizontally
						try {
							// Scaling x by -1 mirrors the picture: a pixel at x = 0 ends up at x =
							// width - 1, and the size stays the same. With the filter flag set to
							// true, the pixels are smoothed as they are copied.
							Matrix matrix = new Matrix();
							matrix.preScale(-1.0f, 1.0f);
							backgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), matrix, true);
						} catch (Exception e) {
							showToast("Error while Fliping Front Cam image"); e.printStackTrace();
						}				
					}
					// The (Object) cast makes execute receive an array holding one null, not a
					// null array. Resizing, snapshotting and combining then run off the main
					// thread.
					new ImageSave().execute((Object) null);
				} catch (Exception e) {
					FunnyCamera.this.showToast("Failed to get Image from Camera");
					e.printStackTrace();
				}
			}	
		};
		
		buttonTakePicture = (ImageButton) findViewById(R.id.save_image);
		setIcon_size_editor(buttonTakePicture);
		buttonTakePicture.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						buttonTakePicture.setBackgroundColor(clr);
					break;
					
					case MotionEvent.ACTION_UP:
						buttonTakePicture.setBackgroundColor(trnsprnt_clr);
						// Focus is asked of whichever camera is live: cam after a switch,
						// otherwise the preview's own camera.
						if(cam!=null){
							cam.autoFocus(new AutoFocusCallback() {
								@Override
								public void onAutoFocus(boolean success, Camera camera) {
									// Both branches take the picture, so a failed autofocus still
									// produces a shot. The camera is chosen again inside the
									// callback.
									if (success) {
										if (cam != null) cam.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
										else cameraPreview.getCamera().takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
									} else {
										if (cam != null) cam.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
										else cameraPreview.getCamera().takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
									}	
								}
							});
						}else{
							cameraPreview.getCamera().autoFocus(new AutoFocusCallback() {
								@Override
								public void onAutoFocus(boolean success, Camera camera) {
									if (success) {
										if (cam != null) cam.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
										else cameraPreview.getCamera().takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
									} else {
										if (cam != null) cam.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
										else cameraPreview.getCamera().takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
									}	
								}
							});
						}						
					break;
				}
				return true;
			}
		});
	}

	/**
	 * The width and height are read before resizing and then reused for the overlay, so
	 * resizeImage gets the same target for the photo and the sticker layer. Any exception is only
	 * printed, and ImageSave goes on to combine whatever bitmaps the fields hold.
	 */
	private void compressImages() {
		try {
			double width = (double) backgroundBitmap.getWidth();
			double height = (double) backgroundBitmap.getHeight();
			
			backgroundBitmap = resizeImage(width, height, backgroundBitmap);
			ByteArrayOutputStream main = new ByteArrayOutputStream();
			// PNG is lossless, so Android ignores the quality argument: 100 here and 0 below give
			// the same output.
			backgroundBitmap.compress(Bitmap.CompressFormat.PNG, 100, main);
			
			recycle(overlay);
			
			// The drawing cache has to be enabled before getDrawingCache returns a snapshot of the
			// sticker layer as it is drawn on screen.
			this.photoSorter.setDrawingCacheEnabled(true);
			overlay = this.photoSorter.getDrawingCache();
			overlay = resizeImage(width, height, overlay);
			ByteArrayOutputStream over = new ByteArrayOutputStream();
			overlay.compress(Bitmap.CompressFormat.PNG, 0, over);
			
			if (view != null) view.setDrawingCacheEnabled(false);
			if (frameview != null) frameview.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getScreenWidth() {return width;}
	public int getScreenHeight() {return height;}

	/**
	 * Only shows the message; the camera, its preview and the bitmaps stay, so the user can go on
	 * after an error. They are dropped in onDestroy.
	 */
	public void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	private void clearAll() {
		// The isRecycled checks keep a bitmap from being recycled twice. The references are then
		// nulled, and the gc calls only ask the runtime to collect.
		if (backgroundBitmap != null) if (!backgroundBitmap.isRecycled()) backgroundBitmap.recycle();
		if (overlay != null)	if (!overlay.isRecycled()) overlay.recycle();
		backgroundBitmap = null;
		overlay = null;
		view = null;
		frameview = null;
		controlInflater = null;
		cameraPreview = null;
		cam = null;
		sticker_items = null;
		prog = null;
		intent = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	public void finish() {
		// The flip transition is set right after super.finish so that it applies to leaving this
		// screen, both on Back and after a save.
		super.finish();
		overridePendingTransition(R.anim.righttoleft_flip, R.anim.lefttoright_flip);
	}
	
	@Override
	protected void onDestroy() {
		// clearAll runs before super.onDestroy, inside the same try block.
		try {
			clearAll();
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A raw AsyncTask. onPreExecute and onPostExecute run on the main thread around
	 * doInBackground, so the cancel-proof progress dialog stays up for the whole save.
	 */
	class ImageSave extends AsyncTask {
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prog.show();
		}
 
		@Override
		protected Object doInBackground(Object... params) {
			compressImages();
			// Needs backgroundBitmap and overlay to have been set by compressImages just before
			// it.
			finalBitmap_temp = combineImages(backgroundBitmap, overlay);
			return null;
		}
 
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			prog.dismiss();

			// The bundle marks the hand-off as coming from the camera under "key". Sticker images
			// are unloaded and this screen finishes before Editor starts.
			bundle.putInt("key", Constants.FROM_CAMERA);
			photoSorter.unloadImages();
			finish();
			intent = new Intent(FunnyCamera.this, Editor.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
