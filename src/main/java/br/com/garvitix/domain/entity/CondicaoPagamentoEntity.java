/*
 * JPA entity with a database-generated Long key and a description, both mapped to explicit column
 * names.
 */
package br.com.garvitix.domain.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

@Entity
@Data
public class CondicaoPagamentoEntity {

    /**
     * The key stays null until insert, so Lombok's equals and hashCode change after saving.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "cod_condicao_pagamento")
    private Long codCondicaoPagamento;
    @Column(name = "des_condicao_pagamento")
    private String desCondicaoPagamento;
}
