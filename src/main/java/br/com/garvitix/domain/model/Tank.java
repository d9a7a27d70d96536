/*
 * Holds one tank's fuel name, available and capacity volumes, used percentage, and estimated
 * supply days as a whole number; nothing is computed here.
 */
package br.com.garvitix.domain.model;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Tank {

	private String fuelName;

	private BigDecimal volumeAvailable;

	private BigDecimal volumeCapacity;

	private BigDecimal volumeUsedPercentage;

	private Long estimatedSupplyDays;
}
