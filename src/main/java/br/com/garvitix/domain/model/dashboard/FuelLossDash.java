package br.com.garvitix.domain.model.dashboard;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Holds a total, a loss margin percentage and a decimal quantity, the loss entity's figures
 * without its id.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FuelLossDash {

    private BigDecimal total;
    private BigDecimal marginLossPercent;
    private BigDecimal qty;
}
