/*
 * Maps one query row of two counts onto a JPA entity keyed by id, with slots for three other
 * cashier entities.
 */
package br.com.garvitix.domain.entity.dashboard;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import lombok.Data;

@Entity
@Data
public class StatusCashierRetailDashEntity {

    @Id
    private Long id;

    private Long qtyCashierOpen;

    private Long qtyCashierNoConferenced;

    /**
     * Transient, so JPA neither reads nor writes these three fields; they stay null after loading
     * until code sets them.
     */
    @Transient
    private CancellationCashierDashEntity cancellations;

    @Transient
    private LossCashierDashEntity loss;

    @Transient
    private RemainsCashierDashEntity remains;
}
