package br.com.garvitix.domain.entity;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import lombok.Data;

@Entity
@Data
public class ProductFuelEntity {

	/**
	 * One item appears once per company, so the row number is the key, not the item code.
	 */
	@Id
	private Long idUnico;

	private Long id;

	private String name;

	private BigDecimal salePrice;

	private BigDecimal creditPrice;

	private BigDecimal costPrice;

	private BigDecimal profitPerLiter;

	private BigDecimal marginProfit;

	private BigDecimal creditProfitPerLiter;

	private BigDecimal creditMarginProfit;

	private Long companyId;

	private String companyName;

	@Transient
	private List<FuelpumpEntity> fuelpumps;
}
