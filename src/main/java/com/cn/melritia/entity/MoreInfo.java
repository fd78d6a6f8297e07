/*
 * A plain public pair of a name and an int resImage, set through the constructor.
 */
package com.cn.melritia.entity;

public class MoreInfo {
	public String name;
	public int resImage;

	public MoreInfo(String name, int resImage) {
		this.name = name;
		this.resImage = resImage;
	}
}
