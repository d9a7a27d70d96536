/*
 * JPA entity holding one supplier's quote line for an item: identifiers, descriptions, quoted unit
 * and conversion factor, quantities, prices, discounts, delivery days and text indicator flags.
 * Lombok @Data generates accessors, equals, hashCode and toString, and each field is bound to an
 * explicitly named snake_case column.
 */
package br.com.garvitix.domain.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class ItemCotacaoFornecedorEntity {

	@Id
	private Long id;

	@Column(name = "seq_plan_cotacao_for")
	private Long seqPlanCotacaoFor;

	@Column(name = "seq_plan_cotacao_item")
	private Long seqPlanCotacaoItem;

	@Column(name = "cod_barra")
	private String codBarra;

	@Column(name = "cod_item")
	private Long codItem;

	@Column(name = "des_item")
	private String desItem;

	@Column(name = "cod_item_fornecedor")
	private String codItemFornecedor;

	@Column(name = "cod_unidade_cotacao")
	private Long codUnidadeCotacao;

	@Column(name = "des_unidade_cotacao")
	private String desUnidadeCotacao;

	@Column(name = "num_fator_conversao")
	private Double numFatorConversao;

	@Column(name = "qtd_cotacao")
	private Double qtdCotacao;

	@Column(name = "qtd_cotacao_convertida")
	private Double qtdCotacaoConvertida;

	@Column(name = "val_unitario")
	private Double valUnitario;

	@Column(name = "val_total")
	private Double valTotal;

	@Column(name = "qtd_dias_prazo_entrega")
	private Long qtdDiasPrazoEntrega;

	@Column(name = "ind_item_escolhido")
	private String indItemEscolhido;

	@Column(name = "ind_item_escolhido_analise")
	private String indItemEscolhidoAnalise;

	@Column(name = "val_desconto")
	private Double valDesconto;

	@Column(name = "per_desconto")
	private Double perDesconto;

	@Column(name = "ind_item_indisponivel")
	private String indItemIndisponivel;

}
