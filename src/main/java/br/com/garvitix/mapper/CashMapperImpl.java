/*
 * Turns a point-of-sale entity into a POS model, building its nested Company from the entity's
 * flat company id and name.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.PosEntity;
import br.com.garvitix.domain.model.Company;
import br.com.garvitix.domain.model.POS;

import org.springframework.stereotype.Component;

@Component
public class CashMapperImpl implements CashMapper {

    @Override
    public POS toPos(PosEntity posEntity) {
        if ( posEntity == null ) {
            return null;
        }

        POS.POSBuilder pos = POS.builder();

        // The company is built even when both company fields are null, so a mapped POS never has a
        // null company.
        pos.company( posEntityToCompany( posEntity ) );
        pos.id( posEntity.getId() );
        pos.description( posEntity.getDescription() );

        return pos.build();
    }

    protected Company posEntityToCompany(PosEntity posEntity) {
        // The earlier check in toPos means this branch only matters for other callers.
        if ( posEntity == null ) {
            return null;
        }

        Company.CompanyBuilder company = Company.builder();

        company.id( posEntity.getCompanyId() );
        company.name( posEntity.getCompanyName() );

        return company.build();
    }
}
