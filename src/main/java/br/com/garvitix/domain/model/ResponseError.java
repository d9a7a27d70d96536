/*
 * Carries a numeric status and a message; it has no builder, only the two Lombok constructors.
 */
package br.com.garvitix.domain.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Envelope of every failed reply.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResponseError {

	private Integer status;
	private String message;

}
