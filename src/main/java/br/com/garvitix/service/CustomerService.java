/*
 * Declares customer and supplier operations that return Strings; every one except getCustomerClass
 * takes a BodyMessage.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.BodyMessage;

public interface CustomerService {
    String getCustomer(BodyMessage bodyMessage);
    String getCustomerClass();
    String getCustomerAddressId(BodyMessage bodyMessage);
    String updateStatus(BodyMessage bodyMessage);
    String getSupplier(BodyMessage bodyMessage);
}
