/*
 * Purchase order row: the buying company and the supplier, each by id and name, plus order date,
 * total and a status string.
 */
package br.com.garvitix.domain.entity;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class PurchaseOrderEntity {

    @Id
    private Long id;

    private Long companyId;

    private String companyName;

    private Long supplierId;

    private String supplierName;

    private LocalDate date;

    private BigDecimal total;

    private String status;
}
