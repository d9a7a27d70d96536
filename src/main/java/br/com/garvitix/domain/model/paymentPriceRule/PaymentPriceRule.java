/*
 * Lombok data holder joining a description with a list of Payment entries and a list of PriceRule
 * entries.
 */
package br.com.garvitix.domain.model.paymentPriceRule;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PaymentPriceRule {

    private String description;

    private List<Payment> payments;

    private List<PriceRule> priceRules;
}
