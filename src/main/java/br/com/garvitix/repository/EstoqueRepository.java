/*
 * Builds native SQL reports over stock locations (almoxarifados) for a Spring repository bound to
 * TankEntity: fuel totals per tank with estimated supply days, the items stored in tanks, the
 * active stock locations, and stock balances grouped by product group. Each public method reads a
 * filter map and builds its query text in lambdas passed to the inherited nativeFindAll,
 * nativeFindValue and executeNative helpers. Code lists from the filter are either passed through
 * apenasCodigos or checked with Strings.isOnlyNumbers before they are concatenated into the SQL,
 * while free text is bound as a parameter. The grouped stock report needs a fixed order: take a
 * sequence number, insert company rows into tmp_processamento, run the balance procedure, read its
 * result rows, then delete them.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.entity.EmpresaEntity;
import br.com.garvitix.domain.entity.FuelEntity;
import br.com.garvitix.domain.entity.TankEntity;
import br.com.garvitix.domain.entity.almoxarifado.AlmoxarifadoEntity;
import br.com.garvitix.domain.entity.almoxarifado.DetalhePosicaoEstoqueEntity;
import br.com.garvitix.domain.entity.almoxarifado.PosicaoEstoqueEntity;
import br.com.garvitix.utils.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class EstoqueRepository extends DataRepository<TankEntity, Integer> {

    /**
     * Used only by getPosicaoEstoquePorGrupo, to list the companies for the request's BodyMessage
     * when the filter names no company.
     */
    @Autowired private EmpresaRepository empresaRepository;

    public EstoqueRepository() {
        // Registers TankEntity as the entity type managed by the inherited DataRepository.
        super(TankEntity.class);
    }

    // Keeps only digits and commas so that code lists can be placed safely in the SQL text.
    private static String apenasCodigos(String valor) {
        // A null value stays null. For example, "1, 2;x" becomes "1,2", and a value with no digits
        // or commas becomes an empty string.
        return valor == null ? null : valor.replaceAll("[^0-9,]", "");
    }

    /**
     * The inner query makes one row per active tank location, with today's balance from
     * sp_obtem_saldo_item_qtde, its capacity, and its type 'C' sales over the last 40 days. The
     * outer query sums these rows by location description (fuelName), so locations that share a
     * description are merged into one row.
     */
    public List<TankEntity> getTankList(Map<String, String> filter) {

        // Holds a comma-separated list of company codes; when it is missing or empty, all
        // companies are included.
        String search = filter.getOrDefault("search", null);

        return nativeFindAll(query -> {
            query.add("with resultado as ( ");
            query.add("SELECT t.fuelName, ");
            query.add("       SUM(t.volumeAvailable) as volumeAvailable, ");
            query.add("       SUM(t.volumeCapacity) as volumeCapacity, ");
            query.add("       SUM(t.volumeUsedPercentage) as volumeUsedPercentage, ");
            query.add("       SUM(qtd_40_dias) as qtd_40_dias ");
            query.add("FROM ( ");
            query.add("SELECT CAST(a.des_almoxarifado AS VARCHAR(100)) as fuelName, ");
            query.add("       SUM(sp_obtem_saldo_item_qtde(a.cod_empresa, a.cod_item_tanque, a.cod_almoxarifado, 'today', 'N')) as volumeAvailable, ");
            query.add("       SUM(COALESCE(a.qtd_capacidade_tanque, 0)) as volumeCapacity, ");
            query.add("       0 as volumeUsedPercentage, ");
            query.add("       (select COALESCE(CAST(SUM(bb.qtd_item) AS NUMERIC(15,2)), 0) ");
            query.add("        FROM tab_fechamento_caixa_pdv aa ");
            query.add("        JOIN tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
            query.add("        JOIN tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
            query.add("        JOIN tab_item ff ON(ff.cod_item = bb.cod_item) ");
            query.add("        WHERE 1 = 1 ");
            query.add("        AND aa.dta_fechamento between CURRENT_DATE - 40 and CURRENT_DATE ");
            query.add("        AND bb.ind_tipo_venda = 'C' ");
            query.add("        AND bb.cod_almoxarifado = a.cod_almoxarifado ");

            // The same company filter is applied to the sales subquery, so the 40-day consumption
            // counts only sales from PDVs of the selected companies.
            if (!Strings.isEmpty(search)) {
                query.add("      AND dd.cod_empresa IN (" + apenasCodigos(search) + ") ");
            }

            query.add(") as qtd_40_dias ");
            query.add("FROM tab_almoxarifado a ");
            query.add("JOIN tab_empresa b on (b.cod_empresa = a.cod_empresa) ");
            query.add("JOIN tab_item c on (c.cod_item = a.cod_item_tanque) ");
            query.add("WHERE a.ind_tanque = 'S' ");
            query.add("AND a.ind_desativado = 'N' ");

            if (!Strings.isEmpty(search)) {
                query.add("AND b.cod_empresa IN (" + apenasCodigos(search) + ") ");
            }

            // Positions 1 and 4 refer to fuelName and the constant 0 column, and adding the
            // location code gives each location its own row before the outer sum.
            query.add("GROUP BY 1, 4, a.cod_almoxarifado ");
            query.add("ORDER BY 1) as t ");
            query.add("group by t.fuelName) ");
            query.add("select fuelName, ");
            query.add("       volumeAvailable, ");
            query.add("       volumeCapacity, ");
            query.add("       volumeUsedPercentage, ");
            // Days of supply are the available volume divided by the average daily sale over 40
            // days. For example, 8000 available and 12000 sold gives 8000 / 300 = 26.67, which is
            // truncated to 26. Requiring both values to be positive keeps the division away from
            // zero and null.
            query.add("       CASE WHEN ((COALESCE(qtd_40_dias, 0) > 0) AND (COALESCE(volumeAvailable, 0) > 0)) THEN ");
            query.add("         TRUNC(CAST((volumeAvailable / (qtd_40_dias / 40)) as numeric(15,2)), 0) ");
            query.add("       ELSE ");
            query.add("         0 ");
            query.add("       END AS estimatedSupplyDays, ");
            // The grouped rows have no natural key, so a row number ordered by fuelName serves as
            // the entity id.
            query.add("       ROW_NUMBER() OVER (ORDER BY fuelName) as id ");
            query.add("from resultado ");
        }, TankEntity.class);
    }

    /**
     * Lists every item that some location uses as its tank item, labelled "code - description".
     */
    public List<FuelEntity> getFuelDescriptions(Map<String, String> filter) {

        String search = filter.getOrDefault("search", null);

        return nativeFindAll(query -> {
            query.add("SELECT a.cod_item as id, ");
            query.add("\t      CAST(a.cod_item || ' - ' || a.des_item AS VARCHAR(255)) as name ");
            query.add("FROM tab_item a ");
            query.add("WHERE EXISTS (SELECT 1 ");
            query.add("\t\t\t         FROM tab_almoxarifado b ");
            query.add("              where b.cod_item_tanque = a.cod_item) ");

            if (!Strings.isEmpty(search)) {
                query.add("AND ( ");
                // A numeric search may match the code list or the exact description. Any other
                // search matches only a description equal to the whole text, because the
                // comparison uses = and not LIKE.
                if (Strings.isOnlyNumbers(search)) {
                    query.add("(a.cod_item IN (" + search + ")) OR ");
                }
                query.add("(a.des_item = :filter) ");
                // The description is sent as a bound parameter and is not concatenated into the
                // SQL text.
                query.set("filter", search);
                query.add(") ");
            }

            query.add("ORDER BY a.cod_item ");
        }, FuelEntity.class);
    }

    /**
     * Returns active locations only, and restricts them to the given company codes when companyId
     * is present.
     */
    public List<AlmoxarifadoEntity> getAlmoxarifados(Map<String, String> filter) {

        String companyId = filter.getOrDefault("companyId", null);

        return nativeFindAll(query -> {
            query.add("SELECT a.cod_almoxarifado, ");
            query.add("       a.des_almoxarifado, ");
            query.add("       a.cod_empresa ");
            query.add("FROM tab_almoxarifado a ");
            query.add("WHERE 1 = 1");
            query.add("AND a.ind_desativado = 'N' ");

            if (Strings.isNonEmpty(companyId)) {
                query.add("AND a.cod_empresa IN (" + apenasCodigos(companyId) + ")");
            }

            query.add("ORDER BY a.des_almoxarifado ");
        }, AlmoxarifadoEntity.class);
    }

    /**
     * Works through tmp_processamento. Company rows are written under a new sequence number,
     * sp_rel_saldo_estoque produces balance rows under the number it returns, groups and their
     * items are read from those rows, and the rows are then deleted.
     */
    public List<PosicaoEstoqueEntity> getPosicaoEstoquePorGrupo (Map<String, String> filter, BodyMessage bodyMessage) {
        String companyId = filter.getOrDefault("companyId", null);
        String productGroup = filter.getOrDefault("productGroup", null);
        // The default "0" means all locations, and this value is passed to the procedure as
        // location code 0.
        String stock = filter.getOrDefault("stock", "0");

        List<PosicaoEstoqueEntity> response;

        // The sequence value tags this call's company rows in tmp_processamento and is the first
        // argument to the balance procedure.
        Object genProcessamento = nativeFindValue(query -> query.add("SELECT NEXTVAL('gen_processamento') AS seq"));


        // Only a missing companyId selects all companies; any other value goes through the split
        // branch.
        boolean isTodasEmpresas = Objects.isNull(companyId);
        boolean isTodosAlmoxarifado = Strings.equals(stock, "0");

        StringBuilder valuesToInsert = new StringBuilder();

        if(isTodasEmpresas) {

            List<EmpresaEntity> listaEmpresas = empresaRepository.buscarEmpresas(bodyMessage);

            for (EmpresaEntity empresa : listaEmpresas) {

                // A comma is written only before the second and later tuples. For example,
                // sequence 55 with companies 3 and 7 gives "(55,3), (55,7)".
                if (Strings.isNonEmpty(String.valueOf(valuesToInsert))) {
                    valuesToInsert.append(", (" + genProcessamento + "," + empresa.getId() + ")");
                } else {
                    valuesToInsert.append("(" + genProcessamento + "," + empresa.getId() + ")");
                }
            }
        } else {
            List<String> listaCodigoEmpresa = Arrays.stream(companyId.split(",")).collect(Collectors.toList());

            for(String codEmpresa : listaCodigoEmpresa) {

                if (Strings.isNonEmpty(String.valueOf(valuesToInsert))) {
                    valuesToInsert.append(", (" + genProcessamento + "," + apenasCodigos(codEmpresa) + ")");
                } else {
                    valuesToInsert.append("(" + genProcessamento + "," + apenasCodigos(codEmpresa) + ")");
                }
            }
        }

        // A user linked to no company has no stock position to report.
        if (Strings.isEmpty(String.valueOf(valuesToInsert))) {
            return new ArrayList<>();
        }

        // Writes one row per company under genProcessamento in a single INSERT, and that sequence
        // number is then passed to sp_rel_saldo_estoque.
        executeNative(query -> {
            query.add("INSERT INTO tmp_processamento(seq_processo, seq_detalhe) ");
            query.add("VALUES " + valuesToInsert + ";");
        });

        // The value returned by the procedure becomes the seq_processo that selects its result
        // rows in the two queries below.
        Object seqProcessoRelSaldoEstoque = nativeFindValue("SELECT sp_rel_saldo_estoque(" + genProcessamento + ", 0, " + (isTodosAlmoxarifado ? 0 : apenasCodigos(stock)) + ", NULL, '', 'S', 'N' )");

        // In the result rows, col_int_2 and col_vc_4 are the group code and name, and col_dp_0 and
        // col_dp_1 are the quantity and value. Rows whose quantity truncates to zero or less are
        // left out.
        List<PosicaoEstoqueEntity> listaGrupos = nativeFindAll(query -> {
            query.add("SELECT DISTINCT col_int_2 AS cod_grupo_item, ");
            query.add("                CAST(col_vc_4 AS VARCHAR(60)) AS des_grupo_item, ");
            query.add("                SUM(trunc(CAST(a.col_dp_0 as numeric(15,2)), 2)) AS qtd_item, ");
            query.add("                SUM(trunc(CAST(a.col_dp_1 AS numeric(15,2)), 4)) AS vlr_total ");
            query.add("FROM tmp_processamento a ");
            query.add("WHERE a.seq_processo = " + seqProcessoRelSaldoEstoque);
            query.add("AND TRUNC(CAST(a.col_dp_0 AS NUMERIC),2) > 0 ");

            if(Strings.isNonEmpty(productGroup)) {
                query.add("AND (col_int_2 IN (" +  apenasCodigos(productGroup) + ")) ");
            }

            query.add("group by 1, 2 ");
            query.add("order by 2 ");
        }, PosicaoEstoqueEntity.class);

        // Runs one query per group. It uses the same positive-quantity condition as the group
        // query, so each item list matches its group's totals.
        response = listaGrupos.stream().map(grupo -> {

            List<DetalhePosicaoEstoqueEntity> listaItems = nativeFindAll(query -> {
                query.add("SELECT distinct a.col_int_0 AS cod_item, ");
                query.add("                CAST(a.col_vc_0 AS VARCHAR(60)) AS des_item, ");
                query.add("                trunc(CAST(a.col_dp_0 as numeric(15,2)), 2) AS qtd_saldo, ");
                query.add("                trunc(CAST(a.col_dp_1 AS numeric(15,2)), 4) AS val_saldo ");
                query.add("FROM tmp_processamento a ");
                query.add("WHERE a.seq_processo = " + seqProcessoRelSaldoEstoque);
                query.add("and col_int_2 = "+ grupo.getId());
                query.add("AND TRUNC(CAST(a.col_dp_0 AS NUMERIC),2) > 0 ");
            }, DetalhePosicaoEstoqueEntity.class);

            grupo.setItems(listaItems);

            return grupo;
        }).collect(Collectors.toList());

        // Deletes the result rows only after every item query has run, because deleting them
        // sooner would leave the item lists empty.
        executeNative("DELETE FROM tmp_processamento WHERE seq_processo = " + seqProcessoRelSaldoEstoque);

        return response;
    }
}
