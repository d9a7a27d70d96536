package br.com.garvitix;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.garvitix.config.Config;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;

/**
 * With auth.cnpj in the server file the service asks the module-permission stand-in, which always
 * refuses, and does not start.
 */
class SingleStoreStartTest {

    @Test
    void refusesToStartWhenTheModuleIsNotAllowed() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The failed start overwrites this static, and ServiceTest classes in the same JVM still
        // need the old value.
        String serverFileOfOtherTests = Config.SERVER_FILE;
        Process standIn = new ProcessBuilder("java", "stubs/permission/PermiteUsoStandIn.java", String.valueOf(port))
                .inheritIO().start();
        try {
            waitFor(port);
            Path folder = Files.createTempDirectory("garvitix-single");
            Path serverFile = folder.resolve("server.properties");
            Files.writeString(serverFile, "auth.host=127.0.0.1\nauth.port=5432\nauth.name=loja\nauth.user=postgres\nauth.pass=\nauth.cnpj=11222333000181\n");

            Exception refused = assertThrows(Exception.class, () -> new SpringApplicationBuilder(GarviTixApplication.class)
                    .run("--server.file=" + serverFile, "--queue.connectionString=" + folder.resolve("bus"),
                            "--url.allow-module-app-gestao=http://127.0.0.1:" + port).close());

            // The root cause is checked, since Spring wraps the refusal in its startup exceptions.
            assertTrue(ExceptionUtils.getRootCause(refused).getMessage().contains("não habilitado"));
            // The bus folder was never made, so the refusal comes before any queue client starts.
            assertTrue(Files.notExists(folder.resolve("bus")));
        } finally {
            Config.SERVER_FILE = serverFileOfOtherTests;
            standIn.destroy();
        }
    }

    private static void waitFor(int port) throws InterruptedException {
        // Up to 200 tries 100 ms apart, about 20 seconds. If the port never opens it returns
        // quietly, and the failure then shows up in the assertions.
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }
}
