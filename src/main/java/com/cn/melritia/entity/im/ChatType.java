/*
 * Holds the integer codes that tell chat message kinds apart, each a public static final int whose
 * Chinese comment names the kind. The class has no methods and no state beyond these constants.
 * Being compile-time constants, they are inlined into any class that reads them, so other compiled
 * classes keep an old value until they are rebuilt after a change. Because the codes are plain
 * ints rather than an enum, any int can be passed where a message type is expected, and an unknown
 * code is not rejected by the type system.
 */
package com.cn.melritia.entity.im;

/**
 * The codes are not declared in numeric order. Together they cover 0 through 30 exactly once each,
 * plus 1000 to 1002, 8995 to 8999, 9990 to 9999 and 10000, with no two constants sharing a value,
 * so a new kind needs an unused number to stay distinguishable in comparisons or a switch.
 * MSG_TYPE_ANNOUNCEMENT (27) and MSG_TYPE_PUBLIC_ROLL (8996) carry the same comment but are
 * separate codes, so a value matches only one of them.
 */
public class ChatType {

    /**
     * 普通聊天
     */
    public static final int MSG_TYPE_TXT = 1;

    /**
     * 退出直播间
     */
    public static final int MSG_TYPE_EXIT = 1000;

    /**
     * 发送礼物信息 赠送给主播
     */
    public static final int MSG_TYPE_GIFT = 5;
    /**
     * 禁言
     */
    public static final int MSG_TYPE_GAG = 6;

    /**
     * 取消禁言
     */
    public static final int MSG_TYPE_CANCEL_GAG = 22;
    /**
     * 踢人
     */
    public static final int MSG_TYPE_KICK_OUT = 7;

    /**
     * 红包
     */
    public static final int MSG_TYPE_RED_PACKERS = 8;

    /**
     * 金钱豹刷新魅力靓车
     */
    public static final int MSG_TYPE_GIVE_CAR = 9;
    /**
     * 赠送主播爱情魔豆
     */
    public static final int MSG_TYPE_GIVE_MT = 10;
    /**
     * 进入座驾
     */
    public static final int MSG_TYPE_CARPORT = 11;
    /**
     * 喇叭
     */
    public static final int MSG_TYPE_HORN = 12;
    /**
     * 系统指定URL交互信息
     */
    public static final int MSG_TYPE_URL_NOTICE = 13;
    /**
     * 魔豆宝箱
     */
    public static final int MSG_TYPE_CHEST = 14;
    /**
     * 字符串禁言信息
     */
    public static final int MSG_TYPE_TEXT_NOTICE = 0;
    /**
     * 进入靓车
     */
    public static final int MSG_TYPE_JOIN_PAUPER = 3;

    /**
     * 进入贵宾
     */
    public static final int MSG_TYPE_JOIN_TOFF = 4;
    /**
     * 欢迎信息
     */
    public static final int MSG_TYPE_WELCOME = 2;
    /**
     * 主播成熟信息
     */
    public static final int MSG_TYPE_MT_MATURE = 18;

    /**
     * 关注
     */
    public static final int MSG_TYPE_ATTENTION = 1001;

    /**
     * 取消关注
     */
    public static final int MSG_TYPE_UN_ATTENTION = 1002;

    /**
     * 兼容
     */
    public static final int MSG_TYPE_COMPATIBLE = 10000;

    /**
     * 幸运蛋
     */
    public static final int MSG_TYPE_EGG = 16;

    /**
     * 情人节
     */
    public static final int MSG_TYPE_VALENTINES = 17;
    /**
     * 赠送爱情神秘金勋章
     */
    public static final int MSG_TYPE_LOVE_MEDAL = 19;
    /**
     * 运营活动
     */
    public static final int MSG_TYPE_OPERATE_ACT = 20;
    /**
     * 定时消息
     */
    public static final int MSG_TYPE_CLOCK_MSG = 21;
    /**
     * 开通守护
     */
    public static final int MSG_TYPE_GUARD_PAY = 23;
    /**
     * 摇钱树赠送的爱情神秘金勋章
     */
    public static final int MSG_TYPE_CASH_COW_MSG = 24;

    /**
     * 公告
     */
    public static final int MSG_TYPE_ANNOUNCEMENT = 27;

    /**
     * 更新魔豆
     */
    public static final int MSG_TYPE_UPDATE_PEACH = 28;

    /**
     * 宝箱车票
     */
    public static final int MSG_TYPE_TREASURE = 29;

    /**
     * 用户之间赠送礼物
     */
    public static final int MSG_TYPE_BETWEEN_USER_GIVE_GIFT = 30;


    /**
     * 守護禮物
     */
    public static final int MSG_TYPE_GUARD_GIFT = 9998;

    /**
     * 幸运礼物
     */
    public static final int MSG_TYPE_LUCKY_GIFT = 25;

    /**
     * 用户升级
     */
    public static final int MSG_TYPE_USER_UPGRADE = 26;

    /**
     * 清空火炬
     */
    public static final int MSG_TYPE_EQUATOR = 9991;

    /**
     * 发送不区分密码房
     */
    public static final int MSG_TYPE_ISSUED_GIFT = 9990;

    /**
     * 收件箱
     */
    public static final int MSG_TYPE_INBOX = 9999;

    /**
     * 更新礼物基础信息
     */
    public static final int MSG_TYPE_UPDATE_GIFT_BASE_INFO = 8995;
    /**
     * 公告
     */
    public static final int MSG_TYPE_PUBLIC_ROLL = 8996;
    /**
     * PK实时更新信息
     */
    public static final int MSG_TYPE_PK_UPDATE_INFO = 8997;
    /**
     * PK结束
     */
    public static final int MSG_TYPE_PK_OVER = 8998;
    /**
     * PK反馈
     */
    public static final int MSG_TYPE_PK_FEEDBACK = 8999;

    /**
     * 红包雨
     */
    public static final int MSG_TYPE_RED_RAIN = 9997;
    /**
     * 更新聊天室背景
     */
    public static final int MSG_TYPE_UPDATE_CHAT_BG = 9996;
    /**
     * 七夕活动赠送的花瓣
     */
    public static final int MSG_TYPE_PETAL = 9995;
    /**
     * 更新观众列表
     */
    public static final int MSG_TYPE_UPDATE_VIEWER = 9994;
    /**
     * 更新勋章
     */
    public static final int MSG_TYPE_UPDATE_MEDAL = 9993;
    /**
     * 特效
     */
    public static final int MSG_TYPE_SPECIAL_EFFECTS = 9992;
    /**
     * 主播魔豆等级更新通知
     */
    public static final int MSG_TYPE_ANCHOR_MT = 15;


}
