-- Stand-in for the hosting database (see README, "Stand-ins"): the stores whose databases are
-- hosted, where each one lives, and which of them have the mobile module active. Plain SQL for
-- PostgreSQL; the rows are the operator's, inserted after this file runs.

CREATE TABLE api_auth_users (
    username      varchar(100) NOT NULL,
    api_client_id varchar(20)  NOT NULL PRIMARY KEY
);

-- One row per hosted store database.
CREATE TABLE configuration_db (
    api_client_id varchar(20)  NOT NULL PRIMARY KEY REFERENCES api_auth_users (api_client_id),
    host          varchar(100) NOT NULL,
    database      varchar(100) NOT NULL,
    port          integer      NOT NULL DEFAULT 5432,
    "user"        varchar(100) NOT NULL,
    password      varchar(100) NOT NULL DEFAULT '',
    max           integer      NOT NULL DEFAULT 10
);

-- Stores whose mobile module is active.
CREATE TABLE modulo_mobile (
    cnpj   varchar(20)  NOT NULL PRIMARY KEY,
    pessoa varchar(150) NOT NULL,
    ativo  boolean      NOT NULL DEFAULT true
);

CREATE FUNCTION get_cnpjmobile() RETURNS TABLE (cnpj varchar, pessoa varchar)
LANGUAGE sql STABLE AS $$
    SELECT m.cnpj, m.pessoa FROM modulo_mobile m WHERE m.ativo
$$;

CREATE FUNCTION get_configuration_db(p_username varchar, p_client_id varchar)
RETURNS TABLE (host varchar, database varchar, port integer, "user" varchar, password varchar, max integer)
LANGUAGE sql STABLE AS $$
    SELECT c.host, c.database, c.port, c."user", c.password, c.max
    FROM configuration_db c
    JOIN api_auth_users u ON u.api_client_id = c.api_client_id
    WHERE u.username = p_username AND u.api_client_id = p_client_id
$$;
