/*
 * One item of a list as three strings set once in the constructor. Note the order: image address,
 * text, nid.
 */
package com.javabean;

/**
 * 放松列表的一项：图片地址、标题、文章id
 */
public class FangSongbean {

	private String img1;
	private String txt;
	private String nid;

	public FangSongbean(String img1, String txt, String nid) {
		this.img1 = img1;
		this.txt = txt;
		this.nid = nid;
	}

	public String getImg1() {
		return img1;
	}

	public String getTxt() {
		return txt;
	}

	public String getNid() {
		return nid;
	}
}
