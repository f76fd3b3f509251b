/*
 * Gathers the app's fixed values in one place: account type codes, HTTP endpoint addresses, chat
 * key strings and ten numbered home codes. Every endpoint except the two extra roots is URL_ROOT
 * plus a path, so changing the server host means editing only the root strings. All fields are
 * static final constant expressions, so classes that read them take the values when they are built
 * and must be rebuilt after a change.
 */
package com.calrano.doctor.util;

public class Constant {
	/**
	 * Kept as one-character strings; any code checking an account's type has to compare against
	 * these exact values, and the two must stay distinct.
	 */
	public final static String USER_TYPE_D = "D";//医生注册类型
	public final static String USER_TYPE_U = "U";//用户注册类型

	/**
	 * Ends with a slash, so each endpoint below appends a bare path such as doctorLogin.do with no
	 * leading slash.
	 */
	public final static String URL_ROOT = "http://203.0.113.10:8080/dhServer/";
	/**
	 * Carries no port, unlike URL_ROOT and URL_IMG_ROOT, so addresses built on it use the HTTP
	 * default port.
	 */
	public final static String URL_ZH_ROOT = "http://203.0.113.10/";
	/**
	 * Unlike the other two roots this one has no trailing slash, so any path joined to it must
	 * begin with one.
	 */
	public final static String URL_IMG_ROOT = "http://203.0.113.10:8080";
	public final static String URL_VERSION_XIEYI = URL_ROOT + "xieyi.html";
	/**
	 * Points at an XML document rather than a .do path, so its response is read differently from
	 * the action endpoints around it.
	 */
	public final static String URL_CHECK_VERSION = URL_ROOT + "android_version.xml";//版本列表
	public final static String URL_DoctorLogin = URL_ROOT + "doctorLogin.do";
	public final static String URL_GET_ARTICLES = URL_ROOT + "get_ac_summary.do";// 名医讲堂获取所有文章
	public final static String URL_GET_ARTICLE_CONTENT = URL_ROOT + "get_ac_content.do";// 名医讲堂获取文章内容
	public final static String URL_GET_DATA_YM = URL_ROOT + "listVacmType.do";// 获取所有疫苗类型
	public final static String URL_GET_YSHENG = URL_ROOT + "get_sl_list.do";// 疫苗室获取源生信息
	public final static String URL_GET_YS_CONTENT = URL_ROOT+ "get_sl_content.do";// 源生详细信息
	public final static String URL_Login = URL_ROOT + "m_login.do";// 登陆
	public final static String URL_GET_BL_LIST = URL_ROOT + "listCases.do";// 疫苗室获取宝宝疫苗信息
	public final static String URL_NEW_CASE = URL_ROOT + "addCase.do";
	public final static String URL_CASE_ID = URL_ROOT + "newCaseId.do";
	public final static String URL_DEL_CASE = URL_ROOT + "deleteCase.do";
	public final static String URL_EDIT_CASE = URL_ROOT + "editUCase.do";
	public final static String URL_Search_User = URL_ROOT + "searchUser.do";
	public final static String URL_Search_UserFriend = URL_ROOT+ "searchUserFriend.do";
	public final static String URL_Register_User = URL_ROOT+ "registUser.do";
	public final static String URL_DoctorRegist = URL_ROOT+ "registDoctor.do";
	public final static String URL_changePasswd = URL_ROOT+ "changePasswd.do";//修改密码
	public final static String URL_findPasswd = URL_ROOT+ "findPasswd.do";//找回密码
	public final static String URL_UPDATE_PC = URL_ROOT+ "updatePC.do";//修改或者修改宝宝个人信息
	public final static String URL_FILE_UPLOAD = URL_ROOT + "uploadImgs.do";//上传图片
	public final static String URL_UPDATE_Avatar = URL_ROOT + "updateAvatar.do";//修改用户头像
	public final static String URL_UPDATE_Groupnanme = URL_ROOT+ "update_groupname.do";
	public final static String URL_Friends = URL_ROOT + "allFriends.do";
	public final static String URL_Friends_updateBeiZhu = URL_ROOT+ "updateFriendBeizhu.do";
	public final static String URL_ADD_LY = URL_ROOT + "addLy.do";//添加微聊
	public final static String URL_DEL_FJ = URL_ROOT + "deleteFujian.do";//删除朋友圈附件
	/**
	 * Appointment paths, here and in the block further down, share the yyp- prefix.
	 */
	public final static String URL_DEL_YUYUE = URL_ROOT + "yyp-deleteYy.do";//删除预约
	public final static String URL_EDIT_YUYUE = URL_ROOT + "yyp-editYy.do";//修改预约
	public final static String URL_EditLocation = URL_ROOT+ "dianPUDingWeiEdit.do";//修改店铺经纬度
	public final static String URL_GetLocation = URL_ROOT+ "dianPUDingWeiSelect.do";//获取店铺经纬度
	public final static String URL_UPDATE_Nick= URL_ROOT+"updateNick.do";
	public final static String URL_UPDATE_Sex= URL_ROOT+"updateSex.do";
	public final static String URL_UPDATE_SIGN= URL_ROOT+"updateSign.do";
	public final static String URL_DianpuList = URL_ROOT+"dianPuList.do";
	public final static String URL_DianpuInfo = URL_ROOT+"dianPuInfo.do";
	public final static String URL_ADD_PJ = URL_ROOT+"addNewPj.do";
	public final static String URL_GET_DP_MH = URL_ROOT+"dianPuInfoMH.do";
	public final static String URL_LIST_PJ = URL_ROOT+"searchPj.do";
	/**
	 * Ends with a slash so a photo file name can be appended directly; it is built on URL_ROOT,
	 * not on URL_IMG_ROOT.
	 */
	public final static String URL_Avatar = URL_ROOT + "photos/";
	public final static String URL_GET_TEBIES = URL_ROOT+ "searchArticleByCategory.do";//获取疫苗知识或者怀孕小帮手
	public final static String URL_GET_TB_CONTENT = URL_ROOT+ "searchArticleById.do";//获取文章内容
	public final static String URL_GET_GG = URL_ROOT+ "searchGgByPAT.do";//获取所有公告
	public final static String URL_GET_GG_CONTENT = URL_ROOT+ "searchGgByGgID.do";//获取公告具体内容
	/*市民必看*/
	public final static String URL_GET_QQ_LIST = URL_ROOT+ "listNews.do";//获取所有求疫情
	public final static String URL_GET_QQ_CONTENT = URL_ROOT+ "searchNewsById.do";//获取疫情信息
	/*预约*/
	public final static String URL_ADD_YUYUE = URL_ROOT+ "yyp-addYy.do";
	public final static String URL_LIST_YY_HZ = URL_ROOT+ "yyp-listYyForUser.do";
	public final static String URL_LIST_YY_DOC = URL_ROOT+ "yyp-listYyForDoc.do";
	public final static String URL_GET_YUYUE = URL_ROOT+ "yyp-listUserYyForDoc.do";//查询该用户的所有预约信息
	/*疫苗求助*/
	public final static String URL_QU_U_ADD = URL_ROOT+ "qiuzhu-addQiuzhu.do";
	public final static String URL_QU_U_DEL = URL_ROOT+ "qiuzhu-deleteQz.do";
	public final static String URL_QU_LIST_U = URL_ROOT+ "qiuzhu-listQiuzhuForUser.do";
	public final static String URL_QU_LIST_D = URL_ROOT+ "qiuzhu-listQiuzhuForDoc.do";
	public final static String URL_QU_ADD_IMG = URL_ROOT+ "qiuzhu-uploadImgs.do";//上传图片
	
	
	//消息常量
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String CHAT_ROBOT = "item_robots";
	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	
	/**
	 * Ten codes numbered 1 to 10 in order with no gaps; as int constant expressions they can serve
	 * as case labels in a switch.
	 */
	public static final int HOME_1 = 1;
	public static final int HOME_2 = 2;
	public static final int HOME_3 = 3;
	public static final int HOME_4 = 4;
	public static final int HOME_5 = 5;
	public static final int HOME_6 = 6;
	public static final int HOME_7 = 7;
	public static final int HOME_8 = 8;
	public static final int HOME_9 = 9;
	public static final int HOME_10 = 10;
}
