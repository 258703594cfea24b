/*
 * Runs AuthorizerRestClient against a WireMock server on a free port, which is started once before
 * the tests and stopped after all of them. Each test stubs a PUT on the authorize path and builds
 * a new client whose read timeout is given as a String. Each then expects authorize to throw
 * AuthorizerRestClientException with a message that names the failure. Both stubs match the same
 * request, but each test registers its own just before calling, and WireMock prefers the most
 * recently added match.
 */
import com.github.tomakehurst.wiremock.WireMockServer;

import io.confluent.cloud.security.client.AuthorizerAction;
import io.confluent.cloud.security.client.AuthorizerRequest;
import io.confluent.cloud.security.client.AuthorizerRestClient;
import io.confluent.cloud.security.client.AuthorizerRestClientConfig;
import io.confluent.cloud.security.client.AuthorizerRestClientException;

import java.util.Arrays;
import java.util.Properties;

import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import static com.github.tomakehurst.wiremock.client.WireMock.aResponse;
import static com.github.tomakehurst.wiremock.client.WireMock.put;
import static com.github.tomakehurst.wiremock.client.WireMock.urlEqualTo;
import static com.github.tomakehurst.wiremock.core.WireMockConfiguration.options;

/**
 * The failures that AuthorizerClientErrorsTest does not reach: a reply with a non-success status,
 * and a read timeout given as a String, as a .properties file gives it.
 */
public class AuthorizerRestClientTest {

    WireMockServer wireMockServer;

    @BeforeClass
    public void setup() {
        // A dynamic port avoids clashes with other processes; baseUrl later reports the port that
        // was chosen.
        wireMockServer = new WireMockServer(options().dynamicPort());
        wireMockServer.start();
    }

    @AfterClass
    public void tearDown() {
        wireMockServer.stop();
    }

    @Test
    public void testNonSuccessStatus() {
        wireMockServer.stubFor(put(urlEqualTo("/security/v2/authorize"))
                .willReturn(aResponse()
                        .withStatus(401)
                        .withBody("[]")));
        try {
            // A 401 is not a success, so authorize throws from its status check with "HTTP status
            // 401" before the "[]" body is parsed; the 3-second timeout plays no part here.
            createClient("3").authorize("u1", "wrong", createAuthorizerRequest());
            // This line is reached only if authorize returns normally. Assert.fail throws
            // AssertionError, which the catch below does not intercept.
            Assert.fail();
        } catch (AuthorizerRestClientException e) {
            Assert.assertTrue(e.getMessage().contains("401"));
        }
    }

    @Test
    public void testReadTimeoutAsString() {
        // 1 second as a String; the 2000 ms delay passes it, where the default would not.
        wireMockServer.stubFor(put(urlEqualTo("/security/v2/authorize"))
                .willReturn(aResponse()
                        .withBody("[]")
                        .withFixedDelay(2000)));
        try {
            // OkHttp gives up after 1 s while the stub waits 2 s. The resulting
            // SocketTimeoutException is an IOException, and it is wrapped through the Throwable
            // constructor, so its class name appears in the message.
            createClient("1").authorize("u1", "s1", createAuthorizerRequest());
            Assert.fail();
        } catch (AuthorizerRestClientException e) {
            Assert.assertTrue(e.getMessage().contains("java.net.SocketTimeoutException"));
        }
    }

    /**
     * The keys are literal strings, so they must stay equal to URL_CONFIG and READ_TIMEOUT_CONFIG.
     * setProperty stores Strings, which is the case that the config's toString-then-parse handles.
     */
    private AuthorizerRestClient createClient(String readTimeout) {
        Properties properties = new Properties();
        properties.setProperty("confluent.cloud.authorizer.url", wireMockServer.baseUrl());
        properties.setProperty("confluent.cloud.authorizer.read.timeout", readTimeout);
        return new AuthorizerRestClient(new AuthorizerRestClientConfig(properties));
    }

    private AuthorizerRequest createAuthorizerRequest() {
        return new AuthorizerRequest("User:u1", Arrays.asList(new AuthorizerAction("crn://123", "Write")));
    }
}
