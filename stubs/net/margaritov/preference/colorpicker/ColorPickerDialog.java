/*
 * Stand-in for net.margaritov.preference.colorpicker.ColorPickerDialog (a colour picker library),
 * own code written from this project's calls: a dialog, its views built in code, where the user
 * sets a colour by hue, saturation and value (alpha when its bar is shown, a hex field when
 * enabled); OK hands the colour to the listener.
 */
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Bars for hue (0..360), saturation and value (0..100) and alpha (0..255), a preview, a hex field
 * (android.R.id.edit) and OK (android.R.id.button1).
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener,
		View.OnClickListener {

	public interface OnColorChangedListener {
		public void onColorChanged(int color);
	}

	private OnColorChangedListener listener;
	// Kept exactly as given until a bar moves, so OK alone hands back the starting colour.
	private int color;
	private final LinearLayout layout;
	private final View preview;
	private final SeekBar hue, saturation, value, alpha;
	private final EditText hex;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		color = initialColor;
		float[] hsv = new float[3];
		Color.colorToHSV(initialColor, hsv);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		preview = new View(context);
		layout.addView(preview, LayoutParams.MATCH_PARENT, 80);
		hue = addBar(360, hsv[0]);
		saturation = addBar(100, hsv[1] * 100);
		value = addBar(100, hsv[2] * 100);
		alpha = addBar(255, Color.alpha(initialColor));
		alpha.setVisibility(View.GONE);
		hex = new EditText(context);
		hex.setId(android.R.id.edit);
		hex.setSingleLine();
		hex.setVisibility(View.GONE);
		layout.addView(hex);
		Button ok = new Button(context);
		ok.setId(android.R.id.button1);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(this);
		layout.addView(ok);
		setContentView(layout);
		showColor();
	}

	private SeekBar addBar(int max, float progress) {
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(max);
		bar.setProgress(Math.round(progress));
		bar.setOnSeekBarChangeListener(this);
		layout.addView(bar);
		return bar;
	}

	private void showColor() {
		preview.setBackgroundColor(color);
		hex.setText(String.format("#%08X", color));
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Hidden, a colour set by the bars is opaque.
	 */
	public void setAlphaSliderVisible(boolean visible) {
		alpha.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setHexValueEnabled(boolean enable) {
		hex.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		color = Color.HSVToColor(alpha.getVisibility() == View.VISIBLE ? alpha.getProgress() : 255,
				new float[] { hue.getProgress(), saturation.getProgress() / 100f,
						value.getProgress() / 100f });
		showColor();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * OK: a typed hex colour wins over the bars; text that is no colour is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (hex.getVisibility() == View.VISIBLE) {
			try {
				color = Color.parseColor(hex.getText().toString().trim());
			} catch (IllegalArgumentException e) {
				// keeps the bars' colour
			}
		}
		if (listener != null) {
			listener.onColorChanged(color);
		}
		dismiss();
	}
}
