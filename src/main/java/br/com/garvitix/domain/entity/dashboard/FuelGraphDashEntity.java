/*
 * Maps one labelled query row, a description with quantity, total and sale percentage, onto a JPA
 * entity keyed by id.
 */
package br.com.garvitix.domain.entity.dashboard;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class FuelGraphDashEntity {

    @Id
    private Long id;

    private String description;

    private BigDecimal qty;

    private BigDecimal total;

    private BigDecimal salePercent;
}
