/*
 * Holds, for one reference date kept as a string, gross sale, costCMV, gross profit, expense,
 * other revenues and net profit; nothing is derived here.
 */
package br.com.garvitix.domain.model;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SaleDre {

    private String referenceDate;

    private BigDecimal grossSale;

    private BigDecimal costCMV;

    private BigDecimal grossProfit;

    private BigDecimal expense;

    private BigDecimal otherRevenues;

    private BigDecimal netProfit;
}
