/*
 * Turns an AuthorizerRequest into a JSON PUT on the configured base URL plus the authorize path,
 * and reads the reply back as a list of AuthorizerResponse. The read timeout is fixed into the
 * OkHttpClient at construction, while the URL is read from the config on every call. Credentials
 * are passed per call, so one client can check for many users.
 */
package io.confluent.cloud.security.client;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks the authorize endpoint whether a principal may perform operations on resources.
 */
public class AuthorizerRestClient {

    private static final String AUTHORIZE_PATH = "/security/v2/authorize";
    private static final MediaType JSON = MediaType.get("application/json");
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * The anonymous subclass keeps the generic element type at runtime, so Jackson builds
     * AuthorizerResponse objects rather than maps.
     */
    private static final TypeReference<List<AuthorizerResponse>> RESPONSE_LIST = new TypeReference<>() { };

    private final AuthorizerRestClientConfig config;
    private final OkHttpClient httpClient;

    public AuthorizerRestClient(AuthorizerRestClientConfig config) {
        this.config = config;
        this.httpClient = new OkHttpClient.Builder()
                .readTimeout(config.getReadTimeout(), TimeUnit.SECONDS)
                .build();
    }

    /**
     * Sends the request with the user's Basic credentials and returns one response an action, in
     * the order the server gives them.
     */
    public List<AuthorizerResponse> authorize(String user, String secret, AuthorizerRequest request)
            throws AuthorizerRestClientException {
        try {
            Request httpRequest = new Request.Builder()
                    .url(config.getUrl() + AUTHORIZE_PATH)
                    .header("Authorization", Credentials.basic(user, secret))
                    .put(RequestBody.create(MAPPER.writeValueAsBytes(request), JSON))
                    .build();
            // Try-with-resources closes the response, releasing its connection, on both the
            // throwing path and the returning path.
            try (Response response = httpClient.newCall(httpRequest).execute()) {
                if (!response.isSuccessful()) {
                    // Any status outside 2xx, such as 401, throws here before the body is read, so
                    // an error body is never parsed.
                    throw new AuthorizerRestClientException("Authorize call failed with HTTP status " + response.code());
                }
                // A 2xx body that is not an array of the expected objects makes Jackson throw an
                // exception that is an IOException, so it is wrapped by the catch below.
                return MAPPER.readValue(response.body().byteStream(), RESPONSE_LIST);
            }
        } catch (IOException e) {
            // Connect and read failures, such as a timeout, end up here along with JSON errors in
            // either direction; the wrapped exception's message names the cause's class.
            throw new AuthorizerRestClientException(e);
        }
    }
}
