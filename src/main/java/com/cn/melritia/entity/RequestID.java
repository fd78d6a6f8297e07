/*
 * Holds the identifiers that the client's requests use, as string constants, along with a few
 * slash-prefixed page paths and one absolute download link. Most IDs are a capital letter followed
 * by digits, in the families U, G, C, P, D, M and F. The class has no methods or instance state
 * and only supplies values to other code. Nothing here checks that two constants differ, so each
 * new value has to be compared by hand against every existing one.
 */
package com.cn.melritia.entity;

/**
 * @Description: 常量类 操作ID
 */
public class RequestID {

	/**
	 * The G activity IDs are not declared in numeric order (G32, G31, G29, G27, G22 here, with G15
	 * and G6 much further down). Before adding a G value, check it against every G constant in the
	 * class, not just its neighbours.
	 */
	public static final String ID_ACT_PINK_LADY = "G32";//进入粉红佳人
	public static final String ID_ACT_BOAT_FESTIVAL = "G31";//进入端午美人鱼
	public static final String ID_ACT_ANNIVERSARY = "G29";//进入主播告白周年
	public static final String ID_SAVE_ANCHOR_DATA = "G27";//主播告白 请求主播告白成熟度
	public static final String ID_RUN_LOVE = "G22";//撒狗粮
	/**
	 * These are static final String literals, so Java copies the value into each class that reads
	 * them. A changed value takes effect only in callers that are recompiled.
	 */
	public static final String ID_LOGIN = "U1";	//	登录
	public static final String ID_REGIST_LOGIN = "U2";	//	注册
	public static final String ID_LOGOUT = "U3";//退出
	public static final String ID_GET_CODE_2EMAIL = "U4";	//	发送邮箱验证码
	public static final String ID_GET_CODE_2PHONE = "U17Clone";	//	发送手机验证码
	public static final String ID_FORGERY_LOGIN = "U6";	//	试玩登录
	public static final String ID_ATTENTION_LIST = "U7";	//	关注列表
	public static final String ID_CONCERN_OR_CANCEL = "U8";	//	关注或取消关注
	public static final String ID_GIVE_GIFT = "U9";	//	赠送礼物
	public static final String ID_GET_USERINFO = "U10";	//	获取我的信息
	public static final String ID_EDIT_USERINFO = "U11";	//	修改用户信息
	public static final String ID_FEEDBACK = "U14";	//	上传反馈信息
	public static final String ID_ROOM_ONLINE_INFO = "U15";	//	聊天室人在线信息
	public static final String ID_ROOM_JOIN_EXIT = "U16";	//	加入或退出直播间
	public static final String ID_GET_CONTRIBUTE_FOR_ROOM = "U18";	//	获取多个直播间的贡献值
	public static final String ID_QUERY_FREE_GIFT = "U19";	//	查询免费礼物剩余个数
	public static final String ID_CHANGE_FREE_GIFT = "U20";	//	免费礼物兑换
	public static final String ID_UPLOAD_EMAIL_NUMBER = "U21";	//	充值邮箱号
	public static final String ID_SET_NEWPASSWORD = "U22";	//	修改新密码
	public static final String ID_GIVE_FREE_GIFT = "U24";	//	赠送免费礼物
	/**
	 * The U values in this block jump from U24 to U91 and then to U48, so declaration order says
	 * nothing about the numbers.
	 */
	public static final String ID_CHANGE_PW = "U91";	//	修改密码
	public static final String ID_GET_CHECKIN_GIFT = "U48";	//	领取签到礼物

	public static final String ID_REQUEST_DAILYTASK_INFO = "U77";	//	获取每日任务信息
	public static final String ID_REQUEST_GETGIFT = "U78";	//	领取礼物
	public static final String ID_SHARE_RECORD = "U80";	//	分享记录
	public static final String ID_FIRST_BINDING_EMAIL = "U87"; //首次绑定(即未绑定手机号、邮箱，首次绑定邮箱)
	public static final String ID_SYS_AUTO_LOGIN = "U88";//系统自动登录
	/**
	 * U50 is declared apart from U48, its check-in counterpart above; related IDs are not always
	 * next to each other.
	 */
	public static final String ID_GET_CHECKIN_INFO = "U50"; //	获取签到信息
	public static final String ID_GET_MITAO_PLAN = "U52"; //	购买秘桃购买计划

	public static final String ID_GIFT_KNAPSACK = "U84";//道具背包
	public static final String ID_QUERY_BINDING = "U85";//查询已绑定的账号
	public static final String ID_RESET_BINDING = "U86";//解除认证-解除原来账号的认证
	public static final String ID_GET_OBTAIN_MEDAL = "U89";//获得勋章
	public static final String ID_WEAR_MEDAL = "U90";//佩戴解除勋章
	//用户篇end--------------
	//房间篇-------------------
	public static final String ID_ROB_PARK = "U58";//抢车位（即购买车位）
	public static final String ID_HOUSE_MANAGE = "U59";//房间管理
	/**
	 * This constant sits under the room heading but carries the C prefix. The section headings
	 * group constants by topic, not by ID letter.
	 */
	public static final String ID_GAG_ROOM = "C14";	//	禁言直播间发言
	public static final String ID_QUERY_PARK = "U57";//停车场车位查询 
	public static final String ID_QUERY_MISSION = "U62";//查询任务信息
	public static final String ID_RECEIVER_MISSION_MONEY = "U63";//领取任务结果
	public static final String ID_SEND_HORN = "U61";//发送喇叭
	public static final String ID_GET_GOLD = "U66";//领取领宝箱里的钥匙
	public static final String ID_GET_BACKPACK = "U64";//获取背包详情
	/**
	 * U39 is also under the room heading, while the other binding IDs (U82, U85 to U87) are spread
	 * over both sections.
	 */
	public static final String ID_BINDING_PHONE = "U39";//绑定手机
	public static final String ID_CHECK_BINDING_PHONE = "U82";//修改号码时验证绑定
	/**
	 * The P family is declared only here: P5 for the order query and P1, P3 and P10 for placing
	 * orders. No other P values appear in the class.
	 */
	public static final String ID_CHECK_ORDERINFO = "P5";	//	查询订单信息
	public static final String ID_PAY_ORDER_ALIPAY = "P1";	//	支付宝下单
	public static final String ID_PAY_ORDER_PAYECO = "P3";	//	易联下单
	public static final String ID_PAY_ORDER_WECHAT = "P10";	//	微信下单

	//房间篇end---------------------

	//安卓 手机专用
	public static final String ID_APP_IS_FORBID = "C38"; //安卓手机安全节点屏蔽接口
	//主页分区列表
	public static final String ID_LIVE_TYPE = "C37";
	//推荐主播直播列表
	public static final String ID_ANCHOR_LIST_ = "C1";
	//冷门主播直播列表
	public static final String ID_OFFBEAT_LIVE_LIST = "C39";




	public static final String ID_SIGN_RECEVICE_MSG = "M2";	//	个推注册
	public static final String ID_GET_ANCHOR_INFO = "C5";	//	根据账号或昵称查询出主播
	public static final String ID_SEARCH = "C2";	//	高级搜索主播
	public static final String ID_GET_HISTORY = "C3";	//	获取历史观看主播

	public static final String ID_QUERY_MALL_CAR = "U43";	//	商城车库
	public static final String ID_QUERY_INUSE_CAR = "U42";	//	查询在用车
	public static final String ID_PAY_CAR = "U44";	//	购买车
	public static final String ID_USE_CAR = "U46";	//	使用车
	public static final String ID_CANCEL_CAR = "U56";	//	取消使用车
	public static final String ID_QUERY_MY_CAR = "U47";	//	我的车库
	public static final String ID_GIVE_CAR = "U45";	//	赠送车
	public static final String ID_REMOVAL_MITAO_PLAN = "U53";	//	取消秘桃计划
	/**
	 * This constant has the same description as ID_HIT_EGG (G6) but a different value. Keep the
	 * two apart when wiring up a request.
	 */
	public static final String ID_NEW_HIT_EGG = "G15";	//	砸金蛋
	public static final String ID_GET_CHRISTMAS_TREE = "G11";	//	选择吊牌
	public static final String ID_PICK_CHRISTMAS_TREE = "G12";	//	选择吊牌后领取圣诞树
	public static final String ID_GET_GAME_PEACH = "G4";	//	获取管理员游戏
	public static final String ID_PICK_GAME_PEACH = "G5";	//	砸开游戏蟠桃领取桃子
	public static final String ID_HIT_EGG = "G6";	//	砸金蛋
	public static final String ID_REQUEST_SHAKETREE_NUM = "G7";	//	摇树,请求主页摇树的次数,即红包个数
	public static final String ID_REQUEST_SHAKETREE_ANS = "G8";	//	请求摇树,返回红包金额
	public static final String ID_CHECK_ROOM_STATE = "C15";	//	查看房间状态
	public static final String ID_GET_ZIP_LIST = "C21";	//	获取表情包列表
	public static final String ID_UPLOAD_FILE_DYNAMIC = "F2";	//	上传图片或短视频
	public static final String ID_REQUEST_PRIVATE_CHAT_USER = "C24";	//	获取贴图私信列表
	public static final String ID_GET_PRIZE_POOL = "C25";	//	获取奖池金额
	public static final String ID_GET_RED_PACKAGE_RAIN = "C26";	//	开启红包
	public static final String ID_APP_START_UPPAGE = "C27";	//	启动页
	public static final String ID_ROOM_BG = "C28";	//	聊天室对应的背景
	public static final String ID_SCORE_DRAW = "C33";	//	幸运大转盘抽奖接口
	public static final String ID_CHECK_IN_BROWSE = "C30";	//	检验贴图的review，用于显示新表情的new图标
	public static final String ID_GET_SCORE = "C32";	//	获取积分列表

	/**
	 * A path that starts with a slash and has no host, unlike the ID constants. It has to be
	 * joined to a base address before it can be loaded, as do the other URL_ and SHARE_ paths.
	 */
	public static final String FIRST_CHARGE = "/activity/201611/u1117/index.html"; //app下载首次充值
	/**
	 * The constants from here on mostly have no notes. The D family is split: D1 to D11, D13 and
	 * D14 follow in sequence, but D12 is declared further down as ID_CHECK_DYNAMIC_POWER.
	 */
	public static final String ID_GET_BANNER = "C18";
	public static final String ID_GET_LOGO = "C20";
	public static final String ID_GET_SYS_CONFIG = "C19";
	public static final String ID_GET_DYNAMIC_LIST = "D1";
	public static final String ID_RELEASE_DYNAMIC = "D2";
	public static final String ID_LIKE = "D3";
	public static final String ID_RELEASE_COMMENT = "D4";
	public static final String ID_GET_COMMENT_LIST = "D5";
	public static final String ID_GET_USER_DYNAMIC = "D6";
	public static final String ID_DELETE_DYNAMIC = "D7";
	public static final String ID_DELETE_COMMENT = "D8";
	public static final String ID_REPORT_DYNAMIC_OR_COMMENT = "D9";
	public static final String ID_GET_DYNAMIC_MSG = "D10";
	public static final String ID_REMOVE_DYNAMIC_MSG = "D11";
	public static final String ID_DYNAMIC_BANNER = "D13";
	public static final String ID_DYNAMIC_LIKES = "D14";
	public static final String ID_DYNAMIC_READ_COMMENT = "D15";
	public static final String ID_GET_GIFT_LIST = "C9";
	public static final String ID_GET_ROOM_ENCRYPTVO = "C13";
	public static final String ID_GET_ROOM_ENCRYPTVO_LIST = "C34";
	public static final String ID_CHECK_APP_UPDATE = "C8";
	public static final String ID_CHECK_CODE = "C11";
	public static final String ID_CHECK_DYNAMIC_POWER = "D12";
	public static final String ID_GET_GIFT_INFO = "C29";
	public static final String ID_GET_RANK = "C7";
	public static final String ID_SEND_MSG = "M1";
	public static final String ID_UPLOAD = "F1";
	public static final String ID_UPLOAD_REPORT_FILE = "F3";
	/**
	 * The four external-login IDs are out of numeric order: the validate step is U28, and
	 * ID_EXT_LOGIN_WX, declared last, is U27.
	 */
	public static final String ID_EXT_LOGIN_VALIDATE="U28";
	public static final String ID_EXT_LOGIN_QQ="U29";
	public static final String ID_EXT_LOGIN_WB="U30";
	public static final String ID_EXT_LOGIN_WX="U27";
	public static final String ID_SEND_RED_PACKETS = "U31";//发送红包
	public static final String ID_RECEIVER_RED_PACKETS = "U32";//领取红包
	public static final String ID_RANK_COLLECT_RED_PACKETS = "U33";//红包榜-获取收集红包列表
	public static final String ID_RANK_LIST_RED_PACKETS = "U34";//红包榜-获取排行榜
	public static final String ID_SEND_HISTORY_COLLECT_RED_PACKETS = "U35";//历史发送-获取收集红包列表
	public static final String ID_SEND_HISTORY_LIST_RED_PACKETS = "U36";//历史发送-获取排行榜
	public static final String ID_RECEIVER_HISTORY_COLLECT_RED_PACKETS = "U37";//历史领取-获取收集红包列表
	public static final String ID_RECEIVER_HISTORY_LIST_RED_PACKETS = "U38";//历史领取-获取排行榜
	public static final String ID_ACT_SWIMMING = "G37";//活动-进入游泳池
	public static final String ID_EQUATOR_RANK = "G25";//跨赤道-进入排行榜

	public static final String ID_LUCKY_PANEL_PRIZE = "G38";//幸运大转盘
	public static final String ID_LUCKY_PANEL = "G34";//幸运大转盘页面请求（进页面）
	public static final String ID_GET_TAOHUA_INFO = "G19";//仙境桃花
	public static final String ID_ACT_SUMMER_NIGHT = "G43";//夏日之夜页面请求
	public static final String ID_ACCOUNT_DRAW = "G33";//账户领取
	public static final String ID_GET_CONFESSION_INFO = "G18";//进入主播告白
	public static final String ID_ACT_GRAY_GIRL = "G39";//杀死灰姑娘活动
	public static final String ID_ACT_GRAY_GIRL_LEAVE_WORD = "G40";//我想对灰姑娘说活动
	public static final String ID_ACT_SUMMER_NIGH_USER_EFFECT = "G45";//默认特效领取
	public static final String URL_LUCK = "/rank/toHtml5LuckyList.htm";
	/**
	 * A U request ID placed among the path constants. Only the prefix tells it apart from the
	 * slash-prefixed paths, which are not IDs.
	 */
	public static final String ID_GET_NEWYEAR_INFO = "U83";
	public static final String URL_NEW_ACT = "/newActivity/showPage.htm"; //新增活动专用
	public static final String URL_SHARE = "/wapdown/index.jsp";
	public static final String SHARE_LOGO = "/imgNew/logo.png";
	public static final String URL_GET_IMAGE_CODE = "/userCommonWeb/code/createImgCode"; //获取图片验证码

	/**
	 * The help pages are a center page plus three detail pages, numbered 1 to 3 in their paths.
	 */
	public static final String URL_HELP = "/info/help_center.jsp";
	public static final String URL_HELP_1 = "/info/help_details1.jsp";
	public static final String URL_HELP_2 = "/info/help_details2.jsp";
	public static final String URL_HELP_3 = "/info/help_details3.jsp";


	//守护
	public static final String ID_GET_GUARD_INFO = "U72";
	public static final String ID_GET_GUARD_CONFIG = "U73";
	//我要成为守护
	public static final String ID_PAY_GUARD = "U71";
	//主播主页文章接口
	public static final String ID_MAIN_ARTICLE = "U70";
	//关于闹钟提醒的接口
	//获取闹钟信息
	public static final String ID_GET_CLOCK_INFO = "U69";
	//主播创建一个闹钟
	public static final String ID_CLOCK_DAY = "U68";

	//主播勋章
	public static final String ID_GET_ANCHOR_MEDAL = "U67";

    public static final String ID_NEW_GET_USER_INFO = "U60";	//	获取用户详细信息

    /**
     * U100 is the highest U number declared here; the U values otherwise run up to U96.
     */
    public static final String ID_INTIMACY_RANK = "U100";

    public static final String ID_OPEN_CHEST = "U65";
    /**
     * An absolute link with its own scheme and host. Unlike the slash-prefixed paths, it is used
     * as it stands and not joined to a base address.
     */
    public static final String INSTALL_WX = "http://weixin.qq.com/cgi-bin/readtemplate?uin=&stype=&promote=&fr=www.baidu.com&lang=zh_CN&ADTAG=&check=false&t=weixin_download_method&sys=android&loc=weixin,android,web,0";

	//新版直播间活动砸蛋
	public static final String ID_HITEGG_PRESENT = "G42";//获取通告

	//视频直播 关于实时网络
	public static final String ID_NETWORK_DIAGNOSIS = "U93";
	//	上传直播报告单
	public static final String ID_LIVE_REPORT = "U95";

    //成长中心
	public static final String ID_GROWING_CENTER = "U94";

	//超级挑战赛
	public static final String ID_GET_CHALLENGE_INFO = "U96";

	/**
	 * U92 closes the class but is not the last U number; declaration order and numeric order are
	 * independent throughout.
	 */
	public static final String ID_USER_FANS = "U92";
}
