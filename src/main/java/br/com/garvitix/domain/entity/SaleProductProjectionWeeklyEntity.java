package br.com.garvitix.domain.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class SaleProductProjectionWeeklyEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The query groups by week of month, so the week is unique per row.
	 */
	@Id
	private Integer week;

	private BigDecimal totalCurrentPerWeek;

	private BigDecimal totalPreviousPerWeek;

}
