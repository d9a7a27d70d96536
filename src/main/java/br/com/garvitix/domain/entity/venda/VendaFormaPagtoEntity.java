package br.com.garvitix.domain.entity.venda;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Data
@NoArgsConstructor
public class VendaFormaPagtoEntity {

    /**
     * The description is the primary key, so two payment forms with the same description become
     * one entity.
     */
    @Id
    @Column(name = "des_forma_pagto")
    private String desFormaPagto;

    @Column(name = "qtd_forma_pagto")
    private Long quantidade;

    @Column(name = "val_forma_pagto")
    private BigDecimal vlrTotal;
}
