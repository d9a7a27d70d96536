/*
 * Holds a Category with its total, total cost, total profit and profit and markup margin
 * percentages; all are stored, none derived here.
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
public class SaleItemGroupProfit {

    private Category category;

    private BigDecimal total;

    private BigDecimal totalCost;

    private BigDecimal totalProfit;

    private BigDecimal marginProfitPercent;

    private BigDecimal marginMarkUpPercent;
}
