/*
 * Mutable holder of paging counters as Integer values, with Lombok getters, setters and both
 * constructors but no builder.
 */
package br.com.garvitix.domain.model.page;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class PageModel {

	private Integer totalElements;

	private Integer pageSize;

	private Integer totalPages;

	private Integer nextPage;

	private Integer prevPage;

}
