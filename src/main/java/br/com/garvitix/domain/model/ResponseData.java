package br.com.garvitix.domain.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Envelope of every successful reply: the HTTP-like status and the route's data.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ResponseData {

	private Integer status;
	private Object data;

}
