/*
 * Declares conversions from point-of-sale entities to POS models, for a single entity and for a
 * list.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.PosEntity;
import br.com.garvitix.domain.model.POS;

import java.util.ArrayList;
import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(componentModel = "spring")
public interface CashMapper {

    @Mappings({
            // The entity's flat company id and name fill the POS's nested company.
            @Mapping(target = "company.id", source = "companyId"),
            @Mapping(target = "company.name", source = "companyName")
    })
    POS toPos(PosEntity posEntity);

    /**
     * Keeps list order, and a null element maps to a null POS, but a null list throws.
     */
    default List<POS> toPos(List<PosEntity> posEntityList){
        List<POS> list = new ArrayList<>();
        posEntityList.forEach(x -> list.add(toPos(x)));
        return list;
    }

}
