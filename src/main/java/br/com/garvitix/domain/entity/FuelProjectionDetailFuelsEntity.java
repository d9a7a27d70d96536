/*
 * One fuel's quantity and total in a projection detail; it is the element type of
 * FuelProjectionDetailEntity's fuels list.
 */
package br.com.garvitix.domain.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class FuelProjectionDetailFuelsEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private Long id;

	private String name;

	private BigDecimal qty;

	private BigDecimal total;

}
