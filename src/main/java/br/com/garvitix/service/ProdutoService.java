/*
 * Declares product and fuel reads and price posts, all returning Strings; only getGrupos takes no
 * BodyMessage.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.BodyMessage;

public interface ProdutoService {

    String getCombustivel(BodyMessage bodyMessage);
    String postPrecoCombustivel(BodyMessage bodyMessage);

    String getGrupos();
    String getProdutos(BodyMessage bodyMessage);
    String postPrecoProduto(BodyMessage bodyMessage);
}
