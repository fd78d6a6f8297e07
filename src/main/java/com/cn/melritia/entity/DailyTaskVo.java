/*
 * Holds one daily task record filled from JSON keys a to g. The two counts and the task id are
 * read as ints with 0 passed as the default. buildJson sends back only the task id, under key b.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyTaskVo extends JsonParseInterface {
    private String taskName;
    private int taskId;
    private int requireCount;//完成该任务需要的次数或者需要任务额度
    private int reallyCount;//实际完成的次数
    /**
     * Kept as a string, not parsed into a boolean.
     */
    private String isReceives;
    private String test;//任务描述
    private String imgUrl;

    public DailyTaskVo() {
    }

    @Override
    public void parseJson(JSONObject jsonobject) {
        // A null argument keeps the earlier values and json.
        if (jsonobject != null) {
            this.json = jsonobject;

            this.taskName = this.getString("a");
            // The three numeric fields pass 0 as the default argument to getInt.
            this.taskId = this.getInt("b", 0);
            this.requireCount = this.getInt("c", 0);
            this.reallyCount = this.getInt("d", 0);
            this.isReceives = this.getString("e");
            this.test = this.getString("f");
            this.imgUrl = this.getString("g");
        }
    }

    @Override
    public JSONObject buildJson() {
        try {
            json = new JSONObject();
            this.put("b", taskId);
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
        return DailyTaskVo.class.getSimpleName().toLowerCase();
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getRequireCount() {
        return requireCount;
    }

    public void setRequireCount(int requireCount) {
        this.requireCount = requireCount;
    }

    public int getReallyCount() {
        return reallyCount;
    }

    public void setReallyCount(int reallyCount) {
        this.reallyCount = reallyCount;
    }

    public String getIsReceives() {
        return isReceives;
    }

    public void setIsReceives(String isReceives) {
        this.isReceives = isReceives;
    }

    public String getTest() {
        return test;
    }

    public void setTest(String test) {
        this.test = test;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
