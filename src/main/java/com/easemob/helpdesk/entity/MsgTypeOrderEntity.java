package com.easemob.helpdesk.entity;

public class MsgTypeOrderEntity {
    public String title;   //标题
    /**
     * Price stays a String; no number parsing happens in this class.
     */
    public String price;    //价格
    public String orderTitle; //商品标题
    public String desc;   //描述
    public String imgRemoteUrl; //图片链接
    public String itemRemoteUrl; //商品详情url
}
