/*
 * One tank load: the Company and Supplier, invoice and tank ids, emission and entry dates,
 * quantity, cost price and total cost, all stored as given.
 */
package br.com.garvitix.domain.model;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TankLoad {

	private Company company;

	private Supplier supplier;

	private Long invoiceId;

	private Long tankId;

	private LocalDate invoiceEmissionDate;

	private LocalDate invoiceEntryDate;

	private BigDecimal qty;

	private BigDecimal costPrice;

	private BigDecimal totalCost;
}
