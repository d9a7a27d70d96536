/*
 * Static mappers that turn sales report entities into response objects. The reports are sales per
 * payment method, sales grouped by product group, products not sold in thirty days, and
 * best-selling product groups. Every report row carries a description, quantity and total value
 * mapped to description, qty and amount. The last three reports also hold nested detail rows,
 * which each public method converts through its matching private helper, so one call yields the
 * full two-level structure. Order is kept at both levels.
 */
package br.com.garvitix.converters;

import br.com.garvitix.domain.entity.venda.DetalheGrupoProdutoMaisVendidoEntity;
import br.com.garvitix.domain.entity.venda.DetalheProdutoNaoVendidoTrintaDiasEntity;
import br.com.garvitix.domain.entity.venda.DetalheVendaAgrupadoGrupoEntity;
import br.com.garvitix.domain.entity.venda.GrupoProdutoMaisVendidoEntity;
import br.com.garvitix.domain.entity.venda.ProdutoNaoVendidoTrintaDiasEntity;
import br.com.garvitix.domain.entity.venda.VendaAgrupadoGrupoEntity;
import br.com.garvitix.domain.entity.venda.VendaFormaPagtoEntity;
import br.com.garvitix.domain.model.venda.DetalheGrupoProdutoMaisVendido;
import br.com.garvitix.domain.model.venda.DetalheProdutoNaoVendidoTrintaDias;
import br.com.garvitix.domain.model.venda.DetalheVendaAgrupadoGrupo;
import br.com.garvitix.domain.model.venda.GrupoProdutoMaisVendidoResponse;
import br.com.garvitix.domain.model.venda.ProdutoNaoVendidoTrintaDiasResponse;
import br.com.garvitix.domain.model.venda.VendaAgrupadoGrupoResponse;
import br.com.garvitix.domain.model.venda.VendaFormaPagtoResponse;

import java.util.List;
import java.util.stream.Collectors;

public class VendaConverter
{
    /**
     * The payment method description becomes description. This report has no nested items, so each
     * row maps flat.
     */
    public static List<VendaFormaPagtoResponse> convertToVendaFormaPagtoResponse(List<VendaFormaPagtoEntity> listaVendasFormaPagto)
    {
        return listaVendasFormaPagto
                .stream()
                .map(venda -> VendaFormaPagtoResponse
                        .builder()
                        .description(venda.getDesFormaPagto())
                        .qty(venda.getQuantidade())
                        .amount(venda.getVlrTotal())
                        .build()
                )
                .collect(Collectors.toList());
    }

    /**
     * Each group row's getItems() is mapped with convertToDetalheVendaAgrupadoGrupo, so a null
     * detail list on any row makes the whole call throw.
     */
    public static List<VendaAgrupadoGrupoResponse> convertToVendaAgrupadoGrupoResponse(List<VendaAgrupadoGrupoEntity> listaVendaAgrupadoGrupo)
    {
        return listaVendaAgrupadoGrupo
                .stream()
                .map(venda -> VendaAgrupadoGrupoResponse
                        .builder()
                        .description(venda.getDescricao())
                        .qty(venda.getQuantidade())
                        .amount(venda.getVlrTotal())
                        .items(convertToDetalheVendaAgrupadoGrupo(venda.getItems()))
                        .build()
                )
                .collect(Collectors.toList());
    }

    /**
     * Same shape as the grouped sales report. The nested rows go through
     * convertToDetalheProdutoNaoVendidoTrintaDias and must not be null.
     */
    public static List<ProdutoNaoVendidoTrintaDiasResponse> convertToProdutoNaoVendidoTrintaDiasResponse(List<ProdutoNaoVendidoTrintaDiasEntity> listaProdutoNaoVendidoTrintaDias)
    {
        return listaProdutoNaoVendidoTrintaDias
                .stream()
                .map(venda -> ProdutoNaoVendidoTrintaDiasResponse
                        .builder()
                        .description(venda.getDescricao())
                        .qty(venda.getQuantidade())
                        .amount(venda.getVlrTotal())
                        .items(convertToDetalheProdutoNaoVendidoTrintaDias(venda.getItems()))
                        .build()
                )
                .collect(Collectors.toList());
    }

    /**
     * Same shape again. The nested rows are converted by
     * convertToDetalheGrupoProdutoMaisVendidoResponse, so their order inside each group matches
     * the entity's list.
     */
    public static List<GrupoProdutoMaisVendidoResponse> convertToGrupoProdutoMaisVendidoResponse(List<GrupoProdutoMaisVendidoEntity> listaGrupoProdutoMaisVendido)
    {
        return listaGrupoProdutoMaisVendido
                .stream()
                .map(venda -> GrupoProdutoMaisVendidoResponse
                        .builder()
                        .description(venda.getDescricao())
                        .qty(venda.getQuantidade())
                        .amount(venda.getVlrTotal())
                        .items(convertToDetalheGrupoProdutoMaisVendidoResponse(venda.getItems()))
                        .build()
                )
                .collect(Collectors.toList());
    }

    /**
     * The detail's codigo becomes id, and description, quantity and total value are copied
     * unchanged. An empty list gives an empty list.
     */
    private static List<DetalheGrupoProdutoMaisVendido> convertToDetalheGrupoProdutoMaisVendidoResponse(List<DetalheGrupoProdutoMaisVendidoEntity> items)
    {
        return items.stream()
                .map(detalhe -> DetalheGrupoProdutoMaisVendido.builder()
                        .id(detalhe.getCodigo())
                        .description(detalhe.getDescricao())
                        .qty(detalhe.getQuantidade())
                        .amount(detalhe.getVlrTotal())
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * Same per-row mapping as the other detail helpers, codigo to id plus description, qty and
     * amount, but it produces the thirty-day unsold detail type.
     */
    private static List<DetalheProdutoNaoVendidoTrintaDias> convertToDetalheProdutoNaoVendidoTrintaDias(List<DetalheProdutoNaoVendidoTrintaDiasEntity> items)
    {
        return items.stream()
                .map(detalhe -> DetalheProdutoNaoVendidoTrintaDias.builder()
                        .id(detalhe.getCodigo())
                        .description(detalhe.getDescricao())
                        .qty(detalhe.getQuantidade())
                        .amount(detalhe.getVlrTotal())
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * Detail rows of the grouped sales report are mapped field for field, codigo to id, keeping
     * input order.
     */
    private static List<DetalheVendaAgrupadoGrupo> convertToDetalheVendaAgrupadoGrupo(List<DetalheVendaAgrupadoGrupoEntity> items)
    {
        return items.stream()
                .map(detalhe -> DetalheVendaAgrupadoGrupo.builder()
                        .id(detalhe.getCodigo())
                        .description(detalhe.getDescricao())
                        .qty(detalhe.getQuantidade())
                        .amount(detalhe.getVlrTotal())
                        .build())
                .collect(Collectors.toList());
    }
}
