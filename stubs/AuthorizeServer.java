// A stand-in for the authorize service, not part of the library: it lets the client and the
// example run for real on this machine. It answers from a rules file, one rule a line:
// PRINCIPAL OPERATION RESOURCE.
// Run: java -cp <classpath> stubs/AuthorizeServer.java PORT USER SECRET RULES_FILE

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Serves only PUT on the authorize path over localhost, sends 404 for other methods or paths and
 * 401 unless the Authorization header equals Basic credentials built from the user and secret
 * arguments, then marks each requested action ALLOWED only when some rule line splits into exactly
 * that principal, operation and resource, else DENIED.
 */
public class AuthorizeServer {

    private static final String AUTHORIZE_PATH = "/security/v2/authorize";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String expectedAuthorization = "Basic " + Base64.getEncoder()
                .encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
        Set<List<String>> rules = Files.readAllLines(Path.of(args[3])).stream()
                .filter(line -> !line.isBlank())
                .map(line -> Arrays.asList(line.trim().split("\\s+")))
                .collect(Collectors.toSet());

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(AUTHORIZE_PATH, exchange -> {
            try (exchange) {
                if (!exchange.getRequestMethod().equals("PUT") || !exchange.getRequestURI().getPath().equals(AUTHORIZE_PATH)) {
                    exchange.sendResponseHeaders(404, -1);
                } else if (!expectedAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    exchange.sendResponseHeaders(401, -1);
                } else {
                    reply(exchange, rules);
                }
            }
        });
        server.start();
        System.out.println("Authorize stand-in listening on localhost:" + port);
    }

    private static void reply(HttpExchange exchange, Set<List<String>> rules) throws IOException {
        JsonNode request = MAPPER.readTree(exchange.getRequestBody());
        String principal = request.path("userPrincipal").asText();
        ArrayNode responses = MAPPER.createArrayNode();
        for (JsonNode action : request.path("actions")) {
            String operation = action.path("operation").asText();
            String resourceName = action.path("resourceName").asText();
            boolean allowed = rules.contains(List.of(principal, operation, resourceName));
            responses.addObject()
                    .put("result", allowed ? "ALLOWED" : "DENIED")
                    .put("resourceName", resourceName)
                    .put("operation", operation);
        }
        byte[] body = MAPPER.writeValueAsBytes(responses);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }
}
