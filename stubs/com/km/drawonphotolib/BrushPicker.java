// Stand-in for the maker's drawing library (com.km.drawonphotolib), which can't be had: the brush
// panel, a row of colour swatches and a brush size bar, built in code.
package com.km.drawonphotolib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.km.drawonphotolib.brushstyles.OnBrushSelectedListener;
import com.km.drawonphotolib.drawing.FreehandDrawingObject;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.photoblenderui.R;

/**
 * A panel that the editors add to their own layout. Picking a swatch or moving the size bar
 * reports the colour and then a FreehandDrawingObject with the panel's colour, alpha, stroke width,
 * blur radius and style; its Done button dismisses it.
 */
public class BrushPicker {

    /** Told of each colour picked; onCancel is part of the library's interface. */
    public interface OnColorPickedListener {
        void onColorPicked(BrushPicker picker, int colour);

        void onCancel(BrushPicker picker);
    }

    private static final int[] SWATCHES = { Color.BLACK, Color.WHITE, Color.RED,
            Color.rgb(255, 140, 0), Color.YELLOW, Color.GREEN, Color.BLUE, Color.rgb(160, 32, 240) };
    private static final int MAX_STROKE_SIZE = 60;

    private final Context context;
    private final boolean showBrushSize;
    private final OnColorPickedListener colorListener;
    private final OnBrushSelectedListener brushListener;
    private int colour;
    private final int alpha;
    private int strokeSize;
    private final float blurRadius;
    private final int brushStyle;
    private LinearLayout panel;
    private boolean showing;

    /**
     * @param settings the last brush chosen, or null: then the library's default brush.
     */
    public BrushPicker(Context context, int colour, boolean showBrushSize,
            OnColorPickedListener colorListener, OnBrushSelectedListener brushListener,
            BrushSettings settings) {
        this.context = context;
        this.colour = colour;
        this.showBrushSize = showBrushSize;
        this.colorListener = colorListener;
        this.brushListener = brushListener;
        if (settings == null) {
            settings = new BrushSettings();
        }
        alpha = settings.getAlpha();
        strokeSize = settings.getStrokeSize();
        blurRadius = settings.getBlurRadius();
        brushStyle = settings.getBrushStyle();
    }

    /** Builds the panel on the first call; the caller adds it to its layout. */
    public View getView() {
        if (panel != null) {
            return panel;
        }
        int unit = Math.round(36 * context.getResources().getDisplayMetrics().density);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.argb(220, 60, 60, 60));
        panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final LinearLayout swatchRow = new LinearLayout(context);
        for (final int swatchColour : SWATCHES) {
            View swatch = new View(context);
            swatch.setBackgroundColor(swatchColour);
            swatch.setTag(swatchColour);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colour = swatchColour;
                    markSwatch(swatchRow);
                    report();
                }
            });
            swatchRow.addView(swatch, new LinearLayout.LayoutParams(unit, unit));
        }
        markSwatch(swatchRow);
        panel.addView(swatchRow);

        SeekBar sizeBar = new SeekBar(context);
        sizeBar.setMax(MAX_STROKE_SIZE);
        sizeBar.setProgress(strokeSize);
        sizeBar.setVisibility(showBrushSize ? View.VISIBLE : View.GONE);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    strokeSize = Math.max(1, progress);
                    report();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        panel.addView(sizeBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, unit));

        Button doneButton = new Button(context);
        doneButton.setText(R.string.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        panel.addView(doneButton);
        return panel;
    }

    /** The swatch of the current colour is shown full size, the others smaller. */
    private void markSwatch(LinearLayout swatchRow) {
        for (int i = 0; i < swatchRow.getChildCount(); i++) {
            View swatch = swatchRow.getChildAt(i);
            float scale = swatch.getTag().equals(colour) ? 1.0f : 0.7f;
            swatch.setScaleX(scale);
            swatch.setScaleY(scale);
        }
    }

    private void report() {
        colorListener.onColorPicked(this, colour);
        FreehandDrawingObject brush = new FreehandDrawingObject();
        brush.setColor(colour);
        brush.setAlpha(alpha);
        brush.setStrokeWidth(strokeSize);
        brush.setBlurRadius(blurRadius);
        brush.setBrushStyle(brushStyle);
        brushListener.onBrushSelected(brush);
    }

    public void show() {
        getView().setVisibility(View.VISIBLE);
        showing = true;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Hides the panel and takes it out of the layout that it was added to. */
    public void dismiss() {
        showing = false;
        if (panel != null && panel.getParent() instanceof ViewGroup) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
    }
}
