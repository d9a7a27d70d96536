/*
 * One employee's id and name with a total over fuels and a list of per-fuel lines; totalFuels is
 * stored, not summed.
 */
package br.com.garvitix.domain.model.cashFuelEmployer;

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
public class FuelEmployerDetail {

    private Long id;

    private String name;

    private BigDecimal totalFuels;

    private List<FuelSaleEmployerDetail> fuels;
}
