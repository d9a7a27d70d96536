/*
 * Sales projection row: the current sale projection and average daily total, then one item's
 * description, sold quantity, stock quantity and total.
 */
package br.com.garvitix.domain.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class SaleProductProjectionDetailEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private Long id;

	private BigDecimal currentSaleProjection;

	private BigDecimal avgDailyTotal;

	private String itemDescription;

	private BigDecimal itemQtySale;

	private BigDecimal itemQtyStock;

	private BigDecimal itemTotal;

}
