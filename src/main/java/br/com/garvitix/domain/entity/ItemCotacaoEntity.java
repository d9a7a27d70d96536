/*
 * JPA entity that maps one database row onto fields, with Lombok @Data generating getters,
 * setters, equals, hashCode and toString from every field.
 */
package br.com.garvitix.domain.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class ItemCotacaoEntity {

   @Id
	private Long id;

    @Column(name = "seq_plan_cotacao")
	private Long seqPlanCotacao;

	@Column(name = "seq_plan_cotacao_item")
	private Long seqPlanCotacaoItem;

	@Column(name = "cod_item")
	private Long codItem;

	@Column(name = "cod_barra")
	private String codBarra;

	@Column(name = "cod_item_fornecedor")
	private String codItemFornecedor;

	@Column(name = "des_item")
	private String desItem;

	@Column(name = "cod_unidade_cotacao")
	private Long codUnidadeCotacao;

	@Column(name = "des_unidade_cotacao")
	private String desUnidadeCotacao;

	/**
	 * Wrapper types let a null column value load as null instead of failing on a primitive.
	 */
	@Column(name = "num_fator_conversao")
	private Double numFatorConversao;

	@Column(name = "qtd_sugerida")
	private Double qtdSugerida;

	@Column(name = "qtd_criticada")
	private Double qtdCriticada;

	@Column(name = "qtd_cotacao")
	private Double qtdCotacao;

	@Column(name = "qtd_cotacao_convertida")
	private Double qtdCotacaoConvertida;

	@Column(name = "des_observacao")
	private String desObservacao;

}
