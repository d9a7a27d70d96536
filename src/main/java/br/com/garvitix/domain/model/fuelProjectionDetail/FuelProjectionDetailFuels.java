/*
 * Lombok data holder for one fuel line: a String id, a name, and a BigDecimal quantity and total.
 */
package br.com.garvitix.domain.model.fuelProjectionDetail;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FuelProjectionDetailFuels {

    private String id;

    private String name;

    private BigDecimal qty;

    private BigDecimal total;
}
