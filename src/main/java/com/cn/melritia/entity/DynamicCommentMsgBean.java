/*
 * Holds one comment message as three nested objects: the anchor info, the comment and the dynamic
 * it belongs to. They arrive either from JSON, where parseJson hands each nested value to
 * JsonUtil, or through an Android Parcel, which the private constructor reads back in the order
 * writeToParcel wrote it. The setters let callers fill the bean by hand, and buildJson carries
 * none of the three.
 */
package com.cn.melritia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.cn.display.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicCommentMsgBean extends JsonParseInterface implements Parcelable {

    private Anchorinfo anchorinfo;
    private DynamicInfoVo dynamicInfoVo;
    private CommentVo commentVo;
    /**
     * Parcel entry point: createFromParcel goes through the private constructor, so the read order
     * is kept in one place.
     */
    public static final Creator<DynamicCommentMsgBean> CREATOR = new Creator<DynamicCommentMsgBean>() {
        @Override
        public DynamicCommentMsgBean createFromParcel(Parcel in) {
            return new DynamicCommentMsgBean(in);
        }

        @Override
        public DynamicCommentMsgBean[] newArray(int size) {
            return new DynamicCommentMsgBean[size];
        }
    };

    public DynamicCommentMsgBean() {
        super();
    }

    /**
     * Reads anchorinfo, then commentVo, then dynamicInfoVo, matching writeToParcel; a Parcel holds
     * no field names, so swapping two reads would load one type's bytes as another.
     */
    private DynamicCommentMsgBean(Parcel in) {
        anchorinfo = in.readParcelable(Anchorinfo.class.getClassLoader());
        commentVo = in.readParcelable(CommentVo.class.getClassLoader());
        dynamicInfoVo = in.readParcelable(DynamicInfoVo.class.getClassLoader());
    }

    public Anchorinfo getAnchorinfo() {
        return anchorinfo;
    }

    public CommentVo getCommentVo() {
        return commentVo;
    }

    public DynamicInfoVo getDynamicInfoVo() {
        return dynamicInfoVo;
    }

    /**
     * Each call builds a new, empty JSONObject and stores it in json, replacing any object kept by
     * parseJson.
     */
    @Override
    public JSONObject buildJson() {
        try {
            json = new JSONObject();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getShortName() {
        return DynamicCommentMsgBean.class.getSimpleName().toLowerCase();
    }

    /**
     * getString throws when a key is absent, and the first missing key skips the rest. For
     * example, if only "anchorinfo" is missing, commentVo and dynamicInfoVo are set and anchorinfo
     * keeps its old value.
     */
    @Override
    public void parseJson(JSONObject json) {
        if (json == null)
            return;
        this.json = json;
        try {
            commentVo = (CommentVo) JsonUtil.parseJSonObjectNotShortName(
                    CommentVo.class, json.getString("commentvo"));
            dynamicInfoVo = (DynamicInfoVo) JsonUtil.parseJSonObjectNotShortName(
                    DynamicInfoVo.class, json.getString("dynamicinfovo"));
            anchorinfo = (Anchorinfo) JsonUtil.parseJSonObjectNotShortName(
                    Anchorinfo.class, json.getString("anchorinfo"));

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(anchorinfo, 0);
        dest.writeParcelable(commentVo, 1);
        dest.writeParcelable(dynamicInfoVo, 2);
    }

    public void setCommentVo(CommentVo commentVo) {
        this.commentVo = commentVo;
    }

    public void setAnchorinfo(Anchorinfo anchorinfo) {
        this.anchorinfo = anchorinfo;
    }

    public void setDynamicInfoVo(DynamicInfoVo dynamicInfoVo) {
        this.dynamicInfoVo = dynamicInfoVo;
    }
}
