/*
 * Per-date projection row: the quantity and total on that date, each next to a per-day projection
 * value, keyed by a Long id.
 */
package br.com.garvitix.domain.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class FuelProjectionEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private Long id;

	private LocalDate date;

	private BigDecimal qty;

	private BigDecimal projectionQtyPerDay;

	private BigDecimal total;

	private BigDecimal projectionTotalPerDay;

}
