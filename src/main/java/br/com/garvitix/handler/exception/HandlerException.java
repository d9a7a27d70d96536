/*
 * Turns exceptions into JSON error bodies. Each method wraps an HTTP status code and the exception
 * message in a ResponseError and serializes it with a fresh ObjectMapper. QueueService sends the
 * resulting string as the reply to a queue message that failed.
 */
package br.com.garvitix.handler.exception;

import br.com.garvitix.domain.model.ResponseError;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.http.HttpStatus;

public class HandlerException {

    /**
     * Uses the status carried by the BusinessException itself. If serialization fails, the stack
     * trace is printed and null is returned, as in the other two methods.
     */
    public static String handleBussinessException(BusinessException e) {
        var error = new ResponseError(e.getStatus().value(), e.getMessage());
        try {
            return new ObjectMapper().writeValueAsString(error);
        } catch (JsonProcessingException jsonProcessingException) {
            jsonProcessingException.printStackTrace();
        }

        return null;
    }

    /**
     * Always reports 403 Forbidden, whatever the exception holds.
     */
    public static String handlePermissionException(PermissionException e) {
        var error = new ResponseError(HttpStatus.FORBIDDEN.value(), e.getMessage());
        try {
            return new ObjectMapper().writeValueAsString(error);
        } catch (JsonProcessingException jsonProcessingException) {
            jsonProcessingException.printStackTrace();
        }

        return null;
    }

    /**
     * The caller picks the status; QueueService passes 500 for unexpected errors.
     */
    public static String handleException(Exception e, HttpStatus status) {
        var error = new ResponseError(status.value(), e.getMessage());
        try {
            return new ObjectMapper().writeValueAsString(error);
        } catch (JsonProcessingException jsonProcessingException) {
            jsonProcessingException.printStackTrace();
        }

        return null;
    }
}
