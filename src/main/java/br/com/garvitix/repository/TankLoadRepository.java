/*
 * Runs one native query through the inherited nativeFindAll that joins each stock movement to its
 * type, warehouse, company, invoice item and invoice, and optionally its supplier, mapping every
 * row onto TankLoadEntity in movement date and sequence order. The period is always bound, while
 * the company condition is added only for a non-empty companyId.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.entity.TankLoadEntity;
import br.com.garvitix.utils.Dates;
import br.com.garvitix.utils.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public class TankLoadRepository extends DataRepository<TankLoadEntity, Long> {

    public TankLoadRepository() {
        super(TankLoadEntity.class);
    }

    /**
     * One row per stock entry into a tank warehouse that an incoming invoice made, dated in the
     * period (dd-MM-yyyy, both ends included). companyId is an optional list of codes.
     */
    public List<TankLoadEntity> getTankLoad(Map<String, String> filter) {

        String companyId = filter.getOrDefault("companyId", null);

        return nativeFindAll(query -> {
            // ROW_NUMBER gives a synthetic id that follows the final ordering, so ids run 1 to n
            // in result order and shift when earlier rows are added.
            query.add("SELECT ROW_NUMBER() OVER (ORDER BY m.dta_movimento, m.seq_movimento) as id, ");
            query.add("       e.cod_empresa as companyId, ");
            query.add("       e.nom_fantasia as companyName, ");
            query.add("       p.cod_pessoa as supplierId, ");
            query.add("       p.nom_pessoa as supplierName, ");
            query.add("       n.num_nota as invoiceId, ");
            query.add("       b.cod_almoxarifado as tankId, ");
            query.add("       n.dta_emissao as invoiceEmissionDate, ");
            query.add("       m.dta_movimento as invoiceEntryDate, ");
            query.add("       CAST(m.qtd_movimento_estoque AS NUMERIC(15,3)) as qty, ");
            // NULLIF turns a zero quantity into null, so costPrice becomes null instead of a
            // division error; value 500 over quantity 100 gives 5.0000.
            query.add("       CAST(m.val_movimento_estoque / NULLIF(m.qtd_movimento_estoque, 0) AS NUMERIC(15,4)) as costPrice, ");
            query.add("       CAST(m.val_movimento_estoque AS NUMERIC(15,2)) as totalCost ");
            query.add("FROM tab_movimento_estoque m ");
            query.add("JOIN tab_tipo_movimento_estoque t ON (t.cod_tipo_movimento = m.cod_tipo_movimento) ");
            query.add("JOIN tab_almoxarifado b ON (b.cod_almoxarifado = m.cod_almoxarifado) ");
            query.add("JOIN tab_empresa e ON (e.cod_empresa = m.cod_empresa) ");
            // The inner join drops movements with no invoice item, so only entries made by an
            // invoice appear.
            query.add("JOIN tab_item_nfe i ON (i.seq_movimento_estoque = m.seq_movimento) ");
            query.add("JOIN tab_nota_fiscal_entrada n ON (n.seq_nota = i.seq_nota) ");
            // The LEFT JOIN keeps entries whose invoice supplier has no person row, with null
            // supplier fields.
            query.add("LEFT JOIN tab_pessoa p ON (p.cod_pessoa = n.cod_pessoa_fornecedor) ");
            query.add("WHERE t.ind_tipo_movimento = 'E' ");
            query.add("AND b.ind_tanque = 'S' ");
            query.add("AND m.dta_movimento BETWEEN :initialDate AND :finalDate ");
            query.set("initialDate", Dates.toDate(filter.get("initialDate"), "dd-MM-yyyy"));
            query.set("finalDate", Dates.toDate(filter.get("finalDate"), "dd-MM-yyyy"));
            if (Strings.isNonEmpty(companyId)) {
                // Codes that are not a digit list match nothing rather than dropping the filter.
                if (companyId.matches("\\s*\\d+(\\s*,\\s*\\d+)*\\s*")) {
                    query.add("AND m.cod_empresa IN (:companyId) ");
                    // A digit run too long for a long still makes Long.valueOf throw
                    // NumberFormatException.
                    query.set("companyId", Arrays.stream(companyId.split(",")).map(String::trim).map(Long::valueOf).collect(Collectors.toList()));
                } else {
                    query.add("AND 1 = 0 ");
                }
            }
            query.add("ORDER BY m.dta_movimento, m.seq_movimento ");
        }, TankLoadEntity.class);
    }
}
