package daltara.max.apiadapter.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The value of the Authorization header: Basic credentials, or a token of a given type
 * (101: a login token, sent as Bearer; 103: the app's API token, sent as ApiToken).
 */
public class AuthHeader {
    public static final int TYPE_BASIC = 100;
    public static final int TYPE_BEARER = 101;
    public static final int TYPE_API_TOKEN = 103;

    private final String token;
    private final int type;

    public AuthHeader(String user, String password) {
        this(Base64.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), null, TYPE_BASIC);
    }

    /**
     * The expiration is the server's to enforce; it is not kept here.
     */
    public AuthHeader(String token, String expiration, int type) {
        this.token = token;
        this.type = type;
    }

    public String getValue() {
        switch (type) {
            case TYPE_BASIC:
                return "Basic " + token;
            case TYPE_BEARER:
                return "Bearer " + token;
            default:
                return "ApiToken " + token;
        }
    }
}
