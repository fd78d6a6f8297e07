/*
 * Shows a full-screen report form, anchored to the bottom, where the user ticks one or more report
 * categories, attaches up to three gallery images and writes an explanation. Picked images are
 * compressed on a background task into a cache file. They appear as thumbnails in a grid whose
 * last cell is an "add" placeholder, and imageFiles tracks them for upload. Submitting first
 * uploads any attached files and keeps the returned image reference, then posts the report against
 * targetId. Subclasses must launch the picker and permission requests, and must route the picker
 * result back into handleResult.
 */
package com.cn.melritia.dialog;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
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
import android.provider.MediaStore;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.util.ToastUtil;
import com.cn.display.DisplaySize;
import com.cn.display.Logger;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.UserAccusationInfoVo;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.SdcardFileUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.adapter.BaseListAdapter;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.ymts.wwzb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class LiveReportDialog extends Dialog implements View.OnClickListener {

	private List<String> reportTypes ;
	/**
	 * Maps each checked category label to its grid position. Because this is a TreeMap, iteration
	 * follows the string order of the labels, not the grid order.
	 */
	private TreeMap<String, Integer> selectedTypes;
	/**
	 * Compressed image files waiting for upload, keyed by the generated file name that each
	 * thumbnail's ImageItem also carries as its path.
	 */
	private TreeMap<String, File> imageFiles;
	/**
	 * Grid model: thumbnails followed by at most one placeholder cell, which stays last while
	 * fewer than three images are attached.
	 */
	private List<ImageItem> images ;
	private EditText explainInput;
	private Button submitButton;
	/**
	 * Image reference string taken from the upload response's "imgs" field and sent with the
	 * report; it stays null when no image was uploaded.
	 */
	private String uploadedImages;
	private BaseListAdapter<ImageItem> imageAdapter;
	
	/**
	 * True while an ImageCompressTask is running, so taps on the placeholder are ignored until the
	 * current image has been added.
	 */
	private boolean uploading = false;
	/**
	 * imageFileName and imageFile are set by openGallery before the picker opens, then read by
	 * compressImage, onPostExecute and addImage once the result comes back.
	 */
	private String imageFileName;
	private File imageFile;
	private String imageDir;
	private String targetId;

	public LiveReportDialog(Context context, int theme, String targetId) {
		super(context, theme);
		reportTypes = Arrays.asList(getContext().getResources().getStringArray(R.array.report_information));
		images = new ArrayList<>();
		// The grid starts with only the placeholder cell; imageFileName is still null at this
		// point.
		images.add(new ImageItem(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.dynamic_add_img), imageFileName, true));
		imageDir = SdcardFileUtils.getImCacheDir();
		imageFiles = new TreeMap<>();
		selectedTypes = new TreeMap<>();
		this.targetId = targetId;
		// setupWindow must run before initViews because it inflates the layout that initViews
		// looks up.
		setupWindow(context);
		initViews();
	}

	/**
	 * Sizes the window to the full screen and pins it to the bottom; back or an outside tap
	 * dismisses it.
	 */
	public void setupWindow(Context context) {
		setContentView(R.layout.dialog_live_report);
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Pair<Integer, Integer> wh = DisplaySize.getScreenSize(context);
		lp.width = wh.first;
		lp.height = wh.second;
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	public View progressBar ;
	public void initViews() {
		ImageView backBtn = (ImageView) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(getContext().getString(R.string.live_report_title));
		progressBar = findViewById(R.id.mProgressBar);

		GridView typeGridView = (GridView) findViewById(R.id.live_report_type_gridView);
		typeGridView.setAdapter(new BaseListAdapter<String>(getContext(), reportTypes, R.layout.gv_item_live_report_type) {
			@Override
			public void convert(final ViewHolder holder, final String s) {
				final CheckBox typeIv = (CheckBox) holder.getView(R.id.report_item_tv);
				typeIv.setText(s);
				typeIv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked){
							// The grid position is stored so that sendReport can turn it into a
							// 1-based category number; unchecking drops the label entirely.
							selectedTypes.put(s, holder.getPosition());
						}else{
							selectedTypes.remove(s);
						}
					}
				});
			}
		});

		GridView imageGridView = (GridView) findViewById(R.id.live_report_image_gridView);
		imageAdapter = new BaseListAdapter<ImageItem>(getContext(), images, R.layout.gv_item_live_report_img) {
			@Override
			public void convert(ViewHolder holder, final ImageItem imageItem) {
				holder.setImageBitmap(R.id.dynamic_user_image, imageItem.bitmap);
				ImageView deleteV = (ImageView) holder.getView(R.id.dymamic_user_image_delete);
				if (imageItem.isPlaceholder) {
					deleteV.setVisibility(View.GONE);
				} else {
					deleteV.setVisibility(View.VISIBLE);
				}
				deleteV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Deleting removes both the pending upload file and the thumbnail. The
						// placeholder cell hides its delete icon, so it cannot be removed.
						imageFiles.remove(imageItem.path);
						images.remove(imageItem);
						// At the three-image cap the placeholder has been dropped. Removing one of
						// [A,B,C] leaves [A,B], and a new placeholder is appended so another image
						// can be picked.
						if (images.size() == 2 && !images.get(images.size() - 1).isPlaceholder) {
							images.add(new ImageItem(BitmapFactory.decodeResource(LiveReportDialog.this.getContext().getResources(), R.drawable.dynamic_add_img), imageFileName, true));
						}
						imageAdapter.setData(images);
					}
				});
			}
		};
		imageGridView.setAdapter(imageAdapter);
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the placeholder opens the gallery. Without read-storage permission a toast
				// is shown, and on API 23 and later the host is asked to request the permission
				// with code 11.
				if (images.get(position).isPlaceholder && !uploading) {
					if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
						LiveReportDialog.this.showToast(R.string.permission_storage_fail);
						if (Build.VERSION.SDK_INT >= 23)
							requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
					} else {
						openGallery();
					}
				} else {
					Logger.debug("DialogLiveReport",position,uploading);
				}
			}
		});

		explainInput = (EditText) findViewById(R.id.live_report_explain);
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
	}

	/**
	 * Implemented by the host to start the picker for a result; that result must be passed back to
	 * handleResult with the same request code.
	 */
	public abstract void startPicker(Intent intent, int requestCode);

	protected void showToast(int resId) {
		try {
			String message = getContext().getResources().getString(resId);
			ToastUtil.show(getContext(), message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showToast(String message) {
		ToastUtil.show(getContext(), message);
	}

	/**
	 * Sets visibility at once, then runs an alpha fade over the system's short animation time; the
	 * end listener applies the same visibility again when the fade finishes. Any failure is only
	 * logged.
	 */
	public void showProgress(final boolean show) {
		try {
			if (progressBar == null || getContext().getResources() == null)
				return;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				int shortAnimTime = getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
				progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
				progressBar.animate().setDuration(shortAnimTime).alpha(
						show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (progressBar != null)
							progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				});
			} else {
				progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales bmp to newWidth by newHeight, using separate x and y factors in a Matrix with
	 * filtering on.
	 */
	public static Bitmap scaleBitmap(Bitmap bmp, double newWidth, double newHeight) {
		float w = bmp.getWidth();
		float h = bmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) newWidth / w, (float) newHeight / h);
		return Bitmap.createBitmap(bmp, 0, 0, (int) w, (int) h, matrix, true);
	}

	/**
	 * Loads the picked image and shrinks it when its full-quality JPEG would exceed 800 KB. It
	 * then writes the image to imageFile at the given quality and returns a 150x150 thumbnail, or
	 * null if any step fails.
	 */
	private Bitmap compressImage(Uri uri, int quality) {
		try {
			Bitmap image = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			int size = baos.toByteArray().length / 1024;
			if (size > 800) {
				// Each side is divided by the square root of the size ratio, so the pixel count
				// drops by the ratio itself. Example: 3200 KB gives rate 4, so 4000x3000 becomes
				// 2000x1500.
				double rate = size / 800.;
				image = scaleBitmap(image, image.getWidth() / Math.sqrt(rate), image.getHeight() / Math.sqrt(rate));
			}

			FileOutputStream fos = new FileOutputStream(imageFile);
			try {
				if (image.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
					fos.flush();
				}
			} finally {
				fos.close();
			}
			// The thumbnail is taken before the full bitmap is recycled, because a recycled bitmap
			// can no longer be read.
			Bitmap thumb = ThumbnailUtils.extractThumbnail(image, 150, 150);
			if (!image.isRecycled())
				image.recycle();
			return thumb;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			showToast(R.string.dynamic_release_outOfMemory);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.errorWithTag("bitmap", e.getMessage());
		}
		return null;
	}

	/**
	 * Runs compressImage off the UI thread; its pre and post steps, on the UI thread, toggle the
	 * progress view and the uploading flag.
	 */
	public class ImageCompressTask extends AsyncTask<Void, Void, Void> {

		int width;
		int height;
		int quality;
		Uri uri;
		private Bitmap bitmap;

		public ImageCompressTask(Uri uri, int width, int height, int quality) {
			this.uri = uri;
			this.width = width;
			this.height = height;
			this.quality = quality;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			bitmap = compressImage(uri, quality);
			Logger.debug("doInBackground", bitmap);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
			uploading = true;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			uploading = false;
			showProgress(false);
			// A null bitmap means compression failed, so nothing is added and no file is queued
			// for upload.
			if (bitmap == null)
				return;
			imageFiles.put(imageFileName, imageFile);
			addImage(bitmap);
		}
	}

	/**
	 * Inserts the new thumbnail just before the placeholder. When the list held three cells before
	 * the insert, the trailing placeholder is removed, which caps the images at three.
	 */
	public void addImage(Bitmap bitmap) {
		int initSize = images.size();
		if (initSize == 0) {
			images.add(new ImageItem(bitmap, imageFileName, false));
			images.add(new ImageItem(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.dynamic_add_img), imageFileName, true));
		} else {
			images.add(images.size() - 1, new ImageItem(bitmap, imageFileName, false));
			// Trace: [P] becomes [A,P], then [A,B,P]; the next insert sees initSize 3, gives
			// [A,B,C,P] and drops the last cell, leaving [A,B,C].
			if (initSize >= 3)
				images.remove(images.size() - 1);
		}
		imageAdapter.setData(images);
	}

	private void openGallery() {

		// A timestamp name gives each picked image its own cache file and its own key in
		// imageFiles.
		imageFileName = AppInfoUtil.getCurrentTimestamp() + ".jpg";
		imageFile = new File(imageDir, imageFileName);
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startPicker(intent, 18);
	}

	public abstract void requestPermissions(String[] permissions, int requestCode);

	/**
	 * Code 18 comes from openGallery and reads the picked URI from data. Code 17 compresses the
	 * file imageFile already points to, if that file exists. Both use quality 80.
	 */
	public void handleResult(Intent data, int requestCode) {
		Uri uri;
		switch (requestCode) {
			case 17:
				if (imageFile == null || !imageFile.exists()) {
					Logger.debug("该文件不存在");
				} else {
					uri = Uri.fromFile(imageFile);
					new ImageCompressTask(uri, 960, 1080, 80).execute();
				}
				break;
			case 18:
				uri = data.getData();
				new ImageCompressTask(uri, 960, 1080, 80).execute();
				break;
		}
	}

	/**
	 * Returns true only when the permission is declared in this package's manifest and is
	 * currently granted. An undeclared permission or a failed package lookup yields false.
	 */
	public boolean hasPermission(String permission) {
		String packageName = getContext().getPackageName();
		boolean hasSelfPermission = false;
		try {
			PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			if (requestedPermissions != null && requestedPermissions.length > 0) {
				List<String> requestedPermissionsList = Arrays.asList(requestedPermissions);
				if (requestedPermissionsList.contains(permission)) {
					hasSelfPermission = PackageManager.PERMISSION_GRANTED == getContext().getPackageManager().checkPermission(permission, packageName);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return hasSelfPermission;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				dismiss();
				break;
			case R.id.submit:
				submitReport();
				break;
		}
	}

	/**
	 * Requires at least one category. With images attached, every cached file must still exist
	 * before the upload starts; with none attached, the report is sent straight away.
	 */
	private void submitReport() {
		showProgress(true);
		String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
		String sid = MemberPrefs.getInstance(getContext()).getSessionId();
		if (selectedTypes.size()<1){
			showProgress(false);
			showToast(R.string.live_report_select_type_hint);
			return;
		}
		if (imageFiles.size() >0){
			for (String s : imageFiles.keySet()){
				if (!imageFiles.get(s).exists()){
					showProgress(false);
					showToast(R.string.dynamic_release_fail_noBitmap);
					return;
				}
			}

			// The button stays disabled while the upload runs and is enabled again in either
			// callback.
			submitButton.setEnabled(false);
			ApiClient.getInstance(getContext()).uploadTreeFiles(imageFiles, uid, sid, new ResponseCallback() {
				@Override
				public void onFailure() {
					showProgress(false);
					try {
						submitButton.setEnabled(true);
					} catch (Exception e) {
						Logger.error(e.getMessage());
					}
				}

				@Override
				public void onSuccess(Object... reply) {
					try {
						submitButton.setEnabled(true);
					} catch (Exception e) {
						Logger.error(e.getMessage());
					}
					try {
						showProgress(false);
						String json = (String) reply[0];
						Result r = (Result) JsonUtil.parseJSonObject(Result.class, json);
						if (r == null) {
							showToast(R.string.report_fail) ;
						} else if (r.status == 0) {
							JSONObject jsonObject = new JSONObject(json);
							uploadedImages = jsonObject.getString("imgs");
							Logger.debug(uploadedImages);
							sendReport();
						} else {
							showToast(r.decr);
						}
					} catch (Exception e) {
						Logger.error(e.getMessage());
					}
				}
			});
		}else{
			sendReport();
		}
	}

	/**
	 * Builds the report body from the selected categories, the trimmed explanation and
	 * uploadedImages, then sends it for targetId. On success it shows a toast and closes the
	 * dialog.
	 */
	private void sendReport() {
		showProgress(true);
		String uid = UserInfoPrefs.getInstance(getContext()).getString("uid");
		String sid = MemberPrefs.getInstance(getContext()).getSessionId();

		String explain = explainInput.getText().toString().trim();
		try {
			submitButton.setEnabled(false);
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		UserAccusationInfoVo accusationInfo = new UserAccusationInfoVo();
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String ,Integer> entry : selectedTypes.entrySet()){
			// Positions become 1-based numbers joined by commas. Example: checked positions 0 and
			// 2 give "1,3", in the order of the sorted labels.
			builder.append(entry.getValue()+1).append(",");
		}
		// Removes the trailing comma. submitReport guarantees at least one category, so the
		// builder is never empty here.
		accusationInfo.setAccusationType(builder.substring(0,builder.length()-1));
		accusationInfo.setAccusationDesc(explain);
		accusationInfo.setImages(uploadedImages);
		ApiClient.getInstance(getContext()).requestUserAccusation(uid,sid,targetId,accusationInfo,new ResponseCallback() {
			@Override
			public void onFailure() {
				showProgress(false);
				try {
					submitButton.setEnabled(true);
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}

			@Override
			public void onSuccess(Object... reply) {
				try {
					showProgress(false);
					String json = (String) reply[0];
					Result r = (Result) JsonUtil.parseJSonObject(Result.class, json);
					if (r == null) {
						showToast(R.string.report_fail) ;
					} else if (r.status == 0) {
						showToast(R.string.report_succeed);
						dismiss();
					} else {
						showToast(r.decr);
					}
					submitButton.setEnabled(true);
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}

			}
		});
	}

	/**
	 * One grid cell: a bitmap, the file-name key linking it to imageFiles, and a flag marking the
	 * add placeholder.
	 */
	public class ImageItem {

		public ImageItem(Bitmap bitmap,String path, boolean isPlaceholder) {
			this.bitmap = bitmap;
			this.path = path;
			this.isPlaceholder = isPlaceholder;
		}

		Bitmap bitmap;
		String path;
		boolean isPlaceholder;
	}
}
