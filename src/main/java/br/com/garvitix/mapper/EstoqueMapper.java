/*
 * Declares the Spring-injected tank stock mapping, with a list method built on top of the
 * single-tank conversion.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.TankEntity;
import br.com.garvitix.domain.model.Tank;

import java.util.ArrayList;
import java.util.List;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface EstoqueMapper {

    Tank toTank(TankEntity tankEntity);

    /**
     * The list is not null-checked, so a null list makes forEach throw NullPointerException; each
     * entry goes through toTank.
     */
    default List<Tank> toTankList(List<TankEntity> tankEntities){
        List<Tank> tanks = new ArrayList<>();
        tankEntities.forEach(x -> {
            tanks.add(toTank(x));
        });
        return tanks;
    }
}
