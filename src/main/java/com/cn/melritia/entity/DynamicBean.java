/*
 * Combines an anchor, a dynamic entry and its comment list, all parsed from one JSON object
 * through JsonUtil. The anchor is parsed from the whole object. The dynamic entry is parsed from
 * the string under "dynamicInfovo", and the comments from the list named "commentvo". buildJson
 * produces an empty object.
 */
package com.cn.melritia.entity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicBean extends JsonParseInterface {
    private Anchorinfo anchorinfo;
    private DynamicInfoVo dynamicInfoVo;
    private List<CommentVo>  commentVoList;


    public Anchorinfo getAnchorinfo() {
        return anchorinfo;
    }

    public void setAnchorinfo(Anchorinfo anchorinfo) {
        this.anchorinfo = anchorinfo;
    }



    public DynamicInfoVo getDynamicInfoVo() {
        return dynamicInfoVo;
    }

    public void setDynamicInfoVo(DynamicInfoVo dynamicInfoVo) {
        this.dynamicInfoVo = dynamicInfoVo;
    }

    public List<CommentVo> getCommentVoList() {
        return commentVoList;
    }

    public void setCommentVoList(List<CommentVo> commentVoList) {
        this.commentVoList = commentVoList;
    }


    /*
     * 得到该类的简单类名称（小写）
     */
    @Override
    public String getShortName() {
        return DynamicBean.class.getSimpleName().toLowerCase();
    }

    @Override
    public void parseJson(JSONObject jsonobject) {
        if (jsonobject != null) {
            this.json = jsonobject;

            // The whole JSON text is passed in, not a nested value.
            anchorinfo = (Anchorinfo)JsonUtil.parseJSonObject(Anchorinfo.class, jsonobject.toString());
            try {
                // org.json getString throws JSONException when "dynamicInfovo" is absent, and the
                // catch lets the comment list below still be parsed while dynamicInfoVo keeps its
                // earlier value.
                dynamicInfoVo = (DynamicInfoVo)JsonUtil.parseJSonObjectNotShortName(DynamicInfoVo.class, jsonobject.getString("dynamicInfovo"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The raw List cast turns off generic checking, so the element type depends on what
            // parseJSonList returns.
            commentVoList = (List)JsonUtil.parseJSonList(CommentVo.class, jsonobject.toString(), "commentvo");

        }
    }

    @Override
    public JSONObject buildJson() {
        try {
            // No fields are written, so the result is always {}.
            json = new JSONObject();



        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
