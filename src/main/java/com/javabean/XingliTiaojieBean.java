/*
 * One list item as three strings that never change. The constructor takes title, thumb and nid, in
 * the order both fragments read the JSON keys.
 */
package com.javabean;

/**
 * 心理反应列表的一项：标题、图片地址、文章id
 */
public class XingliTiaojieBean {

	private String title;
	private String thumb;
	private String nid;

	public XingliTiaojieBean(String title, String thumb, String nid) {
		this.title = title;
		this.thumb = thumb;
		this.nid = nid;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}

	public String getNid() {
		return nid;
	}
}
