/*
 * Builds the app's endpoint URLs and form-style query strings. Every URL uses https on one fixed
 * host and port 443, and the URLs differ only in path: the token endpoint, the dives collection,
 * one dive by server id, or the dives sync path. createQueryStringForParameters joins map entries
 * into name=value pairs separated by '&', and encodes only the values, as UTF-8.
 */
package com.valdabex.ccrcellsstatus.common.communication;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Class for generating URLs
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";

    private static final String OAUTH_PROTOCOL = "https";
    private static final String OAUTH_SERVER = "server.example";
    private static final int OAUTH_PORT = 443;
    private static final String OAUTH_URL_TOKEN = "/oauth/token";
    private static final String DIVE_URL = "/api/dives";
    private static final String DIVE_SYNC_URL = "/api/dives/sync";

    private static final char PARAMETER_EQUALS_CHAR = '=';
    private static final char PARAMETER_DELIMITER = '&';

    /**
     * Method that generate an url encoded query string from a Map
     */
    public static String createQueryStringForParameters(Map<String, String> parameters) {
        StringBuilder parametersAsQueryString = new StringBuilder();
        if (parameters != null) {
            boolean firstParameter = true;

            // Pairs follow the map's own key iteration order, and names are appended unencoded.
            // For example, {a: "x y", b: "1"} in that order yields "a=x+y&b=1".
            for (String parameterName : parameters.keySet()) {
                if (!firstParameter) {
                    parametersAsQueryString.append(PARAMETER_DELIMITER);
                }

                try {
                    parametersAsQueryString.append(parameterName)
                            .append(PARAMETER_EQUALS_CHAR)
                            .append(URLEncoder.encode(parameters.get(parameterName), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.wtf(TAG,"createQueryStringForParameters - UTF-8 not supported !");
                }

                // Cleared after the first pair, so every later pair is preceded by '&'.
                firstParameter = false;
            }
        }
        return parametersAsQueryString.toString();
    }

    public static URL getOAUTHUrl() throws MalformedURLException {
        return new URL(OAUTH_PROTOCOL, OAUTH_SERVER, OAUTH_PORT, OAUTH_URL_TOKEN);
    }

    public static URL getDiveUrl() throws MalformedURLException {
        return new URL(OAUTH_PROTOCOL, OAUTH_SERVER, OAUTH_PORT, DIVE_URL);
    }

    /**
     * serverId is appended to the path as given, so "42" gives the path /api/dives/42.
     */
    public static URL getDiveUrl(String serverId) throws MalformedURLException {
        return new URL(OAUTH_PROTOCOL, OAUTH_SERVER, OAUTH_PORT, DIVE_URL + "/" + serverId);
    }

    public static URL getDivesSyncUrl() throws MalformedURLException {
        return new URL(OAUTH_PROTOCOL, OAUTH_SERVER, OAUTH_PORT, DIVE_SYNC_URL);
    }
}
