/*
 * Edits the profile held in an Anchorinfo received as the "anchorinfo" intent extra, or in an
 * empty one if there is none. Picking a gender, birthday or address updates the view and calls
 * submitUserInfo, which builds a new Anchorinfo and sends it through saveProfile. The avatar flow
 * runs from a permission check to a chooser dialog, then to the camera (request 0x11) or the
 * gallery (0x12). Both lead to a crop (0x13) whose output in imageFile is uploaded. Nickname and
 * signature are edited in other activities that return "isUpdate" extras. isUpdate collects any
 * successful change and is handed back on leaving through finishWithResult.
 */
package com.cn.melritia.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.melritia.dialog.AddressDialog;
import com.cn.melritia.dialog.BirthdayDialog;
import com.cn.melritia.dialog.SelectGenderDialog;
import com.cn.melritia.dialog.SelectPicNewDialog;
import com.cn.melritia.custom.YActivity;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.BitmapUtil;
import com.cn.melritia.util.DateUtil;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.SdcardFileUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChangeUserInfoActivity extends YActivity{
	private ImageView avatarView;
	private TextView nicknameView;
	private TextView sexView;
	private TextView birthdayView;
	private TextView addressView;
	private TextView signatureView;
	/**
	 * The profile being edited; onCreate ensures it is never null, and the birthday picker and
	 * child screens write into it.
	 */
	private Anchorinfo anchorinfo;
	/**
	 * Target file for both the camera output and the crop output. captureImage and
	 * pickImageFromGallery set it before starting their intents, and onActivityResult and
	 * uploadAvatar read it.
	 */
	private File imageFile;
	private String imageName;
	private String imageDir;
	private DisplayImageOptions displayOptions;
	private String birthday;
	private String province;
	private String city;
	private String district;
	/**
	 * Set on a successful profile save, a successful avatar upload, or an edit returned from a
	 * child screen; it is never reset to false.
	 */
	private boolean isUpdate = false;
	
	/**
	 * Asks for a square size×size JPEG written into imageFile through EXTRA_OUTPUT rather than
	 * returned as data; the result comes back as request 0x13. Nothing starts when imageFile is
	 * null.
	 */
	private void cropImage(Uri data, int size) {
        try {
            if (imageFile != null) {
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(data, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", size);
                intent.putExtra("outputY", size);
                intent.putExtra("return-data", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true);
                startActivityForResult(intent, 0x13);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
    }
	
	/**
	 * The picker callbacks update the views before calling this, and nothing here reverts them
	 * when the status is non-zero.
	 */
	private void saveProfile(Anchorinfo userInfo) {
	    showProgress(true);
        String uid = UserInfoPrefs.getInstance(this).getString("uid");
        String sessionId = MemberPrefs.getInstance(this).getSessionId();
        ApiClient.getInstance(this).requestAnchorSession(uid, sessionId, userInfo,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object... values) {
                        try {
                        	showProgress(false);
                            String json = (String) values[0];
                            Result result = (Result) JsonUtil.parseJSonObject(Result.class,
                                    json);
                            if (result == null) {
                                showToastByResId(R.string.toast_edit_userInfo_fail);
                                return;
                            }
                            if (result.status == 0) {
                            	showToastByResId(R.string.toast_edit_userInfo_succeed);
                            	isUpdate = true;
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
                    }
                });
	}
	/**
	 * Draws the avatar as a circle, with the default icon while loading, for an empty URI and on
	 * failure. RGB_565 uses two bytes per pixel instead of four.
	 */
	private void initDisplayOptions() {
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_default)
                .showImageForEmptyUri(R.drawable.icon_user_default)
                .showImageOnFail(R.drawable.icon_user_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer())
                .build();
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK drives the image chain. The extras check below runs for any result code,
		// so an "isUpdate" extra sent back with RESULT_CANCELED still applies.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0x11:
				if (imageFile != null && imageFile.exists()) {
					// Rebuilds the same path as imageFile, so the camera shot is cropped in place
					// into the file it came from, at 200×200.
					File file = new File(imageDir,imageName);
					Uri uri = Uri.fromFile(file);
					cropImage(uri, 200);
				} else {
					Logger.debug("该文件不存在");
					// Returning here skips both super.onActivityResult and the extras check.
					return;
				}
				break;
			case 0x12:
				// The gallery returns a content URI in the intent data; the crop writes its result
				// into the imageFile prepared by pickImageFromGallery.
				if (intent != null) {
					Uri uri = intent.getData();
					cropImage(uri, 200);
				}
				break;
			case 0x13:
				if (imageFile != null && imageFile.exists()) {
					uploadAvatar();
				} else {
					Logger.debug("该文件不存在");
					return;
				}
				
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, intent);

		}
		if(intent!=null && intent.getExtras() != null && intent.getExtras().containsKey("isUpdate") && intent.getBooleanExtra("isUpdate", false)){
			isUpdate = true;
			// Because of else-if, a single result applies either the nickname or, only when no
			// nickname key is present, the signature.
			if(intent.getExtras().containsKey("nickname")){
				anchorinfo.setNickName(intent.getStringExtra("nickname"));
				nicknameView.setText(anchorinfo.getNickName());
			}else if(intent.getExtras().containsKey("signature")){
				anchorinfo.setRemark(intent.getStringExtra("signature"));
				signatureView.setText(anchorinfo.getRemark());
			}
		}
	}
	
	public void onChangeAddress(View view) {
		showAddressPicker();
	}
	
	public void onChangeAvatar(View view) {
		showAvatarChooser();
	}
	
	public void onChangeBirthday(View view) {
		showBirthdayPicker();
	}

	public void onChangeNickname(View view) {
		String nicknameStr = nicknameView.getText().toString();
		// An empty nickname is passed on as "" so the child screen always receives the extra.
		if(StringUtils.isEmpty(nicknameStr)){
			nicknameStr = "";
		}
		Intent intent = new Intent(this, ModifyUserNameActivity.class);
		intent.putExtra("nickname", nicknameStr);
		startActivityForResult(intent, 0);
	}
	
	public void onChangeSex(View view) {
		showGenderChooser();
	}
	
	public void onChangeSignature(View view) {
		Intent intent = new Intent(this, ModifySignatureActivity.class);
		intent.putExtra("anchorinfo", anchorinfo);
		startActivityForResult(intent, 0);
	}
	
	private void showBirthdayPicker() {
		BirthdayDialog chooseDialog = new BirthdayDialog(this, birthday,
				R.style.Theme_dialog, new BirthdayDialog.BirthdaySelectListener() {
					@Override
					public void onBirthdaySelected(String date) {
						birthdayView.setText(date);
						birthday = date;
						anchorinfo.setBrithday(date);
						submitUserInfo();
					}
				});
		chooseDialog.show();

	}
	
	private void showAddressPicker() { 
		AddressDialog dialog = new AddressDialog(this, 
				R.style.Theme_dialog, new AddressDialog.AddressListener() {
					@Override
					public void onAddressSelected(String str1, String str2, String str3) {
						province = str1;
						city = str2;
						district = str3;
						addressView.setText(str1+str2+str3);
						submitUserInfo();
						
					}
				});
		dialog.show();
	}
	/**
	 * Every single edit resends the full profile, taken from the current views plus the stored
	 * province, city, district and remark. The birthday is sent only when anchorinfo already holds
	 * one; picking a birthday sets it just before this call.
	 */
	private void submitUserInfo(){
		Anchorinfo info = new Anchorinfo();
		info.setNickName(nicknameView.getText().toString());
		info.setRemark(anchorinfo.getRemark());
		info.setSex(sexView.getText().toString());
		info.setProvince(province);
		info.setCity(city);
		info.setDistrict(district);
		if (StringUtils.isEmpty(anchorinfo.getBrithday())) {
			saveProfile(info);
			return;
		}
		info.setBrithday(birthday);
		// Only values from 1 to 36525 pass. A result of 0 or below, or of 36526 or more, shows the
		// birthdate prompt and sends nothing.
		int age = DateUtil.daysBetween(info.getBrithday(),
                DateUtil.getCurrentDate());
        // the birthday must lie in the past and less than about 100 years ago
        if(age>0 && age<36526){
        	saveProfile(info);
        }else{
        	showToastByResId(R.string.edit_userinfo_birthdate_prompt2);
        }
	}
	
	/**
	 * Only the timestamped target file is prepared here; the picked image is not copied into it,
	 * and the crop step later writes to it.
	 */
	private void pickImageFromGallery() {
		imageName = AppInfoUtil.getCurrentTimestamp() + ".jpg";
		imageFile = new File(imageDir, imageName);
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,null);
		photoPickerIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(photoPickerIntent, 0x12);
	}

	private void captureImage() {
		try {
			imageName = AppInfoUtil.getCurrentTimestamp() + ".jpg";
			Logger.debug("imageName", imageName);
			Logger.debug("imagePath", imageDir);
			imageFile = new File(imageDir, imageName);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image straight into imageFile, so the 0x11 result checks
			// that the file exists instead of reading the intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			startActivityForResult(intent, 0x11);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(e.getMessage());
		}
	}
	/**
	 * Returns true only when the permission is both declared by this package and currently
	 * granted. It returns false when the permission is undeclared, when no permissions are
	 * declared, or when the package lookup fails.
	 */
	public boolean hasPermission(String perm) {
		String pkg = getPackageName();
	    PackageManager pm = getPackageManager();
	    try {
	        PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
	        String ps[] = info.requestedPermissions;
	        if (ps != null && ps.length > 0) {        
	          for (String p : ps) {
	            if (p.equals(perm)) {
	              return getPackageManager().checkPermission(perm, 
	                        getPackageName()) == PackageManager.PERMISSION_GRANTED ;
	            }
	          }
	        } else {
	        	return false;
	        }
	      } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	      }
		return false;
	}
	/**
	 * Relies on onCreate having set anchorinfo and displayOptions first, since both are used
	 * directly here.
	 */
	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		avatarView = (ImageView) findViewById(R.id.personal_info_avatar);
		nicknameView = (TextView) findViewById(R.id.personal_info_nickname);
		sexView = (TextView) findViewById(R.id.personal_info_sex);
		birthdayView = (TextView) findViewById(R.id.personal_info_birthday);
		addressView = (TextView) findViewById(R.id.personal_info_address);
		signatureView = (TextView) findViewById(R.id.personal_info_signature);
		ImageLoader.getInstance().displayImage(anchorinfo.getIcon(),avatarView,displayOptions);
        nicknameView.setText(anchorinfo.getNickName());
        sexView.setText(anchorinfo.getSex());
        // The default only seeds the birthday picker. birthdayView is left untouched when the
        // profile has no birthday, and submitUserInfo does not send this value unless anchorinfo
        // gets a birthday.
        birthday = "1997-10-01";
        if (!StringUtils.isEmpty(anchorinfo.getBrithday())) {
            birthday = DateUtil.formatDate(anchorinfo.getBrithday());
            birthdayView.setText(birthday);
        }
        
        // The trim is used only for the emptiness test. The untrimmed province, city and district
        // are stored and concatenated without separators.
        String addressStr = anchorinfo.getProvince() == null?null:anchorinfo.getProvince().trim();
        if (!StringUtils.isEmpty(addressStr)) {
            province = anchorinfo.getProvince();
        	city = anchorinfo.getCity();
        	district = anchorinfo.getDistrict();
        	addressView.setText(province+city+district);
        }else{
        	addressView.setText(getString(R.string.unknown));
        }
        if (StringUtils.isEmpty(anchorinfo.getRemark())) {
			signatureView.setText(getString(R.string.notData));
		} else {
			signatureView.setText(anchorinfo.getRemark());
		}
  
	}

	public void showAvatarChooser() {
		// Without storage access the method shows a toast, asks for it on API 23 and above with
		// request code 11, and returns. This class has no permission-result handler, so the user
		// has to tap again after granting.
		if(!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
			showToastByResId(R.string.permission_storage_fail);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						11);
			}
			return;
		}
		SelectPicNewDialog chooseDialog = new SelectPicNewDialog(this,
				R.style.Theme_dialog, new SelectPicNewDialog.PickListener() {
					@Override
					public void takePhoto() {
						// The camera permission is checked only on the photo path; the gallery
						// path goes straight on.
						if(hasPermission(Manifest.permission.CAMERA)){
						    captureImage();
						}else{
							showToastByResId(R.string.permission_camera_fail);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								requestPermissions(new String[]{Manifest.permission.CAMERA},
										11);
							}
						}
						
					}

					@Override
					public void selectFromGallery() {
						pickImageFromGallery();
					}
				});
		chooseDialog.show();

	}
	
	public void showGenderChooser() {
		SelectGenderDialog chooseDialog = new SelectGenderDialog(this,
                R.style.Theme_dialog, new SelectGenderDialog.PickListener() {
					@Override
					public void onMaleChosen() {
						sexView.setText(getString(R.string.edit_userinfo_man));
						submitUserInfo();
					}

					@Override
					public void onFemaleChosen() {
						sexView.setText(getString(R.string.edit_userinfo_woman));
						submitUserInfo();
					}
                    
                });
		chooseDialog.show();

	}

	public void uploadAvatar() {
		final String uid = UserInfoPrefs.getInstance(this).getString(
				"uid");
		String sessionid = MemberPrefs.getInstance(this).getSessionId();
		Map<String, File> map = new HashMap<String, File>();
		// The file is keyed by its timestamped name, the same name used when the capture or pick
		// started.
		map.put(imageName, imageFile);
		ApiClient.getInstance(getBaseContext()).uploadFiles(map, uid, sessionid,
				new ResponseCallback() {

					@Override
					public void onSuccess(Object... values) {
						try {
							showProgress(false);
							String json = (String) values[0];
							Result result = (Result) JsonUtil.parseJSonObject(
									Result.class, json);
							if (result == null) {
							    showToastByResId(R.string.edit_userinfo_uploadIcon_fail);
								return;
							}
							if (result.status == 0) {
								// An OutOfMemoryError while decoding the preview is only logged;
								// the upload still counts as a success and sets isUpdate.
								try{
								Bitmap bitmap = BitmapFactory.decodeFile(imageFile
										.getPath());
								avatarView.setImageBitmap(BitmapUtil.getInstance().toAvatarBitmap(
										bitmap));
								}catch(OutOfMemoryError e){
									Logger.error("上传头像成功，但设置bitmap内存溢出");
								}
								showToastByResId(R.string.edit_userinfo_uploadIcon_succeed);
								isUpdate = true;
								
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
					}
				});

	}

	private void finishWithResult(){
		Intent intent = new Intent();
		intent.putExtra("isUpdate", isUpdate);
		// RESULT_CANCELED is used even after changes; the caller has to read the "isUpdate" extra
		// to tell whether anything was saved.
		ChangeUserInfoActivity.this.setResult(RESULT_CANCELED, intent);
		unregisterActivity();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:{
			finishWithResult();
		}
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// After this the back key still goes to super.onKeyDown, so the default back handling
			// also runs.
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_info);
		Intent intent = getIntent();
		// Falls back to an empty Anchorinfo so that bindBackButton can call its getters without a
		// null check.
		anchorinfo = intent.getParcelableExtra("anchorinfo");
		if (anchorinfo == null) {
			anchorinfo = new Anchorinfo();
		}
		initDisplayOptions();
		registerActivity();
		// Must be set before any capture or pick, because both build imageFile from imageDir.
		imageDir = SdcardFileUtils.getImCacheDir();
		bindBackButton();
		setTitleText(getString(R.string.title_activity_edit_userinfo));

	}

}
