/*
 * Holds four decimal totals: grand, due today, overdue and overcame, each stored as given rather
 * than summed here.
 */
package br.com.garvitix.domain.model.bills;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BillsTotal {

    private BigDecimal grandTotal;

    private BigDecimal dueDateTodayTotal;

    private BigDecimal overdueTotal;

    private BigDecimal overcameTotal;
}
