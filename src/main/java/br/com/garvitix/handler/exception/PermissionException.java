package br.com.garvitix.handler.exception;

/**
 * A missing, forged or foreign token, or a user without the access row; the reply is a 403.
 */
public class PermissionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PermissionException(String message) {
        super(message);
    }
}
