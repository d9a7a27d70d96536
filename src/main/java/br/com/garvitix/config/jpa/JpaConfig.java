/*
 * Builds the entity manager factory and the JPA transaction manager by hand. Hibernate runs one
 * database per tenant through the given provider and resolver, with the PostgreSQL 10 dialect and
 * no schema generation, and the transaction manager wraps that same factory.
 */
package br.com.garvitix.config.jpa;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;

import org.hibernate.MultiTenancyStrategy;
import org.hibernate.boot.model.naming.PhysicalNamingStrategyStandardImpl;
import org.hibernate.cfg.AvailableSettings;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * The entity manager works with one database per tenant: TenantResolver names the tenant and
 * TenantProvider gives its connections. There is no default DataSource.
 */
@Configuration
public class JpaConfig {

    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(TenantProvider tenantProvider, TenantResolver tenantResolver) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(AvailableSettings.MULTI_TENANT, MultiTenancyStrategy.DATABASE);
        properties.put(AvailableSettings.MULTI_TENANT_CONNECTION_PROVIDER, tenantProvider);
        properties.put(AvailableSettings.MULTI_TENANT_IDENTIFIER_RESOLVER, tenantResolver);
        // The dialect has to be named here: with JDBC metadata defaults turned off, Hibernate does
        // not detect it from a connection.
        properties.put(AvailableSettings.DIALECT, "org.hibernate.dialect.PostgreSQL10Dialect");
        properties.put(AvailableSettings.HBM2DDL_AUTO, "none");
        // Names pass through unchanged, so a native query's column aliases must match the entity
        // field or its @Column name exactly, as with SupplierEntity.adress.
        properties.put(AvailableSettings.PHYSICAL_NAMING_STRATEGY, PhysicalNamingStrategyStandardImpl.class.getName());
        // No connection is opened at start to read the database's metadata.
        properties.put("hibernate.temp.use_jdbc_metadata_defaults", false);

        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        // Only classes under this package become entities, and createNativeQuery with a result
        // class needs that class to be an entity.
        factory.setPackagesToScan("br.com.garvitix.domain.entity");
        factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        factory.setJpaPropertyMap(properties);
        return factory;
    }

    @Bean
    public JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }
}
