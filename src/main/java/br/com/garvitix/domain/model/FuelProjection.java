/*
 * Holds, for one date, a quantity and a total, each beside its per-day projection, as a Lombok
 * value with builder.
 */
package br.com.garvitix.domain.model;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FuelProjection {

    private LocalDate date;

    private BigDecimal qty;

    private BigDecimal projectionQtyPerDay;

    private BigDecimal total;

    private BigDecimal projectionTotalPerDay;
}
