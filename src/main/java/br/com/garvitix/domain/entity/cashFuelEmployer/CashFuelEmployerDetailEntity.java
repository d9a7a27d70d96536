package br.com.garvitix.domain.entity.cashFuelEmployer;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

/**
 * One row per seller and fuel; id is the seller and repeats per fuel, idUnico is the row key.
 */
@Entity
@Data
public class CashFuelEmployerDetailEntity implements Serializable {

	private static final long serialVersionUID = 8843290517726301945L;

	@Id
	private Long idUnico;

	private Long id;

	private String name;

	private String fuelDescription;

	private Long fuelQtyAttendance;

	private BigDecimal fuelQtyAttendancePercent;

	private BigDecimal fuelTotal;

	private BigDecimal fuelQtySale;

	private BigDecimal fuelQtySalePercent;
}
