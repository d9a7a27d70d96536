/*
 * Wraps a list of ProductFuel values under a single products field.
 */
package br.com.garvitix.domain.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Products {

	private List<ProductFuel> products;
}
