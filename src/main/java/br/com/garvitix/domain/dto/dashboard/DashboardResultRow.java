/*
 * Immutable dashboard result row tagged by a dash string and an id, carrying qty, total, margin
 * and per-liter values plus registered and unregistered variants of qty, total and avg. Every
 * value arrives through the single positional constructor and is read through public final fields.
 */
package br.com.garvitix.domain.dto.dashboard;

import java.math.BigDecimal;

public class DashboardResultRow {
    public final String dash;
    public final Integer id;
    public final BigDecimal qty;
    public final BigDecimal total;
    public final BigDecimal marginProfitPercent;
    public final BigDecimal profitPerLiter;
    public final BigDecimal qty_registered;
    public final BigDecimal qty_unregistered;
    public final BigDecimal total_registered;
    public final BigDecimal total_unregistered;
    public final BigDecimal avg_registered;
    public final BigDecimal avg_unregistered;

    /**
     * Eleven of the twelve parameters are BigDecimal-like or adjacent, so swapping two at a call
     * site still compiles; callers must pass them in field-declaration order.
     */
    public DashboardResultRow(
            String dash,
            Integer id,
            BigDecimal qty,
            BigDecimal total,
            BigDecimal marginProfitPercent,
            BigDecimal profitPerLiter,
            BigDecimal qty_registered,
            BigDecimal qty_unregistered,
            BigDecimal total_registered,
            BigDecimal total_unregistered,
            BigDecimal avg_registered,
            BigDecimal avg_unregistered
    ) {
        // No argument is checked or validated; nulls are stored as they come.
        this.dash = dash;
        this.id = id;
        this.qty = qty;
        this.total = total;
        this.marginProfitPercent = marginProfitPercent;
        this.profitPerLiter = profitPerLiter;
        this.qty_registered = qty_registered;
        this.qty_unregistered = qty_unregistered;
        this.total_registered = total_registered;
        this.total_unregistered = total_unregistered;
        this.avg_registered = avg_registered;
        this.avg_unregistered = avg_unregistered;
    }
}
