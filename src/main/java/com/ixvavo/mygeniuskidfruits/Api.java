package com.ixvavo.mygeniuskidfruits;

import com.google.gson.JsonObject;
import com.ixvavo.mygeniuskidfruits.models.HasInvitaionCodeModel;
import com.ixvavo.mygeniuskidfruits.models.UserInvitationCode;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Both paths are relative, so they are appended to the base URL, which ends in "/api/" in the
 * tests.
 */
public interface Api {

//  {"code": a friend's invitation code}: 200 with {"success": true} when the code is known, else 404
    @POST("hasinvitationcode")
    Call<HasInvitaionCodeModel> getHasInvitaionCode(@Body JsonObject code);

//  {"code": the user's own code}: that code (a new one when unknown) and how many have entered it since the last ask
    @POST("userinvitationcode")
    Call<UserInvitationCode> getUserInvitaionCode(@Body JsonObject code);
}
