/*
 * Holds one broadcaster or user record and moves it between a JSON object with short letter keys,
 * a set of smaller JSON objects, and an Android Parcel. parseJson reads keys "a" through "a33"
 * into the fields. buildJson and each buildJson2 method create a new JSONObject, store it in the
 * inherited json field and return it, so the most recent build or parse call decides what that
 * field holds. The Parcel constructor and writeToParcel must move the fields in exactly the same
 * order. Nested decoration, car and guard lists pass through JsonUtil on the JSON side and through
 * Parcel lists on the Parcel side.
 */
package com.cn.melritia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.cn.nineshowslibrary.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Anchorinfo
 */
public class Anchorinfo extends JsonParseInterface implements Parcelable{

    /**用户id*/
    private String userId;

    /**房间id*/
    private String roomId;

    /**直播封面图*/
    private String showImg;

    /**用户昵称*/
    private String nickName;

    /**观众数量*/
    private int audienceCount;

    /**直播房间号*/
    private String code;

    /**排序使用*/
    private int index;

    /**直播介绍*/
    private String remark;

    /**直播状态*/
    private int status;

    /**用户是否关注*/
    private int attention;

    /**用户关注数*/
    private int attentionCount;

    /**用户性别*/
    private String sex;

    /**用户生日*/
    private String brithday;

    /**用户地址*/
    private String address;

    /**主播级别*/
    private String anchorLevel;

    /**用户头像*/
    private String icon;

    /**主播贡献*/
    private long sum;

    /**入房时间*/
    private String addTime;

    /**访问人数*/
    private int visitNum;

    /**送出礼物的金额*/
    private long gold;

    /**给用户的id*/
    private String toUserId;

    /**用户级别*/
    private String userLevel;

    /**互相关注数*/
    private int toAttentionCount;

    /** 省份*/
    private String province;

    /** 市*/
    private String city;

    /** 区*/
    private String district;

    /** 性别: int型 */
    private int sexInt;

    /** 用户是否装扮  */
    private String isDecorated;

    /** 获取送给单个主播的钻石总数  */
    private long spendGoldsCount;

    /** 主播级别对应图片的url  */
    private String levelImage;

    /** 主播级别名称  */
    private String levelTitle;

    /** 坐骑图片url  */
    private String carImage;

    /** 车id(用户) */
    private String carId;

    /** 星座 */
    private String constellatory;

    /** 是否被禁言 */
    private String isForbidSpeak;

    /** 人气,热度 */
    private long renqi;

    /** 是否女神装饰 */
    private String isGoddessDecorated;

    /** 用户经验 */
    private long userExp;

    /** 主播经验 */
    private long anchorExp;

    /** 下一等级用户级别分数 */
    private long nextLevelUserExp;

    /** 下一等级主播级别分数 */
    private long nextLevelAnchorExp;

    /** 装饰信息 */
    private List<DecoratePackageVo> decorateList;

    /** 坐骑列表 */
    private List<CarVo> carList;

    /** 判断直播类型音频、视频 */
    private String isVideo;

    /** 守护列表 */
    private List<GuardVo> guardList;

    /** 获取彩金数量 */
    private int prizeGold;

    /** 特殊身份标示 */
    private int specialType;

    /** 活动type 默认0 */
    private int actType;

    /** 活动左上角logo */
    private String leftLogoUrl;

    /** 主播贡献金额清零开关 */
    private int isAnchor;

    /** 主播的随记篇数  */
    private int diaryCount;

    /**主播直播模式*/
    private int anchorStyle;

    /**礼物包类型*/
    private int packageType;

    /**接受者id*/
    private String receiveUserId;

    /*** 人气点数 **/
    private long renqPoint;

    /*** 下一人气等级所需点数 **/
    private long nextRenqPoint;

    /*** 人气等级 **/
    private String renqLevel;

    /**
     * Strings and lists start as null and numbers as 0, so the object has content only after
     * parseJson or the setters fill it.
     */
    public Anchorinfo() {
    }

    /**
     * Called only from CREATOR. A Parcel stores no field names, so each value is read in the
     * position writeToParcel wrote it. Changing one side without the other moves every later value
     * onto the wrong field, or makes a readInt meet data written by writeLong.
     */
    private Anchorinfo(Parcel in) {
        userId = in.readString();
        roomId = in.readString();
        showImg = in.readString();
        nickName = in.readString();
        audienceCount = in.readInt();
        code = in.readString();
        index = in.readInt();
        remark = in.readString();
        status = in.readInt();
        attention = in.readInt();
        attentionCount = in.readInt();
        sex = in.readString();
        brithday = in.readString();
        address = in.readString();
        anchorLevel = in.readString();
        icon = in.readString();
        // sum, gold and the experience and point counts are longs, so readLong must match the
        // writeLong calls in writeToParcel.
        sum = in.readLong();
        addTime = in.readString();
        visitNum = in.readInt();
        gold = in.readLong();
        toUserId = in.readString();
        userLevel = in.readString();
        toAttentionCount = in.readInt();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        sexInt = in.readInt();
        isDecorated = in.readString();
        spendGoldsCount = in.readLong();
        levelImage = in.readString();
        levelTitle = in.readString();
        carImage = in.readString();
        carId = in.readString();
        constellatory = in.readString();
        isForbidSpeak = in.readString();
        renqi = in.readLong();
        isGoddessDecorated = in.readString();
        userExp = in.readLong();
        anchorExp = in.readLong();
        nextLevelUserExp = in.readLong();
        nextLevelAnchorExp = in.readLong();
        // readArrayList rebuilds the list that writeList stored and uses the DecoratePackageVo
        // class loader to recreate its elements; a list written as null comes back as null.
        decorateList = in.readArrayList(DecoratePackageVo.class.getClassLoader());
        carList = in.readArrayList(CarVo.class.getClassLoader());
        isVideo = in.readString();
        // Same pattern with the GuardVo class loader; its place between isVideo and prizeGold
        // mirrors writeToParcel.
        guardList = in.readArrayList(GuardVo.class.getClassLoader());
        prizeGold = in.readInt();
        specialType = in.readInt();
        actType = in.readInt();
        leftLogoUrl = in.readString();
        isAnchor = in.readInt();
        diaryCount = in.readInt();
        anchorStyle = in.readInt();
        // packageType and receiveUserId arrive only through the Parcel and their setters, because
        // parseJson does not read them.
        packageType = in.readInt();
        receiveUserId = in.readString();
        renqPoint = in.readLong();
        nextRenqPoint = in.readLong();
        renqLevel = in.readString();

    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public int getAudienceCount() {
        return audienceCount;
    }

    public void setAudienceCount(int audienceCount) {
        this.audienceCount = audienceCount;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    /**
     * Long value read from key "t" and sent back under the same key by buildJson.
     */
    public long getGold() {
        return gold;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public int getVisitNum() {
        return visitNum;
    }

    public void setVisitNum(int visitNum) {
        this.visitNum = visitNum;
    }

    public int getAttentionCount() {
        return attentionCount;
    }

    public void setAttentionCount(int attentionCount) {
        this.attentionCount = attentionCount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBrithday() {
        return brithday;
    }

    public void setBrithday(String brithday) {
        this.brithday = brithday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAnchorLevel() {
        return anchorLevel;
    }

    public void setAnchorLevel(String anchorLevel) {
        this.anchorLevel = anchorLevel;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getSum() {
        return sum;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getShowImg() {
        return showImg;
    }

    public void setShowImg(String showImg) {
        this.showImg = showImg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getToAttentionCount() {
        return toAttentionCount;
    }

    public void setToAttentionCount(int toAttentionCount) {
        this.toAttentionCount = toAttentionCount;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * Integer form of sex, read from key "a1". The string sex comes separately from key "l", and
     * nothing here keeps the two in step.
     */
    public int getSexInt() {
        return sexInt;
    }

    public String getIsDecorated() {
        return isDecorated;
    }

    public void setIsDecorated(String isDecorated) {
        this.isDecorated = isDecorated;
    }

    public String getLevelImage() {
        return levelImage;
    }

    public String getLevelTitle() {
        return levelTitle;
    }

    public String getCarId() {
        return carId;
    }

    public String getConstellatory() {
        return constellatory;
    }

    public String getIsForbidSpeak() {
        return isForbidSpeak;
    }

    public long getRenqi() {
        return renqi;
    }

    public String getIsGoddessDecorated() {
        return isGoddessDecorated;
    }

    public long getUserExp() {
        return userExp;
    }

    public long getAnchorExp() {
        return anchorExp;
    }

    public long getNextLevelUserExp() {
        return nextLevelUserExp;
    }

    public long getNextLevelAnchorExp() {
        return nextLevelAnchorExp;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this object. It is null until
     * parseJson or the Parcel sets it.
     */
    public List<DecoratePackageVo> getDecorateList() {
        return decorateList;
    }

    public List<CarVo> getCarList() {
        return carList;
    }

    public String getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(String isVideo) {
        this.isVideo = isVideo;
    }

    public List<GuardVo> getGuardList() {
        return guardList;
    }

    public int getPrizeGold() {
        return prizeGold;
    }

    public int getSpecialType() {
        return specialType;
    }

    public int getActType() {
        return actType;
    }

    public String getLeftLogoUrl() {
        return leftLogoUrl;
    }

    /**
     * Read from key "a26" in parseJson and written under the same key by buildJson2IsAnchor, so a
     * parsed value goes back out unchanged.
     */
    public int getIsAnchor() {
        return isAnchor;
    }

    public void setIsAnchor(int isAnchor) {
        this.isAnchor = isAnchor;
    }

    public int getDiaryCount() {
        return diaryCount;
    }

    public void setDiaryCount(int diaryCount) {
        this.diaryCount = diaryCount;
    }

    public int getAnchorStyle() {
        return anchorStyle;
    }

    public void setAnchorStyle(int anchorStyle) {
        this.anchorStyle = anchorStyle;
    }

    /**
     * Besides the Parcel, this is the only way the receiver is set. buildJson2GiftToGiveUser adds
     * it as "a30" only when it is not empty.
     */
    public void setReceiveUserId(String receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    /**
     * Sent as "a29" by buildJson2PackageType; parseJson never overwrites it.
     */
    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    /**
     * Read from "a31". Together with getNextRenqPoint ("a32") it gives the current points and the
     * points needed for the next grade after renqLevel ("a33").
     */
    public long getRenqPoint() {
        return renqPoint;
    }

    public long getNextRenqPoint() {
        return nextRenqPoint;
    }

    public String getRenqLevel() {
        return renqLevel;
    }

    /**
     * Lowercases the simple name of the runtime class, giving "anchorinfo" here. Because
     * getClass() is used, a subclass would report its own name instead.
     */
    @Override
    public String getShortName() {
        return this.getClass().getSimpleName().toLowerCase();
    }

    /**
     * Writes only the first 26 fields, under keys "a" to "z", so nothing read from "a1" onward is
     * sent back. It replaces the inherited json field.
     */
    @Override
    public JSONObject buildJson() {
        try {
            json = new JSONObject();
            json.put("a",userId);
            json.put("b",roomId);
            json.put("c",showImg);
            json.put("d",nickName);
            json.put("e",audienceCount);
            json.put("f",code);
            json.put("g",index);
            json.put("h",remark);
            json.put("i",status);
            json.put("j",attention);
            json.put("k",attentionCount);
            json.put("l",sex);
            json.put("m",brithday);
            // Concatenating with an empty string turns a null address into the text "null", so key
            // "n" is always present. The other string keys are left out of the object when their
            // value is null.
            json.put("n",""+address);
            json.put("o",anchorLevel);
            json.put("p",icon);
            json.put("q",sum);
            json.put("r",addTime);
            json.put("s",visitNum);
            json.put("t",gold);
            json.put("u",toUserId);
            json.put("v",userLevel);
            json.put("w",toAttentionCount);
            json.put("x",province);
            json.put("y",city);
            json.put("z",district);
        } catch (Exception e) {
            // Errors are printed and swallowed, and the caller gets whatever the json field holds
            // at that point, which may be partly filled.
            e.printStackTrace();
        }
        return json;
    }
    /**关注添加へ*/
    public JSONObject buildJson2Attention(){
        // Carries only the user id and the follow flag, under the same keys "a" and "j" that
        // buildJson and parseJson use for those fields.
        try {
            json = new JSONObject();
            json.put("a",userId);
            json.put("j",attention);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**车库へ*/
    public JSONObject buildJson2Carport() {
        // Same keys as buildJson2Gift plus "o", where anchorLevel is sent as the string it was
        // received as.
        try {
            json = new JSONObject();
            json.put("a",userId);
            json.put("b",roomId);
            json.put("o",anchorLevel);//主播等级，用于车库查询
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**检查入房时间へ*/
    public JSONObject buildJson2CheckInBrowse() {
        // Pairs user and room with addTime under "r". addTime stays the string parseJson received
        // and is never parsed as a time.
        try {
            json = new JSONObject();
            json.put("a",userId);
            json.put("b",roomId);
            json.put("r",addTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**贡献榜へ*/
    public JSONObject buildJson2Contribute() {
        // Keyed on the room alone; buildJson2RoomID builds the same one-key object.
        try {
            json = new JSONObject();
            json.put("b",roomId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**get Info へ*/
    public JSONObject buildJson2GetInfo() {
        // Only the user id, under "a".
        try {
            json = new JSONObject();
            json.put("a",userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**gift へ*/
    public JSONObject buildJson2Gift() {
        // Same content as the first two keys of buildJson2GiftToGiveUser, which is what that
        // method returns when no receiver is set.
        try {
            json = new JSONObject();
            json.put("a",userId);
            json.put("b",roomId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**送给某人へ*/
    public JSONObject buildJson2GiftToGiveUser() {
        try {
            json = new JSONObject();
            json.put("a",userId);
            json.put("b",roomId);
            // StringUtils.isEmpty decides whether the optional receiver is added. With no receiver
            // set, the result matches buildJson2Gift. parseJson does not read "a30".
            if(!StringUtils.isEmpty(receiveUserId))json.put("a30",receiveUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**boolean isAnchor へ*/
    public JSONObject buildJson2IsAnchor() {
        try {
            json = new JSONObject();
            json.put("a26",isAnchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**直播类型へ*/
    public JSONObject buildJson2LiveType() {
        try {
            json = new JSONObject();
            // "a28" is the key parseJson reads anchorStyle from.
            json.put("a28",anchorStyle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**礼物包类型へ*/
    public JSONObject buildJson2PackageType() {
        try {
            json = new JSONObject();
            // Single-key object; packageType is 0 unless the setter or the Parcel gave it a value.
            json.put("a29",packageType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**to roomid へ*/
    public JSONObject buildJson2RoomID() {
        try {
            json = new JSONObject();
            json.put("b",roomId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**search へ*/
    public JSONObject buildJson2Search() {
        try {
            json = new JSONObject();
            // Carries the room number code under "f" as its only value, not roomId.
            json.put("f",code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void parseJson(JSONObject jobj) {
        // A null argument leaves every field and json as they were. Otherwise the object is stored
        // first, because the inherited getString, getInt and getLong take only a key. Numeric
        // reads pass 0 as their second argument. Keys "a2", "a24", "a29" and "a30" are not read.
        // Example: {"a":"12","e":30} sets userId to "12" and audienceCount to 30.
        if (jobj != null) {
            this.json = jobj;
            userId = getString("a");
            roomId = getString("b");
            showImg = getString("c");
            nickName = getString("d");
            audienceCount = getInt("e",0);
            code = getString("f");
            index = getInt("g",0);
            remark = getString("h");
            status= getInt("i",0);
            attention= getInt("j",0);
            attentionCount= getInt("k",0);
            sex = getString("l");
            brithday = getString("m");
            address = getString("n");
            anchorLevel = getString("o");
            icon = getString("p");
            // sum and gold use getLong to match their long fields; the int counts around them use
            // getInt.
            sum = getLong("q",0);
            addTime = getString("r");
            visitNum = getInt("s",0);
            gold = getLong("t",0);
            toUserId = getString("u");
            userLevel = getString("v");
            toAttentionCount = getInt("w",0);
            province = getString("x");
            city = getString("y");
            district = getString("z");
            sexInt = getInt("a1",0);
            isDecorated = getString("a3");
            spendGoldsCount = getLong("a4",0);
            levelImage = getString("a5");
            levelTitle = getString("a6");
            carImage = getString("a7");
            carId = getString("a8");
            constellatory = getString("a9");
            isForbidSpeak = getString("a10");
            renqi = getLong("a11",0);
            isGoddessDecorated = getString("a12");
            userExp = getLong("a13",0);
            anchorExp = getLong("a14",0);
            nextLevelUserExp = getLong("a15",0);
            nextLevelAnchorExp = getLong("a16",0);
            // Each list is parsed from the whole object turned back into text, plus its key
            // ("a17", "a18", "a20"), so the object is serialized three times. The cast through raw
            // List sets the element type without any check on the elements at runtime.
            decorateList = (List<DecoratePackageVo>) (List) JsonUtil.parseJSonList(DecoratePackageVo.class,json.toString(),"a17");
            carList = (List<CarVo>) (List) JsonUtil.parseJSonList(CarVo.class,json.toString(),"a18");
            isVideo = getString("a19");
            guardList = (List<GuardVo>) (List) JsonUtil.parseJSonList(GuardVo.class,json.toString(),"a20");
            prizeGold = getInt("a21",0);
            specialType = getInt("a22",0);
            actType = getInt("a23",0);
            leftLogoUrl = getString("a25");
            isAnchor = getInt("a26",0);
            diaryCount = getInt("a27",0);
            anchorStyle = getInt("a28",0);
            renqPoint = getLong("a31",0);
            nextRenqPoint = getLong("a32",0);
            renqLevel = getString("a33");
        }
    }

    /**
     * Shows only the first seventeen fields, up to sum. addTime, the lists and all later fields do
     * not appear.
     */
    @Override
    public String toString() {
        return "Anchorinfo{" +
                "userId='" + userId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", showImg='" + showImg + '\'' +
                ", nickName='" + nickName + '\'' +
                ", audienceCount=" + audienceCount +
                ", code='" + code + '\'' +
                ", index=" + index +
                ", remark='" + remark + '\'' +
                ", status=" + status +
                ", attention=" + attention +
                ", attentionCount=" + attentionCount +
                ", sex='" + sex + '\'' +
                ", brithday='" + brithday + '\'' +
                ", address='" + address + '\'' +
                ", anchorLevel='" + anchorLevel + '\'' +
                ", icon='" + icon + '\'' +
                ", sum=" + sum +
                '}';
    }

    // 实现Parcelable接口
    public static final Parcelable.Creator<Anchorinfo> CREATOR = new Creator<Anchorinfo>() {
        // Delegates to the private Parcel constructor. The field must stay public, static and
        // named CREATOR for Android to rebuild this type from a Parcel.
        @Override
        public Anchorinfo createFromParcel(Parcel source) {
            return new Anchorinfo(source);
        }

        @Override
        public Anchorinfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, for use when a Parcel reads arrays
            // of this type.
            return new Anchorinfo[size];
        }
    };
    /**
     * 0 means the written data contains no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the layout that the Parcel constructor reads back. Strings and lists
     * may be null, and the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(roomId);
        dest.writeString(showImg);
        dest.writeString(nickName);
        dest.writeInt(audienceCount);
        dest.writeString(code);
        dest.writeInt(index);
        dest.writeString(remark);
        dest.writeInt(status);
        dest.writeInt(attention);
        dest.writeInt(attentionCount);
        dest.writeString(sex);
        dest.writeString(brithday);
        dest.writeString(address);
        dest.writeString(anchorLevel);
        dest.writeString(icon);
        dest.writeLong(sum);
        dest.writeString(addTime);
        dest.writeInt(visitNum);
        dest.writeLong(gold);
        dest.writeString(toUserId);
        dest.writeString(userLevel);
        dest.writeInt(toAttentionCount);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeInt(sexInt);
        dest.writeString(isDecorated);
        dest.writeLong(spendGoldsCount);
        dest.writeString(levelImage);
        dest.writeString(levelTitle);
        dest.writeString(carImage);
        dest.writeString(carId);
        dest.writeString(constellatory);
        dest.writeString(isForbidSpeak);
        dest.writeLong(renqi);
        dest.writeString(isGoddessDecorated);
        dest.writeLong(userExp);
        dest.writeLong(anchorExp);
        dest.writeLong(nextLevelUserExp);
        dest.writeLong(nextLevelAnchorExp);
        // writeList writes each element by its runtime type, so DecoratePackageVo, CarVo and
        // GuardVo elements must be types a Parcel can write, such as Parcelable.
        dest.writeList(decorateList);
        dest.writeList(carList);
        dest.writeString(isVideo);
        dest.writeList(guardList);
        dest.writeInt(prizeGold);
        dest.writeInt(specialType);
        dest.writeInt(actType);
        dest.writeString(leftLogoUrl);
        dest.writeInt(isAnchor);
        dest.writeInt(diaryCount);
        dest.writeInt(anchorStyle);
        dest.writeInt(packageType);
        dest.writeString(receiveUserId);
        dest.writeLong(renqPoint);
        dest.writeLong(nextRenqPoint);
        dest.writeString(renqLevel);
    }
}
