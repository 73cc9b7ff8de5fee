/*
 * Privacy settings: a visibility mode, a user id list and switches for what friends may see or do.
 */
package com.belredex.entry;

import java.io.Serializable;
import java.util.ArrayList;

public class PrivateSetting implements Serializable
{

    /**
     * Fixed so that serialized instances still load after field changes that stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 1 可见朋友   2 不可见朋友
     */
    public int type;// 1 可见朋友   2 不可见朋友
    public ArrayList<Long> UserIdList;
    //  仅好朋友可见联系人
    public boolean IsOnlyFriendSeeContact=true;
    //  好友可见动态
    public boolean IsFriendSeeDynamic=true;
    //  允许好友添加自己为好友
    public int SeeUserActivity=0;
    //  允许好友看我资料
    public int SeeUserDetail=0;
    //  允许好友找我说话
    public int TalkUser=2;
    //  允许好友通过手机号查找我
    public int IsAllowMobileFind=0;
}
