package br.com.garvitix.domain.model.connection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Where one tenant's database is and how many pooled connections it may take.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DatabaseConfig {

    private String clientId;
    private String host;
    private String database;
    private Integer port;
    private String user;
    private String password;
    private Integer max;
}
