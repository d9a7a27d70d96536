package br.com.garvitix.config.auth;

import br.com.garvitix.handler.exception.PermissionException;
import br.com.garvitix.utils.Strings;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;

/**
 * The bearer token that login hands out: a signed JWT carrying the user name and the store
 * (clientId) it was made for. The signing secret is the setting token.secret.
 */
public class Bearer {

    private static Key key;

    private final String token;
    private final String username;
    private final String clientId;

    private Bearer(String token, String username, String clientId) {
        this.token = token;
        this.username = username;
        this.clientId = clientId;
    }

    public static void setSecret(String secret) {
        try {
            key = Keys.hmacShaKeyFor(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Bearer create(String username, String clientId) {
        String token = io.jsonwebtoken.Jwts.builder()
                .claim("username", username)
                .claim("clientId", clientId)
                .signWith(key)
                .compact();
        return new Bearer(token, username, clientId);
    }

    /**
     * The claims of a token signed with this secret; a missing, forged or malformed token is
     * refused.
     */
    public static Claims claims(String token) {
        if (Strings.isEmpty(token)) {
            throw new PermissionException("Token não informado");
        }
        try {
            return io.jsonwebtoken.Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(token).getBody();
        } catch (Exception e) {
            throw new PermissionException("Token inválido");
        }
    }

    public static Bearer decode(String token) {
        Claims claims = claims(token);
        return new Bearer(token, claims.get("username", String.class), claims.get("clientId", String.class));
    }

    /**
     * Refuses a token that is not valid or that was made for another store.
     */
    public static void validate(String token, String storeCnpj) {
        if (!Strings.equals(decode(token).getClientId(), storeCnpj)) {
            throw new PermissionException("Token inválido para a loja " + storeCnpj);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getClientId() {
        return clientId;
    }
}
