/*
 * Maps one item-group row, by cod_grupo_item, des_grupo_item, qtd_item and vlr_total, onto a JPA
 * entity keyed by group code, with a list of detail entities.
 */
package br.com.garvitix.domain.entity.venda;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Data
@NoArgsConstructor
public class GrupoProdutoMaisVendidoEntity {

    @Id
    @Column(name = "cod_grupo_item")
    private Long codigo;

    @Column(name = "des_grupo_item")
    private String descricao;

    @Column(name = "qtd_item")
    private BigDecimal quantidade;

    @Column(name = "vlr_total")
    private BigDecimal vlrTotal;

    /**
     * Transient: mapped to no column, so it stays null after loading until code fills it with
     * DetalheGrupoProdutoMaisVendidoEntity rows.
     */
    @Transient
    private List<DetalheGrupoProdutoMaisVendidoEntity> items;
}
