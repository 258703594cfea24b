/*
 * Jackson maps a reply's result text onto these by exact constant name.
 */
package io.confluent.security.authorizer;

/**
 * The answer to one authorize action.
 */
public enum AuthorizeResult {
    ALLOWED,
    DENIED
}
