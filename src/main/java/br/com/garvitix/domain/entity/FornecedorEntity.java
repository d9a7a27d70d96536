/*
 * Maps a supplier row to a JPA entity keyed by cod_pessoa, with Lombok @Data generating its
 * accessors.
 */
package br.com.garvitix.domain.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class FornecedorEntity {
	
	@Id
	@Column(name = "cod_pessoa")
	private Long codPessoa;
	
	@Column(name = "nom_pessoa")
	private String nomPessoa;
	
	@Column(name = "num_cnpj_cpf")
	private String numCnpjCpf;
	
	@Column(name = "des_logradouro")
	private String desLogradouro;
	
	@Column(name = "nom_cidade")
	private String nomCidade;
	
	/**
	 * Lombok names the accessors after the field, giving getSlgEstado, while the column stays
	 * sgl_estado.
	 */
	@Column(name = "sgl_estado")
	private String slgEstado;
	
}
