/*
 * Shows the pictures saved in the editor's output folder as a list beside a large preview, and
 * lets the user delete, share or open the selected one in the editor. onCreate lists the folder
 * once into allFiles, and the list adapter, the preview and the three buttons all index that same
 * array through pos, so a list position and allFiles[pos] name the same file. imgPath follows the
 * preview and is what the edit button hands to Editor. After a delete the activity restarts itself
 * so the folder is listed afresh.
 */
package gs.app.manager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.adapter.GalleryAdapter;
import gs.app.imageviewhelperclasses.GenericView;
import gs.app.slidingmenu.CollapseAnimation;
import gs.app.slidingmenu.ExpandAnimation;
import gs.app.slidingmenu.SlidingMenu;
import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartimageeditor.Editor;
import gs.app.utilities.Constants;
import gs.app.utilities.Util;
import gs.photo.editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GalleryManager extends BaseActivity {

	/* This activity is used to Open and view images saved Locally on device */

	private String[] allFiles;
	private File folder;
	private ImageView img = null;
	private Bitmap display = null;
	private DisplayMetrics metrics;
	private Bundle bundle;
	/**
	 * Index into allFiles of the picture chosen in the list; it stays 0 until a tap, which matches
	 * the first file shown at start.
	 */
	private int pos = 0;
	private ArrayList<String> images_list = null;
	private GalleryAdapter gallery_adapter = null;
	private String imgPath = "";
	private SlidingMenu menu;
	/**
	 * Starts true, so the first tap on the menu button takes the collapse branch.
	 */
	private boolean isExpanded = true;
	private RelativeLayout slidingLayout;
	public static boolean gallery_flag = false;

	private String imageFile = "";

	/********************************************* Android Life Cycle Callbacks methods **********************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.apps_gallery);
		bundle = new Bundle();
		overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);
		slidingLayout=(RelativeLayout)findViewById(R.id.slidinglayout);

		setAds();

		try {
			
			((TextView) findViewById(R.id.title)).setText(R.string.smart_gallery_text);
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			ImageButton exit = (ImageButton) findViewById(R.id.cancel);
			exit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
	
			// The primary external storage folder is tried first; when it is absent the
			// removable-storage folder is used without a further existence test, and if that
			// cannot be listed either, list() gives null and the first use below throws into the
			// catch, which shows the toast.
			folder = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + "PhotoEditor");
			 if(!folder.exists())
	         {
	         	folder = new File(getRemovableStoragePath() + "/" + "PhotoEditor");
	         	
	         }

			/* Assigning all files of the folder to a String Array, newest first */
			allFiles = folder.list();
			// Arrays.asList is a view over the array, so reversing the list reverses allFiles
			// itself; that keeps allFiles, images_list and the adapter rows in one order.
			List<String> imagesList = Arrays.asList(allFiles);
			Collections.reverse(imagesList);
	
			images_list = new ArrayList<String>();
	
			/* Adding all files into an ArrayList */
			for (int i = 0; i < allFiles.length; i++) {
				images_list.add(allFiles[i]);
			}
	
			img = (GenericView) findViewById(R.id.image);			
			setImageViewTouchListener(img);	
			menu = new SlidingMenu(this);
			menu.setMenu("gallery");
			
			findViewById(R.id.addtext_menu_btn).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Each tap flips isExpanded and either hides the sliding layout with a
					// collapse animation or shows it with an expand one; the animation objects are
					// only constructed, never kept.
					if (isExpanded) {
						isExpanded = false;
						slidingLayout.setVisibility(View.GONE);
						@SuppressWarnings("unused")
						CollapseAnimation collapseAnimation = new CollapseAnimation(menu.getSlidingPanel(), menu.getPanelWidth(),
								TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
					} else {
						isExpanded = true;
						slidingLayout.setVisibility(View.VISIBLE);
						@SuppressWarnings("unused")
						ExpandAnimation expandAnimation = new ExpandAnimation(menu.getSlidingPanel(), menu.getPanelWidth(),
								TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, "", 0);
					}
				}
			});
			
			gallery_flag = true;
			/* Custom Adapter for ListView */
			gallery_adapter = new GalleryAdapter(GalleryManager.this, R.id.image, images_list, folder);
			gallery_adapter.setNotifyOnChange(true);
	
			/* Adding custom adapter to ListView */
			ListView gallery_listview = (ListView) findViewById(R.id.gallery_list);
			gallery_listview.setAdapter(gallery_adapter);
	
			/* Intializing the ImageView with the image of first index */
			if (allFiles.length > 0) {
	
				// The first picture is decoded straight into the view and not kept in display, so
				// the first list tap has nothing to recycle; imgPath is set here so edit works
				// before any tap.
				img.setImageBitmap(BitmapFactory.decodeFile(folder + "/" + allFiles[0]));
				imgPath = folder + "/" + allFiles[0];
			}
	
			/* OnItemClick Listener to get index of item clicked */
			gallery_listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
	
					// The bitmap decoded on the previous tap is recycled before the next one is
					// decoded, so only one list-selected bitmap is held at a time.
					if (display != null && !display.isRecycled()) {
						display.recycle();
					}
					pos = position;
					imgPath = folder + "/" + allFiles[position];
					display = BitmapFactory.decodeFile(folder + "/" + allFiles[position]);
					// Resetting the matrix sets it to identity, so the new picture does not start
					// from the previous one's transform.
					img.getImageMatrix().reset();
					img.setImageBitmap(display);
					img.invalidate();
				}
			});
		}
		 catch (Exception e) {
				Toast.makeText(GalleryManager.this, "Unable to Open Gallery", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		
		// A separate try block, so the delete, share and edit buttons are still wired when listing
		// the folder failed above.
		try {
		/**************************** Delete Image from Gallery *****************************************/
	
		ImageButton delete = (ImageButton) findViewById(R.id.delete_image_btn);
		setIcon_size_editor(delete);
		delete.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
	
				try {
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(GalleryManager.this);
					myAlertDialog.setTitle("Delete Selected Picture");
					myAlertDialog.setMessage("Confirm Delete?");
	
					myAlertDialog.setPositiveButton("Confirm", new android.content.DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
	
							// With no saved images there is no selected file to delete.
							if (allFiles == null || pos >= allFiles.length) {
								Toast.makeText(GalleryManager.this, "File Not Deleted", Toast.LENGTH_SHORT).show();
								return;
							}
							/* Deleting the Image with its Path From Disk */
							File file = new File(Environment.getExternalStorageDirectory().getPath()
									+ "/DCIM/PhotoEditor/" + allFiles[pos]);
							
							if(!file.exists())
							{
								file = new File(getRemovableStoragePath() + "/PhotoEditor/" + allFiles[pos]);
							}
							imageFile= file.getPath();
							
							boolean deleted = file.delete();
							// On success the media scanner is asked to rescan the removed path so
							// the media store catches up, then the activity is finished and
							// started again with its own intent, which re-lists the folder and
							// resets pos to 0.
							if (deleted) {
	
								/* Notifying gallery that it should update */
								MediaScannerConnection.scanFile(GalleryManager.this, new String[] { imageFile }, null,
										new MediaScannerConnection.OnScanCompletedListener() {
	
											@Override
											public void onScanCompleted(String path, Uri uri) {
												Log.i("Path Scnanned", String.format("Scanned path %s -> URI = %s", path, uri.toString()));
											}
										});
	
								Toast.makeText(GalleryManager.this, "File Deleted", Toast.LENGTH_SHORT).show();
								Intent intent = getIntent();
								finish();
								startActivity(intent);
							} else {
	
								Toast.makeText(GalleryManager.this, "File Not Deleted", Toast.LENGTH_SHORT).show();
							}
						}
					});
	
					myAlertDialog.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Just Canceled without performing any action
	
						}
					});
					myAlertDialog.show();
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	
		ImageButton share = (ImageButton) findViewById(R.id.share_image_btn);
		setIcon_size_editor(share);
		share.setOnClickListener(new OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				try {
					
					// Only the bare file name is passed, not the folder; with no files allFiles is
					// null or pos is out of range, and the exception shows the error toast.
					Util.shareImage(GalleryManager.this, allFiles[pos]);
					
				} catch (Exception e) {
					Toast.makeText(GalleryManager.this, "Error While Sharing Image", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
	
		/*********************************************** Edit Image from Gallery **********************************************/
	
		ImageButton edit = (ImageButton) findViewById(R.id.edit_image_btn);
		setIcon_size_editor(edit);
		edit.setOnClickListener(new OnClickListener() {
	
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
	
				// The path and the FROM_EDITOR_GALLERY key travel in the activity's one bundle;
				// this activity finishes right after starting Editor.
				bundle.putString("imagePath", imgPath);
				bundle.putInt("key", Constants.FROM_EDITOR_GALLERY);
				Intent intent = new Intent(GalleryManager.this, Editor.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	@Override
	public void onBackPressed() {

		// The default back handling finishes the activity through the override below, which plays
		// the flip transition; the following finish call repeats that.
		super.onBackPressed();
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish so the exit uses the flip animations instead of the entry pair
		// from onCreate.
		overridePendingTransition(R.anim.righttoleft_flip, R.anim.lefttoright_flip);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// References to the view and the last decoded bitmap are dropped and a collection is
		// requested; the bitmap is not recycled here.
		img = null;
		display = null;
		System.gc();
	}

}
