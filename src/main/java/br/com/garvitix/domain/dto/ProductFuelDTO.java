/*
 * Serializable fuel-product record with its company, sale and credit prices, credit profit per
 * liter and credit margin, and the date-time set for a price schedule.
 */
package br.com.garvitix.domain.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProductFuelDTO implements Serializable {

    private static final long serialVersionUID = 1L;
    private CompanyDTO company;
    private Long id;
    private BigDecimal salePrice;
    private BigDecimal creditPrice;
    private BigDecimal creditProfitPerLiter;
    private BigDecimal creditMarginProfit;
    private LocalDateTime priceScheduleDateTime;

}
