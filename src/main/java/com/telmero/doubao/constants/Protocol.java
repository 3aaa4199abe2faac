/*
 * Numeric request codes, written in hex.
 */
package com.telmero.doubao.constants;

public class Protocol {

	public static final int REG_MDN_REGISTER = 0x0001;
	public static final int REG_CHECK_MDN = 0x0002;
	public static final int SIGN_IN = 0x0015;
	public static final int SIGN_OUT = 0x0016;
	public static final int INFO_UPDATE = 0x000B;
	public static final int INFO_QUERY = 0x000C;
	public static final int SYNC_PUB = 0x0065;
	public static final int SYNC_BY_USER_INFO = 0x0066;
	public static final int SYNC_IMG = 0x0067;
	/**
	 * Has the same value as SYNC_BY_USER_INFO, so a comparison against either code matches both.
	 */
	public static final int QUERY_BY_USER_COLLECT = 0x0066;
	public static final int QUERY_BY_KEYWORD = 0x006f;
	// 获取页ID
	public static final int WEB_WIKI = 0x0079; // 搜索条目 wiki web service
	public static final int WEB_IMAGE = 0x007a; // 搜索图片
	public static final int GET_ARTICLE_BY_ID = 0x0083; // 由菜单获得id获得具体微信分享
}
