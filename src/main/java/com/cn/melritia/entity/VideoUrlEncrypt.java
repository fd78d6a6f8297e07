package com.cn.melritia.entity;

/**
 * 直播间视频地址缓存，按房间号存放在MelritiaApplication.videoUrlKeys中
 */
public class VideoUrlEncrypt {

	// 房间号
	public String roomID;
	// 直播地址
	public String liveUrl;
	// 默认（点播）地址
	public String vodUrl;
	// 是否正在直播，决定播放liveUrl还是vodUrl
	public boolean isLive;
	// 地址更新时间
	public String updateTime;
}
