/*
 * Declares processarMensagem, which turns one BodyMessage into a String response.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.BodyMessage;

public interface MapeamentoMensagemService {
    String processarMensagem(final BodyMessage bodyMessage);
}
