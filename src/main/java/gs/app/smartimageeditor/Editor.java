/*
 * Hosts the main photo editing screen. onCreate loads the starting bitmap into the inherited
 * finalBitmap_temp according to the "key" extra, shows it in a zoomable GestureImageView and wires
 * the top buttons, the right-hand tool list and the colour adjustment sub-panel. Most tools are
 * started with request code 1 and hand their output back through the inherited finalBitmap field,
 * which onActivityResult either adopts or rolls back. save_flag decides whether leaving needs a
 * confirmation, and share_flag lets sharing work only after a save.
 */
package gs.app.smartimageeditor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.polites.android.GestureImageView;

import gs.app.adapter.EditorMenuAdapter;
import gs.app.adapter.NewVersionAlertAdapter;
import gs.app.manager.MenuManager;
import gs.app.slidingmenu.CollapseAnimation;
import gs.app.slidingmenu.ExpandAnimation;
import gs.app.slidingmenu.SlidingMenu;
import gs.app.smartcamera.FunnyCamera;
import gs.app.smartcoloradjustment.Adjustment;
import gs.app.smartcrop.CropActivity;
import gs.app.smarteffects.FlipImage;
import gs.app.smarteffects.Frames;
import gs.app.smarteffects.ImageEffects;
import gs.app.smarteffects.ManualRedEyeRemove;
import gs.app.smarteffects.Opacity;
import gs.app.smarteffects.Overlay;
import gs.app.smarteffects.RedEyeRemover;
import gs.app.smarteffects.RotateImage;
import gs.app.smarteffects.Stickers;
import gs.app.smarteffects.Watermark;
import gs.app.smartpreferences.DataPreference;
import gs.app.smartresize.ResizeImage;
import gs.app.utilities.Constants;
import gs.app.utilities.Util;
import gs.photo.editor.R;

import java.util.ArrayList;
import java.util.Random;

public class Editor extends BaseActivity {

	private MenuManager menu;
	private ImageButton cross, menu_btn, zoom_imagebtn;
	private SlidingMenu menu_options;
	private String imgPath;
	/**
	 * save_flag true means the screen can close without asking; it is set false when a tool screen
	 * starts or a camera image arrives and set true when a save starts. share_flag is set true
	 * only by the save button. animate_flag records whether the adjustment sub-panel is open.
	 */
	private Boolean save_flag = true, share_flag = false, animate_flag = false;
	/**
	 * key is the image source code read from the extras; editPhoto is the parsed sample resource
	 * id; width and height are screen pixels filled in onCreate.
	 */
	private int editPhoto, width = 0, height = 0, key;
	private GestureImageView view;
	private RelativeLayout menu_layout_left, menu_layout_right, sliding_layout,
			main_layout;
	private DisplayMetrics metrics;
	/**
	 * Flipped by the menu button: while true the next click collapses the right panel, while false
	 * it expands it.
	 */
	private boolean isExpanded_main_menu = true;
	private DataPreference appPrefs;
	private ArrayList<String> color_item_list, main_menu_icons_right = null;
	private Dialog redEyeDialog;
	private ArrayList<Integer> main_menu_text_right = null;
	private EditorMenuAdapter main_menu_adapter_right = null;
	/**
	 * True while pinch zoom is enabled; the zoom button flips it and swaps the scale range.
	 */
	private boolean zoom_flag = true;
	private Bundle bundle;
	/**
	 * Left offset handed to ExpandAnimation for the adjustment sub-panel, computed in
	 * setColor_Menu_contents from the screen width.
	 */
	int margin = 0;
	private InterstitialAd interstitialAd;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			// With no extras the bundle is null, getInt throws, and the outer catch shows "Unable
			// to Open Editor!" without building the screen.
			bundle = getIntent().getExtras();
			Editor.flag = false;
			key = bundle.getInt("key");

			overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);
			try {
				// The sample branch expects the "sample" extra as a decimal string of a drawable
				// id; a NumberFormatException lands in the inner catch, which toasts and lets the
				// layout setup continue.
				if (key == Constants.FROM_SAMPLE) {
					editPhoto = Integer.parseInt(bundle.getString("sample"));
					finalBitmap_temp = BitmapFactory.decodeResource(getResources(), editPhoto);
					finalBitmap_temp = resizeImage(finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), finalBitmap_temp);
				} else if (key == Constants.FROM_PHONE_GALLERY) {
					imgPath = bundle.getString("imagePath");
					finalBitmap_temp = Util.getBitmap(imgPath, getContentResolver());
				} else if (key == Constants.FROM_CAMERA) {

					// The camera branch loads nothing: it adopts the bitmap already held in
					// finalBitmap_temp. It marks it as editable so Save works at once, and as
					// unsaved so leaving asks first.
					save_flag = false;
					finalBitmap = finalBitmap_temp;
					edit_save_flag = true;
				} else if (key == Constants.FROM_EDITOR_GALLERY) {
					imgPath = bundle.getString("imagePath");
					finalBitmap_temp = Util.getBitmap(imgPath, getContentResolver());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Unable to Load Image in Editor!", Toast.LENGTH_SHORT).show();
			}
			share_flag = false;
			// Must run before setContentView; Android throws if a window feature is requested
			// after content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.editor);

			metrics = new DisplayMetrics();
			// Only the width is used later, to derive the sub-panel margin.
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			width = metrics.widthPixels;
			height = metrics.heightPixels;

			view = (GestureImageView) findViewById(R.id.imageview);

			view.setImageBitmap(finalBitmap_temp);
			// Initial zoom range is 0.5 to 10; re-enabling zoom from the zoom button uses 0.1 to
			// 10 instead.
			view.setMinScale(0.5f);
			view.setMaxScale(10.0f);
			view.setStrict(false);
			view.setRecycle(true);
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			menu_layout_left = (RelativeLayout) findViewById(R.id.slidinglayout_left);
			menu_layout_right = (RelativeLayout) findViewById(R.id.slidinglayout_right);
			main_layout = (RelativeLayout) findViewById(R.id.mainPanel);
			appPrefs = new DataPreference(this);
			main_layout.setBackgroundColor(appPrefs.getColor());

			appPrefs = new DataPreference(this);
			// The hint dialog appears once: the preference flag is cleared right after showing it,
			// so later launches skip it.
			if (appPrefs.getHint_Alert_flag() == true) {

				show_custom_dialog(true);

				appPrefs.setHint_Alert_flag(false);
			}

			cross = (ImageButton) findViewById(R.id.cross_imageview);
			setIcon_size_editor(cross);
			cross.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						 // Close button: with nothing unsaved, recycle the bitmap and finish;
						 // otherwise ask via showAlertDialog. edit_save_flag is cleared in both
						 // cases, even if the dialog is then cancelled.
						 if (save_flag) {
							if (finalBitmap_temp != null) {
								finalBitmap_temp.recycle();
							}
							finish();
						} else {
							showAlertDialog();
						}
						 edit_save_flag = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			zoom_imagebtn = (ImageButton) findViewById(R.id.zoom_btn);
			setIcon_size_editor(zoom_imagebtn);
			zoom_imagebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public void onClick(View v) {
					try {
						// Each click resets the view's transform before changing the scale range,
						// so the image returns to its fitted position both when zoom is turned off
						// and when it is turned on.
						if (zoom_flag) {
							zoom_flag = false;
							view.reset();
							view.setMinScale(1.0f);
							view.setMaxScale(0.0f);
							view.setEnabled(false);
							Toast.makeText(getApplicationContext(),
									"Zoom Disabled", Toast.LENGTH_SHORT).show();
						} else {
							zoom_flag = true;
							view.reset();
							view.setMinScale(0.1f);
							view.setMaxScale(10.0f);
							view.setEnabled(true);
							Toast.makeText(getApplicationContext(),
									"Zoom Enabled", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			ImageButton share = (ImageButton) findViewById(R.id.share_menu_btn);
			setIcon_size_editor(share);
			share.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("SdCardPath")
				@Override
				public void onClick(View v) {

					try {
						hide_menu();

						// share_flag becomes true only after a save started from this screen, so
						// file_name is expected to name that saved file.
						if (share_flag) {
							Util.shareImage(Editor.this, file_name);
						}

						else {
							show_dialog("Save Image",
									"First! Save the Image. Then You Can Share it");
						}
					} catch (Exception e) {
						Toast.makeText(Editor.this, "Error While Sharing Image",
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			});

			ImageButton save = (ImageButton) findViewById(R.id.save_menu_btn);
			setIcon_size_editor(save);
			save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						hide_menu();
						// Saving needs an edited bitmap (finalBitmap set and edit_save_flag true).
						// The task is executed with one null argument, and both flags are set as
						// soon as it is started, not when it finishes.
						if (finalBitmap != null && edit_save_flag == true) {
							Object o = null;
							new SavingAsyncTask().execute(o);
							save_flag = true;
							share_flag = true;
						} else {
							Toast.makeText(Editor.this, "First Edit the Image",
									Toast.LENGTH_SHORT).show();
						}
					} catch (IndexOutOfBoundsException ae) {
						ae.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			menu_options = new SlidingMenu(this);
			menu_options.setMenu("editor");

			menu_btn = (ImageButton) findViewById(R.id.editor_menu_btn);
			setIcon_size_editor(menu_btn);
			menu_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					hide_menu();

					// Collapse slides the right panel from 0 to 1.0 of its own width (off to the
					// right) and hides its layout; expand slides it back from 1.0 to 0.
					if (isExpanded_main_menu == true) {

						isExpanded_main_menu = false;
						menu_btn.setBackgroundResource(R.drawable.icon_menu_pressed);

						menu_layout_right.setVisibility(View.GONE);
						new CollapseAnimation(menu_options.getSlidingPanel_right(),
								menu_options.getPanelWidth(),
								TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
								TranslateAnimation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE,
								0.0f, Animation.ABSOLUTE, 0.0f); // Collapse
					} else {
						isExpanded_main_menu = true;
						menu_btn.setBackgroundResource(R.drawable.transparent_small);
						menu_layout_right.setVisibility(View.VISIBLE);

						new ExpandAnimation(menu_options.getSlidingPanel_right(),
								menu_options.getPanelWidth(),
								TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
								Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
								0.0f, "", 0);
					}
				}
			});

			// Numeric strings passed to EditorMenuAdapter; entry i is shown with text entry i
			// below, so both lists must keep the same length (13) and order.
			main_menu_icons_right = new ArrayList<String>();
			main_menu_icons_right.add("2130837918");
			main_menu_icons_right.add("2130837698");
			main_menu_icons_right.add("2130837759");
			main_menu_icons_right.add("2130837893");
			main_menu_icons_right.add("2130837504");
			main_menu_icons_right.add("2130837722");
			main_menu_icons_right.add("2130837564");
			main_menu_icons_right.add("2130837672");
			main_menu_icons_right.add("2130837920");
			main_menu_icons_right.add("2130837919");
			main_menu_icons_right.add("2130838001");
			main_menu_icons_right.add("2130837916");
			main_menu_icons_right.add("2130837862");

			// These string resource ids also drive the click dispatch below, which compares ids
			// rather than positions, so reordering both lists only changes display order.
			main_menu_text_right = new ArrayList<Integer>();

			main_menu_text_right.add(R.string.editor_stickers_text);
			main_menu_text_right.add(R.string.editor_effects_text);
			main_menu_text_right.add(R.string.editor_frames_text);
			main_menu_text_right.add(R.string.editor_overlay_text);
			main_menu_text_right.add(R.string.editor_adjustment_text);
			main_menu_text_right.add(R.string.editor_flip_text);
			main_menu_text_right.add(R.string.editor_camera_text);
			main_menu_text_right.add(R.string.editor_crop_text);
			main_menu_text_right.add(R.string.editor_rotate_text);
			main_menu_text_right.add(R.string.editor_resize_text);
			main_menu_text_right.add(R.string.editor_watermark_text);
			main_menu_text_right.add(R.string.editor_redeye_text);
			main_menu_text_right.add(R.string.editor_opacity_text);
			main_menu_adapter_right = new EditorMenuAdapter(Editor.this,
					R.id.image, main_menu_text_right, main_menu_icons_right,
					"editor");
			main_menu_adapter_right.setNotifyOnChange(true);

			try {

				ListView menu_list_right = (ListView) findViewById(R.id.menu_list_right);
				menu_list_right.setAdapter(main_menu_adapter_right);
				menu_list_right
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@SuppressLint("SdCardPath")
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

								// main_menu_text_right.get returns an Integer and the R.string
								// constant is autoboxed, so equals compares the id values.
								if (main_menu_text_right.get(position).equals(
										R.string.editor_stickers_text)) {

									switchActivity(Stickers.class, false);
								} else if (main_menu_text_right.get(position).equals(
										R.string.editor_effects_text)) {

									switchActivity(ImageEffects.class, false);
								} else if (main_menu_text_right.get(position).equals(
										R.string.editor_frames_text)) {

									switchActivity(Frames.class, false);
								} else if (main_menu_text_right.get(position).equals(
										R.string.editor_overlay_text)) {

									switchActivity(Overlay.class, false);
								} else if (main_menu_text_right.get(position).equals(
										R.string.editor_adjustment_text)) {
									// Adjustment opens a sub-panel instead of a screen. Here view
									// is the clicked row (the parameter shadows the image field),
									// so the pressed background marks the list row. Expand slides
									// from 1.3 of the panel width to 0 with the computed margin;
									// the second click collapses it back.
									if (animate_flag == false) {
										animate_flag = true;
										sliding_layout.setVisibility(View.VISIBLE);
										view.setBackgroundResource(R.drawable.list_pressed);

										new ExpandAnimation(menu.getSlidingPanel(),
												menu.getPanelWidth(),
												TranslateAnimation.RELATIVE_TO_SELF,
												1.3f,
												TranslateAnimation.RELATIVE_TO_SELF,
												0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, "editor",
												margin);
									} else {
										animate_flag = false;
										sliding_layout.setVisibility(View.GONE);
										view.setBackgroundResource(R.drawable.transparent_small);

										new CollapseAnimation(menu.getSlidingPanel(),
												menu.getPanelWidth(),
												TranslateAnimation.RELATIVE_TO_SELF,
												0.0f,
												TranslateAnimation.RELATIVE_TO_SELF,
												1.3f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f); // Collapse

									}
								} else if (main_menu_text_right.get(position).equals(
										R.string.editor_flip_text)) {

									switchActivity(FlipImage.class, false);

								} else if (main_menu_text_right.get(position).equals(
										R.string.editor_camera_text)) {

									// Only the camera goes through the discard dialog, because it
									// replaces the current image instead of returning a result.
									switchActivity(FunnyCamera.class, true);

								} else if (main_menu_text_right.get(position).equals(
										R.string.editor_crop_text)) {

									switchActivity(CropActivity.class, false);
								} else if (main_menu_text_right.get(position).equals(
										R.string.editor_rotate_text)) {

									switchActivity(RotateImage.class, false);
								} else if (main_menu_text_right.get(position).equals(
										R.string.editor_resize_text)) {

									switchActivity(ResizeImage.class, false);
								} else if (main_menu_text_right.get(position).equals(
										R.string.editor_watermark_text)) {

									switchActivity(Watermark.class, false);
								} else if (main_menu_text_right.get(position).equals(
										R.string.editor_redeye_text)) {

									// Red-eye offers a choice of methods in a dialog rather than
									// opening one screen directly.
									hide_menu();
									redEyePicker();
								} else if (main_menu_text_right.get(position).equals(
										R.string.editor_opacity_text)) {

									switchActivity(Opacity.class, false);
								}
							}
						});
				// Assigned here, before onCreate returns and so before any click that calls
				// hide_menu can run.
				sliding_layout = (RelativeLayout) findViewById(R.id.slidingPanel);
				color_item_list = new ArrayList<String>();
				color_item_list.add(getString(R.string.adjustment_brightness_text));
				color_item_list.add(getString(R.string.adjustment_contrast_text));
				color_item_list.add(getString(R.string.adjustment_hue_text));
				color_item_list.add(getString(R.string.adjustment_saturation_text));
				color_item_list.add(getString(R.string.adjustment_sharpness_text));

				// Also sets margin, which the Adjustment click reads when expanding the sub-panel.
				setColor_Menu_contents(color_item_list);

				setADs();

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Unable to Open Editor!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					"Unable to Open Editor!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * With alert_flag true, the user must confirm; then nextClass starts without a result, the
	 * current bitmap is recycled and this screen finishes. Otherwise nextClass starts with request
	 * code 1 and "scale" true, the image is marked unsaved, and onActivityResult takes the
	 * outcome.
	 */
	private void switchActivity(final Class<?> nextClass, boolean alert_flag) {
		hide_menu();
		if (alert_flag == true) {
			try {
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
						Editor.this);
				myAlertDialog.setTitle("Discard Image!");
				myAlertDialog
						.setMessage("Do you want to Discard this image?");
				myAlertDialog.setPositiveButton("Discard",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(
										getApplicationContext(), nextClass);
								startActivity(intent);
								save_flag = false;
								finalBitmap_temp.recycle();
								finish();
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
				Toast.makeText(this, "Failed to open Camera",  Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		} else {
			try {
				save_flag = false;
				Intent intent = new Intent(getApplicationContext(), nextClass);
				intent.putExtra("scale", true);
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				Toast.makeText(this, "Failed to open Activity",  Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * The type extra is the resolved label text of the chosen item, not a fixed key, so Adjustment
	 * receives whatever getString returned here.
	 */
	private void setColorAdjustmentMenu(String type) {
		try {
			save_flag = false;
			Intent intent = new Intent(getApplicationContext(), Adjustment.class);
			intent.putExtra("adjustmentType", type);
			intent.putExtra("scale", true);
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Unable to Open!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hides the adjustment sub-panel instantly, without animation, and resets animate_flag so the
	 * next Adjustment click expands it again.
	 */
	private void hide_menu() {
		animate_flag = false;
		sliding_layout.setVisibility(View.GONE);
	}

	@SuppressWarnings("unused")
	private void hide_main_menu() {
		// Collapses the panel leftwards by its own width (0 to -1.0) and hides the left layout.
		isExpanded_main_menu = false;
		menu_layout_left.setVisibility(View.GONE);
		new CollapseAnimation(menu_options.getSlidingPanel(),
				menu_options.getPanelWidth(),
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f); // Collapse
	}

	private void setColor_Menu_contents(final ArrayList<String> menu_items) {

		menu = new MenuManager(this);
		menu.setMenu(menu_items, "editor");
		menu.getMenuListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Items are matched by comparing their text with the same resolved strings
						// used to build the list, so any item outside these five does nothing.
						if (menu_items.get(position).equals(getString(R.string.adjustment_brightness_text))) {
							setColorAdjustmentMenu(getString(R.string.adjustment_brightness_text));

						}

						else if (menu_items.get(position).equals(
								getString(R.string.adjustment_contrast_text))) {
							setColorAdjustmentMenu(getString(R.string.adjustment_contrast_text));

						}

						else if (menu_items.get(position).equals(getString(R.string.adjustment_hue_text))) {
							setColorAdjustmentMenu(getString(R.string.adjustment_hue_text));
						}

						else if (menu_items.get(position).equals(
								getString(R.string.adjustment_saturation_text))) {
							setColorAdjustmentMenu(getString(R.string.adjustment_saturation_text));
						}

						else if (menu_items.get(position).equals(
								getString(R.string.adjustment_sharpness_text))) {
							setColorAdjustmentMenu(getString(R.string.adjustment_sharpness_text));
						}

					}
				});

		// Example: on a 1080-pixel-wide screen, 1080 / 9.6 = 112.5, truncated by the int cast to
		// 112.
		margin = (int) (width / 9.6);
	}

	@Override
	public void onBackPressed() {

		try {
			// When the adjustment sub-panel is open, Back only collapses it; otherwise Back
			// behaves like the close button.
			if (animate_flag == true) {
				animate_flag = false;
				sliding_layout.setVisibility(View.INVISIBLE);
				new CollapseAnimation(menu.getSlidingPanel(),
						menu.getPanelWidth(),
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 1.3f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
						0.0f); // Collapse
			} else {
				if (save_flag) {
					if (finalBitmap_temp != null) {
						finalBitmap_temp.recycle();
					}
					finish();
				} else {

					showAlertDialog();
				}
			}
			 // Runs on every Back press, including one that only closed the sub-panel.
			 edit_save_flag = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ok recycles the working bitmap and finishes; Cancel leaves everything unchanged.
	 */
	private void showAlertDialog() {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(Editor.this);
		myAlertDialog.setTitle(" ");
		myAlertDialog.setMessage("You have unsaved image, are you sure you want to go back to Main Menu?");
		myAlertDialog.setPositiveButton("Ok",
		   new DialogInterface.OnClickListener() {
	
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
				   
			       if(finalBitmap_temp!=null){
					   finalBitmap_temp.recycle();
			       }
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
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.righttoleft_flip,
				R.anim.lefttoright_flip);
	}

	/**
	 * Options are matched by their string value. The first two start a red-eye screen with request
	 * code 1, and the third only marks the image unsaved. Every choice closes the dialog.
	 */
	public void redEyePicker() {

		// The adapter receives these numeric strings under the "redeye" mode, and the click
		// handler compares the same literals, so both places must change together.
		final ArrayList<String> menu_options = new ArrayList<String>();

		menu_options.add("2131165269");
		menu_options.add("2131165270");
		menu_options.add("2131165271");

		// Kept in a field so the item listener can dismiss it after any choice.
		redEyeDialog = new Dialog(this);
		redEyeDialog.setContentView(R.layout.redeyediaolog);
		redEyeDialog.setTitle(R.string.redeye_dialog_header_text);
		ListView listview = (ListView) redEyeDialog
				.findViewById(R.id.option_list);
		NewVersionAlertAdapter adapter = new NewVersionAlertAdapter(this,
				R.id.version_textView, menu_options, "redeye");
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {

				if (menu_options.get(position).equals("2131165269")) {
					save_flag = false;
					Intent intent = new Intent(Editor.this
							.getApplicationContext(), RedEyeRemover.class);
					intent.putExtra("scale", true);
					startActivityForResult(intent, 1);

				}

				else if (menu_options.get(position).equals("2131165270")) {
					save_flag = false;
					Intent intent = new Intent(Editor.this
							.getApplicationContext(), ManualRedEyeRemove.class);
					intent.putExtra("scale", true);
					startActivityForResult(intent, 1);

				}

				else if (menu_options.get(position).equals("2131165271")) {
					save_flag = false;
				}
				redEyeDialog.dismiss();

			}

		});

		redEyeDialog.show();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		this.isFinishing();
	}

	public void setADs() {
		Random rnd = new Random();
		// nextBoolean gives roughly even odds, so about half of the editor launches request an
		// interstitial at all.
		if(rnd.nextBoolean()){
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The ad is shown as soon as it loads; load failures are ignored, and the
					// screen works without an ad.
					showInterstitial();
				}
	
				@Override
				public void onAdFailedToLoad(int errorCode) {
				}
			});
	
			loadInterstitial();
		}
	}

	public void loadInterstitial() {

		// The request marks the emulator and one hashed device id as test devices. interstitialAd
		// must already exist, which setADs ensures before calling this.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
		interstitialAd.loadAd(adRequest);
	}

	public void showInterstitial() {

		// Guards against showing before a load has completed.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 covers every tool started from this screen. resetFornextImg clears the
		// view's state before a new bitmap is set.
		if (requestCode == 1) {
			view.resetFornextImg();
			if (resultCode == RESULT_OK) {
				// On success the tool's output in finalBitmap becomes the new baseline, so a later
				// cancel rolls back only to this point.
				finalBitmap_temp = finalBitmap;
				view.setImageBitmap(finalBitmap);
				view.redraw();
			}
			if (resultCode == RESULT_CANCELED) {
				// On cancel finalBitmap is pointed back at the baseline, discarding the tool's
				// work. For example, a cancelled crop leaves the pre-crop image displayed and
				// ready to save.
				finalBitmap = finalBitmap_temp;
				view.setImageBitmap(finalBitmap_temp);
				view.redraw();
			}
		}
	}
}
