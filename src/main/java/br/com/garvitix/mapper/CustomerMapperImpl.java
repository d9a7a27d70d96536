/*
 * Builds a Customer holding only the id and name of a customer credit entity, leaving its credit
 * amounts to the account mapping.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.CustomerCreditEntity;
import br.com.garvitix.domain.model.customerCredit.Customer;

import org.springframework.stereotype.Component;

@Component
public class CustomerMapperImpl implements CustomerMapper {

    @Override
    public Customer toCustomer(CustomerCreditEntity customerCreditEntity) {
        // A null entity gives a null customer instead of an exception.
        if ( customerCreditEntity == null ) {
            return null;
        }

        Customer.CustomerBuilder customer = Customer.builder();

        customer.id( customerCreditEntity.getId() );
        customer.name( customerCreditEntity.getName() );

        return customer.build();
    }
}
