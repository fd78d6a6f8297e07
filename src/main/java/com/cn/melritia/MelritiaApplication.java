/*
 * Holds process-wide state for the app: a static self-reference, a lazily created Session and
 * UserBaseInfo, service host strings, and shared anchor, key and guard caches. onCreate stores the
 * instance, registers the social SDK ids, fills the fields, turns on crash capture in analytics
 * and sets up the image loader. exitApp shuts down the heartbeat, socket, analytics, SDK, caches,
 * handler and thread pool before the base class exits. After clearData most container fields are
 * null; only getAllAnchorList and getSwitchAccount rebuild their value on demand.
 */
package com.cn.melritia;

import android.content.Context;
import android.util.SparseArray;

import com.cn.melritia.entity.Anchorinfo;
import com.cn.melritia.entity.GuardVo;
import com.cn.melritia.entity.Session;
import com.cn.melritia.entity.SwitchAccountVo;
import com.cn.melritia.entity.UserBaseInfo;
import com.cn.melritia.entity.VideoUrlEncrypt;
import com.cn.melritia.manager.socket.SocketManager;
import com.cn.melritia.manager.socket.ThreadManager;
import com.cn.melritia.manager.upload.MainHandler;
import com.cn.melritia.util.HeartbeatScheduler;
import com.cn.melritia.util.cache.BitmapMemoryCache;
import com.cn.nineshowslibrary.BaseApplication;
import com.cn.garvelio.SdkConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MelritiaApplication extends BaseApplication
{
	/**
	 * Images load at thread priority 3 and are kept in memory at one size each. The disk cache
	 * holds up to 50 * 1024 * 1024 = 52,428,800 bytes, with file names from MD5 hashes. LIFO order
	 * means the most recently requested image loads first. This must run before any ImageLoader
	 * use, and onCreate calls it.
	 */
	public static void initImageLoader(Context context)
	{
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(3);
		config.denyCacheImageMultipleSizesInMemory();

		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024);

		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * This is null until onCreate runs.
	 */
	private static MelritiaApplication instance;
	/**
	 * session and userBaseInfo are static, so every component in the process shares them;
	 * clearData resets both to null.
	 */
	private static Session session;
	private static UserBaseInfo userBaseInfo;
	public String baseUrl;
	public String serviceUrl;
	public String imHost;
	public String blankText;
	public HashMap<String, String> stringCache; // 本次程序会话字缓

	public List<Anchorinfo> anchorList;

	public SparseArray<VideoUrlEncrypt> videoUrlKeys;

	public String lastUrl;

	public List<Anchorinfo> allAnchorList;

	public SparseArray<GuardVo> guardInfos;

	public BitmapMemoryCache diskCache;

	public SwitchAccountVo switchAccount;

	public static void setSession(Session session)
	{
		MelritiaApplication.session = session;
	}

	public static void setUserBaseInfo(UserBaseInfo userBaseInfo)
	{
		MelritiaApplication.userBaseInfo = userBaseInfo;
	}

	public static MelritiaApplication getInstance()
	{
		return instance;
	}

	/**
	 * This never returns null; after clearData the next call hands out a fresh empty Session.
	 * getUserBaseInfo below follows the same pattern.
	 */
	public static Session getSession()
	{
		if (MelritiaApplication.session != null)
		{
			return MelritiaApplication.session;
		}
		MelritiaApplication.session = new Session();
		return MelritiaApplication.session;
	}

	public static UserBaseInfo getUserBaseInfo()
	{
		if (MelritiaApplication.userBaseInfo != null)
		{
			return MelritiaApplication.userBaseInfo;
		}
		MelritiaApplication.userBaseInfo = new UserBaseInfo();
		return MelritiaApplication.userBaseInfo;
	}

	private void initSdks()
	{
		SdkConfig.setQqAppId("YOUR_QQ_APP_ID");
		SdkConfig.setWeiboConfig("YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "statuses_to_me_read");
		SdkConfig.setWechatAppId("YOUR_WECHAT_APP_ID");
	}

	private void initFields()
	{
		baseUrl = "http://www.streamhub.example";
		serviceUrl = "http://service.streamhub.example";
		imHost = "imcore.streamhub.example";

		blankText = "";
		stringCache = new HashMap<String, String>();

		anchorList = new ArrayList<Anchorinfo>();

		videoUrlKeys = new SparseArray<VideoUrlEncrypt>();
		allAnchorList = new ArrayList<Anchorinfo>();
		guardInfos = new SparseArray<GuardVo>();
		// The cache is built from the application context, so it can outlive any activity.
		diskCache = new BitmapMemoryCache(getApplicationContext());

		switchAccount = new SwitchAccountVo();
	}

	/**
	 * This rebuilds an empty list after clearData or a null set. Other list fields have no such
	 * getter, so reading them directly after clearData gives null.
	 */
	public List<Anchorinfo> getAllAnchorList()
	{
		if (allAnchorList == null)
		{
			allAnchorList = new ArrayList<Anchorinfo>();
		}
		return allAnchorList;
	}

	public void setAllAnchorList(List<Anchorinfo> allAnchorList)
	{
		// The reference is stored as given, without copying, so later changes by the caller show
		// up here.
		this.allAnchorList = allAnchorList;
	}

	public SwitchAccountVo getSwitchAccount()
	{
		if (switchAccount == null)
		{
			switchAccount = new SwitchAccountVo();
		}
		return switchAccount;
	}

	@Override
	public synchronized void exitApp()
	{
		// Application resources are released first, and super.exitApp runs only after the socket,
		// SDK, handler and thread pool are shut down.
		HeartbeatScheduler.getInstance(getApplicationContext()).stopHeartbeat();
		
		SocketManager.getInstance(getApplicationContext()).closeSocket();
		SocketManager.getInstance(getApplicationContext()).stopSelf();
		
		MobclickAgent.onKillProcess(this);
		SdkConfig.release();
		clearData();
		MainHandler.release();
		ThreadManager.getInstance().shutdown();
		super.exitApp();
	}

	/**
	 * Each container is cleared before its reference is dropped, so any other holder of the same
	 * list or array sees it empty. The URL strings, diskCache and switchAccount are left as they
	 * are.
	 */
	public void clearData()
	{
		if (stringCache != null)
		{
			stringCache.clear();
			stringCache = null;
		}
		if (anchorList != null)
		{
			anchorList.clear();
			anchorList = null;
		}
		if (videoUrlKeys != null)
		{
			videoUrlKeys.clear();
			videoUrlKeys = null;
		}
		if (allAnchorList != null)
		{
			allAnchorList.clear();
			allAnchorList = null;
		}
		if (guardInfos != null)
		{
			guardInfos.clear();
			guardInfos = null;
		}
		session = null;
		userBaseInfo = null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The instance is set only once, so a later onCreate cannot replace the first reference.
		if (instance == null)
		{
			instance = this;
		}
		initSdks();
		initFields();
		// Crash capture is turned on before the image loader starts.
		MobclickAgent.setCatchUncaughtExceptions(true);
		initImageLoader(getApplicationContext());
	}

}
