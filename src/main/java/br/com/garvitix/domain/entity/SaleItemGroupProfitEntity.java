package br.com.garvitix.domain.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class SaleItemGroupProfitEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The query has no id column; it groups by subgroup, so the subgroup code is unique per row.
	 */
	@Id
	private Long categoryId;

	private String categoryName;

	private BigDecimal total;

	private String totalCost;

	private String totalProfit;

	private BigDecimal marginProfitPercent;

	private BigDecimal marginMarkUpPercent;

}
