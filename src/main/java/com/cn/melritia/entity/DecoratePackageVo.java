/*
 * Holds a decoration item that is filled from JSON keys a to l and passed between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must read and write the
 * twelve fields in the same order. Only decorateId and isInUse have setters, so the other fields
 * change only through parseJson or the Parcel constructor. buildJson sends just the id, and
 * buildJson2InUse adds the in-use state.
 */
package com.cn.melritia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DecoratePackageVo extends JsonParseInterface implements Parcelable {
    private int decorateId;//装饰品ID
    private String name;//装饰品名称
    private String lightenImg;//点亮图片
    private String grayImg;//灰色图片
    /**
     * isPeriod and isShow are int flags, while status and isInUse are strings.
     */
    private int isPeriod;//是否是有效期内
    private int number;//装饰品数量
    private String status;//装饰品状态
    private String lightDay;//点亮时间
    private String validDay;//有效时间
    private String remark;//装饰品使用详情
    private int isShow;//是否显示
    private String isInUse;//是否正在使用

    public DecoratePackageVo() {
    }

    /**
     * Reads in exactly the order that writeToParcel writes: an int, three strings, two ints, four
     * strings, an int and a string. Any change to one side that is not made to the other assigns
     * values to the wrong fields.
     */
    protected DecoratePackageVo(Parcel in) {
        decorateId = in.readInt();
        name = in.readString();
        lightenImg = in.readString();
        grayImg = in.readString();
        isPeriod = in.readInt();
        number = in.readInt();
        status = in.readString();
        lightDay = in.readString();
        validDay = in.readString();
        remark = in.readString();
        isShow = in.readInt();
        isInUse = in.readString();
    }

    /**
     * Android finds this public static field named CREATOR to rebuild items from a Parcel and to
     * allocate arrays of them.
     */
    public static final Creator<DecoratePackageVo> CREATOR = new Creator<DecoratePackageVo>() {
        @Override
        public DecoratePackageVo createFromParcel(Parcel in) {
            return new DecoratePackageVo(in);
        }

        @Override
        public DecoratePackageVo[] newArray(int size) {
            return new DecoratePackageVo[size];
        }
    };

    @Override
    public void parseJson(JSONObject jsonobject) {
        // A null argument keeps the previous values.
        if (jsonobject != null) {
            this.json = jsonobject;

            // The ints pass 0 as the default to getInt; the key letters follow field declaration
            // order from a to l.
            this.decorateId = this.getInt("a", 0);
            this.name = this.getString("b");
            this.lightenImg = this.getString("c");
            this.grayImg = this.getString("d");
            this.isPeriod = this.getInt("e", 0);
            this.number = this.getInt("f", 0);
            this.status = this.getString("g");
            this.lightDay = this.getString("h");
            this.validDay = this.getString("i");
            this.remark = this.getString("j");
            this.isShow = this.getInt("k", 0);
            this.isInUse = this.getString("l");
        }
    }

    @Override
    public JSONObject buildJson() {
        try {
            // Sends only the id, so decorateId 5 gives {"a":5}.
            json = new JSONObject();
            this.put("a", decorateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Sends the id and the in-use state, so decorateId 5 with isInUse "1" gives {"a":5,"l":"1"};
     * json is replaced, as in buildJson.
     */
    public JSONObject buildJson2InUse() {
        try {
            json = new JSONObject();
            this.put("a", decorateId);
            this.put("l",isInUse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    /*
     * 得到该类的简单类名称（小写）
     */
    @Override
    public String getShortName() {
        return DecoratePackageVo.class.getSimpleName().toLowerCase();
    }
    public int getDecorateId() {
        return decorateId;
    }

    public void setDecorateId(int decorateId) {
        this.decorateId = decorateId;
    }

    public String getName() {
        return name;
    }

    public String getLightenImg() {
        return lightenImg;
    }

    public String getGrayImg() {
        return grayImg;
    }

    public int getIsPeriod() {
        return isPeriod;
    }

    public int getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }

    public String getLightDay() {
        return lightDay;
    }

    public String getValidDay() {
        return validDay;
    }

    public String getRemark() {
        return remark;
    }

    public int getIsShow() {
        return isShow;
    }

    public String getIsInUse() {
        return isInUse;
    }

    public void setIsInUse(String isInUse) {
        this.isInUse = isInUse;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(decorateId);
        parcel.writeString(name);
        parcel.writeString(lightenImg);
        parcel.writeString(grayImg);
        parcel.writeInt(isPeriod);
        parcel.writeInt(number);
        parcel.writeString(status);
        parcel.writeString(lightDay);
        parcel.writeString(validDay);
        parcel.writeString(remark);
        parcel.writeInt(isShow);
        parcel.writeString(isInUse);
    }
}
