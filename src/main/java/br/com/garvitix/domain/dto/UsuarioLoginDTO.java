/*
 * Login fields: user name, password and a Boolean force flag.
 */
package br.com.garvitix.domain.dto;

import lombok.Data;

@Data
public class UsuarioLoginDTO {

	private String username;
	private String password;
	private Boolean force;

}
