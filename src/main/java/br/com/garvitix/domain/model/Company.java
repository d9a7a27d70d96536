/*
 * Serializable Lombok value with builder holding a company's id, name and type string; both
 * no-args and all-args constructors exist.
 */
package br.com.garvitix.domain.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Company implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String type;

}
