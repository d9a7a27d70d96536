/*
 * Declares login from a UsuarioLoginDTO, plus logoff and configuration calls that take no input,
 * all returning Strings.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.dto.UsuarioLoginDTO;

public interface UsuarioService {
    String getUsuarioLogin(UsuarioLoginDTO usuarioLoginDTO);
    String getUsuarioLogoff();
    String getConfiguracao();
}
