/*
 * Holds app-wide constant values: default row counts, a share app id, keys and values for stored
 * status fields, list row types, share content types, and an activity request and result code
 * pair.
 */
package com.telmero.doubao.constants;

public class Constants {
	// 产品常量
	public static final int DEFAULT_HOME_SHOW_ROW_NUM = 10;
	public static final int DEFAULT_MEDIA_SHOW_ROW_NUM = 10;
	public static final int DEFAULT_SEARCH_SHOW_ROW_NUM = 10;
	// 微信分享功能
	public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
	// 主状态
	public static final String MS_FIELD = "main_status"; // 主状态字段
	public static final String MS_PREPARE = "prepare"; // 备孕主状态
	public static final String MS_PRAGNANT = "pragnant"; // 孕期主状态
	public static final String MS_NEWBORN = "newborn"; // 宝宝主状态
	// 登录状态
	public static final String LS_FIELD = "login_status";
	public static final String LS_UNLOGIN = "0";
	public static final String LS_LOGIN = "1";
	// 注册状态
	public static final String AS_FIELD = "account_status";
	public static final String AS_UNSET_USER_INFO = "0";
	public static final String AS_SET_USER_INFO = "1";
	// 主页菜单ListView显示元素类型
	public static final int TYPE_UPDATE_BTN = -1;
	public static final int TYPE_NO_IMG = 0;
	public static final int TYPE_ONE_IMG = 1;
	public static final int TYPE_THREE_IMG = 2;
	public static final int TYPE_LARGE_IMG = 3;
	// 阅读详情界面分享内容类型
	public static final int TYPE_ARTICLE = 1;
	public static final int TYPE_MEDIA = 2;
	// 计算出生日期请求码
	public static final int REQ_CODE_CALC_DATE_OF_BIRTH = 1000;
	public static final int RES_CODE_CALC_DATE_OF_BIRTH = 1001;
}
