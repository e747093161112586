/*
 * Lets the user pick between two and eight photos from the device's image albums and prepares them
 * for a slideshow. Albums load on one background thread and the photos of the chosen album on
 * another; each thread reports to the main thread through its own Handler, using the message codes
 * 2001, 2002, 2005 and 1001, and each Handler also drives a ContentObserver that reloads its list
 * when the media store changes. The selection lives in the shared MGS_Utill.selectedPath list,
 * which the grid, the bottom strip and the counter all read. Pressing done runs two AsyncTasks in
 * sequence: the first writes blurred, video-sized JPEGs to one temp folder, the second writes
 * rotated, screen-fitted JPEGs to another and opens MGS_Image_List. onStart sets up the album
 * side, Load_Content sets up the image side, and onStop tears both down.
 */
package com.quabemex.photovideoeditorwithsong;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritafen.adapters.MGS_AlbumAdapter;
import com.pritafen.adapters.MGS_ImageAdapter;
import com.pritafen.adapters.MGS_Selected_Adapter;
import com.pritafen.modal.MGS_Album;
import com.pritafen.modal.MGS_Constants;
import com.pritafen.modal.MGS_Image;
import com.pritafen.slideshow.MGS_BitmapCompression;
import com.pritafen.slideshow.MGS_apply_blur;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Relies on MGS_HelperActivity for setView and checkPermission, and overrides its
 * permissionGranted and hideViews hooks.
 */
public class MGS_Gallery_Activity extends MGS_HelperActivity {

	/** Request code for image selection */
	public static final int IMAGE_SELECT = 550;

	/**
	 * The loaders read columns by position in this array, so the order matters: index 0 is the
	 * bucket id, 1 the bucket display name, and 2 the file path.
	 */
	private final String[] projection = new String[] {
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.DATA };

	/** Adapter for the image albums */
	MGS_AlbumAdapter folder_adapter;

	/** RecyclerView to display albums */
	RecyclerView rcv_folder;

	/**
	 * Cursor that is used to load the albums and the cover photos of the albums
	 */
	Cursor folder_cursor;

	/** Array list of albums */
	ArrayList<MGS_Album> albums;

	/**
	 * Array list of the images inside the selected album
	 */
	ArrayList<MGS_Image> images;

	/** Adapter for the images */
	MGS_ImageAdapter content_adapter;

	/** Cursor that is used to load the images inside an album */
	Cursor content_cursor;

	/** RecyclerView to display images */
	RecyclerView rcv_content;

	/** RecyclerView to display the selected images */
	RecyclerView rcv_selected;

	/** Adapter for the selected images */
	public MGS_Selected_Adapter adapter;

	/** ProgressBar to display that an background task is running for albums */
	ProgressBar progressBar;

	/** ProgressBar to display that an background task is running for images */
	ProgressBar progressBar1;

	/** TextView that displays an error message for albums */
	TextView errorDisplay;

	/** TextView that displays an error message for images */
	TextView errorDisplay1;

	/** Handlers and observers of the album loader and of the image loader */
	Handler handler, handler1;

	/**
	 * observer reloads albums through handler and observer1 reloads the open album through
	 * handler1, so both onChange callbacks run on the main thread.
	 */
	ContentObserver observer, observer1;

	/**
	 * startThread interrupts and joins any previous thread before starting a new one, so at most
	 * one thread of each kind is alive at a time.
	 */
	Thread albumThread, imageThread;

	DisplayMetrics metrics;

	/**
	 * Captured once in onCreate; used both to scale the layout and as the bounds for decoding and
	 * fitting bitmaps.
	 */
	int screenheight, screenwidth;

	/**
	 * The two AsyncTasks reassign Images_Folder: SaveBlurBitmapToo points it at temp_images1 and
	 * SaveToStorage at temp_images, so deleteRecursive on back deletes whichever folder it points
	 * to at that moment.
	 */
	File appFolder, Images_Folder;

	/**
	 * Shown by SaveToStorage and rebuilt by makeDialog on each run.
	 */
	Dialog dialog_create_video;
	/**
	 * Shown by SaveBlurBitmapToo and rebuilt by makeDialog1 on each run.
	 */
	Dialog dialog_create_video1;

	/**
	 * Index of the album last opened; onClickAlbum sets it, and the first album load resets it to
	 * 0.
	 */
	public static int pos;

	Typeface typeface;

	Toolbar toolbar;
	ImageView img_back, img_done;
	TextView tv_toolbar, tv_count;

	RelativeLayout relative_bottom, relative_top, relative_folder,
			relative_content;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Depth-first deletion: the children are deleted before their directory, because File.delete
	 * does not remove a directory that still has entries. A path that does not exist is ignored.
	 */
	void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			if (fileOrDirectory.isDirectory())
				for (File child : fileOrDirectory.listFiles())
					deleteRecursive(child);
			fileOrDirectory.delete();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mgs_activity_gallery);
		// Hands the album panel to the base class.
		setView(findViewById(R.id.layout_album_select));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		metrics = getResources().getDisplayMetrics();
		screenheight = metrics.heightPixels;
		screenwidth = metrics.widthPixels;

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_toolbar = (TextView) findViewById(R.id.tv_toolbar);
		tv_count = (TextView) findViewById(R.id.tv_count);
		img_done = (ImageView) findViewById(R.id.img_done);

		relative_folder = (RelativeLayout) findViewById(R.id.layout_album_select);
		relative_content = (RelativeLayout) findViewById(R.id.layout_image_select);
		relative_bottom = (RelativeLayout) findViewById(R.id.relative_bottom);
		relative_top = (RelativeLayout) findViewById(R.id.relative_top);
		rcv_selected = (RecyclerView) findViewById(R.id.rcv_selected);

		// Caps the selection; toggleSelection refuses the ninth photo with a toast.
		MGS_Constants.limit = 8;

		// initialize the views and set their adapters
		errorDisplay = (TextView) findViewById(R.id.text_view_error);
		errorDisplay.setVisibility(View.INVISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar_album_select);
		rcv_folder = (RecyclerView) findViewById(R.id.grid_view_album_select);

		errorDisplay1 = (TextView) findViewById(R.id.text_view_error1);
		errorDisplay1.setVisibility(View.INVISIBLE);
		progressBar1 = (ProgressBar) findViewById(R.id.progress_bar_image_select);
		rcv_content = (RecyclerView) findViewById(R.id.grid_view_image_select);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/font.otf");

		tv_toolbar.setTypeface(typeface);
		tv_count.setTypeface(typeface);

		LinearLayout.LayoutParams rel_toolbar = (LinearLayout.LayoutParams) img_back
				.getLayoutParams();
		// Sizes are given on a 1080 by 1920 grid and scaled to the real screen; multiplying before
		// dividing keeps integer precision. On a 720 by 1280 screen, 90*720/1080 = 60 and
		// 90*1280/1920 = 60.
		rel_toolbar.width = 90 * (screenwidth) / 1080;
		rel_toolbar.height = 90 * (screenheight) / 1920;
		img_back.setLayoutParams(rel_toolbar);
		// Both toolbar buttons share the same params object, so they end up the same size.
		img_done.setLayoutParams(rel_toolbar);

		RelativeLayout.LayoutParams rel_bottom = (RelativeLayout.LayoutParams) relative_bottom
				.getLayoutParams();
		// 1080*w/1080 is simply the full screen width.
		rel_bottom.width = 1080 * (screenwidth) / 1080;
		rel_bottom.height = 296 * (screenheight) / 1920;
		relative_bottom.setLayoutParams(rel_bottom);

		RelativeLayout.LayoutParams rel_folder = (RelativeLayout.LayoutParams) relative_folder
				.getLayoutParams();
		// The folder panel (302) and the content panel (778) add up to 1080, so they split the
		// width side by side; the top area (1624) plus the bottom bar (296) add up to 1920.
		rel_folder.width = 302 * (screenwidth) / 1080;
		rel_folder.height = 1624 * (screenheight) / 1920;
		relative_folder.setLayoutParams(rel_folder);

		RelativeLayout.LayoutParams rel_top = (RelativeLayout.LayoutParams) relative_top
				.getLayoutParams();
		rel_top.width = 1080 * (screenwidth) / 1080;
		rel_top.height = 1624 * (screenheight) / 1920;
		relative_top.setLayoutParams(rel_top);

		RelativeLayout.LayoutParams rel_content = (RelativeLayout.LayoutParams) relative_content
				.getLayoutParams();
		rel_content.width = 778 * (screenwidth) / 1080;
		rel_content.height = 1624 * (screenheight) / 1920;
		relative_content.setLayoutParams(rel_content);

		LinearLayout.LayoutParams rel_selected = (LinearLayout.LayoutParams) rcv_selected
				.getLayoutParams();
		rel_selected.width = 1000 * (screenwidth) / 1080;
		rel_selected.height = LinearLayout.LayoutParams.MATCH_PARENT;
		rcv_selected.setLayoutParams(rel_selected);

		// The strip adapter reads MGS_Utill.selectedPath itself, which is why every change to that
		// list is followed by adapter.notifyDataSetChanged().
		adapter = new MGS_Selected_Adapter(MGS_Gallery_Activity.this,
				MGS_Utill.selectedPath);
		rcv_selected.setAdapter(adapter);
		rcv_selected.setLayoutManager(new LinearLayoutManager(
				MGS_Gallery_Activity.this, LinearLayoutManager.HORIZONTAL,
				false));

		appFolder = new File(Environment.getExternalStorageDirectory(),
				getResources().getString(R.string.app_folder));

		if (!appFolder.exists()) {
			appFolder.mkdirs();
		}

		Images_Folder = new File(appFolder, getResources().getString(
				R.string.temp_images));

		if (!Images_Folder.exists()) {
			Images_Folder.mkdirs();
		}

		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Discards any temp images, empties the shared selection so it does not carry
				// over, and returns to MGS_MainActivity.
				deleteRecursive(Images_Folder);
				MGS_Utill.selectedPath.clear();
				startActivity(new Intent(MGS_Gallery_Activity.this,
						MGS_MainActivity.class));
				finish();
			}
		});

		img_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// at least two images are needed
				if (MGS_Utill.selectedPath.size() < 2) {
					Toast.makeText(
							getApplicationContext(),
							String.format(getString(R.string.limit), 2),
							Toast.LENGTH_SHORT).show();
				} else {
					// Starts the save chain; SaveToStorage is started only from
					// SaveBlurBitmapToo.onPostExecute.
					new SaveBlurBitmapToo().execute();
				}

			}
		});
	}

	public void makeDialog() {

		dialog_create_video = new Dialog(MGS_Gallery_Activity.this);
		dialog_create_video.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_create_video.getWindow().getDecorView()
				.setBackgroundColor(Color.TRANSPARENT);
		// Not cancelable, so the back key does not close the dialog while saving is in progress.
		dialog_create_video.setCancelable(false);
		dialog_create_video.setContentView(R.layout.mgs_dialog_create_video);

		ImageView img_progress = (ImageView) dialog_create_video
				.findViewById(R.id.img_progress);

		TextView tv_title = (TextView) dialog_create_video
				.findViewById(R.id.tv_title);
		tv_title.setText("Please Wait");
		tv_title.setTypeface(typeface);

		LinearLayout.LayoutParams rel_img_progress = (LinearLayout.LayoutParams) img_progress
				.getLayoutParams();
		rel_img_progress.width = 225 * (screenwidth) / 1080;
		rel_img_progress.height = 225 * (screenheight) / 1920;
		img_progress.setLayoutParams(rel_img_progress);

		// Spins the progress image through a full turn about its own centre every 3000 ms,
		// repeating indefinitely.
		Animation rotate = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(3000);
		img_progress.setAnimation(rotate);
		img_progress.startAnimation(rotate);
	}

	/**
	 * Called with an album's position. It records the position, redraws the album list, and stores
	 * the album's display name, which ImageLoaderRunnable uses as its query filter; Load_Content
	 * then reloads the grid.
	 */
	public void onClickAlbum(int index) {

		pos = index;
		folder_adapter.notifyDataSetChanged();
		MGS_Utill.foldername = albums.get(index).name;
		Load_Content();

		tv_count.setText(getResources().getString(R.string.image_view));
	}

	/**
	 * This method is implemented to listen to the click events of the images
	 * 
	 * @param index
	 */
	public void onClickImage(int index) {
		toggleSelection(index);

		if (MGS_Utill.selectedPath.size() == 0) {
			// With nothing selected the counter shows the plain image_view label; otherwise it
			// shows something like "3 selected".
			tv_count.setText(R.string.image_view);
		} else {
			tv_count.setText(MGS_Utill.selectedPath.size() + " "
					+ getString(R.string.selected));
		}

	}

	/**
	 * Returns a new rotated copy and leaves the source as it is. createBitmap enlarges the bounds
	 * to fit the rotation, so at 90 degrees a 4000x3000 bitmap becomes 3000x4000.
	 */
	public static Bitmap rotate(Bitmap source, int angle) {
		int bitmapWidth = source.getWidth();
		int bitmapHeight = source.getHeight();

		Matrix matrix = new Matrix();
		matrix.setRotate(angle);

		// Rotating Bitmap
		return Bitmap.createBitmap(source, 0, 0, bitmapWidth,
				bitmapHeight, matrix, true);
	}

	/**
	 * Turns the EXIF orientation tag into clockwise degrees for rotate. Flipped and transposed
	 * values and ORIENTATION_NORMAL all give 0, and so does any exception, such as a file with no
	 * readable EXIF.
	 */
	public int getCameraPhotoOrientation(Context context, String imagePath) {
		int rotate = 0;
		try {

			File imageFile = new File(imagePath);

			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
			}
			Log.i("RotateImage", "Exif orientation: " + orientation);
			Log.i("RotateImage", "Rotate value: " + rotate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}

	public void saveBitmapToLocal(String filePath, Bitmap bitmap) {
		try {
			Log.e("images", "" + filePath);
			FileOutputStream out = new FileOutputStream(new File(filePath));
			// JPEG at quality 70; any existing file at the path is overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			out.flush();
			out.close();

			// Asks the media scanner to index the new file. Failures are only logged, so callers
			// cannot tell whether the write succeeded.
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(new File(filePath))));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("exception", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("exception", e.toString());
		}
	}

	/**
	 * Scales the bitmap to fit inside the screen while keeping its aspect ratio. For a 4000x3000
	 * bitmap on a 1080x1920 screen, mul = 3000*1080/4000 = 810, which fits, giving 1080x810. For
	 * 3000x4000, mul = 3000*1920/4000 = 1440 > 1080, so the height becomes 1920*1080/1440 = 1440,
	 * giving 1080x1440.
	 */
	public Bitmap bitmapResize(Bitmap bmp1) {
		int new_width = screenwidth;
		int new_height = screenheight;
		int bitmap_width = bmp1.getWidth();
		int bitmap_height = bmp1.getHeight();

		if (bitmap_width >= bitmap_height) {
			int mul = bitmap_height * new_width / bitmap_width;
			if (mul > new_height) {
				new_width = new_width * new_height / mul;
			} else {
				new_height = mul;
			}
		} else {
			int mul = bitmap_width * new_height / bitmap_height;
			if (mul > new_width) {
				new_height = new_height * new_width / mul;
			} else {
				new_width = mul;
			}
		}

		return Bitmap.createScaledBitmap(bmp1, new_width, new_height, true);

	}
int  countSelected=0;
	/**
	 * Adds or removes the path at this grid position. The contains check stops a path being added
	 * twice, and adding stops at MGS_Constants.limit.
	 */
	private void toggleSelection(int index) {
		// When the list is empty it cannot contain the path, so the else branch below only has to
		// handle adding.
		if (MGS_Utill.selectedPath.size() != 0) {
			if (MGS_Utill.selectedPath.contains(images.get(index).path)) {
				// Removes by path (remove(Object)), unlike get_Selected, which removes by position
				// in the strip.
				MGS_Utill.selectedPath.remove(images.get(index).path);
				countSelected = MGS_Utill.selectedPath.size();
				if (MGS_Utill.selectedPath.size() > 0) {
					// Posted so that the scroll runs after the strip has laid out its changed item
					// count.
					rcv_selected.post(new Runnable() {
						@Override
						public void run() {
							rcv_selected.smoothScrollToPosition(adapter.getItemCount() - 1);
						}
					});
				}

			} else {

				// With a limit of 8, trying to add a ninth path shows limit_exceeded and leaves
				// the list unchanged.
				if (MGS_Utill.selectedPath.size() >= MGS_Constants.limit) {
					Toast.makeText(
							getApplicationContext(),
							String.format(getString(R.string.limit_exceeded),
									MGS_Constants.limit), Toast.LENGTH_SHORT)
							.show();
				} else {
					MGS_Utill.selectedPath.add(images.get(index).path);
					countSelected = MGS_Utill.selectedPath.size();
					if (MGS_Utill.selectedPath.size() > 0) {
						rcv_selected.post(new Runnable() {
							@Override
							public void run() {
								rcv_selected.smoothScrollToPosition(adapter.getItemCount() - 1);
							}
						});
					}
				}
			}

		} else {

			if (MGS_Utill.selectedPath.size() >= MGS_Constants.limit) {
				Toast.makeText(
						getApplicationContext(),
						String.format(getString(R.string.limit_exceeded),
								MGS_Constants.limit), Toast.LENGTH_SHORT)
						.show();
			} else {
				MGS_Utill.selectedPath.add(images.get(index).path);
				countSelected = MGS_Utill.selectedPath.size();
				if (MGS_Utill.selectedPath.size() > 0) {
					rcv_selected.post(new Runnable() {
						@Override
						public void run() {
							rcv_selected.smoothScrollToPosition(adapter.getItemCount() - 1);
						}
					});
				}
			}
		}

		// Both adapters are redrawn so the grid marks and the strip match the list.
		content_adapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();

	}

	/**
	 * Each call replaces handler1 and observer1, so only the current album's handler and observer
	 * stay active. checkPermission leads to permissionGranted, which sends 1001 to handler1, and
	 * that starts loadImages.
	 */
	public void Load_Content() {
		handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2001: // fetch started
					progressBar1.setVisibility(View.VISIBLE);
					break;
				case 2002: // fetch completed

					/*
					 * If the adapter is null, this is the first load, hence
					 * create the adapter and show the image grid
					 */

					if (content_adapter == null) {
						// If the first album loaded is empty, no adapter is created and
						// progressBar1 stays visible.
						if (images.size() != 0) {

							content_adapter = new MGS_ImageAdapter(
									MGS_Gallery_Activity.this, images);

							GridLayoutManager layoutManager = new GridLayoutManager(
									MGS_Gallery_Activity.this, 3);
							rcv_content.setLayoutManager(layoutManager);

							rcv_content.setAdapter(content_adapter);
							progressBar1.setVisibility(View.INVISIBLE);
						}
					} else {
						/*
						 * Adapter is not null, this means we have already the thumbnails, just
						 * need to update the image list
						 */
						content_adapter.notifyDataSetChanged();
						// arg1 carries the selected_count that ImageLoaderRunnable sends with
						// 2002.
						countSelected = msg.arg1;
						tv_count.setText(MGS_Utill.selectedPath.size() + " "
								+ getString(R.string.selected));

					}
					break;
				case 2005: // error
					progressBar1.setVisibility(View.INVISIBLE);
					errorDisplay1.setVisibility(View.VISIBLE);
					break;
				case 1001: // content changed
					loadImages();
					break;
				default:
					super.handleMessage(msg);
				}

			}
		};

		// Unregisters the previous album's observer so that earlier albums stop triggering
		// reloads.
		if (observer1 != null) {
			getContentResolver().unregisterContentObserver(observer1);
		}
		observer1 = new ContentObserver(handler1) {
			@Override
			public void onChange(boolean selfChange) {
				loadImages();
			}
		};

		getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer1);

		checkPermission();

	}

	public void makeDialog1() {

		dialog_create_video1 = new Dialog(MGS_Gallery_Activity.this);
		dialog_create_video1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_create_video1.getWindow().getDecorView()
				.setBackgroundColor(Color.TRANSPARENT);
		dialog_create_video1.setCancelable(false);
		dialog_create_video1
				.setContentView(R.layout.mgs_dialog_create_video);

		ImageView img_progress = (ImageView) dialog_create_video1
				.findViewById(R.id.img_progress);

		TextView tv_title = (TextView) dialog_create_video1
				.findViewById(R.id.tv_title);
		tv_title.setText("Please Wait");
		tv_title.setTypeface(typeface);

		LinearLayout.LayoutParams rel_img_progress = (LinearLayout.LayoutParams) img_progress
				.getLayoutParams();
		rel_img_progress.width = 225 * (screenwidth) / 1080;
		rel_img_progress.height = 225 * (screenheight) / 1920;
		img_progress.setLayoutParams(rel_img_progress);

		Animation rotate = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(3000);
		img_progress.setAnimation(rotate);
		img_progress.startAnimation(rotate);
	}

	private void loadImages() {
		startThread(new ImageLoaderRunnable());
	}

	/**
	 * Called with a position in the selection strip; ArrayList.remove(int) removes that entry, and
	 * an out-of-range index throws.
	 */
	public void get_Selected(int index) {
		MGS_Utill.selectedPath.remove(index);

		content_adapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		tv_count.setText(MGS_Utill.selectedPath.size() + " "
				+ getString(R.string.selected));

		if (MGS_Utill.selectedPath.size() > 0) {
			rcv_selected.post(new Runnable() {
				@Override
				public void run() {
					rcv_selected.smoothScrollToPosition(adapter.getItemCount() - 1);
				}
			});
		}
	}

	/**
	 * This method is a simplified way of sending message to the album Handler
	 * 
	 * @param event
	 */
	private void sendMessage(int event) {
		// handler is null after onStop, so messages sent after that are dropped.
		if (handler == null) {
			return;
		}
		Message message = handler.obtainMessage();
		message.what = event;
		message.sendToTarget();

	}

	/**
	 * This method is a simplified way of sending message to the image Handler
	 * 
	 * @param event
	 */
	private void sendMessage(int event, int arg1) {
		if (handler1 == null) {
			return;
		}
		Message message = handler1.obtainMessage();
		message.what = event;
		message.arg1 = arg1;
		message.sendToTarget();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Recreated on every start. The first 2002 builds the album list, opens album 0 and loads
		// its images; later 2002 messages only redraw the list.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2001: // fetch started
					progressBar.setVisibility(View.VISIBLE);
					break;
				case 2002: // fetch completed

					/*
					 * If the adapter is null, this is the first load, hence
					 * create the adapter, show the albums and open the first one
					 */
					if (folder_adapter == null) {
						folder_adapter = new MGS_AlbumAdapter(
								MGS_Gallery_Activity.this, albums);
						LinearLayoutManager layoutManager = new LinearLayoutManager(
								MGS_Gallery_Activity.this);
						rcv_folder.setLayoutManager(layoutManager);
						rcv_folder.setAdapter(folder_adapter);

						// Resets the highlighted album to the first one, to match the album opened
						// just below.
						pos = 0;
						folder_adapter.notifyDataSetChanged();

						if (albums.size() != 0) {
							MGS_Utill.foldername = albums.get(0).name;
							Load_Content();
						}

						tv_count.setText(getResources().getString(
								R.string.image_view));

						progressBar.setVisibility(View.INVISIBLE);
						rcv_folder.setVisibility(View.VISIBLE);
					} else {
						/*
						 * Adapter is not null, this means we have already the thumbnails, just
						 * need to update the album list
						 */
						folder_adapter.notifyDataSetChanged();
					}
					break;
				case 2005: // error
					progressBar.setVisibility(View.INVISIBLE);
					errorDisplay.setVisibility(View.VISIBLE);
					break;
				case 1001: // content changed
					loadAlbums();
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};

		// Overrides the onChange(boolean, Uri) form of the callback; any change under the images
		// URI reloads the album list.
		observer = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				loadAlbums();
			}
		};

		getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer);

		// Because onStop clears handler1, the 1001 sent by permissionGranted at this point goes to
		// handler and loads the albums.
		checkPermission();

	}

	private void sendIntent() {
		startActivityForResult(new Intent(MGS_Gallery_Activity.this,
				MGS_Image_List.class), IMAGE_SELECT);

	}

	/**
	 * Stops the running loader thread and starts a new one with the given
	 * runnable.
	 */
	private void startThread(Runnable runnable) {
		// The runnable's class decides which slot is used. The old thread is joined on the calling
		// thread, so the main thread waits until that loader finishes its query and reaches its
		// next interrupt check.
		if (runnable instanceof AlbumLoaderRunnable) {
			stopThread(true);
			albumThread = new Thread(runnable);
			albumThread.start();
		} else {
			stopThread(false);
			imageThread = new Thread(runnable);
			imageThread.start();
		}
	}

	/**
	 * 
	 * Caller thread asks the album (or else the image) worker thread to exit
	 * and waits until its run method exits.
	 * 
	 */
	private void stopThread(boolean albums) {
		if (albums) {
			if (albumThread == null || albumThread.isAlive() == false)
				return;
			// The loaders check Thread.interrupted once per cursor row; the interrupt ends the
			// loop and join waits for the thread to return.
			albumThread.interrupt();
			try {
				albumThread.join();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		} else {
			if (imageThread == null || imageThread.isAlive() == false)
				return;
			imageThread.interrupt();
			try {
				imageThread.join();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Stops loading and releases the observers, the handlers and the cursors
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Threads are stopped before the handlers are cleared, so no loader posts to a handler
		// after it has been emptied.
		stopThread(true);
		stopThread(false);
		if (dialog_create_video != null) {
			if (dialog_create_video.isShowing()) {
				dialog_create_video.dismiss();
			}
		}
		getContentResolver().unregisterContentObserver(observer);
		observer = null;
		if (observer1 != null) {
			getContentResolver().unregisterContentObserver(observer1);
			observer1 = null;
		}

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (handler1 != null) {
			handler1.removeCallbacksAndMessages(null);
			handler1 = null;
		}

		if (folder_cursor != null) {
			folder_cursor.close();
		}
		if (content_cursor != null) {
			content_cursor.close();
		}

	}

	/**
	 * Dismisses the dialogs, drops the loaded lists and closes the cursors
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dialog_create_video != null) {
			if (dialog_create_video.isShowing()) {
				dialog_create_video.dismiss();
			}
		}

		// Dismissed unconditionally here, while dialog_create_video is dismissed only if it is
		// showing.
		if (dialog_create_video1 != null) {
			dialog_create_video1.dismiss();
		}

		albums = null;
		images = null;

		if (folder_cursor != null) {
			folder_cursor.close();
		}
		if (content_cursor != null) {
			content_cursor.close();
		}

	}

	@Override
	public void onBackPressed() {
		if (dialog_create_video != null) {
			dialog_create_video.dismiss();
		}

		// If the blur dialog is showing, back only closes it; otherwise the activity discards its
		// temp files and selection and returns to MGS_MainActivity.
		if (dialog_create_video1 != null && dialog_create_video1.isShowing()) {
			dialog_create_video1.dismiss();
		} else {
			super.onBackPressed();
			deleteRecursive(Images_Folder);
			if (folder_cursor != null) {
				folder_cursor.close();
			}
			if (content_cursor != null) {
				content_cursor.close();
			}
			MGS_Utill.selectedPath.clear();
			startActivity(new Intent(MGS_Gallery_Activity.this,
					MGS_MainActivity.class));
			finish();
		}
	}

	private void loadAlbums() {

		startThread(new AlbumLoaderRunnable());

	}

	/**
	 * Rows are sorted by DATE_ADDED ascending and read from last to first, so the newest image
	 * comes first. The first existing file seen for each bucket id becomes that album's cover, and
	 * albums end up ordered by their newest image. A bucket whose newest file is missing stays
	 * open and takes its next older existing image as cover.
	 */
	private class AlbumLoaderRunnable implements Runnable {
		@Override
		public void run() {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// 2001 is sent only before the first load, so reloads happen without the spinner.
			if (folder_adapter == null) {
				sendMessage(2001);
			}

			folder_cursor = getApplicationContext().getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
					null, MediaStore.Images.Media.DATE_ADDED);
			// A null cursor makes the handler hide the spinner and show errorDisplay.
			if (folder_cursor == null) {
				sendMessage(2005);
				return;
			}

			final ArrayList<MGS_Album> tempAlbums = new ArrayList<MGS_Album>(
					folder_cursor.getCount());
			HashSet<Long> albumSet = new HashSet<Long>();
			File file;
			if (folder_cursor.moveToLast()) {
				do {
					// Thread.interrupted clears the flag; returning here skips 2002 and leaves
					// albums unchanged.
					if (Thread.interrupted()) {
						folder_cursor.close();
						return;
					}

					long albumId = folder_cursor
							.getLong(folder_cursor
									.getColumnIndex(projection[0]));

					String album = folder_cursor
							.getString(folder_cursor
									.getColumnIndex(projection[1]));

					String image = folder_cursor
							.getString(folder_cursor
									.getColumnIndex(projection[2]));

					if (!albumSet.contains(albumId)) {
						file = new File(image);
						if (file.exists()) {
							tempAlbums.add(new MGS_Album(album, image));
							albumSet.add(albumId);
						}
					}

				} while (folder_cursor.moveToPrevious());
			}

			folder_cursor.close();

			// the list the album adapter reads changes on the UI thread only
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (albums == null) {
						albums = new ArrayList<MGS_Album>();
					}
					albums.clear();
					albums.addAll(tempAlbums);
				}
			});

			sendMessage(2002);

		}
	}

	@Override
	protected void permissionGranted() {
		// After onStop, or before any album has been opened, handler1 is null and 1001 reloads
		// albums; once Load_Content has created handler1, 1001 reloads the open album's images.
		if (handler1 == null) {
			Message message = handler.obtainMessage();
			message.what = 1001;
			message.sendToTarget();
		} else {
			Message message = handler1.obtainMessage();
			message.what = 1001;
			message.sendToTarget();
		}

	}

	@Override
	protected void hideViews() {
		// The visibility of the folder panel decides which list and spinner are hidden.
		if (relative_folder.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.INVISIBLE);
			rcv_folder.setVisibility(View.INVISIBLE);
		} else {
			progressBar1.setVisibility(View.INVISIBLE);
			rcv_content.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Worker thread's run method, fetches the images of the selected album in
	 * background and reports them to the Handler
	 * 
	 */
	private class ImageLoaderRunnable implements Runnable {
		@Override
		public void run() {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			if (content_adapter == null) {
				sendMessage(2001, 0);
			}

			String path;
			HashSet<Long> albumSet = new HashSet<Long>();
			int selected_count = 0;
			File file;

			// With no album chosen, it returns without posting anything.
			if (MGS_Utill.foldername == null) {
				return;
			}
			content_cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?",
					new String[] { MGS_Utill.foldername },
					MediaStore.Images.Media.DATE_ADDED);

			if (content_cursor == null) {
				sendMessage(2005, 0);
				return;
			}
			final ArrayList<MGS_Image> temp = new ArrayList<MGS_Image>(
					content_cursor.getCount());

			if (content_cursor.moveToLast()) {
				do {
					if (Thread.interrupted()) {
						content_cursor.close();
						return;
					}
					long id = content_cursor
							.getLong(content_cursor
									.getColumnIndex(projection[0]));

					String name = content_cursor
							.getString(content_cursor
									.getColumnIndex(projection[1]));

					path = content_cursor
							.getString(content_cursor
									.getColumnIndex(projection[2]));

					boolean isSelected = albumSet.contains(id) ? true : false;
					if (isSelected) {
						selected_count = selected_count + 1;
					}

					// Rows whose file no longer exists on disk are skipped.
					file = new File(path);
					if (file.exists()) {
						temp.add(new MGS_Image(id, name, path, isSelected));
					}
				} while (content_cursor.moveToPrevious());
			}

			content_cursor.close();

			// the list the image adapter reads changes on the UI thread only
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (images == null) {
						images = new ArrayList<MGS_Image>();
					}
					images.clear();
					images.addAll(temp);
				}
			});
			sendMessage(2002, selected_count);

		}
	}

	/**
	 * Second stage of the save. For each selected path in order it reads the EXIF rotation,
	 * decodes the image with the screen size as bounds, rotates and fits it, appends it to
	 * MGS_Utill.all_bmp and writes it to the temp_images folder, then opens MGS_Image_List.
	 */
	public class SaveToStorage extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			makeDialog();
			dialog_create_video.show();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			appFolder = new File(Environment.getExternalStorageDirectory(),
					getResources().getString(R.string.app_folder));
			if (!appFolder.exists()) {
				appFolder.mkdirs();
			}

			Images_Folder = new File(appFolder, getResources().getString(
					R.string.temp_images));

			if (!Images_Folder.exists()) {
				Images_Folder.mkdirs();
			}
			for (int i = 0; i < MGS_Utill.selectedPath.size(); i++) {

				int orientation = getCameraPhotoOrientation(
						MGS_Gallery_Activity.this, MGS_Utill.selectedPath.get(i));

				System.gc();
				Bitmap actual = MGS_AdjustBitmap.decodeFile(new File(
						MGS_Utill.selectedPath.get(i)), screenwidth, screenheight);

				// A path that fails to decode is skipped and nothing is added or written for it.
				Bitmap b1 = actual == null ? null : rotate(actual, orientation);

				if (b1 != null) {

					Bitmap resized = bitmapResize(b1);
					MGS_Utill.all_bmp.add(resized);
					// Files are named by selection index; the third photo becomes 2.jpg, and a
					// skipped photo leaves a gap in the numbering.
					saveBitmapToLocal(Images_Folder.getAbsolutePath() + "/" + i
							+ ".jpg", resized);
				}

			}

			// Asks the media scanner about the folder path as a whole, in addition to the per-file
			// scans in saveBitmapToLocal.
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse(Images_Folder.getAbsolutePath())));

			dialog_create_video.dismiss();
			// Opens MGS_Image_List once the files are written, with request code IMAGE_SELECT.
			sendIntent();
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			if (dialog_create_video != null) {
				if (dialog_create_video.isShowing()) {
					dialog_create_video.dismiss();
				}
			}
		}
	}

	/**
	 * Writes a blurred, video-sized copy of every selected image, then starts
	 * SaveToStorage
	 */
	public class SaveBlurBitmapToo extends AsyncTask<Void, Void, Void> {

		long startTime = System.currentTimeMillis();
		Bitmap blurredFrame, resizedFrame = null;
		int i = 0;
		int img_size = 0;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			makeDialog1();
			dialog_create_video1.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// mkdir creates only the last level, unlike the mkdirs used in onCreate and
			// SaveToStorage.
			appFolder = new File(Environment.getExternalStorageDirectory()
					+ "/"
					+ getResources().getString(R.string.app_folder));
			if (!appFolder.exists()) {
				appFolder.mkdir();
			}

			// Writes to temp_images1, kept apart from the temp_images folder that SaveToStorage
			// fills.
			Images_Folder = new File(appFolder, getResources().getString(
					R.string.temp_images1));

			if (!Images_Folder.exists()) {
				Images_Folder.mkdir();
			}

			int i = 0;
			if (MGS_Utill.selectedPath.size() > 0) {
				for (i = 0; i < MGS_Utill.selectedPath.size(); i++) {

					// A path that checkBitmap rejects is skipped, but its index still sets the
					// file name, so the numbering lines up with SaveToStorage's files.
					Bitmap bmpx = MGS_apply_blur.checkBitmap(MGS_Utill.selectedPath.get(i));
					if (bmpx == null) {
						continue;
					}

					// Center-crops the source to the video size; both the crop and the source then
					// go into ConvertSameSize to build the frame that is saved.
					Bitmap bmp = MGS_apply_blur.scaleCenterCrop(bmpx,
							MGS_PreferenceManager.VIDEO_WIDTH,
							MGS_PreferenceManager.VIDEO_HEIGHT);

					blurredFrame = MGS_apply_blur.ConvertSameSize(bmpx, bmp,
							MGS_PreferenceManager.VIDEO_WIDTH,
							MGS_PreferenceManager.VIDEO_HEIGHT, 1.0f, 0f);

					// Both inputs are recycled only after ConvertSameSize has read them; only
					// blurredFrame is used from here on.
					bmp.recycle();
					bmpx.recycle();
					System.gc();

					try {
						resizedFrame = MGS_BitmapCompression.getResizedBitmap(blurredFrame);
					} catch (Exception ignored) {
						resizedFrame = null;
					}
					if (resizedFrame != null) {
						saveBitmapToLocal(Images_Folder.getAbsolutePath()
								+ "/" + i + ".jpg", resizedFrame);
						blurredFrame.recycle();

					}
				}
			}

			// Scans the temp_images1 folder path after the loop.
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse(Images_Folder.getAbsolutePath())));

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			if (dialog_create_video1 != null) {
				// SaveToStorage starts only if the dialog is still showing, so if it was already
				// dismissed, for example by back, the second stage does not run.
				if (dialog_create_video1.isShowing()) {
					dialog_create_video1.dismiss();
					new SaveToStorage().execute();
				}
			}
		}
	}
}
