/*
 * Holds the app's shared constants: web-service endpoint URLs, request parameter names, field keys
 * in the server's XML responses, label-and-key tables for the detail screens, and arrays of
 * Android resource ids. Each endpoint is built by joining HTTP, a host constant, a service path
 * and a method name. These are compile-time constants, so the Java compiler copies their values
 * into every class that reads them. A change to a host or path therefore only reaches callers that
 * are recompiled.
 */
package com.synero.zfbz.util;

import com.synero.zfbz.R;

/**
 * 字符串标志
 * 
 * 
 */
public interface Tag {

	/**
	 * Scheme prefix for every composed URL below; the host constants carry no scheme of their own.
	 */
	public static final String HTTP = "https://";
	//外网地址
	public static final String IP = "app.service.example";
	/**
	 * Service path placed after IP. It starts with a slash, and so does each method name below, so
	 * the concatenation needs no separators.
	 */
	public static final String WS_LINK = "/BzfAppWebService/AppWebService.asmx";

	/**
	 * Each endpoint is HTTP + IP + WS_LINK + "/MethodName", so changing IP or WS_LINK moves all
	 * endpoints built this way together.
	 */
	public static final String GETAPPVERSION = HTTP + IP + WS_LINK + "/GetAppVersion";
	public static final String GETUSERINFO = HTTP + IP + WS_LINK + "/GetUserInfo";
	public static final String GETNEWS = HTTP + IP + WS_LINK + "/GetPublicInfoDetail";
	public static final String GETGZFINFO = HTTP + IP + WS_LINK + "/GetGzfInfo";
	public static final String GETALLOWCEDETAIL = HTTP + IP + WS_LINK + "/GetAllowceDetail";
	public static final String GETGZFBT = HTTP + IP + WS_LINK + "/GetGzfBt";
	public static final String GETSTATUSINFO = HTTP + IP + WS_LINK + "/GetStatusInfo";
	public static final String DOSIGN = HTTP + IP + WS_LINK + "/Checkpassword";
	public static final String RESETPASSWORD = HTTP + IP + WS_LINK + "/Resetpassword";
	public static final String GETAPPLYINFO = HTTP + IP + WS_LINK + "/GetApplyInfo";
	public static final String GETALLOWNCEINFO = HTTP + IP + WS_LINK + "/GetAllownceInfo";
	public static final String GETXJFLIST = HTTP + IP + WS_LINK + "/GetXjfList";
	public static final String ALTERPASSWORD = HTTP + IP + WS_LINK + "/AlterPassWord";
	public static final String ALTERPASSWORDNOINIT = HTTP + IP + WS_LINK + "/AlterPassWordNoInit";
	public static final String INITPASSWORDSEND = HTTP + IP + WS_LINK + "/initPassWordSend";
	public static final String GETNOLOGSTATUSINFO = HTTP + IP + WS_LINK + "/GetNoLogStatusInfo";
	/**
	 * Written as one literal rather than composed from HTTP, XJFIP and WS_LINK2, so changing those
	 * constants leaves this endpoint as it is.
	 */
	public static final String GETALLXJFPROJECT = "https://projects.service.example/BZF/api/ProjectService.asmx/GetAllXJFProject";
	// 信息发布接口
	public static final String GETNEWSLIST = HTTP + IP + WS_LINK + "/GetPublicInfoList";
	// 信息发布修改时间
	public static final String GETNEWSTIME = HTTP + IP + WS_LINK + "/GetPublicInfoTime";
	//连接地址2
	public static final String WS_LINK2 = "/BZF/api/ProjectService.asmx";
	/**
	 * GETBULLETIN is built on XJFIP, while GETBULLETINDETAIL and GETXFJPROJECTDETAIL use XJFIP2.
	 * The two hold the same host, but changing one moves only its own endpoints.
	 */
	public static final String XJFIP = "projects.service.example";
	public static final String XJFIP2 = "projects.service.example";
	//公告接口
	public static final String GETBULLETIN = HTTP + XJFIP + WS_LINK2+"/GetBulletin";
	//公告详情接口
	public static final String GETBULLETINDETAIL = HTTP + XJFIP2 + WS_LINK2+"/GetBulletinDetail";
	/**
	 * A parameter name rather than a URL, although it sits among the endpoint constants.
	 */
	public static final String PROJECTID = "projectID";
	//查询限价房项目详情
	public static final String GETXFJPROJECTDETAIL = HTTP + XJFIP2 + WS_LINK2+"/GetXFJProjectDetail";
	//========XML中字段========
	public static final String ROWS = "rows";
	/**
	 * From here the values are element or field names in service responses and must match the
	 * server's spelling and case exactly. This is why pairs such as TITLE and TITLE2, or MEMO and
	 * MEMO2, differ only in case.
	 */
	public static final String GS = "GS";
	public static final String ITEM = "item";
	public static final String FAMILY = "family";
	public static final String FAMINFO = "FamInfo";
	public static final String FAMHOUINFO = "FamHouInfo";
	public static final String CARINFO = "CarInfo";
	public static final String GUARANTEE = "Guarantee";
	public static final String INCOMEINFO = "InComeInfo";
	public static final String NEWS = "news";
	public static final String DEPINFO = "depinfo";
	public static final String DEP_NAME = "DEP_NAME";
	public static final String AREA = "Area";
	public static final String LANDNAME = "LandName";
	public static final String PATH = "Path";
	public static final String REGINFO = "RegInfo";
	public static final String STANDARDNAME = "StandardName";
	public static final String ALLOWNCEINFO = "AllownceInfo";
	public static final String CREDITINFO = "creditinfo";
	public static final String REGLIST = "reglist";
	public static final String XJFLIST = "xjflist";
	public static final String CREATETIME = "CREATETIME";
	public static final String TITLE = "title";
	public static final String ID = "ID";
	public static final String STATUS = "status";
	/**
	 * STATUS_TITLE and NO_DATA share the value "-1", so comparing a string against one of them
	 * cannot tell it apart from the other.
	 */
	public static final String STATUS_FAIL = "0";
	public static final String STATUS_SUC = "1";
	public static final String STATUS_TITLE = "-1";
	public static final String STATE_LOGIN="in";
	public static final String STATE_LOGOUT="out";
	public static final String LOGINMSG = "loginMSG";
	public static final String LOGSTATE = "state";
	public static final String NO_DATA = "-1";
	public static final String LOCAL = "local";
	public static final String MEMO = "memo";
	public static final String CONTENT = "CONTENT";
	public static final String MT = "MODIFYTIME";
	public static final String MEMO2 = "MEMO";
	public static final String REMARK = "REMARK";
	public static final String TITLE2 = "TITLE";
	public static final String ISREAD = "ISREAD";
	public static final String HAVENEW = "havenew";
	public static final String CONTROLNAME = "CONTROLNAME";
	public static final String TYPE_NAME = "TYPE_NAME";
	public static final String ERROR="error";
	public static final String END="end";
	public static final String SYSMSG_STR = "系统信息";
	/**
	 * Holds the same value as TYPE_NAME, so either constant reads the same field.
	 */
	public static final String TN = "TYPE_NAME";
	public static final String TN_0 = "法律法规";
	public static final String TN_1 = "信息发布";
	//零散信息类型
	public static final String TN_USER="用户信息";
	public static final String PUBLISH_DATE = "PUBLISH_DATE";
	public static final String PUBLISH_NAME = "publish_name";
	public static final String USER = "user";
	// 登录界面信息
	public static final String TYPE = "type";
	public static final String REMPWD = "rempwd";
	public static final String USER_ID = "userid";
	public static final String TOKEN = "token";
	// 信息发布页
	public static final String INTEND = "intEnd";
	public static final String INTSTART = "intStart";
	public static final String NEWS_TYPE = "strContent_Type";
	//page
	public static final String START = "start";
	public static final int  PAGE_LOADSIZE= 10000;
	public static final int  PAGE_APPENDSIZE= 5;
	//系统信息切换
	public static final int TYPE_ZCWD =0;
	/**
	 * The type values run from 0 at TYPE_ZCWD to 5 here, with none repeated, so a new type needs a
	 * value not already taken.
	 */
	public static final int TYPE_XXFB =1;
	public static final int TYPE_REGISTER =2;
	public static final int TYPE_FORGET =3;
	public static final int TYPE_CREDIT =4;
	public static final int TYPE_CHANGE =5;
	//公告title
	public static final String FILE_TITLE = "FILE_TITLE";
	//剩余空余数目
	public static final String LEFT_NUMBER = "left_number";
	/**
	 * Nine titles that match, index by index, the nine raw resources in FAKE_FILENAMES, so the
	 * text for title i is resource i. Adding or removing an entry in one array needs the same
	 * change at the same position in the other.
	 */
	public static final String[] FAKE_TITLES = { "公共租赁住房管理办法", "国务院办公厅关于保障性安居工程建设...",
			"关于加快发展公共租赁住房的指导意见", "经济适用住房管理办法", "财政部关于印发《廉租住房保障资金管...",
			"建设部 发展改革委 监察部 财政部 国土...", "国家发展改革委、建设部关于印发《城...",
			"城镇最低收入家庭廉租住房管理办法", "城镇廉租住房管理办法" };

	public static final int[] FAKE_FILENAMES = { R.raw.news_0, R.raw.news_1,
			R.raw.news_2, R.raw.news_3, R.raw.news_4, R.raw.news_5,
			R.raw.news_6, R.raw.news_7, R.raw.news_8 };

	public static final String GETSTAMP = HTTP + IP + WS_LINK + "/GetStamp";
	public static final String GETCREDITLIST = HTTP + IP + WS_LINK + "/GetCreditList";
	public static final String GETCREDITDETAIL = HTTP + IP + WS_LINK + "/GetCreditDetail";
	public static final String GETDEPLIST = HTTP + IP + WS_LINK + "/GetDepList";
	/**
	 * Six step names. STEP_NAMES2 reuses the first three and ends with a fourth name of its own,
	 * giving a four-entry sequence.
	 */
	public static final String[] STEP_NAMES = { "初审", "收入财产核查", "审核", "待发证",
			"已完成申请", "已注销" };
	public static final String[] STEP_NAMES2 = { "初审", "收入财产核查", "审核", "发证" };
	public static final int STEP_STRCOUNT = 36;
	public static final String STEPSTATUS = "STEPSTATUS";
	public static final String STEPSTATUS2 = "stepstatus";
	public static final String USERINFO = "userinfo";
	public static final String VARUSERID = "varUserID";
	/**
	 * USERNAME and USERREALNAME hold the same key, so both read the same applicant field.
	 */
	public static final String USERNAME = "APPLYER";
	public static final String USERREALNAME = "APPLYER";
	// 给出的身份证号码
	public static final String STRIDCARD = "strIDCard";
	public static final String USERID = "USERID";
	public static final String STRUSERID = "strUserId";
	public static final String STRPASSWORD = "strPassWord";
	public static final String STRMOBILE = "strMobile";
	/**
	 * Parameter names such as STRID2 and STRID differ only in the case of the final letters; each
	 * must match the service method's parameter exactly.
	 */
	public static final String STRID2 = "strID";
	public static final String STRREGISTERNUM = "strRegisterNum";
	public static final String STRVERCODE = "strVerCode";
	public static final String STRID = "strId";
	public static final String STRTYPE = "strType";
	public static final String STROLDPASSWORD = "strOldPassWord";
	public static final String STREQUIPNO = "strEquipNo";
	public static final String STRNEWPASSWORD = "strNewPassWord";
	public static final String STRISFORGET = "strIsForget";
	public static final String STRDISTNAME = "strDistName";
	public static final String STRSTREETNAME = "strStreetName";
	//格标题
	public static final String[][] REGINFO_ = {
			{ "编号", "VARREGISTERNUM" }, { "审批时间", "VARCHECKTIME" },
			{ "类型", "VARTYPE" }, { "开户行", "VARBANK" },
			{ "银行卡号", "VARBANKACCOUNT" }, { "状态", "VARISALLOWNCE" },
			{ "补贴开始日期", "VARPTSTIME" }, { "补贴结束日期", "VARPTETIME" },
			{ "最近发贴时间", "VARLASTALLOWNCE" } };
	/**
	 * Each row is {column header, field key}, the same two-column layout as REGINFO_ above.
	 */
	public static final String[][] ALLOWNCEINFO_ = {
			{ "月份", "YMDATE" }, { "金额(元)", "MONEY" },
			{ "发放状态", "ISSUCCESS" } };
	/**
	 * Field keys only, with no labels, unlike the two-column tables around it.
	 */
	public static final String[] FAMINFO_ = { "APPLYER", "IDCARD18", "RELATION" };
	/**
	 * Rows of {label, field key, unit}, with units such as ㎡; XXINFO_, CARINFO_ and GSINFO_ below
	 * use the same three-column layout.
	 */
	public static final String[][] FAMHOUINFO_ = {
			{ "地址", "ADDRESS", "" }, { "认定面积", "IDENTIFIEDAREA", "㎡" },
			{ "产权人", "USERNAME", "" } };
	public static final String[][] XXINFO_ = { { "销许号", "license", "" },
			{ "销售面积", "buildarea", "㎡" }, { "坐落位置", "houseaddr", "" } };
	public static final String[][] CARINFO_ = { { "车辆", "BRAND", "" },
			{ "排气量", "EXHAUST_VOLUME", "cc" },
			{ "认定价值", "RDJZ", "元" }, };
	public static final String[][] GSINFO_ = {
			{ "企业名称", "BUSINESS_TITLE", "" },
			{ "私营企业", "BUSINESS_TYPE", "" },
			{ "注册资金", "MONEY", "万元" },
			{ "注册时间", "CHECK_TIME", "" },
			{ "认定价值", "RDJZ", "元" }, };
	/**
	 * Same three-column layout, but the first and third labels begin with "@" instead of being
	 * display text.
	 */
	public static final String[][] INCOMEINFO_ = {
			{ "@VARINCOME", "NUMINCOME", "元" },
			{ "户籍地址", "PERMANENT_ADDRESS", "" },
			{ "@VARAVGAREA", "NUMAVGAREA", "㎡" }, };
	/**
	 * A one-entry array whose index 0 is the network-connection-failure message.
	 */
	public static final String[] SYS_MSG = { "网络连接失败!" };
	public static final String[][] FAMILY_DETAIL = {
			{ "申请状态", "VARALLOWNCESTATUS" },
			{ "补贴金额", "VARALLOWNCE" },
			{ "最近发贴日期", "VARLASTALLOWNCE" },
			{ "下次年审日期", "VARNEXTANNUAL" }};
	
	/**
	 * Rows of {option label, code}. The first row is a prompt with code "-1", and every other row
	 * has code "1", so only the row position tells the real types apart.
	 */
	public static final String[][] SQ_TYPE = {{ "请选择保障类型", "-1" }, 
		{ "廉租房实物配租补贴", "1" },
		{ "廉租住房租房补贴", "1" },
		{ "经济租赁房租房补贴", "1" },
		{ "限价商品房", "1" },
		{ "公共租赁住房", "1" } };
	/**
	 * Five upper-case keys kept in a fixed order.
	 */
	public static final String[] USER_TIMES = {
		"FAMINFO", 
		"APPLYSTATUS", 
		"ALLOWNCESTATUS",
		"CREDITSTATUS",
		"MAINTIMESTAMP" };

	/**
	 * Rows of {drawable id, string id}: the first pairs dot2 with changepwd, the second pairs dot1
	 * with logout.
	 */
	public static final int[][] RIGHTVIEW_INDEX = { {
			R.drawable.dot2, R.string.changepwd },
			{ R.drawable.dot1, R.string.logout } };
	// 保存用户登陆信息到SP
	public static final String[] SP_ARR={"user","family","Guarantee","news","family_gzf","family_xjf"};
}
