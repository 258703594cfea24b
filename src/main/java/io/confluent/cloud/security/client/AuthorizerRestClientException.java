/*
 * This is the one checked type that AuthorizerRestClient.authorize throws for every failure, so
 * callers catch a single exception. The String form carries the HTTP status code in its message.
 */
package io.confluent.cloud.security.client;

/**
 * An authorize call that did not bring back an answer: an I/O failure, or a reply whose HTTP
 * status is not a success.
 */
public class AuthorizerRestClientException extends Exception {

    public AuthorizerRestClientException(String message) {
        super(message);
    }

    /** The message is the cause's own toString, such as "java.net.SocketTimeoutException: timeout". */
    public AuthorizerRestClientException(Throwable cause) {
        super(cause);
    }
}
