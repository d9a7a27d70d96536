/*
 * Holds a sale total and a sale quantity, both decimals, as a Lombok value with builder.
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
public class SaleTotal {

    private BigDecimal saleTotal;

    private BigDecimal saleQty;
}
