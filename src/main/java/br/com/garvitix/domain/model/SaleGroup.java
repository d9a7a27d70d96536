/*
 * One category's sales for one date string: quantity, total, and a margin as both value and
 * percentage; nothing is computed here.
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
public class SaleGroup {

    private String saleDate;

    private String categoryName;

    private BigDecimal qty;

    private BigDecimal total;

    private BigDecimal marginValue;

    private BigDecimal marginPercent;
}
