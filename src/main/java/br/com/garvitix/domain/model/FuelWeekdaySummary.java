/*
 * Holds liters sold and gross revenue for one fuel type and weekday, and serializes to JSON under
 * English keys.
 */
package br.com.garvitix.domain.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.math.BigDecimal;

@Data
@Builder
@ToString
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FuelWeekdaySummary {
    /**
     * Serialized as "id", since no JsonProperty renames it.
     */
    private Long id;

    @JsonProperty("fuelType")
    private String combustivel;

    @JsonProperty("weekday")
    private String diaSemana;

    @JsonProperty("litersSold")
    private BigDecimal litrosVendidos;

    @JsonProperty("grossRevenue")
    private BigDecimal receitaTotalBruta;
}
