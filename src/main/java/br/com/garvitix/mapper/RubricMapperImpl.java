/*
 * Converts rubric models to Rubric values one element at a time, copying id, description and total
 * through the Rubric builder.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.model.inventoryPosition.Rubric;
import br.com.garvitix.domain.model.inventoryPosition.RubricModel;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class RubricMapperImpl implements RubricMapper {

    @Override
    public List<Rubric> toRubric(List<RubricModel> rubricModels) {
        // A null list gives null, not an empty list; the result is presized and keeps input order.
        if ( rubricModels == null ) {
            return null;
        }

        List<Rubric> list = new ArrayList<Rubric>( rubricModels.size() );
        for ( RubricModel rubricModel : rubricModels ) {
            list.add( rubricModelToRubric( rubricModel ) );
        }

        return list;
    }

    protected Rubric rubricModelToRubric(RubricModel rubricModel) {
        // Null elements therefore stay as null entries in the output list.
        if ( rubricModel == null ) {
            return null;
        }

        Rubric.RubricBuilder rubric = Rubric.builder();

        rubric.id( rubricModel.getId() );
        rubric.description( rubricModel.getDescription() );
        rubric.total( rubricModel.getTotal() );

        return rubric.build();
    }
}
