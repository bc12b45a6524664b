/*
 * Retrofit calls to the portal's token endpoint. Both post form-encoded fields to oauth/token and
 * return a CommTokenDTO holding the access and refresh tokens.
 */
package com.valdabex.ccrcellsstatus.common.communication.provider;

import com.valdabex.ccrcellsstatus.common.communication.dto.CommTokenDTO;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The portal's OAuth token endpoint (HttpUtils' oauth/token).
 */
public interface OAuthRemoteService {

    /**
     * Password login: the email goes in the username field, and the caller passes the grant type.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<CommTokenDTO> getToken(@Field("username") String email, @Field("password") String password,
                                @Field("grant_type") String grantType);

    /**
     * Renews the tokens from a refresh token; no user or password is sent.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<CommTokenDTO> refreshToken(@Field("refresh_token") String refreshToken,
                                    @Field("grant_type") String grantType);
}
