/*
 * Carries a single value, a customer's new credit limit, as a BigDecimal so the amount keeps exact
 * decimals.
 */
package br.com.garvitix.domain.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;
import java.math.BigDecimal;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class CustomerUnlockNewDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal newCreditLimit;
}
