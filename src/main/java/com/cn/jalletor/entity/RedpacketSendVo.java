/*
 * Holds one sent red packet and converts it to and from JSON whose keys are the single letters a
 * through l. Key i carries the list of received packets. fromJson and toJson use the same key for
 * each field.
 */
package com.cn.jalletor.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedpacketSendVo {

    public String id;

    public String type; //类型

    public String title;    //红包标题

    public String createTime;   //创建时间

    public String expireTime;   //过期时间

    public String amount;   //总金额

    public String count;    //总个数

    public String message;  //留言

    public String status;   //状态

    public List<RedpacketReceiveVo> receiveList;    //已领取列表

    public String remark;   //备注

    public String updateTime;   //更新时间


    public static RedpacketSendVo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        // optString yields an empty string for a missing key, so absent text fields become ""
        // rather than null.
        RedpacketSendVo userBean = new RedpacketSendVo();
        userBean.id = json.optString("a");
        userBean.title = json.optString("b");
        userBean.amount = json.optString("c");
        userBean.count = json.optString("d");
        userBean.type = json.optString("e");
        userBean.message = json.optString("f");
        userBean.createTime = json.optString("g");
        userBean.status = json.optString("h");

        try {
            JSONArray array = json.optJSONArray("i");
            // The list is created before the null check, so receiveList is non-null after fromJson
            // even when key i is absent. Each entry is whatever RedpacketReceiveVo.fromJson
            // returns for that element.
            userBean.receiveList = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    RedpacketReceiveVo receiveVo = RedpacketReceiveVo.fromJson(array.optJSONObject(i));
                    userBean.receiveList.add(receiveVo);
                }
            }
        } catch (Exception e) {
            // A failure while reading the list keeps the entries added so far, and parsing goes on
            // with j, k and l.
            e.printStackTrace();
        }

        userBean.expireTime = json.optString("j");
        userBean.updateTime = json.optString("k");
        userBean.remark = json.optString("l");

        return userBean;
    }


    /**
     * The lowercased simple class name, "redpacketsendvo".
     */
    public static String typeKey() {
        return RedpacketSendVo.class.getSimpleName().toLowerCase();
    }

    /**
     * 转成json
     **/
    public JSONObject toJson() {
        // The object is created before any put, so on a JSONException the method returns the
        // fields written so far rather than null.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("a", id);
            json.put("b", title);
            json.put("c", amount);
            json.put("d", count);
            json.put("e", type);
            json.put("f", message);
            json.put("g", createTime);
            json.put("h", status);

            // "i" is written only when receiveList is non-null, as the array of objects fromJson reads.
            if (receiveList != null) {
                JSONArray array = new JSONArray();
                for (RedpacketReceiveVo receiveVo : receiveList) {
                    // Null entries are written as null slots, so list positions are kept.
                    array.put(receiveVo != null ? receiveVo.toJson() : null);
                }
                json.put("i", array);
            }

            json.put("j", expireTime);
            json.put("k", updateTime);
            json.put("l", remark);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

}
