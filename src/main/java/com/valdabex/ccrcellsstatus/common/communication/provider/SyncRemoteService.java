/*
 * Retrofit calls to the portal's dive endpoints. Each call sends the caller's Authorization value
 * as given, so the caller builds the whole header.
 */
package com.valdabex.ccrcellsstatus.common.communication.provider;

import com.valdabex.ccrcellsstatus.common.communication.dto.DiveRestDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The portal's dive endpoints (HttpUtils' api/dives and api/dives/{id}).
 */
public interface SyncRemoteService {

    @GET("api/dives")
    Call<List<DiveRestDTO>> getDivesDTO(@Header("Authorization") String authHeader);

    /**
     * Fetches one dive, putting the id into the path.
     */
    @GET("api/dives/{id}")
    Call<DiveRestDTO> getDive(@Header("Authorization") String authHeader, @Path("id") String id);

    /**
     * Uploads one dive as the JSON body and reads the portal's reply back as a DiveRestDTO.
     */
    @POST("api/dives")
    Call<DiveRestDTO> postDive(@Header("Authorization") String authHeader, @Body DiveRestDTO dive);
}
