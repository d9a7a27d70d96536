/*
 * Registers one named result-set mapping that turns each row of a native dashboard query into a
 * DashboardResultRow via its constructor. Each row carries a label, an id, quantity and total
 * figures, margin and per-liter profit, and split registered and unregistered quantities, totals
 * and averages. The entity and its identifier exist so that the JPA provider picks up the mapping.
 */
package br.com.garvitix.domain.entity.dashboard;

import br.com.garvitix.domain.dto.dashboard.DashboardResultRow;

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
        // The twelve columns feed the constructor positionally, so DashboardResultRow must accept
        // a String, an Integer and then ten BigDecimals in this exact order. Aliases must match as
        // written, including the camelCase marginProfitPercent and profitPerLiter beside the
        // snake_case ones. Here qty is converted to BigDecimal, not Long as in the bills summary
        // mapping.
        @SqlResultSetMapping(
                name = "DashboardConsolidatedRowMapping",
                classes = @ConstructorResult(
                        targetClass = DashboardResultRow.class,
                        columns = {
                                @ColumnResult(
                                        name = "dash",
                                        type = String.class),
                                @ColumnResult(
                                        name = "id",
                                        type = Integer.class),
                                @ColumnResult(
                                        name = "qty",
                                        type = BigDecimal.class),
                                @ColumnResult(
                                        name = "total",
                                        type = BigDecimal.class),
                                @ColumnResult(
                                        name = "marginProfitPercent",
                                        type = BigDecimal.class),
                                @ColumnResult(
                                        name = "profitPerLiter",
                                        type = BigDecimal.class),
                                @ColumnResult(
                                        name = "qty_registered",
                                        type = BigDecimal.class),
                                @ColumnResult(
                                        name = "qty_unregistered",
                                        type = BigDecimal.class),
                                @ColumnResult(
                                        name = "total_registered",
                                        type = BigDecimal.class),
                                @ColumnResult(
                                        name = "total_unregistered",
                                        type = BigDecimal.class),
                                @ColumnResult(
                                        name = "avg_registered",
                                        type = BigDecimal.class),
                                @ColumnResult(
                                        name = "avg_unregistered",
                                        type = BigDecimal.class),
                        }

                )
        )

})

public class DashboardMappingsEntity implements Serializable {
    private static final long serialVersionUID = 2019193097035904684L;
    // Present only because every entity needs an identifier; the mapping above does not read it.
    @Id
    private Long id;
}
