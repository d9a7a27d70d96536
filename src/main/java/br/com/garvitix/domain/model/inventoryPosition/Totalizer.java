/*
 * Lombok data holder for a title, a formula string and a BigDecimal total; nothing here evaluates
 * the formula.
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
public class Totalizer {

    private String title;

    private String formula;

    private BigDecimal total;
}
