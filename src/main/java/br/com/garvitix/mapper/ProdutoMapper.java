/*
 * Declares the conversion of fuel product rows into ProductFuel models, nesting the flat company
 * columns into a company, and wraps a list of converted rows in a Products container.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.ProductFuelEntity;
import br.com.garvitix.domain.model.ProductFuel;
import br.com.garvitix.domain.model.Products;

import java.util.ArrayList;
import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(componentModel = "spring")
public interface ProdutoMapper {

    @Mappings({
            @Mapping(target = "company.id", source = "companyId"),
            @Mapping(target = "company.name", source = "companyName"),
            @Mapping(target = "creditPrice", source = "creditPrice"),
            @Mapping(target = "creditProfitPerLiter", source = "creditProfitPerLiter"),
            @Mapping(target = "creditMarginProfit", source = "creditMarginProfit"),

    })
    ProductFuel toProductFuel(ProductFuelEntity productFuelEntity);
    /**
     * The list must not be null, since forEach is called on it directly; an empty list gives a
     * Products holding an empty list, and null rows become null items.
     */
    default Products toProductFuel (List<ProductFuelEntity> productFuels) {
        List<ProductFuel> list = new ArrayList<ProductFuel>();
        productFuels.forEach(x -> list.add(toProductFuel(x)));
        return Products.builder()
                .products(list)
                .build();
    }
}
