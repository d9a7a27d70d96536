/*
 * Lombok data holder for a described price rule: a negotiated price and a pump price with a profit
 * margin as percent and as price, all BigDecimal.
 */
package br.com.garvitix.domain.model.paymentPriceRule;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PriceRule {

    private String description;

    private BigDecimal negotiatedPrice;

    private BigDecimal pumpPrice;

    private BigDecimal marginProfitPercent;

    private BigDecimal marginProfitPrice;
}
