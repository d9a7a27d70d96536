package br.com.garvitix;

import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.Header;
import br.com.garvitix.service.MapeamentoMensagemService;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Starts the service in hosted mode on throw-away databases made from stubs/db: a hosting database
 * and, for each store that a test asks for, that store's own database.
 */
@SpringBootTest
public abstract class ServiceTest {

    public static final String STORE = "11222333000181";
    public static final String PG = "jdbc:postgresql://127.0.0.1:5432/";
    public static final String HOSTING_DB = "gx_test_hosting_" + ProcessHandle.current().pid();
    public static final Path BUS = tempFolder();

    /** Reads each decimal of a reply as sent, scale included. */
    protected static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .setNodeFactory(JsonNodeFactory.withExactBigDecimals(true));

    @Autowired
    protected MapeamentoMensagemService mapeamentoMensagemService;

    private static boolean created;

    private static final java.util.Set<String> HOSTED = new java.util.HashSet<>();

    @DynamicPropertySource
    static synchronized void databases(DynamicPropertyRegistry registry) throws Exception {
        if (!created) {
            created = true;
            createDatabase(HOSTING_DB, Path.of("stubs/db/hosting.sql"));
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                dropDatabase(HOSTING_DB);
                HOSTED.forEach(ServiceTest::dropDatabase);
            }));
            hostStore(STORE, null);
        }
        Path serverFile = BUS.resolve("server.properties");
        Files.writeString(serverFile, "auth.host=127.0.0.1\nauth.port=5432\nauth.name=" + HOSTING_DB
                + "\nauth.user=postgres\nauth.pass=\n");
        registry.add("server.file", serverFile::toString);
        registry.add("queue.connectionString", () -> BUS.resolve("bus").toString());
        registry.add("cronometro.minutos", () -> "60");
    }

    /**
     * The store whose database the test's requests read: its own database, made from
     * stubs/db/store.sql with the rows of src/test/resources/base.sql and of data().
     */
    protected String store() {
        return STORE;
    }

    /**
     * The file under src/test/resources/data with the test's own rows, or null.
     */
    protected String data() {
        return null;
    }

    private static synchronized void hostStore(String cnpj, String data) throws Exception {
        String database = "gx_test_" + cnpj + "_" + ProcessHandle.current().pid();
        if (HOSTED.add(database)) {
            createDatabase(database, Path.of("stubs/db/store.sql"));
            run(database, Files.readString(Path.of("src/test/resources/base.sql")));
            if (data != null) {
                run(database, Files.readString(Path.of("src/test/resources/data", data)));
            }
            host(cnpj, database);
        }
    }

    /**
     * Makes the store a hosted one, with its mobile module active and its database on this machine.
     */
    protected static void host(String cnpj, String database) throws Exception {
        run(HOSTING_DB, "INSERT INTO api_auth_users VALUES ('user" + cnpj + "', '" + cnpj + "');"
                + "INSERT INTO configuration_db VALUES ('" + cnpj + "', '127.0.0.1', '" + database + "', 5432, 'postgres', '', 4);"
                + "INSERT INTO modulo_mobile VALUES ('" + cnpj + "', 'Loja " + cnpj + "', true);");
    }

    protected static void createDatabase(String name, Path schema) throws Exception {
        dropDatabase(name);
        run("postgres", "CREATE DATABASE " + name);
        run(name, Files.readString(schema));
    }

    protected static void dropDatabase(String name) {
        try {
            run("postgres", "DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static void run(String database, String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection(PG + database, "postgres", "");
             Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    private static Path tempFolder() {
        try {
            File folder = Files.createTempDirectory("garvitix-test").toFile();
            folder.deleteOnExit();
            return folder.toPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The reply of the service to one request of the store, as the queue listener gets it.
     */
    protected JsonNode send(String token, String method, String path, String query, Object payload) throws Exception {
        hostStore(store(), data());
        BodyMessage body = new BodyMessage();
        body.setHeader(new Header(token, store(), "1", "1"));
        body.setMethod(method);
        body.setPath(path);
        body.setQuery(query);
        body.setPayload(payload);
        String reply;
        try {
            reply = mapeamentoMensagemService.processarMensagem(body);
        } catch (br.com.garvitix.handler.exception.BusinessException e) {
            reply = br.com.garvitix.handler.exception.HandlerException.handleBussinessException(e);
        } catch (br.com.garvitix.handler.exception.PermissionException e) {
            reply = br.com.garvitix.handler.exception.HandlerException.handlePermissionException(e);
        }
        return JSON.readTree(reply);
    }

    /**
     * The bearer token that login gives the user.
     */
    protected String login(String username, String password) throws Exception {
        return send(null, "POST", "/api/v1/user/login", null, Map.of("username", username, "password", password))
                .at("/data/token").asText();
    }

    /**
     * A GET of the route with the token of the test user who has every access row.
     */
    protected JsonNode get(String path, String query) throws Exception {
        return send(login("gestor", "segredo"), "GET", path, query, null);
    }
}
