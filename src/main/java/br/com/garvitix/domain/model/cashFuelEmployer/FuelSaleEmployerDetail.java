/*
 * One fuel line: description, attendance count and percentage, total, and sale quantity and
 * percentage, the attendance and sale fields named as in the per-seller shift entity.
 */
package br.com.garvitix.domain.model.cashFuelEmployer;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FuelSaleEmployerDetail {

    private String description;

    private Long qtyAttendance;

    private BigDecimal qtyAttendancePercent;

    private BigDecimal total;

    private BigDecimal qtySale;

    private BigDecimal qtySalePercent;
}
