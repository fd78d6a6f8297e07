/*
 * Lets the user write a text post with up to three photos and publish it. Photos come from the
 * camera or the gallery through startActivityForResult with codes 17 and 18. onActivityResult then
 * starts an ImageCompressTask, which writes a smaller JPEG to imageFile, adds a 150x150 thumbnail
 * to the grid and records the file in imageFiles under imageName. imageName and imageFile are set
 * before each pick and read again when compression ends, so they carry state across these steps.
 * On release, submitTopic uploads any files first and hands the returned image list to
 * publishTopic; with no images it publishes text alone.
 */
package com.cn.melritia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.dialog.SelectPicDialog;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.SdcardFileUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 发表话题
 * Filename:	com.cn.melritia.activity.ReleaseTopicActivity.java
 */
public class ReleaseTopicActivity extends YActivity {
	private TextView releaseButton;
	private EditText contentEdit;
	private GridView photoGrid;
	private ImageView localButton, cameraButton;
	/**
	 * Grid cells: image thumbnails, followed by one add-button cell while fewer than three images
	 * are held.
	 */
	private List<PhotoItem> photos;
	private BaseListAdapter<PhotoItem> imageAdapter;
	/**
	 * imageName is a timestamp plus .jpg, set by takePhoto or pickFromGallery; imageDir comes from
	 * SdcardFileUtils in onCreate.
	 */
	private String imageDir, imageName;
	private File imageFile;
	/**
	 * Compressed files to upload, keyed by imageName; the TreeMap keeps keys in sorted string
	 * order for uploadFilesSorted, and a delete removes an entry by the cell's name.
	 */
	private TreeMap<String, File> imageFiles;
	/**
	 * Holds the imgs field of the upload reply, which publishTopic sends with the post; stays null
	 * until an upload succeeds.
	 */
	private String uploadedImages;
	/**
	 * Set to true only when publishing succeeds; finishWithResult returns it to the caller as
	 * isUpdate.
	 */
	private boolean updated = false;
	/**
	 * True while an ImageCompressTask runs; the grid ignores taps on the add cell during that
	 * time.
	 */
	private boolean uploading = false;
	
	/**
	 * One grid cell; isAddButton marks the trailing cell that opens the source dialog and has its
	 * delete icon hidden.
	 */
	public class PhotoItem {
		Bitmap bitmap;
		String name;
		boolean isAddButton;

		public PhotoItem(Bitmap bitmap, String name, boolean isAddButton) {
			super();
			this.bitmap = bitmap;
			this.name = name;
			this.isAddButton = isAddButton;
		}
	}

	public class ImageCompressTask extends AsyncTask<Void, Void, Void> {
		private Bitmap resultBitmap;
		Uri uri;
		int maxWidth;
		int maxHeight;
		int quality;

		public ImageCompressTask(Uri uri, int maxWidth, int maxHeight,
				int quality) {
			super();
			this.uri = uri;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
			this.quality = quality;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
			uploading = true;
		}

		@Override
		protected Void doInBackground(Void... p) {
			resultBitmap = compressAndSave(uri, quality);
			Logger.debug("doInBackground", resultBitmap);
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			uploading = false;
			showProgress(false);
			// A null thumbnail means loading, writing or thumbnailing failed, so nothing is
			// recorded or shown.
			if (resultBitmap == null) {
				return;
			}
			// Reads the activity's current imageName and imageFile, which were set when this pick
			// was launched.
			imageFiles.put(imageName, imageFile);
			addImage(resultBitmap);
		}

	}

	/**
	 * Scales with separate x and y factors taken from the target sizes; for example, 4000x3000 to
	 * 2000x1500 gives a factor of 0.5 on each axis.
	 */
	public static Bitmap scaleBitmap(Bitmap origin, double newWidth,
			double newHeight) {
		float hight = origin.getHeight();
		float width = origin.getWidth();
		Matrix matrix = new Matrix();

		matrix.postScale((float) newWidth / width, (float) newHeight / hight); // 长和宽放大缩小的比例
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, (int) width,
				(int) hight, matrix, true);
		return newBM;
	}

	/**
	 * Loads the full image and shrinks it when its JPEG at quality 100 is over 800 KB. It then
	 * writes the result to imageFile at the given quality and returns a 150x150 center-cropped
	 * thumbnail. It returns null on any failure and shows a toast when memory runs out.
	 */
	private Bitmap compressAndSave(Uri imageUri, int quality) {
		Bitmap thumbBitmap = null;
		Bitmap result = null;
		try {
			result = MediaStore.Images.Media.getBitmap(
					getContentResolver(), imageUri);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			// Integer division, so the size is whole KB rounded down before it becomes a double.
			double last_size = baos.toByteArray().length / 1024;
			int maxFileSize = 800;
			// Shrink images larger than about 800 KB so the area scales with the size ratio
			if(last_size > maxFileSize){
				// Dividing each side by the square root of the ratio divides the pixel count by
				// the ratio. For example, 3200 KB gives a ratio of 4 and a square root of 2, so
				// 4000x3000 becomes 2000x1500.
				double compress_ratio = last_size / maxFileSize;
				double newWidth = result.getWidth() / Math.sqrt(compress_ratio);
				double newHeight = result.getHeight() / Math.sqrt(compress_ratio);
				result = scaleBitmap(result, newWidth, newHeight);
			}
			FileOutputStream fos = new FileOutputStream(imageFile);
			try {
				if (result.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
					fos.flush();
				}
			} finally {
				fos.close();
			}
			// The thumbnail is taken before result is recycled; only the thumbnail is kept in
			// memory.
			thumbBitmap = ThumbnailUtils.extractThumbnail(result, 150, 150);
			if(!result.isRecycled()){
				result.recycle();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			showToastByResId(R.string.dynamic_release_outOfMemory);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("bitmap", e.getMessage());
		}
		return thumbBitmap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_release);
		photos = new ArrayList<PhotoItem>();
		imageDir = SdcardFileUtils.getImCacheDir();
		imageFiles = new TreeMap<String, File>();
		registerActivity();
		bindBackButton();
		initProgressView();
		setTitleText(getString(R.string.activity_dynamic_release_title));
	}

	@Override
	protected void bindBackButton() {
		super.bindBackButton();

		releaseButton = (TextView) this.findViewById(R.id.dynamic_tv_release);
		final TextView limitText = (TextView) this
				.findViewById(R.id.dynamic_release_limit);
		// The counter starts at 0 and is refreshed from the full text length on each change.
		limitText.setText(String.format(getResources().getString(
				R.string.dynamic_release_limit), String.valueOf(0)));

		releaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitTopic();
			}
		});

		contentEdit = (EditText) this
				.findViewById(R.id.dynamic_et_release_content);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				limitText.setText(String.format(getResources().getString(
						R.string.dynamic_release_limit), String
						.valueOf(contentEdit.getText().length())));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		photoGrid = (GridView) this.findViewById(R.id.dynamic_release_gv);
		localButton = (ImageView) this.findViewById(R.id.dynamic_imv_release_local);
		cameraButton = (ImageView) this.findViewById(R.id.dynamic_imv_release_camera);
		localButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The gallery needs storage read permission. Without it the user is told, asked on
				// API 23 and later with request code 11, and must tap again once it is granted.
				if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					showToastByResId(R.string.permission_storage_fail);
					if (Build.VERSION.SDK_INT >= 23) { 
			    		requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},11);
					}
					return;
				}
				pickFromGallery();
			}
		});
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The camera path needs both storage read and camera permission; each missing one
				// is requested separately, so a first tap can end without a photo.
				if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					showToastByResId(R.string.permission_storage_fail);
					if (Build.VERSION.SDK_INT >= 23) { 
				    	requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
					}
					return;
				}
				if (hasPermission(Manifest.permission.CAMERA)) {
					takePhoto();
				}else{
					showToast(getString(R.string.permission_camera_fail));
					if (Build.VERSION.SDK_INT >= 23) {	    		
						ReleaseTopicActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA},11);
					}  	
				}

			}
		});

		// The adapter is kept in imageAdapter so that deletes and addImage can push the changed
		// list.
		photoGrid.setAdapter(imageAdapter = new BaseListAdapter<PhotoItem>(
				this, photos, R.layout.gv_item_release_dynamic) {
			@Override
			public void convert(ViewHolder helper, final PhotoItem item) {

				helper.setImageBitmap(R.id.dynamic_user_image, item.bitmap);
				ImageView deleteButton = (ImageView) helper
						.getView(R.id.dymamic_user_image_delete);
				if (item.isAddButton) {
					deleteButton.setVisibility(View.GONE);
				} else {
					deleteButton.setVisibility(View.VISIBLE);
				}

				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Removes the file from the upload set and the cell from the grid; the
						// file on disk is not deleted here.
						imageFiles.remove(item.name);
						photos.remove(item);

						// The grid was full (no add button); bring the add button back
						if (photos.size() == 2
								&& !photos.get(photos.size() - 1).isAddButton) {					
							photos.add(new PhotoItem(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.dynamic_add_img),
									imageName, true));
						}

						imageAdapter.setData(photos);
					}
				});
			}
		});

		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the add cell reacts to a tap, and not while an image is being compressed.
				if (!photos.get(position).isAddButton || uploading) {
					Logger.debug("ReleaseTopicActivity", position, uploading);
					return;
				}
				showImageSourceDialog();
			}
		});

	}

	/**
	 * The camera writes the full-size shot straight to imageFile through EXTRA_OUTPUT. Compression
	 * later overwrites that same file with the smaller JPEG.
	 */
	private void takePhoto() {
		try {
			imageName = AppInfoUtil.getCurrentTimestamp() + ".jpg";
			Logger.debug("imageName", imageName);
			Logger.debug("imagePath", imageDir);
			imageFile = new File(imageDir, imageName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			startActivityForResult(intent, 17);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Here imageFile is only the destination for the compressed copy; the picked image is read
	 * from the content URI that is returned.
	 */
	private void pickFromGallery() {
		imageName = AppInfoUtil.getCurrentTimestamp() + ".jpg";
		imageFile = new File(imageDir, imageName);
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
		intentFromGallery.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intentFromGallery, 18);
	}

	/**
	 * With images, every file must still exist before anything is sent, and the text may be empty.
	 * Without images, non-blank text is required; an empty post only hides the progress view.
	 */
	private void submitTopic() {
		updated = false;
		showProgress(true);
		String userId = UserInfoPrefs.getInstance(this).getString("uid");
		String sessionId = MemberPrefs.getInstance(this).getSessionId();
		
		if (imageFiles.size() >= 1) {
			// upload the images
			for (String key : imageFiles.keySet()) {
				if (!imageFiles.get(key).exists()) {
					showToastByResId(R.string.dynamic_release_fail_noBitmap);
					showProgress(false);
					return;
				}
			}
			
			// Disabled while the upload runs so a second submission cannot start; both callbacks
			// enable it again.
			releaseButton.setEnabled(false);
			ApiClient.getInstance(this).uploadFilesSorted(imageFiles, userId, sessionId, new ResponseCallback() {
				@Override
				public void onSuccess(Object... os) {
					try {
						releaseButton.setEnabled(true);
					} catch (Exception e1) {
						Logger.error(e1.getMessage());
					}
					try {
						showProgress(false);
						Result result = (Result) JsonUtil.parseJSonObject(
								Result.class, (String) os[0]);
						if (result == null) {
							showToastByResId(R.string.dynamic_release_fail);
						} else if (result.status == 0) {
							// The raw reply is parsed a second time to pull out the imgs string.
							JSONObject obj = new JSONObject((String) os[0]);
							uploadedImages = obj.getString("imgs");
							Logger.debug(uploadedImages);
							publishTopic();
						} else {
							showToast(result.decr);
						}
					} catch (Exception e) {
						Logger.error(e.getMessage());
					}
				}

				@Override
				public void onFailure() {
					showProgress(false);
					try {
						releaseButton.setEnabled(true);
					} catch (Exception e) {
						Logger.error(e.getMessage());
					}
				}
			});
		} else {
			String content = contentEdit.getText().toString().trim();
			if (!StringUtils.isEmpty(content)) {
				publishTopic();
			} else {
				showProgress(false);
			}
		}
	}

	/**
	 * Sends the trimmed text and uploadedImages, with an empty string and 0 as the other fields;
	 * uploadedImages is still null if no upload has succeeded.
	 */
	private void publishTopic() {

		showProgress(true);
		String userId = UserInfoPrefs.getInstance(this).getString("uid");
		String sessionId = MemberPrefs.getInstance(this).getSessionId();
		String content = contentEdit.getText().toString().trim();

		try {
			releaseButton.setEnabled(false);
		} catch (Exception e1) {
			Logger.error(e1.getMessage());
		}
		ApiClient.getInstance(this).requestPublish(userId, sessionId,"",
				content, 0, uploadedImages, new ResponseCallback() {
					@Override
					public void onSuccess(Object... os) {
						try {
							showProgress(false);
							Result result = (Result) JsonUtil.parseJSonObject(
									Result.class, (String) os[0]);
							if (result == null) {
								showToastByResId(R.string.dynamic_release_fail);
							} else if (result.status == 0) {
								showToastByResId(R.string.dynamic_release_succeed);
								// On success it broadcasts the user-info action and starts
								// TimerUpdateService with a boolean extra. Only after that does it
								// mark updated and leave.
								sendUserInfoBroadcast();
								startUpdateService(ReleaseTopicActivity.this,"com.cn.get.gift.info.knapsack");
								updated = true;
								finishWithResult();
							} else {
								showToast(result.decr);
							}

							releaseButton.setEnabled(true);
						} catch (Exception e) {
							Logger.error(e.getMessage());
						}
					}

					@Override
					public void onFailure() {
						showProgress(false);
						try {
							releaseButton.setEnabled(true);
						} catch (Exception e) {
							Logger.error(e.getMessage());
						}
					}
				});
	}


	/**
	 * The action string is used as an extra key set to true, not as the intent's action.
	 */
	public void startUpdateService(Context ctx, String action) {
		Intent service = new Intent(ctx, TimerUpdateService.class);
		service.putExtra(action, true);
		ctx.startService(service);
	}

	/**
	 * Keeps the images ahead of a single trailing add cell. An empty list becomes [image, add].
	 * With 2 cells, the new image goes before the add cell. With count 3 (two images plus add),
	 * the third image is inserted and the add cell is removed, leaving three images.
	 */
	public void addImage(Bitmap bitmap) {
		int count = photos.size();
		if (count == 0) {
			photos.add(new PhotoItem(bitmap, imageName, false));
			photos.add(new PhotoItem(BitmapFactory.decodeResource(
					getResources(), R.drawable.dynamic_add_img), imageName,
					true));
		} else {
			photos.add(photos.size() - 1, new PhotoItem(bitmap, imageName,
					false));
			// At most three images: drop the add button once the grid is full
			if (count >= 3) {
				photos.remove(photos.size() - 1);
			}
		}
		imageAdapter.setData(photos);

		// The first image replaces the two source buttons with the grid.
		if (photoGrid.getVisibility() == View.GONE) {
			showPhotoGrid();
		}
	}
	
	/**
	 * Returns true only when the permission is declared in the manifest and granted. It returns
	 * false if that permission is not declared, if none are declared, or if the package lookup
	 * fails.
	 */
	public boolean hasPermission(String permission) {
		String pkName = this.getPackageName();
	    try {
		    PackageInfo pinfo = getPackageManager().getPackageInfo(pkName, PackageManager.GET_PERMISSIONS);
		    String[] pers = pinfo.requestedPermissions;
		    if(pers==null || pers.length<1) {
		    	return false;
		    }
		    for(String per : pers) {
		    	if(per.equals(permission)) {
		    		int result = getPackageManager().checkPermission(permission, getPackageName());
		    		return result==PackageManager.PERMISSION_GRANTED;
		    	}
		    }
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
		}
	    return false;
	}

	/**
	 * Reached from the grid's add cell. It runs the same storage check as the source buttons, then
	 * shows a dialog offering camera or gallery; the camera choice is still gated on camera
	 * permission.
	 */
	public void showImageSourceDialog() {
		if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			showToastByResId(R.string.permission_storage_fail);
			if (Build.VERSION.SDK_INT >= 23) { 
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},11);
			}
			return;
		}
		
		SelectPicDialog dialog = new SelectPicDialog(
				ReleaseTopicActivity.this, R.style.Theme_dialog,
				new SelectPicDialog.PickListener() {

					@Override
					public void takePhoto() {
						if (hasPermission(Manifest.permission.CAMERA)) {
							ReleaseTopicActivity.this.takePhoto();
						}else{
							showToastByResId(R.string.permission_camera_fail);
							if (Build.VERSION.SDK_INT >= 23) {	    		
								ReleaseTopicActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA},11);
							}	    	
						}
					}

					@Override
					public void selectFromGallery() {
						pickFromGallery();
					}

				});
		dialog.show();
	}

	public void showPhotoGrid() {
		cameraButton.setVisibility(View.GONE);
		localButton.setVisibility(View.GONE);
		photoGrid.setVisibility(View.VISIBLE);
	}

	public void sendUserInfoBroadcast() {
		Logger.debug("sendBroadcast2GetUserInfo");
		Intent intent = new Intent();
		intent.setAction(AppInfoUtil.getUserInfoAction(this));
		sendBroadcast(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri = null;
		// Canceled or failed picks are ignored; both sources compress at JPEG quality 80 on a
		// background task.
		if (resultCode != ReleaseTopicActivity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 17: {
			// camera request
			if(null == imageFile || !imageFile.exists()){
				Logger.debug("该文件不存在");
				return;
			}
			
			uri = Uri.fromFile(imageFile);
			final int maxWidth = 960;
			final int maxHeight = 1080;
			final int quality = 80;
			new ImageCompressTask(uri, maxWidth, maxHeight, quality).execute();
			break;
		}
		case 18: {
			// gallery request
			uri = data.getData();
			final int maxWidth = 960;
			final int maxHeight = 1080;
			final int quality = 80;

			new ImageCompressTask(uri, maxWidth, maxHeight, quality).execute();
			break;
		}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View paramView) {
		if (paramView.getId() == R.id.back) {
			finishWithResult();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also goes through finishWithResult before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Always reports RESULT_CANCELED, so callers must read the isUpdate extra to learn whether a
	 * post was published; it then calls unregisterActivity from YActivity.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("isUpdate", updated);
		setResult(Activity.RESULT_CANCELED, intent);
		unregisterActivity();
	}

}
