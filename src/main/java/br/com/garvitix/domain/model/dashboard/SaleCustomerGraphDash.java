/*
 * A flat dashboard payload with count, average and total for registered and unregistered
 * customers. Counts are BigDecimal and averages and totals are Double. NON_NULL leaves any unset
 * field out of the JSON, so a half-filled object gives only that half's keys.
 */
package br.com.garvitix.domain.model.dashboard;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SaleCustomerGraphDash {
    private @JsonProperty("qty_registered") BigDecimal qty_registered;
    private @JsonProperty("avg_registered") Double avg_registered;
    private @JsonProperty("total_registered") Double total_registered;
    private @JsonProperty("qty_unregistered") BigDecimal qty_unregistered;
    private @JsonProperty("avg_unregistered") Double avg_unregistered;
    private @JsonProperty("total_unregistered") Double total_unregistered;
}
