/*
 * Implements EstoqueMapper by copying the tank fields through Tank's builder and returns null for
 * a null entity.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.TankEntity;
import br.com.garvitix.domain.model.Tank;

import org.springframework.stereotype.Component;

@Component
public class EstoqueMapperImpl implements EstoqueMapper {

    @Override
    public Tank toTank(TankEntity tankEntity) {
        if ( tankEntity == null ) {
            return null;
        }

        Tank.TankBuilder tank = Tank.builder();

        // The five fields pass straight across: volumeUsedPercentage and estimatedSupplyDays are
        // taken as stored rather than computed from the volumes.
        tank.fuelName( tankEntity.getFuelName() );
        tank.volumeAvailable( tankEntity.getVolumeAvailable() );
        tank.volumeCapacity( tankEntity.getVolumeCapacity() );
        tank.volumeUsedPercentage( tankEntity.getVolumeUsedPercentage() );
        tank.estimatedSupplyDays( tankEntity.getEstimatedSupplyDays() );

        return tank.build();
    }
}
