package br.com.garvitix.utils;

import br.com.garvitix.config.auth.Bearer;

public class Jwts {

    /**
     * One claim of a bearer token that Bearer signed.
     */
    public static String claim(String token, String name) {
        return Bearer.claims(token).get(name, String.class);
    }
}
