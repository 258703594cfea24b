/*
 * Jackson builds one of these for each element of the reply's JSON array, matching the result,
 * resourceName and operation properties by name through the annotated constructor. The result text
 * must equal an AuthorizeResult constant name, so any other value makes the whole read fail.
 */
package io.confluent.cloud.security.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.confluent.security.authorizer.AuthorizeResult;

/**
 * The answer to one action of an authorize call.
 */
public class AuthorizerResponse {

    private final AuthorizeResult result;
    private final String resourceName;
    private final String operation;

    /**
     * With the mapper's default settings, a property missing from a reply element reaches its
     * parameter as null.
     */
    @JsonCreator
    public AuthorizerResponse(@JsonProperty("result") AuthorizeResult result,
                              @JsonProperty("resourceName") String resourceName,
                              @JsonProperty("operation") String operation) {
        this.result = result;
        this.resourceName = resourceName;
        this.operation = operation;
    }

    public AuthorizeResult getResult() {
        return result;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getOperation() {
        return operation;
    }
}
