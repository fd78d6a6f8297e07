/*
 * Holds a code record that travels as a JSON object with single-letter keys, using the inherited
 * json field and the getString and put helpers of JsonParseInterface. parseJson reads keys a, b
 * and c into code, from and uuid. buildJson writes all five fields under keys a to e, and
 * buildJson2Code writes only a and c. Both builders replace the shared json field with a new
 * object, so the last one called decides what json holds.
 */
package com.cn.melritia.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Code extends JsonParseInterface {
	public String code;
	public String from;
	public String uuid;
	public String account;
	public String codeFromNewBinding;

	public Code() {
	}

	@Override
	public void parseJson(JSONObject jsonobject) {
		// A null argument returns at once and keeps the previous field values and json.
		if (jsonobject != null) {
			this.json = jsonobject;
			this.code = this.getString("a");
			this.from = this.getString("b");
			try {
				// Only the uuid read is wrapped in a try, so a failure here is printed and code
				// and from stay set.
				this.uuid = this.getString("c");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public org.json.JSONObject buildJson() {
		try {
			if (false) {
				throw (JSONException) null;
			}
			json = new org.json.JSONObject();
			this.put("a", code);
			this.put("b", from);
			this.put("c", uuid);
			this.put("d", account);
			this.put("e", codeFromNewBinding);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Sends only code and uuid, for example {"a":"123","c":"u1"}; from, account and
	 * codeFromNewBinding are left out.
	 */
	public org.json.JSONObject buildJson2Code() {
		try {
			if (false) {
				throw (JSONException) null;
			}
			json = new org.json.JSONObject();
			this.put("a", code);
			this.put("c", uuid);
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
		return Code.class.getSimpleName().toLowerCase();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
	
	public String getCodeFromNewBinding() {
		return codeFromNewBinding;
	}

	public void setCodeFromNewBinding(String codeFromNewBinding) {
		this.codeFromNewBinding = codeFromNewBinding;
	}

	@Override
	public String toString() {
		// Prints only code and from; code is quoted and from is not.
		return "Code{" +
				"code='" + code + '\'' +
				", from=" + from +
				'}';
	}

}
