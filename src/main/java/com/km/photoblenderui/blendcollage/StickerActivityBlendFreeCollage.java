/*
 * Loads one photo from the "imguri" extra off the main thread, sized to the screen, then locks the
 * orientation to the photo's shape and builds the editing screen around a StickerViewFreeCollage.
 * Gallery photos (request 100), image stickers (request 1001) and text images (request 1100) come
 * back through onActivityResult and are placed on the sticker view as PhotoImage or StickerImage
 * objects. Freehand drawing goes through a BrushPicker, whose chosen brush returns through
 * onBrushSelected. Fields such as selectedSticker, pendingObject, imagePaths and stickerPaths
 * carry state between tap callbacks, result handling and the background tasks. The view fields are
 * set only by initViews, which runs only after the photo decodes, so most handlers rely on that
 * having happened.
 */
package com.km.photoblenderui.blendcollage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdClient;
import com.google.android.gms.ads.AdView;
import com.km.drawonphotolib.BrushPicker;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnBrushSelectedListener;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.drawing.FreehandDrawingObject;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photoblenderui.R;
import com.km.photoblenderui.blendanimalphoto.PhotoImage;
import com.km.photoblenderui.blendanimalphoto.StickerImage;
import com.km.photoblenderui.blendanimalphoto.TouchController;
import com.km.photoblenderui.natureblend.StickerBitmapLoader;
import com.km.photoblenderui.util.BitmapUtil;
import com.km.photoblenderui.util.PreferenceUtil;
import com.km.textartlib.TextArtConstants;
import com.km.textartlib.TextArtLibActivity;

import java.util.ArrayList;

public class StickerActivityBlendFreeCollage extends Activity implements View.OnClickListener,
        OnBrushSelectedListener, StickerViewFreeCollage.OnTapListener {

    /**
     * Request code for the text-art screen; its result carries the path of a rendered text image,
     * which addImageSticker places on the view.
     */
    final private int textRequestCode = 1100;
    /**
     * Request code for the sticker category screen; its result is a list of sticker paths that
     * LoadStickersTask loads.
     */
    private final int stickerRequestCode = 1001;
    /**
     * Paths returned by the sticker screen, read later on LoadStickersTask's background thread.
     */
    private ArrayList<String> stickerPaths;
    private RelativeLayout hintLayout;
    private ProgressDialog savingDialog;
    private StickerViewFreeCollage stickerView;
    private SeekBar opacitySeekBar;
    private ImageView showToolsButton;
    private View topBarFreeHand;
	/**
	 * Decoded source photo; set in onPhotoLoaded, handed to the sticker view after its first
	 * layout, and recycled in onDestroy.
	 */
	Bitmap sourceBitmap;
    private LinearLayout bottomBar;
    /**
     * The PhotoImage the opacity seek bar acts on and the one refreshOpacityHighlight highlights;
     * null means no photo is selected.
     */
    private Object selectedSticker;
    private ProgressDialog creatingDialog = null;
    /**
     * Created in loadSourcePhoto's onPreExecute and reused by LoadStickersTask, so sticker loading
     * relies on the source photo load having started first.
     */
    ProgressDialog loadingDialog;
    /**
     * True when the source photo is wider than it is tall; decides the locked orientation.
     */
    boolean isLandscape;

    /**
     * Paths returned by gallery multi-selection, read by CreateCollageTask.
     */
    ArrayList<String> imagePaths;
    private String imageUri;

    AdView adView = null;
    String savedImagePath = null;
    /**
     * Path decoded when the request 200 result arrives; cleared once that result has been applied.
     */
    String pendingImagePath;

    /**
     * Built from the last brush chosen and passed to each new BrushPicker so it opens with those
     * values; null until a brush has been selected.
     */
    private BrushSettings drawingSettings;
    private DrawingObject currentDrawObject;

    /**
     * Copies of the last chosen brush's properties, used only to fill drawingSettings.
     */
    private int strokeSize;
    private int strokeAlpha;
    private int blurRadius;
    private int strokeColor;
    private int brushStyle;

    /**
     * Created in toggleBrushPanel whenever no picker is showing.
     */
    public BrushPicker brushPanel;

    /**
     * Looked up only when the brush panel is first shown, so it is null before that.
     */
    private RelativeLayout colorContainer;
    private View brushPanelView;

    /**
     * Computed in onCreate before the photo decode starts, because the decode reads it as its
     * target size.
     */
    private Point screenSize;

    @Deprecated
    @SuppressLint("NewApi")
    private static Point computeScreenSize(Display display) {
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    private void saveCollage(Bitmap bitmapCollage) {
        // SaveCollageTask takes ownership of the bitmap and recycles it once the save finishes.
        new SaveCollageTask(bitmapCollage).execute();
    }

    /**
     * Shows a spinner, decodes the photo in the background, then either locks the orientation and
     * builds the screen or shows a toast and finishes the activity.
     */
    private void loadSourcePhoto(String path) {
        new AsyncTask<String, Bitmap, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap decodedBitmap = null;
                // Any decode exception is logged and leaves the result null, which sends
                // onPhotoLoaded down the failure branch.
                try {
                    // The screen width and height are passed as the target size, so the decoded
                    // bitmap is bounded by the display rather than by the file.
                    decodedBitmap = BitmapUtil
                            .decodeSampledBitmap(params[0], screenSize.x, screenSize.y);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return decodedBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                onPhotoLoaded(result);
            }

            private void onPhotoLoaded(Bitmap result) {

                // Dismissed before either branch so the spinner cannot outlive a failed load or a
                // finish().
                loadingDialog.dismiss();

                if (result != null) {
                	sourceBitmap=result;
                	
                    // Only a strictly wider photo counts as landscape; a 1000x1000 photo gets
                    // portrait.
                    if ((sourceBitmap.getWidth() > sourceBitmap.getHeight())) {
                        isLandscape = true;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        isLandscape = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // Runs only after a successful decode; on failure the layout is never inflated
                    // and the view fields stay null.
                    initViews();
                } else {
                    Toast.makeText(StickerActivityBlendFreeCollage.this, getString(R.string.unable_to_load_photo),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            protected void onPreExecute() {
                loadingDialog = new ProgressDialog(StickerActivityBlendFreeCollage.this);
                loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loadingDialog.setMessage(getString(R.string.loading));
                loadingDialog.show();
            }

        }.execute(path);
    }
    
    
    //add image sticker
    private void addImageSticker(String path) {
        // Decodes the file at full size; a file that fails to decode is skipped without any
        // message.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            StickerImage sticker = new StickerImage(bitmap, getResources());
            stickerView.addImage(sticker);
            int[] location = new int[2];

            // Centres the sticker: a view 1080 wide and a bitmap 400 wide give x = 540 - 200 =
            // 340, and the same for y with heights.
            location[0] = stickerView.getWidth() / 2 - bitmap.getWidth() / 2;
            location[1] = stickerView.getHeight() / 2 - bitmap.getHeight() / 2;
            // Positions the image just added at the computed top-left corner.
            stickerView.initImageAt(this, true, location);
            stickerView.invalidate();
        }
    }


    /*
    Shows a confirmation dialog for deleting a sticker
    */
    private void showDeleteConfirmation(final Object sticker, TouchController.TouchPoint callback) {
        // The sticker is removed only when Yes is tapped; No or dismissing the dialog leaves it in
        // place.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.layout_delete_confirmation_dialog, null, false);
        builder.setView(layout);

        Button yesButton = layout.findViewById(R.id.buttonDialogYes);
        Button noButton = layout.findViewById(R.id.buttonDialogNo);

        // Held in a final local so both button listeners can dismiss the same dialog.
        final AlertDialog dialog = builder.create();
        dialog.show();

        //Listener
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stickerView.removeImage(sticker);
                dialog.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /*
    Creates a bitmap of the sticker view
     */
    private Bitmap captureStickerView() {

        Bitmap bmp = null;
        try {
            // Allocates a full-size ARGB_8888 bitmap: a 1080x1440 view needs 1080 * 1440 * 4 =
            // 6,220,800 bytes, and running out of memory returns null after a toast.
            bmp = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Toast.makeText(this,
                    getString(R.string.unable_to_save_collage_check_disk_space),
                    Toast.LENGTH_LONG).show();
            return null;
        }
        Canvas canvas = new Canvas(bmp);
        // Renders the view's current state into the bitmap; the caller sets isCapturing around
        // this call.
        stickerView.draw(canvas);

        return bmp;
    }


    /**
     * Inflates the editing layout, creates the dialogs and wires the sticker view, bars and
     * opacity seek bar; called once the source photo has decoded.
     */
    public void initViews() {

        setContentView(R.layout.activity_blend_free_collage);

        savingDialog = new ProgressDialog(this);
        savingDialog.setMessage(getString(R.string.saving_image));
        savingDialog.setCancelable(false);


        // Hides the soft keyboard when some view still holds focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        showToolsButton = findViewById(R.id.imageViewShowToolSDialog);
        showToolsButton.setVisibility(View.VISIBLE);

        //Hint Layout
        hintLayout = findViewById(R.id.relativeLayoutActivityStickerInfo);

        //Sticker View
        stickerView = findViewById(R.id.sticker);
        // Waits for the first layout so the sticker view has its real size before receiving a
        // brush and the source bitmap.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {
                // Removing the listener first keeps it one-shot; otherwise every later layout pass
                // would reset the brush to these defaults.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(
                        this);

                FreehandDrawingObject brush = new FreehandDrawingObject();
                // Starts from the colour last saved by the brush picker, with stroke width and
                // blur radius of 15.
                brush.setColor(PreferenceUtil.getColor(StickerActivityBlendFreeCollage.this));
                brush.setStrokeWidth(15.0f);
                brush.setBlurRadius(15.0f);
                brush.setBrushStyle(BrushStyles.DEFAULT_STYLE);
                // Color.RED is 0xFFFF0000, so its alpha is 255 and the default stroke is fully
                // opaque.
                brush.setAlpha(Color.alpha(Color.RED));

                stickerView.setDrawingObject(brush);
                stickerView.invalidate();


                if (sourceBitmap != null) {
                	stickerView.setSourceBitmap(sourceBitmap);
                }
                
                

            }
        });

        // Tap callbacks come back to this activity as onSelect and onDeleteRequest.
        stickerView.setOnTapListener(this);

        //Linear Layout
        bottomBar = findViewById(R.id.layoutBottomBar);
        topBarFreeHand = findViewById(R.id.layouttopBarFreeHand);



        creatingDialog = new ProgressDialog(this);
        creatingDialog.setTitle(getString(R.string.please_wait));
        creatingDialog.setCancelable(false);
        creatingDialog.setMessage(getString(R.string.creating_collage));

        opacitySeekBar = findViewById(R.id.seekBarOpacity);
        // The 0 to 255 range matches an alpha channel, and the bar starts fully opaque.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setProgress(255);

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress goes straight to the selected photo's opacity, so 128 renders it about
                // half transparent; with nothing selected the bar has no effect.
                if (selectedSticker != null) {
                    ((PhotoImage) selectedSticker).setOpacity(progress);
                    stickerView.invalidate();
                }
            }
        });

    }

    @Override
    public void onBrushSelected(Object drawingObject) {

        if (drawingObject != null) {
            stickerView.setDrawingObject(drawingObject);
            currentDrawObject = (DrawingObject) drawingObject;

            strokeSize = currentDrawObject.getStrokeSize();
            strokeAlpha = currentDrawObject.getAlpha();
            // The blur radius is truncated to an int, so 15.7 becomes 15.
            blurRadius = (int) currentDrawObject.getBlurRadius();
            strokeColor = currentDrawObject.getColor();
            brushStyle = currentDrawObject.getBrushStyle();

            drawingSettings = new BrushSettings();
            drawingSettings.setStrokeSize(strokeSize);
            drawingSettings.setAlpha(strokeAlpha);
            drawingSettings.setBlurRadius(blurRadius);
            drawingSettings.setColor(strokeColor);
            drawingSettings.setBrushStyle(brushStyle);
        }

        // Stops the container from intercepting taps once a brush has been picked.
        colorContainer.setClickable(false);
    }


    /**
     * Sticker most recently passed to onDeleteRequest; the request 200 result also matches against
     * it to choose which PhotoImage gets the edited bitmap.
     */
    private Object pendingObject;

    @Override
    public void onDeleteRequest(Object sticker, TouchController.TouchPoint callback) {
        pendingObject = sticker;
        if (sticker != null) {

            if (bottomBar.isShown()) {
                bottomBar.setVisibility(View.GONE);
                bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fc_top_to_bottom_anim));
            }


            showDeleteConfirmation(pendingObject, callback);
        }
    }


    /**
     * Hides the showing picker, or builds a new one from the saved colour and the last
     * drawingSettings, which stay null until a brush has been selected.
     */
    public void toggleBrushPanel() {
        // Only stores the picked colour in preferences; cancelling changes nothing.
        BrushPicker.OnColorPickedListener multiColorListener =
                new BrushPicker.OnColorPickedListener() {
                    @Override
                    public void onCancel(BrushPicker multiColorPicker) {
                    }

                    @Override
                    public void onColorPicked(BrushPicker multiColorPicker, int color) {
                        PreferenceUtil.saveColor(StickerActivityBlendFreeCollage.this, color);
                    }
                };

        // A new picker is built whenever none is showing, so each opening uses the latest saved
        // colour and drawingSettings.
        if (brushPanel == null || !brushPanel.isShowing()) {
            brushPanel = new BrushPicker(this, PreferenceUtil.getColor(this), true,
                    multiColorListener, StickerActivityBlendFreeCollage.this, drawingSettings);
        }


        // After the step above this is true only when an existing picker was already visible, so
        // the call closes an open panel and opens a closed one.
        if (brushPanel.isShowing()) {

            colorContainer.removeView(brushPanelView);
            brushPanel.dismiss();

        } else {
            brushPanelView = brushPanel.getView();

            // The container is looked up here, the first place it gets a value.
            colorContainer = findViewById(R.id.colorRelative);
            colorContainer.setClickable(true);
            colorContainer.addView(brushPanelView);
            brushPanel.show();

        }

    }

    @Override
    public void onSelect(Object sticker, TouchController.TouchPoint callback) {

        if (sticker == null) {
            for (int j = 0; j < stickerView.getImages().size(); j++) {
                if (stickerView.getImages().get(j) instanceof PhotoImage) {

                    ((PhotoImage) stickerView.getImages().get(j)).setHighlighted(false);
                    stickerView.invalidate();

                }
                selectedSticker = null;
            }
        }
        else if (sticker instanceof PhotoImage) {
            selectedSticker = sticker;
            refreshOpacityHighlight();
        }
    }

    /**
     * Clears the highlight of every PhotoImage and then highlights the selected one, so at most
     * one photo is highlighted at a time.
     */
    public void refreshOpacityHighlight() {
        if (selectedSticker != null) {
            for (int j = 0; j < stickerView.getImages().size(); j++) {
                if (stickerView.getImages().get(j) instanceof PhotoImage) {

                    ((PhotoImage) stickerView.getImages().get(j)).setHighlighted(false);
                    stickerView.invalidate();

                }
            }

            if (selectedSticker instanceof PhotoImage) {
                ((PhotoImage) selectedSticker).setHighlighted(true);
                stickerView.invalidate();
            }
        } else {
            for (int j = 0; j < stickerView.getImages().size(); j++) {
                if (stickerView.getImages().get(j) instanceof PhotoImage) {

                    ((PhotoImage) stickerView.getImages().get(j)).setHighlighted(false);
                    stickerView.invalidate();

                }
            }
        }
    }

    /**
     * Handles results only when they are RESULT_OK: 100 adds gallery photos, 200 replaces an
     * edited photo, 1001 adds stickers and 1100 adds a text image; any other result code marks
     * this activity's own result as cancelled.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
        switch (requestCode) {
            case 100:

                try {

                    imagePaths = new ArrayList<String>();
                    if (resultCode == RESULT_OK) {

                        if (data != null) {
                            // The gallery returns its selection under the "arrayImage" key.
                            imagePaths = data.getStringArrayListExtra("arrayImage");

                            if (imagePaths != null) {
                                // CreateCollageTask reads the imagePaths field rather than taking
                                // the list as an argument.
                                new CreateCollageTask().execute();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 200:

                try {
                    boolean bitmapChanged = true;
                    if (data != null) {

                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            bitmapChanged = bundle.getBoolean("bitmapchanged");

                        }
                    }
                    // The edited image is decoded to the sticker view's current size.
                    int targetWidth = stickerView.getWidth();
                    int targetHeight = stickerView.getHeight();
                    Bitmap editedBmp = BitmapUtil
                            .decodeBitmap(StickerActivityBlendFreeCollage.this, pendingImagePath,
                            		targetWidth, targetHeight);


                    // Swaps the edited bitmap and path into the first image equal to pendingObject
                    // and highlights it; the break stops at that first match.
                    for (Object object : stickerView.getImages()) {
                        if (object.equals(pendingObject)) {
                            ((PhotoImage) object).setBitmap(editedBmp);
                            ((PhotoImage) object).setImagePath(pendingImagePath);
                            ((PhotoImage) object).setHighlighted(true);
                            break;
                        }
                    }
                    stickerView.invalidate();
                    pendingImagePath = null;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            
            
            case stickerRequestCode:

                try {

                    // A null data intent throws here, and the catch logs it, so no stickers load.
                    stickerPaths = data.getStringArrayListExtra("StickerpathList");
                    new LoadStickersTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            
     	   case textRequestCode:
     	try {

				if (resultCode == RESULT_OK) {
					if (data != null) {
						// The text screen returns the path of its rendered image under
						// "textimgurl".
						String path = data.getStringExtra("textimgurl");
						if (path != null) {
							addImageSticker(path);
						}
					}
					}
				// Restores the tools button, which the text action hid before starting the text
				// screen.
				showToolsButton.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
     	 
     	   
            default:
                break;
        }
        } else {
            try {
                // Passes a cancelled result on to whichever activity started this one.
                setResult(RESULT_CANCELED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBackPressed() {


        if (brushPanel != null && brushPanel.isShowing()) {
            colorContainer.setClickable(false);
            colorContainer.removeView(brushPanelView);
            brushPanel.dismiss();
            // Closing the picker also leaves freehand drawing mode.
            stickerView.setFreeHandDrawMode(false);

        } else if (topBarFreeHand != null && topBarFreeHand.isShown()) {
            topBarFreeHand.setVisibility(View.GONE);
            topBarFreeHand.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fc_top_to_bottom_anim));
            showToolsButton.setVisibility(View.VISIBLE);
        } else if (bottomBar != null && bottomBar.isShown()) {
            bottomBar.setVisibility(View.GONE);
            showToolsButton.setVisibility(View.VISIBLE);
        } else {


            if (AdClient.isAdAvailable(getApplication())) {
                AdClient.showAd();


            }


            // The views stay null while the photo loads, or without one.
            if (stickerView != null) {
                stickerView.clearImages();
                stickerView.clearDrawing();
            }
            // Clears both the memory and disk caches of the shared image loader and stops its
            // pending work before the activity goes.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().stop();

            System.gc();
            super.onBackPressed();
        }
    }

    /**
     * Shows the saving dialog, prepares and writes the bitmap in the background, then reports the
     * outcome and recycles the bitmap.
     */
    public class SaveCollageTask extends AsyncTask<Void, Void, Void> {

        boolean saveSucceeded = false;
        Bitmap bitmapToSave;

        public SaveCollageTask(Bitmap bitmapCollage) {
            this.bitmapToSave = bitmapCollage;
        }

        @Override
        protected void onPreExecute() {
            savingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A bitmap that is already recycled is skipped, leaving saveSucceeded false so the
            // failure toast appears.
            if (!bitmapToSave.isRecycled()) {
                // The returned bitmap replaces the field, so the one recycled in onPostExecute is
                // the one that was written.
                bitmapToSave = BitmapUtil.prepareForSave(bitmapToSave);
                saveSucceeded = BitmapUtil.saveBitmap(StickerActivityBlendFreeCollage.this, bitmapToSave);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            savingDialog.dismiss();
            if (saveSucceeded) {
                // On success an ad, when available, is shown in place of the saved toast.
                if (AdClient.isAdAvailable(getApplication())) {

                    AdClient.showAd();
                } else {
                    Toast.makeText(StickerActivityBlendFreeCollage.this, R.string.collage_saved, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(StickerActivityBlendFreeCollage.this,
                        R.string.unable_to_save_collage,
                        Toast.LENGTH_LONG).show();
            }
            // Recycled only after the result is reported, since this task owns the bitmap.
            if (bitmapToSave != null) {
                bitmapToSave.recycle();
                bitmapToSave = null;
            }
            super.onPostExecute(result);
        }
    }

    
    

    /**
     * Loads each selected path with a 500x500 target, wraps it as a PhotoImage with an orange
     * (#ff6600) border, adds it to the view, selects it and re-lays out the images; returns 1 when
     * done and 0 on an exception.
     */
    class CreateCollageTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            creatingDialog.show();

        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            try {


                if (imagePaths != null) {
                    Bitmap photoBitmap;

                    Resources resources = getResources();
                    // Gallery photos are loaded with a fixed 500x500 target rather than the screen
                    // size.
                    int targetWidth = 500;
                    int targetHeight = 500;


                    for (int i = 0; i < imagePaths.size(); i++) {

                        if (i < imagePaths.size()) {

                            photoBitmap = BitmapUtil
                                    .loadBitmap(StickerActivityBlendFreeCollage.this, targetWidth, targetHeight, true,
                                            null, imagePaths.get(i));

                        } else {
                            photoBitmap = null;
                        }



                        if (photoBitmap != null) {

                            PhotoImage sticker = new PhotoImage(photoBitmap, resources);
                            sticker.setImagePath(imagePaths.get(i));

                            sticker.setEdited(false);
                            sticker.setHighlighted(false);
                            sticker.setBorderColor(Color.parseColor("#ff6600"));

                            stickerView.addImage(sticker);
                            // The last photo added becomes selectedSticker, but it is not
                            // highlighted here.
                            selectedSticker=sticker;
                            stickerView.initImages(getBaseContext(), null);


                        } else {

                            int noOfItems = 0;


                            for (int j = 0; j < stickerView.getImages().size(); j++) {
                                if (stickerView.getImages().get(j) instanceof PhotoImage) {
                                    noOfItems++;
                                }
                            }

                            noOfItems = 0;

                            int count = 0;

                            for (int j = 0; j < stickerView.getImages().size(); j++) {
                                if (stickerView.getImages().get(j) instanceof PhotoImage) {

                                    if (count < noOfItems) {
                                        stickerView
                                                .recycleImage((PhotoImage) stickerView.getImages().get(j));
                                        stickerView.removeImage(stickerView.getImages().get(j));
                                        count = count + 1;
                                    }

                                }
                            }
                            System.gc();
                            // Stops at the first photo that fails to load, keeping the photos
                            // already added.
                            break;
                        }
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
                // A return of 0 makes onPostExecute show the failure toast.
                return 0;

            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer param) {
            if (creatingDialog != null) {
                creatingDialog.dismiss();
            }
            // The dialog is dismissed first, then 0 shows the failure toast and anything else
            // redraws the view with the new photos.
            if (param == 0) {
                Toast.makeText(StickerActivityBlendFreeCollage.this,
                        getString(R.string.unable_to_create_collage),
                        Toast.LENGTH_SHORT).show();


            } else {

                System.gc();
                stickerView.invalidate();

            }
        }
    }

    public void onClickCloseHint(View view) {
        // INVISIBLE hides the hint but keeps its space in the layout.
        hintLayout.setVisibility(View.INVISIBLE);

    }

    public void onClickShowToolsDialog(View view) {

        // Toggles the bottom bar, sliding it down when hiding and up when showing.
        if (bottomBar.isShown()) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fc_top_to_bottom_anim));
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fc_bottom_to_up_anim));
        }

    }

    @Override
    public void onClick(View view) {


        // Dispatches toolbar taps by view id.
        switch (view.getId()) {
            case R.id.tv_opacity:
                // Shows or hides the opacity seek bar.
                if (opacitySeekBar.isShown()) {
                    opacitySeekBar.setVisibility(View.GONE);
                } else {
                    opacitySeekBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imageViewSave:
                // Clears the selection and all highlights before capture, so no PhotoImage is
                // highlighted when the view is drawn into the bitmap.
                if (selectedSticker != null) {
                    selectedSticker = null;
                }
                refreshOpacityHighlight();


                bottomBar.setVisibility(View.GONE);

                showToolsButton.setVisibility(View.VISIBLE);
                topBarFreeHand.setVisibility(View.GONE);

                // An empty view shows a toast instead of saving.
                if (stickerView.hasContent()) {
                    stickerView.setFreeHandDrawMode(false);
                    // isCapturing is true only while captureStickerView draws the view, and is
                    // reset straight after.
                    stickerView.isCapturing = true;
                    Bitmap collageBitmap = captureStickerView();
                    stickerView.isCapturing = false;
                    if (collageBitmap != null) {
                        saveCollage(collageBitmap);
                    } else {
                        Toast.makeText(
                                StickerActivityBlendFreeCollage.this,
                                getString(R.string.unable_to_save_collage_check_disk_space),
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(StickerActivityBlendFreeCollage.this,
                            getString(R.string.toast_msg_save_clicked),
                            Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.imageViewOpenImage:

                // Counts only PhotoImages, not stickers, and opens the picker only below 10, so 9
                // photos still allow picking.
                int imgTypeCount = 0;
                for (int i = 0; i < stickerView.getImages().size(); i++) {
                    if (stickerView.getImages().get(i) instanceof PhotoImage) {

                        imgTypeCount++;
                    }
                }
                if (imgTypeCount < 10) {
                    showToolsButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);

                    Intent intent = new Intent().setClass(this,GalleryMultiSelectionActivity.class);
                    intent.putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.minimux_1_max_10));
                    intent.putExtra(GalleryConstants.EXTRA_NEXT_BUTTON, R.drawable.selector_nextbutton);
                    intent.putExtra(GalleryConstants.EXTRA_MULTI_SELECTION, true);
                    intent.putExtra(GalleryConstants.EXTRA_MIN_COUNT, 1);
                    intent.putExtra(GalleryConstants.EXTRA_MAX_COUNT, 10);
                    // The picker's selection comes back as request 100, which starts
                    // CreateCollageTask.
                    startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(
                            this,
                            getString(R.string.msg_onClick_add_photo_onFreeForm_img_limit),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imageViewDrawFreehand:

                bottomBar.setVisibility(View.GONE);
                showToolsButton.setVisibility(View.GONE);
                topBarFreeHand.setVisibility(View.VISIBLE);
                topBarFreeHand
                        .startAnimation(AnimationUtils.loadAnimation(
                                getApplicationContext(),
                                R.anim.fc_bottom_to_up_anim));

                stickerView.setFreeHandDrawMode(true);
                toggleBrushPanel();
                break;

            case R.id.imageViewAddText:

            {


                bottomBar.setVisibility(View.GONE);
                showToolsButton.setVisibility(View.GONE);
                topBarFreeHand.setVisibility(View.GONE);
                stickerView.setFreeHandDrawMode(false);

                showToolsButton.setVisibility(View.VISIBLE);
                stickerView.setFreeHandDrawMode(false);

                
                // The sticker view's bitmap is handed over through a static field; onDestroy
                // recycles it and clears that field.
                TextArtLibActivity.backgroundBitmap = stickerView
                        .getBitmap();
                // The text screen's icons and options are passed as extras; its result returns as
                // textRequestCode.
                Intent textIntent = new Intent(StickerActivityBlendFreeCollage.this,
                        TextArtLibActivity.class);
                textIntent.putExtra(TextArtConstants.IsAdTypeAdMob, false);

                textIntent.putExtra(TextArtConstants.CancelIcon,
                        R.drawable.fc_selector_undo_btn);
                textIntent.putExtra(TextArtConstants.AcceptIcon, R.drawable.selector_done);
                textIntent
                        .putExtra(TextArtConstants.FontTabIcon, R.drawable.tabs_selected);
                textIntent.putExtra(TextArtConstants.StyleTabIcon,
                        R.drawable.tabs_selected);
                textIntent.putExtra(TextArtConstants.IsActivityTransparent, false);
                textIntent.putExtra(TextArtConstants.IsTextAlphaEnable, false);
                textIntent.putExtra(TextArtConstants.ColorThumb, R.drawable.thumb);
                textIntent.putExtra(TextArtConstants.ColorBar,
                        R.drawable.progress);
                startActivityForResult(textIntent, textRequestCode);
            }
            break;
            

            case R.id.imageViewSticker:

                bottomBar.setVisibility(View.GONE);
                showToolsButton.setVisibility(View.VISIBLE);
                stickerView.setFreeHandDrawMode(false);
                topBarFreeHand.setVisibility(View.GONE);
                Intent stickerCategoryIntent = new Intent(StickerActivityBlendFreeCollage.this,
                        StickerCategoryActivity.class);
                stickerCategoryIntent.putExtra(
                        "back_button",
                        R.drawable.fc_selector_undo_btn);
                stickerCategoryIntent.putExtra(
                        "done_button",
                        R.drawable.selector_done);
                stickerCategoryIntent.putExtra(
                        "top_bar",
                        R.drawable.topbar);
                startActivityForResult(
                        stickerCategoryIntent, stickerRequestCode);
                break;

            case R.id.imageViewBrushSize:
            	 // Enables drawing and opens or closes the brush panel.
            	 stickerView.setFreeHandDrawMode(true);
                 toggleBrushPanel();

               break;
               case R.id.imageViewUndoClick:
            	   // Undo and redo switch drawing mode on before acting on the drawing.
            	   stickerView.setFreeHandDrawMode(true);
                   stickerView.undo();
            	   break;
               case R.id.imageViewRedoClick:
            	   stickerView.setFreeHandDrawMode(true);
                   stickerView.redo();
            	   break;
               case R.id.imageViewDoneClick:
            	   // Leaves drawing mode, restores the tools button and hides the freehand top
            	   // bar.
            	   showToolsButton.setVisibility(View.VISIBLE);
            	   stickerView.setFreeHandDrawMode(false);
            	   if (topBarFreeHand.isShown()) {
                       topBarFreeHand.setVisibility(View.GONE);
                   }
              	   break;   
            default:
                break;
        }

    }


    @Override
    public void onPause() {

        // Pauses the ad view when one is set.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Shows the loading dialog, loads each sticker path through StickerBitmapLoader in the
     * background, centres each one on the view, and redraws once all are added.
     */
    class LoadStickersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (stickerPaths != null) {

                for (int j = 0; j < stickerPaths.size(); j++) {



                    Bitmap stickerBitmap = StickerBitmapLoader.getInstance()
                            .loadBitmap(stickerPaths.get(j));
                    // Paths that fail to load are skipped; the rest are still added.
                    if (stickerBitmap != null) {
                        StickerImage sticker = new StickerImage(stickerBitmap, getResources());
                        stickerView.addImage(sticker);
                        int[] location = new int[2];

                        // Same centring as addImageSticker: a view 1080 wide and a sticker 300
                        // wide give x = 540 - 150 = 390.
                        location[0] = stickerView.getWidth() / 2 - stickerBitmap.getWidth() / 2;
                        location[1] = stickerView.getHeight() / 2 - stickerBitmap.getHeight() / 2;
                        stickerView.initImageAt(StickerActivityBlendFreeCollage.this, true, location);
                    }

                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed only if still showing, then the view is redrawn with the added stickers.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            stickerView.invalidate();

            super.onPostExecute(result);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        // Screen size is computed before the decode starts, because the decode reads it.
        screenSize = computeScreenSize(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());


        // Without an "imguri" extra nothing is loaded, no layout is inflated and the view fields
        // stay null.
        imageUri = getIntent().getStringExtra("imguri");

        if (imageUri != null) {
            loadSourcePhoto(imageUri);
        }




        // Shows an ad on entry when one is available.
        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd();

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the ad view when one is set.
        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    public void onDestroy() {
        // stickerView stays null when the photo could not be loaded.
        if (stickerView != null) {
    	stickerView.clearImages();
    	stickerView.clearDrawing();
        }
        if (sourceBitmap != null) {
        	sourceBitmap.recycle();
        	sourceBitmap = null;
        }

       
        // The text-art background is a static field of TextArtLibActivity, so recycling it here
        // clears it for that class as well.
        if (TextArtLibActivity.backgroundBitmap != null) {
        	TextArtLibActivity.backgroundBitmap.recycle();
        	TextArtLibActivity.backgroundBitmap = null;
        }
        if (adView != null) {
            // Destroys the ad view when one is set.
            adView.destroy();
        }
        super.onDestroy();
    }
}
