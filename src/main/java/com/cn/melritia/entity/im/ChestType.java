/*
 * Numbers the kinds of box and prize item with integer constants.
 */
package com.cn.melritia.entity.im;

/**
 * Values 0 to 10 are each used once; HORN and HORN_7 share a comment but are distinct codes.
 */
public class ChestType {

    //车票
    public final static int BOX = 5;
    //车
    public final static int CAR = 0;
    //魔豆
    public final static int PEACH = 1;
    //爱情魔豆
    public final static int GOLD = 2;
    //喇叭
    public final static int HORN = 3;
    //钥匙
    public final static int KEY = 4;
    //爱情神秘金勋章
    public final static int SEED = 6;
    //喇叭
    public final static int HORN_7 = 7;
    //宝箱-白银
    public final static int BOX_SILVER = 8;
    //宝箱-黄金
    public final static int BOX_GOLD = 9;
    //宝箱-钻石
    public final static int BOX_DIAMOND = 10;


}
