/*
 * Immutable row holding an id, tipo, BigDecimal total and Long qty, set once by the constructor
 * and read through public final fields.
 */
package br.com.garvitix.domain.dto.bills;

import java.math.BigDecimal;

public class BillSummaryRow {
    public final Integer id;
    public final String tipo;
    public final BigDecimal total;
    public final Long qty;

    public BillSummaryRow(Integer id, String tipo, BigDecimal total, Long qty) {
        this.id = id;
        this.tipo = tipo;
        this.total = total;
        this.qty = qty;
    }
}
