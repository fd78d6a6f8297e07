/*
 * Holds one entry of a user's room viewing history. The caller fills it through its setters, and
 * buildJson serializes a subset of those fields under the keys "a" and "d" to "i". The user,
 * anchor, avatar, nickname, level, submit flag, id and remark fields are never put into the JSON;
 * they are only set and read through the accessors. getShortName returns a fixed string rather
 * than one derived from the class name.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

public class PlayHistoryBean extends JsonParseInterface {

    private String roomId;
    private String userId;
    private String addTime;
    private String videoPath;
    private String stopRoomTime;
    private String videoShowTime;
    private String anchorId;
    private String avatar;
    private String nickName;
    private String anchorLevel;
    /**
     * Numeric fields start at 0 when unset, so buildJson sends 0 for a live state that was never
     * set.
     */
    private int isSubmit;
    /**
     * The field keeps its capitalized name, and setId writes it without "this." because the
     * parameter is lower case.
     */
    private int Id;
    private int liveState;
    private String remark;
    private String requestTime;

    public String getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getLiveState() {
		return liveState;
	}

	public void setLiveState(int liveState) {
		this.liveState = liveState;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}



    public int getIsSubmit() {
		return isSubmit;
	}

	public void setIsSubmit(int isSubmit) {
		this.isSubmit = isSubmit;
	}

	public  String getAnchorLevel() {
		return anchorLevel;
	}

	public  void setAnchorLevel(String anchorLevel) {
		this.anchorLevel = anchorLevel;
	}

	public  String getNickName() {
		return nickName;
	}

	public  void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public  String getAvatar() {
		return avatar;
	}

	public  void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public  String getAnchorId() {
		return anchorId;
	}

	public  void setAnchorId(String anchorId) {
		this.anchorId = anchorId;
	}

	public  String getVideoShowTime() {
		return videoShowTime;
	}

	public  void setVideoShowTime(String videoShowTime) {
		this.videoShowTime = videoShowTime;
	}

	public  String getStopRoomTime() {
		return stopRoomTime;
	}

	public  void setStopRoomTime(String stopRoomTime) {
		this.stopRoomTime = stopRoomTime;
	}

	public  String getVideoPath() {
		return videoPath;
	}

	public  void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public  String getAddTime() {
		return addTime;
	}

	public  void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public  String getRoomId() {
		return roomId;
	}

	public  void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public  String getUserId() {
		return userId;
	}

	public  void setUserId(String userId) {
		this.userId = userId;
	}


	@Override
	public void parseJson(JSONObject jsonObject) {

	}

	@Override
	public JSONObject buildJson() {

		// The JSON library's put is called directly here rather than the inherited put helper that
		// the other classes use.
		try {
			json = new JSONObject();
			// Keys "b" and "c" are not written, so the room id under "a" is followed directly by
			// "d".
			json.put("a", roomId);
			json.put("d", addTime);
			json.put("e", stopRoomTime);
			json.put("f", videoShowTime);
			// Live state is sent as a number, while all the time fields go as strings exactly as
			// they were set.
			json.put("g", liveState);
			json.put("h", videoPath);
			json.put("i", requestTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String getShortName() {
		// The name is fixed, so renaming this class does not change it.
		return "roombrowsevo";
	}

}
