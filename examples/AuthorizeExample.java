// Asks an authorize endpoint whether a principal may perform operations on resources.
// Run: java -cp target/classes:<classpath> examples/AuthorizeExample.java URL USER SECRET PRINCIPAL OPERATION RESOURCE [OPERATION RESOURCE ...]

import io.confluent.cloud.security.client.AuthorizerAction;
import io.confluent.cloud.security.client.AuthorizerRequest;
import io.confluent.cloud.security.client.AuthorizerResponse;
import io.confluent.cloud.security.client.AuthorizerRestClient;
import io.confluent.cloud.security.client.AuthorizerRestClientConfig;
import io.confluent.cloud.security.client.AuthorizerRestClientException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AuthorizeExample {

    public static void main(String[] args) {
        Properties properties = new Properties();
        // Only the URL is set, so the client uses the config's default read timeout.
        properties.setProperty(AuthorizerRestClientConfig.URL_CONFIG, args[0]);
        AuthorizerRestClient client = new AuthorizerRestClient(new AuthorizerRestClientConfig(properties));

        List<AuthorizerAction> actions = new ArrayList<>();
        // Operation and resource come in pairs from args[4] on, operation first, so args[i + 1]
        // becomes the resourceName argument. An unpaired last argument fails the test and is
        // dropped: with seven arguments, one action comes from args[4] and args[5], and args[6] is
        // ignored.
        for (int i = 4; i + 1 < args.length; i += 2) {
            actions.add(new AuthorizerAction(args[i + 1], args[i]));
        }
        try {
            for (AuthorizerResponse response : client.authorize(args[1], args[2], new AuthorizerRequest(args[3], actions))) {
                System.out.println(response.getResult() + " " + response.getOperation() + " " + response.getResourceName());
            }
        } catch (AuthorizerRestClientException e) {
            // A non-success status or an I/O failure ends here, and the process exits with status
            // 1 without printing any result.
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }
}
