/*
 * Holds one operation-on-resource pair; Jackson writes it through its getters as an entry with
 * operation and resourceName fields in the request's actions array.
 */
package io.confluent.cloud.security.client;

/**
 * One action to check: an operation, such as Write, on a resource named by its CRN.
 */
public class AuthorizerAction {

    private final String resourceName;
    private final String operation;

    /**
     * Resource name comes first here, the reverse of the operation-then-resource order the example
     * reads from its arguments.
     */
    public AuthorizerAction(String resourceName, String operation) {
        this.resourceName = resourceName;
        this.operation = operation;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getOperation() {
        return operation;
    }
}
