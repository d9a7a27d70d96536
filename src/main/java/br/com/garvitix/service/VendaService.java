/*
 * Declares seventeen sales-report operations that all have the same shape: one BodyMessage in, one
 * String out.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.BodyMessage;

public interface VendaService {

    String getVendaByCliente(BodyMessage bodyMessage);
    String getVendaSubcategoriaByCliente(BodyMessage bodyMessage);
    String getSaleItemGroupComparePeriod(BodyMessage bodyMessage);
    /**
     * Fuel projection has a detail variant, and product projection has both a detail variant and a
     * weekly variant.
     */
    String getSaleFuelProjection(BodyMessage bodyMessage);
    String getSaleFuelSummary(BodyMessage bodyMessage);
    String getFuelSalesByWeekday(BodyMessage bodyMessage);
    String getSaleFuelProjectionDetail(BodyMessage bodyMessage);
    String getSaleItemGroupProfit(BodyMessage bodyMessage);
    String getSaleDre(BodyMessage bodyMessage);
    String getSaleInventoryPosition(BodyMessage bodyMessage);
    String getSaleTotal(BodyMessage bodyMessage);
    String getSaleProductsProjectionDetail(BodyMessage bodyMessage);
    String getSaleProductsProjectionWeekly(BodyMessage bodyMessage);
    String getVendaFormaPagto(BodyMessage bodyMessage);
    String getVendasAgrupadoPorGrupo(BodyMessage bodyMessage);
    String getProdutoNaoVendidoTrintaDias(BodyMessage bodyMessage);
    String getGrupoProdutosMaisVendidos(BodyMessage bodyMessage);
}
