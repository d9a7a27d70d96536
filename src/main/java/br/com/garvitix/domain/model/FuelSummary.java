/*
 * Carries sales, revenue, cost and profit figures for one company and fuel type as a mutable
 * Lombok bean with a builder, and Jackson writes each annotated field under its English
 * JsonProperty key.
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
public class FuelSummary {

    /**
     * With no JsonProperty, this field keeps its Java name, so it appears in JSON as "id".
     */
    private Long id;

    /**
     * Java field names differ from the JSON keys, so any JSON read into this class must use the
     * annotated keys.
     */
    @JsonProperty("companyCnpj")
    private String cnpj;

    @JsonProperty("companyName")
    private String empresa;

    @JsonProperty("fuelType")
    private String combustivel;

    @JsonProperty("litersSold")
    private BigDecimal litrosVendidos;

    @JsonProperty("grossRevenue")
    private BigDecimal receitaTotalBruta;

    @JsonProperty("previousGrossRevenue")
    private BigDecimal receitaTotalBrutaAnoPassado;

    @JsonProperty("totalCost")
    private BigDecimal custoTotal;

    @JsonProperty("avgPrice")
    private BigDecimal precoMedio;

    @JsonProperty("avgCostPrice")
    private BigDecimal precoMedioCusto;

    @JsonProperty("grossProfit")
    private BigDecimal lucroBruto;

    @JsonProperty("profitPerLiter")
    private BigDecimal margemLucroLitro;

    @JsonProperty("profitMargin")
    private BigDecimal margemPercentual;

    @JsonProperty("salesPercentage")
    private BigDecimal percentualVenda;
}
