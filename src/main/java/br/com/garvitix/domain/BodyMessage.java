package br.com.garvitix.domain;

import lombok.Data;

/**
 * A request read from a store's input queue: the route (path and method), its URL-style query and
 * the JSON payload of writes.
 */
@Data
public class BodyMessage {

	private Header header;
	private String path;
	private String method;
	private String query;
	private Object payload;

}
