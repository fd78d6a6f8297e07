/*
 * Holds one comment or reply and converts it between JSON and Parcel forms. parseJson stores the
 * incoming object in the inherited json field and reads every field from it through the base-class
 * getters. Each build method replaces that field with a new object holding only the keys its
 * request needs.
 */
package com.cn.melritia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态的一条评论或回复
 */
public class CommentVo extends JsonParseInterface implements Parcelable {

	// 评论id
	private long commentId;
	// 评论者
	private String userId;
	private String nickname;
	private String avatar;
	// 评论内容
	private String content;
	// 被回复者昵称
	private String toNickname;
	// 评论时间
	private long commentTime;
	// 0：未读
	private int readFlag;
	// 被回复的评论id
	private long toCommentId;
	// 0：评论动态，1：回复评论
	private int commentType;

	public CommentVo() {
	}

	/**
	 * Read order must match writeToParcel.
	 */
	private CommentVo(Parcel in) {
		commentId = in.readLong();
		userId = in.readString();
		nickname = in.readString();
		avatar = in.readString();
		content = in.readString();
		toNickname = in.readString();
		commentTime = in.readLong();
		readFlag = in.readInt();
		toCommentId = in.readLong();
		commentType = in.readInt();
	}

	/**
	 * Parcelable requires this so a Bundle or Intent can rebuild the object through the private
	 * constructor.
	 */
	public static final Creator<CommentVo> CREATOR = new Creator<CommentVo>() {
		@Override
		public CommentVo createFromParcel(Parcel in) {
			return new CommentVo(in);
		}

		@Override
		public CommentVo[] newArray(int size) {
			return new CommentVo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order and types here must match the Parcel constructor exactly, or later
		// fields are read into the wrong slots.
		dest.writeLong(commentId);
		dest.writeString(userId);
		dest.writeString(nickname);
		dest.writeString(avatar);
		dest.writeString(content);
		dest.writeString(toNickname);
		dest.writeLong(commentTime);
		dest.writeInt(readFlag);
		dest.writeLong(toCommentId);
		dest.writeInt(commentType);
	}

	@Override
	public String getShortName() {
		// Gives "commentvo", the simple class name in lower case.
		return CommentVo.class.getSimpleName().toLowerCase();
	}

	@Override
	public void parseJson(JSONObject json) {
		// A null object leaves every field and json unchanged.
		if (json == null) {
			return;
		}
		// Stored first, then each field is read by key through the base-class getters.
		this.json = json;
		commentId = getLong("commentid", 0);
		userId = getString("userid");
		nickname = getString("nickname");
		avatar = getString("avatar");
		content = getString("content");
		toNickname = getString("tonickname");
		commentTime = getLong("commenttime", 0);
		readFlag = getInt("readflag", 0);
		toCommentId = getLong("tocommentid", 0);
		commentType = getInt("commenttype", 0);
	}

	@Override
	public JSONObject buildJson() {
		try {
			// Sends commentid along with the new-comment fields; userid, nickname, avatar,
			// tonickname, commenttime and readflag are parsed but never sent.
			json = new JSONObject();
			put("commentid", commentId);
			put("content", content);
			put("tocommentid", toCommentId);
			put("commenttype", commentType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Sends only the comment id.
	 */
	public JSONObject buildJson2CommentId() {
		try {
			// A fresh object, so keys from an earlier build on this instance are not carried over.
			json = new JSONObject();
			put("commentid", commentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * A new comment: its text, the comment it answers (0 for none) and the comment type.
	 */
	public JSONObject buildJson2Comment() {
		try {
			json = new JSONObject();
			// commentId is left out, and toCommentId stays 0 unless setToCommentId was called.
			put("content", content);
			put("tocommentid", toCommentId);
			put("commenttype", commentType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getToNickname() {
		return toNickname;
	}

	public long getCommentTime() {
		return commentTime;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setToCommentId(long toCommentId) {
		this.toCommentId = toCommentId;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}
}
