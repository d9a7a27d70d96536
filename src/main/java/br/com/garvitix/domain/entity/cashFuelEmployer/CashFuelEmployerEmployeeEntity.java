package br.com.garvitix.domain.entity.cashFuelEmployer;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;

import lombok.Data;

/**
 * One row per seller of one shift. The query returns no shift column, so the key is the seller
 * together with his figures: a seller who worked two shifts keeps each shift's own figures even
 * when both queries run in one persistence context.
 */
@Entity
@Data
@IdClass(CashFuelEmployerEmployeeEntity.Key.class)
public class CashFuelEmployerEmployeeEntity implements Serializable {

	private static final long serialVersionUID = -402871635591023874L;

	@Id
	private Long id;

	private String name;

	@Id
	private Long qtyAttendance;

	@Id
	private BigDecimal qtyAttendancePercent;

	@Id
	private BigDecimal qtySale;

	@Id
	private BigDecimal qtySalePercent;

	@Data
	public static class Key implements Serializable {

		private static final long serialVersionUID = 5386615210973398512L;

		private Long id;

		private Long qtyAttendance;

		private BigDecimal qtyAttendancePercent;

		private BigDecimal qtySale;

		private BigDecimal qtySalePercent;
	}
}
