/*
 * Static mappers that turn warehouse and stock-position entities into response objects through
 * their builders. Each produces one response per input element in the same order. Stock positions
 * carry nested detail rows, which are mapped by the private helper, so a position response holds
 * both its totals and its item breakdown.
 */
package br.com.garvitix.converters;

import br.com.garvitix.domain.entity.almoxarifado.AlmoxarifadoEntity;
import br.com.garvitix.domain.entity.almoxarifado.DetalhePosicaoEstoqueEntity;
import br.com.garvitix.domain.entity.almoxarifado.PosicaoEstoqueEntity;
import br.com.garvitix.domain.model.almoxarifado.AlmoxarifadoResponse;
import br.com.garvitix.domain.model.almoxarifado.DetalhePosicaoEstoque;
import br.com.garvitix.domain.model.almoxarifado.PosicaoEstoqueResponse;

import java.util.List;
import java.util.stream.Collectors;

public class AlmoxarifadoConverter
{

    /**
     * Copies id, description and company code into each response. An empty list gives an empty
     * list, and a null list throws when stream() is called.
     */
    public static List<AlmoxarifadoResponse> convertToAlmoxarifadoResponse(List<AlmoxarifadoEntity> almoxarifadoLista)
    {
        return almoxarifadoLista
                .stream()
                .map(almoxarifado -> AlmoxarifadoResponse
                        .builder()
                        .id(almoxarifado.getId())
                        .description(almoxarifado.getDesAlmoxarifado())
                        .companyId(almoxarifado.getCodEmpresa())
                        .build()
                )
                .collect(Collectors.toList());
    }

    /**
     * Quantity and total value map to qty and amount. Each position's getItems() is converted too,
     * so a position with a null item list makes the whole call throw.
     */
    public static List<PosicaoEstoqueResponse> convertToPosicaoEstoqueResponse(List<PosicaoEstoqueEntity> posicaoEstoqueLista)
    {
        return posicaoEstoqueLista
                .stream()
                .map(posicao -> PosicaoEstoqueResponse
                        .builder()
                        .description(posicao.getDescricao())
                        .qty(posicao.getQuantidade())
                        .amount(posicao.getVlrTotal())
                        .items(convertToDetalhePosicaoEstoque(posicao.getItems()))
                        .build()
                )
                .collect(Collectors.toList());
    }

    /**
     * The detail's codigo becomes the response id. Rows keep their order, and an empty list maps
     * to an empty list.
     */
    private static List<DetalhePosicaoEstoque> convertToDetalhePosicaoEstoque(List<DetalhePosicaoEstoqueEntity> items)
    {
        return items.stream()
                .map(detalhe -> DetalhePosicaoEstoque.builder()
                        .id(detalhe.getCodigo())
                        .description(detalhe.getDescricao())
                        .qty(detalhe.getQuantidade())
                        .amount(detalhe.getVlrTotal())
                        .build())
                .collect(Collectors.toList());
    }
}
