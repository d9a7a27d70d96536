/*
 * Maps one item row, by the cod_item, des_item, qtd_item and vlr_total columns, onto a JPA entity
 * keyed by item code.
 */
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
public class DetalheVendaAgrupadoGrupoEntity {

    /**
     * The item code alone is the key, so rows sharing a code within one persistence context
     * resolve to a single instance.
     */
    @Id
    @Column(name = "cod_item")
    private Long codigo;

    @Column(name = "des_item")
    private String descricao;

    @Column(name = "qtd_item")
    private BigDecimal quantidade;

    @Column(name = "vlr_total")
    private BigDecimal vlrTotal;
}
