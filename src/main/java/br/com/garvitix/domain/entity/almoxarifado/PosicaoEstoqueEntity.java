/*
 * Stock position per item group; @Column maps each field to its snake_case column, such as
 * qtd_item and vlr_total.
 */
package br.com.garvitix.domain.entity.almoxarifado;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import lombok.Data;

@Entity
@Data
public class PosicaoEstoqueEntity {

    @Id
    @Column(name = "cod_grupo_item")
    private Long id;

    @Column(name = "des_grupo_item")
    private String descricao;

    @Column(name = "qtd_item")
    private BigDecimal quantidade;

    @Column(name = "vlr_total")
    private BigDecimal vlrTotal;

    @Transient
    private List<DetalhePosicaoEstoqueEntity> items;
}
