/*
 * Declares a Spring-managed conversion that takes a customer's identity from a customer credit
 * entity.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.CustomerCreditEntity;
import br.com.garvitix.domain.model.customerCredit.Customer;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface CustomerMapper {

    Customer toCustomer(CustomerCreditEntity customerCreditEntity);

}
