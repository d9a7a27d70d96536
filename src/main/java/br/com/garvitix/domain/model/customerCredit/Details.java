/*
 * Pairs a Customer with that customer's Account figures as one Lombok value.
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
public class Details {

    private Customer customer;

    private Account account;
}
