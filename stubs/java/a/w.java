// Stand-in for okhttp3's OkHttpClient under its obfuscated name: the client itself is okhttp3's.
package a;

import okhttp3.OkHttpClient;

public class w extends OkHttpClient {

    /** The client builder: a() builds a client with okhttp's defaults. */
    public static class a_2 {
        public w a() {
            return new w();
        }
    }
}
