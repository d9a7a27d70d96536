/*
 * Declares how product search rows become product DTOs, folding the flat company id and name
 * columns into a nested company object; lists map row by row.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.dto.ProductDTO;
import br.com.garvitix.domain.entity.ProductSearchEntity;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(componentModel = "spring")
public interface ProductSearchMapper {

	@Mappings({
		@Mapping(target = "company.id", source = "companyId"),
		@Mapping(target = "company.name", source = "companyName"),
	})
	ProductDTO toDto(ProductSearchEntity productSearchEntity);
	List<ProductDTO> toDto(List<ProductSearchEntity> productSearchEntities);
	
}
