/*
 * Starts the Spring Boot application with Feign clients turned on. Through the init bean, it
 * copies the server.file and token.secret settings into static state that other code reads.
 */
package br.com.garvitix;

import br.com.garvitix.config.Config;
import br.com.garvitix.config.auth.Bearer;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;

/**
 * With these two excluded, Spring Boot makes no default DataSource or entity manager; JpaConfig
 * builds the tenant-aware one.
 */
@SpringBootApplication(exclude = {DataSourceAutoConfiguration.class, HibernateJpaAutoConfiguration.class})
@EnableFeignClients
public class GarviTixApplication {

    public static void main(String[] args) {
        SpringApplication.run(GarviTixApplication.class, args);
    }

    /**
     * Points Config.SERVER_FILE at the server file and keys the bearer tokens, before anything
     * reads them.
     */
    @Bean(name = "init")
    public Object init(@Value("${server.file}") String serverFile, @Value("${token.secret}") String tokenSecret) {
        Config.SERVER_FILE = serverFile;
        Bearer.setSecret(tokenSecret);
        return serverFile;
    }
}
