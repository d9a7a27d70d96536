/*
 * Maps a supplier's quotation against a quotation plan, with payment condition, dates, freight,
 * total, discounts and delivery days; the table name follows the entity name because no @Table is
 * given, and every field is boxed, so null columns stay null.
 */
package br.com.garvitix.domain.entity;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class CotacaoFornecedorEntity {
    @Id
    private Long id;
    @Column(name = "seq_plan_cotacao")
    private Long seqPlanCotacao;
    @Column(name = "seq_plan_cotacao_for")
    private Long seqPlanCotacaoFor;
    @Column(name = "cod_condicao_pagamento")
    private Long codCondicaoPagamento;
    @Column(name = "cod_fornecedor")
    private Long codFornecedor;
    @Column(name = "dta_inclusao")
    private LocalDate dtaInclusao;
    @Column(name = "dta_limite_cotacao")
    private LocalDate dtaLimiteCotacao;
    @Column(name = "vlr_frete")
    private Double vlrFrete;
    @Column(name = "ind_tipo_frete")
    private String indTipoFrete;
    @Column(name = "des_observacao")
    private String desObservacao;
    @Column(name = "vlr_total_cotacao")
    private Double vlrTotalCotacao;
    /**
     * The discount amount and percentage are stored separately, and this entity does not derive
     * one from the other.
     */
    @Column(name = "val_desconto")
    private Double valDesconto;
    @Column(name = "per_desconto")
    private Double perDesconto;
    @Column(name = "qtd_dias_prazo_entrega")
    private Long qtdDiasPrazoEntrega;
}
