/*
 * Checks a server for a newer app version and, if the user confirms, downloads the APK and opens
 * the system installer. checkUpdate sends the installed version name and code plus an MD5 of the
 * signing certificate (from getSignature, cached in MemberPrefs) through ApiClient. The callback
 * parses the JSON into Result and Appinfo and shows one UpdateDialog: an error dialog linking to a
 * web page, a "no update" prompt, or an update prompt whose confirm starts ApkDownloadTask. That
 * task streams into a ".tmp" file, renames it on success, drives the shared ProgressDialog, and on
 * completion calls installApk; network errors reach UpdateHandler as toast codes. The constructor
 * prepares the download directory and dialog and needs a non-null context; release() clears the
 * context, dismisses the dialog and cancels any download, after which checkUpdate returns at once.
 */
package com.cn.melritia.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cn.display.Logger;
import com.cn.util.ToastUtil;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.activity.WebviewActivity;
import com.cn.melritia.dialog.UpdateDialog;
import com.cn.melritia.entity.Appinfo;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.util.DateUtil;
import com.cn.melritia.util.DeviceUtils;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.SdcardFileUtils;
import com.cn.melritia.util.cache.DiskCacheDir;
import com.cn.nineshowslibrary.util.StringUtils;
import com.ymts.wwzb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/***
 * apk更新
 */
public class AppUpdater {  


    /**
     * Hashes src with MD5 and returns the 16-byte digest as 32 lowercase hex characters, two per
     * byte, high nibble first; returns null if the digest cannot be computed. Example: a digest
     * byte 0xA5 becomes "a5".
     */
    public static String md5Hex(byte[] src)
    {
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'}; // 字符数组
        try {
            MessageDigest md = MessageDigest.getInstance("MD5"); // 获取一个基于MD5算法的消息摘要实例
            md.update(src); // 摘要计算
            byte[] digest = md.digest(); // 获取摘要
            int j = digest.length; // 字节数组长度
            char chars[] = new char[j * 2]; // 字符数组; 长度是字节数组两倍
            int k = 0; // 字符数组索引
            // 遍历字节数组; 将字节数组转成字符数组
            for (int i = 0; i < j; i++) {
                byte byte0 = digest[i]; // 获取字节数组中每个元素
                // ">>>" binds tighter than "&". A negative byte is sign-extended to int before the
                // shift, so the mask is needed: for byte -91, the int is 0xFFFFFFA5, >>> 4 gives
                // 0x0FFFFFFA, and & 0xf gives 0xA ('a').
                chars[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 得到字符数组高4位
                chars[k++] = hexDigits[byte0 & 0xf]; // 得到字符数组低4位
            }
            return new String(chars); // 字符数组转字符串
        }
        catch (Exception e) {
            e.printStackTrace(); // 打印异常
        }
        return null;
    }

    /**
     * Compares dotted versions numerically, segment by segment, and treats missing trailing
     * segments as 0; returns -1, 0 or 1. Examples: "1.10" vs "1.9.0" returns 1 because 10 > 9;
     * "1.0" vs "1.0.0" returns 0. A non-numeric segment makes parseInt throw
     * NumberFormatException, which checkUpdate catches.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
    /**
     * Reports download errors on the thread whose looper it binds to. The no-arg Handler
     * constructor binds to the creating thread, and ApkDownloadTask creates it in its own
     * constructor. Any message first hides the progress dialog; codes 100 to 103 then pick the
     * connect, timeout, unknown-host or generic-error toast.
     */
    private static class UpdateHandler extends Handler {
        WeakReference<AppUpdater> activityRef;

        public UpdateHandler(AppUpdater activity) {
            activityRef = new WeakReference<AppUpdater>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Holding the updater weakly lets it be collected while messages are still queued; if
            // it is gone, the message is ignored.
            AppUpdater activity = activityRef.get();
            if (activity != null) {
                activity.showProgressDialog(false);
            }
            switch (msg.what) {
                case 100:
                    if (activity != null) {
                        activity.showToast(R.string.toast_connect_Exception);
                    }
                    break;
                case 101:
                    if (activity != null) {
                        activity.showToast(R.string.toast_Connection_TimeOut);
                    }
                    break;
                case 102:
                    if (activity != null) {
                        activity.showToast(R.string.toast_unknownHost_Exception);
                    }
                    break;
                case 103:
                    if (activity != null) {
                        activity.showToast(R.string.toast_clientError_Exception);
                    }
                    break;
                default:

                    break;
            }
        }
    }

    /**
     * Downloads the APK off the UI thread. It returns true only when the body was written and
     * moved to its final name; on UI-thread completion it installs the file.
     */
    private class ApkDownloadTask extends AsyncTask<String, Integer, Boolean> {
        private String url;
        private String downloadDir;
        private UpdateHandler errorHandler;

        public ApkDownloadTask(String url, String downloadDir) {
            this.downloadDir = downloadDir;
            this.url = url;
            errorHandler = new UpdateHandler(AppUpdater.this);
        }

        @Override
        protected Boolean doInBackground(String... params) {
           return downloadFile(params);
        }

        protected Boolean downloadFile(String... params){
            FileOutputStream fos = null;
            // 默认文件名取url最后一处 / 之后的内容
            String filePath = downloadDir + url.substring(url.lastIndexOf("/"));
            File apkFile = new File(filePath);
            // Removing an older copy ensures the exists() check in handleResult reflects only this
            // download.
            if (apkFile.exists()) {
                apkFile.delete();
            }

            HttpClient client = null;
            File tmp = null;
            try {
                client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response = client.execute(get);

                InputStream is = response.getEntity().getContent();
                int statusCode = response.getStatusLine().getStatusCode();
                // On a non-200 status, no handler message is sent, so only the generic failure
                // toast from handleResult appears.
                if (statusCode != 200) {
                    if (is != null) {
                        is.close();
                    }
                    client.getConnectionManager().shutdown();
                    return false;
                }
                // Writing to a ".tmp" sibling keeps a partial download from ever sitting at the
                // final path.
                tmp = new File(filePath + ".tmp");
                if (is != null) {
                    // getContentLength is -1 when the server sends no length, so progress is only
                    // published for a positive size. Example: 512000 of 1024000 bytes publishes
                    // 50.
                    long fileSize = response.getEntity().getContentLength();
                    int sum = 0;
                    fos = new FileOutputStream(tmp);
                    byte[] buffer = new byte[1024];
                    int ch = 0;
                    while ((ch = is.read(buffer)) != -1) {
                        sum += ch;
                        if (fileSize > 0) {
                            publishProgress((int) (((float) sum / fileSize) * 100));
                        }
                        fos.write(buffer, 0, ch);
                    }
                }
                if(fos!=null) {
                    fos.flush();
                    fos.close();
                }

                if (is != null) {
                    // renameTo's result is not checked here; handleResult tests whether the final
                    // file exists. After a successful rename, the finally block finds no tmp file
                    // to delete.
                    tmp.renameTo(new File(filePath));
                    try {
                        is.close();
                        client.getConnectionManager().shutdown();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // This is reached only when the entity had no content stream; the method then
                // returns false.
                Thread.sleep(80);
            }
            catch (InterruptedException e) {
                Logger.debug("终止线程运行", e.getMessage());
                e.printStackTrace();
                client.getConnectionManager().shutdown();
            }
            catch (ConnectException e) {
                if(tmp!=null&&tmp.exists()){
                    tmp.delete();
                }
                e.printStackTrace();
                client.getConnectionManager().shutdown();
                errorHandler.sendEmptyMessage(100);
            }catch(SocketTimeoutException e){
                if(tmp!=null&&tmp.exists()){
                    tmp.delete();
                }
                client.getConnectionManager().shutdown();
                e.printStackTrace();
                errorHandler.sendEmptyMessage(101);
            }
            catch (UnknownHostException e) {
                client.getConnectionManager().shutdown();
                errorHandler.sendEmptyMessage(102);
            }
            catch (Exception e) {
                e.printStackTrace();
                if(client!=null)
                    client.getConnectionManager().shutdown();
                errorHandler.sendEmptyMessage(103);

            }
            finally {
                // Always runs: quietly closes the stream (again, on the success path) and deletes
                // any leftover tmp file, so no failure leaves a partial file.
                SdcardFileUtils.closeQuietly(fos);
                if (tmp != null && tmp.exists()) {
                    tmp.delete();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	// Runs on the UI thread. AsyncTask skips it once the task is cancelled, as release()
        	// does.
        	handleResult(result);
        }
        
        /**
         * Rebuilds the same path as downloadFile and installs only if that file exists; every
         * failure shows the same download-failed toast.
         */
        protected void handleResult(Boolean result){
        	super.onPostExecute(result);

            showProgressDialog(false);
            if(result){
                String filePath = downloadDir + url.substring(url.lastIndexOf("/"));
                File apkFile = new File(filePath);
                if(apkFile.exists()){
                    showToast(R.string.toast_msg_download_succeed);
                    installApk(apkFile);
                }else{
                    showToast(R.string.toast_msg_download_fail);
                }
            }else{
                showToast(R.string.toast_msg_download_fail);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        	handleProgress(values);
        }
        
        protected void handleProgress(Integer... values){
        	super.onProgressUpdate(values);
        	// values[0] is a 0–100 percentage, matching ProgressDialog's default maximum of 100.
        	progressDialog.setProgress(values[0]);
        }
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws inside the try, and the
     * toast is silently skipped. After release() the context is null and nothing is shown.
     */
    private void showToast(int id) {
        try {
            if(context!=null){
                ToastUtil.show((Activity)context,context.getString(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the running download so release() can cancel it; it is set when the user confirms the
     * update prompt.
     */
    private ApkDownloadTask downloadTask;
    /**
     * 安装下载好的apk
     */
    private void installApk(File file) {
        // Opens the system installer through ACTION_VIEW with the APK MIME type.
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. The last-update time is
        // stored only if startActivity did not throw; a failure shows the open-APK error toast.
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
            MemberPrefs.getInstance(context).setLastUpdateTime(DateUtil.getCurrentTime());
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.toast_msg_openApk_error);
        }
    }


    /***
     * 打开网页
     */
    private void openWebview(String url) {
        // Starts WebviewActivity with the page address in the "url" extra.
        Intent intent = new Intent();
        intent.setClass(context, WebviewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * 等待展示对象
     */
    private View progressView;
    /**
     * 下载目录
     */
    private String downloadDir;
    /**
     * Both init steps use the context, so it must not be null. progressView may be null;
     * showProgressView then does nothing.
     */
    public AppUpdater(Context context,View progressView) {
        super();
        this.context = context;
        this.progressView=progressView;
        initDownloadDir();
        initProgressDialog();
    }

    /**
     * 控制进度框显示
     */
    private void showProgressDialog(boolean show) {
        // progressDialog is null after release(). Exceptions from show or dismiss, for example
        // when the window has gone, are printed and ignored.
        try {
            if(progressDialog!=null){
                if (show) {
                    this.progressDialog.show();
                } else {
                    this.progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, checkUpdate returns at once and showToast shows nothing. cancel(true) interrupts
     * the download thread and stops onPostExecute from installing.
     */
    public void release(){
        this.context = null;
        this.progressView = null;
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog=null;
        }

        if(downloadTask!=null){
            downloadTask.cancel(true);
            downloadTask=null;
        }
    }

    private void initDownloadDir(){
        // Resolves a cache subfolder through DiskCacheDir. mkdirs creates any missing parents; its
        // result is not checked.
        DiskCacheDir p= new DiskCacheDir(context, "/NShowCache/download");
        downloadDir=p.getPath();

        File dir=new File(downloadDir);
        if(!dir.exists()){
            dir.mkdirs();
        }
    }

    /**
     * 控制等待展示对象的显示
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgressView(final boolean show) {
        // Fades progressView in or out over the system short animation time where
        // ViewPropertyAnimator exists (API 18 and up); otherwise it only toggles visibility. The
        // end listener reapplies the final visibility and checks for null, because release() may
        // clear the field mid-animation.
        try {
            if(progressView==null
                    ||context.getResources()==null){
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                int shortAnimTime = context.getResources().getInteger(
                        android.R.integer.config_shortAnimTime);

                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                progressView.animate().setDuration(shortAnimTime)
                        .alpha(show ? 1 : 0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (progressView != null)
                                    progressView.setVisibility(show ? View.VISIBLE
                                            : View.GONE);
                            }
                        });
            } else {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    private void initProgressDialog() {
        // The horizontal style shows setProgress percentages as a bar. Because it is not
        // cancelable, only UpdateHandler, handleResult and release hide it during a download.
        progressDialog = new ProgressDialog(context);
        progressDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getString(R.string.setting_download_prompt));
        progressDialog.setCancelable(false);
    }



    /**
     * 检查更新
     * @param ifToast   是否需要显示Toast
     */
    public void checkUpdate(final boolean ifToast){
        // ifToast marks a user-started check. It shows the progress view and reports "no update",
        // failures and server messages. When false, those stay silent, but error and update
        // dialogs still appear.
        if (context == null) {
            return;
        }
        showProgressView(ifToast);
        String versionName=DeviceUtils.getVersionName(context);
        String versionCode=DeviceUtils.getVersionCode(context);
        // The request carries the version name and code and the signature hash; the reply arrives
        // in the callback below.
        ApiClient.getInstance(context).requestAppVerify(versionName,versionCode,getSignature(),new ResponseCallback(){

            @Override
            public void onFailure() {
                showProgressView(false);
            }

            @Override
            public void onSuccess(Object... data) {
                showProgressView(false);
                String json=(String)data[0];
                // The same JSON is parsed twice: Result supplies status and decr; Appinfo supplies
                // state, version, message, url and errorMsg.
                Result result= (Result) JsonUtil.parseJSonObject(Result.class, json);
                final Appinfo appinfo=(Appinfo) JsonUtil.parseJSonObject(Appinfo.class, json);
                if(result==null){
                    if(ifToast)
                        showToast(R.string.toast_checkUpdate_fail);
                }else{
                    // Status 0 with an Appinfo counts as a valid reply. State 1 leads to a version
                    // check, state 0 is logged as needing no update, and any other state shows the
                    // server-error toast.
                    if(result.status==0&&appinfo!=null){
                        if(appinfo.getState()==1){
                            // ----获取服务器最新版本
                            //服务器版本
                            String serviceAppVersion=StringUtils.isEmpty(appinfo.getVersion()) ? "1.0.0" :appinfo.getVersion().trim();
                            //本地版本
                            String thisAppVersion=DeviceUtils.getVersionName(context).trim();
                            //更新内容
                            StringBuilder updateContent=new StringBuilder();
                            // The server separates update notes with "<br>". Example: "Fix
                            // A<br>Fix B" becomes "Fix A\nFix B\n".
                            String contents[]=appinfo.getMessage().split("<br>");
                            for (String content : contents) {
                                updateContent.append(content);
                                updateContent.append("\n");
                            }
                            // 整数形式的版本信息（如1.1.0，转换成int类型就是110）
                            int serviceAppVersionInt = 0;
                            int thisAppVersionInt = 0;
                            // 格式化版本为整数，如果出异常，则按字符串比较版本号
                            try {
                                // These integers are only logged; compareVersion makes the
                                // decision. Example: "1.1.0" gives 110. If either version has a
                                // non-digit part after removing dots, parseInt throws, both checks
                                // below are skipped, and the plain string comparison after the
                                // catch decides.
                                serviceAppVersionInt = Integer.parseInt(serviceAppVersion.replace(".", "").trim());
                                thisAppVersionInt = Integer.parseInt(thisAppVersion.replace(".", "").trim());
                                Logger.debug("serviceAppVersionInt", serviceAppVersionInt, "thisAppVersionInt", thisAppVersionInt, "errorMsg", appinfo.getErrorMsg());
                                // A non-empty errorMsg takes precedence over any version result.
                                // It is shown in a dialog whose confirm opens baseUrl +
                                // "/wapdown/index.jsp", and the method then stops.
                                if(!StringUtils.isEmpty(appinfo.getErrorMsg())){
                                    if(context!=null){
                                    	  try {
                                              UpdateDialog updateDialog= new UpdateDialog(context, R.style.Theme_dialog,
                                                      true, context.getString(R.string.update_error), appinfo.getErrorMsg(), new UpdateDialog.UpdateListener() {

                                                  @Override
                                                  public void onConfirm() {
                                                      openWebview(MelritiaApplication.getInstance().baseUrl+"/wapdown/index.jsp");
                                                  }
                                              });
                                              updateDialog.show();
                                          }catch (Exception e){
                                              e.printStackTrace();
                                          }
                                    }
                              
                                    return;
                                }
                                // Server version not newer means no update. Example: server "2.0",
                                // local "2.0.0" gives 0. The "no update" dialog appears only when
                                // ifToast is set, and the return prevents the update prompt.
                                if(compareVersion(serviceAppVersion, thisAppVersion)<=0){
                                    if(ifToast){
                                        if(context!=null){
                                            try {
                                                UpdateDialog updateDialog= new UpdateDialog(context, R.style.Theme_dialog,
                                                        false, "", context.getString(R.string.update_prompt), null);
                                                updateDialog.show();
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }

                                        }

                                    }

                                    return;
                                }
                              
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reached only when the server version is newer or the version parsing
                            // threw. A newer version never equals the local string, so it always
                            // leads to the update prompt.
                            if (serviceAppVersion.equals(thisAppVersion)) {
                                Logger.debug("serviceAppVersion", serviceAppVersion, "thisAppVersion", thisAppVersion);
                                if (ifToast) {
                                    if (context != null) {
                                        try {
                                            UpdateDialog updateDialog= new UpdateDialog(context, R.style.Theme_dialog,
                                                    false, "", context.getString(R.string.update_prompt), null);
                                            updateDialog.show();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                    }


                                }
                            } else {
                                //提示更新
                                if(context!=null){
                                    try {
                                        // The prompt title inserts the server's version exactly as
                                        // sent, without the "1.0.0" default.
                                        String showText = String.format(context.getString(R.string.toast_checkUpdate_prompt), appinfo.getVersion());
                                        UpdateDialog updateDialog= new UpdateDialog(context, R.style.Theme_dialog,
                                                true, showText, updateContent.toString(), new UpdateDialog.UpdateListener() {

                                            @Override
                                            public void onConfirm() {
                                                Logger.debug("下载app的URL",appinfo.getUrl());
                                                // ApkDownloadTask takes the file name after the last
                                                // "/", so a URL without one is rejected. The dialog
                                                // is shown before execute so the first progress
                                                // update has a visible bar.
                                                if(appinfo.getUrl().contains("/")){
                                                    showProgressDialog(true);
                                                    downloadTask = new ApkDownloadTask(appinfo.getUrl(), downloadDir);
                                                    // The single null argument reaches downloadFile,
                                                    // which builds its path from the constructor's url
                                                    // instead.
                                                    downloadTask.execute((String) null);
                                                }else{
                                                    showToast(R.string.toast_downloade_url_fail);
                                                }
                                            }
                                        });
                                        updateDialog.show();
                                    }catch (Exception e){
                                       e.printStackTrace();
                                    }
                                }

                            }
                        }else if(appinfo.getState()==0){
                            Logger.debug("app更新状态为0，不用更新");
                            if(ifToast){
                                if(context!=null){
                                    try {
                                        UpdateDialog updateDialog= new UpdateDialog(context, R.style.Theme_dialog,
                                                false, "", context.getString(R.string.update_prompt), null);
                                        updateDialog.show();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                            	}

                            }
                        }else{
                            if(ifToast){
                                showToast(R.string.toast_server_Exception);
                            }
                        }
                    }else{
                        // A non-zero status shows the server's decr text, only when ifToast is
                        // set; the Activity cast sits inside the try.
                        try {
                            if(ifToast){
                                ToastUtil.show((Activity)context,result.decr);
                            }
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                    }

                }


            }

        });
    }
    
    /**
     * 获取app签名
     */
    public String getSignature(){
    	// Returns the signature hash cached in MemberPrefs when present. Otherwise it hashes the
    	// first signature of the first installed package whose name contains this app's package
    	// name, caches it and returns it. Returns "" when no package matches.
    	Context context=this.context;
    	String spSignature=MemberPrefs.getInstance(context).getLocalSignature();
    	String Signature=null;
    	if(StringUtils.isEmpty(spSignature)){
    		// GET_SIGNATURES is needed for PackageInfo.signatures to be filled.
    		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        	for (PackageInfo packageInfo : packages) {
				if(packageInfo.packageName.contains(context.getPackageName())){
					Signature=md5Hex(packageInfo.signatures[0].toByteArray());
					MemberPrefs.getInstance(context).setLocalSignature(Signature);
					Logger.debug("Signature",Signature);
					return Signature;
				}
			}
    	}else{
    		Logger.debug("spSignature",spSignature);
    		return spSignature;
    	}
    	return "";
    }

}
