/*
 * Credit summary for one customer by id and name: total, used and available amounts, plus the
 * count and summed amount of overdue bills and of overcome bills.
 */
package br.com.garvitix.domain.entity;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class CustomerCreditEntity {

    @Id
    private Long id;

    private String name;

    private BigDecimal totalAmount;

    private BigDecimal amountUsed;

    private BigDecimal amountAvailable;

    private Long qtyBillsOverdue;

    private BigDecimal totalAmountBillsOverdue;

    private Long qtyBilsOvercome;

    private BigDecimal totalAmountBillsOvercome;
}
