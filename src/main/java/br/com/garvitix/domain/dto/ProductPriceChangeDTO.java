/*
 * Carries a product id, its company, two prices and a scheduled date-time as a Serializable Lombok
 * bean.
 */
package br.com.garvitix.domain.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok's all-args constructor takes the non-static fields in declaration order, so reordering
 * them changes its signature.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProductPriceChangeDTO implements Serializable {

    private static final long serialVersionUID = 1L;
    private CompanyDTO company;
    private Long id;
    private BigDecimal salePrice;
    private BigDecimal creditPrice;
    private LocalDateTime priceScheduleDateTime;

}
