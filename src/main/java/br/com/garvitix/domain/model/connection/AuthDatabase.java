/*
 * Finds the database connection settings for an API client, either from a properties file or from
 * a lookup in an authentication database. getInfoConnection reads the file and picks the mode by
 * building an instance with one of the two constructors. getDatabaseConfig then either reads the
 * file again or opens a short-lived PostgreSQL connection and runs two queries. The connection is
 * closed before the method returns.
 */
package br.com.garvitix.domain.model.connection;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthDatabase {

    private static final Logger log = LoggerFactory.getLogger(AuthDatabase.class);

    /**
     * Set only in file mode. The host, port, name, user and pass fields below are set only in
     * database mode.
     */
    private String filename;
    private String host;
    private String port;
    private String name;
    private String user;
    private String pass;
    private String cnpj;

    /**
     * File mode: the database coordinates stay null, and getDatabaseConfig takes its values from
     * the file.
     */
    public AuthDatabase(String filename) {
        this.filename = filename;
        this.host     = null;
        this.port     = null;
        this.name     = null;
        this.user     = null;
        this.pass     = null;
        this.cnpj     = null;
    }

    /**
     * Database mode: these values locate the authentication database that connect() opens.
     */
    public AuthDatabase(String host, String port, String name, String user, String pass, String cnpj) {
        this.filename = null;
        this.host     = host;
        this.port     = port;
        this.name     = name;
        this.user     = user;
        this.pass     = pass;
        this.cnpj     = cnpj;
    }

    public DatabaseConfig getDatabaseConfig(String clientId){
        // A null or empty filename takes the database path below.
        if(filename != null && !filename.isEmpty()){
            try (FileInputStream input = new FileInputStream(filename)) {

                //Obter outra instancia de banco
                Properties props = new Properties();
                props.load(new InputStreamReader(input, StandardCharsets.UTF_8));
                String host = props.getProperty("auth.host");
                // A missing or empty auth.host means no configuration, so the method returns null
                // rather than throwing.
                if(host == null || host.isEmpty()){
                    log.info("[<<MENSAGEM-INTERNA-APP>>] Não existe host informado no arquivo properties. clientId: " + clientId);
                    return null;
                }
                DatabaseConfig item = new DatabaseConfig();
                item.setClientId(clientId);
                item.setHost(host);
                item.setDatabase(props.getProperty("auth.name"));
                try{
                    // Integer.valueOf throws both when the key is absent and when the value is not
                    // numeric, so either case falls back to port 5432.
                    item.setPort(Integer.valueOf(props.getProperty("auth.port")));
                } catch (Exception e) {
                    log.info("[<<MENSAGEM-INTERNA-APP>>] Numero de porta invalida para o banco de dados: " + item.getDatabase() + ", será usada default 5432");
                    item.setPort(5432);
                }
                item.setUser(props.getProperty("auth.user"));
                item.setPassword(props.getProperty("auth.pass"));
                try{
                    // The key is the client id with "auth.max" appended and no separator, so
                    // clientId "abc" reads "abcauth.max". A missing key falls back to 10.
                    item.setMax(Integer.valueOf(props.getProperty(clientId + "auth.max")));
                } catch (Exception e) {
                    log.info("[<<MENSAGEM-INTERNA-APP>>] Numero máximo de pool sobre a conexões não encontrado. banco de dados: " + item.getDatabase() + ". Será utilizado o valor default de 10.");
                    item.setMax(10);
                }
                return item;
            } catch (Exception ex){
                // Any failure to open or read the file is rethrown unchecked.
                throw new RuntimeException(ex);
            }
        }
        Connection c = this.connect();
        try {
            // First step maps the client id to a username. The function call below needs both the
            // username and the client id.
            final PreparedStatement stmUsername = c.prepareStatement("SELECT a.username FROM api_auth_users a WHERE a.api_client_id = ?");
            stmUsername.setString(1, clientId);
            ResultSet rsUsername = stmUsername.executeQuery();
            log.info("[<<MENSAGEM-INTERNA-APP>>] - Realizando busca do username na base linx. SQL: " + rsUsername.getStatement().toString());
            // Only the first matching row of each query is used. If either query finds no row, the
            // method returns null.
            if(rsUsername.next()){
                final PreparedStatement stm = c.prepareStatement("SELECT * FROM get_configuration_db(?, ?)");
                stm.setString(1, rsUsername.getString("username"));
                stm.setString(2, clientId);
                ResultSet rs = stm.executeQuery();
                log.info("[<<MENSAGEM-INTERNA-APP>>] - Realizando busca do username na base linx. SQL: " + rs.getStatement().toString());
                if(rs.next()){
                    DatabaseConfig item = DatabaseConfig.builder()
                            .clientId(clientId)
                            .host(rs.getString("host"))
                            .database(rs.getString("database"))
                            .port(rs.getInt("port"))
                            .user(rs.getString("user"))
                            .password(rs.getString("password"))
                            .max(rs.getInt("max"))
                            .build();
                    stm.close();
                    return item;
                }
            }
            return null;
        } catch (Exception ex){
            throw new RuntimeException(ex);
        } finally {
            // The connection is closed whether the method returns a config, returns null or
            // throws.
            this.close(c);
        }
    }

    /**
     * A file with auth.cnpj set, or the client id garvitix_hospedado, selects file mode.
     * Otherwise the file's auth.* values point at the database to query.
     */
    public static AuthDatabase getInfoConnection(String filename, String clientId){
        try (FileInputStream input = new FileInputStream(filename)) {

            Properties props = new Properties();
            props.load(new InputStreamReader(input, StandardCharsets.UTF_8));
            String cnpj = props.getProperty("auth.cnpj");

            if("garvitix_hospedado".equals(clientId) || Objects.nonNull(cnpj)) return new AuthDatabase(filename);

            String host = props.getProperty("auth.host");
            String port = props.getProperty("auth.port");
            String name = props.getProperty("auth.name");
            String user = props.getProperty("auth.user");
            String pass = props.getProperty("auth.pass");
            return new AuthDatabase(host, port, name, user, pass, cnpj);
        } catch (Exception ex){
            throw new RuntimeException(ex);
        }
    }

    private Connection connect() {
        try{
            Class.forName("org.postgresql.Driver");
            String url = "jdbc:postgresql://" + this.host + ":" + this.port + "/" + this.name;
            return DriverManager.getConnection(url, this.user, this.pass);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Close failures are printed, not thrown, so they cannot replace the result or the exception
     * of the finally block that calls this.
     */
    private void close(Connection c){
        if(c != null){
            try {
                c.close();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public String getFilename() {
        return filename;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getName() {
        return name;
    }

    public String getUser() {
        return user;
    }

    public String getPass() {
        return pass;
    }

    public String getCnpj() {
        return cnpj;
    }
}
