/*
 * Holds a current sale projection and an average daily total together with a list of item lines,
 * as a Lombok value.
 */
package br.com.garvitix.domain.model;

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
public class SaleProductProjectionDetail {

    private BigDecimal currentSaleProjection;

    private BigDecimal avgDailyTotal;

    private List<ItemSaleProductProjectionDetail> items;
}
