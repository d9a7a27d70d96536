/*
 * Copies product search rows into ProductDTO objects field by field, with a helper gathering the
 * flat company columns into a CompanyDTO. The list method loops over the single-row method, and
 * the single-row method calls the company helper before copying the id, codes, prices, profit
 * values and margins. No state is kept between calls, so one instance can serve every caller.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.dto.CompanyDTO;
import br.com.garvitix.domain.dto.ProductDTO;
import br.com.garvitix.domain.entity.ProductSearchEntity;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ProductSearchMapperImpl implements ProductSearchMapper {

    @Override
    public ProductDTO toDto(ProductSearchEntity productSearchEntity) {
        // A null row gives null rather than an empty DTO, so callers of the single-row method need
        // to handle null.
        if ( productSearchEntity == null ) {
            return null;
        }

        ProductDTO productDTO = new ProductDTO();

        // The helper returns null only for a null row, so every mapped DTO carries a CompanyDTO
        // even when both company columns are null.
        productDTO.setCompany( productSearchEntityToCompanyDTO( productSearchEntity ) );
        productDTO.setId( productSearchEntity.getId() );
        productDTO.setName( productSearchEntity.getName() );
        productDTO.setInternalCode( productSearchEntity.getInternalCode() );
        productDTO.setEan( productSearchEntity.getEan() );
        productDTO.setSalePrice( productSearchEntity.getSalePrice() );
        productDTO.setCreditPrice( productSearchEntity.getCreditPrice() );
        productDTO.setCostPrice( productSearchEntity.getCostPrice() );
        productDTO.setProfitValueA( productSearchEntity.getProfitValueA() );
        productDTO.setMarginPercentA( productSearchEntity.getMarginPercentA() );
        productDTO.setProfitValueB( productSearchEntity.getProfitValueB() );
        productDTO.setMarginPercentB( productSearchEntity.getMarginPercentB() );

        return productDTO;
    }

    @Override
    public List<ProductDTO> toDto(List<ProductSearchEntity> productSearchEntities) {
        if ( productSearchEntities == null ) {
            return null;
        }

        // Sized to the input so the loop never grows it; order is kept, and a null element becomes
        // a null entry through the null check above.
        List<ProductDTO> list = new ArrayList<ProductDTO>( productSearchEntities.size() );
        for ( ProductSearchEntity productSearchEntity : productSearchEntities ) {
            list.add( toDto( productSearchEntity ) );
        }

        return list;
    }

    protected CompanyDTO productSearchEntityToCompanyDTO(ProductSearchEntity productSearchEntity) {
        if ( productSearchEntity == null ) {
            return null;
        }

        CompanyDTO companyDTO = new CompanyDTO();

        companyDTO.setId( productSearchEntity.getCompanyId() );
        companyDTO.setName( productSearchEntity.getCompanyName() );

        return companyDTO;
    }
}
