/*
 * Fuel tank row: fuel name, available volume, capacity, percent used and an estimated number of
 * supply days.
 */
package br.com.garvitix.domain.entity;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class TankEntity {

	@Id
	private Long id;

	private String fuelName;

	private BigDecimal volumeAvailable;

	private BigDecimal volumeCapacity;

	private BigDecimal volumeUsedPercentage;

	private Long estimatedSupplyDays;
}
