/*
 * Declares reading and updating customer credit from a BodyMessage, each returning a String.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.BodyMessage;

public interface CustomerCreditService {
    String getCustomerCredit(BodyMessage bodyMessage);
    String updateCredit(BodyMessage bodyMessage);
}
