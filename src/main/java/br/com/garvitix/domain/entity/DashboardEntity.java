/*
 * Holds one dashboard snapshot as a JPA entity whose only persisted column is the id. Every other
 * field is a @Transient section (fuel, merchandise, bills, cashier status and graph data) that JPA
 * neither reads nor writes. Callers therefore assemble it in memory through the Lombok builder,
 * and it can be passed around via Java serialization.
 */
package br.com.garvitix.domain.entity;

import br.com.garvitix.domain.entity.dashboard.BillsPayDashEntity;
import br.com.garvitix.domain.entity.dashboard.BillsReceiveDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelGraphDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelLossDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelProfitDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelRemainsDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelSaleDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelTicketAvgDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseLossDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseProfitDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseRemainsDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseSalesDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseTicketAvgDashEntity;
import br.com.garvitix.domain.entity.dashboard.ProjectionFuelSaleGraphDashEntity;
import br.com.garvitix.domain.entity.dashboard.ProjectionMerchandiseSaleGraphDashEntity;
import br.com.garvitix.domain.entity.dashboard.SaleTopCustomerGraphEntity;
import br.com.garvitix.domain.entity.dashboard.SellersGraphDashEntity;
import br.com.garvitix.domain.entity.dashboard.StatusCashierRetailDashEntity;
import br.com.garvitix.domain.model.dashboard.SaleCustomerGraphDash;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * The all-args constructor is package-private, so code outside this package must create instances
 * through builder(); fields left unset on the builder stay null.
 */
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Data
@Entity
public class DashboardEntity implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 9174225768728351061L;

	/**
	 * The id is the entity's sole mapped field and its primary key.
	 */
	@Id
	private Long id;

	@Transient
	private FuelSaleDashEntity fuelSale;

	@Transient
	private FuelTicketAvgDashEntity fuelTicketAvg;

	@Transient
	private FuelProfitDashEntity fuelProfit;

	@Transient
	private MerchandiseSalesDashEntity merchandiseSale;

	@Transient
	private MerchandiseTicketAvgDashEntity merchandiseTicketAvg;

	@Transient
	private MerchandiseProfitDashEntity merchandiseProfit;

	@Transient
	private BillsReceiveDashEntity billsReceive;

	@Transient
	private BillsPayDashEntity billsPay;

	@Transient
	private StatusCashierRetailDashEntity statusCashierRetail;

	@Transient
	private FuelRemainsDashEntity fuelRemains;

	@Transient
	private FuelLossDashEntity fuelLoss;

	@Transient
	private MerchandiseLossDashEntity merchandiseLoss;

	@Transient
	private MerchandiseRemainsDashEntity merchandiseRemains;

	/**
	 * Graph lists are null rather than empty when the builder never sets them.
	 */
	@Transient
	private List<FuelGraphDashEntity> fuelGraphs;

	@Transient
	private List<SellersGraphDashEntity> sellersGraphs;

	@Transient
	private ProjectionFuelSaleGraphDashEntity projectionFuelSaleGraph;

	@Transient
	private ProjectionMerchandiseSaleGraphDashEntity projectionMerchandiseSaleGraph;

	@Transient
	private List<SaleTopCustomerGraphEntity> saleTopCustomerGraph;

	/**
	 * Unlike its neighbours, this list holds a type from the model package rather than the entity
	 * package.
	 */
	@Transient
	private List<SaleCustomerGraphDash> saleCustomerGraph;

}
