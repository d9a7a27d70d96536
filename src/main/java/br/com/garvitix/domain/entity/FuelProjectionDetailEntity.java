/*
 * Projection summary row: average daily total and quantity, with their projections over a period.
 * The fuels list is @Transient, so the query never fills it; it must be set after loading.
 */
package br.com.garvitix.domain.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import lombok.Data;

@Entity
@Data
public class FuelProjectionDetailEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private Long id;

	private BigDecimal avgDailyTotal;

	private BigDecimal avgDailyQty;

	private BigDecimal projectionQtyPeriod;

	private BigDecimal projectionTotalPeriod;

	@Transient
	private List<FuelProjectionDetailFuelsEntity> fuels;

}
