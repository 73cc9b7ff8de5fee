/*
 * An invitation url paired with a long remaining-invite counter.
 */
package com.belredex.entry;

public class InvitationCode {
    public String url;
    public long leaveCount;//剩余可邀请人数
}
