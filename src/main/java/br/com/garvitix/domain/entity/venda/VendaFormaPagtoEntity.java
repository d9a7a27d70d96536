package br.com.garvitix.domain.entity.venda;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Data
@NoArgsConstructor
public class VendaFormaPagtoEntity implements Serializable {

    /**
     * The three columns together are the id: a card company sold on credit and on debit gives two
     * rows with the same description.
     */
    @Id
    @Column(name = "des_forma_pagto")
    private String desFormaPagto;

    @Id
    @Column(name = "qtd_forma_pagto")
    private Long quantidade;

    @Id
    @Column(name = "val_forma_pagto")
    private BigDecimal vlrTotal;
}
