/*
 * Serializable point-of-sale row: a description and the company it belongs to, by id and name.
 */
package br.com.garvitix.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class PosEntity implements Serializable {

	private static final long serialVersionUID = -5213093784417260391L;

	@Id
	private Long id;

	private String description;

	private Long companyId;

	private String companyName;
}
