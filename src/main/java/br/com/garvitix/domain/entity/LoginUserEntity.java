/*
 * JPA entity for a user login record; without @Column, each field maps to the default column name
 * derived from its field name.
 */
package br.com.garvitix.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class LoginUserEntity implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after recompiling.
	 */
	private static final long serialVersionUID = -3006416778341129736L;

	@Id
	private Long id;

	private String hashedPassword;

	private String token;

	private String salesmanName;

	private Boolean saleCancel;

	private Boolean changeSettings;

	private String companyName;

	private String companyType;

}
