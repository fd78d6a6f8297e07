/*
 * Holds paging info (total count, page number and page size) as strings under keys a, b and c.
 * buildJson sends all three, and buildJson2 sends only b and c, leaving out the total. parseJson
 * reads the same three keys back.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

/**
 * 分页信息
 * */
public class Page extends JsonParseInterface {
    private String count;//总数
    private String pageNum;//当前页
    private String pagelimit;//每页数量

    /**
     * Each call makes a new json object; any Exception is printed and the object is still
     * returned.
     */
    public JSONObject buildJson(){
        try {
            json = new JSONObject();
            json.put("a", count);
            json.put("b", pageNum);
            json.put("c", pagelimit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject buildJson2(){
        try {
            // Same as buildJson without a: pageNum "2" and pagelimit "20" give {"b":"2","c":"20"}.
            json = new JSONObject();
            json.put("b", pageNum);
            json.put("c", pagelimit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getShortName() {
        // getClass() gives "page" here, or a subclass's own lowercased name.
        return this.getClass().getSimpleName().toLowerCase();
    }

    /**解析分页*/
    @Override
    public void parseJson(JSONObject json) {
        if (json != null){
            this.json = json;
            // All three are read with getString, so numeric values are not converted and no
            // default of 0 applies.
            count = getString("a");
            pageNum = getString("b");
            pagelimit = getString("c");
        }

    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getPagelimit() {
        return pagelimit;
    }

    public void setPagelimit(String pagelimit) {
        this.pagelimit = pagelimit;
    }

    @Override
    public String toString() {
        return "Page{" +
                "count='" + count + '\'' +
                ", pageNum='" + pageNum + '\'' +
                ", pagelimit='" + pagelimit + '\'' +
                '}';
    }
}
