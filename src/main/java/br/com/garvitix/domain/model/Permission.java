/*
 * Serializable holder of two Boolean permission flags; Lombok generates the accessors, equality, a
 * builder and both constructors.
 */
package br.com.garvitix.domain.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Permission implements Serializable {

	private static final long serialVersionUID = 6239278863717320629L;
	/**
	 * Boolean wrappers, so a flag left unset is null rather than false.
	 */
	private Boolean saleCancel;
	private Boolean changeSettings;

}
