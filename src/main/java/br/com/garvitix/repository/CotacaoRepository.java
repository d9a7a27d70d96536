/*
 * Reads a price quotation as a supplier sees it, with native SQL and the filter key priceId. One
 * method returns the quotation header with the company's CNPJ. Another lists its items with each
 * item's code as known to a given supplier. A third returns the sent-quotation record for one
 * supplier document, with a flag saying whether that supplier has already stored an answer.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.entity.CotacaoEntity;
import br.com.garvitix.domain.entity.CotacaoEnviadaFornecedorEntity;
import br.com.garvitix.domain.entity.ItemCotacaoEntity;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.utils.Strings;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class CotacaoRepository extends DataRepository<CotacaoEntity, Long> {

    public CotacaoRepository() {
        super(CotacaoEntity.class);
    }

    /**
     * Only priceId is required. It must parse as a long, or Long.valueOf throws
     * NumberFormatException when the query lambda runs.
     */
    public CotacaoEntity buscarCotacao(Map<String, String> filter) {

        var seqPlanCotacao = filter.get("priceId");

        if (Strings.isEmpty(seqPlanCotacao)) {
            throw new BusinessException("Parâmetro 'priceId' é obrigatório");
        }

        return nativeFind(query -> {

            query.add("SELECT a.seq_plan_cotacao, ");
            query.add("       a.des_plan_cotacao, ");
            query.add("       a.dta_plan_cotacao, ");
            // Surrounding spaces are trimmed so that the status comes back as the bare code.
            query.add("       TRIM(a.ind_status_cotacao) as ind_status_cotacao, ");
            query.add("       a.ind_tipo_cotacao, ");
            query.add("       a.nom_usuario, ");
            query.add("       a.cod_empresa, ");
            query.add("       b.num_cnpj ");
            query.add("FROM tab_plan_cotacao a ");
            query.add("LEFT JOIN tab_empresa b on (b.cod_empresa = a.cod_empresa)");
            query.add("WHERE a.seq_plan_cotacao = :seqPlanCotacao ");
            query.set("seqPlanCotacao", Long.valueOf(seqPlanCotacao));

        }, CotacaoEntity.class);
    }

    /**
     * codPessoaFornecedor is used only to look up the supplier's own item codes. Items are
     * returned whether or not that supplier has a code for them.
     */
    public List<ItemCotacaoEntity> buscarItemCotacao(Long codPessoaFornecedor, Map<String, String> filter) {

        var seqPlanCotacao = filter.get("priceId");

        if (Strings.isEmpty(seqPlanCotacao)) {
            throw new BusinessException("Parâmetro 'priceId' é obrigatório");
        }

        return nativeFindAll(query -> {

            query.add("SELECT a.seq_plan_cotacao, ");
            query.add("\t    a.seq_plan_cotacao_item, ");
            query.add("       a.cod_item, ");
            // Takes one matching supplier code, or NULL when the supplier has none, including when
            // codPessoaFornecedor is null.
            query.add("       (SELECT aa.cod_item_fornecedor ");
            query.add("        FROM tab_item_fornecedor aa ");
            query.add("        WHERE aa.cod_item = a.cod_item ");
            query.add("        AND aa.cod_pessoa_fornecedor = :codPessoaFornecedor  ");
            query.add("        LIMIT 1) AS cod_item_fornecedor, ");
            query.add("       b.des_item, ");
            query.add("       a.cod_unidade_cotacao, ");
            query.add("       c.des_unidade as des_unidade_cotacao, ");
            query.add("       c.num_fator_conversao, ");
            query.add("       a.qtd_sugerida, ");
            query.add("       a.qtd_criticada, ");
            query.add("       a.qtd_cotacao, ");
            query.add("       a.qtd_cotacao_convertida, ");
            query.add("       a.des_observacao, ");
            query.add("       b.cod_barra, ");
            query.add("       ROW_NUMBER() OVER (ORDER BY a.seq_plan_cotacao) as id ");
            query.add("FROM tab_plan_cotacao_item a ");
            // These are inner joins, so an item whose item row or unit row is missing is left out
            // of the list.
            query.add("JOIN tab_item b ON (b.cod_item = a.cod_item) ");
            query.add("JOIN tab_unidade c ON (c.cod_unidade = a.cod_unidade_cotacao) ");
            query.add("WHERE a.seq_plan_cotacao = :seqPlanCotacao ");
            query.set("seqPlanCotacao", Long.valueOf(seqPlanCotacao));
            query.set("codPessoaFornecedor", codPessoaFornecedor);

        }, ItemCotacaoEntity.class);
    }

    /**
     * Both keys are required. The supplier is matched through its person's document number, and
     * the document must match exactly.
     */
    public CotacaoEnviadaFornecedorEntity buscarCotacaoEnviadaFornecedor(Map<String, String> filter) {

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
            query.add("\t      a.cod_fornecedor, ");
            query.add("       b.nom_pessoa, ");
            query.add("       a.des_link_cotacao, ");
            // True once tab_plan_cotacao_for holds a header for this quotation and supplier, which
            // inserirItemCotacao in CotacaoFornecedorRepository writes.
            query.add("       CAST(CASE WHEN EXISTS(SELECT 1 ");
            query.add("                             FROM tab_plan_cotacao_for aa ");
            query.add("                             WHERE aa.seq_plan_cotacao = a.seq_plan_cotacao ");
            query.add("                             AND aa.cod_fornecedor = a.cod_fornecedor) ");
            query.add("            THEN true ");
            query.add("            ELSE false ");
            query.add("            END AS BOOLEAN) AS fornecedor_enviou_cotacao, ");
            query.add("            dta_limite_cotacao ");
            query.add("FROM tab_plan_cotacao_enviada_fornecedor a ");
            query.add("LEFT JOIN tab_pessoa b on (b.cod_pessoa = a.cod_fornecedor) ");
            query.add("WHERE a.seq_plan_cotacao = :seqPlanCotacao ");
            query.add("AND b.num_cnpj_cpf = :numCnpjCpf ");
            // Keeps a single row when several sent records or persons match the same quotation and
            // document.
            query.add("LIMIT 1 ");
            query.set("seqPlanCotacao", Long.valueOf(seqPlanCotacao));
            query.set("numCnpjCpf", cnpjFornecedor);

        }, CotacaoEnviadaFornecedorEntity.class);
    }
}
