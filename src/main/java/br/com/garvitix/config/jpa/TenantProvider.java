/*
 * Hibernate multi-tenant connection provider that keeps one Hikari PostgreSQL pool per tenant id.
 * A pool is built the first time its tenant is requested, and the map then reuses it for later
 * requests. Host, port, database, credentials and pool size come from AuthDatabase, read from the
 * file named by Config.SERVER_FILE, so that field must be set before the first tenant query. Pools
 * are never removed or closed by this class.
 */
package br.com.garvitix.config.jpa;

import br.com.garvitix.config.Config;
import br.com.garvitix.domain.model.connection.AuthDatabase;
import br.com.garvitix.domain.model.connection.DatabaseConfig;
import br.com.garvitix.utils.Assert;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.hibernate.engine.jdbc.connections.spi.AbstractDataSourceBasedMultiTenantConnectionProviderImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Lazy
@Component
public class TenantProvider extends AbstractDataSourceBasedMultiTenantConnectionProviderImpl
{
    private static final Logger log = LoggerFactory.getLogger(TenantProvider.class);
    /**
     * Tenant id to pool. ConcurrentHashMap rejects null keys, so a null tenant throws
     * NullPointerException here before any assertion runs.
     */
    private final Map<String, DataSource> dataSources = new ConcurrentHashMap<>();

    @Override
    protected DataSource selectAnyDataSource()
    {
        // Every request for a tenant-less data source fails, so any Hibernate path needing one
        // errors out instead of picking a database.
        throw new RuntimeException("Missing clientId");
    }

    @Override
    protected DataSource selectDataSource(String tenant)
    {
        // A plain get serves the common case without locking. computeIfAbsent is atomic, so two
        // threads that both miss still end up with a single pool for the tenant.
        DataSource dataSource = dataSources.get(tenant);
        if (dataSource == null)
        {
            dataSource = dataSources.computeIfAbsent(tenant, this::createDataSource);
        }
        return dataSource;
    }

    private DataSource createDataSource(String clientId)
    {
        Assert.nonEmpty(clientId, "Missing tenant");

        log.info("[<<MENSAGEM-INTERNA-APP>>] - Starting DataSource for clientId: " + clientId);

        // The database config is looked up per clientId. A missing entry fails the assertion
        // below, and nothing is cached for that tenant.
        AuthDatabase authDatabase = AuthDatabase.getInfoConnection(Config.SERVER_FILE, clientId);
        DatabaseConfig db = authDatabase.getDatabaseConfig(clientId);
        Assert.nonNull(db, "Banco de dados não foi encontrado para o clientId " + clientId);

        HikariConfig config = new HikariConfig();
        config.setDriverClassName("org.postgresql.Driver");
        config.setJdbcUrl("jdbc:postgresql://" + db.getHost() + ":" + db.getPort() + "/" + db.getDatabase());
        config.setUsername(db.getUser());
        config.setPassword(db.getPassword());

        // At least one idle connection is kept open per tenant, and the upper bound comes from the
        // tenant's configured max.
        config.setMinimumIdle(1);
        config.setMaximumPoolSize(db.getMax());

        // Query used to validate that a connection from the pool is still alive
        config.setConnectionTestQuery("SELECT 1");
        // Gives sessions a name like "garvitix-api-<uuid>", so the database can tell which
        // instance opened each connection.
        config.addDataSourceProperty("ApplicationName", "garvitix-api-" + Config.INSTANCE_ID.toLowerCase());

        try
        {
            log.info("[<<MENSAGEM-INTERNA-APP>>] - Criando DataSource [ " + config.getJdbcUrl() + " ]");
            // Constructing HikariDataSource starts the pool and can throw if the database cannot
            // be reached. That error is rethrown with the database name, and because
            // computeIfAbsent stores nothing when its function throws, the next request for that
            // tenant tries again.
            return new HikariDataSource(config);
        }
        catch (Exception e)
        {
            log.info("[<<MENSAGEM-INTERNA-APP>>] - Criando DataSource [ " + config.getJdbcUrl() + " ]");
            throw new RuntimeException("Erro ao conectar na base dados: " + db.getDatabase() + ". Erro: " + e.getMessage());
        }
    }
}
