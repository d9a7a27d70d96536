package br.com.garvitix.domain.entity.almoxarifado;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;

import lombok.Data;

/**
 * The query is a DISTINCT over the report rows, where one item can come once per company or
 * warehouse; item, quantity and value together are unique per row.
 */
@Entity
@Data
@IdClass(DetalhePosicaoEstoqueEntity.Key.class)
public class DetalhePosicaoEstoqueEntity {

    @Id
    @Column(name = "cod_item")
    private Long codigo;

    @Column(name = "des_item")
    private String descricao;

    @Id
    @Column(name = "qtd_saldo")
    private BigDecimal quantidade;

    @Id
    @Column(name = "val_saldo")
    private BigDecimal vlrTotal;

    @Data
    public static class Key implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long codigo;

        private BigDecimal quantidade;

        private BigDecimal vlrTotal;
    }
}
