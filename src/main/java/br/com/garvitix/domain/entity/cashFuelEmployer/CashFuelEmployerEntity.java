package br.com.garvitix.domain.entity.cashFuelEmployer;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import lombok.Data;

/**
 * One row per shift; the query has no other key, so the shift number is the id.
 */
@Entity
@Data
public class CashFuelEmployerEntity implements Serializable {

	private static final long serialVersionUID = 6129837402218864391L;

	@Id
	private Long shiftNumber;

	private Long qtyAttendance;

	private BigDecimal totalFuelSale;

	@Transient
	private List<CashFuelEmployerEmployeeEntity> employees;
}
