/*
 * Tests a file-based message queue: requests are written as JSON files into a per-store input
 * folder under BUS/bus, and replies are read from the output folder and matched by correlationId.
 * `request` wraps a request body as JSON text inside a message. `replies` polls until the expected
 * count shows up. The tests check reply sessions and error statuses, and that a store hosted later
 * gets a queue from the job. They also check that unmatched methods reach no route and that the
 * first request of a store leaves no open handle on server.properties.
 */
package br.com.garvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.Header;
import br.com.garvitix.job.GarviTixJob;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Requests written into a store's queue folder, as the app sends them, and the replies on the
 * output queue.
 */
class QueueServiceTest extends ServiceTest {

    @Value("${queueIn}")
    private String queueIn;

    @Value("${queueOut}")
    private String queueOut;

    @Autowired
    private GarviTixJob job;

    private Path bus() {
        return BUS.resolve("bus");
    }

    private void request(String cnpj, String messageId, Map<String, Object> body) throws Exception {
        // The folder name is queueIn with the CNPJ appended, so each store has its own input
        // folder.
        Path queue = bus().resolve(queueIn + cnpj);
        // Map.of rejects null values, so every field must be set. The body goes in as a JSON
        // string, which puts JSON text inside the JSON message.
        Map<String, Object> message = Map.of("messageId", messageId, "replyToSessionId", "session-" + messageId,
                "body", JSON.writeValueAsString(body));
        // Writing under a temporary dot name and then renaming means the .json name only appears
        // once the content is complete.
        Files.write(queue.resolve(".tmp-" + messageId), JSON.writeValueAsBytes(message));
        Files.move(queue.resolve(".tmp-" + messageId), queue.resolve(messageId + ".json"));
    }

    private List<JsonNode> replies(String messageId, int expected) throws Exception {
        // Up to 100 rounds with a 100 ms pause each, so roughly ten seconds before giving up.
        for (int i = 0; i < 100; i++) {
            List<JsonNode> found;
            try (Stream<Path> files = Files.list(bus().resolve(queueOut))) {
                // Only .json files are read, which skips the temporary files. A file that fails to
                // parse throws IllegalStateException and fails the test instead of being skipped.
                found = files.filter(f -> f.toString().endsWith(".json")).map(f -> {
                    try {
                        return JSON.readTree(f.toFile());
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }).filter(m -> messageId.equals(m.path("correlationId").asText())).collect(Collectors.toList());
            } catch (java.nio.file.NoSuchFileException e) {
                found = List.of();
            }
            if (found.size() >= expected) {
                Thread.sleep(300);
                return found;
            }
            Thread.sleep(100);
        }
        // On timeout the list is empty, so callers that call get(0) fail with an index error
        // rather than an assertion.
        return List.of();
    }

    private static Map<String, Object> body(String method, String path, Object payload) {
        // A null payload becomes an empty map because Map.of cannot hold null.
        return Map.of("header", Map.of("Store-CNPJ", STORE), "method", method, "path", path,
                "payload", payload == null ? Map.of() : payload);
    }

    @Test
    void startsInHostedModeWithOneInputQueuePerActiveStore() {
        assertTrue(Files.isDirectory(bus().resolve(queueIn + STORE)));
    }

    @Test
    void loginRequestGetsExactlyOneReplyOnItsSession() throws Exception {
        request(STORE, "login-1", body("POST", "/api/v1/user/login", Map.of("username", "gestor", "password", "segredo")));

        List<JsonNode> replies = replies("login-1", 1);
        assertEquals(1, replies.size());
        assertEquals("session-login-1", replies.get(0).path("sessionId").asText());
        // The reply body is itself JSON text and has to be parsed a second time.
        JsonNode reply = JSON.readTree(replies.get(0).path("body").asText());
        assertEquals(200, reply.path("status").asInt());
        assertFalse(reply.at("/data/token").asText().isEmpty());
    }

    @Test
    void failuresComeBackAsResponseErrors() throws Exception {
        // All three requests are queued before any reply is awaited; each reply is then looked up
        // by its own id, so the order of processing does not matter.
        request(STORE, "unknown-1", body("GET", "/api/v1/nothing", null));
        request(STORE, "token-1", body("GET", "/api/v1/tank", null));
        // A header that is a string instead of an object is expected to come back as status 500,
        // not as a missing reply.
        request(STORE, "bad-json-1", Map.of("header", "not an object"));

        assertEquals(422, JSON.readTree(replies("unknown-1", 1).get(0).path("body").asText()).path("status").asInt());
        assertEquals(403, JSON.readTree(replies("token-1", 1).get(0).path("body").asText()).path("status").asInt());
        assertEquals(500, JSON.readTree(replies("bad-json-1", 1).get(0).path("body").asText()).path("status").asInt());
    }

    @Test
    void storeHostedAfterTheStartGetsItsQueueAtTheNextRunAndNoSecondListener() throws Exception {
        String newStore = "99888777000166";
        host(newStore, "gx_test_" + STORE + "_" + ProcessHandle.current().pid());

        // The job runs twice, and the assertion below expects exactly one reply, so a repeat run
        // must not leave the store served twice.
        job.execute();
        job.execute();

        assertTrue(Files.isDirectory(bus().resolve(queueIn + newStore)));
        // This message is built by hand because body() always sets the header to STORE.
        request(newStore, "new-store-1", Map.of("header", Map.of("Store-CNPJ", newStore), "method", "GET",
                "path", "/api/v1/setting", "payload", Map.of()));
        assertEquals(1, replies("new-store-1", 1).size());
    }

    @Test
    void methodThatARouteDoesNotServeReachesNoOtherRoute() throws Exception {
        String token = login("gestor", "segredo");

        assertTrue(send(token, "PUT", "/api/v1/product/fuel", null, null).path("message").asText().startsWith("Nenhuma rota"));
        assertTrue(send(token, "PUT", "/api/v1/garvitix/product", null, null).path("message").asText().startsWith("Nenhuma rota"));
        assertTrue(send(token, "POST", "/api/v1/purchase/order", null, null).path("message").asText().startsWith("Nenhuma rota"));
    }

    @Test
    void firstRequestOfAStoreLeavesTheServerFileClosed() throws Exception {
        String newStore = "99888777000247";
        login("gestor", "segredo");
        host(newStore, "gx_test_" + STORE + "_" + ProcessHandle.current().pid());
        BodyMessage login = new BodyMessage();
        login.setHeader(new Header(null, newStore, "1", "1"));
        login.setMethod("POST");
        login.setPath("/api/v1/user/login");
        login.setPayload(Map.of("username", "gestor", "password", "segredo"));
        // The message goes straight to the mapping service, bypassing the queue, so the check
        // below runs right after the call returns.
        mapeamentoMensagemService.processarMensagem(login);

        // toRealPath resolves symbolic links so the path can be compared with the link targets
        // under /proc/self/fd; it throws if the file does not exist.
        Path serverFile = BUS.resolve("server.properties").toRealPath();
        // /proc/self/fd exists only on Linux; each entry is a link to a file this process holds
        // open. Entries that cannot be read count as no match.
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            assertEquals(0, fds.filter(fd -> {
                try {
                    return serverFile.equals(Files.readSymbolicLink(fd));
                } catch (Exception e) {
                    return false;
                }
            }).count());
        }
    }
}
