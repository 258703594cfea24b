/*
 * Jackson serializes this through its getters into the PUT body, with fields userPrincipal and
 * actions; the list is kept as the caller passed it, so later changes to that list show in what is
 * sent.
 */
package io.confluent.cloud.security.client;

import java.util.List;

/**
 * The body of an authorize call: the principal whose actions are checked, and the actions.
 */
public class AuthorizerRequest {

    private final String userPrincipal;
    private final List<AuthorizerAction> actions;

    public AuthorizerRequest(String userPrincipal, List<AuthorizerAction> actions) {
        this.userPrincipal = userPrincipal;
        this.actions = actions;
    }

    public String getUserPrincipal() {
        return userPrincipal;
    }

    public List<AuthorizerAction> getActions() {
        return actions;
    }
}
