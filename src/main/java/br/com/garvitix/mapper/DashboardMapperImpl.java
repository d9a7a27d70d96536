/*
 * Converts a DashboardEntity tree into the Dashboard model, building every target object through
 * its builder with one protected helper per section type. toDashboard is the single entry point
 * and hands each top-level section to its helper. The cashier status helper in turn descends into
 * the cancellation, loss and remains helpers, and nothing else calls those three. Every helper
 * returns null for a null source, so a missing section stays missing instead of failing, and the
 * list helpers keep both order and length. No fields are kept between calls, so the one
 * Spring-managed instance can be shared by all callers.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.DashboardEntity;
import br.com.garvitix.domain.entity.dashboard.BillsPayDashEntity;
import br.com.garvitix.domain.entity.dashboard.BillsReceiveDashEntity;
import br.com.garvitix.domain.entity.dashboard.CancellationCashierDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelGraphDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelLossDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelProfitDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelRemainsDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelSaleDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelTicketAvgDashEntity;
import br.com.garvitix.domain.entity.dashboard.LossCashierDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseLossDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseProfitDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseRemainsDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseSalesDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseTicketAvgDashEntity;
import br.com.garvitix.domain.entity.dashboard.ProjectionFuelSaleGraphDashEntity;
import br.com.garvitix.domain.entity.dashboard.ProjectionMerchandiseSaleGraphDashEntity;
import br.com.garvitix.domain.entity.dashboard.RemainsCashierDashEntity;
import br.com.garvitix.domain.entity.dashboard.SaleTopCustomerGraphEntity;
import br.com.garvitix.domain.entity.dashboard.SellersGraphDashEntity;
import br.com.garvitix.domain.entity.dashboard.StatusCashierRetailDashEntity;
import br.com.garvitix.domain.model.Dashboard;
import br.com.garvitix.domain.model.dashboard.BillsPayDash;
import br.com.garvitix.domain.model.dashboard.BillsReceiveDash;
import br.com.garvitix.domain.model.dashboard.CancellationCashierDash;
import br.com.garvitix.domain.model.dashboard.FuelGraphDash;
import br.com.garvitix.domain.model.dashboard.FuelLossDash;
import br.com.garvitix.domain.model.dashboard.FuelProfitDash;
import br.com.garvitix.domain.model.dashboard.FuelRemainsDash;
import br.com.garvitix.domain.model.dashboard.FuelSaleDash;
import br.com.garvitix.domain.model.dashboard.FuelTicketAvgDash;
import br.com.garvitix.domain.model.dashboard.LossCashierDash;
import br.com.garvitix.domain.model.dashboard.MerchandiseLossDash;
import br.com.garvitix.domain.model.dashboard.MerchandiseProfitDash;
import br.com.garvitix.domain.model.dashboard.MerchandiseRemainsDash;
import br.com.garvitix.domain.model.dashboard.MerchandiseSalesDash;
import br.com.garvitix.domain.model.dashboard.MerchandiseTicketAvgDash;
import br.com.garvitix.domain.model.dashboard.ProjectionFuelSaleGraphDash;
import br.com.garvitix.domain.model.dashboard.ProjectionMerchandiseSaleGraphDash;
import br.com.garvitix.domain.model.dashboard.RemainsCashierDash;
import br.com.garvitix.domain.model.dashboard.SaleCustomerGraphDash;
import br.com.garvitix.domain.model.dashboard.SaleTopCustomerGraphDash;
import br.com.garvitix.domain.model.dashboard.SellersGraphDash;
import br.com.garvitix.domain.model.dashboard.StatusCashierRetailDash;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so it can be injected wherever a DashboardMapper is needed.
 */
@Component
public class DashboardMapperImpl implements DashboardMapper {

    /**
     * Returns null for a null entity; otherwise every Dashboard field is filled from the matching
     * entity getter, and a section the entity lacks comes back from its helper as null. Nothing is
     * copied by reflection, so a new field on either side is not mapped until a line is added here
     * and, when the field is nested or a list, a helper below.
     */
    @Override
    public Dashboard toDashboard(DashboardEntity entity) {
        if (entity == null) {
            return null;
        }

        // Each call below sets a different builder field, so the order of the calls does not
        // change the result; build() at the end creates the one Dashboard that is returned.
        Dashboard.DashboardBuilder dashboard = Dashboard.builder();

        // The summary cards are single objects: each helper creates a new model object and copies
        // a few value fields into it, reading from the entity without changing it.
        dashboard.fuelSale(fuelSaleDashEntityToFuelSaleDash(entity.getFuelSale()));
        dashboard.fuelTicketAvg(fuelTicketAvgDashEntityToFuelTicketAvgDash(entity.getFuelTicketAvg()));
        dashboard.fuelProfit(fuelProfitDashEntityToFuelProfitDash(entity.getFuelProfit()));
        dashboard.merchandiseSale(merchandiseSalesDashEntityToMerchandiseSalesDash(entity.getMerchandiseSale()));
        dashboard.merchandiseTicketAvg(merchandiseTicketAvgDashEntityToMerchandiseTicketAvgDash(entity.getMerchandiseTicketAvg()));
        dashboard.merchandiseProfit(merchandiseProfitDashEntityToMerchandiseProfitDash(entity.getMerchandiseProfit()));
        dashboard.billsReceive(billsReceiveDashEntityToBillsReceiveDash(entity.getBillsReceive()));
        dashboard.billsPay(billsPayDashEntityToBillsPayDash(entity.getBillsPay()));
        // The cashier status section is the only nested one, because its helper also converts the
        // cancellations, loss and remains sub-objects.
        dashboard.statusCashierRetail(statusCashierRetailDashEntityToStatusCashierRetailDash(entity.getStatusCashierRetail()));
        dashboard.fuelLoss(fuelLossDashEntityToFuelLossDash(entity.getFuelLoss()));
        dashboard.fuelRemains(fuelRemainsDashEntityToFuelRemainsDash(entity.getFuelRemains()));
        dashboard.merchandiseLoss(merchandiseLossDashEntityToMerchandiseLossDash(entity.getMerchandiseLoss()));
        dashboard.merchandiseRemains(merchandiseRemainsDashEntityToMerchandiseRemainsDash(entity.getMerchandiseRemains()));
        // Graph lists go through list helpers that map element by element; a null list stays null,
        // and an empty list becomes a new empty list.
        dashboard.fuelGraphs(fuelGraphDashEntityListToFuelGraphDashList(entity.getFuelGraphs()));
        dashboard.sellersGraphs(sellersGraphDashEntityListToSellersGraphDashList(entity.getSellersGraphs()));
        // The two projection graphs are single objects rather than lists, so they use plain object
        // helpers.
        dashboard.projectionFuelSaleGraph(projectionFuelSaleGraphDashEntityToProjectionFuelSaleGraphDash(entity.getProjectionFuelSaleGraph()));
        dashboard.projectionMerchandiseSaleGraph(projectionMerchandiseSaleGraphDashEntityToProjectionMerchandiseSaleGraphDash(entity.getProjectionMerchandiseSaleGraph()));
        dashboard.saleTopCustomerGraph(saleTopCustomerGraphEntityListToSaleTopCustomerGraphDashList(entity.getSaleTopCustomerGraph()));
        // The entity already holds SaleCustomerGraphDash model objects, so no element conversion
        // takes place here and the list is only copied.
        List<SaleCustomerGraphDash> list = entity.getSaleCustomerGraph();
        // When the list is null the setter is skipped, so saleCustomerGraph is left at whatever
        // value the builder starts with instead of being set to null explicitly.
        if (list != null) {
            // A new ArrayList separates the list handed to the builder from the entity's list, so
            // adding or removing entries later in one does not affect the other. The elements are
            // the same objects the entity holds, though, not copies.
            dashboard.saleCustomerGraph(new ArrayList<SaleCustomerGraphDash>(list));
        }

        return dashboard.build();
    }

    /**
     * Copies only qty and total for fuel sales; the null check lets toDashboard pass an absent
     * section straight through.
     */
    protected FuelSaleDash fuelSaleDashEntityToFuelSaleDash(FuelSaleDashEntity fuelSaleDashEntity) {
        if (fuelSaleDashEntity == null) {
            return null;
        }

        FuelSaleDash.FuelSaleDashBuilder fuelSaleDash = FuelSaleDash.builder();

        fuelSaleDash.qty(fuelSaleDashEntity.getQty());
        fuelSaleDash.total(fuelSaleDashEntity.getTotal());

        return fuelSaleDash.build();
    }

    /**
     * Copies qty and total for the fuel average ticket exactly as the entity holds them; no
     * averaging or division happens here.
     */
    protected FuelTicketAvgDash fuelTicketAvgDashEntityToFuelTicketAvgDash(FuelTicketAvgDashEntity fuelTicketAvgDashEntity) {
        if (fuelTicketAvgDashEntity == null) {
            return null;
        }

        FuelTicketAvgDash.FuelTicketAvgDashBuilder fuelTicketAvgDash = FuelTicketAvgDash.builder();

        fuelTicketAvgDash.qty(fuelTicketAvgDashEntity.getQty());
        fuelTicketAvgDash.total(fuelTicketAvgDashEntity.getTotal());

        return fuelTicketAvgDash.build();
    }

    /**
     * Fuel profit carries three values: total, margin percent and profit per liter. The
     * merchandise profit helper has no per-liter field, so the two helpers are not interchangeable
     * when fields change.
     */
    protected FuelProfitDash fuelProfitDashEntityToFuelProfitDash(FuelProfitDashEntity fuelProfitDashEntity) {
        if (fuelProfitDashEntity == null) {
            return null;
        }

        FuelProfitDash.FuelProfitDashBuilder fuelProfitDash = FuelProfitDash.builder();

        fuelProfitDash.total(fuelProfitDashEntity.getTotal());
        fuelProfitDash.marginProfitPercent(fuelProfitDashEntity.getMarginProfitPercent());
        fuelProfitDash.profitPerLiter(fuelProfitDashEntity.getProfitPerLiter());

        return fuelProfitDash.build();
    }

    /**
     * Copies qty and total for merchandise sales, mirroring the fuel sales helper but with
     * different source and target types.
     */
    protected MerchandiseSalesDash merchandiseSalesDashEntityToMerchandiseSalesDash(MerchandiseSalesDashEntity merchandiseSalesDashEntity) {
        if (merchandiseSalesDashEntity == null) {
            return null;
        }

        MerchandiseSalesDash.MerchandiseSalesDashBuilder merchandiseSalesDash = MerchandiseSalesDash.builder();

        merchandiseSalesDash.qty(merchandiseSalesDashEntity.getQty());
        merchandiseSalesDash.total(merchandiseSalesDashEntity.getTotal());

        return merchandiseSalesDash.build();
    }

    /**
     * Copies qty and total for the merchandise average ticket unchanged; any average is expected
     * to be computed before the entity reaches this mapper.
     */
    protected MerchandiseTicketAvgDash merchandiseTicketAvgDashEntityToMerchandiseTicketAvgDash(MerchandiseTicketAvgDashEntity merchandiseTicketAvgDashEntity) {
        if (merchandiseTicketAvgDashEntity == null) {
            return null;
        }

        MerchandiseTicketAvgDash.MerchandiseTicketAvgDashBuilder merchandiseTicketAvgDash = MerchandiseTicketAvgDash.builder();

        merchandiseTicketAvgDash.qty(merchandiseTicketAvgDashEntity.getQty());
        merchandiseTicketAvgDash.total(merchandiseTicketAvgDashEntity.getTotal());

        return merchandiseTicketAvgDash.build();
    }

    /**
     * Only total and margin percent are copied for merchandise profit, which has no per-liter
     * value.
     */
    protected MerchandiseProfitDash merchandiseProfitDashEntityToMerchandiseProfitDash(MerchandiseProfitDashEntity merchandiseProfitDashEntity) {
        if (merchandiseProfitDashEntity == null) {
            return null;
        }

        MerchandiseProfitDash.MerchandiseProfitDashBuilder merchandiseProfitDash = MerchandiseProfitDash.builder();

        merchandiseProfitDash.total(merchandiseProfitDashEntity.getTotal());
        merchandiseProfitDash.marginProfitPercent(merchandiseProfitDashEntity.getMarginProfitPercent());

        return merchandiseProfitDash.build();
    }

    /**
     * Accounts receivable summary: qty and total are copied unchanged.
     */
    protected BillsReceiveDash billsReceiveDashEntityToBillsReceiveDash(BillsReceiveDashEntity billsReceiveDashEntity) {
        if (billsReceiveDashEntity == null) {
            return null;
        }

        BillsReceiveDash.BillsReceiveDashBuilder billsReceiveDash = BillsReceiveDash.builder();

        billsReceiveDash.qty(billsReceiveDashEntity.getQty());
        billsReceiveDash.total(billsReceiveDashEntity.getTotal());

        return billsReceiveDash.build();
    }

    /**
     * Accounts payable summary, with the same qty and total shape as the receivable helper but
     * using separate types, so each side can change on its own.
     */
    protected BillsPayDash billsPayDashEntityToBillsPayDash(BillsPayDashEntity billsPayDashEntity) {
        if (billsPayDashEntity == null) {
            return null;
        }

        BillsPayDash.BillsPayDashBuilder billsPayDash = BillsPayDash.builder();

        billsPayDash.qty(billsPayDashEntity.getQty());
        billsPayDash.total(billsPayDashEntity.getTotal());

        return billsPayDash.build();
    }

    /**
     * Called only from the cashier status helper; it copies total, qty and avg as given and does
     * not recompute avg from total and qty.
     */
    protected CancellationCashierDash cancellationCashierDashEntityToCancellationCashierDash(CancellationCashierDashEntity cancellationCashierDashEntity) {
        if (cancellationCashierDashEntity == null) {
            return null;
        }

        CancellationCashierDash.CancellationCashierDashBuilder cancellationCashierDash = CancellationCashierDash.builder();

        cancellationCashierDash.total(cancellationCashierDashEntity.getTotal());
        cancellationCashierDash.qty(cancellationCashierDashEntity.getQty());
        cancellationCashierDash.avg(cancellationCashierDashEntity.getAvg());

        return cancellationCashierDash.build();
    }

    /**
     * Cashier loss uses the same total, qty and avg shape as cancellations and is likewise reached
     * only through the cashier status helper.
     */
    protected LossCashierDash lossCashierDashEntityToLossCashierDash(LossCashierDashEntity lossCashierDashEntity) {
        if (lossCashierDashEntity == null) {
            return null;
        }

        LossCashierDash.LossCashierDashBuilder lossCashierDash = LossCashierDash.builder();

        lossCashierDash.total(lossCashierDashEntity.getTotal());
        lossCashierDash.qty(lossCashierDashEntity.getQty());
        lossCashierDash.avg(lossCashierDashEntity.getAvg());

        return lossCashierDash.build();
    }

    /**
     * Cashier remains: total, qty and avg are copied as stored, with no check that avg matches
     * total divided by qty.
     */
    protected RemainsCashierDash remainsCashierDashEntityToRemainsCashierDash(RemainsCashierDashEntity remainsCashierDashEntity) {
        if (remainsCashierDashEntity == null) {
            return null;
        }

        RemainsCashierDash.RemainsCashierDashBuilder remainsCashierDash = RemainsCashierDash.builder();

        remainsCashierDash.total(remainsCashierDashEntity.getTotal());
        remainsCashierDash.qty(remainsCashierDashEntity.getQty());
        remainsCashierDash.avg(remainsCashierDashEntity.getAvg());

        return remainsCashierDash.build();
    }

    /**
     * Copies the two cashier counters, then delegates each nested section to its own helper. A
     * null sub-section therefore becomes null in the model while the counters still come through.
     */
    protected StatusCashierRetailDash statusCashierRetailDashEntityToStatusCashierRetailDash(StatusCashierRetailDashEntity statusCashierRetailDashEntity) {
        if (statusCashierRetailDashEntity == null) {
            return null;
        }

        StatusCashierRetailDash.StatusCashierRetailDashBuilder statusCashierRetailDash = StatusCashierRetailDash.builder();

        statusCashierRetailDash.qtyCashierOpen(statusCashierRetailDashEntity.getQtyCashierOpen());
        statusCashierRetailDash.qtyCashierNoConferenced(statusCashierRetailDashEntity.getQtyCashierNoConferenced());
        statusCashierRetailDash.cancellations(cancellationCashierDashEntityToCancellationCashierDash(statusCashierRetailDashEntity.getCancellations()));
        statusCashierRetailDash.loss(lossCashierDashEntityToLossCashierDash(statusCashierRetailDashEntity.getLoss()));
        statusCashierRetailDash.remains(remainsCashierDashEntityToRemainsCashierDash(statusCashierRetailDashEntity.getRemains()));

        return statusCashierRetailDash.build();
    }

    /**
     * Fuel loss copies total, loss margin percent and qty; the remains helper below has the same
     * shape, with a remains margin in place of the loss margin.
     */
    protected FuelLossDash fuelLossDashEntityToFuelLossDash(FuelLossDashEntity fuelLossDashEntity) {
        if (fuelLossDashEntity == null) {
            return null;
        }

        FuelLossDash.FuelLossDashBuilder fuelLossDash = FuelLossDash.builder();

        fuelLossDash.total(fuelLossDashEntity.getTotal());
        fuelLossDash.marginLossPercent(fuelLossDashEntity.getMarginLossPercent());
        fuelLossDash.qty(fuelLossDashEntity.getQty());

        return fuelLossDash.build();
    }

    /**
     * Fuel remains copies total, remains margin percent and qty unchanged.
     */
    protected FuelRemainsDash fuelRemainsDashEntityToFuelRemainsDash(FuelRemainsDashEntity fuelRemainsDashEntity) {
        if (fuelRemainsDashEntity == null) {
            return null;
        }

        FuelRemainsDash.FuelRemainsDashBuilder fuelRemainsDash = FuelRemainsDash.builder();

        fuelRemainsDash.total(fuelRemainsDashEntity.getTotal());
        fuelRemainsDash.marginRemainsPercent(fuelRemainsDashEntity.getMarginRemainsPercent());
        fuelRemainsDash.qty(fuelRemainsDashEntity.getQty());

        return fuelRemainsDash.build();
    }

    /**
     * Merchandise loss has the same three fields as fuel loss but its own types, so a change to
     * one is not applied to the other.
     */
    protected MerchandiseLossDash merchandiseLossDashEntityToMerchandiseLossDash(MerchandiseLossDashEntity merchandiseLossDashEntity) {
        if (merchandiseLossDashEntity == null) {
            return null;
        }

        MerchandiseLossDash.MerchandiseLossDashBuilder merchandiseLossDash = MerchandiseLossDash.builder();

        merchandiseLossDash.total(merchandiseLossDashEntity.getTotal());
        merchandiseLossDash.marginLossPercent(merchandiseLossDashEntity.getMarginLossPercent());
        merchandiseLossDash.qty(merchandiseLossDashEntity.getQty());

        return merchandiseLossDash.build();
    }

    /**
     * Merchandise remains copies total, remains margin percent and qty, matching the fuel remains
     * helper.
     */
    protected MerchandiseRemainsDash merchandiseRemainsDashEntityToMerchandiseRemainsDash(MerchandiseRemainsDashEntity merchandiseRemainsDashEntity) {
        if (merchandiseRemainsDashEntity == null) {
            return null;
        }

        MerchandiseRemainsDash.MerchandiseRemainsDashBuilder merchandiseRemainsDash = MerchandiseRemainsDash.builder();

        merchandiseRemainsDash.total(merchandiseRemainsDashEntity.getTotal());
        merchandiseRemainsDash.marginRemainsPercent(merchandiseRemainsDashEntity.getMarginRemainsPercent());
        merchandiseRemainsDash.qty(merchandiseRemainsDashEntity.getQty());

        return merchandiseRemainsDash.build();
    }

    /**
     * Converts one fuel graph row. Description, qty, total and sale percent are copied, and
     * salePercent is taken as stored rather than derived from the totals of the other rows.
     */
    protected FuelGraphDash fuelGraphDashEntityToFuelGraphDash(FuelGraphDashEntity fuelGraphDashEntity) {
        if (fuelGraphDashEntity == null) {
            return null;
        }

        FuelGraphDash.FuelGraphDashBuilder fuelGraphDash = FuelGraphDash.builder();

        fuelGraphDash.description(fuelGraphDashEntity.getDescription());
        fuelGraphDash.qty(fuelGraphDashEntity.getQty());
        fuelGraphDash.total(fuelGraphDashEntity.getTotal());
        fuelGraphDash.salePercent(fuelGraphDashEntity.getSalePercent());

        return fuelGraphDash.build();
    }

    /**
     * Presizes the result to the source size and maps in iteration order. A null element maps to
     * null, so a source [a, null, b] becomes [A, null, B], keeping three positions with the gap in
     * place.
     */
    protected List<FuelGraphDash> fuelGraphDashEntityListToFuelGraphDashList(List<FuelGraphDashEntity> list) {
        if (list == null) {
            return null;
        }

        List<FuelGraphDash> list1 = new ArrayList<FuelGraphDash>(list.size());
        for (FuelGraphDashEntity fuelGraphDashEntity : list) {
            list1.add(fuelGraphDashEntityToFuelGraphDash(fuelGraphDashEntity));
        }

        return list1;
    }

    /**
     * Converts one seller row. Name, qty, total, qtySale and salePercent are copied, with qty and
     * qtySale kept as separate values and neither computed from the other.
     */
    protected SellersGraphDash sellersGraphDashEntityToSellersGraphDash(SellersGraphDashEntity sellersGraphDashEntity) {
        if (sellersGraphDashEntity == null) {
            return null;
        }

        SellersGraphDash.SellersGraphDashBuilder sellersGraphDash = SellersGraphDash.builder();

        sellersGraphDash.name(sellersGraphDashEntity.getName());
        sellersGraphDash.qty(sellersGraphDashEntity.getQty());
        sellersGraphDash.total(sellersGraphDashEntity.getTotal());
        sellersGraphDash.qtySale(sellersGraphDashEntity.getQtySale());
        sellersGraphDash.salePercent(sellersGraphDashEntity.getSalePercent());

        return sellersGraphDash.build();
    }

    /**
     * Returns a new list in source order, null for a null list and an empty list for an empty one;
     * null sellers stay as null entries.
     */
    protected List<SellersGraphDash> sellersGraphDashEntityListToSellersGraphDashList(List<SellersGraphDashEntity> list) {
        if (list == null) {
            return null;
        }

        List<SellersGraphDash> list1 = new ArrayList<SellersGraphDash>(list.size());
        for (SellersGraphDashEntity sellersGraphDashEntity : list) {
            list1.add(sellersGraphDashEntityToSellersGraphDash(sellersGraphDashEntity));
        }

        return list1;
    }

    /**
     * Copies qty, total, qtyProjection and hitTargetPercent; the hit percentage comes from the
     * entity and is not worked out from qty and qtyProjection here.
     */
    protected ProjectionFuelSaleGraphDash projectionFuelSaleGraphDashEntityToProjectionFuelSaleGraphDash(ProjectionFuelSaleGraphDashEntity projectionFuelSaleGraphDashEntity) {
        if (projectionFuelSaleGraphDashEntity == null) {
            return null;
        }

        ProjectionFuelSaleGraphDash.ProjectionFuelSaleGraphDashBuilder projectionFuelSaleGraphDash = ProjectionFuelSaleGraphDash.builder();

        projectionFuelSaleGraphDash.qty(projectionFuelSaleGraphDashEntity.getQty());
        projectionFuelSaleGraphDash.total(projectionFuelSaleGraphDashEntity.getTotal());
        projectionFuelSaleGraphDash.qtyProjection(projectionFuelSaleGraphDashEntity.getQtyProjection());
        projectionFuelSaleGraphDash.hitTargetPercent(projectionFuelSaleGraphDashEntity.getHitTargetPercent());

        return projectionFuelSaleGraphDash.build();
    }

    /**
     * The merchandise projection carries the same four fields as the fuel projection and likewise
     * copies hitTargetPercent without calculating it.
     */
    protected ProjectionMerchandiseSaleGraphDash projectionMerchandiseSaleGraphDashEntityToProjectionMerchandiseSaleGraphDash(ProjectionMerchandiseSaleGraphDashEntity projectionMerchandiseSaleGraphDashEntity) {
        if (projectionMerchandiseSaleGraphDashEntity == null) {
            return null;
        }

        ProjectionMerchandiseSaleGraphDash.ProjectionMerchandiseSaleGraphDashBuilder projectionMerchandiseSaleGraphDash = ProjectionMerchandiseSaleGraphDash.builder();

        projectionMerchandiseSaleGraphDash.qty(projectionMerchandiseSaleGraphDashEntity.getQty());
        projectionMerchandiseSaleGraphDash.total(projectionMerchandiseSaleGraphDashEntity.getTotal());
        projectionMerchandiseSaleGraphDash.qtyProjection(projectionMerchandiseSaleGraphDashEntity.getQtyProjection());
        projectionMerchandiseSaleGraphDash.hitTargetPercent(projectionMerchandiseSaleGraphDashEntity.getHitTargetPercent());

        return projectionMerchandiseSaleGraphDash.build();
    }

    /**
     * Converts one top-customer row, copying code, name, qty and total.
     */
    protected SaleTopCustomerGraphDash saleTopCustomerGraphEntityToSaleTopCustomerGraphDash(SaleTopCustomerGraphEntity saleTopCustomerGraphEntity) {
        if (saleTopCustomerGraphEntity == null) {
            return null;
        }

        SaleTopCustomerGraphDash.SaleTopCustomerGraphDashBuilder saleTopCustomerGraphDash = SaleTopCustomerGraphDash.builder();

        saleTopCustomerGraphDash.code(saleTopCustomerGraphEntity.getCode());
        saleTopCustomerGraphDash.name(saleTopCustomerGraphEntity.getName());
        saleTopCustomerGraphDash.qty(saleTopCustomerGraphEntity.getQty());
        saleTopCustomerGraphDash.total(saleTopCustomerGraphEntity.getTotal());

        return saleTopCustomerGraphDash.build();
    }

    /**
     * Like the other list helpers, this returns a freshly allocated list and never the source list
     * itself, so callers can change the result without touching the entity.
     */
    protected List<SaleTopCustomerGraphDash> saleTopCustomerGraphEntityListToSaleTopCustomerGraphDashList(List<SaleTopCustomerGraphEntity> list) {
        if (list == null) {
            return null;
        }

        List<SaleTopCustomerGraphDash> list1 = new ArrayList<SaleTopCustomerGraphDash>(list.size());
        for (SaleTopCustomerGraphEntity saleTopCustomerGraphEntity : list) {
            list1.add(saleTopCustomerGraphEntityToSaleTopCustomerGraphDash(saleTopCustomerGraphEntity));
        }

        return list1;
    }
}
