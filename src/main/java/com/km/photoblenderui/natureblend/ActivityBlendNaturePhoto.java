/*
 * Builds an editor screen that lays a semi-transparent overlay photo over a chosen background
 * inside a StickerViewFreeCollage, and lets the user add stickers, text images, freehand strokes
 * and more photos before saving what the view shows. onCreate wires up the views, dialogs and
 * intent extras, then calls loadIntentData, which sets the background either at once or through
 * BitmapLoadTask and onBitmapLoaded, and then calls loadOverlay. Toolbar taps go through onClick,
 * which opens the text and sticker screens. Their results return in onActivityResult and reach
 * blendView through addImageFromPath, StickerLoadTask or CollageBuildTask. Saving draws blendView
 * into a bitmap and hands it to SaveCollageTask, and the opacity seek bar acts only after
 * loadOverlay has set the overlay field.
 */
package com.km.photoblenderui.natureblend;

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
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photoblenderui.R;
import com.km.photoblenderui.blendcollage.StickerViewFreeCollage;
import com.km.photoblenderui.blendanimalphoto.PhotoImage;
import com.km.photoblenderui.blendanimalphoto.StickerImage;
import com.km.photoblenderui.blendanimalphoto.TouchController;
import com.km.photoblenderui.natureblend.naturebackgrounds.flickr.PhotoLicenseActivity;
import com.km.photoblenderui.util.BitmapUtil;
import com.km.photoblenderui.util.PreferenceUtil;
import com.km.textartlib.TextArtExtras;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ActivityBlendNaturePhoto extends Activity implements
		View.OnClickListener, OnBrushSelectedListener,
		StickerViewFreeCollage.OnTapListener, OnBitmapLoadedListener {

	/**
	 * Range 0..255 with a starting value of 150, set in onCreate, so its progress passes straight
	 * to the overlay's setOpacity and matches the opacity loadOverlay starts with.
	 */
	private SeekBar opacitySeekBar;

	/**
	 * Filled in onCreate before loadIntentData runs, because loadOverlay needs it to sample and
	 * center the overlay bitmap.
	 */
	private Point screenSize;

	private LinearLayout seekbarLayout;

	private LinearLayout bottomBar;

	private StickerViewFreeCollage blendView;

	/**
	 * Shown for the whole run of CollageBuildTask and dismissed in its onPostExecute.
	 */
	private ProgressDialog collageDialog = null;

	private RelativeLayout hintLayout;
	/**
	 * Read from the "license" extra; when it is null the license view is hidden and
	 * showPhotoLicense does nothing.
	 */
	private String license;
	/**
	 * The background handed to blendView.setSourceBitmap; it is recycled and cleared in onDestroy.
	 */
	Bitmap sourceBitmap;

	private Context context = null;

	AdView adView = null;

	private File saveDir;

	/**
	 * Filled from the "arrayImage" result of request 100 and read by CollageBuildTask in the
	 * background.
	 */
	ArrayList<String> imagePaths;

	private View freeHandTopBar;

	private ProgressDialog saveDialog;

	/**
	 * Paths sent by the caller; frameIndex selects one of them, and -1 means no entry is chosen.
	 */
	private ArrayList<String> filePathList;
	private int frameIndex = 0;

	/**
	 * Recreated by showColorPicker whenever it is absent or not showing, so each opening picks up
	 * the current saved color and brushSettings.
	 */
	public BrushPicker colorPanel;
	private RelativeLayout colorLayout;
	boolean isLandscape;

	String imageUrl = null;


	/**
	 * Request codes for the text screen and the sticker screen; onActivityResult also handles the
	 * literal codes 100 and 200.
	 */
	private final int REQUEST_TEXT = 1100;
	private final int REQUEST_STICKER = 1001;
	/**
	 * Set from the sticker result just before StickerLoadTask starts, which then reads it in the
	 * background.
	 */
	private ArrayList<String> stickerPaths;
	private ProgressDialog stickerDialog;
	/**
	 * Saves each picked color through PreferenceUtil, and that saved color seeds both the next
	 * BrushPicker and the default brush built in onCreate.
	 */
	private BrushPicker.OnColorPickedListener colorListener = new BrushPicker.OnColorPickedListener(){
		@Override
		public void onColorPicked(BrushPicker colorPickerView,
				int color) {
			PreferenceUtil.saveColor(ActivityBlendNaturePhoto.this, color);
		}

		@Override
		public void onCancel(BrushPicker colorPickerView) {

		}
	};


	/**
	 * Recorded by onDeleteRequest; the request-200 result later looks for an image equal to it.
	 */
	private Object selectedObject;


	/**
	 * Display.getSize may be missing on older platforms; the NoSuchMethodError fallback reads
	 * getWidth and getHeight instead, so the result is always filled.
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static Point getScreenSize(Display d) {
		Point p = new Point();
		try {
			d.getSize(p);
		} catch (NoSuchMethodError ignore) {
			p.x = d.getWidth();
			p.y = d.getHeight();
		}
		return p;
	}

	/**
	 * Decodes at full size and skips a path that does not decode. The image is added first and
	 * then placed at the view center: in a 1080x1920 view a 400x200 bitmap gets (540-200, 960-100)
	 * = (340, 860).
	 */
	private void addImageFromPath(String path){
		Bitmap tempBitmap = BitmapFactory.decodeFile(path);
		if (tempBitmap != null) {
			StickerImage sticker = new StickerImage(
					tempBitmap, getResources());

			blendView.addImage(sticker);
			int centerX = blendView.getWidth() / 2 - tempBitmap.getWidth() / 2;
			int centerY = blendView.getHeight() / 2
					- tempBitmap.getHeight() / 2;

			int[] centerPoint = {centerX, centerY};
			blendView.initImageAt(this, true, centerPoint);
			blendView.invalidate();
		}
	}

	/**
	 * Runs the save off the main thread; the task owns the bitmap from here and recycles it when
	 * it finishes.
	 */
	private void saveCollage(Bitmap outputBitmap) {
		SaveCollageTask saveTask = new SaveCollageTask(outputBitmap);
		saveTask.execute();
	}

	/**
	 * The buttons belong to the inflated view, so their listeners can be attached after show. Yes
	 * removes the image from blendView and closes the dialog, while No only closes it.
	 */
	private void showDeleteConfirmation(final Object selectedImage,
			TouchController.TouchPoint l) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View view = getLayoutInflater().inflate(
				R.layout.layout_delete_confirmation_dialog, null, false);

		builder.setView(view);

		Button yesButton = view.findViewById(R.id.buttonDialogYes);
		Button noButton = view.findViewById(R.id.buttonDialogNo);

		final AlertDialog dialog = builder.create();

		dialog.show();

		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				blendView.removeImage(selectedImage);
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

	/**
	 * Picks the background image in this order. First, the copy that ImageLoader's disk cache holds for
	 * filePathList[frameIndex]. Then the "url" extra, loaded asynchronously and delivered to
	 * onBitmapLoaded. Last, the raw file at filePathList[frameIndex]. A frameIndex of -1 means no
	 * entry is chosen.
	 */
	private void loadIntentData(){

		// The directory and its .nomedia marker are made only when the directory does not exist
		// yet; a failure to create the marker is swallowed, and the directory stays without it.
		saveDir = new File(Environment.getExternalStorageDirectory() + "/",
				"/PhotoBlender/blender/");
		if (!saveDir.exists()) {
			saveDir.mkdirs();
			File noMedia = new File(saveDir, ".nomedia");
			try {
				noMedia.createNewFile();
			} catch (IOException e) {
			}

		}

		// Without the "frameindex" extra this is -1, which rules out both branches that read
		// filePathList.
		frameIndex = getIntent().getIntExtra("frameindex", -1);
		filePathList = getIntent().getExtras().getStringArrayList("filePathList");
		imageUrl = getIntent().getStringExtra("url");

		// Runs only while no background is set, so a bitmap that is already present is never
		// replaced here.
		if (sourceBitmap == null) {
			ImageLoader imageLoader = ImageLoader
					.getInstance();

			if (frameIndex != -1
					&& imageLoader
					.getDiskCache()
					.get("file://"
							+ filePathList
							.get(frameIndex))
					.exists()) {
				String imgPath = imageLoader.getDiskCache()
						.get("file://"
								+ filePathList
								.get(frameIndex))
						.getAbsolutePath();

				BitmapFactory.Options optionsSource = new BitmapFactory.Options();
				// A sample size of 1 decodes at full resolution; the cached copy is used as it is.
				optionsSource.inSampleSize = 1;
				sourceBitmap = BitmapFactory.decodeFile(
						imgPath, optionsSource);
				blendView.setSourceBitmap(sourceBitmap);
				blendView.invalidate();

			} else if(imageUrl != null){

				// The load runs asynchronously and reports to onBitmapLoaded, which closes the
				// activity if no bitmap arrives.
				BitmapLoadTask frameLoader = new BitmapLoadTask(
						this, "file://" + imageUrl, this,
						false);

				frameLoader.execute();

			}else if (frameIndex != -1) {

				BitmapFactory.Options optionsSource = new BitmapFactory.Options();
				optionsSource.inSampleSize = 1;
				sourceBitmap = BitmapFactory.decodeFile(filePathList.get(frameIndex), optionsSource);
				blendView.setSourceBitmap(sourceBitmap);
				blendView.invalidate();

			}

		}
		// Runs whichever branch was taken, so in the "url" case the overlay is placed before the
		// background arrives.
		loadOverlay();

	}
	/**
	 * Allocates a full ARGB_8888 bitmap at 4 bytes per pixel (a 1080x1920 view needs about 8.3 MB)
	 * and draws the view into it. On OutOfMemoryError it shows a toast and returns null, which the
	 * save handler checks.
	 */
	private Bitmap captureView(){

		Bitmap capturedBitmap = null;

		try {
			capturedBitmap = Bitmap.createBitmap(blendView.getWidth(),
					blendView.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {

			Toast.makeText(this, R.string.unable_to_save_collage_check_disk_space,
					Toast.LENGTH_LONG).show();
			return null;

		}

		Canvas canvas = new Canvas(capturedBitmap);
		blendView.draw(canvas);

		return capturedBitmap;
	}
	/**
	 * Toggles the brush panel: a second call while it is showing removes its view from colorLayout
	 * and dismisses it.
	 */
	public void showColorPicker() {

		if (colorPanel == null || !colorPanel.isShowing()) {
			colorPanel = new BrushPicker(ActivityBlendNaturePhoto.this, PreferenceUtil.getColor(ActivityBlendNaturePhoto.this),
					true, colorListener, this, brushSettings);
		}


		if (colorPanel.isShowing()) {
			colorLayout.removeView(colorView);
			colorPanel.dismiss();
		} else {
			colorView = colorPanel.getView();
			// colorLayout is looked up only here, so onBrushSelected and the panel branch of
			// onBackPressed depend on the panel having been shown once.
			colorLayout = findViewById(R.id.colorRelative);
			colorLayout.setClickable(true);
			colorLayout.addView(colorView);
			colorPanel.show();
		}
	}

	private View colorView;
	private BrushSettings brushSettings;


	/**
	 * Callback for the "url" load in loadIntentData; a null bitmap ends the activity, because no
	 * background can be shown.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		if (bitmap != null) {
			sourceBitmap = bitmap;
			blendView.setSourceBitmap(sourceBitmap);
			blendView.invalidate();
		} else {
			finish();
		}
	}


	/**
	 * Passes the chosen brush to blendView and copies its attributes into a new BrushSettings that
	 * showColorPicker hands to the next BrushPicker, so the picker reopens with the last brush.
	 * The blur radius is cut to an int, so 15.7 becomes 15.
	 */
	@Override
	public void onBrushSelected(Object imageObject) {
		if (imageObject != null) {

			blendView.setDrawingObject(imageObject);


			drawingObject = (DrawingObject) imageObject;

			drawColor = drawingObject.getColor();
			drawAlpha = drawingObject.getAlpha();
			drawBlurRadius = (int) drawingObject.getBlurRadius();
			drawStyle = drawingObject.getBrushStyle();
			drawStrokeSize = drawingObject.getStrokeSize();

	
			brushSettings = new BrushSettings();
			brushSettings.setColor(drawColor);
			brushSettings.setAlpha(drawAlpha);
			brushSettings.setBlurRadius(drawBlurRadius);

			
			brushSettings.setBrushStyle(drawStyle);
			brushSettings.setStrokeSize(drawStrokeSize);

		}

		// Runs even when imageObject is null, so choosing nothing still makes the panel area stop
		// taking clicks.
		colorLayout.setClickable(false);
	}

	public ActivityBlendNaturePhoto() {
		super();
	}

	/**
	 * From the "imguri" extra; loadOverlay does nothing while it is null.
	 */
	private String imageUri;

	/**
	 * Records the image in every case, but only a StickerImage brings up the delete dialog; other
	 * images stay in the view.
	 */
	@Override
	public void onDeleteRequest(Object image, TouchController.TouchPoint callback) {
		selectedObject = image;
		if (selectedObject != null
				&& selectedObject instanceof StickerImage) {
			showDeleteConfirmation(selectedObject, callback);
		}
	}

	/**
	 * Selection is not used in this editor.
	 */
	@Override
	public void onSelect(Object image, TouchController.TouchPoint callback) {
	}

	/**
	 * Decodes the overlay sampled down toward the screen size, removes whichever image is last in
	 * blendView, then adds the overlay and centers it on the screen rather than the view. Its
	 * opacity of 150 matches the seek bar's starting value, and a missing file only prints the
	 * stack trace.
	 */
	public void loadOverlay() {
		if (imageUri != null) {

			Bitmap overlayBitmap = null;
			try {
				overlayBitmap = BitmapUtil.decodeSampledBitmap(imageUri,
						screenSize.x, screenSize.y);
				Resources res = getResources();
				if(blendView.getImages().size() >0){
					blendView.removeImage(blendView.getImages().get(blendView.getImages().size()-1));
				}
				overlay = new PhotoImage(
						overlayBitmap, res);
				overlay.setHighlighted(false);
				blendView.addImage(overlay);

				int centerX = screenSize.x / 2
						- overlayBitmap.getWidth() / 2;
				int centerY = screenSize.y / 2
						- overlayBitmap.getHeight() / 2;

				int[] centerPoint = {centerX, centerY};
				blendView.initImageAt(this, true, centerPoint);
				overlay.setOpacity(150);

				blendView.invalidate();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	private PhotoImage overlay;



	/**
	 * Each request is handled only for RESULT_OK; any other result sets RESULT_CANCELED as this
	 * activity's own result and adds nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Photos picked for blending come back as "arrayImage" and are loaded by
			// CollageBuildTask off the main thread.
			case 100:

				try {
					imagePaths = new ArrayList<String>();

					if (resultCode == RESULT_OK) {
						if (data != null) {
							imagePaths = data.getStringArrayListExtra("arrayImage");
							if (imagePaths != null) {
								CollageBuildTask buildTask = new CollageBuildTask();
								buildTask.execute();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Decodes textImagePath at the view size and swaps it into the image that matches
			// selectedObject; textImagePath is then cleared.
			case 200:
				try {
					boolean isBitmapChanged = true;

					if (data != null) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							isBitmapChanged = bundle
									.getBoolean("bitmapchanged");

						}

					}
					int viewWidth = blendView.getWidth();
					int viewHeight = blendView.getHeight();

					Bitmap bitmap = BitmapUtil
							.decodeBitmap(this, textImagePath, viewWidth,viewHeight);

					// Only the image equal to selectedObject is changed, and it must be a
					// PhotoImage for the casts to succeed.
					for (Object imgObject : blendView.getImages()) {
						if (imgObject.equals(selectedObject)) {
							((PhotoImage) imgObject)
									.setBitmap(bitmap);
							((PhotoImage) imgObject)
									.setImagePath(textImagePath);
							((PhotoImage) imgObject)
									.setEdited(true);
							break;
						}
					}

					blendView.invalidate();
					textImagePath = null;

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
				// The text screen returns the path of a rendered image under "textimgurl", which
				// is decoded and centered like a sticker.
				case REQUEST_TEXT:
					if (resultCode == Activity.RESULT_OK) {
						if (data != null) {
							try {
								String textImgUrl = data
										.getStringExtra("textimgurl");
								if (textImgUrl != null) {
									addImageFromPath(textImgUrl);

								}


							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
					
				// The sticker paths are stored in a field because StickerLoadTask reads them
				// rather than taking parameters.
				case REQUEST_STICKER:
					try {
						stickerPaths = data.getStringArrayListExtra("StickerpathList");
						StickerLoadTask task = new StickerLoadTask();
						task.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
			}
		}else{
			try {
				setResult(Activity.RESULT_CANCELED);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	String textImagePath;

	/**
	 * Each press closes one layer, in this order: the brush panel, then the opacity bar, then the
	 * freehand bar. Only when none of these is showing does it leave, after clearing blendView and
	 * ImageLoader's memory and disk caches and stopping ImageLoader, so a later loadIntentData
	 * finds nothing in the disk cache.
	 */
	@Override
	public void onBackPressed() {

		if (colorPanel != null && colorPanel.isShowing()) {
			colorLayout.setClickable(false);
			colorLayout.removeView(colorView);
			colorPanel.dismiss();
			blendView.setFreeHandDrawMode(false);
		} else if (seekbarLayout.isShown()) {
			seekbarLayout.setVisibility(View.GONE);
		} else if (freeHandTopBar.isShown()) {

			freeHandTopBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.VISIBLE);

			freeHandTopBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.fc_top_to_bottom_anim));

		} else {
			if(AdClient.isAdAvailable(getApplication())){
				AdClient.showAd();
			}
			blendView.clearImages();
			
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().stop();

			System.gc();
			super.onBackPressed();
		}
	}

	/**
	 * Most tools first hide the opacity bar and the freehand bar and switch freehand drawing off,
	 * so at most one tool panel is active at a time.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageViewTransparency:
			seekbarLayout.setVisibility(View.VISIBLE);
			blendView.setFreeHandDrawMode(false);

			freeHandTopBar.setVisibility(View.GONE);
			break;
		case R.id.imageViewDrawFreehand:
			if(bottomBar.isShown()){
				bottomBar.setVisibility(View.GONE);
			}

			seekbarLayout.setVisibility(View.GONE);
			freeHandTopBar.setVisibility(View.VISIBLE);
			freeHandTopBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.fc_bottom_to_up_anim));
			blendView.setFreeHandDrawMode(true);
			showColorPicker();
			break;

		case R.id.imageViewAddText: {

			seekbarLayout.setVisibility(View.GONE);
			freeHandTopBar.setVisibility(View.GONE);


			blendView.setFreeHandDrawMode(false);

			// The text screen gets the current canvas through a static field instead of the
			// intent; onDestroy recycles and clears it.
			TextArtLibActivity.backgroundBitmap = blendView.getBitmap();

			Intent textArtIntent = new Intent(this,
					TextArtLibActivity.class);

			textArtIntent.putExtra(TextArtExtras.EXTRA_SHOW_PREVIEW, false);
			textArtIntent.putExtra(TextArtExtras.EXTRA_BACK_BUTTON,
					R.drawable.fc_selector_undo_btn);

			textArtIntent.putExtra(TextArtExtras.EXTRA_DONE_BUTTON,
					R.drawable.selector_done);

			textArtIntent.putExtra(TextArtExtras.EXTRA_TAB_SELECTOR,
					R.drawable.tabs_selected);

			textArtIntent.putExtra(TextArtExtras.EXTRA_FULL_SCREEN, false);
			textArtIntent.putExtra(TextArtExtras.EXTRA_IS_LANDSCAPE, isLandscape);

			// Landscape gets a fixed top-bar color and portrait gets a drawable.
			if (isLandscape) {
				textArtIntent.putExtra(TextArtExtras.EXTRA_TOP_BAR_COLOR,
						Color.parseColor("#0082fc"));
			} else {

				textArtIntent.putExtra(TextArtExtras.EXTRA_TOP_BAR_DRAWABLE,
						R.drawable.tabs_selected);
			}

			textArtIntent.putExtra(
					TextArtExtras.EXTRA_SEEKBAR_THUMB, R.drawable.thumb);
			textArtIntent.putExtra(
					TextArtExtras.EXTRA_SEEKBAR_PROGRESS,
					R.drawable.progress);

			startActivityForResult(textArtIntent, REQUEST_TEXT);

			break;

		}
		case R.id.imageViewSticker:{
			
			blendView.setFreeHandDrawMode(false);

			seekbarLayout.setVisibility(View.GONE);
			freeHandTopBar.setVisibility(View.GONE);


			Intent intent = new Intent(this,
					StickerCategoryActivity.class);

			intent.putExtra("back_button",
					R.drawable.fc_selector_undo_btn);

			intent.putExtra("done_button",
					R.drawable.selector_done);
			intent.putExtra("top_bar",
					R.drawable.topbar);

			
			startActivityForResult(intent, REQUEST_STICKER);
			
			break;
			
		}
		case R.id.imageViewSave:
			seekbarLayout.setVisibility(View.GONE);
			freeHandTopBar.setVisibility(View.GONE);
			
			// With nothing to save a toast is shown. Otherwise isCapturing is true only while
			// captureView draws the view, and a null capture shows the disk-space toast instead of
			// saving.
			if(blendView.hasContent()){
				blendView.setFreeHandDrawMode(false);
			
			blendView.isCapturing = true;
			
			Bitmap outputBitmap = captureView();
			
			
			blendView.isCapturing = false;

				if (outputBitmap != null) {
					saveCollage(outputBitmap);
				} else {
					Toast.makeText(
							this,
							R.string.unable_to_save_collage_check_disk_space,
							Toast.LENGTH_LONG).show();
				}
			}else{
				// Shown when blendView.hasContent() is false, and in that case nothing is captured.
				Toast.makeText(this, getString(R.string.toast_msg_save_clicked),
						Toast.LENGTH_LONG).show();
			}

			
			
			break;
			
		case R.id.imageViewBrushSize:
			blendView.setFreeHandDrawMode(true);
			showColorPicker();
			break;
			
		// Undo and redo switch freehand mode on first, so they act on the drawing strokes.
		case R.id.imageViewUndoClick:
			
			blendView.setFreeHandDrawMode(true);
			blendView.undo();
			
			break;
		case R.id.imageViewRedoClick:
			
			blendView.setFreeHandDrawMode(true);
			blendView.redo();
			
			
			break;
			
		// Returns to the main toolbar: shows the bottom bar, stops freehand drawing and hides
		// whichever tool bar is open.
		case R.id.imageViewDoneClick:

			bottomBar.setVisibility(View.VISIBLE);

			blendView.setFreeHandDrawMode(false);
			
			if(freeHandTopBar.isShown()){
				freeHandTopBar.setVisibility(View.GONE);
			}
			if(seekbarLayout.isShown()){
				seekbarLayout.setVisibility(View.GONE);
			}
		
		}
	}

	public void onClickCloseHint(View view) {
		hintLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Toggles the bottom toolbar, sliding it down when it hides and up when it shows.
	 */
	public void onClickShowToolsDialog(View view) {

		if(bottomBar.isShown()){
			bottomBar.setVisibility(View.GONE);

			bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.fc_top_to_bottom_anim));
		}else{
			bottomBar.setVisibility(View.VISIBLE);

			bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.fc_bottom_to_up_anim));
		}

	}

	/**
	 * Mirror the last brush chosen in onBrushSelected, which builds brushSettings from them.
	 */
	private int drawColor;
	private int drawAlpha;
	private int drawBlurRadius;
	private int drawStyle;
	private int drawStrokeSize;

	private DrawingObject drawingObject;

	/**
	 * The orientation is requested before setContentView, from the "isLandscape" extra, and the
	 * same flag later styles the text screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isLandscape = getIntent().getBooleanExtra("isLandscape", false);
		imageUri = getIntent().getStringExtra("imguri");
		if(isLandscape){
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_sticker_natue_blend);
		context = this;
		
		seekbarLayout = findViewById(R.id.linearLayout_seekbar);
		seekbarLayout.setVisibility(View.GONE);

		opacitySeekBar = findViewById(R.id.seekBar1);
		opacitySeekBar.setMax(255);
		opacitySeekBar.setProgress(150);

		opacitySeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if (overlay != null) {
							overlay.setOpacity(progress);
							blendView.invalidate();
						}

					}
				});

		saveDialog = new ProgressDialog(context);
		saveDialog.setMessage(getString(R.string.saving_image));
		saveDialog.setCancelable(false);
		
		stickerDialog = new ProgressDialog(this);
		stickerDialog.setMessage(getString(R.string.laoding_stickers));
		stickerDialog.setCancelable(false);

		// Hides the soft keyboard if a view already has focus when the screen opens.
		View view = this.getCurrentFocus();

		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		Intent intent = getIntent();

		hintLayout = findViewById(R.id.relativeLayoutActivityStickerInfo);

			blendView = findViewById(R.id.sticker);
			
		   
		// Waits for the first layout pass, removes itself so it runs once, and gives blendView a
		// default brush: the saved color, stroke and blur of 15, and full alpha, since
		// Color.alpha(Color.RED) is 255.
		blendView.getViewTreeObserver().addOnGlobalLayoutListener(
		            new ViewTreeObserver.OnGlobalLayoutListener() {

		                public void onGlobalLayout() {
		                	blendView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                        
	                        FreehandDrawingObject brush = new FreehandDrawingObject();

	                        brush.setColor(PreferenceUtil.getColor(ActivityBlendNaturePhoto.this));
	                        brush.setStrokeWidth(15.0f);
	                        brush.setBlurRadius(15.0f);
	                        brush.setBrushStyle(BrushStyles.DEFAULT_STYLE);
	                        brush.setAlpha(Color.alpha(Color.RED));

	                        blendView.setDrawingObject(brush);
	                        blendView.invalidate();
		                    
		                }
		            });   

		

		blendView.setOnTapListener(this);

		WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		// Measured before loadIntentData, because loadOverlay reads it.
		screenSize = getScreenSize(d);
		
		license = intent.getStringExtra("license");
		if(license == null){
			findViewById(R.id.licenseView).setVisibility(View.GONE);
		}
		
		bottomBar = findViewById(R.id.layoutBottomBar);
		freeHandTopBar = findViewById(R.id.layouttopBarFreeHand);

		collageDialog = new ProgressDialog(this);
		collageDialog.setTitle(getString(R.string.please_wait));
		collageDialog.setCancelable(false);
		collageDialog.setMessage(getString(R.string.creating_collage));
		// Called last, once blendView, screenSize and the dialogs exist, because the loading path
		// uses all of them.
		loadIntentData();

		
	}

	/**
	 * Releases the images, the background and the static bitmap shared with the text screen before
	 * the activity goes away.
	 */
	@Override
	public void onDestroy() {

		blendView.clearImages();
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}

		
		if(TextArtLibActivity.backgroundBitmap != null){
			TextArtLibActivity.backgroundBitmap.recycle();
			TextArtLibActivity.backgroundBitmap = null;
		}
		
		if (adView != null) {
			adView.destroy();

		}
		
		super.onDestroy();
	}

	
	/**
	 * Shows saveDialog, prepares and writes the bitmap in the background, then reports the outcome
	 * on the main thread and recycles the bitmap.
	 */
	public class SaveCollageTask extends AsyncTask<Void, Void, Void> {

		Bitmap collageBitmap;
		boolean collageSaved = false;

		public SaveCollageTask(Bitmap bitmap) {
			this.collageBitmap = bitmap;

		}

		@Override
		protected void onPreExecute() {
			saveDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			
			// A bitmap that is already recycled is not written, so collageSaved stays false and
			// the failure toast appears.
			if(!collageBitmap.isRecycled()){
				collageBitmap = BitmapUtil.prepareForSave(collageBitmap);
				collageSaved = BitmapUtil.saveBitmap(ActivityBlendNaturePhoto.this,
						collageBitmap);
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			saveDialog.dismiss();

			// On success either an ad or the saved-to-gallery toast is shown, never both.
			if (collageSaved) {
				
				if(AdClient.isAdAvailable(getApplication())){
					
					AdClient.showAd();
				}else{
					Toast.makeText(ActivityBlendNaturePhoto.this,
							R.string.blend_nature_photo_saved_to_gallery, Toast.LENGTH_LONG)
							.show();
				}
				

				

			} else {

				Toast.makeText(ActivityBlendNaturePhoto.this,
						getString(R.string.unable_to_save_frame_check_space),
						Toast.LENGTH_LONG).show();
			}

			

			if (collageBitmap != null) {
				collageBitmap.recycle();
				collageBitmap = null;
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();

		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();

		}
	}
	/**
	 * Opens the license screen for the background photo only when the caller sent a license.
	 */
	public void showPhotoLicense(View v){
		if(license  != null){
			Intent intent = new Intent(this, PhotoLicenseActivity.class);
			intent.putExtra("license", license);
			startActivity(intent);
		}
	}
	
	
	/**
	 * Loads each picked path scaled to the view size, wraps it in a PhotoImage marked edited, adds
	 * it and calls initImages after each one. The first path that fails to load ends the loop, and
	 * the images added before it stay.
	 */
	class CollageBuildTask extends AsyncTask<Void, Void, Integer> {

		protected void onPreExecute() {
			collageDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (imagePaths != null) {
			
				try {
					

						Bitmap bitmap = null;
						Resources res;

						res = getResources();
						
						int selectionPointer = 0;
						for (int i = 0; i < imagePaths.size(); i++) {

							

							if (selectionPointer < imagePaths.size()) {
								bitmap = BitmapUtil.loadBitmap(
										context, blendView.getWidth(), blendView.getHeight(),
										true,
										null, imagePaths.get(i));
							}

							if (bitmap == null) {

					int blendCount=0;
								for (int imageIndex = 0; imageIndex < blendView.getImages()
										.size(); imageIndex++) {
									if ((blendView.getImages().get(imageIndex) instanceof PhotoImage)) {
										blendCount++;
									}
								}
								blendCount = blendCount*0;
								
								int deletedBlendCount = 0;
								for (int imageIndex = 0; imageIndex < blendView.getImages()
										.size(); imageIndex++) {
									if ((blendView.getImages().get(imageIndex) instanceof PhotoImage)) {
										if(deletedBlendCount<blendCount){
											blendView.recycleImage((PhotoImage)blendView.getImages().get(imageIndex));
											blendView.removeImage(blendView.getImages().get(imageIndex));

											deletedBlendCount++;
										}
									}
								}
								
								System.gc();
								break;
							}
							selectionPointer++;

							if (bitmap != null) {
								PhotoImage photo = new PhotoImage(
										bitmap, res);
								photo.setImagePath(imagePaths.get(i));
								photo.setHighlighted(false);
								photo.setEdited(true);
								blendView.addImage(photo);
								blendView.initImages(
										getBaseContext(), null);
							}
						
						}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while loading yields 0, which onPostExecute shows as the
					// collage-failed toast.
					return 0;
				}
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (collageDialog != null) {
				collageDialog.dismiss();
			}

			// 0 comes only from the exception path; 1 is returned even when the loop stopped early
			// on a bitmap that did not load.
			if (result == 0) {
				Toast.makeText(ActivityBlendNaturePhoto.this,
						R.string.unable_to_create_collage, Toast.LENGTH_SHORT)
						.show();
			} else {
				System.gc();
				blendView.invalidate();
			}
		}

	}
	
	/**
	 * Stickers come from StickerBitmapLoader, and paths that do not decode are skipped. Each
	 * sticker is centered in the view, and the view redraws once at the end.
	 */
	class StickerLoadTask extends AsyncTask<Void, Void, Void> {

		protected void onPreExecute() {
			stickerDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (stickerPaths != null) {

				for (int i = 0; i < stickerPaths.size(); i++) {
					// The shared StickerBitmapLoader decodes each path, and its result is placed
					// at the view center in the same way as in addImageFromPath.
					Bitmap tempBitmap = StickerBitmapLoader
							.getInstance().loadBitmap(
									stickerPaths.get(i));
					if (tempBitmap != null) {
						StickerImage sticker = new StickerImage(
								tempBitmap, getResources());

						blendView.addImage(sticker);
						int centerX = blendView.getWidth() / 2 - tempBitmap.getWidth() / 2;
						int centerY = blendView.getHeight() / 2
								- tempBitmap.getHeight() / 2;

						int[] centerPoint = {centerX, centerY};
						blendView.initImageAt(ActivityBlendNaturePhoto.this, true, centerPoint);
						
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed only if it is still showing, and the view then redraws once
			// for all the added stickers.
			if (stickerDialog.isShowing()) {
				stickerDialog.dismiss();
			}
	
			blendView.invalidate();
			

			super.onPostExecute(result);
		}

	}
}
