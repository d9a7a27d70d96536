/*
 * Tank load row: company and supplier by id and name, invoice and tank ids, invoice emission and
 * entry dates, quantity, cost price and total cost.
 */
package br.com.garvitix.domain.entity;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class TankLoadEntity {

	@Id
	private Long id;

	private Long companyId;

	private String companyName;

	private Long supplierId;

	private String supplierName;

	private Long invoiceId;

	private Long tankId;

	private LocalDate invoiceEmissionDate;

	private LocalDate invoiceEntryDate;

	private BigDecimal qty;

	private BigDecimal costPrice;

	private BigDecimal totalCost;
}
