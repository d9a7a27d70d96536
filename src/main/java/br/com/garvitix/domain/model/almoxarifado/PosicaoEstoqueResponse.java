/*
 * Holds a description, quantity and amount with a list of DetalhePosicaoEstoque lines; no sum over
 * the lines is computed here.
 */
package br.com.garvitix.domain.model.almoxarifado;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PosicaoEstoqueResponse {

    private String description;

    private BigDecimal qty;

    private BigDecimal amount;

    private List<DetalhePosicaoEstoque> items;
}
