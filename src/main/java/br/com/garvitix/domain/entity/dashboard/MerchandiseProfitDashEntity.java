/*
 * Maps one query row of a total and a profit margin percentage onto a JPA entity keyed by id, with
 * Lombok accessors.
 */
package br.com.garvitix.domain.entity.dashboard;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class MerchandiseProfitDashEntity {

    @Id
    private Long id;

    private BigDecimal total;

    private BigDecimal marginProfitPercent;
}
