/*
 * The registered-customer half of the sales graph. The short Java names are written to JSON under
 * the same keys as the matching fields of SaleCustomerGraphDash.
 */
package br.com.garvitix.domain.model.dashboard;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SaleCustomerGraphRegistered {

    private @JsonProperty("qty_registered") BigDecimal qty;
    private @JsonProperty("avg_registered") Double avg;
    private @JsonProperty("total_registered") Double total;

}
