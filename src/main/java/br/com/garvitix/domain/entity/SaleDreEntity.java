/*
 * Result row per reference date, kept as a string: gross sale, costCMV, gross profit, expense,
 * other revenues and net profit, all as BigDecimal amounts.
 */
package br.com.garvitix.domain.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class SaleDreEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private Long id;

	private String referenceDate;

	private BigDecimal grossSale;

	private BigDecimal costCMV;

	private BigDecimal grossProfit;

	private BigDecimal expense;

	private BigDecimal otherRevenues;

	private BigDecimal netProfit;

}
