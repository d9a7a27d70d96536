/*
 * Wraps one Details value, a customer with its account, under a details field.
 */
package br.com.garvitix.domain.model.customerCredit;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CustomerCredit {

    private Details details;
}
