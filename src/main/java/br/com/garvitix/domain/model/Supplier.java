/*
 * Plain Lombok value with builder holding a supplier's id and name.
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
public class Supplier {

	private Long id;

	private String name;
}
