/*
 * Lombok data holder for a titled group of Rubric rows with a BigDecimal total; the Rubric list is
 * null unless set.
 */
package br.com.garvitix.domain.model.inventoryPosition;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Item {

    private String title;

    private List<Rubric> data;

    private BigDecimal total;
}
