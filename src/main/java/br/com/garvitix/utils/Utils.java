/*
 * Parses paging parameters with fallbacks and builds connection credentials from a server
 * properties file. validLimit and validOffset fall back to the constants when input is null or not
 * numeric. getInfoProperties reads Config.SERVER_FILE, not path; path is used only when
 * Strings.isNonEmpty rejects auth.cnpj.
 */
package br.com.garvitix.utils;

import br.com.garvitix.config.Config;
import br.com.garvitix.domain.model.connection.AuthDatabase;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Utils {

    public static final Integer LIMIT = 200;
    public static final Integer OFFSET = 0;

    /**
     * Caps at LIMIT: "500" gives 200, "50" gives 50, and "abc" or null give 200; negative values
     * pass unchanged.
     */
    public static Integer validLimit(final String limit) {
        try {
            if (java.util.Objects.isNull(limit)) {
                return LIMIT;
            }

            if (Integer.parseInt(limit) > LIMIT) {
                return LIMIT;
            }

            return Integer.parseInt(limit);

        } catch (NumberFormatException c) {
            return LIMIT;
        }

    }


    /**
     * There is no upper bound or sign check: "-5" returns -5, and only null or non-numeric text
     * falls back to 0.
     */
    public static Integer validOffset(final String offset) {
        try {
            if (java.util.Objects.isNull(offset)) {
                return OFFSET;
            }
            return Integer.parseInt(offset);

        } catch (NumberFormatException c) {
            return OFFSET;
        }

    }

    public static AuthDatabase getInfoProperties(final String path) {
        try {
            final Properties props = new Properties();

            try (final FileInputStream input = new FileInputStream(Config.SERVER_FILE)) {
                props.load(new InputStreamReader(input, StandardCharsets.UTF_8));
            }

            final String cnpj = props.getProperty("auth.cnpj");

            if (Strings.isNonEmpty(cnpj)) {
                return new AuthDatabase(null, null, null, null, null, cnpj);
            }

            return new AuthDatabase(path);

        } catch (final Exception e) {
            throw new RuntimeException("Erro ao realizar leitura de arquivo na property auth.hospedado");
        }


    }


}
