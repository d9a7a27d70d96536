/*
 * Serializable fuel product record holding sale, credit and cost prices with per-liter and margin
 * profit figures, linked to a company and its fuel pumps; Lombok supplies accessors, builder and
 * constructors.
 */
package br.com.garvitix.domain.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ProductFuel implements Serializable {

	private static final long serialVersionUID = -6751182377885462340L;

	private Long id;

	private String name;

	private BigDecimal salePrice;

	private BigDecimal creditPrice;

	private BigDecimal costPrice;

	private BigDecimal profitPerLiter;

	private BigDecimal marginProfit;

	private BigDecimal creditProfitPerLiter;

	private BigDecimal creditMarginProfit;

	private Company company;

	/**
	 * Has no initializer, so it stays null unless set.
	 */
	private List<Fuelpump> fuelpumps;
}
