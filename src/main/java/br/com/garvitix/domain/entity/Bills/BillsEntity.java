/*
 * Result row for a bill: its document, emission and due dates, total amount, and the customer it
 * belongs to, by id and name.
 */
package br.com.garvitix.domain.entity.Bills;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class BillsEntity implements Serializable {

	private static final long serialVersionUID = -1862745093318472650L;

	@Id
	private Long id;

	private String document;

	private LocalDate emissionDate;

	private LocalDate dueDate;

	private BigDecimal total;

	private Long customerId;

	private String customerName;
}
