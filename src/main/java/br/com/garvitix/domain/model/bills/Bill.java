/*
 * One bill with a customerCredit Customer, a document string, emission and due dates and a total,
 * as a Lombok value with builder.
 */
package br.com.garvitix.domain.model.bills;

import br.com.garvitix.domain.model.customerCredit.Customer;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Bill {

    private Customer customer;

    private String document;

    private LocalDate emissionDate;

    private LocalDate dueDate;

    private BigDecimal total;
}
