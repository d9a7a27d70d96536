/*
 * Lombok data holder that nests a CancellationCashierDash, a LossCashierDash and a
 * RemainsCashierDash next to two Long counters, one for open cashiers and one for unconferenced
 * ones.
 */
package br.com.garvitix.domain.model.dashboard;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StatusCashierRetailDash {

    private Long qtyCashierOpen;
    private Long qtyCashierNoConferenced;
    private CancellationCashierDash cancellations;
    private LossCashierDash loss;
    private RemainsCashierDash remains;
}
