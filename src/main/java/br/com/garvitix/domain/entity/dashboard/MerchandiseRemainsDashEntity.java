/*
 * Maps one query row of a total, a decimal quantity and a remains margin percentage onto a JPA
 * entity keyed by id.
 */
package br.com.garvitix.domain.entity.dashboard;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class MerchandiseRemainsDashEntity {

    @Id
    private Long id;

    private BigDecimal total;

    private BigDecimal qty;

    private BigDecimal marginRemainsPercent;
}
