package com.valdabex.ccrcellsstatus.common.communication;

import okhttp3.OkHttpClient;

import android.util.Log;

import com.valdabex.ccrcellsstatus.common.communication.dto.CommErrorDTO;
import com.valdabex.ccrcellsstatus.common.communication.dto.CommTokenDTO;
import com.valdabex.ccrcellsstatus.common.communication.dto.GsonHelper;
import com.valdabex.ccrcellsstatus.common.communication.provider.OAuthRemoteService;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class used to manage server/client communications.
 */
public class ServerAuthenticate {

    private final static String TAG = "PCServerAuthenticate";

    private OAuthRemoteService oAuthServer;
    private Retrofit retrofit;

    /**
     * Constructor used to define the server URL.
     *
     * @param serverHost : server address (http://XX:YY/).
     */
    public ServerAuthenticate(String serverHost) {
        Log.d(TAG, "Constructor - init with server " + serverHost);

        // Retrofit requires the base URL to end with '/', otherwise build() throws.
        retrofit = new Retrofit.Builder()
                .baseUrl(serverHost)
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.customGson))
                .client(new OkHttpClient.Builder().build())
                .build();

        oAuthServer = retrofit.create(OAuthRemoteService.class);
    }

    /**
     * Get token from server for user / password
     *
     * @param email    user server login
     * @param password user server password
     * @return server access token. Throw Exception in case of failure
     * @throws IOException in case of error
     */
    public CommTokenDTO userLogin(String email, String password) throws Exception {
        Log.d(TAG, "userLogin - identify user : " + email);

        // execute() is synchronous and blocks the calling thread, so this must not run on the
        // Android main thread.
        Response<CommTokenDTO> responseToken = oAuthServer.getToken(email, password, "password").execute();
        // This throws before body() is read, so a failed login never returns a token.
        checkIfServerError(responseToken);

        Log.d(TAG, "userLogin - verified user");

        return responseToken.body();
    }

    /**
     * Call the server using the previous refresh token to get a new access token.
     *
     * @param refreshToken previous refresh token
     * @return user server access token
     */
    public CommTokenDTO refreshToken(String refreshToken) throws Exception {
        Log.d(TAG, "refreshToken - get token");

        Response<CommTokenDTO> responseToken = oAuthServer.refreshToken(refreshToken, "refresh_token").execute();
        checkIfServerError(responseToken);

        Log.d(TAG, "refreshToken - server get token");

        return responseToken.body();
    }

    /**
     * A non-2xx response has its error body parsed as CommErrorDTO and is rethrown as an unchecked
     * SecurityException carrying the server's description. If that body cannot be converted,
     * convert throws IOException instead.
     */
    private void checkIfServerError(Response<CommTokenDTO> responseToken) throws IOException {
        if (!responseToken.isSuccessful()) {
            Converter converter = retrofit.responseBodyConverter(CommErrorDTO.class, new Annotation[0]);
            CommErrorDTO error = (CommErrorDTO) converter.convert(responseToken.errorBody());
            SecurityException exception = new SecurityException(error.getError_description());
            Log.e(TAG, "error during communication", exception);
            throw exception;
        }
    }

}
