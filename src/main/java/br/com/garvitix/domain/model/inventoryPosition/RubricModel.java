/*
 * Lombok data holder with exactly the fields of Rubric: a Long id, a String description and a
 * BigDecimal total.
 */
package br.com.garvitix.domain.model.inventoryPosition;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RubricModel {

    private Long id;

    private String description;

    private BigDecimal total;
}
