/*
 * Uploads a map of files as one multipart POST through an HttpUploadTask and turns the task's
 * outcomes into caller callbacks or toasts. upload stores the files and the userid and sessionid
 * values in fields. It then calls submit, which cancels the running task and starts a new one
 * whose prepareRequest calls attachFiles to read those fields when the request is built. Because
 * the fields are shared, another upload call replaces what a still-pending task would attach. Only
 * success and failure reach the caller's callback, and the other outcomes show a toast when
 * showToast is set.
 */
package com.cn.melritia.manager.upload;

import android.content.Context;

import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.manager.callback.ResponseCallback2;
import com.cn.display.Logger;
import com.cn.nineshowslibrary.util.StringUtils;
import com.cn.util.ToastUtil;
import com.ymts.wwzb.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.CharsetUtils;

public class UploadManager {
    private Map<String, File> files;
    private String userId;
    private String sessionId;

    /**
     * Any exception from the string lookup or the toast is swallowed, so a failed toast never
     * breaks the response handling.
     */
    private void showToast(Context context, int resourcesId, boolean showToast) {
        if (showToast) {
            try {
                ToastUtil.show(context, context.getString(resourcesId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds only the most recent task, and cancel acts on that one.
     */
    public HttpUploadTask task;

    public UploadManager() {
    }

    public void cancel() {
        if (task != null){
        	task.cancel(true);
        }
    }


    public void upload(final Context context, String url, String userid,String sessionId, Map<String, File> files, boolean isDecompress,
                       final ResponseCallback callback) {
        // Stored in fields rather than passed along, because attachFiles reads them later from the
        // task's prepareRequest hook.
        this.userId=userid;
        this.sessionId=sessionId;
        this.files = files;
        // The fixed action name "upload" passes submit's non-empty check.
        submit(context, url, "upload", isDecompress, callback);
    }

    /**
     * Read each time a callback fires, not when submit runs, so changing it during a request still
     * takes effect.
     */
    public boolean showToast = true;

    public void submit(final Context context, String url, String actionName, boolean isDecompress, final ResponseCallback callback) {
        // Both early returns only log and never invoke the callback, so the caller gets neither
        // success nor failure.
        if (url == null) {
            Logger.error("url == null   无法完成访问");
            return;
        }
        if (StringUtils.isEmpty(actionName)) {
            Logger.error("提交的数据为空");
            return;
        }
        Logger.debug(url);
        Logger.debug(actionName);
        // Cancels the previously stored task before the field is replaced by the new one.
        cancel();

        // The anonymous subclass hooks attachFiles into the request; if it returns false, the task
        // returns null without sending anything.
        task = new HttpUploadTask(isDecompress) {
            @Override
            public boolean prepareRequest(HttpPost post) {
                return attachFiles(post);
            }
        };
        task.setEnabled(true);
        task.sendRequest("POST", context, url, actionName, new ResponseCallback2() {
            @Override
            public void onFailure() {
                // callback is dereferenced only here and in onSuccess, so a null callback fails
                // only once a result arrives.
                callback.onFailure();
            }

            @Override
            public void onSuccess(String value) {
                callback.onSuccess(value);
            }

            @Override
            public void onBadRequest() {
                showToast(context, R.string.toast_badRequest, showToast);
            }

            @Override
            public void onGatewayTimeout() {
                showToast(context, R.string.toast_gatewayTimeout, showToast);
            }

            @Override
            public void onHttpVersionNotSupported() {
                showToast(context, R.string.toast_httpVersionNotSupported, showToast);
            }

            @Override
            public void onInternalServerError() {
                showToast(context, R.string.toast_internaServerError, showToast);
            }

            @Override
            public void onNotFound() {
                showToast(context, R.string.toast_notFound, showToast);
            }

            @Override
            public void onNoContent() {
                showToast(context, R.string.toast_noContent, showToast);
            }

            @Override
            public void onRequestTimeout() {
                showToast(context, R.string.toast_requestTimeout, showToast);
            }

            @Override
            public void onServiceUnavailable() {
                showToast(context, R.string.toast_serviceUnavailable, showToast);
            }

            @Override
            public void onNoNetwork() {
                showToast(context, R.string.toast_noNetwork, showToast);
            }

            @Override
            public void onClientFail() {
                showToast(context, R.string.toast_clinetFail, showToast);
            }

            @Override
            public void onParserFail() {
                showToast(context, R.string.toast_parserFail, showToast);
            }

            @Override
            public void onIOException() {
                showToast(context, R.string.toast_IOException, showToast);
            }

            // Left empty, so nothing runs when the request finishes.
            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Returns false on any exception while building the entity, which stops the request; each
     * file is opened only while the body is written.
     */
    public boolean attachFiles(HttpPost post) {
        boolean isSuccess = true;
        try {

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            if (files != null) {
                // Each map key is both the form field name and the file name of its part; a null
                // or empty map yields a body with no parts.
                for (String name : files.keySet()) {
                    Logger.debug("上传文件名", name);
                    builder.addBinaryBody(name, files.get(name),
                            ContentType.create(ContentType.MULTIPART_FORM_DATA.getMimeType(),
                                    CharsetUtils.lookup("utf-8")), name);
                }
            }


            HttpEntity reqEntity = builder.build();

            // The header values come from the fields that upload last set, so a direct call to
            // submit sends whatever an earlier upload stored, or null.
            post.setHeader("userid", userId);
            post.setHeader("sessionid", sessionId);
            post.setEntity(reqEntity);

            Logger.debug("上传文件");
        } catch (Exception e) {
            isSuccess = false;
            Logger.error("e-->", e.getMessage());
            e.printStackTrace();
        }
        return isSuccess;
    }
}
