/*
 * Runs a finger-painting screen. Strokes are drawn onto an off-screen bitmap that is layered over
 * an optional photo, and the result can be saved as a PNG. onCreate builds the views and
 * listeners. The side list, the options menu and the colour picker all change one shared Paint
 * (colour, width, xfermode, alpha, mask filter) and the eraser flag. MyView reads that Paint on
 * every touch and draw. Saving runs as a task: the images are merged on the UI thread, written on
 * a worker, then the user is told the outcome and the screen closes. save_flag records unsaved
 * strokes so that leaving can ask for confirmation.
 */
package gs.app.smartdoodle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.adapter.EditorMenuAdapter;
import gs.app.adapter.PaintPhotoPickerAdapter;
import gs.app.helperclasses.StorageHelper;
import gs.app.manager.MenuManager;
import gs.app.slidingmenu.CollapseAnimation;
import gs.app.slidingmenu.ExpandAnimation;
import gs.app.slidingmenu.SlidingMenu;
import gs.app.utilities.Util;
import gs.photo.editor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class PaintMainActivity extends GraphicsActivity implements
		ColorPickerDialog.OnColorChangedListener {

	private ImageButton cross;

	/**
	 * Pixel height of the drawing view, set in onSizeChanged and reused by clearCanvas. It is
	 * separate from height, which holds the display height.
	 */
	int hieght;
	/**
	 * Tool last picked from the side list or eraser button; null until one is picked.
	 * onColorChanged reads it to reapply that tool's paint settings; while it is null, only the
	 * colour changes.
	 */
	tools selectedtool;
	private Paint mPaint;
	/**
	 * Starting stroke width. It matches the "12" entry at index 4 of brush_size_list, which
	 * setSize_Menu_contents marks as selected.
	 */
	private float BRUSH_SIZE = 12;

	/**
	 * backgroundImage is the photo shown under the strokes. comboBitmap is the merged image that
	 * onPreExecute builds and doInBackground writes.
	 */
	private Bitmap backgroundImage, comboBitmap;

	private ProgressDialog prog;

	private ImageView menu_btn;
	private RelativeLayout menu_layout_left;

	/**
	 * Pixel width of the drawing view, written in onSizeChanged and read by clearCanvas.
	 */
	int widht;

	private MyView mDrawingObject;
	private int mColor;
	private MaskFilter mEmboss;
	private MaskFilter mBlur;
	/**
	 * Display size in pixels, read from DisplayMetrics in onCreate. It sizes the toolbar icons and
	 * the title text.
	 */
	private int width = 0, height = 0;
	private SlidingMenu menu_options;
	/**
	 * Request code for the gallery pick, matched again in onActivityResult.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private ArrayList<String> main_menu_icons_left = null;
	private ArrayList<Integer> main_menu_text_left = null;
	private EditorMenuAdapter main_menu_adapter_left = null;
	/**
	 * Starts true because the left panel is visible on launch. Each press of menu_btn flips it.
	 */
	private boolean isExpanded_main_menu = true;

	private ImageView paint_user_imageview;
	private RelativeLayout sliding_layout_size;
	/**
	 * True while the brush-size drawer is open. The menu toggle uses it to hide and restore that
	 * drawer together with the left panel.
	 */
	private Boolean animate_flag = false;
	private MenuManager menu;
	/**
	 * Snapshot of the stroke bitmap taken at each touch-down. Undo restores it, so only the most
	 * recent stroke can be undone, and repeating undo restores the same snapshot.
	 */
	private Bitmap LastStoredBitmap;
	private Intent intent;
	private ArrayList<String> brush_size_list;
	/**
	 * When true, MyView erases straight onto its bitmap during moves instead of building a
	 * smoothed path.
	 */
	private boolean isEraeserSelected = false;

	/**
	 * Item ids for the options menu, consecutive from Menu.FIRST. onOptionsItemSelected switches
	 * on them.
	 */
	private static final int COLOR_MENU_ID = Menu.FIRST;
	private static final int EMBOSS_MENU_ID = Menu.FIRST + 1;
	private static final int BLUR_MENU_ID = Menu.FIRST + 2;
	private static final int ERASE_MENU_ID = Menu.FIRST + 3;
	private static final int SRCATOP_MENU_ID = Menu.FIRST + 4;
	private static final int CLEAR_MENU_ID = Menu.FIRST + 5;
	private static final int UNDO_MENU_ID = Menu.FIRST + 6;
 
	/**
	 * True when nothing has been drawn since opening or since a save started. Touch-down clears
	 * it, and the cross button and back key read it.
	 */
	private boolean save_flag = true;
	/**
	 * Margin passed to every ExpandAnimation of the size drawer.
	 */
	int margin = 0;

	private DisplayMetrics metrics;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The drawing view is created first, so it can be stacked between the photo layout and the
		// control layout added below it.
		mDrawingObject = new MyView(this);
		overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.paint_imageview_layout);

		// Added after the photo layout, so the strokes sit above the photo. The controls inflated
		// next are added after it and sit above the strokes.
		addContentView(mDrawingObject, new LayoutParams(

		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LayoutInflater inflater = LayoutInflater.from(getBaseContext());

		View viewControl = inflater.inflate(R.layout.paint_layout, null);

		addContentView(viewControl, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		save_flag = true;
		metrics = new DisplayMetrics();
		// Fills width and height before any setIcon_size_uuperpane call, because that method
		// divides these values.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;

		paint_user_imageview = (ImageView) findViewById(R.id.paint_imageView);

		// Make up panel
		menu_layout_left = (RelativeLayout) findViewById(R.id.slidinglayout_left);
		cross = (ImageButton) findViewById(R.id.cross_imageview);
		// setIcon_size_uuperpane casts the layout params to LinearLayout.LayoutParams, so every
		// button passed to it must sit inside a LinearLayout.
		setIcon_size_uuperpane(cross);
		cross.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// With nothing unsaved the screen closes at once; otherwise showAlertDialog asks
				// the user first.
				if (save_flag)
					finish();
				else
					try {
						showAlertDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

		});
		ImageButton undo = (ImageButton) findViewById(R.id.undo_menu_btn);
		setIcon_size_uuperpane(undo);
		undo.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("SdCardPath")
			public void onClick(View v) {
				try {
					mDrawingObject.undoLastAction();
				} catch (Exception e) {
					Toast.makeText(PaintMainActivity.this, "Error While Undo",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
		ImageButton clear = (ImageButton) findViewById(R.id.clear_menu_btn);
		setIcon_size_uuperpane(clear);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("SdCardPath")
			public void onClick(View v) {

				try {
					// Clearing needs confirmation. The Cancel handler is empty, so that button
					// only closes the dialog.
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
							PaintMainActivity.this);
					myAlertDialog
							.setTitle("Do you want to clear the Canvas!");
					myAlertDialog.setMessage("Confirm Clear?");

					myAlertDialog.setPositiveButton("Clear",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mDrawingObject.clearCanvas();
								}
							});

					myAlertDialog.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					myAlertDialog.show();
				} catch (Exception e) {
					Toast.makeText(PaintMainActivity.this, "Error While Undo",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}
		});
		ImageButton eraser = (ImageButton) findViewById(R.id.eraser_menu_btn);
		setIcon_size_uuperpane(eraser);
		eraser.setOnClickListener(new OnClickListener() {
			@Override
			@SuppressLint("SdCardPath")
			public void onClick(View v) {

				try {
					// The flag switches MyView's move handling to direct erasing. CLEAR turns the
					// touched pixels of the stroke bitmap transparent, which lets the view below
					// show through.
					setEraeserSelected(true);
					mPaint.setXfermode(null);
					mPaint.setAlpha(255);

					mPaint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.CLEAR));
					// Recorded so that a later colour pick returns the paint to a plain line tool.
					selectedtool = tools.eraser;
					Toast.makeText(PaintMainActivity.this,
							"Eraser Selected", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(PaintMainActivity.this,
							"Error While Erasing", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			}
		});

		ImageButton save = (ImageButton) findViewById(R.id.save_menu_btn);
		setIcon_size_uuperpane(save);
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the task starts, so a stroke drawn during the save clears it again.
				save_flag = true;
				try {
					ImageSave is = new ImageSave();
					Object Os = null;
					// The raw AsyncTask is started with one null argument; doInBackground ignores
					// its parameters.
					is.execute(Os);

				} catch (IndexOutOfBoundsException ae) {

					ae.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		menu_options = new SlidingMenu(this);
		menu_options.setMenu("paint");

		menu_btn = (ImageView) findViewById(R.id.editor_menu_btn);
		setIcon_size_uuperpane(menu_btn);
		menu_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapsing slides the left panel out by its own width. If the size drawer is
				// open it is hidden as well, but animate_flag stays true, so expanding brings it
				// back.
				if (isExpanded_main_menu) {
					isExpanded_main_menu = false;
					menu_btn.setBackgroundResource(R.drawable.list_pressed);
					menu_layout_left.setVisibility(View.GONE);
					new CollapseAnimation(menu_options.getSlidingPanel_left(),
							menu_options.getPanelWidth(),
							Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, -1f,
							Animation.ABSOLUTE, 0f,
							Animation.ABSOLUTE, 0f);
					if (animate_flag) {
						sliding_layout_size.setVisibility(View.GONE);
						new CollapseAnimation(menu.getSlidingPanel(),
								menu.getPanelWidth(),
								Animation.RELATIVE_TO_SELF, 0f,
								Animation.RELATIVE_TO_SELF, 1.3f,
								Animation.ABSOLUTE, 0f,
								Animation.ABSOLUTE, 0f);
					}
				} else {
					isExpanded_main_menu = true;
					menu_btn.setBackgroundResource(R.drawable.transparent_small);
					menu_layout_left.setVisibility(View.VISIBLE);
					new ExpandAnimation(menu_options.getSlidingPanel_left(),
							menu_options.getPanelWidth(),
							Animation.RELATIVE_TO_SELF, -1f,
							Animation.RELATIVE_TO_SELF, 0f,
							Animation.ABSOLUTE, 0f,
							Animation.ABSOLUTE, 0f, "", 0);
					// Reopens the size drawer only if it was open when the menu was collapsed.
					if (animate_flag) {
						sliding_layout_size.setVisibility(View.VISIBLE);
						new ExpandAnimation(menu.getSlidingPanel(),
								menu.getPanelWidth(),
								Animation.RELATIVE_TO_SELF, 1.3f,
								Animation.RELATIVE_TO_SELF, 0f,
								Animation.ABSOLUTE, 0f,
								Animation.ABSOLUTE, 0f, "editor",
								margin);
					}
				}
			}
		});
		// Adapters and Menu setting
		main_menu_icons_left = new ArrayList<String>();
		// Icon entries, paired by position with main_menu_text_left; both lists must keep the same
		// order and length for the adapter.
		main_menu_icons_left.add("2130837645");
		main_menu_icons_left.add("2130837979");
		main_menu_icons_left.add("2130837896");
		main_menu_icons_left.add("2130837699");
		main_menu_icons_left.add("2130837544");
		main_menu_icons_left.add("2130837802");
		main_menu_icons_left.add("2130837762");

		// The click handler tells entries apart by these string ids, not by position. However,
		// onColorChanged and the default selection still assume this order: line at 2, emboss at
		// 3, blur at 4, highlight at 5.
		main_menu_text_left = new ArrayList<Integer>();
		main_menu_text_left.add(R.string.paint_color_text);
		main_menu_text_left.add(R.string.paint_size_text);
		main_menu_text_left.add(R.string.paint_line_text);
		main_menu_text_left.add(R.string.paint_emboss_text);
		main_menu_text_left.add(R.string.paint_blur_text);
		main_menu_text_left.add(R.string.paint_highlight_text);
		main_menu_text_left.add(R.string.paint_gallery_text);

		main_menu_adapter_left = new EditorMenuAdapter(
				PaintMainActivity.this,
				R.id.image,
				main_menu_text_left, main_menu_icons_left, "Paint");
		main_menu_adapter_left.setNotifyOnChange(true);
		final ListView menu_list_left = (ListView) findViewById(R.id.menu_list);
		menu_list_left.setAdapter(main_menu_adapter_left);

		// Starts as opaque red, the same colour mPaint is given below, so the first colour picker
		// opens on the current colour.
		mColor = 0xffff0000;

		menu_list_left.setOnItemClickListener(new OnItemClickListener() {
			@Override
			@SuppressLint("SdCardPath")
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				view.setSelected(true);

				// Integer.equals compares the stored id with the constant by value, so boxing does
				// not affect the match.
				if (main_menu_text_left.get(position).equals(
						R.string.paint_color_text)) {
					// This picker starts from mColor and has hex entry turned off. The
					// options-menu picker differs on both points.
					ColorPickerDialog mDialog = new ColorPickerDialog(
							PaintMainActivity.this, mColor);
					mDialog.setOnColorChangedListener(PaintMainActivity.this);
					mDialog.setAlphaSliderVisible(true);
					mDialog.setHexValueEnabled(false);
					mDialog.show();
					main_menu_adapter_left.setSelectedPosition(position);
					closeBrushSizeDrawer();
				} else if (main_menu_text_left.get(position).equals(
						R.string.paint_size_text)) {
					// The size entry toggles the drawer, and the same entry closes it.
					if (!animate_flag) {
						animate_flag = true;
						sliding_layout_size.setVisibility(View.VISIBLE);
						new ExpandAnimation(menu.getSlidingPanel(),
								menu.getPanelWidth(),
								Animation.RELATIVE_TO_SELF, 1.3f,
								Animation.RELATIVE_TO_SELF, 0f,
								Animation.ABSOLUTE, 0f,
								Animation.ABSOLUTE, 0f, "editor",
								margin);
					} else {
						closeBrushSizeDrawer();
					}
					main_menu_adapter_left.setSelectedPosition(position);

				} else if (main_menu_text_left.get(position).equals(
						R.string.paint_line_text)) {
					// Full alpha with no mask filter gives a plain stroke; the selectTool call
					// also clears any eraser or highlighter xfermode.
					selectTool(255, null, position);
					selectedtool = tools.simplebrush;
				} else if (main_menu_text_left.get(position).equals(
						R.string.paint_emboss_text)) {
					selectTool(255, mEmboss, position);
					selectedtool = tools.embos;
				} else if (main_menu_text_left.get(position).equals(
						R.string.paint_blur_text)) {
					selectTool(255, mBlur, position);
					closeBrushSizeDrawer();
					selectedtool = tools.blur;
				} else if (main_menu_text_left.get(position).equals(
						R.string.paint_highlight_text)) {
					selecthighterTool(position);
					selectedtool = tools.highligther;
				} else if (main_menu_text_left.get(position).equals(
						R.string.paint_gallery_text)) {
					photoPicker();
					main_menu_adapter_left.setSelectedPosition(position);
					closeBrushSizeDrawer();
				}
			}

		});
		// Index 2 is the line entry, which matches the plain paint set up at the end of onCreate.
		main_menu_adapter_left.setSelectedPosition(2);
		sliding_layout_size = (RelativeLayout) findViewById(R.id.slidingPanel_size);
		// Sizes are kept as strings for the adapter and turned into stroke widths with
		// Float.parseFloat when picked.
		brush_size_list = new ArrayList<String>();
		brush_size_list.add("4");
		brush_size_list.add("6");
		brush_size_list.add("8");
		brush_size_list.add("10");
		brush_size_list.add("12");
		brush_size_list.add("16");
		brush_size_list.add("20");
		brush_size_list.add("24");
		brush_size_list.add("28");
		brush_size_list.add("32");
		brush_size_list.add("36");
		brush_size_list.add("40");
		brush_size_list.add("44");
		brush_size_list.add("48");
		brush_size_list.add("52");
		brush_size_list.add("56");
		brush_size_list.add("60");
		brush_size_list.add("64");
		brush_size_list.add("68");
		brush_size_list.add("72");
		brush_size_list.add("96");

		setSize_Menu_contents(brush_size_list);

		// Title size is 3% of the screen width, capped at 36. For example, a width of 720 gives
		// 21.6, and a width of 1440 gives 43.2, which is capped to 36.
		float size = width * 0.03f;
		if (size > 36) {
			size = 36;
		}
		Typeface tf;

		tf = Typeface.createFromAsset(this.getAssets(), "kberry.ttf");
		TextView main_text = (TextView) findViewById(R.id.title);
		main_text.setText(R.string.paint_main_text);
		main_text.setTextSize(size);
		main_text.setTypeface(tf);

		// Progress bar
		try {
			// A cancellable dialog could be dismissed while the save is still running, so this one
			// is made non-cancellable. It is shown in onPreExecute and dismissed in onPostExecute.
			prog = new ProgressDialog(this);
			prog.setMessage("Saving...");
			prog.setIndeterminate(true);
			prog.setCancelable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// mPaint is created last, but the listeners above and MyView's drawing only read it after
		// onCreate returns.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFFFF0000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(BRUSH_SIZE);

		// The emboss light comes from direction (1,1,1) with ambient 0.4, specular 6 and blur
		// radius 3.5. Blur uses radius 8 in NORMAL style. Each instance is reused so the options
		// menu can compare by reference.
		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
		mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
		setAds();
	}

	public void setAds() {
		Util.setAd(this);
	}

	/**
	 * Does nothing when the drawer is already closed, so every tool choice can call it without
	 * checking first.
	 */
	private void closeBrushSizeDrawer() {
		if (animate_flag) {
			animate_flag = false;
			sliding_layout_size.setVisibility(View.GONE);
			new CollapseAnimation(menu.getSlidingPanel(), menu.getPanelWidth(),
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1.3f,
					Animation.ABSOLUTE, 0f,
					Animation.ABSOLUTE, 0f);
		}
	}

	/**
	 * SRC_ATOP paints only over pixels that already hold ink, at alpha 0x80, about half opacity.
	 * The mask filter of the previous tool is left on the paint.
	 */
	private void selecthighterTool(int position) {
		setEraeserSelected(false);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		mPaint.setAlpha(0x80);
		main_menu_adapter_left.setSelectedPosition(position);
		closeBrushSizeDrawer();
	}

	/**
	 * A null maskFilter gives plain strokes. Any xfermode left by the eraser or highlighter is
	 * removed, and alpha is what the highlighter's 0x80 gives way to.
	 */
	private void selectTool(int alpha, MaskFilter maskFilter, int position) {
		setEraeserSelected(false);
		mPaint.setXfermode(null);
		mPaint.setAlpha(alpha);
		mPaint.setMaskFilter(maskFilter);
		main_menu_adapter_left.setSelectedPosition(position);
		closeBrushSizeDrawer();
	}

	/**
	 * Confirmation shown by the cross button and the back key when strokes are unsaved. Ok closes
	 * the screen; Cancel only closes the dialog.
	 */
	private void showAlertDialog() {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle(" ");
		myAlertDialog
				.setMessage("You have unsaved image, are you sure you want to go back to Main Menu?");

		myAlertDialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		myAlertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		myAlertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a missing Intent leaves the screen unchanged.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			// A picker that gives no file path leaves the page as it is.
			String picturePath = Util.getPickedImagePath(selectedImage, getContentResolver());
			if (picturePath == null) {
				Toast.makeText(PaintMainActivity.this, "Failed to load the photo",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The previous photo is recycled before the new one is decoded, so two full photos are
			// not held at once.
			if (backgroundImage != null && !backgroundImage.isRecycled()) {
				backgroundImage.recycle();
				backgroundImage = null;
			}
			backgroundImage = Util.getBitmap(picturePath, getContentResolver());
			// A transparent drawing view lets the photo show through every pixel that has no
			// strokes.
			mDrawingObject.setBackgroundColor(Color.TRANSPARENT);
			paint_user_imageview
					.setBackgroundColor(Color.parseColor("#FFFFFF"));
			paint_user_imageview.setImageBitmap(backgroundImage);
		}
	}

	/**
	 * Builds the size drawer and preselects index 4, the "12" entry that matches BRUSH_SIZE.
	 * Picking an entry sets the stroke width and closes the drawer.
	 */
	private void setSize_Menu_contents(final ArrayList<String> menu_items) {
		menu = new MenuManager(this);
		menu.setMenu(menu_items, "paint");
		menu.getSize_adapter().setSelectedPosition(4);
		menu.getMenuListView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// For example, position 0 gives a width of 4, and position 20 gives 96.
				mPaint.setStrokeWidth(Float.parseFloat(menu_items.get(position)));
				menu.getSize_adapter().setSelectedPosition(position);
				closeBrushSizeDrawer();

			}
		});
	}

	/**
	 * Opens a three-entry dialog. The entries are told apart by comparing their stored strings:
	 * the first launches the gallery, the second removes the photo and whitens the drawing view,
	 * and the third only closes the dialog.
	 */
	public void photoPicker() {

		final ArrayList<String> menu_options = new ArrayList<String>();
		menu_options.add("2131165282");
		menu_options.add("2131165283");
		menu_options.add("2131165284");

		final Dialog photoPickerDialog = new Dialog(this);
		photoPickerDialog.setContentView(R.layout.redeyediaolog);
		photoPickerDialog.setTitle(R.string.paint_gallery_text);
		ListView listview = (ListView) photoPickerDialog
				.findViewById(R.id.option_list);

		PaintPhotoPickerAdapter adapter = new PaintPhotoPickerAdapter(this,
				R.id.version_textView, menu_options);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (menu_options.get(position).equals("2131165282")) {
					// The result comes back in onActivityResult under RESULT_LOAD_IMAGE.
					intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					startActivityForResult(intent, RESULT_LOAD_IMAGE);
					photoPickerDialog.dismiss();

				} else if (menu_options.get(position).equals("2131165283")) {
					// A white drawing view hides the area where the photo was, and
					// setImageBitmap(null) removes the photo from the lower view. backgroundImage
					// still holds the old bitmap.
					mDrawingObject.setBackgroundColor(Color.WHITE);
					paint_user_imageview
							.setImageBitmap(null);

					photoPickerDialog.dismiss();
				} else if (menu_options.get(position).equals("2131165284")) {
					photoPickerDialog.dismiss();
				}

			}
		});
		photoPickerDialog.show();

	}

	/**
	 * Sizes are fractions of the display. For example, 1920 by 1080 gives 1920/17.14 ≈ 112 wide
	 * and 1080/9.64 ≈ 112 high.
	 */
	private void setIcon_size_uuperpane(ImageView view) {
		LinearLayout.LayoutParams view_params = (LinearLayout.LayoutParams) view.getLayoutParams();
		view_params.width = (int) (width / 17.14);
		view_params.height = (int) (height / 9.64);
		view.setLayoutParams(view_params);
	}

	/**
	 * Sets only the colour. It does not reapply the tool or update mColor as onColorChanged does.
	 */
	public void colorChanged(int color) {
		mPaint.setColor(color);
	}

	/**
	 * Holds committed strokes in mBitmap through mCanvas. The stroke in progress lives in mPath
	 * and is drawn live on top until touch-up commits it. The eraser instead writes each move
	 * straight into mBitmap.
	 */
	public class MyView extends View {

		public MyView(Context c) {
			super(c);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			this.setBackgroundColor(Color.WHITE);
		}

		public MyView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Read by the save task to copy the strokes and by onDestroy to recycle them.
		 */
		public Bitmap getmBitmap() {
			return mBitmap;
		}

		public void setmBitmap(Bitmap mBitmap) {
			this.mBitmap = mBitmap;
		}

		public Paint getmBitmapPaint() {
			return mBitmapPaint;
		}

		public void setmBitmapPaint(Paint mBitmapPaint) {
			this.mBitmapPaint = mBitmapPaint;
		}

		private Bitmap mBitmap;
		private Canvas mCanvas;
		private Path mPath;
		private Paint mBitmapPaint;

		/**
		 * Allocates a fresh transparent bitmap at the new size, which drops anything drawn before.
		 * It also stores the size so clearCanvas can match it.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			widht = w;
			hieght = h;
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			mCanvas = new Canvas(mBitmap);

		}

		/**
		 * Replaces the bitmap rather than erasing it. LastStoredBitmap is left as it is, so undo
		 * after a clear brings back the snapshot from the last touch-down.
		 */
		public void clearCanvas() {
			mBitmap = Bitmap.createBitmap(widht, hieght,
					Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Draws committed strokes first, then the live path with the current paint, so the
			// stroke being drawn appears above them.
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

			canvas.drawPath(mPath, mPaint);
		}

		private float mX, mY;
		/**
		 * Moves shorter than 4 pixels on both axes are ignored, which keeps tiny jitter out of the
		 * path.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		/**
		 * Each accepted point becomes the control point, and the curve ends halfway to the new
		 * point, which smooths corners. For example, from (0,0) to (10,2): dx is 10, so quadTo
		 * runs with control (0,0) and end (5,1). A move to (2,3) is skipped, and (0,0) stays the
		 * anchor.
		 */
		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}

		}

		/**
		 * lineTo adds the last half-segment that quadTo left out. The path is then drawn into the
		 * bitmap and cleared, so onDraw does not show it twice.
		 */
		private void touch_up() {
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);

			// kill this so we don't double draw
			mPath.reset();

		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The snapshot is taken before anything of the new stroke is drawn, so undo
				// returns to the state just before this touch.
				save_flag = false;
				LastStoredBitmap = Bitmap.createBitmap(this.mBitmap);
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:

				// Non-eraser moves only grow the path; nothing reaches the bitmap until touch-up.
				if (!isEraeserSelected()) {
					touch_move(x, y);
				}

				if (isEraeserSelected()) {
					// The eraser draws each segment straight onto the bitmap, so erasing shows
					// immediately and no path needs committing at touch-up.
					mCanvas.drawLine(mX, mY, x, y, mPaint);

					// Keeps the live path empty while erasing, so onDraw paints nothing extra with
					// the CLEAR paint.
					mPath.reset();
					mX = x;
					mY = y;
				}

				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// Eraser strokes are already in the bitmap, so there is nothing to commit here.
				if (!isEraeserSelected()) {
					touch_up();
				}
				invalidate();
				break;
			}
			// Returning true for the down event is what makes the move and up events of the same
			// gesture arrive here.
			return true;
		}

		/**
		 * When no stroke has been started yet, LastStoredBitmap is null and undo does nothing.
		 */
		public void undoLastAction() {

			if (LastStoredBitmap != null) {
				mBitmap = Bitmap.createBitmap(LastStoredBitmap);
				mCanvas = new Canvas(mBitmap);
				invalidate();
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds the options-menu entries, which mirror the side-list tools and also include erase,
		// clear and undo.
		menu.add(0, COLOR_MENU_ID, 0, "Color").setShortcut('3', 'c');
		menu.add(0, EMBOSS_MENU_ID, 0, "Emboss").setShortcut('4', 's');
		menu.add(0, BLUR_MENU_ID, 0, "Blur").setShortcut('5', 'z');
		menu.add(0, ERASE_MENU_ID, 0, "Erase").setShortcut('5', 'z');
		menu.add(0, SRCATOP_MENU_ID, 0, "SrcATop").setShortcut('5', 'z');
		menu.add(0, CLEAR_MENU_ID, 0, "Clear").setShortcut('5', 'z');
		menu.add(0, UNDO_MENU_ID, 0, "Undo").setShortcut('5', 'z');
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Every options-menu choice first resets the xfermode, alpha and eraser flag. As a result,
		// even the colour entry leaves eraser or highlighter mode, while selectedtool is not
		// updated.
		mPaint.setXfermode(null);
		mPaint.setAlpha(0xFF);
		setEraeserSelected(false);
		switch (item.getItemId()) {
		case COLOR_MENU_ID:
			// Unlike the side list, this picker starts from fixed red and allows hex entry.
			ColorPickerDialog mDialog = new ColorPickerDialog(
					PaintMainActivity.this, 0xffff0000);
			mDialog.setOnColorChangedListener(PaintMainActivity.this);
			mDialog.setAlphaSliderVisible(true);
			mDialog.setHexValueEnabled(true);
			mDialog.show();
			break;
		case EMBOSS_MENU_ID:
			// Compares by reference against the stored instance, so choosing the entry again turns
			// emboss off.
			if (mPaint.getMaskFilter() != mEmboss) {
				mPaint.setMaskFilter(mEmboss);
			} else {
				mPaint.setMaskFilter(null);

			}
			break;
		case BLUR_MENU_ID:
			// Blur toggles in the same way as emboss.
			if (mPaint.getMaskFilter() != mBlur) {
				mPaint.setMaskFilter(mBlur);
			} else {
				mPaint.setMaskFilter(null);

			}

			break;
		case ERASE_MENU_ID:
			setEraeserSelected(true);

			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			break;
		case SRCATOP_MENU_ID:
			// Matches selecthighterTool's paint settings, but does not change the selection in the
			// side list.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			mPaint.setAlpha(0x80);
			break;
		case CLEAR_MENU_ID:
			mDrawingObject.clearCanvas();
			break;
		case UNDO_MENU_ID:
			mDrawingObject.undoLastAction();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Same exit rule as the cross button: close at once if saved, otherwise ask.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (save_flag)
				finish();
			else
				showAlertDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the current stroke bitmap as temp.png into an androidpaint folder on external
	 * storage. The folder is not created here, so if it is missing the open fails and the
	 * exception is only logged.
	 */
	private void tempimagestoringmethod_dontuseit() {
		String root_sd = Environment.getExternalStorageDirectory().toString();
		String androidpaintdirectory = root_sd + "/androidpaint/temp.png";

		File file = new File(androidpaintdirectory);

		try {
			FileOutputStream fos = new FileOutputStream(file);
			mDrawingObject.getmBitmap().compress(Bitmap.CompressFormat.PNG, 100,
					fos);
			fos.close();
		} catch (FileNotFoundException e) {
			Log.e("Panel", "FileNotFoundException", e);
		} catch (IOException e) {
			Log.e("Panel", "IOEception", e);
		} catch (Exception e) {
			Log.e("Panel", "exception", e);
		}
	}

	/**
	 * Runs from doInBackground and writes comboBitmap, which onPreExecute merged on the UI thread
	 * from the photo's drawing cache and the stroke bitmap.
	 */
	private void saving() {
		saveOutput(comboBitmap);

	}

	/**
	 * Path of the last saved file, read by onPostExecute to scan it. success1 becomes true only
	 * after a complete write and is never set back to false.
	 */
	private String imageFile;
	boolean success1 = false;

	/**
	 * Encodes the PNG in memory before writing. PNG is lossless, so the quality value 100 is
	 * ignored. The scan requested here targets the storage root, and onPostExecute scans the saved
	 * file itself.
	 */
	private void saveOutput(Bitmap b) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		byte[] bitmapdata = bytes.toByteArray();
		saveImageInSdCard(bitmapdata);
		MediaScannerConnection.scanFile(this, new String[] { "file://"
				+ Environment.getExternalStorageDirectory() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {

					}
				});

	}

	/**
	 * Records whether external storage was available on the last save attempt; onPostExecute picks
	 * its message from it.
	 */
	boolean storage_flag = false;

	/**
	 * Writes into DCIM/PhotoEditor, and uses the removable-storage path when that folder cannot be
	 * created. The name is the first unused image_N.png: with image_0 and image_1 already present,
	 * image_2.png is written.
	 */
	public void saveImageInSdCard(byte[] bitmapdata) {

		StorageHelper sh = new StorageHelper();
		OutputStream imageFileOS = null;
		int imageNum = 0;
		if (sh.isExternalStorageAvailable()) {
			storage_flag = true;
			try {
				String path = Environment.getExternalStorageDirectory()
						.toString();

				File filePath = new File(path, "/DCIM/PhotoEditor");
				if (!filePath.exists()) {
					if (!filePath.mkdirs()) {
						filePath = new File(getRemovableStoragePath() + "/"
								+ "PhotoEditor");
						filePath.mkdirs();
					}
				}
				String fileName = "image_" + String.valueOf(imageNum) + ".png";
				File output = new File(filePath, fileName);
				while (output.exists()) {
					imageNum++;
					fileName = "image_" + String.valueOf(imageNum) + ".png";
					output = new File(filePath, fileName);
				}

				imageFile = output.getPath();
				// The file is opened through the content resolver with a file Uri built from the
				// chosen path.
				Uri uriSavedImage = Uri.fromFile(output);
				imageFileOS = getContentResolver().openOutputStream(
						uriSavedImage);

				imageFileOS.write(bitmapdata);

				imageFileOS.flush();
				imageFileOS.close();
				success1 = true;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Also runs when write or flush throws, so the stream is closed on every path.
				Util.closeSilently(imageFileOS);
			}

		} else {
			storage_flag = false;
		}
	}

	/**
	 * Guesses a removable-storage folder from build properties. It starts from the primary
	 * external storage path and switches to a device-specific folder only if that folder exists
	 * and is a directory.
	 */
	@SuppressLint("DefaultLocale")
	public static String getRemovableStoragePath() {

		String sdCardPath;
		File file = null;
		// Sets an early candidate folder that the branches below may replace.
		if (Build.VERSION.RELEASE.startsWith("4"))
			file = new File("/mnt/emmc");

		// For this model the fixed path is returned without any existence check.
		if (Build.MODEL.toLowerCase().startsWith("mele")) {
			sdCardPath = "/mnt/extern_sd0";
		} else {
			if ((Build.DEVICE.equals("nuclear-zoop"))
					|| (Build.DEVICE.equals("nuclear-f900")))
				file = new File("/mnt/extsd");

			sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

			String dir_old = "";

			// For this manufacturer, external_sd under primary storage is tried first and returned
			// if present. One model also tries /mnt/extSdCard/; the others fall through with
			// "/sd".
			if ((Build.DEVICE.toLowerCase().contains("samsung"))
					|| (Build.MANUFACTURER.toLowerCase().contains("samsung"))) {

				dir_old = "/external_sd/";
				// only this model gets a second look at /mnt/extSdCard/
				boolean checkExtSdCard = false;
				try {
					file = new File(sdCardPath + dir_old);

					if ((file.exists()) && (file.isDirectory()))
						return file.getAbsolutePath();

					if (Build.MODEL.toLowerCase().contains("gt-i9300"))
						checkExtSdCard = true;
					else
						dir_old = "/sd";
				} catch (Exception e) {
				}

				if (checkExtSdCard) {
					try {
						dir_old = "/mnt/extSdCard/";
						file = new File(dir_old);
						if ((file.exists()) && (file.isDirectory()))
							return file.getAbsolutePath();
					} catch (Exception e) {
					}
				}
			} else if ((Build.DEVICE.toLowerCase().contains("e0"))
					|| (Build.MANUFACTURER.toLowerCase().contains("lge"))) {
				dir_old = "/_ExternalSD/";
			} else if ((Build.MANUFACTURER.toLowerCase().contains("motorola"))
					|| (Build.DEVICE.toLowerCase().contains("olympus"))) {
				file = new File("/mnt/sdcard-ext");
			}
			try {
				// A non-empty dir_old replaces any candidate set earlier. If file is still null,
				// the exception is swallowed and the primary path is returned.
				if (!dir_old.equals(""))
					file = new File(sdCardPath + dir_old);

				if ((file.exists()) && (file.isDirectory()))
					sdCardPath = file.getAbsolutePath();
			} catch (Exception e) {
			}
		}

		return sdCardPath;

	} 

	/**
	 * Skips null or already recycled bitmaps, so it can be called more than once on the same one.
	 * The gc calls are only requests to the runtime.
	 */
	private void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
			Runtime.getRuntime().gc();
		}
	}

	@Override
	public void onColorChanged(int color) {
		// Reapplies the current tool through the fixed side-list positions before colouring. The
		// eraser falls back to the plain line at position 2, and with no tool picked only the
		// colour changes.
		if (selectedtool == tools.simplebrush)
			selectTool(255, null, 2);
		else if (selectedtool == tools.embos)
			selectTool(255, mEmboss, 3);
		else if (selectedtool == tools.blur)
			selectTool(255, mBlur, 4);
		else if (selectedtool == tools.highligther)
			selecthighterTool(5);
		else if (selectedtool == tools.eraser)
			selectTool(255, null, 2);

		// For example, picking 0xFF00FF00 with the highlighter gives a final paint colour of
		// 0x8000FF00.
		mPaint.setColor(color);
		// setColor replaced the alpha too, so the highlighter gets its 0x80 back.
		if (selectedtool == tools.highligther)
			mPaint.setAlpha(0x80);
		// Kept so the next picker opened from the side list starts at this colour.
		mColor = color;
	}

	/**
	 * Raw AsyncTask with Object parameters. onPreExecute builds comboBitmap, doInBackground writes
	 * it, and onPostExecute reports the outcome and always closes the screen.
	 */
	class ImageSave extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the merge so the user sees progress while the images are combined.
			prog.show();
			// Views are read on the UI thread. The stroke bitmap is still shown, so combineImages,
			// which recycles what it is given, gets a copy; the shown one goes at onDestroy.
			paint_user_imageview.setDrawingCacheEnabled(true);
			Bitmap back = paint_user_imageview.getDrawingCache();
			Bitmap overlay = mDrawingObject.getmBitmap().copy(Bitmap.Config.ARGB_8888, false);
			comboBitmap = Utility.combineImages(back, overlay);
			recycle(back);
			paint_user_imageview.setDrawingCacheEnabled(false);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread and touches only comboBitmap and the save fields, not any
			// views.
			saving();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			prog.dismiss();

			// Checks storage availability first, then whether the write finished. Only a
			// successful write gets a media scan of the saved file.
			if (storage_flag)
				if (success1) {
					Toast.makeText(getApplicationContext(),
							"Image saved with success in Photo Editor Album",
							Toast.LENGTH_SHORT).show();
					MediaScannerConnection.scanFile(PaintMainActivity.this,
							new String[] { imageFile }, null,
							new MediaScannerConnection.OnScanCompletedListener() {

								@Override
								public void onScanCompleted(String path, Uri uri) {
									Log.i("Path Scnanned",
											String.format(
													"Scanned path %s -> URI = %s",
													path, uri.toString()));
								}
							});

				} else {
					Toast.makeText(getApplicationContext(),
							"Error during image saving", Toast.LENGTH_SHORT)
							.show();
				}
			else
				Toast.makeText(getApplicationContext(),
						"Error during image saving! Memory Card not Found",
						Toast.LENGTH_SHORT).show();
			// The screen closes after every save, whatever the outcome.
			finish();
		}
	}

	enum tools {
		/**
		 * Tools that onColorChanged knows how to reapply.
		 */
		simplebrush, embos, eraser, blur, highligther
	}

	@Override
	public void finish() {
		// Every exit path goes through here, so the flip animation plays on each close.
		super.finish();
		overridePendingTransition(R.anim.righttoleft_flip,
				R.anim.lefttoright_flip);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the stroke bitmap after the view is gone. The save task worked on a copy of it, so
		// that copy is not affected.
		recycle(mDrawingObject.getmBitmap());
	}

	public boolean isEraeserSelected() {
		return isEraeserSelected;
	}

	/**
	 * Set by the eraser button and the erase menu item, and cleared by every other tool choice.
	 */
	public void setEraeserSelected(boolean isEraeserSelected) {
		this.isEraeserSelected = isEraeserSelected;
	}

}
