/*
 * Pump row: a row id, a separate fuel pump id and a description.
 */
package br.com.garvitix.domain.entity;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class FuelpumpEntity {

	@Id
	private Long id;

	private Long fuelpumpId;

	private String description;
}
