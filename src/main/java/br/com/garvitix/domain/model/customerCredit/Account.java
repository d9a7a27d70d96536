/*
 * Holds an account's total, used and available amounts and the count and sum of overdue and of
 * overcome bills; nothing is derived here.
 */
package br.com.garvitix.domain.model.customerCredit;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Account {

    private BigDecimal totalAmount;

    private BigDecimal amountUsed;

    private BigDecimal amountAvailable;

    private Integer qtyBillsOverdue;

    private BigDecimal totalAmountBillsOverdue;

    /**
     * Lombok derives getQtyBilsOvercome and setQtyBilsOvercome from this name as written.
     */
    private Integer qtyBilsOvercome;

    private BigDecimal totalAmountBillsOvercome;
}
