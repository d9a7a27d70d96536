/*
 * Lombok data holder for one page of PaymentPriceRule rows plus Integer paging fields, the same
 * paging fields that PurchaseOrdersData and PosNoConferenceData carry.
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
public class PaymentPriceRuleData {

    private List<PaymentPriceRule> data;

    private Integer pageSize;

    private Integer nextPage;

    private Integer prevPage;

    private Integer totalPages;

    private Integer totalElements;
}
