/*
 * Records every request target in arrival order. It answers from a map keyed by action name or,
 * when the target carries no action, by the whole target such as /app.apk. A key with no entry
 * gets the base server's 404. Both collections are concurrent because the server thread writes
 * them while the test thread reads. A later put for the same key replaces the answer, and put
 * returns this so calls can be chained.
 */
package killer.elfin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import licenceserver.LicenceServer;

/**
 * A test's own server on 127.0.0.1: answers a licence action or a path with what the test puts, and keeps the requests.
 */
public class TestServer extends LicenceServer {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();

    public TestServer() throws IOException {
        super(0);
    }

    public TestServer put(String actionOrPath, byte[] body) {
        answers.put(actionOrPath, body);
        return this;
    }

    public TestServer put(String actionOrPath, String body) {
        return put(actionOrPath, body.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected byte[] answer(String target) {
        requests.add(target);
        return answers.get(action(target));
    }
}
