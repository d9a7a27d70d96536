/*
 * Serializable customer record for a sale: name, CPF and full postal address (street, complement,
 * neighborhood, city, state and zip code), keyed by a Long id.
 */
package br.com.garvitix.domain.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class CustomerSaleEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private Long id;

	private String name;

	private String cpf;

	private String address;

	private String addressComplement;

	private String neighborhood;

	private String city;

	private String state;

	private String zipCode;

}
