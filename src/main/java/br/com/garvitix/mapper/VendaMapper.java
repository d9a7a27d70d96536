/*
 * Declares the sales conversions from query rows to models. Group, period comparison, fuel
 * projection, DRE, total and fuel summary rows map field by field, category id and name are nested
 * into a category, and projection detail rows are collapsed into one header with item lines. The
 * default methods build on the abstract single-row mappings, so changing an abstract signature
 * affects them.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.FuelProjectionDetailEntity;
import br.com.garvitix.domain.entity.FuelProjectionEntity;
import br.com.garvitix.domain.entity.FuelSummaryEntity;
import br.com.garvitix.domain.entity.FuelWeekdaySummaryEntity;
import br.com.garvitix.domain.entity.SaleDreEntity;
import br.com.garvitix.domain.entity.SaleGroupEntity;
import br.com.garvitix.domain.entity.SaleItemGroupComparePeriodEntity;
import br.com.garvitix.domain.entity.SaleItemGroupProfitEntity;
import br.com.garvitix.domain.entity.SaleProductProjectionDetailEntity;
import br.com.garvitix.domain.entity.SaleTotalEntity;
import br.com.garvitix.domain.model.FuelProjection;
import br.com.garvitix.domain.model.FuelSummary;
import br.com.garvitix.domain.model.FuelWeekdaySummary;
import br.com.garvitix.domain.model.ItemSaleProductProjectionDetail;
import br.com.garvitix.domain.model.SaleDre;
import br.com.garvitix.domain.model.SaleGroup;
import br.com.garvitix.domain.model.SaleItemGroupComparePeriod;
import br.com.garvitix.domain.model.SaleItemGroupProfit;
import br.com.garvitix.domain.model.SaleProductProjectionDetail;
import br.com.garvitix.domain.model.SaleTotal;
import br.com.garvitix.domain.model.fuelProjectionDetail.FuelProjectionDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(componentModel = "spring")
public interface VendaMapper {

	List<SaleGroup> toSaleGroup(List<SaleGroupEntity> saleGroupEntity);
	List<SaleItemGroupComparePeriod> toSaleItemGroupComparePeriod(List<SaleItemGroupComparePeriodEntity> saleItemGroupComparePeriodEntity);
	List<FuelProjection> toFuelProjection(List<FuelProjectionEntity> fuelProjectionEntity);
	FuelProjectionDetail toFuelProjectionDetail(FuelProjectionDetailEntity fuelProjectionDetailEntity);

	@Mappings({
		@Mapping(target = "category.id", source = "categoryId"),
		@Mapping(target = "category.name", source = "categoryName"),
	})
	SaleItemGroupProfit toSaleItemGroupProfit(SaleItemGroupProfitEntity saleItemGroupProfitEntity);
	/**
	 * Needs a non-null list, since forEach is called on it; an empty list gives an empty list and
	 * order is kept.
	 */
	default List<SaleItemGroupProfit> toListSaleItemGroupProfit(List<SaleItemGroupProfitEntity> saleItemGroupProfitEntityList) {
		List<SaleItemGroupProfit> list = new ArrayList<>();
		saleItemGroupProfitEntityList.forEach(x -> list.add(toSaleItemGroupProfit(x)));
		return list;
	}
	
	List<SaleDre> toListSaleDre(List<SaleDreEntity> saleDreEntityList);
	SaleTotal toSaleTotal(SaleTotalEntity saleTotalEntity);

	/**
	 * Each row yields one item through the overload of toSaleItemGroupProfit that takes a
	 * projection detail row, while currentSaleProjection and avgDailyTotal are read from the first
	 * row only; for three rows the result has three items and the header values of row zero.
	 */
	default SaleProductProjectionDetail toSaleProductsProjectionDetail(List<SaleProductProjectionDetailEntity> saleProductsProjectionDetailList) {

		// An empty list gives null instead of an empty detail, which also keeps get(0) below from
		// failing; a null list is not handled and throws on isEmpty.
		if (saleProductsProjectionDetailList.isEmpty()) return null;

		List<ItemSaleProductProjectionDetail> itemSaleProductProjectionDetailList = saleProductsProjectionDetailList.stream()
				.map(category->toSaleItemGroupProfit(category)).collect(Collectors.toList());

		return SaleProductProjectionDetail.builder()
				.currentSaleProjection(saleProductsProjectionDetailList.get(0).getCurrentSaleProjection())
				.avgDailyTotal(saleProductsProjectionDetailList.get(0).getAvgDailyTotal())
				.items(itemSaleProductProjectionDetailList)
				.build();
	}

	/**
	 * Same name as the category mapping above but a different parameter type, so overload
	 * resolution picks this one for projection detail rows; the item-prefixed columns fill the
	 * plain field names.
	 */
	@Mappings({
			@Mapping(target = "description", source = "itemDescription"),
			@Mapping(target = "qtySale", source = "itemQtySale"),
			@Mapping(target = "qtyStock", source = "itemQtyStock"),
			@Mapping(target = "total", source = "itemTotal")
	})
	ItemSaleProductProjectionDetail toSaleItemGroupProfit(SaleProductProjectionDetailEntity saleProductProjectionDetailEntity);

	List<FuelSummary> toFuelSummary(List<FuelSummaryEntity> fuelSummaryEntities);

	List<FuelWeekdaySummary> toFuelWeekdaySummary(List<FuelWeekdaySummaryEntity> fuelWeekdaySummaryEntities);
}
