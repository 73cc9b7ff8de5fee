package com.belredex.api;

import com.belredex.entry.EventUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取签到数据结果
 */
public class EventJoinResult {
    /**
     * 服务器返回要更新的数据
     */
    public List<EventUser> changeEventJoins = new ArrayList<EventUser>();
    /***
     * 数据总条数
     */
    public int joinCount;
}
