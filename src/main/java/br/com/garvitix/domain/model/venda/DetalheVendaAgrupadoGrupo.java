/*
 * Lombok data holder for one detail line: a Long id, a description, and a BigDecimal quantity and
 * amount, like the other detail classes here.
 */
package br.com.garvitix.domain.model.venda;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DetalheVendaAgrupadoGrupo {

    private Long id;

    private String description;

    private BigDecimal qty;

    private BigDecimal amount;
}
