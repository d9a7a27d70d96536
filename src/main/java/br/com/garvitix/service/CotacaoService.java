/*
 * Declares two quotation operations that take a BodyMessage and return a String.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.BodyMessage;

public interface CotacaoService {

    String buscarCotacao(BodyMessage bodyMessage);
    String inserirCotacaoFornecedor(BodyMessage bodyMessage);

}
