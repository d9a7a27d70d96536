/*
 * Row for a company's point of sale on one date and shift, with its total difference; the company
 * appears by id and name, the POS by description.
 */
package br.com.garvitix.domain.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class PosNoConferenceEntity implements Serializable {

	private static final long serialVersionUID = 3580914276631840529L;

	@Id
	private Long id;

	private Long companyId;

	private String companyName;

	private LocalDate date;

	private Long shift;

	private String posDescription;

	private BigDecimal totalDifference;
}
