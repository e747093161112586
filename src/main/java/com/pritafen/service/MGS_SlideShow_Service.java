/*
 * Renders slideshow frames in the background. Each intent records the chosen theme and takes the
 * shared list of selected image paths, then an AsyncTask walks consecutive image pairs. For each
 * pair it asks the theme's mask effect for the transition frames, writes them as JPEGs and appends
 * their paths to the preference manager's videoImages list. onCreate must run first, because it
 * sets the manager reference and the video size every later step reads. State is shared through
 * static fields (theme, progress, completion flag) and the manager's flags (isBreak,
 * isEditModeEnable, min_pos), which are polled between frames so other code can stop, pause or
 * rewind the render.
 */
package com.pritafen.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.quabemex.photovideoeditorwithsong.MGS_PreferenceManager;
import com.quabemex.photovideoeditorwithsong.MGS_Utill;
import com.quabemex.photovideoeditorwithsong.R;
import com.pritafen.slideshow.MGS_BitmapCompression;
import com.pritafen.slideshow.MGS_FileUtils1;
import com.pritafen.slideshow.MGS_SlideMask;
import com.pritafen.slideshow.MGS_apply_blur;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MGS_SlideShow_Service extends IntentService {
	/**
	 * Assigned by reference from MGS_Utill.selectedPath in onHandleIntent, so later changes to
	 * that list show up here.
	 */
	public static ArrayList<String> arrayList = new ArrayList();
	private NotificationManager mNotifyManager;
	private Notification.Builder mBuilder;
	public static final String ACTION_CREATE_NEW_THEME_IMAGES = "ACTION_CREATE_NEW_THEME_IMAGES";
	public static final String ACTION_UPDATE_THEME_IMAGES = "ACTION_UPDATE_THEME_IMAGES";
	public static final String EXTRA_SELECTED_THEME = "selected_theme";

	public static String selectedTheme;
	/**
	 * Percent of expected frame paths written so far, set only on the main thread by
	 * calculateProgress.
	 */
	public static int animprogress;
	MGS_PreferenceManager application;
	/**
	 * Reset to false per intent and set true when rendering ends or is stopped.
	 */
	public static boolean isImageComplete = false;
	public static File arr_files[];
	boolean check = false;

	/**
	 * The no-argument constructor below lets the platform create the service; both pass the class
	 * name as the worker name.
	 */
	public MGS_SlideShow_Service(String name) {
		super(name);
	}

	public MGS_SlideShow_Service() {
		this(MGS_SlideShow_Service.class.getName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = MGS_PreferenceManager.getInstance();
		// VIDEO_DEN is the density scaled to dots per inch, e.g. density 2.0 gives 320.
		MGS_Utill.VIDEO_DEN1 = application.getResources().getDisplayMetrics().density;
		MGS_Utill.VIDEO_DEN = (int) (160 * application.getResources().getDisplayMetrics().density);

		Log.e("dns_d", "" + (int) (160 * application.getResources().getDisplayMetrics().density));
		Log.e("den", "" + (application.getResources().getDisplayMetrics().density));

		MGS_Utill.VIDEO_WIDTH = application.getResources().getDisplayMetrics().widthPixels;
		// Height is also taken from widthPixels, so output frames are square.
		MGS_Utill.VIDEO_HEIGHT = application.getResources().getDisplayMetrics().widthPixels;
		MGS_PreferenceManager.VIDEO_WIDTH = MGS_Utill.VIDEO_WIDTH;
		MGS_PreferenceManager.VIDEO_HEIGHT = MGS_Utill.VIDEO_HEIGHT;
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new Notification.Builder(MGS_SlideShow_Service.this);
		mBuilder.setContentTitle("Preparing Video").setContentText("Making in progress").setSmallIcon(R.mipmap.ic_launcher);

		// Must be non-null, since isSameTheme calls equals on it for every pair and frame.
		selectedTheme = intent.getStringExtra(EXTRA_SELECTED_THEME);
		arrayList = MGS_Utill.selectedPath;
		application.initArray();
		isImageComplete = false;
		Log.e("image1", "create images" + arrayList.size());
		// An empty list starts no task; a single image starts one, but its loop needs at least two
		// paths and writes nothing.
		if (arrayList.size() > 0)
			new ProcessImage1().execute();
	}

	class ProcessImage1 extends AsyncTask<Void, Void, Boolean> {

		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			createImages();
			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// doInBackground returns null, so success is not read; completion is signalled through
			// the static flag.
			isImageComplete = true;
			stopSelf();
			isSameTheme();
		}
	}

	private void createImages1() {
		Bitmap bitmap0 = null;
		int i = 0;
		MGS_SlideMask.EFFECT mask;
		Bitmap bitmap1 = null;
		totalImages = arrayList.size();

		// Variant of createImages that writes each transition into its own index directory, naming
		// frames img00, img01 … per pair so a later pair does not overwrite an earlier one.
		while (i < arrayList.size() - 1 && isSameTheme() && !MGS_PreferenceManager.isBreak) {
			// A fresh bitmap0 is decoded only for the first pair or after it was recycled;
			// otherwise the previous pair's end image is reused.
			File dirImage = MGS_FileUtils1.getImageDirectory(application.selectedTheme.toString(), i);
			if (i == 0) {
				Bitmap source = MGS_apply_blur.checkBitmap(arrayList.get(i));

				Bitmap bit2 = MGS_apply_blur.scaleCenterCrop(source, MGS_PreferenceManager.VIDEO_WIDTH,
						MGS_PreferenceManager.VIDEO_HEIGHT);
				bitmap0 = MGS_apply_blur.ConvertSameSizeNew(source, bit2, MGS_PreferenceManager.VIDEO_WIDTH,
						MGS_PreferenceManager.VIDEO_HEIGHT);
				bit2.recycle();
				source.recycle();
				System.gc();
			} else if (bitmap0 == null || bitmap0.isRecycled()) {
				Bitmap source = MGS_apply_blur.checkBitmap(arrayList.get(i));

				Bitmap bit2 = MGS_apply_blur.scaleCenterCrop(source, MGS_PreferenceManager.VIDEO_WIDTH,
						MGS_PreferenceManager.VIDEO_HEIGHT);
				bitmap0 = MGS_apply_blur.ConvertSameSizeNew(source, bit2, MGS_PreferenceManager.VIDEO_WIDTH,
						MGS_PreferenceManager.VIDEO_HEIGHT);
				bit2.recycle();
				source.recycle();
			}
			Bitmap source = MGS_apply_blur.checkBitmap(arrayList.get(i + 1));
			Bitmap bit2 = MGS_apply_blur.scaleCenterCrop(source, MGS_PreferenceManager.VIDEO_WIDTH,
					MGS_PreferenceManager.VIDEO_HEIGHT);
			bitmap1 = MGS_apply_blur.ConvertSameSizeNew(source, bit2, MGS_PreferenceManager.VIDEO_WIDTH,
					MGS_PreferenceManager.VIDEO_HEIGHT);
			bit2.recycle();
			source.recycle();
			System.gc();
			// Effects are taken cyclically by pair index.
			mask = application.selectedTheme
					.getTheme()
					.get(i
							% application.selectedTheme
							.getTheme().size());
			mask.initAnimation(bitmap0, bitmap1);
			for (int frame = 0; frame < MGS_SlideMask.ANIMATED_FRAME; frame++) {
				Bitmap tempBitmap = mask.getMask(bitmap0, bitmap1, frame);
				if (isSameTheme()) {
					File file = new File(dirImage, String.format("img%02d.jpg", frame));
					try {
						if (file.exists()) {
							file.delete();
							FileOutputStream fout = new FileOutputStream(file);
							tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
							fout.close();
						} else {
							FileOutputStream fout = new FileOutputStream(file);
							tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
							fout.close();
						}
					} catch (FileNotFoundException e2) {
						e2.printStackTrace();
						continue;
					} catch (IOException e2) {
						e2.printStackTrace();
						continue;
					}
					// Wait while editing is active; pick up a changed start position if one is set
					boolean gotThePos = false;
					while (application.isEditModeEnable) {
						if (application.min_pos != Integer.MAX_VALUE) {
							i = application.min_pos;
							gotThePos = true;
						}
						if (MGS_PreferenceManager.isBreak) {
							isImageComplete = true;
							stopSelf();
							return;
						}
					}

					if (gotThePos) {
						ArrayList<String> array = new ArrayList<>();
						array.addAll(application.videoImages);
						application.videoImages.clear();
						int indexRest = Math.max(0, i - 1);
						int totalSize = Math.min(array.size(), indexRest * 30);
						for (int oldImage = 0; oldImage < totalSize; oldImage++) {
							application.videoImages.add(array.get(oldImage));
						}
						application.min_pos = Integer.MAX_VALUE;
					}
					if (!isSameTheme() || MGS_PreferenceManager.isBreak) {
						break;
					} else {
						application.videoImages.add(file.getAbsolutePath());
						updateImageProgress();
						// Hold the last frame of the transition a little longer
						if (frame == MGS_SlideMask.ANIMATED_FRAME - 1) {
							for (int j = 0; j < 8 && isSameTheme() && !MGS_PreferenceManager.isBreak; j++) {
								application.videoImages.add(file.getAbsolutePath());
								updateImageProgress();
							}
						}
					}
				}
			}
			i = i + 1;
			bitmap0 = bitmap1;
		}
		Glide.get(MGS_SlideShow_Service.this).clearDiskCache();
		isImageComplete = true;
		stopSelf();
		boolean canNewDir = isSameTheme();

	}

	int totalImages;
	public static final Object mLock = new Object();

	private void updateImageProgress() {
		// Posts to the main looper; the task computes its progress value at construction, on the
		// worker thread.
		new Handler(Looper.getMainLooper()).post(new ProgressUpdateTask());
	}

	class ProgressUpdateTask implements Runnable {
		/**
		 * Each pair is budgeted 30 paths, so 5 images give a denominator of 4 × 30 = 120.
		 */
		final float progress = application.videoImages.size() * 100f / ((totalImages - 1) * 30);

		@Override
		public void run() {
		}
	}

	private void createImages() {
		Bitmap bitmap0 = null;
		Bitmap bitmap1;
		Log.e("image", "create images" + arrayList.size());
		// savedCount numbers frame files across all pairs, so names stay unique and sort in
		// playback order.
		long startTime = System.currentTimeMillis();
		int i = 0;
		int savedCount=0;
		MGS_SlideMask.EFFECT mask;
		totalImages = arrayList.size();

		// Stops when every pair is done, the current theme changes, or isBreak is raised.
		while (i < arrayList.size() - 1 && isSameTheme() && !MGS_PreferenceManager.isBreak) {
			File dirImage = MGS_FileUtils1.getImageDirectory(application.selectedTheme.toString());
			if (i == 0) {
				Bitmap source = MGS_apply_blur.checkBitmap(arrayList.get(i));

				Log.e("width ", MGS_PreferenceManager.VIDEO_WIDTH + " * " + MGS_PreferenceManager.VIDEO_HEIGHT);
				Bitmap bit2 = MGS_apply_blur.scaleCenterCrop(source, MGS_PreferenceManager.VIDEO_WIDTH,
						MGS_PreferenceManager.VIDEO_HEIGHT);
				// Each image is decoded, center-cropped to the video size and combined with the
				// decoded source at full scale; the intermediates are recycled at once to limit
				// memory.
				bitmap0 = MGS_apply_blur.ConvertSameSize(source, bit2, MGS_PreferenceManager.VIDEO_WIDTH, MGS_PreferenceManager.VIDEO_HEIGHT, 1.0f, 0);
				bit2.recycle();
				source.recycle();
				System.gc();
			} else if (bitmap0 == null || bitmap0.isRecycled()) {
				Bitmap source = MGS_apply_blur.checkBitmap(arrayList.get(i));
				Bitmap bit2 = MGS_apply_blur.scaleCenterCrop(source, MGS_PreferenceManager.VIDEO_WIDTH,
						MGS_PreferenceManager.VIDEO_HEIGHT);
				bitmap0 = MGS_apply_blur.ConvertSameSize(source, bit2, MGS_PreferenceManager.VIDEO_WIDTH, MGS_PreferenceManager.VIDEO_HEIGHT, 1.0f, 0);
				bit2.recycle();
				source.recycle();
			}
			Bitmap source;
			if (arrayList.size() == 0) {
				source = null;
			} else {
				source = MGS_apply_blur.checkBitmap(arrayList.get(i + 1));
			}
			Bitmap bit2 = MGS_apply_blur.scaleCenterCrop(source, MGS_PreferenceManager.VIDEO_WIDTH,
					MGS_PreferenceManager.VIDEO_HEIGHT);
			bitmap1 = MGS_apply_blur.ConvertSameSize(source, bit2, MGS_PreferenceManager.VIDEO_WIDTH, MGS_PreferenceManager.VIDEO_HEIGHT, 1.0f, 0);
			bit2.recycle();
			source.recycle();
			System.gc();
			// With three effects, pair 4 uses effect 4 % 3 = 1.
			mask = application.selectedTheme.getTheme().get(i % application.selectedTheme.getTheme().size());
			mask.initAnimation(bitmap0, bitmap1);
			// The loop ends early if the theme changes or isBreak is raised, leaving a partial
			// transition.
			for (int frame = 0; frame < MGS_SlideMask.ANIMATED_FRAME && isSameTheme() && !MGS_PreferenceManager.isBreak; frame++) {
				Bitmap tempBitmap = mask.getMask(bitmap0, bitmap1, frame);
				// Each frame is resized before it is saved; the saved copy, not the raw mask
				// output, is written.
				Bitmap tempImage = MGS_BitmapCompression.getResizedBitmap(tempBitmap);
				if (isSameTheme()) {
					File file = new File(dirImage, String.format("img%05d.jpg", savedCount));
					savedCount++;
					try {
						if (file.exists()) {
							// An existing file is deleted first so the write starts from an empty
							// file.
							file.delete();
							FileOutputStream fout = new FileOutputStream(file);
							tempImage.compress(Bitmap.CompressFormat.JPEG, 100, fout);
							fout.close();
						} else {
							FileOutputStream fout = new FileOutputStream(file);
							tempImage.compress(Bitmap.CompressFormat.JPEG, 100, fout);
							fout.close();
						}
					} catch (FileNotFoundException e2) {
						e2.printStackTrace();
						// A failed write skips this frame: its path is not added, but its number
						// in savedCount stays taken.
						continue;
					} catch (IOException e2) {
						e2.printStackTrace();
						continue;
					}
					// Wait while editing is active; pick up a changed start position if one is set
					boolean gotThePos = false;
					// Busy-waits while editing is enabled. A min_pos other than the
					// Integer.MAX_VALUE sentinel moves i, and isBreak ends the whole render.
					while (application.isEditModeEnable) {
						if (application.min_pos != Integer.MAX_VALUE) {
							i = application.min_pos;
							gotThePos = true;
						}
						if (MGS_PreferenceManager.isBreak) {
							isImageComplete = true;
							stopSelf();
							return;
						}
					}

					// After a jump, kept paths are cut to the pairs before the new index at 30 per
					// pair. For example, min_pos 3 gives indexRest 2, which keeps the first 60
					// paths, and min_pos is reset to the sentinel.
					if (gotThePos) {
						ArrayList<String> array = new ArrayList<>();
						array.addAll(application.videoImages);
						application.videoImages.clear();
						int indexRest = Math.max(0, i - 1);
						int totalSize = Math.min(array.size(), indexRest * 30);
						for (int oldImage = 0; oldImage < totalSize; oldImage++) {
							application.videoImages.add(array.get(oldImage));
						}
						application.min_pos = Integer.MAX_VALUE;
					}

					if (!isSameTheme() || MGS_PreferenceManager.isBreak) {
						break;
					}
					// One path per rendered frame; the final frame's path is added 8 more times,
					// so it is shown for 9 frame slots.
					application.videoImages.add(file.getAbsolutePath());
					// Hold the last frame of the transition a little longer
					if (frame == MGS_SlideMask.ANIMATED_FRAME - 1) {
						for (int j = 0; j < 8 && isSameTheme() && !MGS_PreferenceManager.isBreak; j++) {
							application.videoImages.add(file.getAbsolutePath());
						}
					}
					calculateProgress(i,frame);
					// savedCount equals ANIMATED_FRAME only once, on the last frame of the first
					// pair.
					if(savedCount==MGS_SlideMask.ANIMATED_FRAME) break;
				}
			}
			i = i + 1;
		// Sends com.servicecomplete when i reaches 2 for four or fewer images, or 4 otherwise, so
		// playback can start before all pairs are rendered.
		if(arrayList.size()<=4){
			if(i==2){
				this.sendBroadcast(
						new Intent("com.servicecomplete"));
			}
		}
		else if(i==4){
			{
				this.sendBroadcast(
						new Intent("com.servicecomplete"));

			}
		}

            check = true;
            // The end image becomes the next pair's start image, so each image is decoded once in
            // normal flow.
            bitmap0 = bitmap1;
        }

		isImageComplete = true;
		stopSelf();
		boolean canNewDir = isSameTheme();
	}

	private boolean isSameTheme() {
		// Compares the theme this intent started with against the manager's current theme.
		return selectedTheme.equals(application.getCurrentTheme());
	}

	private void calculateProgress(int i, int frame) {
		// Integer percent truncates; for example, 60 paths with 5 images gives 60 × 100 / 120 =
		// 50.
		int progress = (int) (application.videoImages.size() * 100f / ((totalImages - 1) * 30));
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run() {
				animprogress=progress;
			}
		});
	}
}
