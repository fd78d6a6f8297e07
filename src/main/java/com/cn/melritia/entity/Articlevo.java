/*
 * Reads an article's title, content and url from keys "a", "b" and "c" of a JSON object; building
 * JSON is not supported, since buildJson returns null.
 */
package com.cn.melritia.entity;

import org.json.JSONObject;

public class Articlevo extends JsonParseInterface {

	private String title;
	private String content;
	private String url;
	
	 
	@Override
	public JSONObject buildJson() {
		return null;
	}
	public String getContent() {
		return content;
	}
	@Override
	public String getShortName() {
		return "articlevo";
	}
	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void parseJson(JSONObject json) {
		// A null argument leaves the fields as they were.
		if(json!=null){
			this.json = json;
			title=getString("a");
			content=getString("b");			
			url=getString("c");
		}
	}
}
