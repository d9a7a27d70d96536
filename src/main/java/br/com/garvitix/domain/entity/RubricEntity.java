package br.com.garvitix.domain.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

/**
 * The query groups by rubric id and description, and one rubric id can come with several
 * descriptions, so the two together are the id.
 */
@Entity
@Data
public class RubricEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private Long id;

	@Id
	private String description;

	private BigDecimal total;

}
