package com.belredex.entry;

import java.util.ArrayList;

/**
 * Three groups of signup fields. Any list may be null until it is assigned.
 */
public class EventFiledBean {

    //      Hot  		热门报名字段
    public ArrayList<EventFiledBaseBean> hot;
    //		Default     默认报名字段
    public ArrayList<EventFiledBaseBean> defaultfield;
    //		Other		其他报名字段
    public ArrayList<EventFiledBaseBean> other;
}
