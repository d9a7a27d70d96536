/*
 * Declares three payment queries that return Strings; getFormaPagamento takes no input, and the
 * other two read a BodyMessage.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.BodyMessage;

public interface PaymentService {

    String getFormaPagamento();

    String getRegraPrecoFormaPagamento(BodyMessage bodyMessage);

    String buscarCondicaoPagamentos(BodyMessage bodyMessage);

}
