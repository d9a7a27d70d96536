/*
 * Serializable carrier returned after a user logs in, holding the issued token, the salesman's
 * name, a Permission and a Company. Lombok generates the accessors, both constructors and a
 * builder.
 */
package br.com.garvitix.domain.model.usuario;

import br.com.garvitix.domain.model.Company;
import br.com.garvitix.domain.model.Permission;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class UsuarioLoginResponse implements Serializable {

    private static final long serialVersionUID = 6239278863717320629L;
    private String token;
    private String salesmanName;
    private Permission permission;
    private Company company;

}
