/*
 * Declares a Spring-managed conversion from a customer credit entity to an account model.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.CustomerCreditEntity;
import br.com.garvitix.domain.model.customerCredit.Account;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface AccountMapper {

    Account toAccount(CustomerCreditEntity customerCreditEntity);

}
