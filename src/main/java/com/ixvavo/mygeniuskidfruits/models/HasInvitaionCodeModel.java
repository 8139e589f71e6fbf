/*
 * Holds one success flag; the boxed field is only ever assigned primitive booleans, so getSuccess
 * never unboxes null.
 */
package com.ixvavo.mygeniuskidfruits.models;

public class HasInvitaionCodeModel {

    private Boolean success;

    public HasInvitaionCodeModel(boolean success){
        this.success = success;
    }

    public boolean getSuccess(){
        return success;
    }

    public void setSuccess(boolean success){
        this.success = success;
    }
}
