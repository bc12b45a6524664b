/*
 * Builds the JSON converter object that the Retrofit clients use: byte arrays are written and read
 * as Base64 strings without line breaks, and dates use the fixed pattern set below. Build fills a
 * g instance, assembles its factory list by hand in a fixed order, then passes the builder's
 * fields and that list to the f constructor.
 */
package com.valdabex.ccrcellsstatus.common.communication;

import android.util.Base64;

import com.google.a.b.a.l;
import com.google.a.b.a.n;
import com.google.a.b.a_2;
import com.google.a.f;
import com.google.a.g;
import com.google.a.j;
import com.google.a.k;
import com.google.a.p;
import com.google.a.q;
import com.google.a.r;
import com.google.a.s;
import com.google.a.v;
import com.google.a.w;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GsonCustomBuilder {

    /**
     * Custom adapter converting byte arrays to and from Base64 strings.
     */
    private static class ByteArrayToBase64TypeAdapter implements s<byte[]>, k<byte[]> {
        /**
         * Decodes the element's string value with NO_WRAP; input that is not valid Base64 makes
         * Base64.decode throw IllegalArgumentException.
         */
        @Override
        public byte[] deserialize(com.google.a.l json, Type typeOfT, j context) throws p {
            return Base64.decode(json.b(), Base64.NO_WRAP);
        }

        @Override
        public com.google.a.l serialize(byte[] src, Type typeOfSrc, r context) {
            // Example: the bytes {1, 2, 3} become the JSON string "AQID".
            return new q(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }

    /**
     * Build function to apply custom adapter.
     *
     * @return build object to be used by retrofit.
     */
    public static f Build() {

        ByteArrayToBase64TypeAdapter byteArrayStrategy = new ByteArrayToBase64TypeAdapter();

        Class byteArrayClass = byte[].class;
        g gsonBuild = new g();

        // register the Base64 adapter for byte arrays
        a_2.a(true);
        // Inserted at index 0 so this adapter comes before any other entry already in f when the
        // list is assembled below.
        gsonBuild.f.add(0, new l.b_2(byteArrayStrategy, null, byteArrayClass));
        if ((Object) byteArrayStrategy instanceof v) {
            gsonBuild.e.add(n.b(byteArrayClass, (v) (Object) byteArrayStrategy));
        }

        String dataFormatString = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        gsonBuild.h = dataFormatString;

        // Order matters: entries of e go in reversed, then those of f, then the three date
        // entries, and the f constructor receives the list in that order.
        List<w> factories = new ArrayList<>();
        factories.addAll(gsonBuild.e);
        Collections.reverse(factories);
        factories.addAll(gsonBuild.f);

        String datePattern = gsonBuild.h;
        int dateStyle = gsonBuild.i;
        int timeStyle = gsonBuild.j;
        // date adapters built from the pattern when one is set, else from the styles
        com.google.a.a_2 dateAdapter;
        // A null, empty or whitespace-only pattern falls through to the style values. Here the
        // pattern set above is non-blank, so the first branch builds one date adapter shared by
        // Date, Timestamp and java.sql.Date.
        if (datePattern != null && !"".equals(datePattern.trim())) {
            dateAdapter = new com.google.a.a_2(datePattern);
            factories.add(l.a(com.google.a.c.a_2.a(Date.class), dateAdapter));
            factories.add(l.a(com.google.a.c.a_2.a(Timestamp.class), dateAdapter));
            factories.add(l.a(com.google.a.c.a_2.a(java.sql.Date.class), dateAdapter));
        } else if (dateStyle != 2 && timeStyle != 2) {
            dateAdapter = new com.google.a.a_2(dateStyle, timeStyle);
            factories.add(l.a(com.google.a.c.a_2.a(Date.class), dateAdapter));
            factories.add(l.a(com.google.a.c.a_2.a(Timestamp.class), dateAdapter));
            factories.add(l.a(com.google.a.c.a_2.a(java.sql.Date.class), dateAdapter));
        }

        f gson = new f(gsonBuild.a, gsonBuild.c, gsonBuild.d_3, gsonBuild.g, gsonBuild.k, gsonBuild.o, gsonBuild.m,
                gsonBuild.n, gsonBuild.p, gsonBuild.l, gsonBuild.b, factories);

        return gson;
    }
}
