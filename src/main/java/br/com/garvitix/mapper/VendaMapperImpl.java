/*
 * Converts entity objects from the data layer into domain model objects for sales, profit and fuel
 * report data, copying field values one by one into each model's builder. The public methods
 * implement VendaMapper. List methods loop over their input and hand each element to a protected
 * single-object helper, while single-object methods build their model directly. The class holds no
 * fields, so each result depends only on the argument and the methods can be called in any order.
 * Every method returns null for a null input, and only a few values change type on the way: cost
 * and profit become BigDecimal, a fuel id becomes a String, and flat category id and name become a
 * nested Category.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.FuelProjectionDetailEntity;
import br.com.garvitix.domain.entity.FuelProjectionDetailFuelsEntity;
import br.com.garvitix.domain.entity.FuelProjectionEntity;
import br.com.garvitix.domain.entity.FuelSummaryEntity;
import br.com.garvitix.domain.entity.FuelWeekdaySummaryEntity;
import br.com.garvitix.domain.entity.SaleDreEntity;
import br.com.garvitix.domain.entity.SaleGroupEntity;
import br.com.garvitix.domain.entity.SaleItemGroupComparePeriodEntity;
import br.com.garvitix.domain.entity.SaleItemGroupProfitEntity;
import br.com.garvitix.domain.entity.SaleProductProjectionDetailEntity;
import br.com.garvitix.domain.entity.SaleTotalEntity;
import br.com.garvitix.domain.model.Category;
import br.com.garvitix.domain.model.FuelProjection;
import br.com.garvitix.domain.model.FuelSummary;
import br.com.garvitix.domain.model.FuelWeekdaySummary;
import br.com.garvitix.domain.model.ItemSaleProductProjectionDetail;
import br.com.garvitix.domain.model.SaleDre;
import br.com.garvitix.domain.model.SaleGroup;
import br.com.garvitix.domain.model.SaleItemGroupComparePeriod;
import br.com.garvitix.domain.model.SaleItemGroupProfit;
import br.com.garvitix.domain.model.SaleTotal;
import br.com.garvitix.domain.model.fuelProjectionDetail.FuelProjectionDetail;
import br.com.garvitix.domain.model.fuelProjectionDetail.FuelProjectionDetailFuels;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component so it can be injected wherever a VendaMapper is required; since
 * it keeps no state, one shared instance can serve every caller.
 */
@Component
public class VendaMapperImpl implements VendaMapper {

    @Override
    public List<SaleGroup> toSaleGroup(List<SaleGroupEntity> saleGroupEntity) {
        // A null source list yields null rather than an empty list, so callers must handle both
        // outcomes; an empty source yields a new empty list.
        if ( saleGroupEntity == null ) {
            return null;
        }

        // Presized to the source size so the list does not have to grow. Output keeps the source
        // order, and a null element becomes a null entry because the helper returns null for it.
        List<SaleGroup> list = new ArrayList<SaleGroup>( saleGroupEntity.size() );
        for ( SaleGroupEntity saleGroupEntity1 : saleGroupEntity ) {
            list.add( saleGroupEntityToSaleGroup( saleGroupEntity1 ) );
        }

        return list;
    }

    @Override
    public List<SaleItemGroupComparePeriod> toSaleItemGroupComparePeriod(List<SaleItemGroupComparePeriodEntity> saleItemGroupComparePeriodEntity) {
        // Same null rule as the other list methods: null in, null out.
        if ( saleItemGroupComparePeriodEntity == null ) {
            return null;
        }

        // Each element goes through the compare-period helper, so two entities give a two-entry
        // list in the same order.
        List<SaleItemGroupComparePeriod> list = new ArrayList<SaleItemGroupComparePeriod>( saleItemGroupComparePeriodEntity.size() );
        for ( SaleItemGroupComparePeriodEntity saleItemGroupComparePeriodEntity1 : saleItemGroupComparePeriodEntity ) {
            list.add( saleItemGroupComparePeriodEntityToSaleItemGroupComparePeriod( saleItemGroupComparePeriodEntity1 ) );
        }

        return list;
    }

    @Override
    public List<FuelProjection> toFuelProjection(List<FuelProjectionEntity> fuelProjectionEntities) {
        if ( fuelProjectionEntities == null ) {
            return null;
        }

        // Fuel projection rows are copied per element with no projection arithmetic here; the
        // projected values arrive already computed on each entity.
        List<FuelProjection> list = new ArrayList<FuelProjection>( fuelProjectionEntities.size() );
        for ( FuelProjectionEntity fuelProjectionEntity : fuelProjectionEntities ) {
            list.add( fuelProjectionEntityToFuelProjection( fuelProjectionEntity ) );
        }

        return list;
    }

    @Override
    public FuelProjectionDetail toFuelProjectionDetail(FuelProjectionDetailEntity fuelProjectionDetailEntity) {
        if ( fuelProjectionDetailEntity == null ) {
            return null;
        }

        // The detail is assembled through its builder: four summary figures are copied as they
        // are, then the nested fuels list is converted.
        FuelProjectionDetail.FuelProjectionDetailBuilder fuelProjectionDetail = FuelProjectionDetail.builder();

        fuelProjectionDetail.avgDailyTotal( fuelProjectionDetailEntity.getAvgDailyTotal() );
        fuelProjectionDetail.avgDailyQty( fuelProjectionDetailEntity.getAvgDailyQty() );
        fuelProjectionDetail.projectionQtyPeriod( fuelProjectionDetailEntity.getProjectionQtyPeriod() );
        fuelProjectionDetail.projectionTotalPeriod( fuelProjectionDetailEntity.getProjectionTotalPeriod() );
        // The nested list goes through its own list helper, so a null fuels list stays null and
        // each fuel's id is turned into text.
        fuelProjectionDetail.fuels( fuelProjectionDetailFuelsEntityListToFuelProjectionDetailFuelsList( fuelProjectionDetailEntity.getFuels() ) );

        return fuelProjectionDetail.build();
    }

    @Override
    public SaleItemGroupProfit toSaleItemGroupProfit(SaleItemGroupProfitEntity saleItemGroupProfitEntity) {
        if ( saleItemGroupProfitEntity == null ) {
            return null;
        }

        SaleItemGroupProfit.SaleItemGroupProfitBuilder saleItemGroupProfit = SaleItemGroupProfit.builder();

        // The Category is always built as a non-null object whenever the entity exists, even if
        // both category id and name are null, because the helper only checks the entity itself.
        saleItemGroupProfit.category( saleItemGroupProfitEntityToCategory( saleItemGroupProfitEntity ) );
        saleItemGroupProfit.total( saleItemGroupProfitEntity.getTotal() );
        // Total cost and total profit are wrapped in BigDecimal through its constructor; the null
        // check skips the setter, so no null reaches the constructor and the field stays as the
        // builder had it.
        if ( saleItemGroupProfitEntity.getTotalCost() != null ) {
            saleItemGroupProfit.totalCost( new BigDecimal( saleItemGroupProfitEntity.getTotalCost() ) );
        }
        if ( saleItemGroupProfitEntity.getTotalProfit() != null ) {
            saleItemGroupProfit.totalProfit( new BigDecimal( saleItemGroupProfitEntity.getTotalProfit() ) );
        }
        // The profit percent setter is only called for a non-null value, whereas total above and
        // mark-up percent below are passed through even when null.
        if ( saleItemGroupProfitEntity.getMarginProfitPercent() != null ) {
            saleItemGroupProfit.marginProfitPercent( saleItemGroupProfitEntity.getMarginProfitPercent() );
        }
        saleItemGroupProfit.marginMarkUpPercent( saleItemGroupProfitEntity.getMarginMarkUpPercent() );

        return saleItemGroupProfit.build();
    }

    @Override
    public List<SaleDre> toListSaleDre(List<SaleDreEntity> saleDreEntityList) {
        // A null list gives null; otherwise each row is mapped in order by the saleDre helper.
        if ( saleDreEntityList == null ) {
            return null;
        }

        List<SaleDre> list = new ArrayList<SaleDre>( saleDreEntityList.size() );
        for ( SaleDreEntity saleDreEntity : saleDreEntityList ) {
            list.add( saleDreEntityToSaleDre( saleDreEntity ) );
        }

        return list;
    }

    @Override
    public SaleTotal toSaleTotal(SaleTotalEntity saleTotalEntity) {
        if ( saleTotalEntity == null ) {
            return null;
        }

        // Only sale total and quantity are copied into the result.
        SaleTotal.SaleTotalBuilder saleTotal = SaleTotal.builder();

        saleTotal.saleTotal( saleTotalEntity.getSaleTotal() );
        saleTotal.saleQty( saleTotalEntity.getSaleQty() );

        return saleTotal.build();
    }

    /**
     * Shares its name with the profit method but is chosen by argument type: a product projection
     * detail entity comes here and yields an item projection detail, not a SaleItemGroupProfit.
     */
    @Override
    public ItemSaleProductProjectionDetail toSaleItemGroupProfit(SaleProductProjectionDetailEntity saleProductsProjectionDetail) {
        if ( saleProductsProjectionDetail == null ) {
            return null;
        }

        ItemSaleProductProjectionDetail.ItemSaleProductProjectionDetailBuilder itemSaleProductProjectionDetail = ItemSaleProductProjectionDetail.builder();

        // The source getters carry an item prefix that the target fields drop, for example
        // getItemQtyStock feeds qtyStock and getItemTotal feeds total.
        itemSaleProductProjectionDetail.description( saleProductsProjectionDetail.getItemDescription() );
        itemSaleProductProjectionDetail.qtySale( saleProductsProjectionDetail.getItemQtySale() );
        itemSaleProductProjectionDetail.qtyStock( saleProductsProjectionDetail.getItemQtyStock() );
        itemSaleProductProjectionDetail.total( saleProductsProjectionDetail.getItemTotal() );

        return itemSaleProductProjectionDetail.build();
    }

    @Override
    public List<FuelSummary> toFuelSummary(List<FuelSummaryEntity> fuelSummaryEntity) {
        // Null in, null out; otherwise one FuelSummary per entity in source order.
        if ( fuelSummaryEntity == null ) {
            return null;
        }

        List<FuelSummary> list = new ArrayList<FuelSummary>( fuelSummaryEntity.size() );
        for ( FuelSummaryEntity fuelSummaryEntity1 : fuelSummaryEntity ) {
            list.add( fuelSummaryEntityToFuelSummary( fuelSummaryEntity1 ) );
        }

        return list;
    }

    @Override
    public List<FuelWeekdaySummary> toFuelWeekdaySummary(List<FuelWeekdaySummaryEntity> fuelWeekdaySummaryEntities) {
        // Null in, null out; each weekday row maps to one FuelWeekdaySummary, keeping the order
        // the rows arrive in.
        if ( fuelWeekdaySummaryEntities == null ) {
            return null;
        }

        List<FuelWeekdaySummary> list = new ArrayList<FuelWeekdaySummary>( fuelWeekdaySummaryEntities.size() );
        for ( FuelWeekdaySummaryEntity fuelWeekdaySummaryEntity : fuelWeekdaySummaryEntities ) {
            list.add( fuelWeekdaySummaryEntityToFuelWeekdaySummary( fuelWeekdaySummaryEntity ) );
        }

        return list;
    }

    /**
     * Per-element helper for toSaleGroup; date, category name, quantity, total and both margin
     * values are copied unchanged.
     */
    protected SaleGroup saleGroupEntityToSaleGroup(SaleGroupEntity saleGroupEntity) {
        if ( saleGroupEntity == null ) {
            return null;
        }

        SaleGroup.SaleGroupBuilder saleGroup = SaleGroup.builder();

        saleGroup.saleDate( saleGroupEntity.getSaleDate() );
        saleGroup.categoryName( saleGroupEntity.getCategoryName() );
        saleGroup.qty( saleGroupEntity.getQty() );
        saleGroup.total( saleGroupEntity.getTotal() );
        saleGroup.marginValue( saleGroupEntity.getMarginValue() );
        saleGroup.marginPercent( saleGroupEntity.getMarginPercent() );

        return saleGroup.build();
    }

    /**
     * Per-element helper for toSaleItemGroupComparePeriod.
     */
    protected SaleItemGroupComparePeriod saleItemGroupComparePeriodEntityToSaleItemGroupComparePeriod(SaleItemGroupComparePeriodEntity saleItemGroupComparePeriodEntity) {
        if ( saleItemGroupComparePeriodEntity == null ) {
            return null;
        }

        SaleItemGroupComparePeriod.SaleItemGroupComparePeriodBuilder saleItemGroupComparePeriod = SaleItemGroupComparePeriod.builder();

        // qty2 and total2 are copied next to qty and total into the same model with no arithmetic,
        // so any comparison between the two pairs is left to consumers.
        saleItemGroupComparePeriod.categoryName( saleItemGroupComparePeriodEntity.getCategoryName() );
        saleItemGroupComparePeriod.qty( saleItemGroupComparePeriodEntity.getQty() );
        saleItemGroupComparePeriod.total( saleItemGroupComparePeriodEntity.getTotal() );
        saleItemGroupComparePeriod.qty2( saleItemGroupComparePeriodEntity.getQty2() );
        saleItemGroupComparePeriod.total2( saleItemGroupComparePeriodEntity.getTotal2() );

        return saleItemGroupComparePeriod.build();
    }

    /**
     * Per-element helper for toFuelProjection; actual and per-day projected quantity and total are
     * passed through untouched.
     */
    protected FuelProjection fuelProjectionEntityToFuelProjection(FuelProjectionEntity fuelProjectionEntity) {
        if ( fuelProjectionEntity == null ) {
            return null;
        }

        FuelProjection.FuelProjectionBuilder fuelProjection = FuelProjection.builder();

        fuelProjection.date( fuelProjectionEntity.getDate() );
        fuelProjection.qty( fuelProjectionEntity.getQty() );
        fuelProjection.projectionQtyPerDay( fuelProjectionEntity.getProjectionQtyPerDay() );
        fuelProjection.total( fuelProjectionEntity.getTotal() );
        fuelProjection.projectionTotalPerDay( fuelProjectionEntity.getProjectionTotalPerDay() );

        return fuelProjection.build();
    }

    /**
     * Per-element helper for the fuels list inside a projection detail.
     */
    protected FuelProjectionDetailFuels fuelProjectionDetailFuelsEntityToFuelProjectionDetailFuels(FuelProjectionDetailFuelsEntity fuelProjectionDetailFuelsEntity) {
        if ( fuelProjectionDetailFuelsEntity == null ) {
            return null;
        }

        FuelProjectionDetailFuels.FuelProjectionDetailFuelsBuilder fuelProjectionDetailFuels = FuelProjectionDetailFuels.builder();

        // String.valueOf on a null reference would give the text "null", so the guard leaves the
        // id unset instead; a non-null id such as 3 becomes "3".
        if ( fuelProjectionDetailFuelsEntity.getId() != null ) {
            fuelProjectionDetailFuels.id( String.valueOf( fuelProjectionDetailFuelsEntity.getId() ) );
        }
        fuelProjectionDetailFuels.name( fuelProjectionDetailFuelsEntity.getName() );
        fuelProjectionDetailFuels.qty( fuelProjectionDetailFuelsEntity.getQty() );
        fuelProjectionDetailFuels.total( fuelProjectionDetailFuelsEntity.getTotal() );

        return fuelProjectionDetailFuels.build();
    }

    /**
     * Used only by toFuelProjectionDetail; keeps the source order and turns null elements into
     * null entries.
     */
    protected List<FuelProjectionDetailFuels> fuelProjectionDetailFuelsEntityListToFuelProjectionDetailFuelsList(List<FuelProjectionDetailFuelsEntity> list) {
        if ( list == null ) {
            return null;
        }

        // Presized to the source size; named list1 so it does not clash with the parameter.
        List<FuelProjectionDetailFuels> list1 = new ArrayList<FuelProjectionDetailFuels>( list.size() );
        for ( FuelProjectionDetailFuelsEntity fuelProjectionDetailFuelsEntity : list ) {
            list1.add( fuelProjectionDetailFuelsEntityToFuelProjectionDetailFuels( fuelProjectionDetailFuelsEntity ) );
        }

        return list1;
    }

    /**
     * Builds a nested Category from the flat categoryId and categoryName columns of the profit
     * entity, so both values end up under category in the model.
     */
    protected Category saleItemGroupProfitEntityToCategory(SaleItemGroupProfitEntity saleItemGroupProfitEntity) {
        if ( saleItemGroupProfitEntity == null ) {
            return null;
        }

        Category.CategoryBuilder category = Category.builder();

        category.id( saleItemGroupProfitEntity.getCategoryId() );
        category.name( saleItemGroupProfitEntity.getCategoryName() );

        return category.build();
    }

    /**
     * Per-element helper for toListSaleDre; the seven values are copied straight, and no figure
     * such as grossProfit or netProfit is recomputed from the others.
     */
    protected SaleDre saleDreEntityToSaleDre(SaleDreEntity saleDreEntity) {
        if ( saleDreEntity == null ) {
            return null;
        }

        SaleDre.SaleDreBuilder saleDre = SaleDre.builder();

        saleDre.referenceDate( saleDreEntity.getReferenceDate() );
        saleDre.grossSale( saleDreEntity.getGrossSale() );
        saleDre.costCMV( saleDreEntity.getCostCMV() );
        saleDre.grossProfit( saleDreEntity.getGrossProfit() );
        saleDre.expense( saleDreEntity.getExpense() );
        saleDre.otherRevenues( saleDreEntity.getOtherRevenues() );
        saleDre.netProfit( saleDreEntity.getNetProfit() );

        return saleDre.build();
    }

    /**
     * Per-element helper for toFuelSummary; all fourteen values, including averages, margins and
     * the sale percentage, are copied as they come from the entity with names kept as they are.
     */
    protected FuelSummary fuelSummaryEntityToFuelSummary(FuelSummaryEntity fuelSummaryEntity) {
        if ( fuelSummaryEntity == null ) {
            return null;
        }

        FuelSummary.FuelSummaryBuilder fuelSummary = FuelSummary.builder();

        fuelSummary.id( fuelSummaryEntity.getId() );
        fuelSummary.cnpj( fuelSummaryEntity.getCnpj() );
        fuelSummary.empresa( fuelSummaryEntity.getEmpresa() );
        fuelSummary.combustivel( fuelSummaryEntity.getCombustivel() );
        fuelSummary.litrosVendidos( fuelSummaryEntity.getLitrosVendidos() );
        fuelSummary.receitaTotalBruta( fuelSummaryEntity.getReceitaTotalBruta() );
        fuelSummary.receitaTotalBrutaAnoPassado( fuelSummaryEntity.getReceitaTotalBrutaAnoPassado() );
        fuelSummary.custoTotal( fuelSummaryEntity.getCustoTotal() );
        fuelSummary.precoMedio( fuelSummaryEntity.getPrecoMedio() );
        fuelSummary.precoMedioCusto( fuelSummaryEntity.getPrecoMedioCusto() );
        fuelSummary.lucroBruto( fuelSummaryEntity.getLucroBruto() );
        fuelSummary.margemLucroLitro( fuelSummaryEntity.getMargemLucroLitro() );
        fuelSummary.margemPercentual( fuelSummaryEntity.getMargemPercentual() );
        fuelSummary.percentualVenda( fuelSummaryEntity.getPercentualVenda() );

        return fuelSummary.build();
    }

    /**
     * Per-element helper for toFuelWeekdaySummary; id, combustivel, diaSemana, litres sold and
     * gross revenue are copied unchanged.
     */
    protected FuelWeekdaySummary fuelWeekdaySummaryEntityToFuelWeekdaySummary(FuelWeekdaySummaryEntity fuelWeekdaySummaryEntity) {
        if ( fuelWeekdaySummaryEntity == null ) {
            return null;
        }

        FuelWeekdaySummary.FuelWeekdaySummaryBuilder fuelWeekdaySummary = FuelWeekdaySummary.builder();

        fuelWeekdaySummary.id( fuelWeekdaySummaryEntity.getId() );
        fuelWeekdaySummary.combustivel( fuelWeekdaySummaryEntity.getCombustivel() );
        fuelWeekdaySummary.diaSemana( fuelWeekdaySummaryEntity.getDiaSemana() );
        fuelWeekdaySummary.litrosVendidos( fuelWeekdaySummaryEntity.getLitrosVendidos() );
        fuelWeekdaySummary.receitaTotalBruta( fuelWeekdaySummaryEntity.getReceitaTotalBruta() );

        return fuelWeekdaySummary.build();
    }
}
