/*
 * Holds one dashboard response as separate sections for fuel, merchandise, bills, cashier status,
 * losses, remains and graphs. Lombok generates accessors, equality, a string form and a builder,
 * so callers fill only the sections they need. Because of the NON_NULL rule, any section left null
 * is left out of the JSON output rather than written as null.
 */
package br.com.garvitix.domain.model;

import br.com.garvitix.domain.model.dashboard.BillsPayDash;
import br.com.garvitix.domain.model.dashboard.BillsReceiveDash;
import br.com.garvitix.domain.model.dashboard.FuelGraphDash;
import br.com.garvitix.domain.model.dashboard.FuelLossDash;
import br.com.garvitix.domain.model.dashboard.FuelProfitDash;
import br.com.garvitix.domain.model.dashboard.FuelRemainsDash;
import br.com.garvitix.domain.model.dashboard.FuelSaleDash;
import br.com.garvitix.domain.model.dashboard.FuelTicketAvgDash;
import br.com.garvitix.domain.model.dashboard.MerchandiseLossDash;
import br.com.garvitix.domain.model.dashboard.MerchandiseProfitDash;
import br.com.garvitix.domain.model.dashboard.MerchandiseRemainsDash;
import br.com.garvitix.domain.model.dashboard.MerchandiseSalesDash;
import br.com.garvitix.domain.model.dashboard.MerchandiseTicketAvgDash;
import br.com.garvitix.domain.model.dashboard.ProjectionFuelSaleGraphDash;
import br.com.garvitix.domain.model.dashboard.ProjectionMerchandiseSaleGraphDash;
import br.com.garvitix.domain.model.dashboard.SaleCustomerGraphDash;
import br.com.garvitix.domain.model.dashboard.SaleTopCustomerGraphDash;
import br.com.garvitix.domain.model.dashboard.SellersGraphDash;
import br.com.garvitix.domain.model.dashboard.StatusCashierRetailDash;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class
Dashboard implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it makes earlier serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 9174225768728351061L;

    /**
     * The generated equals and hashCode use every section field, so two dashboards match only when
     * all their sections match.
     */
    private FuelSaleDash fuelSale;
    private FuelTicketAvgDash fuelTicketAvg;
    private FuelProfitDash fuelProfit;

    private MerchandiseSalesDash merchandiseSale;
    private MerchandiseTicketAvgDash merchandiseTicketAvg;
    private MerchandiseProfitDash merchandiseProfit;

    private BillsReceiveDash billsReceive;
    private BillsPayDash billsPay;
    private StatusCashierRetailDash statusCashierRetail;

    private FuelLossDash fuelLoss;
    private FuelRemainsDash fuelRemains;

    private MerchandiseLossDash merchandiseLoss;
    private MerchandiseRemainsDash merchandiseRemains;

    /**
     * A null list is omitted from JSON, while an empty list is still written as an empty array.
     */
    private List<FuelGraphDash> fuelGraphs;
    private List<SellersGraphDash> sellersGraphs;
    private ProjectionFuelSaleGraphDash projectionFuelSaleGraph;
    private ProjectionMerchandiseSaleGraphDash projectionMerchandiseSaleGraph;
    private List<SaleTopCustomerGraphDash> saleTopCustomerGraph;
    private List<SaleCustomerGraphDash> saleCustomerGraph;
}
