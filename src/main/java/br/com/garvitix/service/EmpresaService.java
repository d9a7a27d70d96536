/*
 * Declares getEmpresas, a single query from a BodyMessage to a String.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.BodyMessage;

public interface EmpresaService {
    String getEmpresas(BodyMessage bodyMessage);
}
