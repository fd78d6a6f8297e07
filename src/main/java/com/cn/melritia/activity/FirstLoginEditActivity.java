/*
 * Lets a user set a nickname, gender and avatar right after login and sends them to the server.
 * onCreate builds the image display options, then bindBackButton wires the views and fills them
 * from the launching intent's "icon" and "nickName" extras. Tapping the avatar opens a picker: a
 * camera shot (request 17) or a gallery pick (18) is cropped (19) into imageFile, and that file is
 * then uploaded. Submit needs a chosen gender, sends the nickname and sex, and on success calls
 * finishEditing, which broadcasts a user-info change when something was saved and returns
 * "isUpdate" to the caller.
 */
package com.cn.melritia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.cn.display.Logger;
import com.cn.melritia.dialog.SelectPicDialog;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.BitmapUtil;
import com.cn.melritia.util.SdcardFileUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.nineshowslibrary.util.CollectionUtil;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirstLoginEditActivity extends YActivity {
	private EditText nickNameInput;
	private ImageView avatarView;
	/**
	 * Set only by the gender radio group. It stays null until a button is checked, and while null
	 * checkGenderSelected blocks submission.
	 */
	private String sex;
	/**
	 * Holds the captured and cropped images. It is taken from SdcardFileUtils in onCreate and is
	 * first used on a later avatar tap.
	 */
	private String imageDir;
	/**
	 * A timestamp-based JPEG name, made fresh by each capture or gallery pick. uploadAvatar also
	 * uses it as the upload form key.
	 */
	private String imageFileName;
	/**
	 * One target file per pick. The camera writes to it, the crop overwrites it, and uploadAvatar
	 * sends it.
	 */
	private File imageFile;
	/**
	 * Becomes true after a successful profile submit or avatar upload, and stays true.
	 * finishEditing reads it to decide whether to broadcast and what to return.
	 */
	private boolean isProfileUpdated = false;
	/**
	 * Built in onCreate before bindBackButton passes it to ImageLoader.
	 */
	private DisplayImageOptions displayOptions; // DisplayImageOptions是用于设置图片显示的类

	// *******工具方法**********************

	// 裁剪图片方法实现
	private void cropImage(Uri uri, int outputSize) {
		// Asks the system crop activity for a 1:1 square of outputSize pixels per side, written as
		// a JPEG into imageFile. The result comes back as request 19. Nothing is launched while
		// imageFile is null, that is, before any capture or pick, and exceptions are only logged.
		try {
			if (imageFile != null) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				// 设置裁剪
				intent.putExtra("crop", "true");
				// aspectX aspectY 是宽高的比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", outputSize);
				intent.putExtra("outputY", outputSize);
				// The cropped image is not carried back in the intent. onActivityResult reads it
				// from imageFile at the EXTRA_OUTPUT path.
				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("noFaceDetection", true);
				startActivityForResult(intent, 19);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		}
	}

	// **********用户信息操作**************************
	/**
	 * 上传用户信息
	 */
	private void submitUserInfo(Anchorinfo param) {
		// Needs both the stored uid and the session id. If either is empty, nothing is sent:
		// progress is hidden, an invalid-login toast shows, and the login-state action is
		// broadcast with "logout" set to true. On a reply, status 0 marks the profile updated and
		// finishes editing. Any other status shows the server's decr text, and an unparsable reply
		// shows a failure toast.
		showProgress(true);
		final String uid = UserInfoPrefs.getInstance(this).getString("uid");
		final String sessionId = MemberPrefs.getInstance(this).getSessionId();
		if(AppInfoUtil.bothNotEmpty(uid, sessionId)){
			ApiClient.getInstance(this).requestAnchorSession(uid, sessionId, param,
					new ResponseCallback() {

						@Override
						public void onFailure() {
							showProgress(false);
						}

						@Override
						public void onSuccess(Object... obj) {
							try {
								showProgress(false);
								// obj[0] is treated as the raw JSON string. A cast or parse
								// exception is caught and only logged, and progress is already
								// hidden by then.
								Result resultObject = (Result) JsonUtil.parseJSonObject(Result.class, (String) obj[0]);
								if (resultObject == null) {
									showToastByResId(R.string.toast_edit_userInfo_fail);
								} else {
									if (resultObject.status == 0) {
										isProfileUpdated = true;
										showToastByResId(R.string.toast_edit_userInfo_succeed);
										finishEditing();
									} else {
										showToast(resultObject.decr);
									}
								}
							} catch (Exception e) {
								Logger.error(e.getMessage());
							}
						}
					});
		}else{
			showProgress(false);
			showToastByResId(R.string.toast_login_invalid);
			Intent intent=new Intent();
			intent.setAction(AppInfoUtil.getLoginStateChangeAction(FirstLoginEditActivity.this));
			intent.putExtra("logout",true);
			FirstLoginEditActivity.this.sendBroadcast(intent);
		}
	}

	// 初始化ImageLoader配置下载显示图片的设置
	private void initDisplayOptions() {
		/**
		 UIL下载显示图片的配置 **/
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user_default)
				.showImageForEmptyUri(R.drawable.icon_user_default)
				.showImageOnFail(R.drawable.icon_user_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
				.build(); // 构建完成
	}

	// 上传用户头像操作
	private void uploadAvatar(final String mapKey) {
		// Returns at once, without showing progress, when the file is missing. Otherwise it uses
		// the same uid and session check and the same logout broadcast as submitUserInfo, and
		// sends the file under mapKey.
		if (imageFile.exists()) {
			showProgress(true);
			final String uid = UserInfoPrefs.getInstance(this).getString("uid");
			final String sessionId = MemberPrefs.getInstance(this).getSessionId();
			if(AppInfoUtil.bothNotEmpty(uid, sessionId)){
				Map<String, File> fileMap = new HashMap<>();
				fileMap.put(mapKey, imageFile);
				ApiClient.getInstance(getBaseContext()).uploadFiles(fileMap, uid, sessionId,
						new ResponseCallback() {
							@Override
							public void onFailure() {
								showProgress(false);
							}

							@Override
							public void onSuccess(Object... obj) {
								try {
									showProgress(false);
									Result resultObject = (Result) JsonUtil.parseJSonObject(Result.class, (String) obj[0]);
									if (resultObject == null) {
										showToastByResId(R.string.edit_userinfo_uploadIcon_fail);
									} else {
										if (resultObject.status == 0) {
											try {
												// Decodes the local file rather than re-downloading
												// it. An OutOfMemoryError is logged, and the success
												// toast and isProfileUpdated still follow.
												Bitmap m = BitmapFactory.decodeFile(imageFile.getPath());
												avatarView.setImageBitmap(BitmapUtil.getInstance().toAvatarBitmap(m));
											} catch (OutOfMemoryError e) {
												Logger.error("上传头像成功，但设置bitmap内存溢出");
											}
											showToastByResId(R.string.edit_userinfo_uploadIcon_succeed);
											isProfileUpdated = true;
										} else {
											showToast(resultObject.decr);
										}
									}

								} catch (Exception e) {
									Logger.error(e.getMessage());
								}
							}
						});
			}else{
				showProgress(false);
				showToastByResId(R.string.toast_login_invalid);
				Intent intent=new Intent();
				intent.setAction(AppInfoUtil.getLoginStateChangeAction(FirstLoginEditActivity.this));
				intent.putExtra("logout",true);
				FirstLoginEditActivity.this.sendBroadcast(intent);
			}
		}
	}

	// 表单验证
	// 验证用户输入，性别
	private boolean checkGenderSelected() {
		// Returns false and shows a gender hint while sex is null or empty. The nickname is not
		// checked here, so an empty nickname can still be sent.
		boolean valid=true;
		if (StringUtils.isEmpty(sex)) {
			showToastByResId(R.string.first_login_edit_userGender_hint);
			valid=false;
		}
		return valid;
	}

	// 收集资料，并提交
	private void collectAndSubmit() {
		// Only the nickname and sex are sent here. The avatar goes separately through
		// uploadAvatar.
		Anchorinfo modifyItem = new Anchorinfo();
		modifyItem.setNickName(nickNameInput.getText().toString());
		modifyItem.setSex(sex);
		submitUserInfo(modifyItem);
	}

	// 结束当前Activity,isUpdate为true表示资料有更新
	private void finishEditing() {
		// 发送修改个人信息的广播
		if (isProfileUpdated) {
			// Listeners for the user-info action are told only when a submit or upload succeeded.
			Intent intent = new Intent();
			intent.setAction(AppInfoUtil.getUserInfoAction(this));
			this.sendBroadcast(intent);
		}
		// The result code is always RESULT_CANCELED, so the caller learns whether anything changed
		// only from the "isUpdate" extra.
		Intent intent = new Intent();
		intent.putExtra("isUpdate", isProfileUpdated);
		setResult(Activity.RESULT_CANCELED, intent);
		unregisterActivity();
	}
	
	// 从相册选择
	private void pickFromGallery(){
		// Prepares a new target file before picking. The gallery returns only a content URI, and
		// the crop for request 18 needs imageFile to write into.
		imageFileName = AppInfoUtil.getCurrentTimestamp() + ".jpg";
		imageFile = new File(imageDir, imageFileName);
		Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
		pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(pickIntent, 18);
	}
	
	// 拍照
	private void capturePhoto(){
		try {
			// The camera writes the full photo to imageFile through EXTRA_OUTPUT. For request 17,
			// onActivityResult checks that this file exists and then crops it in place.
			imageFileName = AppInfoUtil.getCurrentTimestamp() + ".jpg";
			Logger.debug(new Object[]{"imageName", imageFileName});
			Logger.debug(new Object[]{"imagePath", imageDir});
			imageFile = new File(imageDir, imageFileName);
			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			startActivityForResult(captureIntent, 17);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		}
	}

	public boolean hasPermission(String permission) {
		// True only when the permission is declared in the manifest's requested list and is also
		// granted now. An undeclared permission, a null list or a missing package gives false.
		PackageInfo pi = null;
		String packageName = getPackageName();
		try {
			pi = getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS);
			String pers[] = pi.requestedPermissions;
			if (pers != null && pers.length > 0) {
				for (int i = 0; i < pers.length; i++) {
					if (pers[i].equals(permission)) {
						return getPackageManager().checkPermission(permission,
								getPackageName()) == PackageManager.PERMISSION_GRANTED;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	// ****************基类方法**********************
	@Override
	public void bindBackButton() {
		// Wires every view on this screen, not only the back button. It is called once from
		// onCreate, after setContentView and initDisplayOptions.
		super.bindBackButton();
		avatarView = (ImageView) findViewById(R.id.first_login_edit_user_avatar);
		nickNameInput = (EditText) findViewById(R.id.first_login_edit_user_nikename);
		RadioGroup rGroup_sex = (RadioGroup) findViewById(R.id.first_login_edit_rGroup_sex);
		Button submitButton = (Button) findViewById(R.id.first_login_edit_button);
		String userAvatar = getIntent().getStringExtra("icon");
		String userNickName = getIntent().getStringExtra("nickName");

		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storage read access is needed before the picker opens. Without it, a toast shows
				// and on API 23+ a request is made with code 11; the dialog opens only on a later
				// tap once access is granted.
				if(!hasPermission("android.permission.READ_EXTERNAL_STORAGE")){
					showToastByResId(R.string.permission_storage_fail);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};
						FirstLoginEditActivity.this.requestPermissions(permissions, 11);
					}
				}else{
					SelectPicDialog dialog = new SelectPicDialog(FirstLoginEditActivity.this,R.style.Theme_dialog, new SelectPicDialog.PickListener() {

						@Override
						public void takePhoto() {
							// Camera access is checked separately, when the photo option is
							// chosen, and is requested with the same code 11.
							if(hasPermission("android.permission.CAMERA")){
								capturePhoto();
							}else{
								showToastByResId(R.string.permission_camera_fail);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									String[] permissions = {"android.permission.CAMERA"};
									FirstLoginEditActivity.this.requestPermissions(permissions, 11);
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
			}
		});

		nickNameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged (CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		rGroup_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the two radio buttons to the gender strings sent to the server. Any other
				// id leaves sex unchanged.
				switch (checkedId) {
					case R.id.first_login_edit_rButton_man:
						sex = "男";
						break;
					case R.id.first_login_edit_rButton_woman:
						sex = "女";
						break;
					default:
						break;
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkGenderSelected()) {
					collectAndSubmit();
				}
			}
		});

		// Shows the avatar URL through ImageLoader as a circle. The default icon is used while
		// loading, for an empty URI and on failure.
		if (!CollectionUtil.isEmpty(userAvatar)) {
			ImageLoader.getInstance().displayImage(userAvatar, avatarView, displayOptions);// 显示用户头像
			avatarView.invalidate();
		}
		if (!CollectionUtil.isEmpty(userNickName)) {
			nickNameInput.setText(userNickName);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The flow is 17 (camera) or 18 (gallery), then a 200×200 crop, then 19, then the upload.
		// Results other than RESULT_OK, such as a cancelled camera, are ignored. For 17 and 19 a
		// missing file returns early and skips super.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 17:// 拍照
					if (imageFile != null && imageFile.exists()) {
						// Crops the file the camera just wrote, which is the same path as
						// imageFile.
						cropImage(Uri.fromFile(new File(imageDir, imageFileName)), 200);
					} else {
						Logger.debug(new Object[]{"该文件不存在"});
						return;
					}
					break;

				case 18:
					if (data != null) {
						// Crops the gallery's content URI. The output still goes to the imageFile
						// prepared in pickFromGallery.
						cropImage(data.getData(), 200);
					}
					break;
				case 19:// 裁剪返回
					if (imageFile != null && imageFile.exists()) {
						// The file name doubles as the upload form key.
						uploadAvatar(imageFileName);
					} else {
						Logger.debug(new Object[]{"该文件不存在"});
						return;
					}
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back view is handled, and it reports the result the same way as the back key.
		switch (v.getId()) {
			case R.id.back:
				finishEditing();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_login_edit);
		// Must run before bindBackButton, which passes displayOptions to ImageLoader when filling
		// in the avatar.
		initDisplayOptions();
		bindBackButton();
		setTitleText(getResources().getString(R.string.first_login_edit_title));
		imageDir = SdcardFileUtils.getImCacheDir();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back runs finishEditing to broadcast and set the result, then still passes the key
			// to super.
			case KeyEvent.KEYCODE_BACK:
				finishEditing();
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
