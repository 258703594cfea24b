/*
 * Reads the two client settings from a Properties object once, in the constructor, so later
 * changes to that object do not reach an existing config or client.
 */
package io.confluent.cloud.security.client;

import java.util.Properties;

/**
 * Settings of AuthorizerRestClient: the authorize endpoint's base URL and the read timeout in
 * seconds.
 */
public class AuthorizerRestClientConfig {

    public static final String URL_CONFIG = "confluent.cloud.authorizer.url";
    public static final String READ_TIMEOUT_CONFIG = "confluent.cloud.authorizer.read.timeout";
    /** OkHttp's own default read timeout. */
    private static final int DEFAULT_READ_TIMEOUT_SECONDS = 10;

    private final String url;
    private final int readTimeout;

    public AuthorizerRestClientConfig(Properties properties) {
        // There is no default and no check, so a missing URL is kept as null.
        this.url = properties.getProperty(URL_CONFIG);
        // Properties.getProperty returns null for a value that is not a String, such as an Integer.
        Object timeout = properties.getOrDefault(READ_TIMEOUT_CONFIG, DEFAULT_READ_TIMEOUT_SECONDS);
        // This accepts the Integer default, an Integer put directly, or a String such as one
        // loaded from a file: "10" becomes 10. A non-numeric value such as "3s" throws
        // NumberFormatException from this constructor.
        this.readTimeout = Integer.parseInt(timeout.toString());
    }

    public String getUrl() {
        return url;
    }

    /** The read timeout in seconds. */
    public int getReadTimeout() {
        return readTimeout;
    }
}
