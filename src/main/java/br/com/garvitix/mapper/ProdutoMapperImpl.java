/*
 * Builds ProductFuel models from fuel product rows through their builders. One helper folds the
 * company id and name into a Company, and another converts each attached fuel pump row into a
 * Fuelpump. The single-row method calls both helpers, then copies the price, profit and margin
 * fields, including the credit variants, straight across.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.FuelpumpEntity;
import br.com.garvitix.domain.entity.ProductFuelEntity;
import br.com.garvitix.domain.model.Company;
import br.com.garvitix.domain.model.Fuelpump;
import br.com.garvitix.domain.model.ProductFuel;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ProdutoMapperImpl implements ProdutoMapper {

    @Override
    public ProductFuel toProductFuel(ProductFuelEntity productFuelEntity) {
        // A null row maps to null, which the list default in the interface then adds to its result
        // as a null item.
        if ( productFuelEntity == null ) {
            return null;
        }

        ProductFuel.ProductFuelBuilder productFuel = ProductFuel.builder();

        // Non-null for any non-null row, so the company is present even when both company columns
        // are null.
        productFuel.company( productFuelEntityToCompany( productFuelEntity ) );
        productFuel.creditPrice( productFuelEntity.getCreditPrice() );
        productFuel.creditProfitPerLiter( productFuelEntity.getCreditProfitPerLiter() );
        productFuel.creditMarginProfit( productFuelEntity.getCreditMarginProfit() );
        productFuel.id( productFuelEntity.getId() );
        productFuel.name( productFuelEntity.getName() );
        productFuel.salePrice( productFuelEntity.getSalePrice() );
        productFuel.costPrice( productFuelEntity.getCostPrice() );
        productFuel.profitPerLiter( productFuelEntity.getProfitPerLiter() );
        productFuel.marginProfit( productFuelEntity.getMarginProfit() );
        // A null pump list stays null here instead of becoming an empty list.
        productFuel.fuelpumps( fuelpumpEntityListToFuelpumpList( productFuelEntity.getFuelpumps() ) );

        return productFuel.build();
    }

    protected Company productFuelEntityToCompany(ProductFuelEntity productFuelEntity) {
        if ( productFuelEntity == null ) {
            return null;
        }

        Company.CompanyBuilder company = Company.builder();

        company.id( productFuelEntity.getCompanyId() );
        company.name( productFuelEntity.getCompanyName() );

        return company.build();
    }

    protected Fuelpump fuelpumpEntityToFuelpump(FuelpumpEntity fuelpumpEntity) {
        if ( fuelpumpEntity == null ) {
            return null;
        }

        Fuelpump.FuelpumpBuilder fuelpump = Fuelpump.builder();

        fuelpump.id( fuelpumpEntity.getId() );
        fuelpump.fuelpumpId( fuelpumpEntity.getFuelpumpId() );
        fuelpump.description( fuelpumpEntity.getDescription() );

        return fuelpump.build();
    }

    protected List<Fuelpump> fuelpumpEntityListToFuelpumpList(List<FuelpumpEntity> list) {
        if ( list == null ) {
            return null;
        }

        // Presized copy that keeps pump order; each element goes through the single-pump helper,
        // so a null pump yields a null entry.
        List<Fuelpump> list1 = new ArrayList<Fuelpump>( list.size() );
        for ( FuelpumpEntity fuelpumpEntity : list ) {
            list1.add( fuelpumpEntityToFuelpump( fuelpumpEntity ) );
        }

        return list1;
    }
}
