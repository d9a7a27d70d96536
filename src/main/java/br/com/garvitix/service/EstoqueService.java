/*
 * Declares four stock query operations, each taking a BodyMessage and returning its result as a
 * String.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.BodyMessage;

public interface EstoqueService {

    String getAlmoxarifadoTanque(BodyMessage bodyMessage);

    String getDescricaoCombustivel(BodyMessage bodyMessage);

    String getAlmoxarifados(BodyMessage bodyMessage);

    String getPosicaoEstoquePorGrupo(BodyMessage bodyMessage);
}
