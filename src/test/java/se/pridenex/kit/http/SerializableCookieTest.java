/*
 * Serialises a BasicClientCookie with every field set inside SerializableCookie, reads it back,
 * and checks that the name, value, comment, domain, expiry, path, version and secure flag all
 * survive.
 */
package se.pridenex.kit.http;

import static org.junit.Assert.assertEquals;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SerializableCookieTest {

    @Test
    public void cookieSurvivesSerialization() throws Exception {
        BasicClientCookie cookie = new BasicClientCookie("session", "abc123");
        cookie.setComment("login");
        cookie.setDomain("api.tvchannel.example");
        cookie.setExpiryDate(new Date(1800000000000L));
        cookie.setPath("/app");
        cookie.setVersion(1);
        cookie.setSecure(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new SerializableCookie(cookie));
        }
        Cookie back = ((SerializableCookie) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
                .readObject()).getCookie();
        // One joined string shows every differing field in a single failure message.
        assertEquals(describe(cookie), describe(back));
    }

    /**
     * Expiry is compared by its millisecond value, so every cookie passed here must have an expiry
     * date or this throws.
     */
    private static String describe(Cookie c) {
        return c.getName() + "|" + c.getValue() + "|" + c.getComment() + "|" + c.getDomain() + "|"
                + c.getExpiryDate().getTime() + "|" + c.getPath() + "|" + c.getVersion() + "|" + c.isSecure();
    }
}
