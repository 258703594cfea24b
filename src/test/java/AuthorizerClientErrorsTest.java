/*
 * Checks how the authorizer REST client handles errors by pointing it at a local WireMock server
 * that stubs PUT /security/v2/authorize. The setup method starts that server once and builds one
 * shared client with a 3-second read timeout. Each test registers a stub that returns a normal
 * body, a delayed body or a socket fault, then calls authorize. It then checks either the parsed
 * response list or the text of the thrown AuthorizerRestClientException. Stubs are never reset, so
 * they pile up on the shared server, and WireMock answers with the most recently added stub that
 * matches.
 */
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.tomakehurst.wiremock.WireMockServer;
import com.github.tomakehurst.wiremock.http.Fault;

import io.confluent.cloud.security.client.AuthorizerAction;
import io.confluent.cloud.security.client.AuthorizerRequest;
import io.confluent.cloud.security.client.AuthorizerResponse;
import io.confluent.cloud.security.client.AuthorizerRestClient;
import io.confluent.cloud.security.client.AuthorizerRestClientConfig;
import io.confluent.cloud.security.client.AuthorizerRestClientException;
import io.confluent.security.authorizer.AuthorizeResult;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import static com.github.tomakehurst.wiremock.client.WireMock.aResponse;
import static com.github.tomakehurst.wiremock.client.WireMock.containing;
import static com.github.tomakehurst.wiremock.client.WireMock.put;
import static com.github.tomakehurst.wiremock.client.WireMock.urlEqualTo;

public class AuthorizerClientErrorsTest {

    AuthorizerRestClientConfig authorizerClientConfig;
    AuthorizerRestClient sharedAuthorizerClient;
    WireMockServer wireMockServer;
    private static final String local_url = "http://localhost";
    private static final int local_port = 8088;
    /**
     * In seconds; it is passed to the client config and also used to work out the stub delays
     * below.
     */
    private static final int readTimeout = 3; //secs

    @BeforeClass
    public void setup() throws IOException {
        Properties properties = new Properties();
        // The client URL is built from the same host and port the WireMock server listens on, so
        // every call from the shared client reaches the stubs.
        properties.put("confluent.cloud.authorizer.url", local_url+":"+local_port);
        properties.put("confluent.cloud.authorizer.read.timeout", readTimeout);
        authorizerClientConfig = new AuthorizerRestClientConfig(properties);
        sharedAuthorizerClient = new AuthorizerRestClient(authorizerClientConfig);
        wireMockServer = new WireMockServer(local_port);
        wireMockServer.start();
    }

    @AfterClass
    public void tearDown() {
        wireMockServer.stop();
    }

    @Test
    public void testSuccessfulCall() {
        String crn = "crn://123";
        String operation = "Write";
        String output = getOutput(crn, operation);
        // This stub only matches when the Authorization header contains the given value, which
        // ties the match to the credentials passed to authorize.
        wireMockServer.stubFor(put(urlEqualTo("/security/v2/authorize"))
                .withHeader("Authorization", containing("Basic dTE6czE="))
                .willReturn(aResponse()
                        .withBody(output)));

        // Starts as null so a failing call can be told apart from one that returned a list.
        List<AuthorizerResponse> responseList = null;

        try {
            responseList = sharedAuthorizerClient.authorize("u1", "s1", createAuthorizerRequest(crn, operation));
            // getOutput serialized a one-element list, so the client should hand back exactly one
            // parsed response.
            Assert.assertTrue(responseList.size() == 1);
            AuthorizerResponse response = responseList.get(0);
            Assert.assertEquals(response.getResult(), AuthorizeResult.ALLOWED);
            Assert.assertEquals(response.getOperation(), operation);
            Assert.assertEquals(response.getResourceName(), crn);
        } catch (AuthorizerRestClientException e) {
            Assert.fail();
        }
    }

    @Test
    public void testTimeout() {
        String crn = "crn://123";
        String operation = "Write";
        String output = getOutput(crn, operation);
        // The delay is 3 * 1000 + 2000 = 5000 ms, two seconds longer than the 3000 ms read
        // timeout, so the client must give up before any body arrives.
        wireMockServer.stubFor(put(urlEqualTo("/security/v2/authorize"))
                .willReturn(aResponse()
                        .withBody(output)
                        .withFixedDelay(readTimeout*1000+2000))); //delayed by read timeout + 2 seconds
        List<AuthorizerResponse> responseList = null;
        try {
            responseList = sharedAuthorizerClient.authorize("u1", "s1", createAuthorizerRequest(crn, operation));
            Assert.fail();
        } catch (AuthorizerRestClientException e) {
            // Both messages are accepted because the timeout can be reported as either "timeout"
            // or "Read timed out", depending on where the read fails.
            Assert.assertTrue(e.getMessage().contains("java.net.SocketTimeoutException: timeout") || e.getMessage().contains("java.net.SocketTimeoutException: Read timed out"));
            // The exception comes out of authorize before the assignment, so the variable keeps
            // its initial null.
            Assert.assertNull(responseList);
        }
    }

    @Test
    public void testInvalidServer() {
        Properties properties = new Properties();
        // A separate client aims at port 8086, where the test expects no listener, so the
        // connection should be refused instead of reaching the mock.
        properties.put("confluent.cloud.authorizer.url", "http://localhost:8086");
        properties.put("confluent.cloud.authorizer.read.timeout", readTimeout);
        AuthorizerRestClientConfig localConfig = new AuthorizerRestClientConfig(properties);
        AuthorizerRestClient localClient = new AuthorizerRestClient(localConfig);

        String crn = "crn://123";
        String operation = "Write";
        List<AuthorizerResponse> responseList = null;
        try {
            responseList = localClient.authorize("u1", "s1", createAuthorizerRequest(crn, operation));
            Assert.fail();
        } catch (AuthorizerRestClientException e) {
            // Only the exception class prefix is checked, since the text after it varies.
            Assert.assertTrue(e.getMessage().contains("java.net.ConnectException: "));
            Assert.assertNull(responseList);
        }
    }

    @Test
    public void testDelayedSuccessfulResponse() {
        String crn = "crn://123";
        String operation = "Write";
        String output = getOutput(crn, operation);
        // The 2500 ms delay is under the 3000 ms read timeout, so the call should succeed with the
        // same one-element result as the plain success case.
        wireMockServer.stubFor(put(urlEqualTo("/security/v2/authorize"))
                .willReturn(aResponse()
                        .withBody(output)
                        .withFixedDelay(2500))); // delayed by 2.5 seconds, within the read timeout

        List<AuthorizerResponse> responseList = null;

        try {
            responseList = sharedAuthorizerClient.authorize("u1", "s1", createAuthorizerRequest(crn, operation));
            Assert.assertTrue(responseList.size() == 1);
            AuthorizerResponse response = responseList.get(0);
            Assert.assertEquals(response.getResult(), AuthorizeResult.ALLOWED);
            Assert.assertEquals(response.getOperation(), operation);
            Assert.assertEquals(response.getResourceName(), crn);
        } catch (AuthorizerRestClientException e) {
            Assert.fail();
        }
    }


    @Test
    public void testConnectionReset() {
        String crn = "crn://123";
        String operation = "Write";
        // The CONNECTION_RESET_BY_PEER fault makes WireMock drop the socket with a reset, which
        // the client must wrap in its own exception.
        wireMockServer.stubFor(put(urlEqualTo("/security/v2/authorize"))
                .willReturn(aResponse()
                    .withFault(Fault.CONNECTION_RESET_BY_PEER)));
        List<AuthorizerResponse> responseList = null;

        try {
            responseList = sharedAuthorizerClient.authorize("u1", "s1", createAuthorizerRequest(crn, operation));
            Assert.fail();
        } catch (AuthorizerRestClientException e) {
            Assert.assertTrue(e.getMessage().contains("java.net.SocketException: Connection reset"));
            Assert.assertNull(responseList);
        }
    }


    @Test
    public void testEmptyResponse() {
        String crn = "crn://123";
        String operation = "Write";
        // The EMPTY_RESPONSE fault closes the connection without sending any bytes.
        wireMockServer.stubFor(put(urlEqualTo("/security/v2/authorize"))
                .willReturn(aResponse()
                        .withFault(Fault.EMPTY_RESPONSE)));
        List<AuthorizerResponse> responseList = null;

        try {
            responseList = sharedAuthorizerClient.authorize("u1", "s1", createAuthorizerRequest(crn, operation));
            Assert.fail();
        } catch (AuthorizerRestClientException e) {
            // The client reports that closed connection as an IOException for an unexpected end of
            // stream.
            Assert.assertTrue(e.getMessage().contains("java.io.IOException: unexpected end of stream"));
            Assert.assertNull(responseList);
        }
    }


    /**
     * Builds the stub body by serializing a one-element list holding an ALLOWED response for the
     * given resource and operation, so it has the JSON shape the client parses. A serialization
     * failure fails the test instead of returning null.
     */
    private String getOutput(String crn, String operation) {
        String output = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            output = mapper.writeValueAsString(Arrays.asList(new AuthorizerResponse(AuthorizeResult.ALLOWED, crn, operation)));
        } catch (JsonProcessingException e) {
            Assert.fail();
        }
        return output;
    }

    /**
     * Wraps a single action for the given resource and operation in a request, passing an empty
     * string as the request's first argument.
     */
    private AuthorizerRequest createAuthorizerRequest(String crn, String operation) {
        AuthorizerAction action = new AuthorizerAction(crn, operation);
        return new AuthorizerRequest("", Arrays.asList(action));
    }
}
