package br.com.garvitix.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

/**
 * Type parameter for repositories whose queries each map their own result type.
 */
@Entity
@Data
public class GenericEntity implements Serializable {

	private static final long serialVersionUID = 2316479720458912367L;

	@Id
	private Long id;
}
