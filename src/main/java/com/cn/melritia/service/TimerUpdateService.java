/*
 * Keeps client resources fresh from a started, unbound Android service. It downloads server-listed
 * update packages one queue entry at a time, checks their MD5 and unpacks zips into the app files
 * directory. It fetches launch-page images and refreshes gift, backpack, tool and car data,
 * announcing outcomes by broadcast. It also maintains signed live-stream URLs in the application's
 * shared videoUrlKeys array. TimerHandler maps message codes 2, 1 and 0 to the zip-list request,
 * the car refresh and the URL refresh; the last two reschedule themselves every 5 and 15 minutes
 * once first run. updatingVideoUrls stops a second URL update from being posted while one is
 * pending.
 */
package com.cn.melritia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.cn.display.Logger;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.CarStore;
import com.cn.melritia.account.GiftDao;
import com.cn.melritia.account.ToolDao;
import com.cn.melritia.account.ZipInfoDao;
import com.cn.melritia.util.NetworkUtil;
import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.AppStartUpPageVo;
import com.cn.melritia.entity.CarVo;
import com.cn.melritia.entity.Gift;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Page;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.RoomEncryptvo;
import com.cn.melritia.entity.ToolVo;
import com.cn.melritia.entity.VideoUrlEncrypt;
import com.cn.melritia.entity.ZipInfo;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.manager.upload.MainHandler;
import com.cn.melritia.util.AppInfoUtil;
import com.cn.melritia.util.DateUtil;
import com.cn.melritia.util.HashUtil;
import com.cn.melritia.util.LaunchPrefs;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.SdcardFileUtils;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.melritia.util.ZipUtils;
import com.cn.nineshowslibrary.util.CollectionUtil;
import com.cn.nineshowslibrary.util.StringUtils;
import com.codec.io.StreamUtil;
import com.ymts.wwzb.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerUpdateService extends Service {


    /**
     * Tag passed to Logger; Class.toString yields the word "class" followed by the fully qualified
     * class name.
     */
    private static final String logTag = TimerUpdateService.class.toString();

    /**
     * Assigned to the service itself in onCreate, so the callbacks and DAOs that use it must not
     * run before onCreate.
     */
    private Context context;
    /**
     * The receiver instances are kept so onDestroy can unregister exactly the objects that were
     * registered.
     */
    private VideoUrlReceiver videoUrlReceiver;
    private KnapsackReceiver knapsackReceiver;

    /**
     * Created in onCreate; the null checks elsewhere cover calls that could arrive before that.
     */
    private TimerHandler timerHandler;
    /**
     * Set true in the RoomUrlUpdateTask constructor and back to false at the end of its run(), so
     * it also covers the time the task waits in MainHandler's queue.
     */
    private boolean updatingVideoUrls = false;

    /**
     * 在后台线程中下载单个zip更新包
     */
    private class ZipDownloadTask implements Runnable {
        /**
         * The queue entry this task downloads; it stays at the head of zipQueue until the download
         * finishes.
         */
        private ZipInfo zipInfo;

        public ZipDownloadTask(ZipInfo info) {
            this.zipInfo = info;
        }

        @Override
        public void run() {
            // Passes the id, URL, the bytes already saved (curSize) and the expected MD5 taken
            // from the queue entry.
            downloadZip(zipInfo.getId(), zipInfo.getZipUrl(), zipInfo.getCurSize(), zipInfo.getMd5());
        }
    }

    /**
     * Probes the URL once to learn the remote size, prepares a pre-sized .tmp file, then hands off
     * to downloadFile as a single range (threadId 0, threadSize equal to fileSize). Any non-200
     * reply or exception drops the queue head and starts the next entry instead.
     */
    private void downloadZip(int zipId, String downloadUrl, long curSize, String md5) {
        // Takes the text after the last '/', so a URL ending in /res/pack.zip yields pack.zip;
        // with no slash, lastIndexOf gives -1 and the whole string is used.
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
        // The package is saved in internal files storage, and downloadFile later unzips into this
        // same directory.
        String saveFilePath = getFilesDir() + File.separator + fileName;
        Logger.log(new Object[]{"checkDownloadZip", downloadUrl, saveFilePath, curSize, md5});
        HttpURLConnection conn = null;

        try {
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            // Only a 200 reply continues; redirects and error codes fall into the else branch,
            // which skips this entry.
            if (conn.getResponseCode() == 200) {// HTTP响应码200为请求成功
                // getContentLength returns an int, which is -1 when the server sends no length;
                // the value is widened to long here.
                long fileSize = conn.getContentLength();// 根据响应获取文件大小

                // If the remote file is not larger than the saved progress, the progress is
                // treated as stale. For example, curSize 2048 with fileSize 2048 deletes both
                // files and restarts from 0.
                if (fileSize <= curSize) {
                    try {
                        new File(saveFilePath).delete();
                        new File(saveFilePath + ".tmp").delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error("删除文件失败", e.getMessage());
                    }
                    curSize = 0;
                }

                File tmpSaveFile = new File(saveFilePath + ".tmp");
                RandomAccessFile tmpAccessFile = new RandomAccessFile(tmpSaveFile, "rw");

                // Pre-sizing the .tmp file to the full length lets downloadFile memory-map the
                // range starting at curSize without growing the file.
                tmpAccessFile.setLength(fileSize);// 设置本地文件的大小
                tmpAccessFile.close();
                // The probe connection is closed here because downloadFile opens its own
                // connection that carries a Range header.
                conn.disconnect();
                // 开始下载文件
                downloadFile(zipId, url, tmpSaveFile, saveFilePath, fileSize, curSize, fileSize, md5, 0);
            } else {
                // The failed entry is removed from the head before startNextZipDownload, or the
                // same entry would be posted again.
                if (this.zipQueue != null && this.zipQueue.size() > 0) {
                    this.zipQueue.remove(0);
                }
                startNextZipDownload();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Logger.log(new Object[]{"checkDownloadZip", e.getMessage()});
            if (this.zipQueue != null && this.zipQueue.size() > 0) {
                this.zipQueue.remove(0);
            }
            startNextZipDownload();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(new Object[]{"checkDownloadZip", e.getMessage()});
            if (this.zipQueue != null && this.zipQueue.size() > 0) {
                this.zipQueue.remove(0);
            }
            startNextZipDownload();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 下载文件
     */
    private void downloadFile(int zipId, URL url, File currentPart, String saveFilePath, long threadSize, long curSize, long fileSize, String md5, int threadId) {
        // Fetches bytes startPos..endPos with a Range request and writes them through a
        // memory-mapped region of the .tmp file. For example, fileSize 10000 and curSize 4000 map
        // 6000 bytes from offset 4000 and request 4000-9999. Its finally block advances the queue,
        // so the normal download path continues from here.
        Logger.log(new Object[]{"downloadFile"});
        HttpURLConnection conn = null;
        // With threadId 0 this reduces to curSize, so the download resumes where the saved
        // progress ended.
        long startPos = threadId * threadSize + curSize;// 开始位置

        // With threadId 0 and threadSize equal to fileSize this is fileSize - 1, the last byte of
        // the file.
        long endPos = (threadId + 1) * threadSize - 1;// 结束位置

        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        FileChannel channelOut = null;
        MappedByteBuffer map = null;
        try {
            randomAccessFile = new RandomAccessFile(currentPart, "rw");
            randomAccessFile.seek(startPos);
            channelOut = randomAccessFile.getChannel();
            // The mapping is exactly the remaining length, and each map.put advances its position.
            // If the server sends more bytes than mapped, put throws BufferOverflowException,
            // which is caught by the generic catch below.
            map = channelOut.map(FileChannel.MapMode.READ_WRITE, startPos, endPos - startPos + 1);

            conn = (HttpURLConnection) url.openConnection();// 打开连接
            conn.setReadTimeout(5000);//设置超时间为5秒
            // The header is sent as written, with a space after "bytes=".
            conn.setRequestProperty("Range", "bytes= " + startPos + "-" + endPos);// 设置获取实体数据的范围

            inputStream = conn.getInputStream();
            byte[] buffer = new byte[1024 * 5];
            int realIndex;
            long realCurSize = 0;
            if (inputStream != null) {
                //申明时间
                long startTime = System.currentTimeMillis();
                //下载时间
                int usetime = 0;
                //当前已经下载的文件大小 用于计算下载速度
                long currentDownloadSize = 0;
                // read returns -1 at end of stream. Each chunk read is copied into the mapping at
                // the current position.
                while ((realIndex = inputStream.read(buffer)) != -1) {
                    map.put(buffer, 0, realIndex);
                    realCurSize += realIndex;// 计算已经下载的大小
                    currentDownloadSize = realCurSize;
                    // Elapsed whole seconds are floored to 1 so the KB/s value in the log line
                    // below never divides by zero during the first second.
                    usetime = (int) ((System.currentTimeMillis() - startTime) / 1000);
                    if (usetime == 0) {
                        usetime = 1;
                    }
                    Logger.log(new Object[]{"下载速度", (currentDownloadSize / usetime) / 1024, "已下载文件大小", realCurSize, "实际文件大小", fileSize});
                }
                Logger.log(new Object[]{"下载完成？文件大小", fileSize, "已下载文件大小", realCurSize + startPos});
                // The download counts as complete only when the start offset plus the bytes
                // received equals the expected size, as in 4000 + 6000 = 10000.
                if (fileSize == (realCurSize + startPos)) {
                    // The .tmp file is renamed to its final name first; the MD5 of the renamed
                    // file is then compared with the stored MD5, both lowercased.
                    currentPart.renameTo(new File(saveFilePath));
                    File f = new File(saveFilePath);
                    String md5New = HashUtil.fileMd5(f);
                    md5New = md5New.toLowerCase();
                    Logger.log(new Object[]{"下载文件MD5", md5New, "数据库MD5", md5});
                    if (md5New.equals(md5.toLowerCase())) {
                        // Only names ending in .zip are unpacked; any other verified file is
                        // deleted without changing the stored state.
                        if (f.getPath().endsWith(".zip")) {
                            // Keeps everything up to and including the last '/', i.e. the files
                            // directory, as the unzip target.
                            String unZipDir = saveFilePath.substring(0, saveFilePath.lastIndexOf("/") + 1);
                            int result = ZipUtils.unzip(f, unZipDir);
                            // A result of 0 from ZipUtils.unzip is taken as success; the archive
                            // is then deleted and state 1 is stored for this id with its size.
                            if (result == 0) {
                                Logger.log(new Object[]{"解压完成"});
                                f.delete();
                                new ZipInfoDao(context).setDownloadState(fileSize, 1, zipId);
                            } else {
                                Logger.log(new Object[]{"解压失败"});
                                // When unzipping fails the archive is deleted and no state is
                                // written, so the entry stays unmarked.
                                f.delete();
                            }
                        } else {
                            Logger.log(new Object[]{"非zip文件"});
                            f.delete();
                        }
                        Logger.log(new Object[]{"线程id：", threadId, "下载完成"});
                    } else {
                        // On an MD5 mismatch the file is deleted; the .tmp name was already
                        // renamed away, so deleting currentPart removes nothing more.
                        f.delete();
                        currentPart.delete();
                        Logger.log(new Object[]{"下载完成md5值不匹配"});
                    }
                } else if (fileSize < (startPos + realCurSize)) {
                    currentPart.delete();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log(new Object[]{"===download===zip===IOException", e.getMessage()});
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(new Object[]{"===download===zip===Exception", e.getMessage()});
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (channelOut != null) {
                try {
                    channelOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();// 关闭连接
            }
            // Runs on every exit from this method, after the success path's setDownloadState,
            // followed by removing the head entry and posting the next one so the queue moves on
            // even after a failure.
            new ZipInfoDao(context).resetDownloadState(fileSize, zipId);
            if (this.zipQueue != null && this.zipQueue.size() > 0) {
                this.zipQueue.remove(0);
            }
            startNextZipDownload();
        }
    }

    /**
     * 下载本地还不存在的开机页图片
     */
    private void downloadOldImages(Set<String> oldImageUrls) {
        // Each non-empty URL maps to a file named by its String.hashCode plus .png in
        // getDownloadDir, so a negative hash gives names such as -123.png. Only files not on disk
        // are fetched, each on its own new thread.
        Iterator iterator = oldImageUrls.iterator();
        while (iterator.hasNext()) {
            String value = (String) iterator.next();
            if (!StringUtils.isEmpty(value)) {
                File newFile = new File(getDownloadDir() + "/" + value.hashCode() + ".png");
                if (!newFile.exists()) {
                    Logger.log(logTag, "old下载，准备下载图片", value);
                    new Thread(new LaunchImageTask(value, null, value.hashCode() + ".png")).start();
                } else {
                    Logger.log(logTag, "old下载，存在图片", value);
                }
            }
        }
    }

    /**
     * Downloads one image to getDownloadDir()/fileName, replacing any existing file. Only the name
     * launchLogo.png also records the URL and update time in MemberPrefs.
     */
    private class LaunchImageTask implements Runnable {
        private String imageUrl;
        private String imageUpdateTime;
        /**
         * The default name is overwritten by whatever the constructor receives, including null.
         */
        private String fileName = "launchLogo.png";

        public LaunchImageTask(String imageUrl, String imageUpdateTime, String fileName) {
            this.imageUrl = imageUrl;
            this.imageUpdateTime = imageUpdateTime;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5 * 1000);
                connection.setReadTimeout(5 * 1000);
                connection.setRequestMethod("GET");
                // A reply other than 200 writes nothing and leaves any existing file untouched.
                if (connection.getResponseCode() == 200) {
                    inputStream = connection.getInputStream();
                    File f = new File(getDownloadDir() + "/" + fileName);
                    // An old file is deleted and the parent directories are created before the new
                    // file is written, so the first download into a fresh directory still works.
                    if (f.exists()) {
                        f.delete();
                    }
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                    fileOutputStream = new FileOutputStream(f);
                    // A 512 KB output buffer, fed from a 5 KB read buffer.
                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 512 * 1024);
                    byte[] buffer = new byte[1024 * 5];
                    int count = 0;
                    while ((count = inputStream.read(buffer)) > -1) {
                        bufferedOutputStream.write(buffer, 0, count);
                    }
                    // The streams are flushed and closed before the prefs update, so the recorded
                    // URL refers to a fully written file; the quiet closes in finally then repeat
                    // the closing.
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    fileOutputStream.close();
                    inputStream.close();
                    // Recorded only for the launchLogo.png name; the hash-named images are only
                    // logged.
                    if (fileName.equals("launchLogo.png")) {
                        MemberPrefs.getInstance(context).setLaunchLogoUrl(imageUrl);
                        MemberPrefs.getInstance(context).setLaunchLogoUpdateTime(imageUpdateTime);
                    } else {
                        Logger.log(logTag, "下载launch页图片成功", fileName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partial file is removed on failure so the exists() checks in downloadOldImages
                // and handleLaunchPage will try the download again.
                File f = new File(getDownloadDir() + "/" + fileName);
                if (f.exists()) {
                    f.delete();
                }
                Logger.log(logTag, "下载launch页图片异常", e.getMessage());
            } finally {
                SdcardFileUtils.closeQuietly(bufferedOutputStream);
                SdcardFileUtils.closeQuietly(fileOutputStream);
                SdcardFileUtils.closeQuietly(inputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * 更新主播视频流地址
     */
    private void updateVideoUrls(List<Anchorinfo> anchorInfos) {
        // Null or empty input returns early; refreshVideoUrls relies on this when it passes null.
        if (anchorInfos == null || anchorInfos.size() < 1) {
            return;
        }
        // Collects rooms that need a new URL: rooms that are not cached, rooms whose live status
        // changed, or rooms whose cached liveUrl is empty. Stale cached entries are removed from
        // the shared array before re-requesting.
        List<Anchorinfo> ulrUpdateRoomList = new ArrayList<Anchorinfo>();
        try {
            SparseArray<VideoUrlEncrypt> videoUrlEncryptList = MelritiaApplication.getInstance().videoUrlKeys;

            for (int i = 0; i < anchorInfos.size(); i++) {
                // The room id string is parsed as the int key of the SparseArray. A non-numeric id
                // throws and ends the loop through the outer catch, but rooms collected before it
                // are still posted.
                String uid = anchorInfos.get(i).getRoomId();
                // Status 1 is read as live and compared with the isLive flag cached by
                // RoomUrlUpdateTask.
                boolean currentIsLive = anchorInfos.get(i).getStatus() == 1;
                if (videoUrlEncryptList.get(Integer.parseInt(uid)) != null) {
                    boolean lastIsLive = videoUrlEncryptList.get(Integer.parseInt(uid)).isLive;
                    if ((currentIsLive != lastIsLive) || StringUtils.isEmpty(videoUrlEncryptList.get(Integer.parseInt(uid)).liveUrl)) {
                        MelritiaApplication.getInstance().videoUrlKeys.remove(Integer.parseInt(uid));
                        ulrUpdateRoomList.add(anchorInfos.get(i));
                    }
                } else {
                    ulrUpdateRoomList.add(anchorInfos.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No request is posted while another update is pending; entries already removed above stay
        // absent from the cache until a later broadcast lists those rooms again.
        if (!updatingVideoUrls && ulrUpdateRoomList.size() > 0) {
            MainHandler.post(new RoomUrlUpdateTask(ulrUpdateRoomList, null));
        }
    }

    /**
     * 接收广播
     */
    private class VideoUrlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // contains is used on the action, but the filter only registers this one action.
            if (action.contains("com.cn.show.update.video.url")) {

                // The extra is null when absent, which updateVideoUrls ignores.
                List<Anchorinfo> anchorInfos = intent.getParcelableArrayListExtra("anchorInfo");
                updateVideoUrls(anchorInfos);
            }
        }
    }

    /**
     * Registered at runtime, so the receiver only works while the service is alive.
     */
    private void registerKnapsackReceiver() {
        knapsackReceiver = new KnapsackReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cn.get.gift.info.knapsack");
        intentFilter.addAction("com.cn.get.car.info");
        // Both actions share one receiver, which branches on the action string.
        registerReceiver(knapsackReceiver, intentFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the catch keeps onDestroy going.
     */
    private void unregisterKnapsackReceiver() {
        try {
            unregisterReceiver(knapsackReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens for anchor lists broadcast with the video-URL action.
     */
    private void registerVideoUrlReceiver() {
        videoUrlReceiver = new VideoUrlReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cn.show.update.video.url");
        registerReceiver(videoUrlReceiver, intentFilter);
    }

    /**
     * Same guard as for the knapsack receiver, so a failed unregister does not stop onDestroy.
     */
    private void unregisterVideoUrlReceiver() {
        try {
            unregisterReceiver(videoUrlReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取礼物基本信息
     */
    private void requestGiftInfo() {
        // Fetches the gift list. On status 0 it saves the list through GiftDao and broadcasts
        // success via notifyChanged; any other reply or a failure broadcasts the failure action.
        ApiClient.getInstance(TimerUpdateService.this).requestRoomVo("", false, new ResponseCallback() {
            @Override
            public void onSuccess(Object... params) {
                // params[0] carries the raw JSON response as a String.
                String json = (String) params[0];
                Result result = (Result) JsonUtil.parseJSonObject(Result.class, json);
                List giftList = JsonUtil.parseJSonList(Gift.class, json, "list");
                if (result != null && result.status == 0 && giftList != null) {
                    // A placeholder free gift with an empty id, zero values and the name from
                    // resources is inserted at index 0, ahead of the server's gifts.
                    Gift giftItem = new Gift("", getResources().getString(R.string.gift_free_name), "", "", 0, 0L, 0, 0, 0L, 0L, 0L, 0L, "n");
                    giftList.add(0, giftItem);
                    // The anonymous subclass routes GiftDao's notifyChanged callback to
                    // broadcastGiftInfo.
                    new GiftDao(context) {
                        @Override
                        public void notifyChanged() {
                            broadcastGiftInfo();
                        }
                    }.saveGifts(giftList);
                } else {
                    broadcastGiftFailed();
                }
            }

            @Override
            public void onFailure() {
                broadcastGiftFailed();
            }
        });
    }

    /**
     * 更新礼物背包：先将本地所有礼物的数量置为0，再根据userid和giftid更新自己拥有礼物的数量
     */
    private void requestGiftKnapsack() {
        // Read fresh on each call from the application's user info and session.
        String userId = MelritiaApplication.getUserBaseInfo().getUserId();
        String sessionId = MelritiaApplication.getSession().getSessionid();
        String sessionToken = MelritiaApplication.getSession().getToken();
        Logger.log(new Object[]{"getGiftKnapsack--userId---", userId});
        // IDs containing "pesudo" make no request and send no broadcast.
        if (!userId.contains("pesudo")) {
            ApiClient.getInstance(TimerUpdateService.this).requestSessionWithToken(userId, sessionId, sessionToken, false, new ResponseCallback() {
                @Override
                public void onSuccess(Object... params) {
                    String json = (String) params[0];
                    Result result = (Result) JsonUtil.parseJSonObject(Result.class, json);
                    List<Gift> giftList = (List<Gift>) (List) JsonUtil.parseJSonList(Gift.class, json, "list");
                    if (result != null && result.status == 0 && giftList != null) {
                        // Every locally stored gift is reset to count 0 first, so gifts missing
                        // from the response end at 0 rather than keeping an old count.
                        List<Gift> gifts = new GiftDao(context).getGifts(true, 0);
                        for (Gift gift : gifts) {
                            MemberPrefs.getInstance(context).setGiftCount(userId, gift.getGiftId(), 0);
                        }
                        for (Gift gift : giftList) {
                            // Entries with an empty gift id are skipped; the user checks repeat
                            // the guard already applied before the request.
                            if (!StringUtils.isEmpty(gift.getGiftId()) && !StringUtils.isEmpty(userId) && !userId.contains("pesudo")) {
                                MemberPrefs.getInstance(context).setGiftCount(userId, gift.getGiftId(), gift.getNum());
                            }
                        }
                        // Only a successful parse broadcasts; onFailure below does nothing.
                        broadcastKnapsackUpdated();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    private class KnapsackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared with equals, matching the two actions added in
            // registerKnapsackReceiver.
            if ("com.cn.get.gift.info.knapsack".equals(intent.getAction())) {
                requestGiftKnapsack();
            } else if ("com.cn.get.car.info".equals(intent.getAction())) {
                requestCarInfo();
            }
        }
    }

    /**
     * 用来启动后台zip更新下载队列的list，第一个对象就是当前下载的
     */
    private List<ZipInfo> zipQueue;

    /**
     * 请求zip更新列表
     */
    private void requestDownloadZipList() {
        // Syncs the server's package list into the database and then starts the download queue.
        // Server entries with unknown ids are inserted; entries whose updateTime string differs
        // are updated; identical entries are left alone.
        Logger.log(new Object[]{"getDownloadZipList"});
        ApiClient.getInstance(context).requestAppUpdate(new ResponseCallback() {

            @Override
            public void onSuccess(Object... params) {
                String json = (String) params[0];
                List<ZipInfo> infoList = (List<ZipInfo>) (List) JsonUtil.parseJSonList(ZipInfo.class, json, "list");
                // A null parse result leaves both the database and the queue unchanged.
                if (infoList != null) {
                    //从服务器将下载信息保存到数据库
                    List<ZipInfo> list = new ZipInfoDao(context).loadAllZips();
                    for (ZipInfo info : infoList) {
                        boolean hasZip = false;
                        boolean needUpdate = false;
                        // Linear search of the local rows for each server entry, stopping at the
                        // first id match.
                        for (ZipInfo zipInfo : list) {
                            if (info.getId() == zipInfo.getId()) {
                                hasZip = true;
                                // Times are compared as strings, so any textual difference counts
                                // as an update.
                                if (!info.getUpdateTime().equals(zipInfo.getUpdateTime())) {
                                    needUpdate = true;
                                }
                                break;
                            }
                        }
                        if (!hasZip) {
                            new ZipInfoDao(context).insertZip(info);
                        } else if (needUpdate) {
                            new ZipInfoDao(context).updateZip(info);
                        }
                    }
                    //从本地数据库查询未更新的信息开始更新
                    zipQueue = new ZipInfoDao(context).loadZips(0);
                    startNextZipDownload();
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * 下载队列中的第一个zip包
     */
    private void startNextZipDownload() {
        // The head entry is posted but not removed; it is removed when its download ends, which
        // lets the failure paths and downloadFile's finally drop it before calling here again.
        if (this.zipQueue != null && this.zipQueue.size() > 0) {
            Logger.log(new Object[]{"准备下载zip", this.zipQueue.size()});
            ZipInfo info = this.zipQueue.get(0);
            MainHandler.post(new ZipDownloadTask(info));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through startService and
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(logTag, "onCreate");
        context = TimerUpdateService.this;
        // Starts empty so the queue-size checks work before the first zip list arrives.
        if (zipQueue == null) {
            zipQueue = new ArrayList<>();
        }
        // The handler is created before anything that can schedule messages on it. The no-argument
        // Handler uses the looper of the calling thread, here the main thread.
        timerHandler = new TimerHandler(this);
        registerVideoUrlReceiver();
        registerKnapsackReceiver();
        // The zip list is requested once, 10 s after creation; message 2 is never rescheduled.
        timerHandler.sendEmptyMessageDelayed(2, 10 * 1000);
        requestLaunchInfo();
        requestGiftInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(logTag, "onDestroy");
        unregisterVideoUrlReceiver();
        unregisterKnapsackReceiver();

        if (timerHandler != null) {
            // removeCallbacksAndMessages(null) clears all pending work on this handler. Tasks
            // already posted to MainHandler are not cancelled here.
            timerHandler.removeMessages(0);
            timerHandler.removeMessages(1);
            timerHandler.removeMessages(2);
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Work is selected by which extras keys are present; one intent can trigger several
        // requests.
        Logger.log(logTag, "onStartCommand");
        try {
            if (intent != null && intent.getExtras() != null) {
                if (intent.getExtras().containsKey("anchorInfo")) {
                    // The class loader is set before reading the list so Anchorinfo parcels can be
                    // unmarshalled.
                    intent.setExtrasClassLoader(Anchorinfo.class.getClassLoader());
                    onAnchorInfo(intent.getParcelableArrayListExtra("anchorInfo"));
                }
                if (intent.getExtras().containsKey("com.cn.get.gift.info.base")) {
                    requestGiftInfo();
                }
                if (intent.getExtras().containsKey("com.cn.get.gift.info.knapsack") ||
                        intent.getExtras().containsKey("com.cn.get.except.video")) {
                    requestGiftKnapsack();
                    updateToolKnapsack();// 获取道具背包数据
                }
                if (intent.getExtras().containsKey("com.cn.get.car.info") ||
                        intent.getExtras().containsKey("com.cn.get.except.video")) {
                    requestCarInfo();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Service's default return value is START_STICKY (START_STICKY_COMPATIBILITY for very old
        // target SDKs).
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null for a null stream; otherwise it returns whatever StreamUtil.read produces in
     * mode "0".
     */
    protected String readStreamToString(InputStream stream) {
        String result = null;
        if (stream == null) {
            Logger.log(new Object[]{"输入流为空"});
            return result;
        }
        result = StreamUtil.read(stream, "0");
        return result;
    }

    /**
     * 请求地址中后面带/
     */
    public String buildSignedUrl(String baseUrl, String subUrl, boolean autoAppendSeparator) {
        // Builds base/sub/flag/, e.g. base X, sub C34, flag true gives X/C34/1/. The flag only
        // picks the 1 or 0 segment; the trailing slash is added either way.
        StringBuilder request = new StringBuilder(baseUrl);
        request.append("/" + subUrl + "/" + (autoAppendSeparator ? "1" : "0") + "/");
        return request.toString();
    }

    /**
     * Lists the room ids from both sources, each followed by .flv and a comma, and wraps them in a
     * RoomEncryptvo JSON object keyed by its short name. For rooms 101 and 202 the list is
     * 101.flv,202.flv. Duplicates are kept; any exception yields an empty string.
     */
    public String buildRoomParams(List<Anchorinfo> anchorInfos, SparseArray<VideoUrlEncrypt> videoUrlEncryptList) {
        String result = "";
        try {
            StringBuilder ids = new StringBuilder();
            if (anchorInfos != null) {
                for (Anchorinfo anchorinfo : anchorInfos) {
                    ids.append(anchorinfo.getRoomId());
                    ids.append(".flv,");
                }
            }

            if (videoUrlEncryptList != null) {
                for (int i = 0; i < videoUrlEncryptList.size(); i++) {
                    // keyAt(i) followed by get returns the value stored at index i.
                    VideoUrlEncrypt videoUrlEncrypt = videoUrlEncryptList.get(videoUrlEncryptList.keyAt(i));
                    ids.append(videoUrlEncrypt.roomID);
                    ids.append(".flv,");
                }
            }

            // Only the trailing comma is removed; an empty builder stays empty.
            String roomList = ids.length() > 2 ? ids.substring(0, ids.length() - 1) : ids.toString();
            JSONObject root = new JSONObject();
            RoomEncryptvo encryptvo = new RoomEncryptvo();
            encryptvo.setRoomList(roomList);
            root.put(encryptvo.getShortName(), encryptvo.buildJson());
            result = root.toString();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return result;
    }

    /**
     * Static with a WeakReference so that delayed messages do not keep a destroyed service
     * reachable.
     */
    private static class TimerHandler extends Handler {
        private WeakReference<TimerUpdateService> serviceRef;

        public TimerHandler(TimerUpdateService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the service has been collected the reference is null and the message is
            // ignored.
            TimerUpdateService service = serviceRef.get();
            switch (msg.what) {
                case 2:
                    if (service != null) {
                        service.requestDownloadZipList();
                    }
                    break;
                case 1:
                    if (service != null) {
                        service.requestCarInfo();
                    }
                    break;
                case 0:
                    if (service != null) {
                        service.refreshVideoUrls();
                    }
                    break;
            }
        }
    }

    /**
     * One URL-refresh request, covering either the listed rooms or every cached room, whose
     * results are written into the application's videoUrlKeys array.
     */
    public class RoomUrlUpdateTask implements Runnable {
        String roomParams;
        String requestUrl;

        public RoomUrlUpdateTask(List<Anchorinfo> anchorInfos, SparseArray<VideoUrlEncrypt> videoUrlEncryptList) {
            // The body is built at construction time, so it reflects the rooms known at the moment
            // of posting.
            this.roomParams = buildRoomParams(anchorInfos, videoUrlEncryptList);
            updatingVideoUrls = true;
            // The endpoint is serviceUrl followed by /C34/1/, built with the flag set to true.
            this.requestUrl = buildSignedUrl(MelritiaApplication.getInstance().serviceUrl, "C34", true);
            Logger.log(logTag, this.requestUrl, this.roomParams);
        }

        @Override
        public void run() {
            // The arguments follow requestPost's order: args[0] is the body, args[1] the URL,
            // args[2] the method; the true flag selects encrypted writing.
            String outstr = requestPost(true, roomParams, requestUrl, "POST");
            if (!StringUtils.isEmpty(outstr)) {
                Result result = (Result) JsonUtil.parseJSonObject(Result.class, outstr);
                Logger.log(logTag, outstr);
                List<RoomEncryptvo> vos = (List<RoomEncryptvo>) (List) JsonUtil.parseJSonList(RoomEncryptvo.class, outstr, "list");
                // Nothing is cached unless the status is 0 and the list parses.
                if (result != null && result.status == 0 && vos != null) {
                    for (RoomEncryptvo encryptvo : vos) {
                        if (encryptvo != null) {
                            VideoUrlEncrypt videoUrlEncrypt = new VideoUrlEncrypt();
                            String host = "";
                            if (!StringUtils.isEmpty(host)) {
                                videoUrlEncrypt.liveUrl =
                                        "http://" + host + "/live/" + encryptvo.getLiveVideoName() +
                                                "?wsiphost=ipdbm&wsHost=pull.stream.example&wsSecret=" + encryptvo.getWsSecret() + "&wsTime=" + encryptvo.getWsTime();
                            } else {
                                // The URL carries the live video name in its path and the returned
                                // secret and time as query parameters.
                                videoUrlEncrypt.liveUrl =
                                        "http://" + "pull.stream.example" + "/live/" + encryptvo.getLiveVideoName()
                                                + "?wsSecret=" + encryptvo.getWsSecret() + "&wsTime=" + encryptvo.getWsTime();
                            }
                            Logger.log(logTag, "", MelritiaApplication.getInstance().blankText, "加载视频地址", videoUrlEncrypt.liveUrl);
                            videoUrlEncrypt.updateTime = DateUtil.getCurrentTime();
                            videoUrlEncrypt.roomID = encryptvo.getRoomId();
                            videoUrlEncrypt.vodUrl = encryptvo.getDefaultLiveURL();
                            // Only the exact string "y" counts as live; updateVideoUrls compares
                            // this flag on later broadcasts.
                            videoUrlEncrypt.isLive = encryptvo.getIsLive().equals("y");
                            try {
                                // The entry is keyed by the parsed room id and replaces any
                                // existing entry; an id that cannot be parsed is skipped.
                                MelritiaApplication.getInstance().videoUrlKeys.put(Integer.parseInt(encryptvo.getRoomId()), videoUrlEncrypt);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Reached whether or not the request succeeded, so a failed request still clears the
            // flag and schedules the next refresh 15 minutes later.
            updatingVideoUrls = false;
            if (timerHandler != null) {
                // Removing message 0 first keeps at most one pending refresh.
                timerHandler.removeMessages(0);
                timerHandler.sendEmptyMessageDelayed(0, 15 * 60 * 1000);
            }
        }
    }

    /**
     * 网络请求: 支持 POST/GET
     */
    public String requestPost(boolean encrypt, String... args) {
        // Returns the response text, or null when there is no network or the request fails.
        // args[0] is the body, args[1] the URL and args[2] the method.
        String result = null;
        if (NetworkUtil.isNetworkAvailable(context)) {
            InputStream inputStream = null;
            HttpURLConnection connection = null;
            OutputStream outputStream = null;
            try {
                URL url = new URL(args[1]);

                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setConnectTimeout(15 * 1000);// 设置连接主机超时（单位：毫秒）
                connection.setReadTimeout(15 * 1000);// 设置读取主机数据超时（单位：毫秒）
                // The body is declared as text/html in UTF-8 regardless of the mode StreamUtil
                // writes it in.
                connection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
                connection.setRequestProperty("Charset", "utf-8");
                String requestMethod = args[2];
                connection.setRequestMethod(requestMethod);
                // Only POST writes a body; for other methods the output stream stays null, so the
                // finally block skips it.
                if (requestMethod.equals("POST")) {
                    outputStream = connection.getOutputStream();

                    // 提交参数数据编码
                    if (encrypt) {
                        // StreamUtil.write is called with mode "1" when encrypt is true and "0"
                        // otherwise.
                        StreamUtil.write(outputStream, args[0], "1");
                    } else {
                        StreamUtil.write(outputStream, args[0], "0");
                    }
                } else {
                    outputStream = null;
                }
                inputStream = connection.getInputStream();
                result = readStreamToString(inputStream);
                // result is assigned before this sleep, so an interrupt still returns the text
                // that was read.
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Logger.log(logTag, "终止线程运行==" + args[1] + "===" + e.getMessage());
                e.printStackTrace();
            } catch (Exception ex) {
                Logger.log(logTag, ex.getMessage());
                ex.printStackTrace();
            } finally {
                // The output stream is only flushed and closed here, after the response has been
                // read.
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.log(new Object[]{e.getMessage()});
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.log(new Object[]{e.getMessage()});
                    }
                }
                if (connection != null) {
                    connection.disconnect(); // 关闭连接
                }
            }
        } else {
            Logger.log(logTag, "No network ");
        }
        return result;
    }

    /**
     * 更新工具背包
     */
    public void updateToolKnapsack() {
        // Requires non-empty uid and session, both login flags set, and an id without "pesudo";
        // otherwise nothing is requested.
        final String userId = UserInfoPrefs.getInstance(context).getString("uid");
        String sessionId = MemberPrefs.getInstance(context).getSessionId();

        if (AppInfoUtil.bothNotEmpty(userId, sessionId)
                && MemberPrefs.getInstance(context).getIfUserLogin()
                && MemberPrefs.getInstance(context).isLogin()
                && !userId.contains("pesudo")) {
            ApiClient.getInstance(context).requestSessionFlag(userId, sessionId, true, new ResponseCallback() {


                @Override
                public void onSuccess(Object... params) {
                    try {
                        String json = (String) params[0];
                        Result result = (Result) JsonUtil.parseJSonObject(Result.class, json);
                        if (result != null && result.status == 0) {
                            final List<ToolVo> vos = (List<ToolVo>) (List) JsonUtil.parseJSonList(ToolVo.class, json, "list");
                            // An empty or missing list leaves the counts already stored in prefs
                            // unchanged.
                            if (vos != null && vos.size() > 0) {
                                try {
                                    for (ToolVo vo : vos) {
                                        // Each tool count is stored per user and tool type, then
                                        // the whole list is saved through ToolDao.
                                        MemberPrefs.getInstance(context).setBackpackTool(userId, vo.getType(), vo.getNumber());
                                    }
                                    new ToolDao(context) {
                                        @Override
                                        public void onToolsSaved() {
                                            super.onToolsSaved();
                                            Logger.log(new Object[]{"插入工具背包信息成功"});
                                        }
                                    }.saveTools(vos);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Uses external storage when it is mounted and the app cache directory otherwise, under the
     * same relative path. An image saved under one root is not found when the other root is in
     * use.
     */
    public String getDownloadDir() {
        String path = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist) {
            path = Environment.getExternalStorageDirectory().getPath() + "/NShowCache/download";
        } else {
            path = getCacheDir().getPath() + "/NShowCache/download";
        }
        return path;
    }

    /**
     * Stores the current launch-page settings and downloads any of its images that are not on
     * disk. The first response fills the old* keys; later ones write the new* keys, and oldurl
     * keeps its first value until clearLaunchCache empties it.
     */
    public void handleLaunchPage(AppStartUpPageVo vo) {
        Set<String> imgUrlSet = vo.getimgSet(vo.getImgArr());
        int themeType = vo.getThemeType();
        String jumpTarget = vo.getJumpTarget();
        int jumpType = vo.getJumpType();
        if (imgUrlSet == null) {
            Logger.log(logTag, "开机页URL地址为null");
        } else {
            //首次下载开机页
            if (CollectionUtil.isEmpty(LaunchPrefs.getLaunchStringSet(context, "oldurl"))) {
                LaunchPrefs.putLaunchStringSet(context, "oldurl", imgUrlSet);
                LaunchPrefs.putLaunchInteger(context, "oldtype", themeType);
                LaunchPrefs.putLaunchInt(context, "oldjumptype", jumpType);
                LaunchPrefs.putLaunchString(context, "oldjumptarget", jumpTarget);
            } else {
                LaunchPrefs.putLaunchStringSet(context, "newurl", imgUrlSet);
                LaunchPrefs.putLaunchInteger(context, "newtype", themeType);
                LaunchPrefs.putLaunchInt(context, "newjumptype", jumpType);
                LaunchPrefs.putLaunchString(context, "newjumptarget", jumpTarget);
            }
            Set<String> oldUrl = LaunchPrefs.getLaunchStringSet(context, "oldurl");
            Set<String> newUrl = LaunchPrefs.getLaunchStringSet(context, "newurl");
            /**
             * 比较新旧url是否相等，若不相等，则启动下载
             */
            if (oldUrl != null) {
                if (newUrl != null) {
                    // Set.hashCode is the sum of its elements' hashes, so equal sets give equal
                    // values; a difference leads to downloading the current response's images.
                    if (oldUrl.hashCode() != newUrl.hashCode()) {
                        // imgUrlSet is the set just received, which is also what was written to
                        // newurl when oldurl already existed.
                        Iterator newUrlIterator = imgUrlSet.iterator();
                        while (newUrlIterator.hasNext()) {
                            String value = (String) newUrlIterator.next();
                            if (!StringUtils.isEmpty(value)) {
                                File newFile = new File(getDownloadDir() + "/" + value.hashCode() + ".png");
                                if (!newFile.exists()) {
                                    Logger.log(logTag, "new下载，准备下载图片", value);
                                    new Thread(new LaunchImageTask(value, null, value.hashCode() + ".png")).start();
                                } else {
                                    Logger.log(logTag, "new下载，存在图片", value);
                                }
                            }
                        }
                    } else {
                        // With equal sets, or no newurl stored, the old set's missing images are
                        // fetched instead.
                        downloadOldImages(oldUrl);
                    }
                } else {
                    downloadOldImages(oldUrl);
                }
            }
        }
    }

    /**
     * 定时刷新已缓存的视频流地址
     */
    private void refreshVideoUrls() {
        // The shared application array is read directly, not copied.
        SparseArray<VideoUrlEncrypt> videoUrlKeys = MelritiaApplication.getInstance().videoUrlKeys;
        // Every cached room is re-requested unless an update is already pending.
        if (!updatingVideoUrls && videoUrlKeys.size() > 0) {
            onAnchorInfo(null);
            MainHandler.post(new TimerUpdateService.RoomUrlUpdateTask(null, videoUrlKeys));
        }
        // The 15-minute cycle is rescheduled even when nothing was posted.
        if (timerHandler != null) {
            timerHandler.removeMessages(0);
            timerHandler.sendEmptyMessageDelayed(0, 15 * 60 * 1000);
        }
    }

    /**
     * Public entry point used by onStartCommand; it forwards to updateVideoUrls.
     */
    public void onAnchorInfo(List<Anchorinfo> anchorInfos) {
        // 更新直播流地址
        updateVideoUrls(anchorInfos);
    }

    public void broadcastGiftInfo() {
        // The action string comes from AppInfoUtil, so receivers must use the same helper to match
        // it.
        Intent intent = new Intent(AppInfoUtil.getGiftInfoSucceedAction(context));
        sendBroadcast(intent);
    }

    public void broadcastKnapsackUpdated() {
        // Sent only after a successful backpack update.
        Intent intent = new Intent(AppInfoUtil.getGiftBackSucceedAction(context));
        sendBroadcast(intent);
    }

    public void broadcastGiftFailed() {
        // Sent on a non-zero status, an unparsable list or a request failure.
        Intent intent = new Intent(AppInfoUtil.getGiftInfoFailAction(context));
        sendBroadcast(intent);
    }

    /**
     * 获取座驾数据
     */
    public void requestCarInfo() {
        // Requests page 0 with a size of 100 for the current user.
        Page page = ApiClient.getInstance(context).buildPage(0, 100);
        final String userId = MelritiaApplication.getUserBaseInfo().getUserId();
        Logger.log(new Object[]{"userId", userId});
        ApiClient.getInstance(context).requestPageForUser(page, userId, new ResponseCallback() {
            @Override
            public void onSuccess(Object... params) {
                String json = (String) params[0];
                Result result = (Result) JsonUtil.parseJSonObject(Result.class, json);
                try {
                    if (result != null && result.status == 0) {
                        JSONObject jsonObject = new JSONObject(json);
                        // Cars are read from the "d" array inside the "page" object; a missing
                        // array saves an empty list.
                        JSONObject pageJsonObject = jsonObject.optJSONObject("page");
                        JSONArray carArray = pageJsonObject.optJSONArray("d");
                        List<CarVo> carVos = new ArrayList<>();
                        if (carArray != null) {
                            for (int i = 0; i < carArray.length(); i++) {
                                CarVo carVo = CarVo.parse(carArray.optJSONObject(i));
                                carVos.add(carVo);
                            }
                        }
                        // CarStore's onCarsSaved is overridden so the success broadcast follows
                        // the save.
                        new CarStore(context) {
                            @Override
                            public void onCarsSaved() {
                                super.onCarsSaved();
                                Logger.log(new Object[]{"座驾插入数据库完成"});
                                broadcastCarSucceeded();
                            }
                        }.saveCars(carVos);
                    } else {
                        broadcastCarFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    broadcastCarFailed();
                }
            }

            @Override
            public void onFailure() {
                broadcastCarFailed();
            }
        });

        // Runs on every call, before the response arrives, so cars refresh every 5 minutes
        // whatever the outcome; removing message 1 first keeps one pending refresh.
        if (timerHandler != null) {
            timerHandler.removeMessages(1);
            timerHandler.sendEmptyMessageDelayed(1, 60 * 5 * 1000);
        }
    }

    public void broadcastCarSucceeded() {
        // Fixed action strings; listeners must match them exactly.
        Intent intent = new Intent("com.cn.show.update.car.succeed");
        sendBroadcast(intent);
    }

    public void broadcastCarFailed() {
        Intent intent = new Intent("com.cn.show.update.car.fail");
        sendBroadcast(intent);
    }

    /**
     * Fetches the launch-page config. An empty image array, a themeType of 0 or an unparsable body
     * clears the stored launch data; a non-zero status or a request failure leaves it unchanged.
     */
    public void requestLaunchInfo() {
        //直接请求时，更新开机页数据
        Logger.log(logTag, "getNewLaunchInfo");
        ApiClient.getInstance(context).requestConfigOnly(new ResponseCallback() {
            @Override
            public void onSuccess(Object... params) {
                String json = (String) params[0];
                Result result = (Result) JsonUtil.parseJSonObject(Result.class, json);
                Logger.log(new Object[]{json});
                if (result != null && result.status == 0) {
                    AppStartUpPageVo startUpPageVo = (AppStartUpPageVo) JsonUtil.parseJSonObject(AppStartUpPageVo.class, json);
                    if (startUpPageVo != null) {
                        if (StringUtils.isEmpty(startUpPageVo.getImgArr()) || startUpPageVo.getThemeType() == 0) {
                            clearLaunchCache();
                        } else {
                            handleLaunchPage(startUpPageVo);
                        }
                    } else {
                        clearLaunchCache();
                    }
                }
            }

            @Override
            public void onFailure() {
                Logger.log(logTag, "请求开机页数据失败");
            }
        });
    }

    /**
     * Nulls both URL sets and zeroes both theme types; the jump type and jump target keys are not
     * touched.
     */
    private void clearLaunchCache() {
        Logger.log(logTag, "删除sp存储的launch页图片数据");
        LaunchPrefs.putLaunchStringSet(context, "oldurl", null);
        LaunchPrefs.putLaunchInteger(context, "oldtype", 0);
        LaunchPrefs.putLaunchStringSet(context, "newurl", null);
        LaunchPrefs.putLaunchInteger(context, "newtype", 0);
    }
}
