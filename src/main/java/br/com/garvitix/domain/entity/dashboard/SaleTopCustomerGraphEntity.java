/*
 * Maps one named query row with quantity, total, sale count and sale percentage onto a JPA entity
 * keyed by id.
 */
package br.com.garvitix.domain.entity.dashboard;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class SaleTopCustomerGraphEntity {

    @Id
    private Long id;

    private String name;

    private BigDecimal qty;

    private BigDecimal total;

    private Long qtySale;

    private BigDecimal salePercent;

    /**
     * Returns id under a second name; no code field or column stands behind it.
     */
    public Long getCode() {
        return id;
    }
}
