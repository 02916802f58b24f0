// Stand-in for net.margaritov.preference.colorpicker (Android Color Picker), not served by any
// registry: its colour picking dialog.
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Sliders for red, green, blue and (when the alpha slider is visible) opacity, under the old and
 * the new colour side by side. 确定 hands the new colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final String[] LABELS = {"透明度", "红", "绿", "蓝"};

    private final SeekBar[] mBars = new SeekBar[4];
    private final View mNewColorPanel;
    private OnColorChangedListener mListener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        setTitle("选择颜色");
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout panels = new LinearLayout(context);
        View oldColorPanel = new View(context);
        oldColorPanel.setBackgroundColor(initialColor);
        panels.addView(oldColorPanel, new LinearLayout.LayoutParams(0, dp(40), 1));
        mNewColorPanel = new View(context);
        mNewColorPanel.setBackgroundColor(initialColor);
        panels.addView(mNewColorPanel, new LinearLayout.LayoutParams(0, dp(40), 1));
        root.addView(panels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        int[] values = {Color.alpha(initialColor), Color.red(initialColor), Color.green(initialColor),
                Color.blue(initialColor)};
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(context);
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            label.setMinWidth(dp(56));
            row.addView(label);
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress(values[i]);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mNewColorPanel.setBackgroundColor(getColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            mBars[i] = bar;
            row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setAlphaSliderVisible(false);

        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onColorChanged(getColor());
                }
                dismiss();
            }
        });
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /** Shows or hides the opacity slider; hidden, the colour keeps the opacity it started with. */
    public void setAlphaSliderVisible(boolean visible) {
        ((View) mBars[0].getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private int getColor() {
        return Color.argb(mBars[0].getProgress(), mBars[1].getProgress(), mBars[2].getProgress(),
                mBars[3].getProgress());
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
