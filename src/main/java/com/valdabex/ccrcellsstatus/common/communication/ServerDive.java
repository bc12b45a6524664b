/*
 * Talks to the dive sync REST service to fetch the user's dives, fetch one dive and post a dive.
 * Each call runs synchronously with execute() and sends a Bearer header built from the caller's
 * token, so it blocks the calling thread until the response arrives. Dive and DiveRestDTO are
 * mapped by hand in both directions. Two helpers match dives across the local and server lists by
 * dive number plus computer id. Every request passes through checkIfServerError, which turns a
 * non-2xx response into an Exception before any body is read.
 */
package com.valdabex.ccrcellsstatus.common.communication;

import okhttp3.OkHttpClient;

import android.util.Log;

import com.valdabex.ccrcellsstatus.common.communication.dto.CommErrorDTO;
import com.valdabex.ccrcellsstatus.common.communication.dto.DiveRestDTO;
import com.valdabex.ccrcellsstatus.common.communication.dto.GsonHelper;
import com.valdabex.ccrcellsstatus.common.communication.provider.SyncRemoteService;
import com.valdabex.ccrcellsstatus.common.model.Dive;
import com.valdabex.ccrcellsstatus.divelog2.DiveLog;

import java.lang.annotation.Annotation;
import java.util.List;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServerDive {

    private final static String TAG = "ServerDive";

    /**
     * Proxy created from SyncRemoteService; retrofit is also kept so that checkIfServerError can
     * build the error-body converter.
     */
    private SyncRemoteService syncService;
    private Retrofit retrofit;

    /**
     * Constructor used to define the server URL.
     *
     * @param serverHost : server address (http://XX:YY/).
     */
    public ServerDive(String serverHost) {
        Log.d(TAG, "Constructor - init with server " + serverHost);

        // The converter factory uses the shared GsonHelper.customGson, so request, response and
        // error bodies are all parsed with the same settings.
        retrofit = new Retrofit.Builder()
                .baseUrl(serverHost)
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.customGson))
                .client(new OkHttpClient.Builder().build())
                .build();

        syncService = retrofit.create(SyncRemoteService.class);

    }

    /**
     * Get all the dives for this user from server.
     *
     * @param serverAuthToken Athentication token used to call the server
     * @return List of dives
     * @throws Exception in case of error
     */
    public List<DiveRestDTO> getDivesDTO(String serverAuthToken) throws Exception {
        Log.d(TAG, "getDivesDTO - get dives from server");

        // Example: the token "abc" gives the header value "Bearer abc".
        final String authHeader = "Bearer " + serverAuthToken;

        Response<List<DiveRestDTO>> responseDives = syncService.getDivesDTO(authHeader).execute();
        // Checked before the body is read, so a failed status surfaces as an exception instead of
        // a null list.
        checkIfServerError(responseDives);

        Log.d(TAG, "getDivesDTO - nb dives received : " + responseDives.body().size());

        return responseDives.body();
    }

    /**
     * Get the dive with the given dive id for this user from server.
     *
     * @param serverAuthToken Athentication token used to call the server
     * @param diveId          dive id
     * @return the dive
     * @throws Exception in case of error
     */
    public Dive getDive(String serverAuthToken, String diveId) throws Exception {
        Log.d(TAG, "getDive - get dive from server : " + diveId);

        final String authHeader = "Bearer " + serverAuthToken;

        Response<DiveRestDTO> responseDive = syncService.getDive(authHeader, diveId).execute();
        checkIfServerError(responseDive);

        // The DTO is converted with null-safe defaults, so a missing numeric field arrives as 0 in
        // the returned Dive.
        Dive dive = convertDiveDTO(responseDive.body());

        Log.d(TAG, "getDive - receive : " + dive.id);

        return dive;
    }

    /**
     * Post a dive to server.
     *
     * @param dive            dive to be sent
     * @param serverAuthToken Athentication token used to call the server
     * @return true if the server returned an id for the dive
     * @throws Exception in case of error
     */
    public boolean postDive(Dive dive, String serverAuthToken) throws Exception {
        Log.d(TAG, "postDive - convert dive : " + dive.number);

        DiveRestDTO diveDTO = convertDive(dive);

        final String authHeader = "Bearer " + serverAuthToken;
        Log.d(TAG, "postDive - send dive : " + diveDTO.getNumber());
        Response<DiveRestDTO> responseDive = syncService.postDive(authHeader, diveDTO).execute();
        checkIfServerError(responseDive);

        DiveRestDTO diveToRecord = responseDive.body();
        Log.d(TAG, "postDive - receive from server : " + diveToRecord.getId());

        // Success means the server sent back a non-null, non-empty id; an id of "" returns false
        // even though the HTTP call succeeded.
        return diveToRecord.getId() != null && !diveToRecord.getId().isEmpty();
    }


    /**
     * Copies a local Dive into a new DTO and leaves id and loginUser null. Battery levels are cast
     * to float, which loses double precision. A selectiveImport of exactly 1 maps to true and any
     * other value to false. The profile's raw byte array is stored by reference, not copied.
     */
    public static DiveRestDTO convertDive(Dive toServerDive) {

        DiveRestDTO dive = new DiveRestDTO();

        dive.setNumber((long) toServerDive.number);
        dive.setDate(toServerDive.date);
        dive.setDiveTime(toServerDive.diveTime);
        dive.setDepth(toServerDive.depth);
        dive.setTemperature(toServerDive.temp);
        dive.setCns(toServerDive.cns);

        dive.setStatusCell1(toServerDive.cell1Status);
        dive.setStatusCell2(toServerDive.cell2Status);
        dive.setStatusCell3(toServerDive.cell3Status);

        dive.setLastInternalBatteryLevel((float) toServerDive.lastIntBatt);
        dive.setMinInternalBattryLevel((float) toServerDive.lastMinBatt);

        dive.setUnitSystem(toServerDive.unitSystem);
        dive.setFirmwareVersion(toServerDive.versionFw);
        dive.setSelective(toServerDive.selectiveImport == 1);

        dive.setComputerId(toServerDive.computer);

        dive.setBinary(toServerDive.profile.rawData);

        return dive;
    }

    /**
     * Reverse mapping used by getDive. Each null boxed field gets a default: 0 for numbers, true
     * for the three cell statuses and false for selective; date and computer are copied as they
     * are and may stay null. Example: a DTO with depth 42 and no statusCell2 gives depth 42 and
     * cell2Status true.
     */
    private Dive convertDiveDTO(DiveRestDTO fromServerDiveDTO) {

        Dive dive = new Dive();
        dive.number = fromServerDiveDTO.getNumber() != null ? fromServerDiveDTO.getNumber().intValue() : 0;
        dive.date = fromServerDiveDTO.getDate();
        dive.diveTime = fromServerDiveDTO.getDiveTime() != null ? fromServerDiveDTO.getDiveTime().intValue() : 0;
        dive.depth = fromServerDiveDTO.getDepth() != null ? fromServerDiveDTO.getDepth().intValue() : 0;
        dive.temp = fromServerDiveDTO.getTemperature() != null ? fromServerDiveDTO.getTemperature().intValue() : 0;
        dive.cns = fromServerDiveDTO.getCns() != null ? fromServerDiveDTO.getCns().intValue() : 0;
        dive.cell1Status = fromServerDiveDTO.getStatusCell1() != null ? fromServerDiveDTO.getStatusCell1().booleanValue() : true;
        dive.cell2Status = fromServerDiveDTO.getStatusCell2() != null ? fromServerDiveDTO.getStatusCell2().booleanValue() : true;
        dive.cell3Status = fromServerDiveDTO.getStatusCell3() != null ? fromServerDiveDTO.getStatusCell3().booleanValue() : true;
        dive.lastIntBatt = fromServerDiveDTO.getLastInternalBatteryLevel() != null ? fromServerDiveDTO.getLastInternalBatteryLevel().doubleValue() : 0;
        dive.lastMinBatt = fromServerDiveDTO.getMinInternalBattryLevel() != null ? fromServerDiveDTO.getMinInternalBattryLevel().doubleValue() : 0;
        dive.unitSystem = fromServerDiveDTO.getUnitSystem() != null ? fromServerDiveDTO.getUnitSystem().intValue() : 0;
        dive.versionFw = fromServerDiveDTO.getFirmwareVersion() != null ? fromServerDiveDTO.getFirmwareVersion().intValue() : 0;
        dive.selectiveImport = fromServerDiveDTO.getSelective() != null && fromServerDiveDTO.getSelective().booleanValue() ? 1 : 0;
        dive.computer = fromServerDiveDTO.getComputerId();

        // Only rawData is set on the new DiveLog; no other DiveLog field is filled here.
        DiveLog diveLog = new DiveLog();
        diveLog.rawData = fromServerDiveDTO.getBinary();

        dive.profile = diveLog;

        return dive;
    }

    /**
     * True if any server DTO has the same dive number and computer id as the local dive; null or
     * empty inputs return false. Example: local dive 12 on computer "A" matches a DTO with number
     * 12L and computerId "A".
     */
    public boolean diveDTOListContainsDive(List<DiveRestDTO> divesDTO, Dive diveFromBLE) {
        if (diveFromBLE == null || divesDTO == null || divesDTO.size() == 0) {
            return false;
        }

        for (DiveRestDTO dive2Read : divesDTO) {
            // The int number is boxed as a Long so that equals compares values; a Long compared
            // with an Integer is never equal.
            if (dive2Read.getNumber().equals(Long.valueOf(diveFromBLE.number))
                    && dive2Read.getComputerId().equals(diveFromBLE.computer)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mirror of diveDTOListContainsDive: it checks whether a server dive already exists among the
     * local dives, using the same number and computer id rule and returning false for null or
     * empty inputs.
     */
    public boolean diveListContainsDiveDTO(List<Dive> divesFromBLE, DiveRestDTO diveFromREST) {
        if (diveFromREST == null || divesFromBLE == null || divesFromBLE.size() == 0) {
            return false;
        }

        for (Dive dive2Read : divesFromBLE) {
            if (Long.valueOf(dive2Read.number).equals(diveFromREST.getNumber())
                    && dive2Read.computer.equals(diveFromREST.getComputerId())) {
                return true;
            }
        }

        return false;
    }

    private void checkIfServerError(Response<?> responseToken) throws Exception {
        if (!responseToken.isSuccessful()) {
            Converter converter = retrofit.responseBodyConverter(CommErrorDTO.class, new Annotation[0]);
            // Logs the base URL so that a failure can be tied to the server that produced it.
            Log.e(TAG, "checkIfServerError - server : " + retrofit.baseUrl().url().toString());

            CommErrorDTO error = (CommErrorDTO) converter.convert(responseToken.errorBody());
            // Example: a 401 whose error body has code 12, error "invalid_token" and description
            // "expired" gives "http 401 [12] - invalid_token / expired".
            Exception exception = new Exception("http " + responseToken.code() + " [" + error.getCode() + "] - "
                    + error.getError() + " / " + error.getError_description());
            Log.e(TAG, "error during communication", exception);
            throw exception;
        }
    }

}
