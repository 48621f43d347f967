/*
 * Builds the client's server addresses by appending a path to URL_HEADER, so the host is set in
 * one place; some paths also carry a query string or String.format placeholders. URL_HEADER is a
 * compile-time constant and each field is a literal concatenation, so every field is itself a
 * constant that Java inlines into the classes reading it, and those classes need recompiling when
 * the host changes. Many operations come as a /client/ and an /article/ address with the same
 * tail, and several fields hold identical strings.
 */
package com.belvarel.xnote.finals;

public class UrlFinals {

	/**
	 * Scheme and host only, with no trailing slash; every path below starts with a slash, so each
	 * joined string has exactly one slash between host and path.
	 */
	public static final String URL_HEADER = "http://dev.notes-server.example";

	/* 首页 begin */

	/** splash开屏页 网页 */
	public static final String SPLASH_URL_STR = URL_HEADER
			+ "/client/application-config/list";

	/**
	 * Carries no format placeholders, unlike the image and article addresses next to it, so it
	 * needs no String.format arguments.
	 */
	public static final String SPLASH_TEXT_URL_STR = URL_HEADER
			+ "/conf/guang/magazine_text.json";

	/** splash开屏页 图片 */
	public static final String SPLASH_IMAGE_URL_STR = URL_HEADER
			+ "/img/%1$d/%2$d.jpg";

	/** splash开屏页 文章 */
	public static final String SPLASH_ARTICLE_URL_STR = URL_HEADER
			+ "/art/v1/%1$d/%2$d.json";

	/** 图片地址 */
	public static final String IMAGE_URL_STR = URL_HEADER
			+ "/img/save/%1$d/%2$d.jpg";

	/** 头像地址 */
	public static final String HEADER_IMAGE_URL_STR = URL_HEADER
			+ "/avt/%1$s/%2$d/%3$d.jpg";

	/** 图文内容 */
	public static final String NOTE_CONTENT_STR = URL_HEADER
			+ "/art/save/%1$d/%2$d_content.json";

	/**
	 * Deleting a note goes to the /article/ tree, while most of the list reads below use /client/
	 * paths.
	 */
	public static final String DELETE_NOTE_URL = URL_HEADER
			+ "/article/article-save/delete";

	/* 发现页 begin */

	public static final String COMMUNITY_NOTE_HIDE_URL_STR = URL_HEADER
			+ "/article/community/hideArticle";
	/**
	 * Setting a community note on top and hiding it are separate paths under /article/community/.
	 */
	public static final String COMMUNITY_NOTE_SETTOP_URL_STR = URL_HEADER
			+ "/article/community/topArticle";
	public static final String GET_NEARBY_COMMUNITY_URL_STR = URL_HEADER
			+ "/client/community/find";

	public static final String GET_COMMUNITY_INFO_URL_STR = URL_HEADER
			+ "/client/community/info";

	/**
	 * Same string as USER_NOTE_LIST_URL, CHOOSEN_NOTE_LIST_URL, LASTED_NOTE_LIST_URL,
	 * ALL_NOTE_LIST_URL and NOTE_SUMMARY_LIST_URL; whatever tells these lists apart has to travel
	 * with the request, not in the address.
	 */
	public static final String GET_COMMUNITY_NOTES_URL_STR = URL_HEADER
			+ "/client/article-save/list";

	/** 登录 */
	public static final String LOGIN_URL = URL_HEADER + "/login/membership";

	/** 登出 */
	public static final String LOGOUT_URL = URL_HEADER + "/logout/app";

	/** 验证 */
	public static final String CHECK_URL = URL_HEADER + "/login/check";

	/* 发现页 end */

	/* 收纳盒 begin */
	public static final String USER_NOTE_LIST_URL = URL_HEADER
			+ "/client/article-save/list";

	/**
	 * Same tail as USER_NOTE_LIST_URL but under /article/ instead of /client/;
	 * GET_BEACONS_NOTE_LIST_STR holds this exact string too.
	 */
	public static final String SELF_NOTE_LIST_URL = URL_HEADER
			+ "/article/article-save/list";

	/** 精选 */
	public static final String CHOOSEN_NOTE_LIST_URL = URL_HEADER
			+ "/client/article-save/list";

	/** 最新 */
	public static final String LASTED_NOTE_LIST_URL = URL_HEADER
			+ "/client/article-save/list";

	/** 全部笔记 */
	public static final String ALL_NOTE_LIST_URL = URL_HEADER
			+ "/client/article-save/list";

	/** 获取笔记摘要列表 */
	public static final String NOTE_SUMMARY_LIST_URL = URL_HEADER
			+ "/client/article-save/list";

	public static final String UPLOAD_NOTE_URL = URL_HEADER
			+ "/article/article-save/create";
	public static final String UPDATE_NOTE_URL = URL_HEADER
			+ "/article/article-save/update";
	/* 上传图片地址 */
	public static final String UPLOAD_PHOTO_URL = URL_HEADER
			+ "/media/image-save/save";

	/**
	 * Posts to the /statis/ tree, which also holds the browse counts, activation, install,
	 * feedback and debug addresses.
	 */
	public static final String REPORT_URL = URL_HEADER + "/statis/report/save";

	/* 我关注的笔记 begin */
	public static final String USER_LIKED_NOTES_LIST_URL = URL_HEADER
			+ "/article/article-save-like/list?cmd=self";

	/**
	 * ANONY_ fields use /client/ paths and their partners /article/ paths with the same tail, so a
	 * like check or like action has two addresses to choose between.
	 */
	public static final String ANONY_SEARCH_NOTE_LIKE_URL = URL_HEADER
			+ "/client/article-save-like/check";

	public static final String SEARCH_NOTE_LIKE_URL = URL_HEADER
			+ "/article/article-save-like/check";
	public static final String LIKE_URL = URL_HEADER
			+ "/article/article-save-like/like";
	public static final String ANONY_LIKE_URL = URL_HEADER
			+ "/client/article-save-like/like";
	/* 我关注的笔记 end */

	/* 笔记评论 begin */

	public static final String COMMENT_URL = URL_HEADER
			+ "/article/article-save-comment/comment";

	/** 笔记评论列表URL */
	public static final String COMMENT_LIST_URL = URL_HEADER
			+ "/client/article-save-comment/list";

	/** 笔记赞列表URL */
	public static final String LIKE_LIST_URL = URL_HEADER
			+ "/client/article-save-like/list";

	/* 笔记评论 end */

	public static final String COMMUNITY_LIKE_LIST_URL_STR = URL_HEADER
			+ "/client/community-like/list";

	/**
	 * Community likes follow the same /article/ versus /client/ split as note likes.
	 */
	public static final String SEARCH_COMMUNITY_LIKE_URL = URL_HEADER
			+ "/article/community-like/check";

	public static final String ANONY_SEARCH_COMMUNITY_LIKE_URL = URL_HEADER
			+ "/client/community-like/check";

	public static final String COMMUNITY_LIKE_URL_STR = URL_HEADER
			+ "/article/community-like/like";

	public static final String ANONY_COMMUNITY_LIKE_URL_STR = URL_HEADER
			+ "/client/community-like/like";

	/**
	 * Comment listing is under /client/, while posting and deleting a community comment are under
	 * /article/.
	 */
	public static final String COMMUNITY_COMMENT_LIST_URL_STR = URL_HEADER
			+ "/client/community-comment/list";

	public static final String COMMUNITY_COMMENT_URL_STR = URL_HEADER
			+ "/article/community-comment/comment";

	public static final String COMMUNITY_DELETE_COMMENT_URL_STR = URL_HEADER
			+ "/article/community-comment/delete";

	/**
	 * CREATE_COMMUNITY_URL_STR and EDIT_COMMUNITY_URL_STR are the same string, so creating and
	 * editing a community share one address.
	 */
	public static final String CREATE_COMMUNITY_URL_STR = URL_HEADER
			+ "/article/community/edit";

	public static final String EDIT_COMMUNITY_URL_STR = URL_HEADER
			+ "/article/community/edit";

	/**
	 * Lists communities from the /article/ tree, unlike GET_NEARBY_COMMUNITY_URL_STR, which
	 * queries /client/community/find.
	 */
	public static final String GET_CREATE_COMMUNITY_URL_STR = URL_HEADER
			+ "/article/community/list";

	/* 收纳盒 end */

	/* 预发布概览界面 begin */

	public static final String COMMENT_DELETE_URL = URL_HEADER
			+ "/article/article-save-comment/delete";

	/* 广场 begin */

	public static final String SHIELD_USER_LIST_URL = URL_HEADER
			+ "/membership/black/list";

	/**
	 * Adding and removing a blocked user share the /membership/black/ prefix with
	 * SHIELD_USER_LIST_URL.
	 */
	public static final String SHIELD_USER_ADD_URL = URL_HEADER
			+ "/membership/black/add";

	public static final String SHIELD_USER_DELETE_URL = URL_HEADER
			+ "/membership/black/delete";

	/**
	 * Looks up another member, as opposed to the /membership/self/ paths further down.
	 */
	public static final String OTHER_USER_INFO_GET_URL = URL_HEADER
			+ "/membership/other/info";

	public static final String ACTIVITY_URL_STR = URL_HEADER
			+ "/client/activity/url";

	/**
	 * This and PUBLIC_NUM_AUTHOR_FINISH_STR end in .html, so they address pages rather than the
	 * extensionless paths around them.
	 */
	public static final String PUBLIC_NUM_AUTHOR_START_STR = URL_HEADER
			+ "/weixin/open/start.html";

	public static final String PUBLIC_NUM_AUTHOR_FINISH_STR = URL_HEADER
			+ "/weixin/open/authorize.html";

	public static final String PUBLIC_NUM_ACTIVATE_STR = URL_HEADER
			+ "/weixin/open-account/activate";

	public static final String PUBLIC_NUM_AUTHOR_LIST_STR = URL_HEADER
			+ "/weixin/open-account/list";

	public static final String IMAGE_TEXT_LIST_STR = URL_HEADER
			+ "/weixin/article-save-news/list";

	public static final String PUBLIC_NUM_CHECK_STATUS_STR = URL_HEADER
			+ "/weixin/article-save-news/check";

	/**
	 * SEND_SINGLE_IMAGE_TEXT_STR and SEND_MUTI_IMAGE_TEXT_STR hold the same string; single versus
	 * multiple sending cannot be told from the address.
	 */
	public static final String SEND_SINGLE_IMAGE_TEXT_STR = URL_HEADER
			+ "/weixin/article-save-news/send";

	public static final String SEND_MUTI_IMAGE_TEXT_STR = URL_HEADER
			+ "/weixin/article-save-news/send";

	public static final String PUBLIC_NUM_DELETE_STR = URL_HEADER
			+ "/weixin/open-account/delete";

	public static final String USER_MESSAGE_LIST_URL = URL_HEADER
			+ "/membership/self/message";

	/**
	 * Fetching user info lives under /login/, not under /membership/self/ like the matching update
	 * and avatar addresses.
	 */
	public static final String USER_INFO_GET_URL = URL_HEADER
			+ "/login/employee/guang";

	public static final String USER_INFO_UPDATE_URL = URL_HEADER
			+ "/membership/self/update";

	public static final String UPLOAD_HEADER_PHOTO_URL = URL_HEADER
			+ "/membership/self/avatar";
	/* 广场 end */

	/* 预发布概览界面 end */

	public static final String REGIST_URL = URL_HEADER
			+ "/register/membership";

	/**
	 * Same path as LOGIN_URL with a query string already attached, so further parameters must be
	 * joined with & rather than ?.
	 */
	public static final String PRE_LOGIN_URL = URL_HEADER
			+ "/login/membership?company=guang";

	public static final String PRE_REGIST_URL = URL_HEADER
			+ "/register/membership?company=guang";

	public static final String REGIST_VERIFY_URL = URL_HEADER
			+ "/register/verify";

	public static final String CHANGE_PWD_STR = URL_HEADER
			+ "/membership/self/password";

	/**
	 * RESET_PWD_VERIFY_STR, CHECK_PWD_VERIFY_CODE_STR and RESET_PWD_STR share /reset-password/ and
	 * end in send, check and set.
	 */
	public static final String RESET_PWD_VERIFY_STR = URL_HEADER
			+ "/reset-password/send";

	public static final String RESET_PWD_STR = URL_HEADER
			+ "/reset-password/set";

	/**
	 * BIND_PHONE_STR addresses the mobile check path and BIND_PHONE_VERIFY_STR the mobile update
	 * path; wire each step by its path, not by its field name.
	 */
	public static final String BIND_PHONE_STR = URL_HEADER
			+ "/membership/mobile/check";

	public static final String BIND_PHONE_VERIFY_STR = URL_HEADER
			+ "/membership/mobile/update";

	public static final String CHECK_PWD_VERIFY_CODE_STR = URL_HEADER
			+ "/reset-password/check";

	/**
	 * Registering and reading attendance share /membership/attendance/, and the points read sits
	 * beside them under /membership/point/.
	 */
	public static final String SIGNIN_STR = URL_HEADER
			+ "/membership/attendance/register";

	public static final String GET_SELF_SIGNIN_STATE_STR = URL_HEADER
			+ "/membership/attendance/get";

	public static final String GET_SELF_GUANG_POINT_STR = URL_HEADER
			+ "/membership/point/get";

	/**
	 * Coupon discovery is a /client/ path, while coupon management uses /goods/coupon/ and
	 * per-user coupon actions use /goods/user-coupon/.
	 */
	public static final String GET_COUPON_LIST_STR = URL_HEADER
			+ "/client/coupon/find";

	public static final String GET_USER_COUPON_LIST_STR = URL_HEADER
			+ "/goods/user-coupon/list";

	public static final String GET_CREATE_COUPON_LIST_STR = URL_HEADER
			+ "/goods/coupon/list";

	public static final String CREATE_COUPON_STR = URL_HEADER
			+ "/goods/coupon/new";

	public static final String GET_COUPON_INFO_STR = URL_HEADER
			+ "/goods/coupon/info";

	public static final String RECEIVE_COUPON_STR = URL_HEADER
			+ "/goods/user-coupon/receive";

	/**
	 * Exchange maps to the user-coupon get path, not to a path named exchange.
	 */
	public static final String EXCHANGE_COUPON_STR = URL_HEADER
			+ "/goods/user-coupon/get";

	public static final String SEND_COUPON_STR = URL_HEADER
			+ "/goods/user-coupon/send";

	/**
	 * Using a coupon maps to consume; the recall address below is the unsend twin of
	 * SEND_COUPON_STR.
	 */
	public static final String USE_COUPON_STR = URL_HEADER
			+ "/goods/user-coupon/consume";

	/** 收回优惠券 */
	public static final String RECALL_COUPON_STR = URL_HEADER
			+ "/goods/user-coupon/unsend";

	/** 上线 */
	public static final String ONLINE_COUPON_STR = URL_HEADER
			+ "/goods/coupon/online";

	/** 下线 */
	public static final String OFFLINE_COUPON_STR = URL_HEADER
			+ "/goods/coupon/offline";

	/** 修改券 */
	public static final String CHANGE_COUPON_STR = URL_HEADER
			+ "/goods/coupon/update";

	/** 我的关注 begin */

	/** 商家 begin */
	/** 我的关注商家列表 begin */
	public static final String BUSINESS_LIST_URL = URL_HEADER
			+ "/client/business/list";

	/**
	 * Carries its company_code query in the constant, so appended parameters need & rather than ?.
	 */
	public static final String BANNER_LIST_URL = URL_HEADER
			+ "/client/banner/list?company_code=guang";

	/**
	 * GET_BEACON_LIST_BY_GPS_STR and GET_BEACON_LIST_BY_KEYWORD_STR are the same string; the
	 * search mode must come from the request data.
	 */
	public static final String GET_BEACON_LIST_BY_GPS_STR = URL_HEADER
			+ "/client/beacon/list";

	public static final String GET_BEACON_LIST_BY_KEYWORD_STR = URL_HEADER
			+ "/client/beacon/list";

	/** 搜索 */
	public static final String SEARCH_BEACON_LIST_STR = URL_HEADER
			+ "/client/beacon/info";

	/** 笔记分享 */
	public static final String SHARE_URL = URL_HEADER
			+ "/art/share/xnote.html?id=";

	/** 优惠券分享 */
	public static final String COUPON_SHARE_URL = URL_HEADER
			+ "/art/share/coupon.html?base_id=";

	/** 赠送 */
	public static final String PRESENT_URL = URL_HEADER
			+ "/art/share/present.html?coupon_code=%1$s&coupon_id=%2$d&user_name=%3$s";

	/** 推荐 begin */
	public static final String FRIENDS_INVITE_URL = URL_HEADER
			+ "/client/invite-register/index?company_code=guang&id=";

	/**
	 * Points at a static image under /img/, not at an API call.
	 */
	public static final String FRIENDS_INVITE_ICO_URL = URL_HEADER
			+ "/img/share/invite-register-top.jpg";

	/** 推荐 end */

	/** 我的签到 begin */

	public static final String SIGN_BEACON_LIST_URL = URL_HEADER
			+ "/client/beacon/attendanceCheck";

	public static final String GET_BEACONS_NOTE_LIST_STR = URL_HEADER
			+ "/article/article-save/list";

	/**
	 * Binds beacons to a note through /article/, while attaching, detaching, updating and listing
	 * beacon devices use /device/beacon/.
	 */
	public static final String NOTE_BEACON_LIST_BIND_STR = URL_HEADER
			+ "/article/article-save-beacon/bind";

	public static final String BEACON_BIND_STR = URL_HEADER
			+ "/device/beacon/attach";

	public static final String BEACON_UNBIND_STR = URL_HEADER
			+ "/device/beacon/detach";

	public static final String BEACON_UPDATE_STR = URL_HEADER
			+ "/device/beacon/update";

	public static final String GET_SELF_BEACON_LIST_STR = URL_HEADER
			+ "/device/beacon/list";

	/** webapp 的 统计 begin */
	public static final String COUPON_COUNT_BROWSE_URL = URL_HEADER
			+ "/statis/read/coupon";

	/**
	 * Browse counts for coupons, communities and notes each have their own /statis/read/ path.
	 */
	public static final String COMMUNITY_COUNT_BROWSE_URL = URL_HEADER
			+ "/statis/read/community";

	public static final String NOTE_COUNT_BROWSE_URL = URL_HEADER
			+ "/statis/read/articleSave";

	/** 应用最开始 注册激活 begin */

	public static final String COUNT_ACTIVATION_URL = URL_HEADER
			+ "/statis/mobile/register";

	/** 应用最开始 安装激活率 begin */

	public static final String COUNT_INSTALL_URL = URL_HEADER
			+ "/statis/mobile/install";

	/** 用户反馈 上传 begin */

	public static final String FEEDBACK_URL = URL_HEADER
			+ "/statis/feedback/save";

	/**
	 * Debug reports share the /statis/ tree with feedback and install counts.
	 */
	public static final String BUG_SAVE_URL = URL_HEADER + "/statis/debug/save";

}
