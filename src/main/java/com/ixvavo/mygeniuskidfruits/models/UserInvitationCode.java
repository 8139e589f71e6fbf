/*
 * Pairs an invitation code string with an integer share count in a mutable holder; neither the
 * constructor nor the setters check their input, so the code may be null and the count negative.
 */
package com.ixvavo.mygeniuskidfruits.models;

public class UserInvitationCode {

    private String code;
    private int sharecount;

    public UserInvitationCode(String code, int sharecount) {
        this.code = code;
        this.sharecount = sharecount;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSharecount() {
        return sharecount;
    }

    public void setSharecount(int sharecount) {
        this.sharecount = sharecount;
    }
}
