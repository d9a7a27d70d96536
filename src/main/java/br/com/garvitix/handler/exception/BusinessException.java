package br.com.garvitix.handler.exception;

import org.springframework.http.HttpStatus;

/**
 * A request that breaks a business rule; the reply carries its status (400 unless one is given).
 */
public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final HttpStatus status;

    public BusinessException(String message) {
        this(message, HttpStatus.BAD_REQUEST);
    }

    public BusinessException(String message, HttpStatus status) {
        super(message);
        this.status = status;
    }

    public HttpStatus getStatus() {
        return status;
    }
}
