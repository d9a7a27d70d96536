/*
 * Immutable holder of three BigDecimal totals, fixed at construction and read through public final
 * fields.
 */
package br.com.garvitix.domain.dto.bills;

import java.math.BigDecimal;

public class BillsTotalsRow {
    public final BigDecimal totalVencimentoHoje;
    public final BigDecimal totalVencidos;
    public final BigDecimal totalVencer;

    /**
     * Arguments are stored as given, in this order, with no null check.
     */
    public BillsTotalsRow(BigDecimal totalVencimentoHoje, BigDecimal totalVencidos, BigDecimal totalVencer) {
        this.totalVencimentoHoje = totalVencimentoHoje;
        this.totalVencidos = totalVencidos;
        this.totalVencer = totalVencer;
    }
}
