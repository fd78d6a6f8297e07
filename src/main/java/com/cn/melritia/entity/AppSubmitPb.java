/*
 * Collects a contact, a description, content and a diagnosis result through setters, and buildJson
 * writes them under keys "a" to "d" of a new JSONObject. parseJson only keeps the given object and
 * reads no fields back.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSubmitPb extends JsonParseInterface {
    private String contact;
    private String description;
    private String content;
    private String diagnosisResult;

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDiagnosisResult(String diagnosisResult) {
        this.diagnosisResult = diagnosisResult;
    }

    @Override
    public String getShortName() {
        return AppSubmitPb.class.getSimpleName().toLowerCase();
    }

    @Override
    public JSONObject buildJson()  {
        // Writes through the inherited put helper rather than JSONObject.put directly. If it
        // throws, the error is printed and the partly filled json is returned.
        try {
            json = new JSONObject();
            put("a",contact);
            put("b",description);
            put("c",content);
            put("d",diagnosisResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void parseJson(JSONObject jobj) {
        // The four fields keep their set values; only json is replaced, and a null argument
        // changes nothing.
        if (jobj != null) {
            this.json = jobj;
        }
    }

    @Override
    public String toString() {
        return "AppSubmitPb{" +
                "contact='" + contact + '\'' +
                ", description='" + description + '\'' +
                ", content='" + content + '\'' +
                ", diagnosisResult='" + diagnosisResult + '\'' +
                '}';
    }
}
