/*
 * Holds an id, a separate fuelpumpId and a description; the two ids are distinct fields.
 */
package br.com.garvitix.domain.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Fuelpump {

	private Long id;

	private Long fuelpumpId;

	private String description;
}
