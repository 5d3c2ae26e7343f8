/*
 * Adds no fields or behaviour to XingliTiaojieBean; Myfragment2 builds its list from this type.
 */
package com.javabean;

/**
 * 生理反应列表的一项：与心理反应的一项相同，标题、图片地址、文章id
 */
public class ShengtitiaojieBean extends XingliTiaojieBean {

	public ShengtitiaojieBean(String title, String thumb, String nid) {
		super(title, thumb, nid);
	}
}
