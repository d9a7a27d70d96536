/*
 * Maps one company row to a JPA entity whose fields each bind to a named snake_case column. Lombok
 * @Data generates the getters, setters, equals, hashCode and toString that callers use.
 */
package br.com.garvitix.domain.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class EmpresaEntity {
	
	@Id
	@Column(name = "cod_empresa")
	private Long id;
	@Column(name = "nom_fantasia")
	private String nomFantasia;
	@Column(name = "num_cnpj")
	private String numCnpj;
	@Column(name = "nom_razao_social")
	private String nomRazaoSocial;
	@Column(name = "sgl_estado")
	private String sglEstado;
	@Column(name = "num_insc_estadual")
	private String numInscEstadual;
	@Column(name = "num_insc_municipal")
	private String numInscMunicipal;
	@Column(name = "des_logradouro")
	private String desLogradouro;
	@Column(name = "nom_cidade")
	private String nomCidade;
	@Column(name = "nom_bairro")
	private String nomBairro;
	@Column(name = "num_cep")
	private String numCep;
	@Column(name = "ind_matriz")
	private String indMatriz;
	/**
	 * Stored as a plain String column, not as a JPA association, so no parent company entity is
	 * loaded through it.
	 */
	@Column(name = "cod_empresa_matriz")
	private String codEmpresaMatriz;
	@Column(name = "des_email")
	private String desEmail;
	@Column(name = "num_telefone")
	private String numTelefone;

}
