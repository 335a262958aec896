/*
 * Applies one of a fixed set of decorative frames to the image inherited as finalBitmap_temp.
 * onCreate builds a list of frame names paired with resource ids and shows the original image.
 * Tapping a name starts an ApplyFramessAsync task, whose background step maps the name to a
 * drawable and a blend mode and calls apply_frames. apply_frames decodes the drawable, stretches
 * it to the image size and blends it with Util into processed, which onPostExecute then shows.
 * Every frame is blended onto the untouched finalBitmap_temp, so choosing a new frame replaces the
 * previous one rather than stacking on it.
 */
package gs.app.smarteffects;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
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

/**
The class deals with applying the different frames to the image
 */
public class Frames extends BaseActivity {
  private final BitmapManager.ThreadSet mDecodingThreads = new BitmapManager.ThreadSet();
  private GenericView mImageView; // view which contains the processed image
  boolean mWaitingToPick;
  /**
   * Latest framed result; it stays null until a frame succeeds and is reset by clearBitmaps at the
   * start of each apply.
   */
  private Bitmap processed; // bitmap result of processing
  private SlidingMenu menu; // reference to the sliding menu
  private DisplayMetrics metrics; // metrix to get the width and height of
                                  // screen
  private ArrayList<String> frames_list = null; // frame drawable ids
  /**
   * Filled in step with frames_list, so index i of both lists describes the same frame.
   */
  private ArrayList<String> frames_list_text = null; // frame names

  private EffectsAdapter frames_adapter = null; // adapter to buid the list data
  /**
   * Frame drawable after scaling to the image size; clearBitmaps recycles it before the next frame
   * is built.
   */
  private Bitmap frame; // temp bitmap for processing(filters)
  /**
   * Frame drawable as decoded from resources at its own size, kept so clearBitmaps can recycle it.
   */
  private Bitmap frameBitmap; // temp bitmap for processing(filters)

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onCreate(Bundle icicle) { // onCreate method is used to build the
                                        // initiallizations

    try {
      super.onCreate(icicle);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.imageeffects);
      RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.effect_main_layout);
      DataPreference appPrefs = new DataPreference(getApplicationContext());
      main_layout.setBackgroundColor(appPrefs.getColor());
      overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);
      setAds();
      mImageView = (GenericView) findViewById(R.id.image);
      // CENTER_INSIDE shrinks the image to fit inside the view without cropping and never enlarges
      // it.
      mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      // Without a source image there is nothing to frame, so the activity closes before the list
      // and buttons are set up.
      if (finalBitmap_temp == null) {
        finish();
        return;
      }

      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          Intent returnIntent = new Intent();
          setResult(RESULT_CANCELED, returnIntent);
          finish();
        }
      });

      findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

        public void onClick(View v) {
          // Save the mBitmap
          onSaveClicked();
        }
      });

      menu = new SlidingMenu(this);
      menu.setMenu("effects");

      metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      ((TextView) findViewById(R.id.title))
              .setText(R.string.editor_frames_text);

			/*
			 * To Set the Frames in side list
			 */

      String frame_text[] = { "Black Border", "Clean", "Colorfull",
              "Concerned", "Film", "Folower", "Gold", "Nolaroid", "Peri",
              "Pinstripe", "Scrap", "Slopy", "Smoke", "Soft", "Water",
              "White Border", "Wispy", "Dirt", "Flowery", "Ground Darken",
              "Grunge Screen", "Hassel Darken", "Old Screen", "Perga",
              "Pint", "Rustic", "Sand", "Spot", "Swollen", "Tiny", "Trashy",
              "Web" };

      // These names double as the keys that doInBackground matches. A name changed here must be
      // changed there as well, or tapping it applies nothing.
      frames_list = new ArrayList<String>();
      frames_list_text = new ArrayList<String>();
      // For example, i = 0 pairs "Black Border" with the base id and i = 31 pairs "Web" with base
      // + 31, so the 32 names get 32 ids.
      for (int i = 0; i < frame_text.length; i++) {
        // consecutive drawable resource ids starting from a fixed base id
        frames_list.add("" + (2130837727 + i));
        frames_list_text.add(frame_text[i]);

      }

      frames_adapter = new EffectsAdapter(this, R.id.image, frames_list_text,
              frames_list, "frame");
      frames_adapter.setNotifyOnChange(true);

      ListView frames_listview = (ListView) findViewById(R.id.list);
      frames_listview.setAdapter(frames_adapter);
      frames_listview
              .setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                  // The task is keyed by the tapped row's name, taken from frames_list_text at
                  // position arg2. A fresh task is created on every tap because an AsyncTask
                  // instance can be executed only once.
                  ApplyFramessAsync task = new ApplyFramessAsync(
                          frames_list_text.get(arg2));
                  task.execute((Object) null);
                }
              });

			/*
			 * Now we show the chosen image
			 */
      mImageView.setImageBitmapResetBase(finalBitmap_temp, true);
    } catch (Exception ex) {
      // Any failure during setup shows a short error toast and prints the trace, and the activity
      // stays open.
      Toast.makeText(getApplicationContext(),
              "Error Occured. Please try again later!", Toast.LENGTH_SHORT)
              .show();
      ex.printStackTrace();
    }
  }

  /**
   * Applies the given frame resource to the image using the blend mode named
   * by tag and stores the result in processed
   *
   * @param frame_id
   */
  private void apply_frames(int frame_id, String tag) {

    try {
      // Every branch does the same three steps and differs only in the Util blend it uses. First
      // clearBitmaps frees the previous frame's bitmaps. Then the drawable is decoded and
      // stretched with filtering to exactly the source size, so a frame of any size becomes
      // 800x600 for an 800x600 image and the blend sees matching dimensions. An unrecognised tag
      // does nothing and leaves processed as it was.
      if (tag.equals("overlay")) {

        clearBitmaps();
        frameBitmap = BitmapFactory.decodeResource(getResources(), frame_id);

        frame = Bitmap.createScaledBitmap(frameBitmap,
                finalBitmap_temp.getWidth(), finalBitmap_temp.getHeight(),
                true);
        processed = Util.overlay(finalBitmap_temp, frame);

      } else if (tag.equals("overlaymultiply")) {

        clearBitmaps();
        frameBitmap = BitmapFactory.decodeResource(getResources(), frame_id);
        frame = Bitmap.createScaledBitmap(frameBitmap,
                finalBitmap_temp.getWidth(), finalBitmap_temp.getHeight(),
                true);
        processed = Util.overlayMultiply(finalBitmap_temp, frame);
      } else if (tag.equals("overlaydarken")) {
        clearBitmaps();
        frameBitmap = BitmapFactory.decodeResource(getResources(), frame_id);
        frame = Bitmap.createScaledBitmap(frameBitmap,
                finalBitmap_temp.getWidth(), finalBitmap_temp.getHeight(),
                true);
        processed = Util.overlayDarken(finalBitmap_temp, frame);
      } else if (tag.equals("overlaymix")) {
        clearBitmaps();
        frameBitmap = BitmapFactory.decodeResource(getResources(), frame_id);
        frame = Bitmap.createScaledBitmap(frameBitmap,
                finalBitmap_temp.getWidth(), finalBitmap_temp.getHeight(),
                true);
        processed = Util.overlayMix(finalBitmap_temp, frame);
      }

    } catch (Exception e) {
      // If any step throws, the trace is printed; because clearBitmaps already ran, processed is
      // left null for that attempt.
      e.printStackTrace();
    }
  }

  /**
   * click listener for the Save button
   */
  private void onSaveClicked() {
    edit_save_flag = true;
    // processed is null when no frame has been applied, so Save then hands back the unchanged
    // original.
    if (processed != null)
      finalBitmap = processed;
    else
      finalBitmap = finalBitmap_temp;

    Intent returnIntent = new Intent();
    setResult(RESULT_OK, returnIntent);
    finish();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    Intent returnIntent = new Intent();
    setResult(RESULT_CANCELED, returnIntent);
    finish();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Asks BitmapManager to cancel any decoding registered in this activity's ThreadSet once the
    // screen is paused.
    BitmapManager.instance().cancelThreadDecoding(mDecodingThreads);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void finish() {
    // The exit animation is set after super.finish, so Save, Cancel and Back all leave with the
    // same transition.
    super.finish();
    overridePendingTransition(R.anim.righttoleft_flip,
            R.anim.lefttoright_flip);
  }

  /**
   * Async call for processing certain bitmap operations this is to prevent
   * "application not responding" dialog box problem
   *
   *
   */
  public class ApplyFramessAsync extends AsyncTask

  {
    /**
     * Display name of the tapped frame; doInBackground compares it against the literal names
     * listed in onCreate.
     */
    private String tag;

    public ApplyFramessAsync(String tag) {
      this.tag = tag;
    }

    // code to be run before processing
    @Override
    protected void onPreExecute() {
      // prog is an inherited progress display; it is shown on the UI thread before the work starts
      // and dismissed in onPostExecute.
      prog.show();
      super.onPreExecute();
    }

    /**
     * Runs off the UI thread and maps each name to a drawable and one of four blend modes: plain
     * overlay for the first seventeen names, then multiply, darken or mix for the rest. The result
     * is left in processed rather than returned, so this method always returns null.
     */
    @Override
    protected Object doInBackground(Object... params) {
      // do the operation based on condition
      if (tag.equals("Black Border")) {

        apply_frames(R.drawable.black_layer_cut, "overlay");
      } else if (tag.equals("Clean")) {

        apply_frames(R.drawable.clean_layer_cut, "overlay");
      } else if (tag.equals("Colorfull")) {

        apply_frames(R.drawable.colorfull, "overlay");
      } else if (tag.equals("Concerned")) {

        apply_frames(R.drawable.cornered_layer_stretch, "overlay");
      } else if (tag.equals("Film")) {

        apply_frames(R.drawable.film_layer_stretch, "overlay");
      } else if (tag.equals("Folower")) {

        apply_frames(R.drawable.flowerframe, "overlay");
      } else if (tag.equals("Gold")) {

        apply_frames(R.drawable.gold, "overlay");
      } else if (tag.equals("Nolaroid")) {

        apply_frames(R.drawable.nolariod_layer_stretch, "overlay");
      } else if (tag.equals("Peri")) {

        apply_frames(R.drawable.peri_layer_stretch, "overlay");
      } else if (tag.equals("Pinstripe")) {

        apply_frames(R.drawable.pinstripe_layer_fixed, "overlay");
      } else if (tag.equals("Scrap")) {

        apply_frames(R.drawable.scrap_layer_cut, "overlay");
      } else if (tag.equals("Slopy")) {

        apply_frames(R.drawable.sloppy_layer_stretch, "overlay");
      } else if (tag.equals("Smoke")) {

        apply_frames(R.drawable.smoke_layer_stretch, "overlay");
      } else if (tag.equals("Soft")) {

        apply_frames(R.drawable.soft_layer_cut, "overlay");
      } else if (tag.equals("Water")) {

        apply_frames(R.drawable.water, "overlay");
      } else if (tag.equals("White Border")) {

        apply_frames(R.drawable.white_layer_cut, "overlay");

      } else if (tag.equals("Wispy")) {

        apply_frames(R.drawable.wispy_layer_cut, "overlay");

      } else if (tag.equals("Dirt")) {

        apply_frames(R.drawable.dirt_multiply_stretch, "overlaymultiply");

      } else if (tag.equals("Flowery")) {

        apply_frames(R.drawable.flowery_multiply_stretch, "overlaymultiply");

      } else if (tag.equals("Ground Darken")) {

        apply_frames(R.drawable.ground_darken_stretch, "overlaydarken");

      } else if (tag.equals("Grunge Screen")) {
        // The mix blend runs only on API level HONEYCOMB or later; on older devices show_dialog is
        // called instead and processed keeps whatever it held before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          apply_frames(R.drawable.grunge_screen_stretch, "overlaymix");
        } else {
          show_dialog(" Feature Not Available!",
                  "This Feature is not availabe in your device!");
        }

      } else if (tag.equals("Hassel Darken")) {

        apply_frames(R.drawable.hassel_darken_stretch, "overlaydarken");

      } else if (tag.equals("Old Screen")) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          apply_frames(R.drawable.old_screen_stretch, "overlaymix");
        } else {
          show_dialog(" Feature Not Available!",
                  "This Feature is not availabe in your device!");
        }

      } else if (tag.equals("Perga")) {

        apply_frames(R.drawable.perga_darken_stretch, "overlaydarken");

      } else if (tag.equals("Pint")) {

        apply_frames(R.drawable.pint_multiply_stretch, "overlaymultiply");

      } else if (tag.equals("Rustic")) {

        apply_frames(R.drawable.rustic_multiply_stretch, "overlaymultiply");

      } else if (tag.equals("Sand")) {

        apply_frames(R.drawable.sand_multiply_stretch, "overlaymultiply");

      } else if (tag.equals("Spot")) {

        apply_frames(R.drawable.spot_multiply_stretch, "overlaymultiply");

      } else if (tag.equals("Swollen")) {

        apply_frames(R.drawable.swollen_darken_stretch, "overlaydarken");

      } else if (tag.equals("Tiny")) {

        apply_frames(R.drawable.tiny_darken_stretch, "overlaydarken");

      } else if (tag.equals("Trashy")) {

        apply_frames(R.drawable.trashy_multiply_stretch, "overlaymultiply");

      } else if (tag.equals("Web")) {

        apply_frames(R.drawable.web_multiply_stretch, "overlaymultiply");

      }
      return null;
    }

    // code to be run after execution
    @Override
    protected void onPostExecute(Object result)

    {
      super.onPostExecute(result);
      // Shows processed on the UI thread once the background step ends; if no frame was applied in
      // that step, this is the value processed already held.
      mImageView.setImageBitmapResetBase(processed, true);
      prog.dismiss();
    }

  }

  // TO clear the temp bitmaps
  public void clearBitmaps() {
    try {

      // Each bitmap is recycled only if it is still live, and the fields are nulled, so repeated
      // calls do nothing. processed is only dropped: the image view shows it until onPostExecute
      // sets the new result.
      if (frame != null && !frame.isRecycled()) {
        frame.recycle();
      }
      if (frameBitmap != null && !frameBitmap.isRecycled()) {
        frameBitmap.recycle();
      }
      processed = null;
      frame = null;
      frameBitmap = null;

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

}
