/*
 * Serializable payment row for a point of sale: a description and its BigDecimal total, keyed by a
 * Long id.
 */
package br.com.garvitix.domain.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class PosPaymentEntity implements Serializable {

	private static final long serialVersionUID = 7748021356940187723L;

	@Id
	private Long id;

	private String description;

	private BigDecimal total;
}
