package com.melmenia.ycb.car.config;

/**
 * Groups reuse numbers (UNPAY and SUBMITING are 0, UNLOAD and FORBID are 1, CANCELED and UNAFFIRM
 * are 2), so a value only means something alongside the field it was read from.
 */
public interface IState {
    public static final int UNPAY = 0;//未支付

    public static final int DEALED = 1;//已成交
    public static final int UNDEAL = -1;//未成交
    public static final int CANCELED = 2; //已取消
    public static final int OVER_TIME = 3; //已过期
    public static final int COMPLETED = 4; //已完成

    public static final int SUBMITING = 0;//审核中
    public static final int UNAFFIRM = 2;//未通过

    public static final int UNEVAL = 3;//未评论
    public static final int MY_CAR = 0;//我的车辆
    public static final int OTHER_CAR = 1; //他人车辆

    //客户 order_state 订单显示头
    public static final int PULL_NONE = 0;//未加载
    public static final int PULL_UP = 2;//上拉
    public static final int PULL_DOWN = 1;//下拉

    public static final int OFFLINE = 1;//下线
    public static final int ONLINE = 0;//上线

    public static final int BAD = 0;  //差
    public static final int NORMAL = 1; //良
    public static final int WELL = 2; //好

    public static final int DELETED = 1;//已删除
    public static final int UNDELETED = 0; //未删除
    
    public static final int WAITING = 0;  //发布货源中
    public static final int UNLOAD = 1; //有装无
    public static final int FORBID = 1; //已封号 
}
