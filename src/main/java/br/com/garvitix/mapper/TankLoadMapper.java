/*
 * Declares how tank load rows become TankLoad models, splitting the flat company and supplier
 * columns into nested objects, and adds a list helper.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.TankLoadEntity;
import br.com.garvitix.domain.model.TankLoad;

import java.util.ArrayList;
import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(componentModel = "spring")
public interface TankLoadMapper {

    @Mappings({
            @Mapping(target = "company.id", source = "companyId"),
            @Mapping(target = "company.name", source = "companyName"),
            @Mapping(target = "supplier.id", source = "supplierId"),
            @Mapping(target = "supplier.name", source = "supplierName")
    })
    TankLoad toTankLoad(TankLoadEntity tankLoadEntity);
    /**
     * Requires a non-null list because forEach is called on it; each row maps through toTankLoad,
     * so null rows become null entries and order is kept.
     */
    default List<TankLoad> toListTankLoad(List<TankLoadEntity> tankLoadEntityList) {
        List<TankLoad> list = new ArrayList<>();
        tankLoadEntityList.forEach(x -> list.add(toTankLoad(x)));
        return list;
    }
}
