/*
 * Registers two named JPA result-set mappings that let native SQL queries return bill DTOs built
 * through their constructors rather than managed entities. A query names a mapping, and the
 * provider reads each listed column alias from the result row. It converts the value to the stated
 * type and passes the values, in the listed order, to the target constructor. One mapping yields
 * per-row summaries; the other yields a single set of due-date totals. The class itself carries no
 * data beyond a required identifier.
 */
package br.com.garvitix.domain.entity.Bills;

import br.com.garvitix.domain.dto.bills.BillSummaryRow;
import br.com.garvitix.domain.dto.bills.BillsTotalsRow;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.ColumnResult;
import javax.persistence.ConstructorResult;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.SqlResultSetMapping;
import javax.persistence.SqlResultSetMappings;

@Entity
@SqlResultSetMappings({
                // Columns are passed positionally, so BillSummaryRow needs a constructor taking
                // (Integer, String, BigDecimal, Long) in exactly this order. Each name must equal
                // an alias in the query, for example "SELECT ... AS id, ... AS tipo, SUM(...) AS
                // total, COUNT(*) AS qty". Renaming an alias or reordering these entries breaks
                // the constructor match at query time.
                @SqlResultSetMapping(
                                name = "BillSummaryRowMapping",
                                classes = @ConstructorResult(
                                                targetClass = BillSummaryRow.class,
                                                columns = {
                                                                @ColumnResult(
                                                                                name = "id",
                                                                                type = Integer.class),
                                                                @ColumnResult(
                                                                                name = "tipo",
                                                                                type = String.class),
                                                                @ColumnResult(
                                                                                name = "total",
                                                                                type = BigDecimal.class),
                                                                @ColumnResult(
                                                                                name = "qty",
                                                                                type = Long.class),
                                                }

                                )
                ),
                @SqlResultSetMapping(
                                name = "BillsTotalsRowMapping",
                                classes = @ConstructorResult(
                                                targetClass = BillsTotalsRow.class,
                                                columns = {
                                                                @ColumnResult(
                                                                                name = "total_vencimento_hoje",
                                                                                type = BigDecimal.class),
                                                                @ColumnResult(
                                                                                name = "total_vencidos",
                                                                                type = BigDecimal.class),
                                                                @ColumnResult(
                                                                                name = "total_vencer",
                                                                                type = BigDecimal.class),
                                                }

                                )
                )
})

public class BillsMappingsEntity implements Serializable {
        private static final long serialVersionUID = 1711699076412346524L;
        // Every JPA entity needs an identifier, so this field is present even though the mappings
        // never read it.
        @Id
        private Long id;
}
