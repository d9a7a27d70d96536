/*
 * Maps one row per quotation plan to its supplier, supplier name, quotation link, whether the
 * supplier replied and the deadline; Lombok @Data supplies accessors, equals, hashCode and
 * toString.
 */
package br.com.garvitix.domain.entity;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class CotacaoEnviadaFornecedorEntity {
    /**
     * As the only id, each seq_plan_cotacao value is one entity within a persistence context.
     */
    @Id
    @Column(name = "seq_plan_cotacao")
    private Long seqPlanCotacao;

    @Column(name = "cod_fornecedor")
    private Long codFornecedor;

    @Column(name = "nom_pessoa")
    private String nomPessoa;

    @Column(name = "des_link_cotacao")
    private String desLinkCotacao;

    /**
     * Boxed, so it stays null when the column is null.
     */
    @Column(name = "fornecedor_enviou_cotacao")
    private Boolean fornecedorEnviouCotacao;

    @Column(name = "dta_limite_cotacao")
    private LocalDate dtaLimiteCotacao;

}
