/*
 * Builds the figures of a sales, cash and stock dashboard for a date range and an optional list of
 * company codes by running native SQL, and packs each result into one DashboardEntity.
 * getDashboard reads the request map and derives month windows from dtaFinal. It checks once
 * whether tab_almoxarifado has an ind_arla column, stores the answer in a field, then runs only
 * the blocks whose keys appear in the comma-separated dash value. Seven keys share one
 * parameterised query built by montarSqlDashConsolidado, whose labelled rows getDash picks apart.
 * Each other key assembles its own SQL text through the inherited nativeFind and nativeFindAll
 * helpers, which take a lambda that appends lines.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.dto.dashboard.DashboardResultRow;
import br.com.garvitix.domain.entity.DashboardEntity;
import br.com.garvitix.domain.entity.dashboard.BillsPayDashEntity;
import br.com.garvitix.domain.entity.dashboard.BillsReceiveDashEntity;
import br.com.garvitix.domain.entity.dashboard.CancellationCashierDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelGraphDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelLossDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelProfitDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelRemainsDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelSaleDashEntity;
import br.com.garvitix.domain.entity.dashboard.FuelTicketAvgDashEntity;
import br.com.garvitix.domain.entity.dashboard.LossCashierDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseLossDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseProfitDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseRemainsDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseSalesDashEntity;
import br.com.garvitix.domain.entity.dashboard.MerchandiseTicketAvgDashEntity;
import br.com.garvitix.domain.entity.dashboard.ProjectionFuelSaleGraphDashEntity;
import br.com.garvitix.domain.entity.dashboard.ProjectionMerchandiseSaleGraphDashEntity;
import br.com.garvitix.domain.entity.dashboard.RemainsCashierDashEntity;
import br.com.garvitix.domain.entity.dashboard.SaleTopCustomerGraphEntity;
import br.com.garvitix.domain.entity.dashboard.SellersGraphDashEntity;
import br.com.garvitix.domain.entity.dashboard.StatusCashierRetailDashEntity;
import br.com.garvitix.domain.model.dashboard.SaleCustomerGraphDash;
import br.com.garvitix.utils.Dates;
import br.com.garvitix.utils.Strings;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;
import org.springframework.web.bind.annotation.RestController;

/**
 * Spring bean typed on DashboardEntity with Integer keys. Its one piece of mutable state,
 * existeColunaIndArla, is rewritten by getDashboard at the start of each call and read by the
 * query builders of that call.
 */
@RestController
@Repository
public class DashboardRepository extends DataRepository<DashboardEntity, Integer> {

    /**
     * Passes the entity type to the base repository as a Class object, since generic type
     * arguments are not available at runtime.
     */
    public DashboardRepository() {
        super(DashboardEntity.class);
    }

    /**
     * Whether tab_almoxarifado has an ind_arla column. It starts false and getDashboard overwrites
     * it before any query text is built. When false, every ind_arla filter is left out of the SQL
     * and the consolidated query treats every storage row as non-arla.
     */
    private Boolean existeColunaIndArla = false;

    /**
     * Returns one DashboardEntity whose parts are filled only for the requested keys; parts not
     * requested stay unset. dtaFinal must be dd-MM-yyyy text and is always parsed, even when no
     * key is requested. dtaInicial, in the same format, is read by every block. Range bounds are
     * inclusive because every filter uses BETWEEN. Blocks run in a fixed order: top customers,
     * then the consolidated query, then each separate key. They share nothing but the ind_arla
     * flag.
     */
    public DashboardEntity getDashboard(Map<String, String> filter) {
        // deleteWhitespace removes all blanks, so 'FUEL_SALE, BILLS_PAY' yields the keys FUEL_SALE
        // and BILLS_PAY. Set.of rejects duplicates, so a repeated key such as
        // 'BILLS_PAY,BILLS_PAY' throws IllegalArgumentException before any query runs. A missing
        // dash entry gives the set {""}, which matches no block; only the date work and the column
        // check then happen.
        Set<String> dash = Set.of(StringUtils.deleteWhitespace(filter.getOrDefault("dash", "")).split(","));
        // Both dates arrive as dd-MM-yyyy text. Dates.toDate converts them, and they are spliced
        // into the SQL as quoted literals, except in the consolidated query, where they are bound
        // as parameters.
        String dtaInicial = filter.getOrDefault("dtaInicial", null);
        String dtaFinal = filter.getOrDefault("dtaFinal", null);
        // companyId is either absent or a comma-separated list of company codes. It goes inside IN
        // (...) in the per-key queries and becomes an array literal for the consolidated query.
        // Every company filter is guarded by Strings.isEmpty, so when that reports empty the
        // queries cover all companies.
        String companyId = filter.getOrDefault("companyId", null);

        // companyId é concatenado nas consultas; aceita apenas lista de códigos numéricos
        if (companyId != null && !companyId.isEmpty() && !companyId.matches("[0-9,\\s]+")) {
            // '1, 2,3' passes and the method goes on; '1;2' or 'abc' throws here, before any date
            // parsing or query.
            throw new IllegalArgumentException("companyId inválido");
        }

        // ano anterior
        final LocalDate inicioMesAnoAnterior = Dates.firstDayOfMonth(LocalDate.parse(dtaFinal, DateTimeFormatter.ofPattern("dd-MM-yyyy")).minusYears(1));
        // Every month window hinges on dtaFinal, never on dtaInicial. LocalDate.parse throws
        // DateTimeParseException when dtaFinal is not dd-MM-yyyy, and a null dtaFinal throws
        // NullPointerException, so this is where a bad or missing end date fails. minusYears may
        // clamp the day to the month end, which does not matter here because only the month is
        // kept.
        final LocalDate finalMesAnoAnterior = Dates.lastDayOfMonth(LocalDate.parse(dtaFinal, DateTimeFormatter.ofPattern("dd-MM-yyyy")).minusYears(1));
        // The end passed to daysBetween is the day after the month's last day, so the span reaches
        // through that last day. The projection blocks divide last year's monthly quantity by this
        // count to get a per-day rate.
        final Long qtdDiasMesAnoAnterior = Dates.daysBetween(inicioMesAnoAnterior, finalMesAnoAnterior.plusDays(1));

        // mes anterior
        final LocalDate inicioMesAnterior = Dates.firstDayOfMonth(LocalDate.parse(dtaFinal, DateTimeFormatter.ofPattern("dd-MM-yyyy")).minusMonths(1));
        // Window for the month before dtaFinal's month; minusMonths crosses into the previous year
        // when needed.
        final LocalDate finalMesAnterior = Dates.lastDayOfMonth(LocalDate.parse(dtaFinal, DateTimeFormatter.ofPattern("dd-MM-yyyy")).minusMonths(1));
        // Day count of that previous month. It is the divisor when last year's same month sold
        // nothing and the projection falls back to the previous month.
        final Long qtdDiasMesAnterior = Dates.daysBetween(inicioMesAnterior, finalMesAnterior.plusDays(1));

        // mes atual
        final LocalDate inicioMes = Dates.firstDayOfMonth(LocalDate.parse(dtaFinal, DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        final LocalDate finalMes = Dates.lastDayOfMonth(LocalDate.parse(dtaFinal, DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        // Day count of the current month. The projections multiply a per-day rate by it to
        // estimate the whole month, however far into the month dtaFinal is.
        final Long qtdDiasMes = Dates.daysBetween(inicioMes, finalMes.plusDays(1));

        // One result object per call. Its id is fixed at 1, and each requested block sets its own
        // part on it.
        DashboardEntity dashboardEntity = DashboardEntity.builder().id(1L).build();

        // Must run before every block below, because the SQL builders and montarSqlDashConsolidado
        // read the field as they assemble text. A stale value would add or drop ind_arla filters.
        // existeColuna is inherited from the base repository.
        existeColunaIndArla = existeColuna("tab_almoxarifado", "ind_arla");

        // Top five customers by number of sales in the range. Sales are gathered from four
        // sources, summed per name and ranked. Each of the five gets its share of the five's
        // combined sale count.
        if (dash.contains("SALE_TOP_CUSTOMER_GRAPH")) {
            List<SaleTopCustomerGraphEntity> saleTopCustomerGraph = nativeFindAll(lines -> {
                lines.add("SELECT ");
                lines.add("  r.nom_pessoa_cliente AS name, ");
                lines.add("  r.qtd_item AS qty, "); 
                lines.add("  r.val_total AS total, ");
                lines.add("  r.qtd_venda AS qtySale, ");
                // Share of the top-five total: a customer with 40 sales when the five sum to 100
                // gets 40.00. The CASE returns 0 instead of dividing when the total is zero or
                // null, for example when every ranked row has a sale count of 0.
                lines.add("  CASE ");
                lines.add("    WHEN COALESCE(tot.totalSale, 0) > 0 ");
                lines.add("      THEN CAST((r.qtd_venda * 100.0 / tot.totalSale) AS NUMERIC(15, 2)) ");
                lines.add("    ELSE 0 ");
                lines.add("  END AS salePercent, ");
                // id numbers the rows in name order, not in ranking order, so the customer with
                // the most sales is not necessarily id 1.
                lines.add("  ROW_NUMBER() OVER (ORDER BY r.nom_pessoa_cliente) AS id ");
                // r holds at most five rows, one per name from t1, chosen by descending sale
                // count.
                lines.add("FROM ( ");
                lines.add("  SELECT "); 
                lines.add("    t1.nom_pessoa_cliente, ");
                lines.add("    SUM(t1.qtd_item) AS qtd_item, " );
                lines.add("    SUM(t1.val_total) AS val_total, ");
                lines.add("    SUM(t1.qtd_venda) AS qtd_venda ");
                lines.add("  FROM ( ");
                lines.add("    SELECT "); 
                lines.add("      i.nom_pessoa AS nom_pessoa_cliente, ");
                // Quantity is the summed converted quantity unless that sum is zero or null, in
                // which case the raw quantity sum is used. Converted sum 0 and raw sum 12 give 12;
                // converted 30 and raw 12 give 30. The choice is made per group, not per item
                // line.
                lines.add("      CASE ");
                lines.add("        WHEN COALESCE(SUM(c.qtd_item_convertido), 0) = 0 ");
                lines.add("          THEN COALESCE(SUM(c.qtd_item), 0) ");
                lines.add("        ELSE COALESCE(SUM(c.qtd_item_convertido), 0) ");
                lines.add("      END AS qtd_item, ");
                // Line value is the item total less its apportioned discount plus its apportioned
                // surcharge, so 100 - 5 + 2 gives 97.
                lines.add("      SUM(c.val_total_item - c.val_desconto_rateado + c.val_acrescimo_rateado) AS val_total, ");
                // Counts each coupon once per customer, although the joins yield one row per item
                // line.
                lines.add("      CAST(COUNT(DISTINCT b.seq_cupom) AS INTEGER) AS qtd_venda ");
                lines.add("    FROM tab_pdv d ");
                // These are LEFT JOINs, but the WHERE conditions on a, b and c below reject rows
                // where those joins found nothing. Only PDVs with closings, coupons and items in
                // the range survive.
                lines.add("    LEFT JOIN tab_fechamento_caixa_pdv a ON (d.cod_pdv = a.cod_pdv) ");
                lines.add("    LEFT JOIN tab_cupom_fiscal b ON (a.seq_fechamento = b.seq_fechamento) ");
                lines.add("    LEFT JOIN tab_item_cupom_fiscal c ON (c.seq_cupom = b.seq_cupom) ");
                lines.add("    LEFT JOIN tab_item f ON (f.cod_item = c.cod_item) ");
                lines.add("    LEFT JOIN tab_unidade h ON (h.cod_unidade = f.cod_unidade) ");
                lines.add("    LEFT JOIN tab_subgrupo_item sub ON (sub.cod_subgrupo_item = f.cod_subgrupo_item) ");
                lines.add("    LEFT JOIN tab_pessoa i ON (i.cod_pessoa = b.cod_pessoa_cliente) ");
                // 1 = 1 lets every following condition, including the optional company filter,
                // begin with AND.
                lines.add("    WHERE 1 = 1 ");
                // The company filter goes through the PDV, so a coupon belongs to the company of
                // the PDV whose closing holds it.
                if (!Strings.isEmpty(companyId)) {
                    lines.add("      AND d.cod_empresa IN ("+companyId+") ");
                }
                // Dates.toDate yields a LocalDate, whose text form is year-month-day; that text is
                // what lands between the quotes.
                lines.add("      AND a.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' ");
                lines.add("                              AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("      AND b.ind_cancelado = 'N' ");
                lines.add("      AND c.ind_cancelado = 'N' ");
                // Only coupons that name a customer; coupons without one go to the third branch.
                lines.add("      AND b.cod_pessoa_cliente IS NOT NULL ");
                // Excludes items that are the tank item of any storage row, so this branch holds
                // only non-tank items. The test is not limited to the PDV's company.
                lines.add("      AND NOT EXISTS ( ");
                lines.add("            SELECT 1 ");
                lines.add("            FROM tab_almoxarifado ww ");
                lines.add("            WHERE ww.cod_item_tanque = f.cod_item ");
                lines.add("          ) ");
                // Groups by the person's name, so two customers with the same name merge into one
                // row, here and in the outer grouping.
                lines.add("    GROUP BY i.nom_pessoa "); 
                lines.add("    UNION ALL ");
                // The tank items of the same customers' coupons. A coupon is counted here only
                // when the branch above has not counted it, that is when all its items are tank
                // items.
                lines.add("    SELECT ");
                lines.add("      i.nom_pessoa AS nom_pessoa_cliente, ");
                lines.add("      CASE ");
                lines.add("        WHEN COALESCE(SUM(c.qtd_item_convertido), 0) = 0 ");
                lines.add("          THEN COALESCE(SUM(c.qtd_item), 0) ");
                lines.add("        ELSE COALESCE(SUM(c.qtd_item_convertido), 0) ");
                lines.add("      END AS qtd_item, ");
                lines.add("      SUM(c.val_total_item - c.val_desconto_rateado + c.val_acrescimo_rateado) AS val_total, ");
                // The value and quantity of tank items are summed for every coupon; only the sale
                // count is filtered. A coupon with fuel and a drink therefore adds its fuel value
                // here and its single sale in the first branch.
                lines.add("      CAST(COUNT(DISTINCT b.seq_cupom) FILTER (WHERE NOT EXISTS ( ");
                lines.add("            SELECT 1 ");
                lines.add("            FROM tab_item_cupom_fiscal cc ");
                lines.add("            WHERE cc.seq_cupom = b.seq_cupom AND cc.ind_cancelado = 'N' ");
                lines.add("              AND NOT EXISTS (SELECT 1 FROM tab_almoxarifado ww WHERE ww.cod_item_tanque = cc.cod_item) ");
                lines.add("          )) AS INTEGER) AS qtd_venda ");
                lines.add("    FROM tab_pdv d ");
                lines.add("    LEFT JOIN tab_fechamento_caixa_pdv a ON (d.cod_pdv = a.cod_pdv) ");
                lines.add("    LEFT JOIN tab_cupom_fiscal b ON (a.seq_fechamento = b.seq_fechamento) ");
                lines.add("    LEFT JOIN tab_item_cupom_fiscal c ON (c.seq_cupom = b.seq_cupom) ");
                lines.add("    LEFT JOIN tab_item f ON (f.cod_item = c.cod_item) ");
                lines.add("    LEFT JOIN tab_unidade h ON (h.cod_unidade = f.cod_unidade) ");
                lines.add("    LEFT JOIN tab_subgrupo_item sub ON (sub.cod_subgrupo_item = f.cod_subgrupo_item) ");
                lines.add("    LEFT JOIN tab_pessoa i ON (i.cod_pessoa = b.cod_pessoa_cliente) ");
                lines.add("    WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("      AND d.cod_empresa IN ("+companyId+") ");
                }
                lines.add("      AND a.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' ");
                lines.add("                              AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("      AND b.ind_cancelado = 'N' ");
                lines.add("      AND c.ind_cancelado = 'N' ");
                lines.add("      AND b.cod_pessoa_cliente IS NOT NULL ");
                // Mirror of the first branch's NOT EXISTS: only tank items are kept here, so each
                // item line is summed by exactly one of the two branches.
                lines.add("      AND EXISTS ( ");
                lines.add("            SELECT 1 ");
                lines.add("            FROM tab_almoxarifado ww ");
                lines.add("            WHERE ww.cod_item_tanque = f.cod_item ");
                lines.add("          ) ");
                lines.add("    GROUP BY i.nom_pessoa ");
                lines.add("    UNION ALL ");
                // Coupons without a customer are pooled under one fixed label, which can then rank
                // among the top five like any name.
                lines.add("    SELECT ");
                lines.add("      'Sem vendedor definido' AS nom_pessoa_cliente, ");
                lines.add("      CASE ");
                lines.add("        WHEN COALESCE(SUM(c.qtd_item_convertido), 0) = 0 ");
                lines.add("          THEN COALESCE(SUM(c.qtd_item), 0) ");
                lines.add("        ELSE COALESCE(SUM(c.qtd_item_convertido), 0) ");
                lines.add("      END AS qtd_item, ");
                lines.add("      SUM(c.val_total_item - c.val_desconto_rateado + c.val_acrescimo_rateado) AS val_total, ");
                lines.add("      CAST(COUNT(DISTINCT b.seq_cupom) AS INTEGER) AS qtd_venda ");
                lines.add("    FROM tab_pdv d ");
                lines.add("    LEFT JOIN tab_fechamento_caixa_pdv a ON (d.cod_pdv = a.cod_pdv) ");
                lines.add("    LEFT JOIN tab_cupom_fiscal b ON (a.seq_fechamento = b.seq_fechamento) ");
                lines.add("    LEFT JOIN tab_item_cupom_fiscal c ON (c.seq_cupom = b.seq_cupom) ");
                lines.add("    LEFT JOIN tab_item f ON (f.cod_item = c.cod_item) ");
                lines.add("    LEFT JOIN tab_unidade h ON (h.cod_unidade = f.cod_unidade) ");
                lines.add("    LEFT JOIN tab_subgrupo_item sub ON (sub.cod_subgrupo_item = f.cod_subgrupo_item) ");
                lines.add("    WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("      AND d.cod_empresa IN ("+companyId+") ");
                }
                lines.add("      AND a.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' ");
                lines.add("                              AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("      AND b.ind_cancelado = 'N' ");
                lines.add("      AND c.ind_cancelado = 'N' ");
                lines.add("      AND b.cod_pessoa_cliente IS NULL ");
                // GROUP BY 1 groups on the constant label and gives one row. With no matching
                // coupons, the grouped query yields no row at all rather than a row of nulls.
                lines.add("    GROUP BY 1 ");
                lines.add("    UNION ALL ");
                // Fourth source: outgoing invoices, attributed to the invoice's representative
                // person rather than to the buyer. Their value is the plain item total, without
                // apportioned discount or surcharge, and each invoice counts as one sale.
                lines.add("    SELECT ");
                lines.add("      c.nom_pessoa AS nom_pessoa_cliente, ");
                lines.add("      CASE ");
                lines.add("        WHEN COALESCE(SUM(a.qtd_item_convertido), 0) = 0 ");
                lines.add("          THEN COALESCE(SUM(a.qtd_item), 0) ");
                lines.add("        ELSE COALESCE(SUM(a.qtd_item_convertido), 0) ");
                lines.add("      END AS qtd_item, ");
                lines.add("      SUM(a.val_total_item) AS val_total, ");
                lines.add("      CAST(COUNT(DISTINCT b.seq_nota) AS INTEGER) AS qtd_venda ");
                lines.add("    FROM tab_item_nfs a ");
                lines.add("    INNER JOIN tab_nota_fiscal_saida b ON (b.seq_nota = a.seq_nota) ");
                lines.add("    INNER JOIN tab_pessoa c ON (c.cod_pessoa = b.cod_pessoa_representante) ");
                lines.add("    INNER JOIN tab_item d ON (d.cod_item = a.cod_item) ");
                lines.add("    INNER JOIN tab_unidade e ON (e.cod_unidade = a.cod_unidade_venda) ");
                lines.add("    INNER JOIN tab_natureza_operacao f ON (f.cod_natureza_operacao = a.cod_natureza_operacao) ");
                // Inner joins drop invoice items whose related rows are missing. The model join
                // also excludes one document model code.
                lines.add("    INNER JOIN tab_modelo_documento_fiscal g ON (g.cod_modelo_documento = b.cod_modelo_documento AND g.cod_modelo_doc_anexo_7 <> '65') ");
                lines.add("    INNER JOIN tab_subgrupo_item sub ON (sub.cod_subgrupo_item = d.cod_subgrupo_item) ");
                lines.add("    WHERE 1 = 1 ");
                // Invoices are dated by emission date and filtered by their own company. The
                // coupon branches use the closing date and the PDV's company.
                lines.add("      AND b.dta_emissao BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' ");
                lines.add("                              AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("      AND b.cod_empresa IN ("+companyId+") ");
                }
                // These filters leave out invoices by status and by some NF-e situation codes; a
                // null situation is kept through COALESCE. The nature of operation must generate
                // financial entries, must not be a return and must not be a transfer, where a null
                // transfer flag passes.
                lines.add("      AND b.ind_status <> 'C' ");
                lines.add("      AND COALESCE(b.cod_situacao_nfe, '') NOT IN ('110','301','302') ");
                lines.add("      AND f.ind_gera_financeiro = 'S' ");
                lines.add("      AND f.ind_devolucao = 'N' ");
                lines.add("      AND (f.ind_transferencia IS NULL OR f.ind_transferencia <> 'S') ");
                // Keeps only invoices that carry neither a shift nor a PDV reference.
                lines.add("      AND (b.seq_turno IS NULL AND b.cod_pdv IS NULL) ");
                lines.add("    GROUP BY c.nom_pessoa "); 
                lines.add("  ) t1 ");
                // Merges the four branches per name, adding value, quantity and sale count, then
                // keeps the five highest sale counts. Ties at fifth place are cut in whatever
                // order the database returns.
                lines.add("  GROUP BY t1.nom_pessoa_cliente ");
                lines.add("  ORDER BY qtd_venda DESC ");
                lines.add("  LIMIT 5 ");
                lines.add(") r ");
                // tot recomputes the same top-five set and sums its sale counts into one value.
                // CROSS JOIN attaches that single row to each of r's rows, so the share can be
                // computed per row. The subquery below repeats r's text and must be kept identical
                // to it, or the shares would no longer refer to the same five rows.
                lines.add("CROSS JOIN ( ");
                lines.add("  SELECT "); 
                // Sum of qtd_venda over the same five rows. Because tot is a one-row aggregate,
                // the CROSS JOIN leaves r's row count unchanged.
                lines.add("    SUM(r2.qtd_venda) AS totalSale ");
                lines.add("  FROM ( ");
                lines.add("    SELECT ");
                lines.add("      t1.nom_pessoa_cliente, ");
                lines.add("      SUM(t1.qtd_item) AS qtd_item, " );
                lines.add("      SUM(t1.val_total) AS val_total, ");
                lines.add("      SUM(t1.qtd_venda) AS qtd_venda ");
                lines.add("    FROM ( ");
                lines.add("      SELECT "); 
                lines.add("        i.nom_pessoa AS nom_pessoa_cliente, ");
                lines.add("        CASE ");
                lines.add("          WHEN COALESCE(SUM(c.qtd_item_convertido), 0) = 0 ");
                lines.add("            THEN COALESCE(SUM(c.qtd_item), 0) ");
                lines.add("          ELSE COALESCE(SUM(c.qtd_item_convertido), 0) ");
                lines.add("        END AS qtd_item, ");
                lines.add("        SUM(c.val_total_item - c.val_desconto_rateado + c.val_acrescimo_rateado) AS val_total, ");
                lines.add("        CAST(COUNT(DISTINCT b.seq_cupom) AS INTEGER) AS qtd_venda ");
                lines.add("      FROM tab_pdv d ");
                lines.add("      LEFT JOIN tab_fechamento_caixa_pdv a ON (d.cod_pdv = a.cod_pdv) ");
                lines.add("      LEFT JOIN tab_cupom_fiscal b ON (a.seq_fechamento = b.seq_fechamento) ");
                lines.add("      LEFT JOIN tab_item_cupom_fiscal c ON (c.seq_cupom = b.seq_cupom) ");
                lines.add("      LEFT JOIN tab_item f ON (f.cod_item = c.cod_item) ");
                lines.add("      LEFT JOIN tab_unidade h ON (h.cod_unidade = f.cod_unidade) ");
                lines.add("      LEFT JOIN tab_subgrupo_item sub ON (sub.cod_subgrupo_item = f.cod_subgrupo_item) ");
                lines.add("      LEFT JOIN tab_pessoa i ON (i.cod_pessoa = b.cod_pessoa_cliente) ");
                lines.add("      WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("        AND d.cod_empresa IN ("+companyId+") ");
                }
                lines.add("        AND a.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' ");
                lines.add("                                AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("        AND b.ind_cancelado = 'N' ");
                lines.add("        AND c.ind_cancelado = 'N' ");
                lines.add("        AND b.cod_pessoa_cliente IS NOT NULL ");
                lines.add("        AND NOT EXISTS ( ");
                lines.add("              SELECT 1 ");
                lines.add("              FROM tab_almoxarifado ww ");
                lines.add("              WHERE ww.cod_item_tanque = f.cod_item ");
                lines.add("            ) ");
                lines.add("      GROUP BY i.nom_pessoa "); 
                lines.add("      UNION ALL ");
                lines.add("      SELECT ");
                lines.add("        i.nom_pessoa AS nom_pessoa_cliente, ");
                lines.add("        CASE ");
                lines.add("          WHEN COALESCE(SUM(c.qtd_item_convertido), 0) = 0 ");
                lines.add("            THEN COALESCE(SUM(c.qtd_item), 0) ");
                lines.add("          ELSE COALESCE(SUM(c.qtd_item_convertido), 0) ");
                lines.add("        END AS qtd_item, ");
                lines.add("        SUM(c.val_total_item - c.val_desconto_rateado + c.val_acrescimo_rateado) AS val_total, ");
                lines.add("        CAST(COUNT(DISTINCT b.seq_cupom) FILTER (WHERE NOT EXISTS ( ");
                lines.add("              SELECT 1 ");
                lines.add("              FROM tab_item_cupom_fiscal cc ");
                lines.add("              WHERE cc.seq_cupom = b.seq_cupom AND cc.ind_cancelado = 'N' ");
                lines.add("                AND NOT EXISTS (SELECT 1 FROM tab_almoxarifado ww WHERE ww.cod_item_tanque = cc.cod_item) ");
                lines.add("            )) AS INTEGER) AS qtd_venda ");
                lines.add("      FROM tab_pdv d ");
                lines.add("      LEFT JOIN tab_fechamento_caixa_pdv a ON (d.cod_pdv = a.cod_pdv) ");
                lines.add("      LEFT JOIN tab_cupom_fiscal b ON (a.seq_fechamento = b.seq_fechamento) ");
                lines.add("      LEFT JOIN tab_item_cupom_fiscal c ON (c.seq_cupom = b.seq_cupom) ");
                lines.add("      LEFT JOIN tab_item f ON (f.cod_item = c.cod_item) ");
                lines.add("      LEFT JOIN tab_unidade h ON (h.cod_unidade = f.cod_unidade) ");
                lines.add("      LEFT JOIN tab_subgrupo_item sub ON (sub.cod_subgrupo_item = f.cod_subgrupo_item) ");
                lines.add("      LEFT JOIN tab_pessoa i ON (i.cod_pessoa = b.cod_pessoa_cliente) ");
                lines.add("      WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("        AND d.cod_empresa IN ("+companyId+") ");
                }
                lines.add("        AND a.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' ");
                lines.add("                                AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("        AND b.ind_cancelado = 'N' ");
                lines.add("        AND c.ind_cancelado = 'N' ");
                lines.add("        AND b.cod_pessoa_cliente IS NOT NULL ");
                lines.add("        AND EXISTS ( ");
                lines.add("              SELECT 1 ");
                lines.add("              FROM tab_almoxarifado ww ");
                lines.add("              WHERE ww.cod_item_tanque = f.cod_item ");
                lines.add("            ) ");
                lines.add("      GROUP BY i.nom_pessoa ");
                lines.add("      UNION ALL ");
                lines.add("      SELECT ");
                lines.add("        'Sem vendedor definido' AS nom_pessoa_cliente, ");
                lines.add("        CASE ");
                lines.add("          WHEN COALESCE(SUM(c.qtd_item_convertido), 0) = 0 ");
                lines.add("            THEN COALESCE(SUM(c.qtd_item), 0) ");
                lines.add("          ELSE COALESCE(SUM(c.qtd_item_convertido), 0) ");
                lines.add("        END AS qtd_item, ");
                lines.add("        SUM(c.val_total_item - c.val_desconto_rateado + c.val_acrescimo_rateado) AS val_total, ");
                lines.add("        CAST(COUNT(DISTINCT b.seq_cupom) AS INTEGER) AS qtd_venda ");
                lines.add("      FROM tab_pdv d ");
                lines.add("      LEFT JOIN tab_fechamento_caixa_pdv a ON (d.cod_pdv = a.cod_pdv) ");
                lines.add("      LEFT JOIN tab_cupom_fiscal b ON (a.seq_fechamento = b.seq_fechamento) ");
                lines.add("      LEFT JOIN tab_item_cupom_fiscal c ON (c.seq_cupom = b.seq_cupom) ");
                lines.add("      LEFT JOIN tab_item f ON (f.cod_item = c.cod_item) ");
                lines.add("      LEFT JOIN tab_unidade h ON (h.cod_unidade = f.cod_unidade) ");
                lines.add("      LEFT JOIN tab_subgrupo_item sub ON (sub.cod_subgrupo_item = f.cod_subgrupo_item) ");
                lines.add("      WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("        AND d.cod_empresa IN ("+companyId+") ");
                }
                lines.add("        AND a.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' ");
                lines.add("                                AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("        AND b.ind_cancelado = 'N' ");
                lines.add("        AND c.ind_cancelado = 'N' ");
                lines.add("        AND b.cod_pessoa_cliente IS NULL ");
                lines.add("      GROUP BY 1 ");
                lines.add("      UNION ALL ");
                lines.add("      SELECT ");
                lines.add("        c.nom_pessoa AS nom_pessoa_cliente, ");
                lines.add("        CASE ");
                lines.add("          WHEN COALESCE(SUM(a.qtd_item_convertido), 0) = 0 ");
                lines.add("            THEN COALESCE(SUM(a.qtd_item), 0) ");
                lines.add("          ELSE COALESCE(SUM(a.qtd_item_convertido), 0) ");
                lines.add("        END AS qtd_item, ");
                lines.add("        SUM(a.val_total_item) AS val_total, ");
                lines.add("        CAST(COUNT(DISTINCT b.seq_nota) AS INTEGER) AS qtd_venda ");
                lines.add("      FROM tab_item_nfs a ");
                lines.add("      INNER JOIN tab_nota_fiscal_saida b ON (b.seq_nota = a.seq_nota) ");
                lines.add("      INNER JOIN tab_pessoa c ON (c.cod_pessoa = b.cod_pessoa_representante) ");
                lines.add("      INNER JOIN tab_item d ON (d.cod_item = a.cod_item) ");
                lines.add("      INNER JOIN tab_unidade e ON (e.cod_unidade = a.cod_unidade_venda) ");
                lines.add("      INNER JOIN tab_natureza_operacao f ON (f.cod_natureza_operacao = a.cod_natureza_operacao) ");
                lines.add("      INNER JOIN tab_modelo_documento_fiscal g ON (g.cod_modelo_documento = b.cod_modelo_documento AND g.cod_modelo_doc_anexo_7 <> '65') ");
                lines.add("      INNER JOIN tab_subgrupo_item sub ON (sub.cod_subgrupo_item = d.cod_subgrupo_item) ");
                lines.add("      WHERE 1 = 1 ");
                lines.add("        AND b.dta_emissao BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' ");
                lines.add("                                AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("        AND b.cod_empresa IN ("+companyId+") ");
                }
                lines.add("        AND b.ind_status <> 'C' ");
                lines.add("        AND COALESCE(b.cod_situacao_nfe, '') NOT IN ('110','301','302') ");
                lines.add("        AND f.ind_gera_financeiro = 'S' ");
                lines.add("        AND f.ind_devolucao = 'N' ");
                lines.add("        AND (f.ind_transferencia IS NULL OR f.ind_transferencia <> 'S') ");
                lines.add("        AND (b.seq_turno IS NULL AND b.cod_pdv IS NULL) ");
                lines.add("      GROUP BY c.nom_pessoa "); 
                lines.add("    ) t1 ");
                lines.add("    GROUP BY t1.nom_pessoa_cliente ");
                lines.add("    ORDER BY qtd_venda DESC ");
                lines.add("    LIMIT 5 ");
                lines.add("  ) r2 ");
                lines.add(") tot ");
            }, SaleTopCustomerGraphEntity.class);
            // A list of up to five entries, empty when no sale matched.
            dashboardEntity.setSaleTopCustomerGraph(saleTopCustomerGraph);
        }

        // Any one of these seven keys triggers the single consolidated query. That query always
        // computes all seven figures, and only the requested ones are copied into the result
        // below.
        boolean dashConsolidado =
            dash.contains("FUEL_SALE") ||
            dash.contains("FUEL_PROFIT") ||
            dash.contains("MERCHANDISE_SALES") ||
            dash.contains("MERCHANDISE_PROFIT") ||
            dash.contains("FUEL_TICKET_AVG") ||
            dash.contains("MERCHANDISE_TICKET_AVG") ||
            dash.contains("SALE_CUSTOMER_GRAPH");

        if (dashConsolidado) {
            // Here the bounds are bound as LocalDate parameters instead of being spliced into the
            // text.
            LocalDate dataInicio = Dates.toDate(dtaInicial, "dd-MM-yyyy");
            LocalDate dataFim = Dates.toDate(dtaFinal, "dd-MM-yyyy");

            // The SQL text depends only on existeColunaIndArla, so it must be built after that
            // field is set above.
            String sql = montarSqlDashConsolidado();
            // em is the entity manager inherited from the base repository. The named result-set
            // mapping turns each row into a DashboardResultRow.
            Query query = em.createNativeQuery(sql, "DashboardConsolidatedRowMapping");

            query.setParameter("DataInicio", dataInicio);
            query.setParameter("DataFim", dataFim);
            // CompanyEmpty 0 makes every '(:CompanyEmpty = 0 OR ...)' test true, so no company
            // filter applies; 1 switches the ANY test on.
            query.setParameter("CompanyEmpty", Strings.isEmpty(companyId) ? 0 : 1);
            // The list is wrapped in braces to form an array literal, which the SQL casts to
            // INTEGER[]. companyId '1,2' becomes '{1,2}', and the filter matches codes 1 and 2.
            // trim removes only outer blanks. With no list, '{}' is still bound, so the parameter
            // is never null.
            query.setParameter("CompanyID", Strings.isEmpty(companyId) ? "{}" : "{" + companyId.trim() + "}");

            // Unchecked because getResultList returns a raw List; the element type rests on the
            // result-set mapping.
            @SuppressWarnings("unchecked")
            List<DashboardResultRow> rows = query.getResultList();

            // The query returns one row per label. Each label's source is an aggregate without
            // GROUP BY, a one-row cross join of two such aggregates, or a LEFT JOIN to a cost
            // table that holds at most one row per class. getDash therefore finds a row for every
            // label when the query succeeds.
            DashboardResultRow fuelSale = getDash(rows, "FUEL_SALE");
            // FUEL_SALE adds two sources. The first is PDV summary lines of type 'C' whose item is
            // a non-arla tank item of the same company, using net value and quantity. The second
            // is invoice lines of such items whose purpose is not 'C', using gross item value and
            // converted quantity. 60000 from PDVs and 40000 from invoices give a total of 100000.
            if (dash.contains("FUEL_SALE") && fuelSale != null) {
                FuelSaleDashEntity fuelSaleEntity = new FuelSaleDashEntity();
                // id is unboxed to long only when present, so a null id becomes null rather than
                // raising NullPointerException.
                fuelSaleEntity.setId(fuelSale.id == null ? null : fuelSale.id.longValue());
                fuelSaleEntity.setQty(fuelSale.qty);
                fuelSaleEntity.setTotal(fuelSale.total);
                dashboardEntity.setFuelSale(fuelSaleEntity);
            }

            // FUEL_PROFIT total is sales minus cost. Cost sums result entries of account code 3
            // that are tied to stock movements of fuel tank items in the range. Margin is profit
            // over sales times 100; profitPerLiter is sales per unit minus cost per unit. Sales
            // 100000, cost 85000 and qty 20000 give profit 15000, margin 15.00 and 5.00 - 4.25 =
            // 0.75. Zero sales give margin 0, and a qty of zero or less gives profitPerLiter 0.
            DashboardResultRow fuelProfit = getDash(rows, "FUEL_PROFIT");
            if (dash.contains("FUEL_PROFIT") && fuelProfit != null) {
                FuelProfitDashEntity fuelProfitEntity = new FuelProfitDashEntity();
                fuelProfitEntity.setId(fuelProfit.id == null ? null : fuelProfit.id.longValue());
                fuelProfitEntity.setTotal(fuelProfit.total);
                fuelProfitEntity.setMarginProfitPercent(fuelProfit.marginProfitPercent);
                fuelProfitEntity.setProfitPerLiter(fuelProfit.profitPerLiter);
                dashboardEntity.setFuelProfit(fuelProfitEntity);
            }

            // MERCHANDISE_SALES covers summary lines of type 'P' plus type 'C' lines of arla tank
            // items. It also covers invoice lines whose item is not a non-arla tank item. A type
            // 'C' line whose item is in neither storage list counts in neither fuel nor
            // merchandise.
            DashboardResultRow merchandiseSales = getDash(rows, "MERCHANDISE_SALES");
            if (dash.contains("MERCHANDISE_SALES") && merchandiseSales != null) {
                MerchandiseSalesDashEntity merchandiseSalesEntity = new MerchandiseSalesDashEntity();
                merchandiseSalesEntity.setId(merchandiseSales.id == null ? null : merchandiseSales.id.longValue());
                // longValue drops the fraction, so a quantity of 12.75 is stored as 12.
                merchandiseSalesEntity.setQty(merchandiseSales.qty == null ? null : merchandiseSales.qty.longValue());
                merchandiseSalesEntity.setTotal(merchandiseSales.total);
                dashboardEntity.setMerchandiseSale(merchandiseSalesEntity);
            }

            // MERCHANDISE_PROFIT uses the same profit and margin formulas as fuel, with the cost
            // of stock movements whose item is not a non-arla tank item. It has no per-unit
            // figure.
            DashboardResultRow merchandiseProfit = getDash(rows, "MERCHANDISE_PROFIT");
            if (dash.contains("MERCHANDISE_PROFIT") && merchandiseProfit != null) {
                MerchandiseProfitDashEntity merchandiseProfitEntity = new MerchandiseProfitDashEntity();
                merchandiseProfitEntity.setId(merchandiseProfit.id == null ? null : merchandiseProfit.id.longValue());
                merchandiseProfitEntity.setTotal(merchandiseProfit.total);
                merchandiseProfitEntity.setMarginProfitPercent(merchandiseProfit.marginProfitPercent);
                dashboardEntity.setMerchandiseProfit(merchandiseProfitEntity);
            }

            // Ticket averages divide the value of sold item lines by their count: coupon item
            // lines from closings in range plus invoice lines. Each item line counts, not each
            // coupon, so a coupon with three fuel lines adds 3 to qty. A fuel value of 900 over a
            // qty of 30 gives 30.00; a qty of zero gives 0.
            DashboardResultRow fuelTicketAvg = getDash(rows, "FUEL_TICKET_AVG");
            if (dash.contains("FUEL_TICKET_AVG") && fuelTicketAvg != null) {
                FuelTicketAvgDashEntity fuelTicketAvgEntity = new FuelTicketAvgDashEntity();
                fuelTicketAvgEntity.setId(fuelTicketAvg.id == null ? null : fuelTicketAvg.id.longValue());
                fuelTicketAvgEntity.setQty(fuelTicketAvg.qty);
                fuelTicketAvgEntity.setTotal(fuelTicketAvg.total);
                dashboardEntity.setFuelTicketAvg(fuelTicketAvgEntity);
            }

            DashboardResultRow merchandiseTicketAvg = getDash(rows, "MERCHANDISE_TICKET_AVG");
            if (dash.contains("MERCHANDISE_TICKET_AVG") && merchandiseTicketAvg != null) {
                MerchandiseTicketAvgDashEntity merchandiseTicketAvgEntity = new MerchandiseTicketAvgDashEntity();
                merchandiseTicketAvgEntity.setId(merchandiseTicketAvg.id == null ? null : merchandiseTicketAvg.id.longValue());
                merchandiseTicketAvgEntity.setQty(merchandiseTicketAvg.qty == null ? null : merchandiseTicketAvg.qty.longValue());
                merchandiseTicketAvgEntity.setTotal(merchandiseTicketAvg.total);
                dashboardEntity.setMerchandiseTicketAvg(merchandiseTicketAvgEntity);
            }

            // SALE_CUSTOMER_GRAPH splits the uncancelled coupons in range. A coupon whose customer
            // equals one of its company's four cod_cons_* codes is unregistered, and one with any
            // other non-null customer is registered. A coupon with no customer counts in neither.
            // If one of the four codes is null, NOT IN yields null and COALESCE falls back to a
            // null-customer test, so such a coupon still counts as registered.
            DashboardResultRow saleCustomer = getDash(rows, "SALE_CUSTOMER_GRAPH");
            if (dash.contains("SALE_CUSTOMER_GRAPH") && saleCustomer != null) {
                // The graph is a two-element list. The first element carries only the registered
                // fields, the second only the unregistered ones; the other fields of each stay
                // unset. Each average is value over count, and 0 when the count is zero.
                List<SaleCustomerGraphDash> resultado = new ArrayList<>();

                SaleCustomerGraphDash registered = new SaleCustomerGraphDash();
                registered.setQty_registered(saleCustomer.qty_registered);
                // BigDecimal values become Double, with null kept as null.
                registered.setTotal_registered(toDouble(saleCustomer.total_registered));
                registered.setAvg_registered(toDouble(saleCustomer.avg_registered));

                SaleCustomerGraphDash unregistered = new SaleCustomerGraphDash();
                unregistered.setQty_unregistered(saleCustomer.qty_unregistered);
                unregistered.setTotal_unregistered(toDouble(saleCustomer.total_unregistered));
                unregistered.setAvg_unregistered(toDouble(saleCustomer.avg_unregistered));

                resultado.add(registered);
                resultado.add(unregistered);
                dashboardEntity.setSaleCustomerGraph(resultado);
            }
        }

        // Open receivables (status 'A') due within the range: the count and the sum of original
        // amounts for the filtered companies. The aggregate has no GROUP BY, so one row with id 1
        // comes back even when nothing matches, with total 0 and qty 0.
        if (dash.contains("BILLS_RECEIVE")) {
            BillsReceiveDashEntity billsReceive = nativeFind(lines -> {
                lines.add("SELECT CAST(1 as integer) AS id, ");
                lines.add("       CAST(COALESCE(SUM(a.val_original), 0) AS NUMERIC(15, 2)) AS total, ");
                lines.add("       COUNT(*) AS qty ");
                lines.add("FROM tab_titulo_receber a ");
                lines.add("WHERE a.ind_status = 'A' ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND a.cod_empresa IN ("+companyId+") ");
                }
                lines.add("AND a.dta_vencimento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"'");
            }, BillsReceiveDashEntity.class);
            dashboardEntity.setBillsReceive(billsReceive);
        }
        // The same figures for payables, read from tab_titulo_pagar.
        if (dash.contains("BILLS_PAY")) {
            BillsPayDashEntity billsPay = nativeFind(lines -> {
                lines.add("SELECT CAST(1 as integer) AS id, ");
                lines.add("       CAST(COALESCE(SUM(a.val_original), 0) AS NUMERIC(15, 2)) AS total, ");
                lines.add("       COUNT(*) AS qty ");
                lines.add("FROM tab_titulo_pagar a ");
                lines.add("WHERE a.ind_status = 'A' ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND a.cod_empresa IN ("+companyId+") ");
                }
                lines.add("AND a.dta_vencimento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"'");
            }, BillsPayDashEntity.class);
            dashboardEntity.setBillsPay(billsPay);
        }
        // qtyCashierOpen counts PDV closings in range with status 'F'. qtyCashierNoConferenced,
        // from a scalar subquery, counts those with status 'A'. The aggregate has no GROUP BY, so
        // the query yields one row even when nothing matches. The three lookups that follow are
        // attached to the object built from it.
        if (dash.contains("STATUS_CASHIER_RETAIL")) {
            StatusCashierRetailDashEntity statusCashierRetail = nativeFind(lines -> {
                lines.add("SELECT CAST(1 as INTEGER) as id, ");
                lines.add("       COUNT(*) AS qtyCashierOpen, "); 
                lines.add("       (SELECT COUNT(*) ");
                lines.add("        FROM tab_fechamento_caixa_pdv aa ");
                lines.add("        JOIN tab_pdv bb on (bb.cod_pdv = aa.cod_pdv) ");
                lines.add("        WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    // The subquery carries its own company and date filters on bb and aa and is
                    // not correlated with the outer row.
                    lines.add("      AND bb.cod_empresa IN ("+companyId+") "); 
                }
                lines.add("        AND aa.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("        AND aa.ind_status = 'A') AS qtyCashierNoConferenced ");
                lines.add("FROM tab_fechamento_caixa_pdv a ");
                lines.add("JOIN tab_pdv b on (b.cod_pdv = a.cod_pdv) ");
                lines.add("WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add(" AND b.cod_empresa IN ("+companyId+") "); 
                }
                lines.add("AND a.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("AND a.ind_status = 'F' ");
            }, StatusCashierRetailDashEntity.class);

            // Cancelled coupons (ind_cancelado 'S') in closings of the range: their count, summed
            // value and average value. The CTE always yields one row, and avg is 0 when the count
            // is 0. Three cancellations worth 30, 45 and 75 give total 150 and avg 50.00.
            statusCashierRetail.setCancellations(nativeFind(lines -> {
                lines.add("with resultado as ( ");
                lines.add("select CAST(1 as INTEGER) as id, ");
                lines.add("	      CAST(COALESCE(SUM(bb.val_total_cupom), 0) AS NUMERIC(15,2)) as total, ");
                lines.add("       COUNT(*) as qty ");
                lines.add("FROM tab_fechamento_caixa_pdv aa ");
                lines.add("JOIN tab_cupom_fiscal bb ON(aa.seq_fechamento = bb.seq_fechamento) ");
                lines.add("JOIN tab_pdv dd ON(aa.cod_pdv = dd.cod_pdv) ");
                lines.add("where 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("and dd.cod_empresa IN ("+companyId+") ");
                }
                lines.add("and aa.dta_fechamento between '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("and bb.ind_cancelado = 'S' ");
                lines.add(") ");
                lines.add("select id, ");
                lines.add("	      total, ");
                lines.add("	      qty, ");
                lines.add("       CASE WHEN COALESCE(qty, 0) > 0 THEN ");
                lines.add("       	CAST((total / qty) as NUMERIC(15,2)) ");
                lines.add("       ELSE 0 END AS avg ");
                lines.add("from resultado ");
            }, CancellationCashierDashEntity.class));

            // Shortfalls are closings with status 'F' or 'R' whose cash difference is negative.
            // The sum is negated so the total is positive: differences of -30 and -20 give total
            // 50, qty 2 and avg 25.00.
            statusCashierRetail.setLoss(nativeFind(lines -> {
                lines.add("with resultado as ( ");
                lines.add("SELECT CAST(1 as INTEGER) as id, ");
                lines.add("	      CAST(COALESCE((SUM(a.val_diferenca_caixa) * -1), 0) as NUMERIC(15,2)) as total, ");
                lines.add("	      COUNT(*) as qty ");
                lines.add("FROM tab_fechamento_caixa_pdv a ");
                lines.add("JOIN tab_pdv b ON (a.cod_pdv = b.cod_pdv) ");
                lines.add("WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND b.cod_empresa IN ("+companyId+") ");
                }
                lines.add("AND a.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("AND a.ind_status in ('F', 'R') ");
                lines.add("AND a.val_diferenca_caixa < 0 ");
                lines.add(") ");
                lines.add("select id, ");
                lines.add("	      total, ");
                lines.add("	      qty, ");
                lines.add("       CASE WHEN COALESCE(qty, 0) > 0 THEN ");
                lines.add("       	CAST((total / qty) as NUMERIC(15,2)) ");
                lines.add("       ELSE 0 END AS avg ");
                lines.add("from resultado ");
            }, LossCashierDashEntity.class));

            // Surpluses are the same closings with a positive difference, summed as they are.
            // Closings with a difference of exactly zero are counted by neither lookup.
            statusCashierRetail.setRemains(nativeFind(lines -> {
                lines.add("with resultado as ( ");
                lines.add("SELECT CAST(1 as INTEGER) as id, ");
                lines.add("	      CAST(COALESCE(SUM(a.val_diferenca_caixa), 0) as NUMERIC(15,2)) as total, ");
                lines.add("	      COUNT(*) as qty ");
                lines.add("FROM tab_fechamento_caixa_pdv a ");
                lines.add("JOIN tab_pdv b ON (a.cod_pdv = b.cod_pdv) ");
                lines.add("WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND b.cod_empresa IN ("+companyId+") ");
                }
                lines.add("AND a.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("AND a.ind_status in ('F', 'R') ");
                lines.add("AND a.val_diferenca_caixa > 0 ");
                lines.add(") ");
                lines.add("select id, ");
                lines.add("	      total, ");
                lines.add("	      qty, ");
                lines.add("       CASE WHEN COALESCE(qty, 0) > 0 THEN ");
                lines.add("       	CAST((total / qty) as NUMERIC(15,2)) ");
                lines.add("       ELSE 0 END AS avg ");
                lines.add("from resultado ");
            }, RemainsCashierDashEntity.class));
            dashboardEntity.setStatusCashierRetail(statusCashierRetail);
        }
        // Fuel loss sums stock movements of type 10005 in the range, by quantity and value. The
        // result is compared with the total capacity of the active non-arla tanks of the filtered
        // companies.
        if (dash.contains("FUEL_LOSS")) {
            FuelLossDashEntity fuelLoss = nativeFind(lines -> {
                lines.add("with resultado as ( ");
                lines.add("SELECT CAST(1 as INTEGER) as id, ");
                lines.add("       CAST(COALESCE(SUM(a.qtd_movimento_estoque), 0) AS NUMERIC(15,3)) AS qty, ");
                lines.add("       CAST(COALESCE(SUM(a.val_movimento_estoque), 0) AS NUMERIC(15,2)) AS total, ");
                // capacity is a scalar subquery that does not depend on the date range. Tanks
                // flagged inactive are left out.
                lines.add("       (SELECT COALESCE(SUM(aa.qtd_capacidade_tanque), 0) ");
                lines.add("        FROM tab_almoxarifado aa ");
                lines.add("        WHERE aa.ind_tanque = 'S' ");
                // Added only when the column exists; a null ind_arla counts as not arla.
                if (existeColunaIndArla) {
                    lines.add("        AND (aa.ind_arla = 'N' or aa.ind_arla is null) ");
                }
                lines.add("        AND aa.ind_desativado = 'N' "); 
                if (!Strings.isEmpty(companyId)) {
                    lines.add("      AND aa.cod_empresa IN ("+companyId+") ");
                }
                lines.add("       ) as capacity ");
                lines.add("FROM tab_movimento_estoque a ");
                lines.add("INNER JOIN tab_tipo_movimento_estoque b ON (a.cod_tipo_movimento = b.cod_tipo_movimento) ");
                lines.add("WHERE b.cod_tipo_movimento IN (10005) "); //PERDAS
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND a.cod_empresa IN ("+companyId+") ");
                }
                lines.add("AND a.dta_movimento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add(") ");
                lines.add("SELECT id, ");
                lines.add("       total, ");
                lines.add("	      qty, ");
                // Loss as a share of capacity: 150 units lost against a capacity of 30000 give
                // 0.50. Zero capacity, for example when no tank matches, gives 0 instead of a
                // division error.
                lines.add("       CASE WHEN COALESCE(capacity, 0) > 0 THEN ");
                lines.add("       CAST(((qty * 100) / capacity) as NUMERIC(15,2)) ");
                lines.add("       ELSE 0 END AS marginLossPercent ");
                lines.add("FROM resultado ");
            }, FuelLossDashEntity.class);
            dashboardEntity.setFuelLoss(fuelLoss);
        }
        // The same calculation for stock movements of type 10006, with the result named
        // marginRemainsPercent.
        if (dash.contains("FUEL_REMAINS")) {
            FuelRemainsDashEntity fuelRemains = nativeFind(lines -> {
                lines.add("with resultado as ( ");
                lines.add("SELECT CAST(1 as INTEGER) as id, ");
                lines.add("       CAST(COALESCE(SUM(a.qtd_movimento_estoque), 0) AS NUMERIC(15,3)) AS qty, ");
                lines.add("       CAST(COALESCE(SUM(a.val_movimento_estoque), 0) AS NUMERIC(15,2)) AS total, ");
                lines.add("       (SELECT COALESCE(SUM(aa.qtd_capacidade_tanque), 0) ");
                lines.add("        FROM tab_almoxarifado aa ");
                lines.add("        WHERE aa.ind_tanque = 'S' ");
                if (existeColunaIndArla) {
                    lines.add("        AND (aa.ind_arla = 'N' or aa.ind_arla is null) ");
                }
                lines.add("        AND aa.ind_desativado = 'N' ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("      AND aa.cod_empresa IN ("+companyId+") ");
                }
                lines.add("       ) as capacity ");
                lines.add("FROM tab_movimento_estoque a ");
                lines.add("INNER JOIN tab_tipo_movimento_estoque b ON (a.cod_tipo_movimento = b.cod_tipo_movimento) ");
                lines.add("WHERE b.cod_tipo_movimento IN (10006) "); //SOBRAS
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND a.cod_empresa IN ("+companyId+") ");
                }
                lines.add("AND a.dta_movimento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add(") ");
                lines.add("SELECT id, ");
                lines.add("       total, ");
                lines.add("	      qty, ");
                lines.add("       CASE WHEN COALESCE(capacity, 0) > 0 THEN ");
                lines.add("         CAST(((qty * 100) / capacity) as NUMERIC(15,2)) ");
                lines.add("       ELSE 0 END AS marginRemainsPercent ");
                lines.add("FROM resultado ");
            }, FuelRemainsDashEntity.class);
            dashboardEntity.setFuelRemains(fuelRemains);
        }
        // Merchandise loss sums movements of type 3 in the range. The loss quantity is compared
        // with the current stock balance of non-fuel items.
        if (dash.contains("MERCHANDISE_LOSS")) {
            MerchandiseLossDashEntity merchandiseLoss = nativeFind(lines -> {
                lines.add("WITH resultado AS ( ");
                lines.add("SELECT CAST(1 AS INTEGER) AS id, ");
                lines.add("	      COALESCE(SUM(a.qtd_movimento_estoque), 0) AS qty, ");
                lines.add("       COALESCE(CAST(SUM(a.val_movimento_estoque) as NUMERIC(15,2)), 0) AS total, ");
                // stock is a signed balance of every movement dated up to today, independent of
                // the range. POSITION returns 1 when a one-character ind_tipo_movimento is 'E' and
                // 0 otherwise, so the factor is +1 or -1. Inflows of 100 and an outflow of 30 give
                // 70. The aliases a and b are redeclared inside, so this subquery does not refer
                // to the outer row.
                lines.add("       (SELECT  ROUND(CAST(COALESCE(SUM(a.qtd_movimento_estoque * (POSITION('E' IN b.ind_tipo_movimento)  * 2 - 1)), 0) AS NUMERIC), 5) ");
                lines.add("        FROM tab_movimento_estoque a ");
                lines.add("        INNER JOIN tab_tipo_movimento_estoque b ON (b.cod_tipo_movimento = a.cod_tipo_movimento) ");
                lines.add("        WHERE 1 = 1 "); 
                if (!Strings.isEmpty(companyId)) {
                    lines.add("      AND a.cod_empresa IN ("+companyId+") "); 
                }
                // When the column exists, items that are the tank item of a non-arla storage row
                // of the same company are left out of the balance, so fuel stock does not enter
                // it. Without the column, no item is excluded.
                if (existeColunaIndArla) {
                    lines.add("        AND NOT EXISTS (SELECT 1 ");
                    lines.add("                        FROM tab_almoxarifado tt ");
                    lines.add("                        WHERE tt.cod_item_tanque = a.cod_item "); 
                    lines.add("                          and tt.cod_empresa = a.cod_empresa ");
                    lines.add("                          and (tt.ind_arla = 'N' or tt.ind_arla is null)) "); 
                }
                lines.add("        AND a.dta_movimento <= CURRENT_DATE) AS stock ");
                lines.add("FROM tab_movimento_estoque a ");
                lines.add("INNER JOIN tab_tipo_movimento_estoque b ON (a.cod_tipo_movimento = b.cod_tipo_movimento) ");
                lines.add("WHERE b.cod_tipo_movimento IN (3) "); // PERDAS
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND a.cod_empresa IN ("+companyId+") ");
                }
                lines.add("AND a.dta_movimento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add(") ");
                lines.add("SELECT id, ");
                lines.add("	      total, ");
                lines.add("	      qty, ");
                // Loss quantity over stock, times 100: 7 against a balance of 70 gives 10.00. A
                // balance of zero or below gives 0.
                lines.add("       CASE WHEN COALESCE(stock, 0) > 0 THEN ");
                lines.add("         CAST(((qty * 100) / stock) as NUMERIC(15,2)) ");
                lines.add("       ELSE 0 END AS marginLossPercent ");
                lines.add("FROM resultado ");
            }, MerchandiseLossDashEntity.class);
            dashboardEntity.setMerchandiseLoss(merchandiseLoss);
        }
        // The same as merchandise loss, but for movements of type 2, giving marginRemainsPercent.
        if (dash.contains("MERCHANDISE_REMAINS")) {
            MerchandiseRemainsDashEntity merchandiseRemains = nativeFind(lines -> {
                lines.add("WITH resultado AS ( ");
                lines.add("SELECT CAST(1 AS INTEGER) AS id, ");
                lines.add("	      COALESCE(SUM(a.qtd_movimento_estoque), 0) AS qty, ");
                lines.add("       COALESCE(CAST(SUM(a.val_movimento_estoque) as NUMERIC(15,2)), 0) AS total, ");
                lines.add("       (SELECT  ROUND(CAST(COALESCE(SUM(a.qtd_movimento_estoque * (POSITION('E' IN b.ind_tipo_movimento)  * 2 - 1)), 0) AS NUMERIC), 5) ");
                lines.add("        FROM tab_movimento_estoque a ");
                lines.add("        INNER JOIN tab_tipo_movimento_estoque b ON (b.cod_tipo_movimento = a.cod_tipo_movimento) ");
                lines.add("        WHERE 1 = 1 "); 
                if (!Strings.isEmpty(companyId)) {
                    lines.add("      AND a.cod_empresa IN ("+companyId+") ");
                }
                if (existeColunaIndArla) {
                    lines.add("        AND NOT EXISTS (SELECT 1 ");
                    lines.add("                        FROM tab_almoxarifado tt ");
                    lines.add("                        WHERE tt.cod_item_tanque = a.cod_item ");
                    lines.add("                          and tt.cod_empresa = a.cod_empresa ");
                    lines.add("                          AND (tt.ind_arla = 'N' or tt.ind_arla is null)) "); 
                }
                lines.add("        AND a.dta_movimento <= CURRENT_DATE) AS stock ");
                lines.add("FROM tab_movimento_estoque a ");
                lines.add("INNER JOIN tab_tipo_movimento_estoque b ON (a.cod_tipo_movimento = b.cod_tipo_movimento) ");
                lines.add("WHERE b.cod_tipo_movimento IN (2) "); // SOBRAS
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND a.cod_empresa IN ("+companyId+") ");
                }
                lines.add("AND a.dta_movimento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add(") ");
                lines.add("SELECT id, ");
                lines.add("	      total, ");
                lines.add("	      qty, ");
                lines.add("       CASE WHEN COALESCE(stock, 0) > 0 THEN ");
                lines.add("         CAST(((qty * 100) / stock) as NUMERIC(15,2)) ");
                lines.add("       ELSE 0 END AS marginRemainsPercent ");
                lines.add("FROM resultado ");
            }, MerchandiseRemainsDashEntity.class);
            dashboardEntity.setMerchandiseRemains(merchandiseRemains);
        }
        // One row per fuel item sold through PDV closings in the range: its quantity, its net
        // value, and its share of the total 'C' quantity.
        if (dash.contains("FUEL_GRAPHS")) {
            List<FuelGraphDashEntity> fuelGraphs = nativeFindAll(lines -> {
                lines.add("with resultado as ( ");
                lines.add("SELECT ff.des_item as description, ");
                lines.add("       COALESCE(CAST(SUM(bb.qtd_item) AS NUMERIC(15,2)), 0) as qty,  ");
                lines.add("	      COALESCE(CAST(SUM(bb.val_liquido) AS NUMERIC(15,2)), 0) as total, ");
                // totalAmount is a scalar subquery over all 'C' summary lines of the range and
                // companies. It has no tank test, so it is the same for every item row.
                lines.add("       (SELECT COALESCE(CAST(SUM(bb.qtd_item) AS NUMERIC(15,2)), 0) ");
                lines.add("        FROM tab_fechamento_caixa_pdv aa  ");
                lines.add("        JOIN tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
                lines.add("        JOIN tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
                lines.add("        JOIN tab_item ff ON(ff.cod_item = bb.cod_item) "); 
                lines.add("        JOIN tab_empresa kk ON (kk.cod_empresa = dd.cod_empresa) ");
                lines.add("        WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("        AND dd.cod_empresa IN ("+companyId+") ");
                }
                lines.add("        AND aa.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("        AND bb.ind_tipo_venda = 'C') as totalAmount ");
                lines.add("FROM tab_fechamento_caixa_pdv aa ");
                lines.add("JOIN tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
                lines.add("JOIN tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
                lines.add("JOIN tab_item ff ON(ff.cod_item = bb.cod_item) ");
                lines.add("JOIN tab_empresa kk ON (kk.cod_empresa = dd.cod_empresa) ");
                lines.add("WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND dd.cod_empresa IN ("+companyId+") ");
                }
                lines.add("AND aa.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("AND bb.ind_tipo_venda = 'C' ");
                // Keeps only 'C' lines whose item is the tank item of a non-arla storage row of
                // the PDV's company. Inside this subquery, aa names tab_almoxarifado and hides the
                // outer closing alias aa; the unqualified ind_arla resolves to it as well.
                if (existeColunaIndArla) {
                    lines.add(" and exists (select 1 from tab_almoxarifado aa ");
                    lines.add("   where (aa.ind_arla = 'N' or ind_arla is null) "); 
                    lines.add("     and aa.cod_empresa = dd.cod_empresa ");
                    lines.add("     and aa.cod_item_tanque = bb.cod_item) "); 
                }
                // GROUP BY 1 groups by description, so two items with the same description are
                // merged into one row.
                lines.add("GROUP BY 1 ");
                lines.add(") ");
                lines.add("SELECT description, ");
                lines.add("	      qty, ");
                lines.add("       total, ");
                // Share of quantity: items of 6000 and 4000 against a totalAmount of 10000 give
                // 60.00 and 40.00.
                lines.add("       CASE WHEN COALESCE(totalAmount, 0) > 0 THEN ");
                lines.add("         CAST((qty * 100) / totalAmount as numeric (15,2)) ");
                lines.add("       ELSE 0 END AS salePercent, ");
                // id numbers the rows in description order.
                lines.add("       ROW_NUMBER() OVER (ORDER BY description) as id ");
                lines.add("FROM resultado ");
            }, FuelGraphDashEntity.class);
            dashboardEntity.setFuelGraphs(fuelGraphs);
        }
        // Top five sellers by number of sales, built like the top-customer list but from seller
        // fields. The sources are a coupon's header seller, a differing seller set on individual
        // items, coupons with no seller at all, and invoice representatives.
        if (dash.contains("SELLERS_GRAPHS")) {
            List<SellersGraphDashEntity> sellerGraphs = nativeFindAll(lines -> {
                lines.add("WITH resultado AS ( ");
                lines.add("SELECT nom_pessoa_vendedor as name, ");
                lines.add("       qtd_item as qty, ");
                lines.add("       val_total as total, ");
                lines.add("       qtd_venda as qtySale, ");
                // The window spans every row of x, so each row carries the combined sale count of
                // the five sellers. Its ORDER BY does not change this, because the frame is
                // unbounded both ways.
                lines.add("       SUM(COALESCE(x.qtd_venda,0)) Over(order by x.qtd_venda ROWS BETWEEN UNBOUNDED PRECEDING AND UNBOUNDED FOLLOWING) as totalSale ");
                lines.add("FROM (SELECT t.nom_pessoa_vendedor, ");
                lines.add("             SUM(t.qtd_item) as qtd_item, "); 
                lines.add("             SUM(t.val_total) as val_total, "); 
                lines.add("             SUM(t.qtd_venda) as qtd_venda ");
                lines.add("      FROM (SELECT i.nom_pessoa AS nom_pessoa_vendedor, "); 
                lines.add("                   CASE WHEN COALESCE(SUM(c.qtd_item_convertido),0) = 0 THEN ");
                lines.add("                     COALESCE(SUM(c.qtd_item),0) ");
                lines.add("                   ELSE "); 
                lines.add("                     COALESCE(SUM(c.qtd_item_convertido),0) END AS qtd_item, ");
                lines.add("                   CAST(COUNT(DISTINCT b.seq_cupom) as integer) as qtd_venda, ");
                lines.add("                   SUM(c.val_total_item - c.val_desconto_rateado + c.val_acrescimo_rateado) AS val_total ");
                lines.add("            FROM tab_pdv d ");
                lines.add("            LEFT JOIN tab_fechamento_caixa_pdv a ON(d.cod_pdv = a.cod_pdv) ");
                lines.add("            LEFT JOIN tab_cupom_fiscal b ON(a.seq_fechamento = b.seq_fechamento) ");
                lines.add("            LEFT JOIN tab_item_cupom_fiscal c ON(c.seq_cupom = b.seq_cupom) ");
                lines.add("            LEFT JOIN tab_item f ON(f.cod_item = c.cod_item) ");
                lines.add("            LEFT JOIN tab_unidade h ON(h.cod_unidade = f.cod_unidade) ");
                lines.add("            LEFT JOIN tab_subgrupo_item sub on(sub.cod_subgrupo_item = f.cod_subgrupo_item) ");
                lines.add("            LEFT JOIN tab_pessoa i ON(i.cod_pessoa = b.cod_pessoa_vendedor) ");
                lines.add("            WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add(" AND d.cod_empresa IN ("+companyId+") ");
                }
                lines.add("            AND a.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("            AND b.ind_cancelado = 'N' ");
                lines.add("            AND c.ind_cancelado = 'N' ");
                // Items attributed to the header seller: the header names a seller, and the item
                // names none or the same one.
                lines.add("            AND b.cod_pessoa_vendedor IS NOT NULL ");
                lines.add("            AND ((c.cod_pessoa_vendedor IS NULL) OR (c.cod_pessoa_vendedor = b.cod_pessoa_vendedor)) ");
                lines.add("      	    GROUP BY 1 ");
                lines.add("            UNION ALL ");
                lines.add("            SELECT i.nom_pessoa AS nom_pessoa_vendedor, ");
                lines.add("                   CASE WHEN COALESCE(SUM(c.qtd_item_convertido),0) = 0 THEN ");
                lines.add("                     COALESCE(SUM(c.qtd_item),0) ");
                lines.add("                   ELSE "); 
                lines.add("                     COALESCE(SUM(c.qtd_item_convertido),0) END AS qtd_item, ");
                lines.add("                   CAST(COUNT(DISTINCT b.seq_cupom) as integer) as qtd_venda, ");
                lines.add("                   SUM(c.val_total_item - c.val_desconto_rateado + c.val_acrescimo_rateado) AS val_total ");
                lines.add("            FROM tab_pdv d ");
                lines.add("            LEFT JOIN tab_fechamento_caixa_pdv a ON(d.cod_pdv = a.cod_pdv) ");
                lines.add("            LEFT JOIN tab_cupom_fiscal b ON(a.seq_fechamento = b.seq_fechamento) ");
                lines.add("            LEFT JOIN tab_item_cupom_fiscal c ON(c.seq_cupom = b.seq_cupom) ");
                lines.add("            LEFT JOIN tab_item f ON(f.cod_item = c.cod_item) ");
                lines.add("            LEFT JOIN tab_unidade h ON(h.cod_unidade = f.cod_unidade) ");
                lines.add("            LEFT JOIN tab_subgrupo_item sub on(sub.cod_subgrupo_item = f.cod_subgrupo_item) ");
                lines.add("            LEFT JOIN tab_pessoa i ON(i.cod_pessoa = c.cod_pessoa_vendedor) ");
                lines.add("            WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND d.cod_empresa IN ("+companyId+") ");
                }
                lines.add("            AND a.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("            AND b.ind_cancelado = 'N' ");
                lines.add("            AND c.ind_cancelado = 'N' ");
                // Items whose own seller differs from the header, grouped by the item's seller.
                // COALESCE turns a missing header seller into 0, so the comparison is not null:
                // header null and item seller 7 give 0 <> 7, so the line counts for seller 7. A
                // coupon with header seller 5 and one item sold by seller 7 therefore adds one
                // sale to each.
                lines.add("            AND c.cod_pessoa_vendedor IS NOT NULL ");
                lines.add("            AND COALESCE(b.cod_pessoa_vendedor,0) <> c.cod_pessoa_vendedor ");
                lines.add("            GROUP BY i.nom_pessoa ");
                lines.add("            UNION ALL ");
                // Lines where neither the coupon nor the item names a seller are pooled under one
                // label.
                lines.add("            SELECT CAST('Sem vendedor definido' AS VARCHAR(60)) AS nom_pessoa_vendedor, ");
                lines.add("                   CASE WHEN COALESCE(SUM(c.qtd_item_convertido),0) = 0 THEN COALESCE(SUM(c.qtd_item),0) ");
                lines.add("                   ELSE COALESCE(SUM(c.qtd_item_convertido),0) END AS qtd_item, ");   
                lines.add("                   cast(count(distinct b.seq_cupom) as integer) as qtd_venda, ");
                lines.add("                   SUM(c.val_total_item - c.val_desconto_rateado + c.val_acrescimo_rateado) AS val_total ");
                lines.add("            FROM tab_pdv d ");
                lines.add("            LEFT JOIN tab_fechamento_caixa_pdv a ON(d.cod_pdv = a.cod_pdv) ");
                lines.add("            LEFT JOIN tab_cupom_fiscal b ON(a.seq_fechamento = b.seq_fechamento) ");
                lines.add("            LEFT JOIN tab_item_cupom_fiscal c ON(c.seq_cupom = b.seq_cupom) ");
                lines.add("            LEFT JOIN tab_item f ON(f.cod_item = c.cod_item) ");
                lines.add("            LEFT JOIN tab_unidade h ON(h.cod_unidade = f.cod_unidade) ");
                lines.add("            LEFT JOIN tab_subgrupo_item sub on(sub.cod_subgrupo_item = f.cod_subgrupo_item) ");
                lines.add("            WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND d.cod_empresa IN ("+companyId+") ");
                }
                lines.add("            AND a.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                lines.add("            AND b.ind_cancelado = 'N' ");
                lines.add("            AND c.ind_cancelado = 'N' ");
                lines.add("            AND b.cod_pessoa_vendedor IS NULL ");
                lines.add("            AND c.cod_pessoa_vendedor IS NULL ");
                lines.add("            GROUP BY nom_pessoa_vendedor ");
                lines.add("            UNION ALL ");
                // Invoice branch, with the same status, situation and nature-of-operation filters
                // as in the top-customer query, grouped by representative.
                lines.add("            SELECT c.nom_pessoa as nom_pessoa_vendedor, ");
                lines.add("                   CASE WHEN COALESCE(SUM(a.qtd_item_convertido),0) = 0 THEN COALESCE(SUM(a.qtd_item),0) ELSE COALESCE(SUM(a.qtd_item_convertido),0) END AS qtd_item, ");
                lines.add("                   cast(count(distinct b.seq_nota) as integer) as qtd_venda, ");
                lines.add("                   SUM(a.val_total_item) as val_total ");
                lines.add("            FROM tab_item_nfs a ");
                lines.add("            INNER JOIN tab_nota_fiscal_saida b ON (b.seq_nota = a.seq_nota) ");
                lines.add("            INNER JOIN tab_pessoa c ON (c.cod_pessoa = b.cod_pessoa_representante) ");
                lines.add("            INNER JOIN tab_item d ON (d.cod_item = a.cod_item) ");
                lines.add("            INNER JOIN tab_unidade e ON (e.cod_unidade = a.cod_unidade_venda) ");
                lines.add("            INNER JOIN tab_natureza_operacao f ON(f.cod_natureza_operacao = a.cod_natureza_operacao) ");
                lines.add("            INNER JOIN tab_modelo_documento_fiscal g ON (g.cod_modelo_documento = b.cod_modelo_documento AND g.cod_modelo_doc_anexo_7 <> '65') ");
                lines.add("            INNER JOIN tab_subgrupo_item sub on(sub.cod_subgrupo_item = d.cod_subgrupo_item) ");
                lines.add("            WHERE b.dta_emissao BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND b.cod_empresa IN ("+companyId+") ");
                }          
                lines.add("            AND b.ind_status <> 'C' ");
                lines.add("            AND COALESCE(b.cod_situacao_nfe,'') NOT IN('110','301','302') ");
                lines.add("            AND f.ind_gera_financeiro = 'S' ");
                lines.add("            AND f.ind_devolucao = 'N' ");
                lines.add("            AND ((f.ind_transferencia is null) OR (f.ind_transferencia <> 'S')) ");
                lines.add("            AND ((b.seq_turno IS NULL) AND (b.cod_pdv IS NULL)) ");
                lines.add("            GROUP BY 1 ");
                // Closes the union. t merges the rows per name, orders them by sale count and
                // keeps five.
                lines.add("            ORDER BY 2, 4) as t group by 1 order by qtd_venda DESC LIMIT 5");
                // x keeps one row per seller name, since each name is already unique after the
                // grouping in t.
                lines.add("	  ) as x GROUP BY nom_pessoa_vendedor, qtd_item, val_total, qtd_venda ");
                lines.add(") ");
                lines.add("SELECT name, ");
                lines.add("       qty, ");
                lines.add("       total, ");
                lines.add("       qtySale, ");
                // Share of the top five, qtySale * 100 / totalSale: 20 of 80 gives 25.00. A zero
                // or null total gives 0.
                lines.add("       CASE WHEN COALESCE(totalSale, 0) > 0 THEN ");
                lines.add("         CAST(((qtySale * 100) / totalSale) AS NUMERIC(15,2)) ");
                lines.add("       ELSE 0 END AS salePercent, ");
                // id numbers the rows in name order, not in ranking order.
                lines.add("       ROW_NUMBER() OVER (ORDER BY resultado.name) as id ");
                lines.add("FROM resultado ");
            }, SellersGraphDashEntity.class);
            dashboardEntity.setSellersGraphs(sellerGraphs);
        }
        // Fuel projection for dtaFinal's month: the realised quantity and value in the range, a
        // projected month quantity, and the realised share of that projection.
        if (dash.contains("PROJECTION_FUEL_SALE_GRAPH")) {
            ProjectionFuelSaleGraphDashEntity projectionFuelSaleGraph = nativeFind(lines -> {
                lines.add("with resultado as ( ");
                lines.add("SELECT xxx.qty_realizada, ");
                lines.add("	      xxx.total_realizado, ");
                // qtyProjection is the per-day rate times qtdDiasMes, spliced in as a number: a
                // rate of 2000 and a qtdDiasMes of 30 give 60000.00.
                lines.add("	      CAST(xxx.avgProjectionPerDay * "+qtdDiasMes+" AS NUMERIC(15, 2)) as qtyProjection ");
                lines.add("FROM (SELECT COALESCE(CAST(SUM(bb.qtd_item) AS NUMERIC(15, 3)), 0) as qty_realizada, ");
                lines.add("             COALESCE(CAST(SUM(bb.val_liquido) AS NUMERIC(15,2)), 0) as total_realizado, ");
                // The rate comes from the same month one year back, its quantity divided by its
                // day count, when that quantity is above zero. Otherwise it is the previous
                // month's quantity over that month's day count. 62000 sold over 31 days gives 2000
                // per day; if nothing was sold then, 58000 over 29 days also gives 2000.
                lines.add("             (SELECT CASE WHEN tt.qty > 0 THEN "); //ANO ANTERIOR
                lines.add("       	              CAST(tt.qty AS NUMERIC(15,3)) / "+qtdDiasMesAnoAnterior+" ");
                lines.add("                     ELSE ");
                lines.add("                       (SELECT COALESCE(CAST(SUM(bb.qtd_item) AS NUMERIC(15, 3)), 0) / "+qtdDiasMesAnterior+" as qty "); //MES ANTERIOR
                lines.add("                        FROM tab_fechamento_caixa_pdv aa ");
                lines.add("                        JOIN tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
                lines.add("                        JOIN tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
                lines.add("                        JOIN tab_item ff ON(ff.cod_item = bb.cod_item) ");
                lines.add("                        WHERE 1 = 1 ");                  
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND dd.cod_empresa IN ("+companyId+") ");
                }
                // The window bounds are LocalDate values, so they appear between the quotes in
                // year-month-day form.
                lines.add("                        AND aa.dta_fechamento BETWEEN ('"+inicioMesAnterior+"') AND ('"+finalMesAnterior+"') ");
                if (existeColunaIndArla) {
                    lines.add("                        and exists (select 1 from tab_almoxarifado ta ");
                    lines.add("                          where (ta.ind_arla = 'N' or ta.ind_arla is null) ");
                    lines.add("                            and ta.cod_empresa = dd.cod_empresa ");
                    lines.add("                            and ta.cod_item_tanque = bb.cod_item) ");
                }
                lines.add("                        AND bb.ind_tipo_venda = 'C') ");
                lines.add("                     END AS qtyProjection ");
                // tt is a one-row aggregate, so the CASE always has a row to test. COALESCE makes
                // an empty month give 0, which selects the fallback.
                lines.add("              FROM (SELECT COALESCE(CAST(SUM(bb.qtd_item) AS NUMERIC(15, 3)), 0) as qty ");
                lines.add("                    FROM tab_fechamento_caixa_pdv aa ");
                lines.add("                    JOIN tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
                lines.add("                    JOIN tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
                lines.add("                    JOIN tab_item ff ON(ff.cod_item = bb.cod_item) ");
                lines.add("                    WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND dd.cod_empresa IN ("+companyId+") ");
                }
                lines.add("                    AND aa.dta_fechamento BETWEEN ('"+inicioMesAnoAnterior+"') AND ('"+finalMesAnoAnterior+"') ");
                if (existeColunaIndArla) {
                    lines.add("                    and exists (select 1 from tab_almoxarifado ta ");
                    lines.add("                          where (ta.ind_arla = 'N' or ta.ind_arla is null) "); 
                    lines.add("                            and ta.cod_empresa = dd.cod_empresa ");
                    lines.add("                            and ta.cod_item_tanque = bb.cod_item) "); 
                }
                lines.add("                    AND bb.ind_tipo_venda = 'C') as tt) as avgProjectionPerDay "); // MES ANO ANTERIOR 
                lines.add("FROM tab_fechamento_caixa_pdv aa ");
                lines.add("JOIN tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
                lines.add("JOIN tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
                lines.add("JOIN tab_item ff ON(ff.cod_item = bb.cod_item) ");
                lines.add("WHERE 1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND dd.cod_empresa IN ("+companyId+") ");
                }
                lines.add("AND aa.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                // The realised quantity passes the same non-arla tank test as the two baselines,
                // so all three count the same kind of item.
                if (existeColunaIndArla) {
                    lines.add(" and exists (select 1 from tab_almoxarifado ta ");
                    lines.add("   where (ta.ind_arla = 'N' or ta.ind_arla is null) "); 
                    lines.add("     and ta.cod_empresa = dd.cod_empresa ");
                    lines.add("     and ta.cod_item_tanque = bb.cod_item) "); 
                }
                // xxx is one aggregate row, so resultado is one row as well.
                lines.add("AND bb.ind_tipo_venda = 'C') as xxx ");
                lines.add(") ");
                lines.add("select CAST(1 as INTEGER) as id, ");
                lines.add("       qty_realizada as qty, ");
                lines.add("	      total_realizado as total, ");
                lines.add("       qtyProjection as qtyProjection, ");
                // Realised share: 45000 against a projection of 60000 gives 75.00. A zero or null
                // projection gives 0.
                lines.add("       CASE WHEN COALESCE(qtyProjection, 0) > 0 THEN ");
                lines.add("         CAST(((qty_realizada * 100) / qtyProjection) AS NUMERIC(15,2)) ");
                lines.add("       ELSE 0 END AS hitTargetPercent "); 
                lines.add("from resultado ");
            }, ProjectionFuelSaleGraphDashEntity.class);
            dashboardEntity.setProjectionFuelSaleGraph(projectionFuelSaleGraph);
        }
        // Merchandise projection follows the same scheme as fuel, using summary lines of type 'P'.
        if (dash.contains("PROJECTION_MERCHANDISE_SALE_GRAPH")) {
            ProjectionMerchandiseSaleGraphDashEntity projectionMerchandiseSaleGraph = nativeFind(lines -> {
                lines.add("WITH resultado AS ( ");
                lines.add("  SELECT ");
                // xxx is a single aggregate row, so these sums restate its values with two
                // decimals, and the per-day rate is multiplied by qtdDiasMes.
                lines.add("    cast(sum(xxx.qty_realizada) as numeric(15,2)) as qty_realizada, ");
                lines.add("	   cast(sum(xxx.total_realizado) as numeric(15,2)) as total_realizado, ");
                lines.add("	   CAST(sum(xxx.avgProjectionPerDay) * "+qtdDiasMes+" AS NUMERIC(15, 2)) AS qtyProjection ");
                lines.add("  FROM ( ");
                lines.add("    SELECT ");
                lines.add("      COALESCE(CAST(SUM(bb.qtd_item) AS NUMERIC(15, 3)), 0) AS qty_realizada, ");
                lines.add("      COALESCE(CAST(SUM(bb.val_liquido) AS NUMERIC(15,2)), 0) AS total_realizado, ");
                lines.add("      (SELECT ");
                lines.add("        CASE WHEN COALESCE(tt.qty, 0) > 0 "); //ANO ANTERIOR
                // TRUNC drops the fraction of the per-day rate. 1000 units over 30 days gives 33,
                // so with a qtdDiasMes of 31 the projection is 1023 rather than 1033.33.
                lines.add("          THEN TRUNC(tt.qty / " + qtdDiasMesAnoAnterior + ") ");
                lines.add("          ELSE ( ");
                lines.add("            SELECT ");
                // The fallback divides by the previous month's day count and truncates the same
                // way.
                lines.add("              TRUNC(COALESCE(SUM(bb.qtd_item), 0) / " + qtdDiasMesAnterior + ") as qty "); //MES ANTERIOR
                lines.add("            FROM ");
                lines.add("              tab_fechamento_caixa_pdv aa ");
                lines.add("            JOIN ");
                lines.add("              tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
                lines.add("            JOIN ");
                lines.add("              tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
                lines.add("            JOIN ");
                lines.add("              tab_item ff ON(ff.cod_item = bb.cod_item) ");
                lines.add("            WHERE ");
                lines.add("              1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND dd.cod_empresa IN ("+companyId+") ");
                }
                lines.add("              AND aa.dta_fechamento BETWEEN ('" + inicioMesAnterior + "') AND ('" + finalMesAnterior + "') ");
                // The baselines count only type 'P' lines, with no arla test.
                lines.add("              AND bb.ind_tipo_venda = 'P') ");
                lines.add("        END AS qtyProjection ");
                lines.add("       FROM ");
                lines.add("         (SELECT ");
                lines.add("           COALESCE(CAST(SUM(bb.qtd_item) AS NUMERIC(15, 3)), 0) AS qty ");
                lines.add("          FROM tab_fechamento_caixa_pdv aa ");
                lines.add("          JOIN ");
                lines.add("            tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
                lines.add("          JOIN ");
                lines.add("            tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
                lines.add("          JOIN ");
                lines.add("            tab_item ff ON(ff.cod_item = bb.cod_item) ");
                lines.add("          WHERE ");
                lines.add("            1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND dd.cod_empresa IN ("+companyId+") ");
                }
                lines.add("          AND aa.dta_fechamento BETWEEN ('"+inicioMesAnoAnterior+"') AND ('"+finalMesAnoAnterior+"') "); 
                lines.add("          AND bb.ind_tipo_venda = 'P') AS tt) AS avgProjectionPerDay "); //MES ANO ANTERIOR
                lines.add("    FROM ");
                lines.add("      tab_fechamento_caixa_pdv aa ");
                lines.add("    JOIN ");
                lines.add("      tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
                lines.add("    JOIN ");
                lines.add("      tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
                lines.add("    JOIN ");
                lines.add("      tab_item ff ON(ff.cod_item = bb.cod_item) ");   
                lines.add("    WHERE ");
                lines.add("      1 = 1 ");
                if (!Strings.isEmpty(companyId)) {
                    lines.add("AND dd.cod_empresa IN ("+companyId+") ");
                }
                lines.add("      AND aa.dta_fechamento BETWEEN '"+Dates.toDate(dtaInicial,"dd-MM-yyyy")+"' AND '"+Dates.toDate(dtaFinal,"dd-MM-yyyy")+"' ");
                // Without the ind_arla column, only type 'P' lines count toward the realised
                // figures. With it, type 'C' lines of arla tank items of the PDV's company are
                // added too, matching how the consolidated query classes arla as merchandise.
                if (!existeColunaIndArla) {
                lines.add("      AND bb.ind_tipo_venda = 'P' ");
                } else {
                    lines.add("      AND ((bb.ind_tipo_venda = 'P') "); 
                    lines.add("        or (bb.ind_tipo_venda = 'C' ");
                    lines.add("        and exists (Select 1 from tab_almoxarifado ta ");
                    lines.add("          where ta.ind_arla = 'S' ");
                    lines.add("            and ta.cod_item_tanque = bb.cod_item ");
                    lines.add("            and ta.cod_empresa = dd.cod_empresa) "); //tanque de arla
                    lines.add("        ))");   
                }
                lines.add("    ) AS xxx ");  
                lines.add(") ");
                lines.add("SELECT ");
                lines.add("  CAST(1 AS INTEGER) AS id, ");
                lines.add("  qty_realizada AS qty, ");
                lines.add("	 total_realizado AS total, ");
                lines.add("  qtyProjection AS qtyProjection, ");
                // The same hit ratio as for fuel: 0 when the projection is zero or null.
                lines.add("  CASE WHEN COALESCE(qtyProjection, 0) > 0 ");
                lines.add("    THEN CAST(((qty_realizada * 100) / qtyProjection) AS NUMERIC(15,2)) ");
                lines.add("    ELSE 0 ");
                lines.add("  END AS hitTargetPercent ");
                lines.add("FROM ");
                lines.add("  resultado ");
            }, ProjectionMerchandiseSaleGraphDashEntity.class);
            dashboardEntity.setProjectionMerchandiseSaleGraph(projectionMerchandiseSaleGraph);
        }
        // Blocks that were not requested leave their parts unset on the returned entity.
        return dashboardEntity;
    }

    /**
     * Converts a BigDecimal to Double, keeping null as null, for the customer-graph fields.
     */
    private static Double toDouble(BigDecimal valor) {
        return valor == null ? null : valor.doubleValue();
    }

    /**
     * Returns the first row whose dash label equals the given key. It returns null when the list
     * is null or empty or has no row with that label. Null rows are skipped, and the key must be
     * non-null because equals is called on it.
     */
    private static DashboardResultRow getDash(List<DashboardResultRow> rows, String dash) {
        if (rows == null || rows.isEmpty()) {
            return null;
        }

        for (DashboardResultRow linha : rows) {
            if (linha != null && dash.equals(linha.dash)) {
                return linha;
            }
        }
        return null;
    }

    /**
     * Builds the consolidated SQL text. Only the arla expression varies, chosen from
     * existeColunaIndArla. Dates and the company list stay as the named parameters :DataInicio,
     * :DataFim, :CompanyEmpty and :CompanyID, which the caller must bind. The CTEs first narrow
     * storage rows, closings, invoices and coupons to the filters, then class each sale as fuel or
     * merchandise through the storage lists. The final UNION ALL emits seven rows labelled by
     * dash, each with the full column set, and fills the columns a label does not use with zero.
     */
    private String montarSqlDashConsolidado() {
        // almoxCombustivel lists the company and tank-item pairs of non-arla storage rows, and
        // almoxArla those of arla rows; without the column every row is non-arla, so almoxArla is
        // empty. An item counts as fuel only when it is a tank item of the same company as the
        // sale. notaFiscal keeps invoices with no PDV (null or 0), not marked as PDV-issued, and
        // outside some status and situation codes. Their nature of operation must generate
        // financial entries and must not be a transfer. fechamento carries the PDV's company, so
        // coupons are matched on both closing and company.
        return new StringBuilder()
            .append("WITH almoxarifado AS ( ")
            .append("    SELECT cod_almoxarifado, cod_item_tanque, cod_empresa, COALESCE(ind_tanque, 'N') AS tanque, " + (existeColunaIndArla ? "COALESCE(ind_arla, 'N')" : "'N'") + " AS arla ")
            .append("    FROM tab_almoxarifado ")
            .append("    WHERE (:CompanyEmpty = 0 OR cod_empresa = ANY(CAST(:CompanyID as INTEGER []))) ")
            .append("), ")
            .append("almoxCombustivel AS ( ")
            .append("    SELECT DISTINCT cod_empresa, cod_item_tanque ")
            .append("    FROM almoxarifado ")
            .append("    WHERE arla = 'N' ")
            .append("), ")
            .append("almoxArla AS ( ")
            .append("    SELECT DISTINCT cod_empresa, cod_item_tanque ")
            .append("    FROM almoxarifado ")
            .append("    WHERE arla = 'S' ")
            .append("), ")
            .append("fechamento AS ( ")
            .append("    SELECT a.seq_fechamento, a.dta_fechamento, a.cod_pdv, a.ind_status, a.val_diferenca_caixa, b.cod_empresa ")
            .append("    FROM tab_fechamento_caixa_pdv a ")
            .append("    INNER JOIN tab_pdv b ON (b.cod_pdv = a.cod_pdv) ")
            .append("    INNER JOIN tab_empresa c ON (c.cod_empresa = b.cod_empresa) ")
            .append("    WHERE (:CompanyEmpty = 0 OR b.cod_empresa = ANY(CAST(:CompanyID as INTEGER []))) ")
            .append("    AND a.dta_fechamento BETWEEN :DataInicio AND :DataFim ")
            .append("), ")
            .append("notaFiscal AS ( ")
            .append("    SELECT a.seq_nota, a.cod_empresa, a.dta_emissao, a.cod_pessoa_cliente, a.cod_pessoa_representante, a.ind_finalidade_nota, b.cod_item, b.qtd_item_convertido, b.qtd_item, b.val_bruto_item, b.val_total_item, c.ind_devolucao ")
            .append("    FROM tab_nota_fiscal_saida a ")
            .append("    INNER JOIN tab_item_nfs b ON (b.seq_nota = a.seq_nota) ")
            .append("    INNER JOIN tab_natureza_operacao c ON (c.cod_natureza_operacao = b.cod_natureza_operacao) ")
            .append("    WHERE (:CompanyEmpty = 0 OR a.cod_empresa = ANY(CAST(:CompanyID as INTEGER []))) ")
            .append("    AND a.dta_emissao BETWEEN :DataInicio AND :DataFim ")
            .append("    AND a.ind_status <> 'C' ")
            .append("    AND (a.cod_situacao_nfe IS NULL OR a.cod_situacao_nfe NOT IN ('101','110','301','302')) ")
            .append("    AND (a.ind_nfc_pdv IS NULL OR a.ind_nfc_pdv = 'N') ")
            .append("    AND (a.cod_pdv IS NULL OR a.cod_pdv = 0) ")
            .append("    AND c.ind_gera_financeiro = 'S' ")
            .append("    AND COALESCE(c.ind_transferencia, 'N') <> 'S' ")
            .append("), ")
            .append("cupomFiscal AS ( ")
            .append("    SELECT a.seq_cupom, a.seq_fechamento, a.cod_empresa, a.dta_cupom, a.cod_pessoa_cliente, a.cod_pessoa_vendedor, a.val_total_cupom, b.cod_cons_gas, b.cod_cons_ace, b.cod_cons_retail, b.cod_cons_hungry ")
            .append("    FROM tab_cupom_fiscal a ")
            .append("    INNER JOIN tab_empresa b ON (b.cod_empresa = a.cod_empresa) ")
            .append("    WHERE (:CompanyEmpty = 0 OR a.cod_empresa = ANY(CAST(:CompanyID as INTEGER []))) ")
            .append("    AND a.dta_cupom BETWEEN :DataInicio AND :DataFim ")
            .append("    AND a.ind_cancelado = 'N' ")
            .append("), ")
            .append("resumoVendaItem AS ( ")
            .append("    SELECT a.seq_fechamento, a.cod_empresa, a.dta_fechamento, b.cod_pessoa_vendedor, b.cod_item, b.qtd_item, b.val_liquido, b.ind_tipo_venda, b.cod_almoxarifado ")
            .append("    FROM fechamento a ")
            .append("    INNER JOIN tab_resumo_venda_item b ON (b.seq_fechamento = a.seq_fechamento) ")
            .append("    INNER JOIN tab_item c ON (c.cod_item = b.cod_item) ")
            .append("), ")
            .append("resultadoPdv AS ( ")
            .append("    SELECT ")
            .append("        CAST(COALESCE(SUM(a.val_liquido) FILTER (WHERE a.ind_tipo_venda = 'C' AND b.cod_item_tanque IS NOT NULL), 0) AS NUMERIC(15,2)) AS TotalComb, ")
            .append("        CAST(COALESCE(SUM(a.qtd_item) FILTER (WHERE a.ind_tipo_venda = 'C' AND b.cod_item_tanque IS NOT NULL), 0) AS NUMERIC(15,2)) AS QuantidadeComb, ")
            .append("        CAST(COALESCE(SUM(a.val_liquido) FILTER (WHERE (a.ind_tipo_venda = 'P') OR (a.ind_tipo_venda = 'C' AND c.cod_item_tanque IS NOT NULL)), 0) AS NUMERIC(15,2)) AS TotalMerc, ")
            .append("        CAST(COALESCE(SUM(a.qtd_item) FILTER (WHERE (a.ind_tipo_venda = 'P') OR (a.ind_tipo_venda = 'C' AND c.cod_item_tanque IS NOT NULL)), 0) AS NUMERIC(15,2)) AS QuantidadeMerc ")
            .append("    FROM resumoVendaItem a ")
            .append("    LEFT JOIN almoxCombustivel b ON (b.cod_item_tanque = a.cod_item AND b.cod_empresa = a.cod_empresa) ")
            .append("    LEFT JOIN almoxArla c ON (c.cod_item_tanque = a.cod_item AND c.cod_empresa = a.cod_empresa) ")
            .append("), ")
            .append("resultadoNfs AS ( ")
            .append("    SELECT ")
            .append("        CAST(COALESCE(SUM(a.val_bruto_item) FILTER (WHERE b.cod_item_tanque IS NOT NULL AND a.ind_finalidade_nota <> 'C'), 0) AS NUMERIC(15,2)) AS TotalComb, ")
            .append("        CAST(COALESCE(SUM(a.qtd_item_convertido) FILTER (WHERE b.cod_item_tanque IS NOT NULL AND a.ind_finalidade_nota <> 'C'), 0) AS NUMERIC(15,2)) AS QuantidadeComb, ")
            .append("        CAST(COALESCE(SUM(a.val_bruto_item) FILTER (WHERE b.cod_item_tanque IS NULL AND a.ind_finalidade_nota <> 'C'), 0) AS NUMERIC(15,2)) AS TotalMerc, ")
            .append("        CAST(COALESCE(SUM(a.qtd_item_convertido) FILTER (WHERE b.cod_item_tanque IS NULL AND a.ind_finalidade_nota <> 'C'), 0) AS NUMERIC(15,2)) AS QuantidadeMerc ")
            .append("    FROM notaFiscal a ")
            .append("    LEFT JOIN almoxCombustivel b ON (b.cod_item_tanque = a.cod_item AND b.cod_empresa = a.cod_empresa) ")
            .append("), ")
            .append("resultado AS ( ")
            .append("    SELECT CAST(1 AS INTEGER) AS id, CAST('FUEL' AS VARCHAR) AS classe, CAST(a.TotalComb + b.TotalComb AS NUMERIC(15,2)) AS total, CAST(a.QuantidadeComb + b.QuantidadeComb AS NUMERIC(15,2)) AS qty ")
            .append("    FROM resultadoPdv a CROSS JOIN resultadoNfs b ")
            .append("    UNION ALL ")
            .append("    SELECT CAST(1 AS INTEGER) AS id, CAST('MERCH' AS VARCHAR) AS classe, CAST(a.TotalMerc + b.TotalMerc AS NUMERIC(15,2)) AS total, CAST(a.QuantidadeMerc + b.QuantidadeMerc AS NUMERIC(15,2)) AS qty ")
            .append("    FROM resultadoPdv a CROSS JOIN resultadoNfs b ")
            .append("), ")
            .append("ticketCupom AS ( ")
            .append("    SELECT ")
            .append("        CAST(COALESCE(SUM(c.val_total_item) FILTER (WHERE d.cod_item_tanque IS NOT NULL), 0) AS NUMERIC(15,2)) AS TotalComb, ")
            .append("        COUNT(*) FILTER (WHERE d.cod_item_tanque IS NOT NULL) AS QuantidadeComb, ")
            .append("        CAST(COALESCE(SUM(c.val_total_item) FILTER (WHERE d.cod_item_tanque IS NULL), 0) AS NUMERIC(15,2)) AS TotalMerc, ")
            .append("        COUNT(*) FILTER (WHERE d.cod_item_tanque IS NULL) AS QuantidadeMerc ")
            .append("    FROM cupomFiscal a ")
            .append("    INNER JOIN fechamento b ON (b.seq_fechamento = a.seq_fechamento AND b.cod_empresa = a.cod_empresa) ")
            .append("    INNER JOIN tab_item_cupom_fiscal c ON (c.seq_cupom = a.seq_cupom AND c.ind_cancelado = 'N') ")
            .append("    LEFT JOIN almoxCombustivel d ON (d.cod_item_tanque = c.cod_item AND d.cod_empresa = a.cod_empresa) ")
            .append("), ")
            .append("ticketNfs AS ( ")
            .append("    SELECT ")
            .append("        CAST(COALESCE(SUM(a.val_total_item) FILTER (WHERE b.cod_item_tanque IS NOT NULL AND a.ind_finalidade_nota <> 'C'), 0) AS NUMERIC(15,2)) AS TotalComb, ")
            .append("        COUNT(*) FILTER (WHERE b.cod_item_tanque IS NOT NULL AND a.ind_finalidade_nota <> 'C') AS QuantidadeComb, ")
            .append("        CAST(COALESCE(SUM(a.val_total_item) FILTER (WHERE b.cod_item_tanque IS NULL AND a.ind_finalidade_nota <> 'C'), 0) AS NUMERIC(15,2)) AS TotalMerc, ")
            .append("        COUNT(*) FILTER (WHERE b.cod_item_tanque IS NULL AND a.ind_finalidade_nota <> 'C') AS QuantidadeMerc ")
            .append("    FROM notaFiscal a ")
            .append("    LEFT JOIN almoxCombustivel b ON (b.cod_item_tanque = a.cod_item AND b.cod_empresa = a.cod_empresa) ")
            .append("), ")
            .append("ticketAVG AS ( ")
            .append("    SELECT CAST(1 AS INTEGER) AS id, CAST('FUEL' AS VARCHAR) AS classe, CAST(a.TotalComb + b.TotalComb AS NUMERIC(15,2)) AS total, CAST(a.QuantidadeComb + b.QuantidadeComb AS NUMERIC(15,2)) AS qty ")
            .append("    FROM ticketCupom a CROSS JOIN ticketNfs b ")
            .append("    UNION ALL ")
            .append("    SELECT CAST(1 AS INTEGER) AS id, CAST('MERCH' AS VARCHAR) AS classe, CAST(a.TotalMerc + b.TotalMerc AS NUMERIC(15,2)) AS total, CAST(a.QuantidadeMerc + b.QuantidadeMerc AS NUMERIC(15,2)) AS qty ")
            .append("    FROM ticketCupom a CROSS JOIN ticketNfs b ")
            .append("), ")
            .append("custoTotal AS ( ")
            .append("    SELECT CAST(1 AS INTEGER) AS id, CASE WHEN d.cod_item_tanque IS NOT NULL THEN 'FUEL' ELSE 'MERCH' END AS classe, COALESCE(SUM(a.val_lancamento), 0) AS total_custo ")
            .append("    FROM tab_resultado a ")
            .append("    INNER JOIN tab_conta_resultado b ON (a.cod_conta_resultado = b.cod_conta_resultado) ")
            .append("    INNER JOIN tab_movimento_estoque c ON (c.seq_lancamento_resultado = a.seq_lancamento) ")
            .append("    LEFT JOIN almoxCombustivel d ON (d.cod_item_tanque = c.cod_item AND d.cod_empresa = c.cod_empresa) ")
            .append("    WHERE a.cod_conta_resultado IN (3) ")
            .append("    AND a.dta_lancamento BETWEEN :DataInicio AND :DataFim ")
            .append("    AND (:CompanyEmpty = 0 OR a.cod_empresa = ANY(CAST(:CompanyID as INTEGER []))) ")
            .append("    GROUP BY 1, 2 ")
            .append("), ")
            .append("saleCustomer AS ( ")
            .append("    SELECT CAST(1 as INTEGER) AS id, ")
            .append("           COUNT(*) FILTER (WHERE cod_pessoa_cliente IN (cod_cons_gas, cod_cons_ace, cod_cons_retail, cod_cons_hungry)) AS qty_unregistered, ")
            .append("           COUNT(*) FILTER (WHERE COALESCE(cod_pessoa_cliente NOT IN (cod_cons_gas, cod_cons_ace, cod_cons_retail, cod_cons_hungry), cod_pessoa_cliente IS NOT NULL)) AS qty_registered, ")
            .append("           COALESCE(SUM(val_total_cupom) FILTER (WHERE cod_pessoa_cliente IN (cod_cons_gas, cod_cons_ace, cod_cons_retail, cod_cons_hungry)), 0) AS total_unregistered, ")
            .append("           COALESCE(SUM(val_total_cupom) FILTER (WHERE COALESCE(cod_pessoa_cliente NOT IN (cod_cons_gas, cod_cons_ace, cod_cons_retail, cod_cons_hungry), cod_pessoa_cliente IS NOT NULL)), 0) AS total_registered ")
            .append("    FROM cupomFiscal ")
            .append(") ")
            .append("SELECT CAST('FUEL_SALE' AS VARCHAR) AS dash, a.id, a.qty, a.total, ")
            .append("       0 AS marginProfitPercent, 0 AS profitPerLiter, ")
            .append("       0 AS qty_registered, 0 AS qty_unregistered, ")
            .append("       0 AS total_registered, 0 AS total_unregistered, ")
            .append("       0 AS avg_registered, 0 AS avg_unregistered ")
            .append("FROM resultado a WHERE a.classe = 'FUEL' ")
            .append("UNION ALL ")
            .append("SELECT CAST('FUEL_PROFIT' AS VARCHAR) AS dash, a.id, 0 AS qty, ")
            .append("       CAST(COALESCE((a.total - COALESCE(b.total_custo,0)), 0) AS NUMERIC(15,2)) AS total, ")
            .append("       CASE WHEN a.total <> 0 THEN CAST((((a.total - COALESCE(b.total_custo,0)) / a.total) * 100) AS NUMERIC(15,2)) ELSE 0 END AS marginProfitPercent, ")
            .append("       CASE WHEN a.qty > 0 THEN CAST((a.total / a.qty) - (COALESCE(b.total_custo,0) / a.qty) AS NUMERIC(15,2)) ELSE 0 END AS profitPerLiter, ")
            .append("       0 AS qty_registered, 0 AS qty_unregistered, ")
            .append("       0 AS total_registered, 0 AS total_unregistered, ")
            .append("       0 AS avg_registered, 0 AS avg_unregistered ")
            .append("FROM resultado a LEFT JOIN custoTotal b ON (b.id = a.id AND b.classe = a.classe) WHERE a.classe = 'FUEL' ")
            .append("UNION ALL ")
            .append("SELECT CAST('MERCHANDISE_SALES' AS VARCHAR) AS dash, a.id, a.qty, a.total, ")
            .append("       0 AS marginProfitPercent, 0 AS profitPerLiter, ")
            .append("       0 AS qty_registered, 0 AS qty_unregistered, ")
            .append("       0 AS total_registered, 0 AS total_unregistered, ")
            .append("       0 AS avg_registered, 0 AS avg_unregistered ")
            .append("FROM resultado a WHERE a.classe = 'MERCH' ")
            .append("UNION ALL ")
            .append("SELECT CAST('MERCHANDISE_PROFIT' AS VARCHAR) AS dash, a.id, 0 AS qty, ")
            .append("       CAST(COALESCE((a.total - COALESCE(b.total_custo,0)), 0) AS NUMERIC(15,2)) AS total, ")
            .append("       CASE WHEN a.total <> 0 THEN CAST((((a.total - COALESCE(b.total_custo,0)) / a.total) * 100) AS NUMERIC(15,2)) ELSE 0 END AS marginProfitPercent, ")
            .append("       0 AS profitPerLiter, ")
            .append("       0 AS qty_registered, 0 AS qty_unregistered, ")
            .append("       0 AS total_registered, 0 AS total_unregistered, ")
            .append("       0 AS avg_registered, 0 AS avg_unregistered ")
            .append("FROM resultado a LEFT JOIN custoTotal b ON (b.id = a.id AND b.classe = a.classe) WHERE a.classe = 'MERCH' ")
            .append("UNION ALL ")
            .append("SELECT CAST('FUEL_TICKET_AVG' AS VARCHAR) AS dash, a.id, a.qty, ")
            .append("       CASE WHEN COALESCE(a.qty, 0) > 0 THEN CAST(a.total / a.qty AS NUMERIC(15,2)) ELSE 0 END AS total, ")
            .append("       0 AS marginProfitPercent, 0 AS profitPerLiter, ")
            .append("       0 AS qty_registered, 0 AS qty_unregistered, ")
            .append("       0 AS total_registered, 0 AS total_unregistered, ")
            .append("       0 AS avg_registered, 0 AS avg_unregistered ")
            .append("FROM ticketAVG a WHERE a.classe = 'FUEL' ")
            .append("UNION ALL ")
            .append("SELECT CAST('MERCHANDISE_TICKET_AVG' AS VARCHAR) AS dash, a.id, a.qty, ")
            .append("       CASE WHEN COALESCE(a.qty, 0) > 0 THEN CAST(a.total / a.qty AS NUMERIC(15,2)) ELSE 0 END AS total, ")
            .append("       0 AS marginProfitPercent, 0 AS profitPerLiter, ")
            .append("       0 AS qty_registered, 0 AS qty_unregistered, ")
            .append("       0 AS total_registered, 0 AS total_unregistered, ")
            .append("       0 AS avg_registered, 0 AS avg_unregistered ")
            .append("FROM ticketAVG a WHERE a.classe = 'MERCH' ")
            .append("UNION ALL ")
            .append("SELECT CAST('SALE_CUSTOMER_GRAPH' AS VARCHAR) AS dash, a.id, 0 AS qty, 0 AS total, ")
            .append("       0 AS marginProfitPercent, 0 AS profitPerLiter, ")
            .append("       a.qty_registered, a.qty_unregistered, a.total_registered, a.total_unregistered, ")
            .append("       CASE WHEN a.qty_registered > 0 THEN CAST(a.total_registered / a.qty_registered AS NUMERIC(15,2)) ELSE 0 END AS avg_registered, ")
            .append("       CASE WHEN a.qty_unregistered > 0 THEN CAST(a.total_unregistered / a.qty_unregistered AS NUMERIC(15,2)) ELSE 0 END AS avg_unregistered ")
            .append("FROM saleCustomer a ")
            .toString();
    }
}
