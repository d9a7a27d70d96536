/*
 * Declares the conversion of a list of rubric models into Rubric values, matching fields by name.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.model.inventoryPosition.Rubric;
import br.com.garvitix.domain.model.inventoryPosition.RubricModel;

import java.util.List;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface RubricMapper {
	
	List<Rubric> toRubric(List<RubricModel> rubricModels);
	
}
