/*
 * Builds an Account from a customer credit entity by copying its amount and bill-count fields
 * through the Account builder, as a Spring component.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.CustomerCreditEntity;
import br.com.garvitix.domain.model.customerCredit.Account;

import org.springframework.stereotype.Component;

@Component
public class AccountMapperImpl implements AccountMapper {

    @Override
    public Account toAccount(CustomerCreditEntity customerCreditEntity) {
        // A null entity gives a null account instead of an exception.
        if ( customerCreditEntity == null ) {
            return null;
        }

        Account.AccountBuilder account = Account.builder();

        account.amountAvailable( customerCreditEntity.getAmountAvailable() );
        account.amountUsed( customerCreditEntity.getAmountUsed() );
        account.totalAmount( customerCreditEntity.getTotalAmount() );
        // The overdue count is unboxed only when present, so a null count leaves that builder
        // field unset instead of throwing on intValue.
        if ( customerCreditEntity.getQtyBillsOverdue() != null ) {
            account.qtyBillsOverdue( customerCreditEntity.getQtyBillsOverdue().intValue() );
        }
        account.totalAmountBillsOverdue( customerCreditEntity.getTotalAmountBillsOverdue() );
        // The same guard applies to the overcome count.
        if ( customerCreditEntity.getQtyBilsOvercome() != null ) {
            account.qtyBilsOvercome( customerCreditEntity.getQtyBilsOvercome().intValue() );
        }
        account.totalAmountBillsOvercome( customerCreditEntity.getTotalAmountBillsOvercome() );

        return account.build();
    }
}
