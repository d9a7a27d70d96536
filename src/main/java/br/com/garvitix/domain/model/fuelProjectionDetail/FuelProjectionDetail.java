/*
 * Lombok data holder for daily averages and period projections of total and quantity as
 * BigDecimal, plus a list of per-fuel FuelProjectionDetailFuels rows that stays null unless set.
 */
package br.com.garvitix.domain.model.fuelProjectionDetail;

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
public class FuelProjectionDetail {

    private BigDecimal avgDailyTotal;

    private BigDecimal avgDailyQty;

    private BigDecimal projectionQtyPeriod;

    private BigDecimal projectionTotalPeriod;

    private List<FuelProjectionDetailFuels> fuels;
}
