/*
 * Holds registered and unregistered counts, totals and averages under one id. These public,
 * un-annotated fields take their column names from their own names.
 */
package br.com.garvitix.domain.entity.dashboard;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@SuppressWarnings("Duplicates")
@Data
public class SaleCustomerGraphEntity {

    @Id
    public Long id;

    public BigDecimal qty_registered;

    public Double total_registered;

    public Double avg_registered;

    public BigDecimal qty_unregistered;

    public Double total_unregistered;

    public Double avg_unregistered;
}
