/*
 * Builds TankLoad models from tank load rows. Two helpers build the nested Company and Supplier
 * from their id and name columns, and the invoice, tank, date, quantity and cost fields are then
 * copied as they are.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.TankLoadEntity;
import br.com.garvitix.domain.model.Company;
import br.com.garvitix.domain.model.Supplier;
import br.com.garvitix.domain.model.TankLoad;

import org.springframework.stereotype.Component;

@Component
public class TankLoadMapperImpl implements TankLoadMapper {

    @Override
    public TankLoad toTankLoad(TankLoadEntity tankLoadEntity) {
        // A null row gives null, not an empty model.
        if ( tankLoadEntity == null ) {
            return null;
        }

        TankLoad.TankLoadBuilder tankLoad = TankLoad.builder();

        // Both helpers return an object for any non-null row, so company and supplier are never
        // null on a built TankLoad, though their fields may be.
        tankLoad.company( tankLoadEntityToCompany( tankLoadEntity ) );
        tankLoad.supplier( tankLoadEntityToSupplier( tankLoadEntity ) );
        tankLoad.invoiceId( tankLoadEntity.getInvoiceId() );
        tankLoad.tankId( tankLoadEntity.getTankId() );
        tankLoad.invoiceEmissionDate( tankLoadEntity.getInvoiceEmissionDate() );
        tankLoad.invoiceEntryDate( tankLoadEntity.getInvoiceEntryDate() );
        tankLoad.qty( tankLoadEntity.getQty() );
        tankLoad.costPrice( tankLoadEntity.getCostPrice() );
        // totalCost is copied from the row, not worked out here from qty and costPrice.
        tankLoad.totalCost( tankLoadEntity.getTotalCost() );

        return tankLoad.build();
    }

    protected Company tankLoadEntityToCompany(TankLoadEntity tankLoadEntity) {
        if ( tankLoadEntity == null ) {
            return null;
        }

        Company.CompanyBuilder company = Company.builder();

        company.id( tankLoadEntity.getCompanyId() );
        company.name( tankLoadEntity.getCompanyName() );

        return company.build();
    }

    protected Supplier tankLoadEntityToSupplier(TankLoadEntity tankLoadEntity) {
        if ( tankLoadEntity == null ) {
            return null;
        }

        Supplier.SupplierBuilder supplier = Supplier.builder();

        supplier.id( tankLoadEntity.getSupplierId() );
        supplier.name( tankLoadEntity.getSupplierName() );

        return supplier.build();
    }
}
