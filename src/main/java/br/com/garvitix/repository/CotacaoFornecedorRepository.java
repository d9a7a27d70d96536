/*
 * Reads and stores a supplier's answer to a price quotation with native SQL. A lookup by quotation
 * number (priceId) and supplier document (supplierDocumentNumber) returns the answer header. Its
 * seq_plan_cotacao_for keys the separate query for the answer's item lines. The write method runs
 * as one transaction: it marks the sent quotation as received, takes the next header number under
 * a table lock, inserts the header, and then inserts one line per item under that number.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.dto.CotacaoFornecedorDTO;
import br.com.garvitix.domain.dto.CotacaoItemFornecedorDTO;
import br.com.garvitix.domain.entity.CotacaoFornecedorEntity;
import br.com.garvitix.domain.entity.ItemCotacaoFornecedorEntity;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.utils.Dates;
import br.com.garvitix.utils.Numbers;
import br.com.garvitix.utils.Strings;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class CotacaoFornecedorRepository extends DataRepository<CotacaoFornecedorEntity, Long> {

    public CotacaoFornecedorRepository() {
        super(CotacaoFornecedorEntity.class);
    }

    /**
     * Both filter keys are required; priceId must also parse as a long, or Long.valueOf throws
     * NumberFormatException when the query lambda runs.
     */
    public CotacaoFornecedorEntity buscarCotacaoFornecedor(Map<String, String> filter) {

        var seqPlanCotacao = filter.get("priceId");
        var cnpjFornecedor = filter.get("supplierDocumentNumber");

        if (Strings.isEmpty(seqPlanCotacao)) {
            throw new BusinessException("Parâmetro 'priceId' é obrigatório");
        }

        if (Strings.isEmpty(cnpjFornecedor)) {
            throw new BusinessException("Parâmetro 'supplierDocumentNumber' é obrigatório");
        }

        return nativeFind(query -> {

            query.add("SELECT a.seq_plan_cotacao, ");
            query.add("       a.seq_plan_cotacao_for, ");
            query.add("       a.cod_condicao_pagamento, ");
            query.add("       a.cod_fornecedor, ");
            query.add("       a.dta_inclusao, ");
            query.add("       a.dta_limite_cotacao, ");
            query.add("       a.vlr_frete, ");
            query.add("       a.ind_tipo_frete, ");
            query.add("       a.des_observacao, ");
            query.add("       a.vlr_total_cotacao, ");
            query.add("       a.val_desconto, ");
            query.add("       a.per_desconto, ");
            // MAX over the answer's item lines always yields one row, and COALESCE turns "no
            // lines" into 0. So the header reports the longest delivery time among its items, for
            // example 3, 7 and 5 days give 7.
            query.add("       (SELECT COALESCE(MAX(aa.qtd_dias_prazo_entrega), 0) as qtd_dias_prazo_entrega ");
            query.add("        FROM tab_plan_cotacao_item_for aa ");
            query.add("        WHERE aa.seq_plan_cotacao_for = a.seq_plan_cotacao_for ");
            query.add("        LIMIT 1) as qtd_dias_prazo_entrega, ");
            // Numbers the result rows 1, 2, … in seq_plan_cotacao order and exposes that number as
            // the id column.
            query.add("       ROW_NUMBER() OVER (ORDER BY a.seq_plan_cotacao) as id ");
            query.add("FROM tab_plan_cotacao_for a ");
            query.add("LEFT JOIN tab_pessoa b on (b.cod_pessoa = a.cod_fornecedor) ");
            query.add("WHERE 1 = 1 ");
            // The stored quotation number is cast to INTEGER before it is compared with the parsed
            // priceId.
            query.add("AND CAST(a.seq_plan_cotacao as INTEGER) = :seqPlanCotacao ");
            // Testing a column of b in WHERE drops any rows whose supplier has no matching person,
            // even though the join is a LEFT JOIN.
            query.add("AND b.num_cnpj_cpf = :cnpjFornecedor");

            query.set("seqPlanCotacao", Long.valueOf(seqPlanCotacao));
            query.set("cnpjFornecedor", cnpjFornecedor);

        }, CotacaoFornecedorEntity.class);
    }

    /**
     * Returns every stored line of one supplier answer, together with the item's barcode and
     * description and the quoted unit's description and conversion factor. The LEFT JOINs keep a
     * line even when its item or unit row is missing.
     */
    public List<ItemCotacaoFornecedorEntity> buscarItemCotacaoFornecedor(Long seqPlanCotacaoFor) {
        return nativeFindAll(query -> {

            query.add("SELECT a.seq_plan_cotacao_for, ");
            query.add("       a.seq_plan_cotacao_item, ");
            query.add("  \t  a.cod_item, ");
            query.add("       b.cod_barra, ");
            query.add("  \t  b.des_item, ");
            query.add("       a.cod_item_fornecedor, ");
            query.add("       a.cod_unidade_cotacao, ");
            query.add("       c.des_unidade as des_unidade_cotacao, ");
            query.add("       c.num_fator_conversao, ");
            query.add("       a.qtd_cotacao, ");
            query.add("       a.qtd_cotacao_convertida, ");
            query.add("       a.val_unitario, ");
            query.add("       a.val_total, ");
            query.add("       a.qtd_dias_prazo_entrega, ");
            query.add("       a.ind_item_escolhido, ");
            query.add("       a.ind_item_escolhido_analise, ");
            query.add("       a.val_desconto, ");
            query.add("       a.per_desconto, ");
            query.add("       a.ind_item_indisponivel, ");
            // Row numbers are assigned in seq_plan_cotacao_for order, and that value is the same
            // for every row here, so the order among lines is left to the database.
            query.add("       ROW_NUMBER() OVER (ORDER BY a.seq_plan_cotacao_for) as id ");

            query.add("FROM tab_plan_cotacao_item_for a ");
            query.add("LEFT JOIN tab_item b ON (b.cod_item = a.cod_item) ");
            query.add("LEFT JOIN tab_unidade c ON (c.cod_unidade = a.cod_unidade_cotacao) ");

            query.add("WHERE 1 = 1 ");
            query.add("AND a.seq_plan_cotacao_for = :seqPlanCotacaoFor ");

            query.set("seqPlanCotacaoFor", seqPlanCotacaoFor);

        }, ItemCotacaoFornecedorEntity.class);
    }

    /**
     * The UPDATE, the lock, the number read and all inserts share one Spring transaction. An
     * unchecked exception from any of them rolls back everything, including the received mark.
     * Parameter checks come first, so a missing key fails before anything is written.
     */
    @Transactional
    public void inserirItemCotacao(Map<String, String> filter, CotacaoFornecedorDTO cotacaoFornecedorDTO) {

        var seqPlanCotacao = filter.get("priceId");
        var cnpjFornecedor = filter.get("supplierDocumentNumber");

        if (Strings.isEmpty(seqPlanCotacao)) {
            throw new BusinessException("Parâmetro 'priceId' é obrigatório");
        }

        if (Strings.isEmpty(cnpjFornecedor)) {
            throw new BusinessException("Parâmetro 'supplierDocumentNumber' é obrigatório");
        }

        // ATUALIZA DATA E HORA MARCANDO A COTAÇÃO COMO 'RECEBIDA'
        executeNative(query -> {

            // Stamps the receipt date and time on the sent-quotation row for this quotation and
            // supplier. If no person has the document, the subquery yields NULL, the equality is
            // never true, and no row changes.
            query.add("UPDATE tab_plan_cotacao_enviada_fornecedor ");
            query.add("SET dta_recebimento = :dtaRecebimento ");
            query.add("   , hra_recebimento = :hraRecebimento ");
            query.add("WHERE seq_plan_cotacao = :seqPlanCotacao ");
            query.add("AND cod_fornecedor = (SELECT aa.cod_pessoa ");
            query.add("                      FROM tab_pessoa aa ");
            query.add("                      WHERE aa.num_cnpj_cpf = :numCnpjCpf ");
            query.add("                      LIMIT 1 ) ");

            query.set("dtaRecebimento", LocalDate.now());
            // The date is bound as a LocalDate, while the time is bound as the text produced by
            // Dates.format.
            query.set("hraRecebimento", Dates.format(LocalTime.now()));
            query.set("seqPlanCotacao", Long.valueOf(seqPlanCotacao));
            query.set("numCnpjCpf", cnpjFornecedor);
        });

        // INSERE CABEÇALHO DA COTAÇÃO DO FORNECEDOR
        // The lock holds other answers back until this transaction ends, so that two suppliers
        // answering at the same time do not take the same number.
        executeNative("LOCK TABLE tab_plan_cotacao_for IN SHARE ROW EXCLUSIVE MODE");
        // The lock must already be held when this runs, so the MAX read here and the insert below
        // see the same state. Worked values: MAX 7 gives 8, and an empty table gives
        // COALESCE(NULL, 1) + 1 = 2.
        var seqPlanCotacaoFor = nativeFindValue(query -> {
            query.add("SELECT COALESCE(MAX(a.seq_plan_cotacao_for), 1) + 1 as seq FROM tab_plan_cotacao_for a");
        });

        executeNative(query -> {

            query.add("INSERT INTO tab_plan_cotacao_for ( ");
            query.add(" seq_plan_cotacao, ");
            query.add(" seq_plan_cotacao_for, ");
            query.add(" cod_condicao_pagamento, ");
            query.add(" cod_fornecedor, ");
            query.add(" dta_inclusao, ");
            query.add(" dta_limite_cotacao, ");
            query.add(" vlr_frete, ");
            query.add(" ind_tipo_frete, ");
            query.add(" des_observacao, ");
            query.add(" vlr_total_cotacao) ");
            query.add("VALUES ( ");
            query.add(" :seqPlanCotacao, ");
            query.add(" :seqPlanCotacaoFor, ");
            query.add(" :codCondicaoPagamento, ");
            query.add(" :codFornecedor, ");
            query.add(" :dtaInclusao, ");
            query.add(" :dtaLimiteCotacao, ");
            query.add(" :vlrFrete, ");
            query.add(" :indTipoFrete, ");
            query.add(" :desObservacao, ");
            query.add(" :vlrTotalCotacao) ");

            query.set("seqPlanCotacao", Long.valueOf(seqPlanCotacao));
            query.set("seqPlanCotacaoFor", seqPlanCotacaoFor);
            query.set("codCondicaoPagamento", cotacaoFornecedorDTO.getPaymentConditionCode());
            // The supplier code comes from the DTO, not from the document lookup that the UPDATE
            // above uses.
            query.set("codFornecedor", cotacaoFornecedorDTO.getCodFornecedor());
            query.set("dtaInclusao", LocalDate.now());
            // The expiration text is parsed with the year-month-day pattern given here.
            query.set("dtaLimiteCotacao", Dates.toDate(cotacaoFornecedorDTO.getDateExpiration(), "yyyy-MM-dd"));
            query.set("vlrFrete", cotacaoFornecedorDTO.getPorterageAmount());
            query.set("indTipoFrete", cotacaoFornecedorDTO.getPorterageType());
            query.set("desObservacao", cotacaoFornecedorDTO.getObservation());
            // The stored total comes from the DTO; it is not summed from the item lines inserted
            // below.
            query.set("vlrTotalCotacao", cotacaoFornecedorDTO.getVlrTotalCotacao());
        });

        // INSERE ITENS DA COTAÇÃO DO FORNECEDOR
        var seqPlanCotacaoItem = new AtomicInteger(0);
        // Items are inserted in list order. An empty list leaves a header with no lines.
        for (CotacaoItemFornecedorDTO item : cotacaoFornecedorDTO.getItems()) {

            // INCREMENTA O SEQUENCIAL A CADA LINHA INSERIDA
            seqPlanCotacaoItem.incrementAndGet();
            executeNative(query -> {

                query.add("INSERT INTO tab_plan_cotacao_item_for ( ");
                query.add(" seq_plan_cotacao_for, ");
                query.add(" seq_plan_cotacao_item, ");
                query.add(" cod_item, ");
                query.add(" cod_item_fornecedor, ");
                query.add(" cod_unidade_cotacao, ");
                query.add(" qtd_cotacao, ");
                query.add(" qtd_cotacao_convertida, ");
                query.add(" val_unitario, ");
                query.add(" val_total, ");
                query.add(" qtd_dias_prazo_entrega, ");
                query.add(" ind_item_indisponivel) ");
                query.add("VALUES ( ");
                query.add(" :seqPlanCotacaoFor, ");
                query.add(" :seqPlanCotacaoItem, ");
                query.add(" :codItem, ");
                query.add(" :codItemFornecedor, ");
                // The unit is copied from the quotation's own item row with the same item code,
                // not taken from the DTO. It is NULL when no such row exists, and only one row is
                // used when there are several.
                query.add(" (SELECT a.cod_unidade_cotacao ");
                query.add("  FROM tab_plan_cotacao_item a ");
                query.add("  WHERE a.cod_item = :codItem ");
                query.add("  AND a.seq_plan_cotacao = :seqPlanCotacao ");
                query.add("  LIMIT 1), ");
                query.add(" :qtdCotacao, ");
                query.add(" :qtdCotacaoConvertida, ");
                query.add(" :valUnitario, ");
                query.add(" :valTotal, ");
                query.add(" :qtdDiasprazoEntrega, ");
                query.add(" :indItemIndisponivel) ");

                query.set("seqPlanCotacaoFor", seqPlanCotacaoFor);
                query.set("seqPlanCotacaoItem", seqPlanCotacaoItem.get());
                query.set("codItem", item.getCode());
                query.set("codItemFornecedor", item.getReferenceCode());
                query.set("seqPlanCotacao", Long.valueOf(seqPlanCotacao));
                // Quantities and amounts arrive as strings and are converted by
                // Numbers.parseDouble.
                query.set("qtdCotacao", Numbers.parseDouble(item.getQty()));
                query.set("qtdCotacaoConvertida", Numbers.parseDouble(item.getQtyConverted()));
                query.set("valUnitario", Numbers.parseDouble(item.getUnitAmount()));
                query.set("valTotal", Numbers.parseDouble(item.getTotalAmount()));
                // The delivery days come from the header DTO, so every line of one answer gets the
                // same value.
                query.set("qtdDiasprazoEntrega", cotacaoFornecedorDTO.getQtyDaysDelivery());
                // The column records unavailability, so an available item is stored as "N" and an
                // unavailable one as "S".
                query.set("indItemIndisponivel", item.getItemAvailable() ? "N" : "S");
            });
        }
    }
}
