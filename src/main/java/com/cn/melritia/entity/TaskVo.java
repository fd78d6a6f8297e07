/*
 * Describes one task record. parseJson copies sixteen keys, "a" through "p", into the public
 * fields in declaration order, with 0 as the fallback for the numeric ones. buildJson sends back
 * only the task id, gift type and isDynamic under those same keys. The fields are public, so
 * callers may read or set them directly.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskVo extends JsonParseInterface {
    // 任务ID
    public int taskId;
    // 任务名称
    public String taskName;
    // 任务奖励奖币
    public int gold;
    // ”1:未完成，2:已完成，3:已领取”
    public int status;
    // 积分任务开始时间
    public String beginTime;
    // 积分任务结束时间
    public String endTime;
    // 积分任务描述
    public String comment;
    // 积分任务领取奖励的人
    public String receiveUserId;
    // 积分任务领取奖励时间
    public String receiveTime;
    // 积分任务领取奖励描述
    public String receiveComment;
    // 是否领取（0：否，1：是）
    public String isReceive;
    // 是否完成（0：否，1：是）
    public String isFinish;
    // 任务类型
    public int taskType;
    // 奖品详细描述
    public String prizeDetail;
    // 1表示坚果
    public int giftType;
    // 0是立即到账、2是0点到账
    public int isDynamic;

    @Override
    public void parseJson(JSONObject result) {
        if (result == null) {
            return;
        }
        json = result;
        taskId = getInt("a", 0);
        taskName = getString("b");
        gold = getInt("c", 0);
        status = getInt("d", 0);
        beginTime = getString("e");
        endTime = getString("f");
        comment = getString("g");
        receiveUserId = getString("h");
        receiveTime = getString("i");
        receiveComment = getString("j");
        // isReceive and isFinish arrive as strings, unlike status, which is read as an int.
        isReceive = getString("k");
        isFinish = getString("l");
        taskType = getInt("m", 0);
        prizeDetail = getString("n");

        giftType = getInt("o", 0);
        isDynamic = getInt("p",0);
    }

    @Override
    public JSONObject buildJson() {
        try {
            // Replaces the inherited json, so a payload stored by parseJson is no longer reachable
            // through it. Keys "a", "o" and "p" match the ones parseJson reads, so a parsed task
            // sends back these three values unchanged.
            json = new JSONObject();
            put("a", taskId);
            put("o", giftType);
            put("p", isDynamic);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getShortName() {
        // Yields "taskvo".
        return TaskVo.class.getSimpleName().toLowerCase();
    }
}
