/*
 * Builds sales, fuel, income-statement and liquidity reports as native SQL text and maps each
 * result set onto its own entity class through the nativeFindAll, nativeFind, nativeFindValue and
 * executeNative helpers inherited from DataRepository. Most methods read string filters from a
 * map, such as companyId and date bounds in dd-MM-yyyy, and normalise id lists with toIdList. They
 * append each optional WHERE fragment only when its filter is present, so a missing filter widens
 * the result instead of failing. Parsed dates come back from Dates.toDate as LocalDate and are
 * concatenated in ISO yyyy-MM-dd form. Four reports stage rows in tmp_processamento under a
 * process number, read aggregates back and then delete those rows; the inventory position report
 * also computes its totals and ratios in Java.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.entity.CustomerSaleEntity;
import br.com.garvitix.domain.entity.FuelProjectionDetailEntity;
import br.com.garvitix.domain.entity.FuelProjectionDetailFuelsEntity;
import br.com.garvitix.domain.entity.FuelProjectionEntity;
import br.com.garvitix.domain.entity.FuelSummaryEntity;
import br.com.garvitix.domain.entity.FuelWeekdaySummaryEntity;
import br.com.garvitix.domain.entity.RubricEntity;
import br.com.garvitix.domain.entity.SaleDreEntity;
import br.com.garvitix.domain.entity.SaleGroupEntity;
import br.com.garvitix.domain.entity.SaleItemGroupComparePeriodEntity;
import br.com.garvitix.domain.entity.SaleItemGroupProfitEntity;
import br.com.garvitix.domain.entity.SaleProductProjectionDetailEntity;
import br.com.garvitix.domain.entity.SaleProductProjectionWeeklyEntity;
import br.com.garvitix.domain.entity.SaleTotalEntity;
import br.com.garvitix.domain.entity.venda.DetalheGrupoProdutoMaisVendidoEntity;
import br.com.garvitix.domain.entity.venda.DetalheProdutoNaoVendidoTrintaDiasEntity;
import br.com.garvitix.domain.entity.venda.DetalheVendaAgrupadoGrupoEntity;
import br.com.garvitix.domain.entity.venda.GrupoProdutoMaisVendidoEntity;
import br.com.garvitix.domain.entity.venda.ProdutoNaoVendidoTrintaDiasEntity;
import br.com.garvitix.domain.entity.venda.VendaAgrupadoGrupoEntity;
import br.com.garvitix.domain.entity.venda.VendaFormaPagtoEntity;
import br.com.garvitix.domain.model.inventoryPosition.InventoryPosition;
import br.com.garvitix.domain.model.inventoryPosition.Item;
import br.com.garvitix.domain.model.inventoryPosition.Rubric;
import br.com.garvitix.domain.model.inventoryPosition.RubricModel;
import br.com.garvitix.domain.model.inventoryPosition.Totalizer;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.mapper.RubricMapper;
import br.com.garvitix.utils.Dates;
import br.com.garvitix.utils.Lists;
import br.com.garvitix.utils.Strings;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Repository;

/**
 * Spring bean over DataRepository, typed to CustomerSaleEntity with Integer ids; the report
 * methods pass their own result class to each native query, so that typing only reflects how the
 * base class is constructed.
 */
@Repository
public class VendaRepository extends DataRepository<CustomerSaleEntity, Integer> {

    /**
     * Turns the filtered RubricModel lists into the Rubric objects that the inventory position
     * sections carry.
     */
    @Autowired
    private RubricMapper rubricMapper;

    /**
     * Used only by getSaleInventoryPosition, to list the companies for the request when no
     * companyId filter is given.
     */
    @Autowired
    private EmpresaRepository empresaRepository;

    /**
     * Hands the CustomerSaleEntity class to the base repository; apart from the two injected
     * collaborators, the repository keeps no state of its own.
     */
    public VendaRepository() {
        super(CustomerSaleEntity.class);
    }

    /**
     * Lists the people who bought in the period through either channel: a non-cancelled fiscal
     * coupon closed at a PDV, or a non-cancelled outgoing invoice whose operation nature generates
     * financials. Both EXISTS tests carry the same optional company, date, customer and class
     * filters, so a person who matches either one appears once, ordered by name.
     */
    public List<CustomerSaleEntity> getSaleCustomers(Map<String, String> filter) {

        // toIdList trims and reparses each id, so " 3, 07" becomes "3,7", and a non-numeric entry
        // throws NumberFormatException before any SQL is built; a null or empty value comes back
        // untouched and the filter is skipped.
        String companyId = toIdList(filter.getOrDefault("companyId", null));
        // Date bounds stay as dd-MM-yyyy strings until they are appended; Dates.toDate parses them
        // there, and its LocalDate result is written as ISO yyyy-MM-dd inside the quoted literal.
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);
        String customerId = toIdList(filter.getOrDefault("customerId", null));
        String classSearch = toIdList(filter.getOrDefault("classSearch", null));

        // nativeFindAll receives a lambda that appends the SQL piece by piece, together with the
        // class the rows are mapped to; the column aliases name the values that class receives.
        return nativeFindAll(query -> {
            query.add("SELECT a.cod_pessoa as id, ");
            query.add("\t      a.nom_pessoa as name, ");
            query.add("       a.num_cnpj_cpf as cpf, ");
            query.add("       a.des_logradouro as address, ");
            query.add("       a.des_complemento as addressComplement, ");
            query.add("       a.nom_bairro as neighborhood, ");
            query.add("       b.nom_cidade as city, ");
            query.add("       c.sgl_estado as state, ");
            query.add("       a.num_cep as zipCode ");
            query.add("FROM tab_pessoa a ");
            query.add("JOIN tab_cidade b ON (a.cod_cidade = b.cod_cidade) ");
            query.add("JOIN tab_estado c ON (b.cod_estado = c.cod_estado) ");
            // The parentheses span several added lines: this line opens three, the ")) or " line
            // closes two, the second EXISTS opens three more and ")))) " closes the rest. The
            // conditional filter lines sit inside each subquery before its closers, so a new
            // filter belongs in the same place.
            query.add("WHERE ((EXISTS(SELECT 1 ");
            query.add("\t\t  \t      FROM tab_fechamento_caixa_pdv aa ");
            query.add("\t\t\t      JOIN tab_cupom_fiscal bb ON(aa.seq_fechamento = bb.seq_fechamento) ");
            query.add("\t\t\t      JOIN tab_pdv dd ON(aa.cod_pdv = dd.cod_pdv) ");
            query.add("                 JOIN tab_empresa kk ON (dd.cod_empresa = kk.cod_empresa) ");
            query.add("                 LEFT JOIN tab_pessoa_cliente mm ON (bb.cod_pessoa_cliente = mm.cod_pessoa) ");
            query.add("                 LEFT JOIN tab_pessoa_cliente_empresa nn ON (mm.cod_pessoa = nn.cod_pessoa AND dd.cod_empresa = nn.cod_empresa) ");
            query.add("                 LEFT JOIN tab_classe_cliente oo ON (nn.cod_classe_cliente = oo.cod_classe_cliente) ");
            query.add("                WHERE bb.cod_pessoa_cliente = a.cod_pessoa ");
            query.add("                  AND bb.ind_cancelado = 'N' ");
            // In the coupon branch the company is the one that owns the PDV which closed the
            // register; in the invoice branch it is the invoice's own company column.
            if ( !Strings.isEmpty( companyId ) ) query.add("AND kk.cod_empresa in (" + companyId + ") ");
            // The date test is added only when both bounds are present; a single bound is ignored
            // and the branch is unbounded in time. This branch tests the cash-closing date, while
            // the invoice branch tests the emission date.
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("AND aa.dta_fechamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
            if ( !Strings.isEmpty( customerId ) ) query.add("AND bb.cod_pessoa_cliente IN (" + customerId + ") ");
            // The class tables are LEFT JOINed, but an IN test rejects null, so once classSearch
            // is given only customers with a class row for that company can match.
            if ( !Strings.isEmpty( classSearch ) ) query.add("AND oo.cod_classe_cliente IN (" + classSearch + ") ");
            query.add(")) or ");
            query.add("      ((EXISTS(SELECT 1 ");
            query.add("\t\t  \t      FROM tab_nota_fiscal_saida aa ");
            query.add("\t\t\t      JOIN tab_pre_venda bb on bb.seq_pre_venda = aa.seq_pre_venda ");
            query.add("\t\t\t      JOIN tab_natureza_operacao cc on cc.cod_natureza_operacao = aa.cod_natureza_operacao ");
            query.add("                 LEFT JOIN tab_pessoa_cliente dd ON (aa.cod_pessoa_cliente = dd.cod_pessoa) ");
            query.add("                 LEFT JOIN tab_pessoa_cliente_empresa ee ON (dd.cod_pessoa = ee.cod_pessoa AND aa.cod_empresa = ee.cod_empresa) ");
            query.add("                 LEFT JOIN tab_classe_cliente ff ON (ee.cod_classe_cliente = ff.cod_classe_cliente) ");
            query.add("                WHERE aa.cod_pessoa_cliente = a.cod_pessoa ");
            // Invoices whose status is 'C' are left out, and the next condition keeps only
            // operation natures flagged ind_gera_financeiro = 'S'.
            query.add("                  AND aa.ind_status <> 'C' ");
            query.add("                  and cc.ind_gera_financeiro = 'S' ");
            if ( !Strings.isEmpty( companyId ) ) query.add("AND aa.cod_empresa in (" + companyId + ") ");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("AND aa.dta_emissao BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
            if ( !Strings.isEmpty( customerId ) ) query.add("AND aa.cod_pessoa_cliente IN (" + customerId + ") ");
            if ( !Strings.isEmpty( classSearch ) ) query.add("AND ff.cod_classe_cliente IN (" + classSearch + ") ");
            query.add(")))) ");
            // Rows come out in name order; the inner joins to city and state drop any person
            // without a matching city or state row.
            query.add("ORDER BY a.nom_pessoa ");
        }, CustomerSaleEntity.class);
    }

    /**
     * Returns one row per sale date and item subgroup, merging PDV coupon items with invoice items
     * and giving quantity, value, margin amount and margin percent. Cost is computed per item in
     * the inner query and only summed in the outer one.
     */
    public List<SaleGroupEntity> getSaleGroup(Map<String, String> filter) {

        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);
        String companyId = toIdList(filter.getOrDefault("companyId", null));
        String customerId = toIdList(filter.getOrDefault("customerId", null));
        // This report reads the class filter from the key classId, while getSaleCustomers reads
        // the same kind of filter from classSearch.
        String classId = toIdList(filter.getOrDefault("classId", null));

        return nativeFindAll(query -> {
            // The CTE resultado holds per-item rows from both sources; the outer query regroups
            // them by date and subgroup, so coupon and invoice value and cost add together.
            query.add("with resultado as ( ");
            query.add("\tSELECT b.dta_cupom as saleDate, ");
            query.add("\t\t   p.des_subgrupo_item as categoryName, ");
            query.add("\t\t   c.cod_item as cod_item, ");
            query.add("\t\t   COALESCE(CAST(SUM(c.qtd_item) AS NUMERIC(15, 3)), 0) as qty, ");
            // Net line value is the item total minus the prorated discount plus the prorated
            // surcharge: 100.00 with a 5.00 discount and a 2.00 surcharge gives 97.00.
            query.add("  \t\t   COALESCE(CAST(SUM(c.val_total_item - c.val_desconto_rateado + c.val_acrescimo_rateado) AS NUMERIC(15,2)), 0) AS total, ");
            // Cost is the summed quantity times the average unit cost that
            // sp_obtem_custo_medio_item returns for the coupon's company, item and date. For
            // example, 10 units at 4.50 give 45.00, and a null result from the function becomes 0.
            query.add("\t\t   COALESCE(SUM(c.qtd_item) * sp_obtem_custo_medio_item(b.cod_empresa, 0, c.cod_item, b.dta_cupom, 1), 0) as custo ");
            query.add("\tFROM tab_fechamento_caixa_pdv a ");
            query.add("\tJOIN tab_cupom_fiscal b ON(b.seq_fechamento = a.seq_fechamento) ");
            query.add("\tJOIN tab_item_cupom_fiscal c ON(c.seq_cupom = b.seq_cupom) ");
            query.add("\tJOIN tab_pdv d ON(d.cod_pdv = a.cod_pdv) ");
            // This is an inner join, so coupons whose cod_pessoa_cliente has no tab_pessoa row,
            // including coupons without a customer, are not counted.
            query.add("\tJOIN tab_pessoa e ON(e.cod_pessoa = b.cod_pessoa_cliente) ");
            query.add("\tJOIN tab_item f ON(f.cod_item = c.cod_item) ");
            query.add("\tJOIN tab_empresa k ON (k.cod_empresa = d.cod_empresa) ");
            query.add("\tLEFT JOIN tab_pessoa_cliente m ON (e.cod_pessoa = m.cod_pessoa) ");
            query.add("\tLEFT JOIN tab_pessoa_cliente_empresa n ON (n.cod_pessoa = m.cod_pessoa AND d.cod_empresa = n.cod_empresa) ");
            query.add("\tLEFT JOIN tab_classe_cliente o ON (o.cod_classe_cliente = n.cod_classe_cliente) ");
            query.add("\tJOIN tab_subgrupo_item p ON (p.cod_subgrupo_item = f.cod_subgrupo_item) ");
            query.add("\tJOIN tab_item_empresa q ON (q.cod_item = f.cod_item AND k.cod_empresa = q.cod_empresa) ");
            // WHERE TRUE lets each optional condition below start with AND, whatever combination
            // of filters is present.
            query.add("\tWHERE TRUE ");
            if ( !Strings.isEmpty( companyId ) ) query.add("\t  AND k.cod_empresa in (" + companyId + ") ");
            // The range is tested on the cash-closing date, but rows are grouped under the coupon
            // date, so the saleDate in the output is the coupon date even though selection uses
            // the closing date.
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("\t  AND a.dta_fechamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
            if ( !Strings.isEmpty( customerId ) ) query.add("\t  AND e.cod_pessoa in (" + customerId + ") ");
            if ( !Strings.isEmpty( classId ) ) query.add("\t  AND o.cod_classe_cliente IN (" + classId + ") ");
            query.add("\t  AND b.ind_cancelado = 'N' ");
            query.add("\t  AND c.ind_cancelado = 'N' ");
            // b.cod_empresa and b.dta_cupom are grouping keys because the cost function takes them
            // as plain arguments outside any aggregate; without them the statement would not be a
            // valid grouped query.
            query.add("\tGROUP BY b.dta_cupom, p.des_subgrupo_item, b.cod_empresa, c.cod_item,b.dta_cupom, q.val_preco_reposicao ");
            // The invoice branch mirrors the coupon columns so that UNION ALL lines them up by
            // position: date, subgroup, item, quantity, value, cost.
            query.add("UNION ALL ");
            query.add("\tSELECT ");
            query.add("\t\t   a.dta_emissao as saleDate, ");
            query.add("\t\t   p.des_subgrupo_item as categoryName, ");
            query.add("\t\t   d.cod_item, ");
            query.add("\t\t   COALESCE(CAST(SUM(d.qtd_item_convertido) AS NUMERIC(15, 3)), 0) as qty, ");
            query.add("\t\t   COALESCE(CAST(SUM(d.val_total_item) AS NUMERIC(15,2)), 0) AS total, ");
            // For invoices, the cost uses the converted quantity and the emission date instead of
            // the coupon quantity and coupon date.
            query.add("\t\t   COALESCE(SUM(d.qtd_item_convertido) * sp_obtem_custo_medio_item(a.cod_empresa, 0, d.cod_item, a.dta_emissao, 1), 0) as custo ");
            query.add("\tFROM tab_nota_fiscal_saida a ");
            // The inner join to tab_pre_venda keeps only invoices linked to a pre-sale. The
            // operation nature is joined twice: as c for the financial flag and as q for the
            // stock-movement type test below.
            query.add("\tINNER JOIN tab_pre_venda b ON (b.seq_pre_venda = a.seq_pre_venda) ");
            query.add("\tINNER JOIN tab_natureza_operacao c ON (c.cod_natureza_operacao = a.cod_natureza_operacao) ");
            query.add("\tINNER JOIN tab_item_nfs d ON (d.seq_nota = a.seq_nota) ");
            query.add("\tINNER JOIN tab_item e ON (e.cod_item = d.cod_item) ");
            query.add("\tLEFT JOIN tab_pessoa_cliente m ON (m.cod_pessoa = a.cod_pessoa_cliente) ");
            query.add("\tLEFT JOIN tab_pessoa_cliente_empresa n ON (n.cod_pessoa = m.cod_pessoa AND a.cod_empresa = n.cod_empresa) ");
            query.add("\tLEFT JOIN tab_classe_cliente o ON (o.cod_classe_cliente = n.cod_classe_cliente) ");
            query.add("\tJOIN tab_subgrupo_item p ON (p.cod_subgrupo_item = e.cod_subgrupo_item) ");
            query.add("\tJOIN tab_natureza_operacao q ON (q.cod_natureza_operacao = a.cod_natureza_operacao) ");
            query.add("\tWHERE TRUE ");
            if ( !Strings.isEmpty( companyId ) ) query.add("\t  AND a.cod_empresa in (" + companyId + ") ");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("\t  AND a.dta_emissao BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
            if ( !Strings.isEmpty( customerId ) ) query.add("\t  AND a.cod_pessoa_cliente in (" + customerId + ") ");
            if ( !Strings.isEmpty( classId ) ) query.add("\t  AND o.cod_classe_cliente IN (" + classId + ") ");
            query.add("\t  AND c.ind_gera_financeiro = 'S' ");
            query.add("\t  AND a.ind_status <> 'C' ");
            query.add("\t  AND q.cod_tipo_movimento_estoque = 15 ");
            // The company is grouped here for the same reason as in the coupon branch: it feeds
            // the cost function outside an aggregate.
            query.add("\tGROUP BY 1,2,3, a.cod_empresa ");
            query.add("\tORDER BY 1,2 ");
            query.add(") ");
            // to_char turns the date into a dd-MM-yyyy string for the entity; grouping still
            // happens on the underlying date value and the subgroup.
            query.add("\tselect to_char(saleDate, 'dd-MM-yyyy') as saleDate, ");
            query.add("\t\t   categoryName, ");
            query.add("\t       sum(qty) AS qty, ");
            query.add("\t       sum(total) AS total, ");
            // marginValue is value minus cost over both sources; 150.00 sold against a cost of
            // 100.00 gives 50.00.
            query.add("\t       CAST((sum(total) - sum(custo)) AS NUMERIC(15,2)) AS marginValue, ");
            // marginPercent is a markup over cost, (total / cost - 1) * 100, so 150 over 100 gives
            // 50.00. A cost of zero or below yields 0 instead of a division.
            query.add("\t       CASE WHEN (SUM(custo) <= 0) THEN ");
            query.add("\t         0 ");
            query.add("          ELSE ");
            query.add("            CAST(((sum(total) / sum(custo) -1) * 100) AS NUMERIC(15,2)) END AS marginPercent, ");
            // The id is a row number ordered by date alone, which gives each row a unique key for
            // the entity; the order among subgroups of the same date is not fixed.
            query.add("\t       ROW_NUMBER() OVER (ORDER BY saleDate) as id ");
            query.add("\tFROM resultado ");
            query.add("\tGROUP BY saleDate,2 ");
        }, SaleGroupEntity.class);
    }

    /**
     * Puts two date ranges side by side per item subgroup for PDV coupon sales. Each UNION ALL
     * branch fills its own quantity and value pair and zeros the other, and the outer sum per
     * category merges them: a subgroup with 10 units in the first range and 4 in the second ends
     * as one row with qty 10 and qty2 4.
     */
    public List<SaleItemGroupComparePeriodEntity> getSaleItemGroupComparePeriod(Map<String, String> filter) {

        String companyId = toIdList(filter.getOrDefault("companyId", null));
        // Each range is applied only when both of its bounds are present; a missing pair leaves
        // that branch unbounded in time.
        String firstInitialDate = filter.getOrDefault("firstInitialDate", null);
        String firstFinalDate = filter.getOrDefault("firstFinalDate", null);
        String secondInitialDate = filter.getOrDefault("secondInitialDate", null);
        String secondFinalDate = filter.getOrDefault("secondFinalDate", null);

        return nativeFindAll(query -> {
            query.add("with resultado as ( ");
            query.add("SELECT p.des_subgrupo_item as categoryName, ");
            query.add("       COALESCE(CAST(SUM(c.qtd_item) AS NUMERIC(15, 3)), 0) as qty, ");
            query.add("       COALESCE(CAST(SUM(c.val_total_item - c.val_desconto_rateado + c.val_acrescimo_rateado) AS NUMERIC(15,2)), 0) AS total, ");
            // Literal zeros hold the second range's columns so both branches have the same shape
            // for UNION ALL.
            query.add("       0 as qty2, ");
            query.add("       0 AS total2 ");
            query.add("FROM tab_fechamento_caixa_pdv a ");
            query.add("JOIN tab_cupom_fiscal b ON(b.seq_fechamento = a.seq_fechamento) ");
            query.add("JOIN tab_item_cupom_fiscal c ON(c.seq_cupom = b.seq_cupom) ");
            query.add("JOIN tab_pdv d ON(d.cod_pdv = a.cod_pdv) ");
            query.add("JOIN tab_pessoa e ON(e.cod_pessoa = b.cod_pessoa_cliente) ");
            query.add("JOIN tab_item f ON(f.cod_item = c.cod_item) ");
            query.add("JOIN tab_empresa k ON (k.cod_empresa = d.cod_empresa) ");
            query.add("LEFT JOIN tab_pessoa_cliente m ON (e.cod_pessoa = m.cod_pessoa) ");
            query.add("LEFT JOIN tab_pessoa_cliente_empresa n ON (n.cod_pessoa = m.cod_pessoa AND d.cod_empresa = n.cod_empresa) ");
            query.add("LEFT JOIN tab_classe_cliente o ON (o.cod_classe_cliente = n.cod_classe_cliente) ");
            query.add("JOIN tab_subgrupo_item p ON (p.cod_subgrupo_item = f.cod_subgrupo_item) ");
            query.add("JOIN tab_item_empresa q ON (q.cod_item = f.cod_item AND k.cod_empresa = q.cod_empresa) ");
            query.add(" WHERE 1 = 1 ");
            if ( !Strings.isEmpty( companyId ) ) query.add("\t  AND k.cod_empresa in (" + companyId + ") ");
            // This report filters on the coupon date b.dta_cupom, not on the cash-closing date
            // that getSaleGroup uses.
            if ( !Strings.isEmpty( firstInitialDate ) && !Strings.isEmpty( firstFinalDate ) ) query.add("\t  AND b.dta_cupom BETWEEN '" + Dates.toDate(firstInitialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(firstFinalDate, "dd-MM-yyyy") + "' ");
            query.add("        AND b.ind_cancelado = 'N' ");
            query.add("        AND c.ind_cancelado = 'N' ");
            // Columns 4 and 5 are the constant zeros, so this branch effectively groups by
            // subgroup name.
            query.add(" group by 1,4,5 ");
            query.add("union all ");
            query.add("SELECT p.des_subgrupo_item as categoryName, ");
            query.add("       0 as qty, ");
            query.add("       0 as total, ");
            query.add("       COALESCE(CAST(SUM(c.qtd_item) AS NUMERIC(15, 3)), 0) as qty2, ");
            query.add("       COALESCE(CAST(SUM(c.val_total_item - c.val_desconto_rateado + c.val_acrescimo_rateado) AS NUMERIC(15,2)), 0) AS total2 ");
            query.add("      FROM tab_fechamento_caixa_pdv a ");
            query.add("      JOIN tab_cupom_fiscal b ON(b.seq_fechamento = a.seq_fechamento) ");
            query.add("      JOIN tab_item_cupom_fiscal c ON(c.seq_cupom = b.seq_cupom) ");
            query.add("      JOIN tab_pdv d ON(d.cod_pdv = a.cod_pdv) ");
            query.add("      JOIN tab_pessoa e ON(e.cod_pessoa = b.cod_pessoa_cliente) ");
            query.add("      JOIN tab_item f ON(f.cod_item = c.cod_item) ");
            query.add("      JOIN tab_empresa k ON (k.cod_empresa = d.cod_empresa) ");
            query.add("      LEFT JOIN tab_pessoa_cliente m ON (e.cod_pessoa = m.cod_pessoa) ");
            query.add("      LEFT JOIN tab_pessoa_cliente_empresa n ON (n.cod_pessoa = m.cod_pessoa AND d.cod_empresa = n.cod_empresa) ");
            query.add("      LEFT JOIN tab_classe_cliente o ON (o.cod_classe_cliente = n.cod_classe_cliente) ");
            query.add("      JOIN tab_subgrupo_item p ON (p.cod_subgrupo_item = f.cod_subgrupo_item) ");
            query.add("      JOIN tab_item_empresa q ON (q.cod_item = f.cod_item AND k.cod_empresa = q.cod_empresa) ");
            query.add("WHERE 1 = 1 ");
            if ( !Strings.isEmpty( companyId ) ) query.add("\t  AND k.cod_empresa in (" + companyId + ") ");
            if ( !Strings.isEmpty( secondInitialDate ) && !Strings.isEmpty( secondFinalDate ) ) query.add("\t  AND b.dta_cupom BETWEEN '" + Dates.toDate(secondInitialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(secondFinalDate, "dd-MM-yyyy") + "' ");
            query.add("  AND b.ind_cancelado = 'N' ");
            query.add("  AND c.ind_cancelado = 'N' ");
            // Here columns 2 and 3 are the constant zeros, so this branch also groups by subgroup
            // name only.
            query.add("GROUP BY p.des_subgrupo_item, 2,3) ");
            query.add("select categoryName, ");
            query.add("       sum(qty) as qty, ");
            query.add("       sum(total) as total, ");
            query.add("       sum(qty2) as qty2, ");
            query.add("       sum(total2) as total2, ");
            // A subgroup sold in only one range still appears, with zeros on the other side; the
            // id is a row number in category-name order.
            query.add("       ROW_NUMBER() OVER (ORDER BY categoryName) as id ");
            query.add("from resultado ");
            query.add("group by 1 ");
        }, SaleItemGroupComparePeriodEntity.class);
    }

    /**
     * Builds a grid of days from initialDate to finalDate. For each day it returns running totals
     * of actual 'C' sales and running totals of a projected daily average taken from the 40 days
     * before initialDate, so the actual and projected cumulative curves line up day by day.
     */
    public List<FuelProjectionEntity> getFuelProjection(Map<String, String> filter) {

        String companyId = toIdList(filter.getOrDefault("companyId", null));
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);

        return nativeFindAll(query -> {
             query.add("SELECT dias.dias as date, ");
             // A day with no sales joins to a null row and adds 0, so the running total carries
             // forward unchanged across it.
             query.add("\t      SUM(COALESCE(t.qty,0)) OVER (ORDER BY dias.dias ASC ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW) AS qty, ");
             // The scalar subquery does not depend on the day, so the running sum adds the same
             // average on every row: with 2,000 sold in the window the average is 50, and day 3
             // shows 150.
             query.add("       SUM((SELECT COALESCE(CAST(SUM(bb.qtd_item) AS NUMERIC(15, 3)), 0) / 40 ");
             query.add("            FROM tab_fechamento_caixa_pdv aa ");
             query.add("            JOIN tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
             query.add("            JOIN tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
             query.add("            JOIN tab_item ff ON(ff.cod_item = bb.cod_item) ");
             query.add("            JOIN tab_empresa kk ON (kk.cod_empresa = dd.cod_empresa) ");
             query.add("            WHERE 1 = 1 ");
             if ( !Strings.isEmpty( companyId ) ) query.add("\t       AND dd.cod_empresa in (" + companyId + ") ");
             // The window bounds are added only when initialDate is present; without them the
             // subquery sums every matching closing and still divides by 40.
             if ( !Strings.isEmpty( initialDate ) ) query.add("            AND aa.dta_fechamento BETWEEN (CAST('" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AS DATE) - 40) AND ");
             if ( !Strings.isEmpty( initialDate ) ) query.add("                                          (CAST('" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AS DATE) -  1) ");
             query.add("            AND bb.ind_tipo_venda = 'C')) OVER (ORDER BY dias.dias ASC ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW ) AS projectionQtyPerDay, ");
             query.add("       SUM(COALESCE(t.total, 0)) OVER (ORDER BY dias.dias ASC ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW) AS total, ");
             query.add("       SUM((SELECT COALESCE(CAST(SUM(bb.val_liquido) AS NUMERIC(15,2)), 0) / 40 ");
             query.add("            FROM tab_fechamento_caixa_pdv aa ");
             query.add("            JOIN tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
             query.add("            JOIN tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
             query.add("            JOIN tab_item ff ON(ff.cod_item = bb.cod_item) ");
             query.add("            JOIN tab_empresa kk ON (kk.cod_empresa = dd.cod_empresa) ");
             query.add("            WHERE 1 = 1 ");
             if ( !Strings.isEmpty( companyId ) ) query.add("\t  AND dd.cod_empresa in (" + companyId + ") ");
             if ( !Strings.isEmpty( initialDate ) ) query.add("            AND aa.dta_fechamento BETWEEN (CAST('" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AS DATE) - 40) AND ");
             if ( !Strings.isEmpty( initialDate ) ) query.add("                                          (CAST('" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AS DATE) -  1) ");
             query.add("            AND bb.ind_tipo_venda = 'C')) OVER (ORDER BY dias.dias ASC ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW ) as projectionTotalPerDay, ");
             query.add("       ROW_NUMBER() OVER (ORDER BY dias.dias) as id ");
             query.add("FROM (SELECT CAST(dias AS date) dias ");
             // generate_series yields one timestamp per day with both ends included, and the cast
             // to date lets it equal dta_fechamento in the join. This line uses both dates with no
             // presence check, so the report needs both of them.
             query.add("\t     FROM generate_series('" + Dates.toDate(initialDate, "dd-MM-yyyy") + "', '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "', INTERVAL '1 day') AS dias) as dias ");
             query.add("LEFT JOIN (SELECT aa.dta_fechamento, ");
             query.add("           COALESCE(CAST(SUM(bb.qtd_item) AS NUMERIC(15, 3)), 0) as qty, ");
             query.add("           COALESCE(CAST(SUM(bb.val_liquido) AS NUMERIC(15,2)), 0) AS total ");
             query.add("           FROM tab_fechamento_caixa_pdv aa ");
             query.add("           JOIN tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
             query.add("           JOIN tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
             query.add("           JOIN tab_item ff ON(ff.cod_item = bb.cod_item) ");
             query.add("           JOIN tab_empresa kk ON (kk.cod_empresa = dd.cod_empresa) ");
             query.add("           WHERE 1 = 1 ");
             if ( !Strings.isEmpty( companyId ) ) query.add("         AND dd.cod_empresa IN (" + companyId + ") ");
             if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("           AND aa.dta_fechamento between '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' and '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
             query.add("           GROUP BY 1 ");
             // The LEFT JOIN keeps every generated day; t has at most one row per closing date
             // because its inner query groups by date.
             query.add("           ORDER BY 1) AS t ON (t.dta_fechamento = dias.dias) ");
             query.add("ORDER BY 1 ");
        }, FuelProjectionEntity.class);
    }

    /**
     * Summarises 'C' sales per company and item description: units, revenue, cost from the linked
     * stock movement, average price and average cost per unit, gross profit, margins and share of
     * units. When both dates are given it also adds a comparison revenue, taken from the same
     * dates a year earlier or, if that is zero, from the window just before the requested one.
     */
    public List<FuelSummaryEntity> getFuelSummary(Map<String, String> filter) {
        String companyId = toIdList(filter.getOrDefault("companyId", null));
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);

        // Dates are parsed and reformatted with the same pattern, so the derived periods can go
        // back through Dates.toDate just like the dates the caller supplied.
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        LocalDate start = null;
        LocalDate end = null;
        // Both bounds are needed to derive the comparison periods; if either is missing they stay
        // null and the comparison column is emitted as NULL.
        if (!Strings.isEmpty(initialDate) && !Strings.isEmpty(finalDate)) {
            start = LocalDate.parse(initialDate, formatter);
            end = LocalDate.parse(finalDate, formatter);
        }

        // período "ano anterior": mesmo intervalo em datas, 1 ano antes
        LocalDate prevStart = null;
        LocalDate prevEnd = null;

        // período alternativo de mesmo tamanho, imediatamente anterior ao período original,
        // usado quando não há vendas no ano anterior
        LocalDate fallbackStart = null;
        LocalDate fallbackEnd = null;

        if (start != null && end != null) {
            // período 1 ano atrás (mesmo range de datas, ajustando para o ano anterior)
            prevStart = start.minusYears(1);
            prevEnd = end.minusYears(1);

            long days = ChronoUnit.DAYS.between(start, end); // diferença em dias
            // ChronoUnit.DAYS.between excludes the end, so a range from day 11 to day 20 gives 9;
            // fallbackEnd is then day 10 and fallbackStart day 1, the same ten days inclusive.
            fallbackEnd = start.minusDays(1);
            fallbackStart = fallbackEnd.minusDays(days);
        }

        // The strings are null exactly when the dates were not both given, and the prior-year and
        // fallback pairs are set together, so testing the prior-year pair inside the builder is
        // enough.
        final String prevStartStr = prevStart != null ? prevStart.format(formatter) : null;
        final String prevEndStr = prevEnd != null ? prevEnd.format(formatter) : null;
        final String fallbackStartStr = fallbackStart != null ? fallbackStart.format(formatter) : null;
        final String fallbackEndStr = fallbackEnd != null ? fallbackEnd.format(formatter) : null;

        return nativeFindAll(query -> {
            // ROW_NUMBER() OVER() has no ordering, so the id only gives each result row a distinct
            // key.
            query.add("SELECT ROW_NUMBER() OVER() AS id,");
            query.add("  e.num_cnpj AS cnpj,");
            query.add("  e.nom_razao_social AS empresa,");
            query.add("  i.des_item AS combustivel,");
            query.add("  SUM(r.qtd_item) AS litrosVendidos,");
            query.add("  SUM(r.val_liquido) AS receitaTotalBruta,");
            // The prior-year sum is written twice, once for the test and once as the value. A sum
            // of 0, which includes no rows at all through COALESCE, switches to the fallback
            // window. These subqueries match the outer row by CNPJ and item description, not by
            // company code.
            if (prevStartStr != null && prevEndStr != null) {
                query.add("  CASE ");
                query.add("    WHEN (");
                query.add("      SELECT COALESCE(SUM(r2.val_liquido),0)");
                query.add("      FROM tab_resumo_venda_item r2");
                query.add("      JOIN tab_fechamento_caixa_pdv f2 ON f2.seq_fechamento = r2.seq_fechamento");
                query.add("      JOIN tab_pdv d2 ON d2.cod_pdv = f2.cod_pdv");
                query.add("      JOIN tab_empresa e2 ON e2.cod_empresa = d2.cod_empresa");
                query.add("      JOIN tab_item i2 ON i2.cod_item = r2.cod_item");
                // Only summary rows of type 'C' count in the comparison, as in the main query.
                query.add("     WHERE r2.ind_tipo_venda = 'C'");
                query.add("       AND e2.num_cnpj = e.num_cnpj");
                query.add("       AND i2.des_item = i.des_item");
                query.add("       AND f2.dta_fechamento BETWEEN '" + Dates.toDate(prevStartStr, "dd-MM-yyyy") + "' AND '" + Dates.toDate(prevEndStr, "dd-MM-yyyy") + "'");
                query.add("    ) > 0 ");
                query.add("    THEN (");
                query.add("      SELECT COALESCE(SUM(r2.val_liquido),0)");
                query.add("      FROM tab_resumo_venda_item r2");
                query.add("      JOIN tab_fechamento_caixa_pdv f2 ON f2.seq_fechamento = r2.seq_fechamento");
                query.add("      JOIN tab_pdv d2 ON d2.cod_pdv = f2.cod_pdv");
                query.add("      JOIN tab_empresa e2 ON e2.cod_empresa = d2.cod_empresa");
                query.add("      JOIN tab_item i2 ON i2.cod_item = r2.cod_item");
                query.add("     WHERE r2.ind_tipo_venda = 'C'");
                query.add("       AND e2.num_cnpj = e.num_cnpj");
                query.add("       AND i2.des_item = i.des_item");
                query.add("       AND f2.dta_fechamento BETWEEN '" + Dates.toDate(prevStartStr, "dd-MM-yyyy") + "' AND '" + Dates.toDate(prevEndStr, "dd-MM-yyyy") + "'");
                query.add("    )");
                query.add("    ELSE (");
                query.add("      SELECT COALESCE(SUM(r3.val_liquido),0)");
                query.add("      FROM tab_resumo_venda_item r3");
                query.add("      JOIN tab_fechamento_caixa_pdv f3 ON f3.seq_fechamento = r3.seq_fechamento");
                query.add("      JOIN tab_pdv d3 ON d3.cod_pdv = f3.cod_pdv");
                query.add("      JOIN tab_empresa e3 ON e3.cod_empresa = d3.cod_empresa");
                query.add("      JOIN tab_item i3 ON i3.cod_item = r3.cod_item");
                query.add("     WHERE r3.ind_tipo_venda = 'C'");
                query.add("       AND e3.num_cnpj = e.num_cnpj");
                query.add("       AND i3.des_item = i.des_item");
                query.add("       AND f3.dta_fechamento BETWEEN '" + Dates.toDate(fallbackStartStr, "dd-MM-yyyy") + "' AND '" + Dates.toDate(fallbackEndStr, "dd-MM-yyyy") + "'");
                query.add("    )");
                query.add("  END AS receitaTotalBrutaAnoPassado,");
            } else {
                // Without both dates the column is still present, as NULL, so the entity receives
                // the same column list in both shapes.
                query.add("  NULL AS receitaTotalBrutaAnoPassado,");
            }
            // Cost is the value of the stock movement linked to each summary row, summed per
            // company and item.
            query.add("  SUM(m.val_movimento_estoque) AS custoTotal,");
            // NULLIF turns a zero unit total into NULL, so the ratios come out NULL instead of
            // raising a division error.
            query.add("  (SUM(r.val_liquido) / NULLIF(SUM(r.qtd_item), 0)) AS precoMedio,");
            query.add("  (SUM(m.val_movimento_estoque) / NULLIF(SUM(r.qtd_item), 0)) AS precoMedioCusto,");
            query.add("  (SUM(r.val_liquido) - SUM(m.val_movimento_estoque)) AS lucroBruto,");
            // Margin per unit is average price minus average cost: a revenue of 5,000 and a cost
            // of 4,200 on 1,000 units give 5.00 - 4.20 = 0.80.
            query.add("  ((SUM(r.val_liquido) / NULLIF(SUM(r.qtd_item), 0)) - (SUM(m.val_movimento_estoque) / NULLIF(SUM(r.qtd_item), 0))) AS margemLucroLitro,");
            // Margin on revenue is (5,000 - 4,200) / 5,000 * 100 = 16; it is NULL when revenue is
            // zero.
            query.add("  ((SUM(r.val_liquido) - SUM(m.val_movimento_estoque)) / NULLIF(SUM(r.val_liquido), 0) * 100) AS margemPercentual,");
            // SUM(SUM(...)) OVER () adds the grouped unit totals across the whole result, so each
            // row shows its share of all units reported: 1,000 out of 4,000 gives 25.
            query.add("  (SUM(r.qtd_item) / NULLIF(SUM(SUM(r.qtd_item)) OVER(), 0) * 100) AS percentualVenda");
            query.add("FROM tab_resumo_venda_item r");
            query.add("JOIN tab_fechamento_caixa_pdv f ON f.seq_fechamento = r.seq_fechamento");
            query.add("JOIN tab_pdv d ON d.cod_pdv = f.cod_pdv");
            query.add("JOIN tab_empresa e ON e.cod_empresa = d.cod_empresa");
            query.add("JOIN tab_item i ON i.cod_item = r.cod_item");
            // The warehouse join, together with the ind_arla test below, drops rows from
            // warehouses flagged 'S'; COALESCE makes a null flag count as 'N'.
            query.add("JOIN tab_almoxarifado u ON u.cod_almoxarifado = r.cod_almoxarifado");
            // This is an inner join to the stock movement, so a summary row without a matching
            // movement is left out of every measure, not only the cost.
            query.add("JOIN tab_movimento_estoque m ON m.seq_movimento = r.seq_movimento_estoque");
            query.add("WHERE r.ind_tipo_venda = 'C'");
            query.add("  AND COALESCE(u.ind_arla, 'N') <> 'S'");
            if ( !Strings.isEmpty( companyId ) ) query.add("  AND e.cod_empresa IN (" + companyId + ")");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("  AND f.dta_fechamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "'");
            // Grouping uses CNPJ, legal name and item description, so companies that share a CNPJ
            // and a name fall into one row.
            query.add("GROUP BY e.num_cnpj, e.nom_razao_social, i.des_item");
            query.add("ORDER BY e.nom_razao_social, i.des_item");
        }, FuelSummaryEntity.class);
    }

    /**
     * Totals 'C' sales per item description and day of the week over the closing dates in range,
     * rounded to two places.
     */
    public List<FuelWeekdaySummaryEntity> getFuelSalesByWeekday(Map<String, String> filter) {
        // companyId is not normalised here. It is bound as the :Cnpj parameter and compared with
        // num_cnpj, so this filter expects a CNPJ value instead of a company code.
        String companyId = filter.getOrDefault("companyId", null);
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);

        return nativeFindAll(query -> {
            query.add("SELECT ROW_NUMBER() OVER() AS id,");
            query.add("  i.des_item AS combustivel,");
            // TO_CHAR with 'Dy' gives the three-letter day name with a capital first letter, such
            // as Mon.
            query.add("  TO_CHAR(f.dta_fechamento, 'Dy') AS diaSemana,");
            // Sums are cast to numeric before ROUND because the two-argument ROUND in PostgreSQL
            // takes a numeric value.
            query.add("  ROUND(CAST(SUM(r.qtd_item) AS numeric), 2) AS litrosVendidos,");
            query.add("  ROUND(CAST(SUM(r.val_liquido) AS numeric), 2) AS receitaTotalBruta");
            query.add("FROM tab_resumo_venda_item r");
            query.add("JOIN tab_fechamento_caixa_pdv f ON f.seq_fechamento = r.seq_fechamento");
            query.add("JOIN tab_pdv d ON d.cod_pdv = f.cod_pdv");
            query.add("JOIN tab_empresa e ON e.cod_empresa = d.cod_empresa");
            query.add("JOIN tab_item i ON i.cod_item = r.cod_item");
            // The inner join to the stock movement keeps only summary rows that are linked to a
            // movement, matching getFuelSummary.
            query.add("JOIN tab_movimento_estoque m ON m.seq_movimento = r.seq_movimento_estoque");
            query.add("WHERE r.ind_tipo_venda = 'C'");
            // The CNPJ test goes through a named parameter instead of concatenated text.
            if ( !Strings.isEmpty( companyId ) ) query.add("  AND e.num_cnpj IN (:Cnpj)");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("  AND f.dta_fechamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "'");
            // ISODOW (1 for Monday to 7 for Sunday) is a grouping key so it can drive the ORDER
            // BY, which lists each item's days from Monday to Sunday. It maps one to one with the
            // day name, so it adds no rows.
            query.add("GROUP BY i.des_item, TO_CHAR(f.dta_fechamento, 'Dy'), EXTRACT(ISODOW FROM f.dta_fechamento)");
            query.add("ORDER BY i.des_item, EXTRACT(ISODOW FROM f.dta_fechamento)");
            // The parameter is set under the same condition that added :Cnpj, so the placeholder
            // and its value appear together or not at all.
            if ( !Strings.isEmpty( companyId ) ) query.set("Cnpj", companyId);
        }, FuelWeekdaySummaryEntity.class);
    }

    /**
     * Returns one summary row: the 40-day daily averages of value and quantity, plus the same
     * averages accumulated over the requested days and read from the last day of the grid. With a
     * 30-day range and an average of 50 per day, projectionTotalPeriod is 1,500. attachFuels then
     * adds the per-item breakdown.
     */
    public FuelProjectionDetailEntity getFuelProjectionDetail(Map<String, String> filter) {

        String companyId = toIdList(filter.getOrDefault("companyId", null));
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);

        // nativeFind yields a single entity; the null check after it decides whether the item
        // breakdown is loaded.
        FuelProjectionDetailEntity fuelProjectionDetail = nativeFind(query -> {
            query.add("with resultado as ");
            query.add("(SELECT dias.dias as dias, ");
            // Each subquery sums 'C' sales from 40 days before initialDate through the day before
            // it, exactly 40 days, then divides by 40: 2,000 there gives 50 per day.
            query.add("        SUM((SELECT COALESCE(CAST(SUM(bb.val_liquido) AS NUMERIC(15,2)), 0) / 40 ");
            query.add("             FROM tab_fechamento_caixa_pdv aa ");
            query.add("             JOIN tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
            query.add("             JOIN tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
            query.add("             JOIN tab_item ff ON(ff.cod_item = bb.cod_item) ");
            query.add("             JOIN tab_empresa kk ON (kk.cod_empresa = dd.cod_empresa) ");
            query.add("             WHERE 1 = 1 ");
            if ( !Strings.isEmpty( companyId ) ) query.add("\t      AND kk.cod_empresa in (" + companyId + ") ");
            query.add("\t          AND bb.ind_tipo_venda = 'C' ");
            // Unlike in getFuelProjection, these conditional lines also carry the closing
            // parentheses, the OVER clause and the column alias, so the statement text is only
            // complete when both dates are present.
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("             AND aa.dta_fechamento BETWEEN (CAST('" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AS DATE) - 40) AND ");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("                                           (CAST('" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AS DATE) -  1))) OVER (ORDER BY dias.dias ASC ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW) AS projectionTotalPeriod, ");
            query.add("        SUM((SELECT COALESCE(CAST(SUM(bb.qtd_item) AS NUMERIC(15, 3)), 0) / 40 ");
            query.add("             FROM tab_fechamento_caixa_pdv aa ");
            query.add("             JOIN tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
            query.add("             JOIN tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
            query.add("             JOIN tab_item ff ON(ff.cod_item = bb.cod_item) ");
            query.add("             JOIN tab_empresa kk ON (kk.cod_empresa = dd.cod_empresa) ");
            query.add("             WHERE 1 = 1 ");
            if ( !Strings.isEmpty( companyId ) ) query.add("\t      AND kk.cod_empresa in (" + companyId + ") ");
            query.add("\t          AND bb.ind_tipo_venda = 'C' ");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("         AND aa.dta_fechamento BETWEEN (CAST('" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AS DATE) - 40) AND ");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("                                       (CAST('" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AS DATE) -  1))) OVER (ORDER BY dias.dias ASC ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW) AS projectionQtyPeriod, ");
            // avgDailyQty and avgDailyTotal use the same window without a running sum, so they are
            // the plain daily averages and have the same value on every day row.
            query.add("        (SELECT COALESCE(CAST(SUM(bb.qtd_item) AS NUMERIC(15, 3)), 0) / 40 ");
            query.add("         FROM tab_fechamento_caixa_pdv aa ");
            query.add("         JOIN tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
            query.add("         JOIN tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
            query.add("         JOIN tab_item ff ON(ff.cod_item = bb.cod_item) ");
            query.add("         JOIN tab_empresa kk ON (kk.cod_empresa = dd.cod_empresa) ");
            query.add("         WHERE 1 = 1 ");
            if ( !Strings.isEmpty( companyId ) ) query.add("\t  AND kk.cod_empresa in (" + companyId + ") ");
            query.add("\t      AND bb.ind_tipo_venda = 'C' ");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("     AND aa.dta_fechamento BETWEEN (CAST('" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AS DATE) - 40) AND ");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("                                   (CAST('" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AS DATE) -  1)) AS avgDailyQty, ");
            query.add("        (SELECT COALESCE(CAST(SUM(bb.val_liquido) AS NUMERIC(15,2)), 0) / 40 ");
            query.add("         FROM tab_fechamento_caixa_pdv aa ");
            query.add("         JOIN tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
            query.add("         JOIN tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
            query.add("         JOIN tab_item ff ON(ff.cod_item = bb.cod_item) ");
            query.add("         JOIN tab_empresa kk ON (kk.cod_empresa = dd.cod_empresa) ");
            query.add("         WHERE 1 = 1 ");
            if ( !Strings.isEmpty( companyId ) ) query.add("\t  AND kk.cod_empresa in (" + companyId + ") ");
            query.add("\t      AND bb.ind_tipo_venda = 'C' ");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("     AND aa.dta_fechamento BETWEEN (CAST('" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AS DATE) - 40) AND ");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("                                   (CAST('" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AS DATE) -  1)) AS avgDailyTotal ");
            // This is the same inclusive day grid as in getFuelProjection; the running sums reach
            // their full value on its last day.
            query.add("FROM (SELECT CAST(dias AS date) dias ");
            query.add("\t     FROM generate_series('" + Dates.toDate(initialDate, "dd-MM-yyyy") + "', '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "', INTERVAL '1 day') AS dias) as dias ");
            query.add("LEFT JOIN (SELECT aa.dta_fechamento, ");
            query.add("           COALESCE(CAST(SUM(bb.qtd_item) AS NUMERIC(15, 3)), 0) as qty, ");
            query.add("           COALESCE(CAST(SUM(bb.val_liquido) AS NUMERIC(15,2)), 0) AS total ");
            query.add("           FROM tab_fechamento_caixa_pdv aa ");
            query.add("           JOIN tab_resumo_venda_item bb ON(bb.seq_fechamento = aa.seq_fechamento) ");
            query.add("           JOIN tab_pdv dd ON(dd.cod_pdv = aa.cod_pdv) ");
            query.add("           JOIN tab_item ff ON(ff.cod_item = bb.cod_item) ");
            query.add("           JOIN tab_empresa kk ON (kk.cod_empresa = dd.cod_empresa) ");
            query.add("           WHERE 1 = 1 ");
            if ( !Strings.isEmpty( companyId ) ) query.add("\t    AND kk.cod_empresa in (" + companyId + ") ");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("       AND aa.dta_fechamento between '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' and '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
            query.add("           GROUP BY 1 ");
            query.add("           ORDER BY 1) AS t ON (t.dta_fechamento = dias.dias) ");
            query.add("ORDER BY 1) ");
            query.add("select a.avgDailyTotal, ");
            query.add("\t      a.avgDailyQty, ");
            query.add("\t      a.projectionQtyPeriod, ");
            query.add("       a.projectionTotalPeriod, ");
            query.add("       ROW_NUMBER() OVER (ORDER BY a.avgDailyTotal) as id ");
            query.add("from resultado a ");
            // Keeps only the latest day, where the running sums cover the whole range, so the
            // entity comes from a single row.
            query.add("where a.dias = (select max(aa.dias) ");
            query.add("\t\t \t           from resultado aa) ");
        }, FuelProjectionDetailEntity.class);

        // attachFuels runs only when a row came back, and it reads the same filter map again to
        // build its own query.
        if (Objects.nonNull(fuelProjectionDetail))
            attachFuels(fuelProjectionDetail, filter);

        return fuelProjectionDetail;
    }

    /**
     * Loads the per-item breakdown for the detail: total units and value of 'C' sales per item
     * description for the same companies and dates, stored on the given entity through setFuels.
     */
    private void attachFuels(FuelProjectionDetailEntity fuelProjectionDetail, Map<String, String> filter) {

        String companyId = toIdList(filter.getOrDefault("companyId", null));
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);

        fuelProjectionDetail.setFuels(
                nativeFindAll(query -> {
                    // The CTE groups by description; the outer select adds a row-number id in name
                    // order and sorts by name.
                    query.add("with resultado as ( ");
                    query.add("SELECT f.des_item as name, ");
                    query.add("COALESCE(CAST(SUM(b.qtd_item) AS NUMERIC(15, 3)), 0) as qty, ");
                    query.add("COALESCE(CAST(SUM(b.val_liquido) AS NUMERIC(15,2)), 0) AS total ");
                    query.add("FROM tab_fechamento_caixa_pdv a ");
                    query.add("JOIN tab_resumo_venda_item b ON(b.seq_fechamento = a.seq_fechamento) ");
                    query.add("JOIN tab_pdv d ON(d.cod_pdv = a.cod_pdv) ");
                    query.add("JOIN tab_item f ON(f.cod_item = b.cod_item) ");
                    query.add("JOIN tab_empresa k ON (k.cod_empresa = d.cod_empresa) ");
                    query.add("WHERE 1 = 1 ");
                    if ( !Strings.isEmpty( companyId ) ) query.add("\t AND d.cod_empresa in (" + companyId + ") ");
                    if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("  AND a.dta_fechamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
                    query.add("  AND b.ind_tipo_venda = 'C' ");
                    query.add("GROUP BY 1 ");
                    query.add("ORDER BY 1, 2) ");
                    query.add("select name, ");
                    query.add("\t      qty, ");
                    query.add("\t      total, ");
                    query.add("\t      ROW_NUMBER() OVER (ORDER BY name) as id ");
                    query.add("FROM resultado ");
                    query.add("ORDER BY 1 ");
                }, FuelProjectionDetailFuelsEntity.class)
        );
    }

    /**
     * For each item subgroup, sums PDV coupon value and estimated cost, then derives profit,
     * margin on sales and markup on cost.
     */
    public List<SaleItemGroupProfitEntity> getSaleItemGroupProfit(Map<String, String> filter) {

        String companyId = toIdList(filter.getOrDefault("companyId", null));
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);

        return nativeFindAll(query -> {
            query.add("with resultado as ( ");
            query.add("SELECT g.cod_subgrupo_item, ");
            query.add("\t      g.des_subgrupo_item, ");
            query.add("       COALESCE(CAST(SUM(c.qtd_item) AS NUMERIC(15,2)), 0) as qty, ");
            query.add("       COALESCE(CAST(SUM(c.val_total_item - c.val_desconto_rateado + c.val_acrescimo_rateado) AS NUMERIC(15,2)), 0) AS total, ");
            // Cost uses the same average-cost function as getSaleGroup, multiplied by the summed
            // quantity of each item and coupon date.
            query.add("\t      COALESCE(SUM(c.qtd_item) * sp_obtem_custo_medio_item(b.cod_empresa, 0, c.cod_item, b.dta_cupom, 1), 0) as custo ");
            query.add("FROM tab_fechamento_caixa_pdv a ");
            query.add("JOIN tab_cupom_fiscal b on (b.seq_fechamento = a.seq_fechamento) ");
            query.add("JOIN tab_item_cupom_fiscal c on (c.seq_cupom = b.seq_cupom) ");
            query.add("JOIN tab_pdv d ON(d.cod_pdv = a.cod_pdv) ");
            query.add("JOIN tab_item e ON(e.cod_item = c.cod_item) ");
            query.add("JOIN tab_empresa f ON (f.cod_empresa = d.cod_empresa) ");
            query.add("JOIN tab_subgrupo_item g ON (g.cod_subgrupo_item = e.cod_subgrupo_item) ");
            query.add("WHERE 1 = 1 ");
            if ( !Strings.isEmpty( companyId ) ) query.add("\t      AND f.cod_empresa in (" + companyId + ") ");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("  AND a.dta_fechamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
            query.add("  AND b.ind_cancelado = 'N' ");
            query.add("  AND c.ind_cancelado = 'N' ");
            // Company, item and coupon date are grouping keys because the cost function takes them
            // as plain arguments; the outer query collapses those rows back to one per subgroup.
            query.add("group by 1, 2, b.cod_empresa, c.cod_item, b.dta_cupom) ");
            // In the outer totals, value and cost are cast with three decimals, while profit and
            // the two percentages get two.
            query.add("select cod_subgrupo_item as categoryId, ");
            query.add("\t    des_subgrupo_item as categoryName, ");
            query.add("       CAST(SUM(total) AS NUMERIC(15, 3)) as total, ");
            query.add("       CAST(SUM(custo) AS NUMERIC(15, 3)) as totalCost, ");
            query.add("       CAST(SUM(total) - SUM(custo) as NUMERIC(15,2)) as totalProfit, ");
            // Margin on sales is (total - cost) / total * 100, so 200 sold at a cost of 150 gives
            // 25.00; it is 0 when the total is 0.
            query.add("CAST(CASE WHEN SUM(total) = 0 THEN 0 ELSE ((SUM(total) - SUM(custo)) / SUM(total)) * 100 END AS NUMERIC(15,2)) as marginProfitPercent, ");
            // Markup on cost is (total - cost) / cost * 100, so the same 200 and 150 give 33.33;
            // it is 0 when the cost is 0.
            query.add("CAST(CASE WHEN SUM(custo) = 0 THEN 0 ELSE ((SUM(total) - SUM(custo)) / SUM(custo)) * 100 END AS NUMERIC(15,2)) as marginMarkUpPercent ");
            query.add("from resultado ");
            query.add("group by 1,2 ");
            query.add("order by 1 ");
        }, SaleItemGroupProfitEntity.class);
    }

    /**
     * Builds a monthly income-statement summary for the reference month and the four months before
     * it from postings in tab_resultado. Each UNION ALL branch sums one result account into its
     * own val column. The middle query folds the branches into one row per month, and the outer
     * query combines the columns into sales, cost, profit, expenses and net profit.
     */
    public List<SaleDreEntity> getSaleDre(Map<String, String> filter) {
        try {
            // referenceMonth is expected as MM-yyyy. Prefixing "01-" parses it as the first day of
            // that month, and plusMonths(-4) steps back four months, so a June reference starts on
            // 1 February and, with the end date below, covers five months.
            String initialDate = LocalDate.parse("01-" + filter.get("referenceMonth"), DateTimeFormatter.ofPattern("dd-MM-yyyy"))
                    .plusMonths(-4).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
            // The end is the last day of the reference month, from Dates.lastDayOfMonth; a missing
            // or malformed referenceMonth fails here and reaches the catch below.
            String finalDate = Dates.lastDayOfMonth(
                            LocalDate.parse("01-" + filter.get("referenceMonth"),
                                    DateTimeFormatter.ofPattern("dd-MM-yyyy")))
                    .format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
            // companyId is normalised inside the try, so a bad id also ends up as the
            // BusinessException.
            String companyId = toIdList(filter.getOrDefault("companyId", null));

            return nativeFindAll(query -> {
                // Only accounts 1, 2, 3, 5 to 10, 13 and 14 are read, each into the val column
                // that carries its number; every branch must list all eleven columns in the same
                // order for UNION ALL to line up.
                query.add("WITH resultado as ( ");
                // The month key is the text MM/yyyy, and the later grouping and ordering both work
                // on that text.
                query.add("SELECT to_char(aa.dta_lancamento, 'MM/yyyy') AS mes_ano, ");
                query.add("\t      SUM(aa.val_lancamento) as val_1, ");
                query.add("       0 as val_2, ");
                query.add("       0 as val_3, ");
                query.add("\t      0 as val_5, ");
                query.add("\t      0 as val_6, ");
                query.add("       0 as val_7, ");
                query.add("       0 as val_8, ");
                query.add("       0 as val_9, ");
                query.add("\t      0 as val_10, ");
                query.add("       0 as val_13, ");
                query.add("       0 as val_14 ");
                query.add("FROM tab_resultado aa ");
                query.add("WHERE 1 = 1 ");
                if ( !Strings.isEmpty( companyId ) ) query.add("\t      AND aa.cod_empresa in (" + companyId + ") ");
                query.add("  AND aa.dta_lancamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
                query.add("  AND aa.cod_conta_resultado IN (1) ");
                query.add("GROUP BY 1 ");
                query.add("UNION ALL ");
                query.add("SELECT to_char(aa.dta_lancamento, 'MM/yyyy') AS mes_ano, ");
                query.add("\t      0 as val_1, ");
                query.add("\t      SUM(aa.val_lancamento) as val_2, ");
                query.add("       0 as val_3, ");
                query.add("\t      0 as val_5, ");
                query.add("\t      0 as val_6, ");
                query.add("       0 as val_7, ");
                query.add("       0 as val_8, ");
                query.add("       0 as val_9, ");
                query.add("\t      0 as val_10, ");
                query.add("       0 as val_13, ");
                query.add("       0 as val_14 ");
                query.add("FROM tab_resultado aa ");
                query.add("WHERE 1 = 1 ");
                if ( !Strings.isEmpty( companyId ) ) query.add("\t      AND aa.cod_empresa in (" + companyId + ") ");
                query.add("  AND aa.dta_lancamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
                query.add("  AND aa.cod_conta_resultado IN (2) ");
                query.add("GROUP BY 1 ");
                query.add("UNION ALL ");
                query.add("SELECT to_char(aa.dta_lancamento, 'MM/yyyy') AS mes_ano, ");
                query.add("\t      0 as val_1, ");
                query.add("       0 as val_2, ");
                query.add("\t      SUM(aa.val_lancamento) as val_3, ");
                query.add("\t      0 as val_5, ");
                query.add("\t      0 as val_6, ");
                query.add("       0 as val_7, ");
                query.add("       0 as val_8, ");
                query.add("       0 as val_9, ");
                query.add("\t      0 as val_10, ");
                query.add("       0 as val_13, ");
                query.add("       0 as val_14 ");
                query.add("FROM tab_resultado aa ");
                query.add("WHERE 1 = 1 ");
                if ( !Strings.isEmpty( companyId ) ) query.add("\t      AND aa.cod_empresa in (" + companyId + ") ");
                query.add("  AND aa.dta_lancamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
                query.add("  AND aa.cod_conta_resultado IN (3) ");
                query.add("GROUP BY 1 ");
                query.add("UNION ALL ");
                query.add("SELECT to_char(aa.dta_lancamento, 'MM/yyyy') AS mes_ano, ");
                query.add("\t      0 as val_1, ");
                query.add("       0 as val_2, ");
                query.add("       0 as val_3, ");
                query.add("\t      SUM(aa.val_lancamento) as val_5, ");
                query.add("       0 as val_6, ");
                query.add("       0 as val_7, ");
                query.add("       0 as val_8, ");
                query.add("       0 as val_9, ");
                query.add("\t      0 as val_10, ");
                query.add("       0 as val_13, ");
                query.add("       0 as val_14 ");
                query.add("FROM tab_resultado aa ");
                query.add("WHERE 1 = 1 ");
                if ( !Strings.isEmpty( companyId ) ) query.add("\t      AND aa.cod_empresa in (" + companyId + ") ");
                query.add("  AND aa.dta_lancamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
                query.add("  AND aa.cod_conta_resultado IN (5) ");
                query.add("GROUP BY 1 ");
                query.add("UNION ALL ");
                query.add("SELECT to_char(aa.dta_lancamento, 'MM/yyyy') AS mes_ano, ");
                query.add("\t      0 as val_1, ");
                query.add("       0 as val_2, ");
                query.add("       0 as val_3, ");
                query.add("       0 as val_5, ");
                query.add("\t      SUM(aa.val_lancamento) as val_6, ");
                query.add("       0 as val_7, ");
                query.add("       0 as val_8, ");
                query.add("       0 as val_9, ");
                query.add("\t      0 as val_10, ");
                query.add("       0 as val_13, ");
                query.add("       0 as val_14 ");
                query.add("FROM tab_resultado aa ");
                query.add("WHERE 1 = 1 ");
                if ( !Strings.isEmpty( companyId ) ) query.add("\t      AND aa.cod_empresa in (" + companyId + ") ");
                query.add("  AND aa.dta_lancamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
                query.add("  AND aa.cod_conta_resultado IN (6) ");
                query.add("GROUP BY 1 ");
                query.add("UNION ALL ");
                query.add("SELECT to_char(aa.dta_lancamento, 'MM/yyyy') AS mes_ano, ");
                query.add("\t      0 as val_1, ");
                query.add("       0 as val_2, ");
                query.add("       0 as val_3, ");
                query.add("       0 as val_5, ");
                query.add("       0 as val_6, ");
                query.add("\t      SUM(aa.val_lancamento) as val_7, ");
                query.add("       0 as val_8, ");
                query.add("       0 as val_9, ");
                query.add("\t      0 as val_10, ");
                query.add("       0 as val_13, ");
                query.add("       0 as val_14 ");
                query.add("FROM tab_resultado aa  ");
                query.add("WHERE 1 = 1 ");
                if ( !Strings.isEmpty( companyId ) ) query.add("\t      AND aa.cod_empresa in (" + companyId + ") ");
                query.add("  AND aa.dta_lancamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
                query.add("  AND aa.cod_conta_resultado IN (7) ");
                query.add("GROUP BY 1 ");
                query.add("UNION ALL ");
                query.add("SELECT to_char(aa.dta_lancamento, 'MM/yyyy') AS mes_ano, ");
                query.add("\t      0 as val_1, ");
                query.add("       0 as val_2, ");
                query.add("\t      0 as val_3, ");
                query.add("\t      0 as val_5, ");
                query.add("\t      0 as val_6, ");
                query.add("       0 as val_7, ");
                query.add("       SUM(aa.val_lancamento) as val_8, ");
                query.add("       0 as val_9, ");
                query.add("       0 as val_10, ");
                query.add("       0 as val_13, ");
                query.add("\t      0 as val_14 ");
                query.add("FROM tab_resultado aa ");
                query.add("WHERE 1 = 1 ");
                if ( !Strings.isEmpty( companyId ) ) query.add("\t      AND aa.cod_empresa in (" + companyId + ") ");
                query.add("  AND aa.dta_lancamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
                query.add("  AND aa.cod_conta_resultado IN (8) ");
                query.add("GROUP BY 1 ");
                query.add("UNION ALL ");
                query.add("SELECT to_char(aa.dta_lancamento, 'MM/yyyy') AS mes_ano, ");
                query.add("\t      0 as val_1, ");
                query.add("       0 as val_2, ");
                query.add("\t      0 as val_3, ");
                query.add("\t      0 as val_5, ");
                query.add("\t      0 as val_6, ");
                query.add("       0 as val_7, ");
                query.add("       0 as val_8, ");
                query.add("       SUM(aa.val_lancamento) as val_9, ");
                query.add("       0 as val_10, ");
                query.add("       0 as val_13, ");
                query.add("\t      0 as val_14 ");
                query.add("FROM tab_resultado aa ");
                query.add("WHERE 1 = 1 ");
                if ( !Strings.isEmpty( companyId ) ) query.add("\t      AND aa.cod_empresa in (" + companyId + ") ");
                query.add("  AND aa.dta_lancamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
                query.add("  AND aa.cod_conta_resultado IN (9) ");
                query.add("GROUP BY 1 ");
                query.add("UNION ALL ");
                query.add("SELECT to_char(aa.dta_lancamento, 'MM/yyyy') AS mes_ano, ");
                query.add("\t      0 as val_1, ");
                query.add("       0 as val_2, ");
                query.add("\t      0 as val_3, ");
                query.add("\t      0 as val_5, ");
                query.add("\t      0 as val_6, ");
                query.add("       0 as val_7, ");
                query.add("       0 as val_8, ");
                query.add("       0 as val_9, ");
                query.add("       SUM(aa.val_lancamento) as val_10, ");
                query.add("       0 as val_13, ");
                query.add("\t      0 as val_14 ");
                query.add("FROM tab_resultado aa ");
                query.add("WHERE 1 = 1 ");
                if ( !Strings.isEmpty( companyId ) ) query.add("\t      AND aa.cod_empresa in (" + companyId + ") ");
                query.add("  AND aa.dta_lancamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
                query.add("  AND aa.cod_conta_resultado IN (10) ");
                query.add("GROUP BY 1 ");
                query.add("UNION ALL ");
                query.add("SELECT to_char(aa.dta_lancamento, 'MM/yyyy') AS mes_ano, ");
                query.add("\t      0 as val_1, ");
                query.add("       0 as val_2, ");
                query.add("\t      0 as val_3, ");
                query.add("\t      0 as val_5, ");
                query.add("\t      0 as val_6, ");
                query.add("       0 as val_7, ");
                query.add("       0 as val_8, ");
                query.add("       0 as val_9, ");
                query.add("\t      0 as val_10, ");
                query.add("       SUM(aa.val_lancamento) as val_13, ");
                query.add("\t      0 as val_14 ");
                query.add("FROM tab_resultado aa ");
                query.add("WHERE 1 = 1 ");
                if ( !Strings.isEmpty( companyId ) ) query.add("\t      AND aa.cod_empresa in (" + companyId + ") ");
                query.add("  AND aa.dta_lancamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
                query.add("  AND aa.cod_conta_resultado IN (13) ");
                query.add("GROUP BY 1 ");
                query.add("UNION ALL ");
                query.add("SELECT to_char(aa.dta_lancamento, 'MM/yyyy') AS mes_ano, ");
                query.add("\t      0 as val_1, ");
                query.add("       0 as val_2, ");
                query.add("       0 as val_3, ");
                query.add("\t      0 as val_5, ");
                query.add("\t      0 as val_6, ");
                query.add("       0 as val_7, ");
                query.add("       0 as val_8, ");
                query.add("       0 as val_9, ");
                query.add("\t      0 as val_10, ");
                query.add("       0 as val_13, ");
                query.add("\t      SUM(aa.val_lancamento) as val_14 ");
                query.add("FROM tab_resultado aa ");
                query.add("WHERE 1 = 1 ");
                if ( !Strings.isEmpty( companyId ) ) query.add("\t      AND aa.cod_empresa in (" + companyId + ") ");
                query.add("  AND aa.dta_lancamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
                query.add("  AND aa.cod_conta_resultado IN (14) ");
                query.add("GROUP BY 1 ) ");
                // The formulas below work on the folded per-month sums, where COALESCE has already
                // turned accounts without postings into 0.
                query.add("select mes_ano as referenceDate, ");
                query.add("\t      (val_1 + val_2) as grossSale, ");
                // (val_14 - val_13) * (-1) equals val_13 - val_14, so cost is val_3 + val_13 -
                // val_14; for example, 100 + 20 - 5 gives 115.
                query.add("       (val_3 + ((val_14 - val_13) * (-1))) as costCMV, ");
                // grossProfit repeats the two expressions above, sales minus cost: 1,000 - 600 =
                // 400.
                query.add("       ((val_1 + val_2) - (val_3 + ((val_14 - val_13) ");
                query.add("       * (-1)))) as grossProfit, ");
                // Expenses add accounts 5, 6, 7 and 9; the next line's other revenues add accounts
                // 8 and 10.
                query.add("       (val_5 + val_6 + val_7 + val_9) as expense, ");
                query.add("       (val_8 + val_10) otherRevenues, ");
                // netProfit is grossProfit minus expenses plus other revenues: 400 - 250 + 50 =
                // 200.
                query.add("       ((((val_1 + val_2) - (val_3 + ((val_14 - val_13) * (-1)))) - (val_5 + val_6 + val_7 + val_9)) + (val_8 + val_10)) netProfit, ");
                query.add("       ROW_NUMBER() OVER (ORDER BY mes_ano) as id ");
                query.add("FROM ");
                // Each month has up to eleven branch rows, each with one non-zero column; summing
                // them per month gives one row holding every account, cast to two decimals.
                query.add("( select mes_ano, ");
                query.add("\t      COALESCE(CAST(SUM(val_1) AS NUMERIC(15, 2)), 0) as val_1, ");
                query.add("\t      COALESCE(CAST(SUM(val_2) AS NUMERIC(15, 2)), 0) as val_2, ");
                query.add("\t      COALESCE(CAST(SUM(val_3) AS NUMERIC(15, 2)), 0) as val_3, ");
                query.add("\t      COALESCE(CAST(SUM(val_5) AS NUMERIC(15, 2)), 0) as val_5, ");
                query.add("\t      COALESCE(CAST(SUM(val_6) AS NUMERIC(15, 2)), 0) as val_6, ");
                query.add("\t      COALESCE(CAST(SUM(val_7) AS NUMERIC(15, 2)), 0) as val_7, ");
                query.add("\t      COALESCE(CAST(SUM(val_8) AS NUMERIC(15, 2)), 0) as val_8, ");
                query.add("\t      COALESCE(CAST(SUM(val_9) AS NUMERIC(15, 2)), 0) as val_9, ");
                query.add("\t      COALESCE(CAST(SUM(val_10) AS NUMERIC(15, 2)), 0) as val_10, ");
                query.add("\t      COALESCE(CAST(SUM(val_13) AS NUMERIC(15, 2)), 0) as val_13, ");
                query.add("\t      COALESCE(CAST(SUM(val_14) AS NUMERIC(15, 2)), 0) as val_14 ");
                query.add("  from resultado group by 1 ) as r ");
                // Rows are ordered by the MM/yyyy text, and the id follows the same order.
                query.add("  ORDER BY 1 ");
            }, SaleDreEntity.class);
        } catch (Exception ex) {
            throw new BusinessException("Erro ao processar o método getSaleDre()",
                    HttpStatus.UNPROCESSABLE_ENTITY);
        }
    }

    /**
     * Builds the liquidity position for a date. For each company, sp_calcula_posicao_liquidez
     * returns a process number, and rows under those numbers are read from tmp_processamento by
     * processSaleInventoryPosition and then deleted before the result is returned.
     */
    public InventoryPosition getSaleInventoryPosition(Map<String, String> filter, BodyMessage bodyMessage) {

        // Starts as null so the first number is taken as it is; later numbers are appended after a
        // comma, so companies 3 and 7 returning 501 and 502 give "501,502".
        String seqProcess = null;

        String companyId = toIdList(filter.getOrDefault("companyId", null));

        // A missing or empty companyId falls back to every company that buscarEmpresas returns
        // for this request.
        if (Strings.isEmpty(companyId)) {
            // Company ids are joined with commas to match the toIdList format that the split below
            // expects.
            companyId = empresaRepository.buscarEmpresas(bodyMessage).stream().map(company -> String.valueOf(company.getId())).collect(Collectors.joining(","));
        }

        // cada empresa gera um processo em tmp_processamento; os números são acumulados numa lista separada por vírgula
        List<String> companysId = Arrays.asList(companyId.split(","));
        for (String codCompany : companysId) {

            // Makes one call per company with the fixed 'E' argument and the date from the filter
            // key date, parsed as dd-MM-yyyy and written in ISO form inside the literal.
            Object numProcess = nativeFindValue(query ->
                    query.add("SELECT sp_calcula_posicao_liquidez(" + codCompany + ",'E','" + Dates.toDate(filter.get("date"), "dd-MM-yyyy") + "')")
            );

            seqProcess = Objects.isNull(seqProcess) ? numProcess.toString() : seqProcess + "," + numProcess.toString();
        }

        // The staged rows must be read before the delete below; the delete runs only after
        // processing returns normally.
        InventoryPosition inventoryPosition = processSaleInventoryPosition(seqProcess);
        // Removes every staged row for the gathered process numbers, for all companies in one
        // statement.
        executeNative("delete from tmp_processamento where seq_processo in (" + seqProcess + ")");

        return inventoryPosition;
    }

    /**
     * Reads the staged rows grouped by detail number and keeps a labelled model for each known
     * rubric id. It then computes five group sums (A bens e direitos, B obrigações, C estoque, D
     * imobilizado, F patrimônio), derives total assets, total liabilities and three liquidity
     * ratios, and adds the listed sections.
     */
    private InventoryPosition processSaleInventoryPosition(String finalSeqProcess) {

        InventoryPosition inventoryPosition = new InventoryPosition();

        // Rows are ordered by seq_detalhe, which fixes the order of rubricsModel and therefore of
        // every section list.
        List<RubricEntity> rubricEntityList = nativeFindAll(query -> {
            // seq_detalhe serves as the rubric id, and col_dp_0 is summed across all the process
            // numbers, so several companies add into one figure per rubric.
            query.add("SELECT seq_detalhe as id, ");
            query.add("\t      col_vc_0 as description, ");
            query.add("       COALESCE(CAST(SUM(col_dp_0) as NUMERIC(15, 2)), 0) as total ");
            query.add("FROM tmp_processamento ");
            query.add("WHERE seq_processo in (" + finalSeqProcess + ") ");
            query.add("GROUP BY 1, 2 ");
            query.add("ORDER BY 1 ");
        }, RubricEntity.class);

        // The switch replaces the stored description with a fixed label; an id without a case,
        // such as 34, produces no RubricModel and so is absent from the sections.
        List<RubricModel> rubricsModel = new ArrayList<>();
        for (RubricEntity rubricEntity : rubricEntityList) {
            // intValue() turns the numeric id into the int the arrow-form switch needs; an
            // unmatched id simply adds nothing.
            switch (rubricEntity.getId().intValue()) {
                case 1 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(1L)
                                    .description("Caixa")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 2 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(2L)
                                    .description("Saldo do Banco")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 3 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(3L)
                                    .description("Cheques à Vista")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 4 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(4L)
                                    .description("Cheques Pré-Datados")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 5 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(5L)
                                    .description("Cheques Devolvidos")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 6 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(6L)
                                    .description("Clientes/Duplicatas Receber")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 7 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(7L)
                                    .description("Cartoes de Credito")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 8 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(8L)
                                    .description("Aplicações Financeiras")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 9 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(9L)
                                    .description("Saldo de Estoque")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 10 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(10L)
                                    .description("Imobilizado Operacional")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 11 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(11L)
                                    .description("Fornecedores/Contas a Pagar")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 12 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(12L)
                                    .description("Captação de Recursos")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 13 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(13L)
                                    .description("Saldo de Funcionários")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 14 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(14L)
                                    .description("Lucro ou Prejuizo Acumulado")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 15 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(15L)
                                    .description("Lucro ou Prejuizo Acumulado no Mês")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 16 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(16L)
                                    .description("(-) Depreciação Acumulada")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 17 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(17L)
                                    .description("Saldo PDV")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 18 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(18L)
                                    .description("Impostos a Recuperar")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 19 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(19L)
                                    .description("Impostos a Recolher")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 20 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(20L)
                                    .description("Outros Créditos")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 21 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(21L)
                                    .description("Outros Débitos")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 22 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(22L)
                                    .description("(-) Cheques Descontados")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 23 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(23L)
                                    .description("Adiantamento a Fornecedores")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 24 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(24L)
                                    .description("Adiantamento de Clientes")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 25 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(25L)
                                    .description("Mútuo Coligadas/Controladas")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 26 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(26L)
                                    .description("Estoque Próprio")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 27 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(27L)
                                    .description("Estoque em Poder de Terceiros")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 28 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(28L)
                                    .description("Mercadoria de Terceiros")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 29 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(29L)
                                    .description("Capital Social Integralizado")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 30 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(30L)
                                    .description("Mútuo Coligadas/Controladas")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 31 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(31L)
                                    .description("Arrendamento Mercantil sem Opção de Compra")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 32 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(32L)
                                    .description("Arrendamento Mercantil sem Opção de Compra")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 33 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(33L)
                                    .description("Arrendamento Mercantil com Opção de Compra")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 35 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(35L)
                                    .description("Consórcios")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 36 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(36L)
                                    .description("Consórcios")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 37 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(37L)
                                    .description("Imobilizado Pré-Operacional")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 38 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(38L)
                                    .description("Distribuição de Dividendos")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 39 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(39L)
                                    .description("Receitas Futuras")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 40 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(40L)
                                    .description("Saldo de Agregados Transportadora")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 41 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(41L)
                                    .description("(-) Duplicatas Descontadas")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 42 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(42L)
                                    .description("Culturas em andamento")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 43 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(43L)
                                    .description("Adiantamento de Frete - Motorista")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 44 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(44L)
                                    .description("Provisão para Devedores Duvidosos (PDD)")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 45 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(45L)
                                    .description("Provisão Social")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 46 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(46L)
                                    .description("Cheques Devolvidos (PDD)")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
                case 47 -> {
                    rubricsModel.add(
                            RubricModel.builder()
                                    .id(47L)
                                    .description("Despesas Futuras")
                                    .total(rubricEntity.getTotal())
                                    .build()
                    );
                }
            }
        }
        // Group A adds the listed rubrics with their stored sign and subtracts rubrics 46 and 41;
        // a rubric with no staged row adds 0.
        double totalBensDireitoA =
                getValorRubricEntityList(rubricEntityList, 1L)
                + getValorRubricEntityList(rubricEntityList, 17L)
                + getValorRubricEntityList(rubricEntityList, 2L)
                + getValorRubricEntityList(rubricEntityList, 8L)
                + getValorRubricEntityList(rubricEntityList, 4L)
                + getValorRubricEntityList(rubricEntityList, 3L)
                + getValorRubricEntityList(rubricEntityList, 5L)
                - getValorRubricEntityList(rubricEntityList, 46L)
                + getValorRubricEntityList(rubricEntityList, 22L)
                + getValorRubricEntityList(rubricEntityList, 7L)
                + getValorRubricEntityList(rubricEntityList, 6L)
                + getValorRubricEntityList(rubricEntityList, 44L)
                + getValorRubricEntityList(rubricEntityList, 18L)
                + getValorRubricEntityList(rubricEntityList, 20L)
                + getValorRubricEntityList(rubricEntityList, 23L)
                + getValorRubricEntityList(rubricEntityList, 25L)
                + getValorRubricEntityList(rubricEntityList, 31L)
                + getValorRubricEntityList(rubricEntityList, 43L)
                + getValorRubricEntityList(rubricEntityList, 47L)
                + getValorRubricEntityList(rubricEntityList, 35L)
                - getValorRubricEntityList(rubricEntityList, 41L);

        // Group B adds thirteen rubrics, all with a plus sign, the same ids the Obrigações section
        // lists.
        double totalObrigacoesB =
                getValorRubricEntityList(rubricEntityList, 11L)
                + getValorRubricEntityList(rubricEntityList, 12L)
                + getValorRubricEntityList(rubricEntityList, 13L)
                + getValorRubricEntityList(rubricEntityList, 19L)
                + getValorRubricEntityList(rubricEntityList, 21L)
                + getValorRubricEntityList(rubricEntityList, 24L)
                + getValorRubricEntityList(rubricEntityList, 30L)
                + getValorRubricEntityList(rubricEntityList, 32L)
                + getValorRubricEntityList(rubricEntityList, 33L)
                + getValorRubricEntityList(rubricEntityList, 36L)
                + getValorRubricEntityList(rubricEntityList, 39L)
                + getValorRubricEntityList(rubricEntityList, 40L)
                + getValorRubricEntityList(rubricEntityList, 45L);

        // Group C is rubric 9 plus rubric 28.
        double saldoEstoque =
                getValorRubricEntityList(rubricEntityList, 9L)
                        + getValorRubricEntityList(rubricEntityList, 28L);

        // Group D is rubric 10 minus rubric 16 plus rubric 37.
        double imobilizadoLiquido =
                getValorRubricEntityList(rubricEntityList, 10L)
                        - getValorRubricEntityList(rubricEntityList, 16L)
                        + getValorRubricEntityList(rubricEntityList, 37L);

        // Group F adds rubrics 14, 29 and 38.
        double patrimonioLiquido =
                getValorRubricEntityList(rubricEntityList, 14L)
                        + getValorRubricEntityList(rubricEntityList, 29L)
                        + getValorRubricEntityList(rubricEntityList, 38L);

        // Total assets are A + C + D; the formula string is display text and is not evaluated.
        inventoryPosition.addTotalizers(Totalizer.builder()
                .title("Total Ativo")
                .formula("(A+C+D)")
                .total(BigDecimal.valueOf(totalBensDireitoA + saldoEstoque + imobilizadoLiquido))
                .build());

        // Total liabilities are B + F.
        inventoryPosition.addTotalizers(Totalizer.builder()
                .title("Total Passivo")
                .formula("(B+F)")
                .total(BigDecimal.valueOf(totalObrigacoesB + patrimonioLiquido))
                .build());

        // Immediate liquidity picks its formula by the sign of B: zero gives A itself, negative
        // gives A plus the absolute value of B, and positive gives A / B. With A at 50,000 and B
        // at 20,000 the ratio is 2.5; with B at -20,000 the value is 70,000. The zero test is an
        // exact double comparison.
        if(totalObrigacoesB == 0)
            inventoryPosition.addTotalizers(Totalizer.builder()
                .title("Liquidez Imediata")
                .formula("(A)")
                .total(BigDecimal.valueOf((totalBensDireitoA) /1))
                .build());
        else if(totalObrigacoesB < 0)
            inventoryPosition.addTotalizers(Totalizer.builder()
                .title("Liquidez Imediata")
                .formula("((A)+(B))")
                .total(BigDecimal.valueOf((totalBensDireitoA) + (totalObrigacoesB * -1.0)))
                .build());
        else
            inventoryPosition.addTotalizers(Totalizer.builder()
                .title("Liquidez Imediata")
                .formula("((A)/(B))")
                .total(BigDecimal.valueOf((totalBensDireitoA) / totalObrigacoesB))
                .build());

        // Current liquidity follows the same three cases with A + C as the numerator: A at 50,000,
        // C at 30,000 and B at 20,000 give 4.0.
        if(totalObrigacoesB == 0)
            inventoryPosition.addTotalizers(Totalizer.builder()
                .title("Liquidez Corrente")
                .formula("( (A + C) )")
                .total(BigDecimal.valueOf((totalBensDireitoA + saldoEstoque)))
                .build());
        else if(totalObrigacoesB < 0)
            inventoryPosition.addTotalizers(Totalizer.builder()
                .title("Liquidez Corrente")
                .formula("((A+C)+(B))")
                .total(BigDecimal.valueOf((totalBensDireitoA + saldoEstoque) + (totalObrigacoesB * -1.0)))
                .build());
        else
            inventoryPosition.addTotalizers(Totalizer.builder()
                .title("Liquidez Corrente")
                .formula("((A+C)/(B))")
                .total(BigDecimal.valueOf((totalBensDireitoA + saldoEstoque) / totalObrigacoesB))
                .build());

        // General liquidity divides A + C + D by B + F and falls back to the numerator only when B
        // + F is exactly zero; a negative denominator is used as it is.
        if((totalObrigacoesB + patrimonioLiquido) == 0)
            inventoryPosition.addTotalizers(Totalizer.builder()
                .title("Liquidez Geral")
                .formula("(A+C+D)")
                .total(BigDecimal.valueOf((totalBensDireitoA + saldoEstoque + imobilizadoLiquido)))
                .build());
        else
            inventoryPosition.addTotalizers(Totalizer.builder()
                .title("Liquidez Geral")
                .formula("((A+C+D)/(B+F))")
                .total(BigDecimal.valueOf(
                        ((totalBensDireitoA + saldoEstoque + imobilizadoLiquido)) / (totalObrigacoesB + patrimonioLiquido)))
                .build());

        // Section A shows the rubrics with these ids, in rubricsModel order. RubricModel ids are
        // built from long literals, so the boxed Long values compare equal inside contains.
        List<RubricModel> bensDireitosList = rubricsModel
                .stream()
                .filter(x -> List.of(
                        1L,
                        2L,
                        3L,
                        4L,
                        5L,
                        6L,
                        7L,
                        8L,
                        17L,
                        18L,
                        20L,
                        22L,
                        23L,
                        25L,
                        31L,
                        35L,
                        41L,
                        43L,
                        44L,
                        46L,
                        47L
                ).contains(x.getId()))
                .collect(Collectors.toList());
        // rubricMapper converts the selected models into the Rubric objects that the response
        // carries.
        List<Rubric> bensDireitosMapper = rubricMapper.toRubric(bensDireitosList);
        // The section total uses new BigDecimal(double), which keeps the exact binary value of the
        // double, while the totalizers use BigDecimal.valueOf, which uses its shortest decimal
        // string; 0.1 becomes 0.1000000000000000055... here but stays 0.1 there.
        inventoryPosition.addItems(Item.builder()
                .title("Bens e Direitos - (A)")
                .data(bensDireitosMapper)
                .total(new BigDecimal(totalBensDireitoA))
                .build());

        // Section B lists the same thirteen ids that make up totalObrigacoesB.
        List<RubricModel> obrigacoesList = rubricsModel
                .stream()
                .filter(x -> List.of(
                        11L,
                        12L,
                        13L,
                        19L,
                        21L,
                        24L,
                        30L,
                        32L,
                        33L,
                        36L,
                        39L,
                        40L,
                        45L
                ).contains(x.getId()))
                .collect(Collectors.toList());
        List<Rubric> obrigacoesMapper = rubricMapper.toRubric(obrigacoesList);
        inventoryPosition.addItems(Item.builder()
                .title("Obrigações - (B)")
                .data(obrigacoesMapper)
                .total(new BigDecimal(totalObrigacoesB))
                .build());

        // Section C picks rubrics 26, 27, 28 and 42.
        List<RubricModel> estoquesList = rubricsModel
                .stream()
                .filter(x -> List.of(
                        26L,
                        27L,
                        28L,
                        42L
                ).contains(x.getId()))
                .collect(Collectors.toList());
        List<Rubric> estoquesMapper = rubricMapper.toRubric(estoquesList);
        inventoryPosition.addItems(Item.builder()
                .title("Estoques - (C)")
                .data(estoquesMapper)
                .total(new BigDecimal(saldoEstoque))
                .build());

        // Section D lists rubrics 37, 10 and 16; the stream keeps rubricsModel order, not the
        // order written here.
        List<RubricModel> imobilizadoList = rubricsModel
                .stream()
                .filter(x -> List.of(
                        37L,
                        10L,
                        16L
                ).contains(x.getId()))
                .collect(Collectors.toList());
        List<Rubric> imobilizadoMapper = rubricMapper.toRubric(imobilizadoList);
        inventoryPosition.addItems(Item.builder()
                .title("Imobilizado - (D)")
                .data(imobilizadoMapper)
                .total(new BigDecimal(imobilizadoLiquido))
                .build());

        // Section F lists rubrics 29, 15, 14 and 38.
        List<RubricModel> patrimonioLiquidoList = rubricsModel
                .stream()
                .filter(x -> List.of(
                        29L,
                        15L,
                        14L,
                        38L
                ).contains(x.getId()))
                .collect(Collectors.toList());
        List<Rubric> patrimonioLiquidoMapper = rubricMapper.toRubric(patrimonioLiquidoList);
        inventoryPosition.addItems(Item.builder()
                .title("Patrimônio Liquido - (F)")
                .data(patrimonioLiquidoMapper)
                .total(new BigDecimal(patrimonioLiquido))
                .build());

        // The five sections are added in the order A, B, C, D, F, after the five totalizers.
        return inventoryPosition;
    }

    /**
     * Sums the totals of every row with the given rubric id. An id with no row contributes 0.0.
     * Values pass through double, so cent amounts can pick up binary rounding.
     */
    private Double getValorRubricEntityList(List<RubricEntity> rubricEntityList, Long codigo) {
        // equals compares boxed values, so a row counts only when its id equals codigo as a Long.
        return rubricEntityList
                .stream()
                .filter(x -> x.getId().equals(codigo))
                .mapToDouble(rubricEntity -> rubricEntity.getTotal().doubleValue())
                .sum();
    }

    /**
     * Normalises a comma-separated id list: each token is trimmed, parsed as a long and printed
     * back, so " 3, 07 ,12" becomes "3,7,12" and the result holds only digits, minus signs and
     * commas. An empty inner token, as in "3,,4", or a non-number throws NumberFormatException;
     * split drops a trailing comma.
     */
    private static String toIdList(String value) {
        // Null or empty input is returned unchanged, so the callers' Strings.isEmpty checks skip
        // the filter.
        if (Strings.isEmpty(value)) return value;
        return Arrays.stream(value.split(","))
                .map(String::trim)
                .map(id -> String.valueOf(Long.parseLong(id)))
                .collect(Collectors.joining(","));
    }

    /**
     * Returns the overall units and value of 'C' sales from PDV summaries for the filters, as a
     * single entity.
     */
    public SaleTotalEntity getSaleTotal(Map<String, String> filter) {

        String companyId = toIdList(filter.getOrDefault("companyId", null));
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);

        return nativeFind(query -> {
            // The CTE aggregates without GROUP BY, so it yields exactly one row, with zeros when
            // nothing matches; the outer GROUP BY on those two values keeps that single row.
            query.add("with resultado as ( ");
            query.add("SELECT COALESCE(CAST(SUM(b.qtd_item) AS NUMERIC(15, 3)), 0) as qty, ");
            query.add("\t      COALESCE(CAST(SUM(b.val_liquido) AS NUMERIC(15,2)), 0) AS total ");
            query.add("FROM tab_fechamento_caixa_pdv a ");
            query.add("JOIN tab_resumo_venda_item b ON(b.seq_fechamento = a.seq_fechamento) ");
            query.add("JOIN tab_pdv d ON(d.cod_pdv = a.cod_pdv) ");
            query.add("JOIN tab_item f ON(f.cod_item = b.cod_item) ");
            query.add("JOIN tab_empresa k ON (k.cod_empresa = d.cod_empresa) ");
            query.add("WHERE 1 = 1 ");
            if ( !Strings.isEmpty( companyId ) ) query.add("\t  AND d.cod_empresa in (" + companyId + ") ");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("   AND a.dta_fechamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
            query.add("AND b.ind_tipo_venda = 'C' ");
            query.add("ORDER BY 1, 2) ");
            query.add("select qty AS saleQty, ");
            query.add("       total AS saleTotal, ");
            // With a single row, ROW_NUMBER() gives the id 1.
            query.add("       ROW_NUMBER() OVER (ORDER BY count(*)) as id ");
            query.add("FROM resultado ");
            query.add("group by 1, 2 ");
        }, SaleTotalEntity.class);
    }

    /**
     * Ignores any date filter and works on the current month from the server clock. Per item
     * subgroup it returns this month's units and value, a month projection taken from the same
     * month a year earlier (or from the previous month when that total is not above zero), and
     * that projection divided by the days of the month.
     */
    public List<SaleProductProjectionDetailEntity> getSaleProductsProjectionDetail(Map<String, String> filter) {

        String companyId = toIdList(filter.getOrDefault("companyId", null));

        // LocalDate.now() reads the clock in the JVM's default time zone.
        LocalDate dtaInicial = Dates.firstDayOfMonth(LocalDate.now());
        LocalDate dtaFinal = Dates.lastDayOfMonth(LocalDate.now());
        // The end passed here is the day after the last day of the month; the result is inlined
        // into the SQL as the divisor for avgDailyTotal.
        Long qtdDiasMes = Dates.daysBetween(dtaInicial, dtaFinal.plusDays(1L));
        // The same month one year back; minusYears applied to the first day of a month stays on a
        // first day.
        LocalDate dtaInicialMesAnoAnterior = Dates.firstDayOfMonth(dtaInicial).minusYears(1L);
        LocalDate dtafinalMesAnoAnterior = Dates.lastDayOfMonth(dtaInicial.minusYears(1L));
        // The previous month, used as the fallback source of the projection.
        LocalDate dtaInicioMesAnterior = Dates.firstDayOfMonth(dtaInicial).minusMonths(1L);
        LocalDate dtaFinalMesAnterior = Dates.lastDayOfMonth(dtaInicial.minusMonths(1L));

        return nativeFindAll(query -> {
            query.add("WITH resultado AS ( ");
            query.add("SELECT p.des_subgrupo_item as categoryName, ");
            query.add("       COALESCE(CAST(sum(aa.qtd_item) AS NUMERIC(15, 3)), 0) as qty, ");
            query.add("       COALESCE(CAST(sum(aa.val_liquido) AS NUMERIC(15,2)), 0) AS total, ");
            // qtyStock is a literal 0, so itemQtyStock is always 0 in this report.
            query.add("       0 as qtyStock, ");
            // The projection subquery declares its own a, aa, d, f, k, p and q aliases, which hide
            // the outer ones. It sums last year's month and, when that sum is not above zero, the
            // inner subquery sums the previous month instead.
            query.add("       (SELECT CASE WHEN COALESCE(CAST(sum(aa.val_liquido) AS NUMERIC(15,2)), 0) > 0 THEN ");
            query.add("       \t         COALESCE(CAST(sum(aa.val_liquido) AS NUMERIC(15,2)), 0) ");
            query.add("               ELSE ");
            query.add("                 (SELECT COALESCE(CAST(sum(aa.val_liquido) AS NUMERIC(15,2)), 0) AS total ");
            query.add("      \t\t\t       FROM tab_fechamento_caixa_pdv a ");
            query.add("                  JOIN tab_resumo_venda_item aa on (aa.seq_fechamento = a.seq_fechamento) ");
            query.add("                  JOIN tab_pdv d ON(d.cod_pdv = a.cod_pdv) ");
            query.add("                  JOIN tab_item f ON(f.cod_item = aa.cod_item) ");
            query.add("                  JOIN tab_empresa k ON (k.cod_empresa = d.cod_empresa) ");
            query.add("                  JOIN tab_subgrupo_item p ON (p.cod_subgrupo_item = f.cod_subgrupo_item) ");
            query.add("                  JOIN tab_item_empresa q ON (q.cod_item = f.cod_item AND k.cod_empresa = q.cod_empresa) ");
            query.add("                  WHERE 1 = 1 ");
            if ( !Strings.isEmpty( companyId ) ) query.add("AND k.cod_empresa in (" + companyId + ") ");
            // LocalDate values are concatenated directly and give ISO yyyy-MM-dd text, the same
            // form the Dates.toDate results produce elsewhere.
            query.add("AND a.dta_fechamento BETWEEN '" + dtaInicioMesAnterior + "' AND '" + dtaFinalMesAnterior + "') END AS projecao_venda_mes ");
            query.add("       FROM tab_fechamento_caixa_pdv a ");
            query.add("       JOIN tab_resumo_venda_item aa on (aa.seq_fechamento = a.seq_fechamento) ");
            query.add("       JOIN tab_pdv d ON(d.cod_pdv = a.cod_pdv) ");
            query.add("       JOIN tab_item f ON(f.cod_item = aa.cod_item) ");
            query.add("       JOIN tab_empresa k ON (k.cod_empresa = d.cod_empresa) ");
            query.add("       JOIN tab_subgrupo_item p ON (p.cod_subgrupo_item = f.cod_subgrupo_item) ");
            query.add("       JOIN tab_item_empresa q ON (q.cod_item = f.cod_item AND k.cod_empresa = q.cod_empresa) ");
            query.add("       WHERE 1 = 1 ");
            if ( !Strings.isEmpty( companyId ) ) query.add("AND k.cod_empresa in (" + companyId + ") ");
            // This bound closes the outer projection subquery over last year's month; the inner
            // fallback subquery was closed on the previous line.
            query.add("       AND a.dta_fechamento BETWEEN '" + dtaInicialMesAnoAnterior + "' AND '" + dtafinalMesAnoAnterior + "') as projecao_venda_mes ");
            query.add("FROM tab_fechamento_caixa_pdv a ");
            query.add("JOIN tab_resumo_venda_item aa on (aa.seq_fechamento = a.seq_fechamento) ");
            query.add("JOIN tab_pdv d ON(d.cod_pdv = a.cod_pdv) ");
            query.add("JOIN tab_item f ON(f.cod_item = aa.cod_item) ");
            query.add("JOIN tab_empresa k ON (k.cod_empresa = d.cod_empresa) ");
            query.add("JOIN tab_subgrupo_item p ON (p.cod_subgrupo_item = f.cod_subgrupo_item) ");
            query.add("JOIN tab_item_empresa q ON (q.cod_item = f.cod_item AND k.cod_empresa = q.cod_empresa) ");
            query.add("WHERE 1 = 1 ");
            if ( !Strings.isEmpty( companyId ) ) query.add("AND k.cod_empresa in (" + companyId + ") ");
            // The current month's own figures per subgroup come from this range.
            query.add("AND a.dta_fechamento BETWEEN '" + dtaInicial + "' AND '" + dtaFinal + "' ");
            query.add("GROUP BY 1 ");
            query.add(") ");
            query.add("SELECT projecao_venda_mes as currentSaleProjection, ");
            // The day count is a Java value, so the CASE test is settled by that literal; 9,000
            // projected over 30 days gives 300.00.
            query.add("\t      CASE WHEN " + qtdDiasMes + " > 0 THEN ");
            query.add("       \t CAST(projecao_venda_mes / " + qtdDiasMes + " AS NUMERIC(15,2)) ");
            query.add("       ELSE 0 END AS avgDailyTotal, ");
            query.add("       categoryName as itemDescription, ");
            query.add("\t      qty as itemQtySale, ");
            query.add("       qtyStock as itemQtyStock, ");
            query.add("       total as itemTotal, ");
            query.add("       ROW_NUMBER() OVER (ORDER BY categoryName) as id ");
            query.add("FROM resultado ");
        }, SaleProductProjectionDetailEntity.class);
    }

    /**
     * Buckets each closing by its day of the month into weeks and sums net value per week for a
     * current and a previous range, then merges the two and returns running totals per week.
     */
    public List<SaleProductProjectionWeeklyEntity> getSaleProductsProjectionWeekly(Map<String, String> filter) {

        String companyId = toIdList(filter.getOrDefault("companyId", null));
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);
        // The previous range has its own keys; each range is applied only when both of its bounds
        // are present.
        String initialDatePrevious = filter.getOrDefault("initialDatePrevious", null);
        String finalDatePrevious = filter.getOrDefault("finalDatePrevious", null);

        return nativeFindAll(query -> {
            query.add("WITH resultado AS ( ");
            query.add("SELECT result.week, ");
            query.add("\t      sum(result.totalCurrentPerWeek) as totalCurrentPerWeek, ");
            query.add("       sum(result.totalPreviousPerWeek) as totalPreviousPerWeek ");
            // The week number is (day - 1) / 7 + 1 with integer division: days 1 to 7 give 1, day
            // 15 gives 3 and days 29 to 31 give 5. Weeks follow the calendar day, not the weekday.
            query.add("FROM (SELECT ((CAST(date_part('day', a.dta_fechamento) AS INTEGER) - 1) / 7) +1 as week, ");
            query.add("             COALESCE(CAST(sum(aa.val_liquido) AS NUMERIC(15,2)), 0) AS totalCurrentPerWeek, ");
            query.add("             0 AS totalPreviousPerWeek ");
            query.add("      FROM tab_fechamento_caixa_pdv a ");
            query.add("      JOIN tab_resumo_venda_item aa on (aa.seq_fechamento = a.seq_fechamento) ");
            query.add("      JOIN tab_pdv d ON(d.cod_pdv = a.cod_pdv) ");
            query.add("      JOIN tab_item f ON(f.cod_item = aa.cod_item) ");
            query.add("      JOIN tab_empresa k ON (k.cod_empresa = d.cod_empresa) ");
            query.add("      JOIN tab_subgrupo_item p ON (p.cod_subgrupo_item = f.cod_subgrupo_item) ");
            query.add("      JOIN tab_item_empresa q ON (q.cod_item = f.cod_item AND k.cod_empresa = q.cod_empresa) ");
            query.add("      WHERE 1 = 1 ");
            if ( !Strings.isEmpty( companyId ) ) query.add("AND k.cod_empresa in (" + companyId + ") ");
            if ( !Strings.isEmpty( initialDate ) && !Strings.isEmpty( finalDate ) ) query.add("AND a.dta_fechamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
            query.add("      GROUP BY 1 ");
            // The branches fill opposite columns with zero, so the sum per week merges them into
            // one row.
            query.add("      UNION ALL ");
            query.add("      SELECT ((CAST(date_part('day', a.dta_fechamento) AS INTEGER) - 1) / 7) +1 as week, ");
            query.add("             0 AS totalCurrentPerWeek, ");
            query.add("             COALESCE(CAST(sum(aa.val_liquido) AS NUMERIC(15,2)), 0) AS totalPreviousPerWeek ");
            query.add("      FROM tab_fechamento_caixa_pdv a ");
            query.add("      JOIN tab_resumo_venda_item aa on (aa.seq_fechamento = a.seq_fechamento) ");
            query.add("      JOIN tab_pdv d ON(d.cod_pdv = a.cod_pdv) ");
            query.add("      JOIN tab_item f ON(f.cod_item = aa.cod_item) ");
            query.add("      JOIN tab_empresa k ON (k.cod_empresa = d.cod_empresa) ");
            query.add("      JOIN tab_subgrupo_item p ON (p.cod_subgrupo_item = f.cod_subgrupo_item) ");
            query.add("      JOIN tab_item_empresa q ON (q.cod_item = f.cod_item AND k.cod_empresa = q.cod_empresa) ");
            query.add("      WHERE 1 = 1 ");
            if ( !Strings.isEmpty( companyId ) ) query.add("AND k.cod_empresa in (" + companyId + ") ");
            if ( !Strings.isEmpty( initialDatePrevious ) && !Strings.isEmpty( finalDatePrevious ) ) query.add("AND a.dta_fechamento BETWEEN '" + Dates.toDate(initialDatePrevious, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDatePrevious, "dd-MM-yyyy") + "' ");
            query.add("      GROUP BY 1) as result ");
            query.add("      GROUP BY 1 ");
            query.add(") ");
            query.add("SELECT week, ");
            // Running totals in week order: weeks 1, 2 and 3 with 100, 200 and 150 report 100, 300
            // and 450. A week with no sales in either range has no row.
            query.add("\t      SUM(totalCurrentPerWeek) OVER (ORDER BY resultado.week ASC ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW) as totalCurrentPerWeek, ");
            query.add("       SUM(totalPreviousPerWeek) OVER (ORDER BY resultado.week ASC ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW) AS totalPreviousPerWeek ");
            query.add("FROM resultado ");
            query.add("ORDER BY 1 ");
        }, SaleProductProjectionWeeklyEntity.class);
    }

    /**
     * Breaks down cash-closing receipts into labelled payment forms, from cheques and card issuers
     * to the vale and note types, ordered by value and capped by maxResults. Both dates are
     * required.
     */
    public List<VendaFormaPagtoEntity> getVendasFormaPagto(Map<String, String> filter) {
        // companyId is not run through toIdList here. It is wrapped in braces and cast to an
        // integer array, so "3,7" becomes {3,7}, and a non-numeric entry fails at the database
        // cast.
        String companyId = filter.getOrDefault("companyId", null);
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);
        // maxResults is parsed only when present and defaults to 100.
        String maxResults = filter.getOrDefault("maxResults", null);

        // A missing bound stops the call with a BusinessException before any query runs.
        if (Strings.isEmpty(initialDate)) {
            throw new BusinessException("Parâmetro 'initialDate' é obrigatório");
        }
        if (Strings.isEmpty(finalDate)) {
            throw new BusinessException("Parâmetro 'finalDate' é obrigatório");
        }

        // The dates are bound as LocalDate parameters instead of being concatenated into the text.
        LocalDate dataInicio = Dates.toDate(initialDate, "dd-MM-yyyy");
        LocalDate dataFim = Dates.toDate(finalDate, "dd-MM-yyyy");

        // The CTE fechamento selects the closings in range for the chosen companies, and the later
        // CTEs and branches all start from it. duplicata counts distinct coupons per closing and
        // title type; cartao sums, per closing and sacado, the card titles of types CC and PL that
        // are not invoiced.
        final StringBuilder sqlBuilder = new StringBuilder();
        // Each UNION ALL branch yields rows of label, value and count. The vale and note branches
        // sum an amount column of fechamento, so they first reduce their counts to one row per
        // closing before joining, which keeps the amount from being added once per detail row;
        // CARTA FRETE merges FR and AF for this reason. A branch that aggregates without GROUP BY
        // still yields one row of zeros when its join finds nothing.
        sqlBuilder.append("WITH fechamento AS ( ")
                .append("    SELECT a.seq_fechamento, ")
                .append("           a.dta_fechamento, ")
                .append("           a.val_nota_a_prazo, ")
                .append("           a.val_vale_motorista, ")
                .append("           a.val_haver_entrada, ")
                .append("           b.cod_empresa ")
                .append("    FROM tab_fechamento_caixa_pdv a ")
                .append("    INNER JOIN tab_pdv b ON b.cod_pdv = a.cod_pdv ")
                .append("    WHERE a.dta_fechamento BETWEEN :DataInicio AND :DataFim ")
                .append("    AND (:CompanyEmpty = 0 OR b.cod_empresa = ANY(CAST(:CompanyID as INTEGER []))) ")
                .append("), ")
                .append("duplicata AS ( ")
                .append("    SELECT a.seq_fechamento, ")
                .append("           a.ind_tipo, ")
                .append("           COUNT(DISTINCT a.seq_cupom) AS qtd_cupons ")
                .append("    FROM tab_duplicata_receber a ")
                .append("    INNER JOIN fechamento b ON b.seq_fechamento = a.seq_fechamento ")
                .append("    GROUP BY a.seq_fechamento, a.ind_tipo ")
                .append("), ")
                .append("cartao AS ( ")
                .append("    SELECT b.seq_fechamento, ")
                .append("           c.cod_pessoa_sacado, ")
                .append("           COUNT(DISTINCT b.seq_cupom) AS qtd_cupons, ")
                .append("           COALESCE(SUM(c.val_original), 0) AS val_original ")
                .append("    FROM fechamento a ")
                .append("    INNER JOIN tab_duplicata_receber b ON b.seq_fechamento = a.seq_fechamento ")
                .append("    INNER JOIN tab_titulo_receber c ON c.seq_titulo = b.seq_titulo_receber ")
                .append("    AND c.ind_tipo_titulo IN ('CC', 'PL') ")
                .append("    AND c.ind_fatura = 'N' ")
                .append("    GROUP BY b.seq_fechamento, c.cod_pessoa_sacado ")
                .append(") ")
                .append("SELECT des_forma_pagto, ")
                .append("       val_forma_pagto, ")
                .append("       qtd_forma_pagto ")
                .append("FROM ( ")
                .append("    SELECT 'CHEQUE A VISTA' AS des_forma_pagto, ")
                .append("           CAST(COALESCE(SUM(b.val_cheque), 0) AS NUMERIC(15,2)) AS val_forma_pagto, ")
                .append("           COUNT(DISTINCT b.seq_cupom) AS qtd_forma_pagto ")
                .append("    FROM fechamento a ")
                .append("    INNER JOIN tab_cheque_recebido b ON b.seq_lancamento_origem = a.seq_fechamento ")
                .append("    WHERE b.ind_origem = 'FE' ")
                .append("    AND b.dta_predatado IS NULL ")
                .append("    UNION ALL ")
                .append("    SELECT 'CHEQUE PRÉ-DATADO', ")
                .append("           CAST(COALESCE(SUM(b.val_cheque), 0) AS NUMERIC(15,2)), ")
                .append("           COUNT(DISTINCT b.seq_cupom) ")
                .append("    FROM fechamento a ")
                .append("    INNER JOIN tab_cheque_recebido b ON b.seq_lancamento_origem = a.seq_fechamento ")
                .append("    WHERE b.ind_origem = 'FE' ")
                .append("    AND b.dta_predatado IS NOT NULL ")
                .append("    UNION ALL ")
                .append("    SELECT 'CARTAO - ' || b.nom_pessoa, ")
                .append("           CAST(COALESCE(SUM(a.val_original), 0) AS NUMERIC(15,2)), ")
                .append("           COALESCE(SUM(a.qtd_cupons), 0) ")
                .append("    FROM cartao a ")
                .append("    INNER JOIN tab_pessoa b ON b.cod_pessoa = a.cod_pessoa_sacado ")
                .append("    GROUP BY b.nom_pessoa ")
                .append("    UNION ALL ")
                .append("    SELECT 'CARTAO - ' || COALESCE(c.nom_pessoa,''), ")
                .append("           CAST(COALESCE(SUM(a.val_comprovante), 0) AS NUMERIC(15,2)), ")
                .append("           COUNT(DISTINCT a.seq_cupom) ")
                .append("    FROM tab_cartao_debito_fechamento a ")
                .append("    INNER JOIN fechamento b ON b.seq_fechamento = a.seq_fechamento ")
                .append("    LEFT JOIN tab_pessoa c ON c.cod_pessoa = a.cod_pessoa_administradora ")
                .append("    GROUP BY c.nom_pessoa ")
                .append("    UNION ALL ")
                .append("    SELECT 'VALE MOTORISTA', ")
                .append("           CAST(COALESCE(SUM(a.val_vale_motorista), 0) AS NUMERIC(15,2)), ")
                .append("           COALESCE(SUM(b.qtd_vale), 0) ")
                .append("    FROM fechamento a ")
                .append("    JOIN ( ")
                .append("        SELECT seq_fechamento, COUNT(seq_vale) AS qtd_vale ")
                .append("        FROM tab_vale_cliente ")
                .append("        WHERE seq_fechamento IN (SELECT seq_fechamento FROM fechamento) ")
                .append("        GROUP BY seq_fechamento ")
                .append("    ) b ON b.seq_fechamento = a.seq_fechamento ")
                .append("    UNION ALL ")
                .append("    SELECT 'VALE HAVER ENTRADA', ")
                .append("           CAST(COALESCE(SUM(a.val_haver_entrada), 0) AS NUMERIC(15,2)), ")
                .append("           COALESCE(SUM(b.qtd_titulos), 0) ")
                .append("    FROM fechamento a ")
                .append("    JOIN ( ")
                .append("        SELECT seq_fechamento, COUNT(seq_titulo) AS qtd_titulos ")
                .append("        FROM tab_titulo_receber ")
                .append("        WHERE ind_tipo_titulo = 'CP' ")
                .append("          AND seq_fechamento IN (SELECT seq_fechamento FROM fechamento) ")
                .append("        GROUP BY seq_fechamento ")
                .append("    ) b ON b.seq_fechamento = a.seq_fechamento ")
                .append("    UNION ALL ")
                .append("    SELECT 'NOTA A PRAZO', ")
                .append("           CAST(COALESCE(SUM(a.val_nota_a_prazo), 0) AS NUMERIC(15,2)), ")
                .append("           COALESCE(SUM(b.qtd_cupons), 0) ")
                .append("    FROM fechamento a ")
                .append("    INNER JOIN duplicata b ON b.seq_fechamento = a.seq_fechamento ")
                .append("    WHERE b.ind_tipo IN ('CF') ")
                .append("    UNION ALL ")
                .append("    SELECT 'CARTA FRETE', ")
                .append("           CAST(COALESCE(SUM(a.val_nota_a_prazo), 0) AS NUMERIC(15,2)), ")
                .append("           COALESCE(SUM(b.qtd_cupons), 0) ")
                .append("    FROM fechamento a ")
                .append("    JOIN ( ")
                .append("        SELECT seq_fechamento, SUM(qtd_cupons) AS qtd_cupons ")
                .append("        FROM duplicata ")
                .append("        WHERE ind_tipo IN ('FR','AF') ")
                .append("        GROUP BY seq_fechamento ")
                .append("    ) b ON b.seq_fechamento = a.seq_fechamento ")
                .append("    UNION ALL ")
                .append("    SELECT 'CTF', ")
                .append("           CAST(COALESCE(SUM(a.val_nota_a_prazo), 0) AS NUMERIC(15,2)), ")
                .append("           COALESCE(SUM(b.qtd_cupons), 0) ")
                .append("    FROM fechamento a ")
                .append("    INNER JOIN duplicata b ON b.seq_fechamento = a.seq_fechamento ")
                .append("    WHERE b.ind_tipo = 'CT' ")
                .append(") formas ")
                .append("ORDER BY val_forma_pagto DESC ")
                .append("LIMIT :MaxResults");

        // The statement ends with ORDER BY value descending and LIMIT :MaxResults, so only the
        // largest forms are kept.
        String sql = sqlBuilder.toString();

        return nativeFindAll(query -> {
            query.add(sql);
            query.set("DataInicio", dataInicio);
            query.set("DataFim", dataFim);
            // A CompanyEmpty value of 0 makes the company condition true, so the array is not
            // consulted when no company is given.
            query.set("CompanyEmpty", Strings.isEmpty(companyId) ? 0 : 1);
            // Without companies an empty array literal is still bound, so every named parameter
            // has a value; with "3, 7" the literal is {3, 7}, which the integer cast accepts.
            query.set("CompanyID", Strings.isEmpty(companyId) ? "{}" : "{" + companyId.trim() + "}");
            // A non-numeric maxResults throws NumberFormatException here, when the builder runs.
            query.set("MaxResults", Strings.isNonEmpty(maxResults) ? Integer.parseInt(maxResults) : 100);
        }, VendaFormaPagtoEntity.class);
    }

    /**
     * Stages per-item sales for the period under a new process number, taken from outgoing
     * invoices issued outside the PDV and from PDV closing summaries. It then reads totals per
     * product group, loads each group's items with one more query and deletes the staged rows.
     */
    public List<VendaAgrupadoGrupoEntity> getVendasAgrupadoPorGrupo(Map<String, String> filter) {
        String companyId = toIdList(filter.getOrDefault("companyId", null));
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);
        // productGroup goes through toIdList, so the group filter takes a comma-separated list of
        // numeric codes.
        String productGroup = toIdList(filter.getOrDefault("productGroup", null));

        if (Strings.isEmpty(initialDate)) {
            throw new BusinessException("Parâmetro 'initialDate' é obrigatório");
        }
        if (Strings.isEmpty(finalDate)) {
            throw new BusinessException("Parâmetro 'finalDate' é obrigatório");
        }

        // NEXTVAL gives a new number on each call, so separate runs stage and delete separate rows
        // in tmp_processamento.
        Object genProcessamento = nativeFindValue(query -> query.add("SELECT NEXTVAL('gen_processamento') AS seq"));

        // The whole insert runs as one native statement; its UNION ALL puts invoice rows and PDV
        // rows under the same process number.
        executeNative(query -> {
            // Column layout in this report: col_int_0 and col_vc_0 hold the item, col_int_1 and
            // col_vc_1 the group, col_dp_0 the quantity and col_dp_1 the value, and seq_detalhe is
            // 0. getProdutoNaoVendidoTrintaDias swaps the item and group columns.
            query.add("INSERT INTO tmp_processamento (seq_processo, seq_detalhe, col_int_0, col_vc_0, col_int_1, col_vc_1, col_dp_0, col_dp_1) ");
            query.add("SELECT " + genProcessamento + ", ");
            query.add("\t      0, ");
            query.add("\t      a.cod_item, ");
            query.add("       c.des_item, ");
            query.add("       h.cod_grupo_item, ");
            query.add("       h.des_grupo_item, ");
            // Invoice lines count the converted quantity and the gross item value.
            query.add("       SUM(a.qtd_item_convertido) AS qtd_item, ");
            query.add("       SUM(a.val_bruto_item) AS val_bruto ");
            query.add("from tab_item_nfs a ");
            query.add("INNER JOIN tab_nota_fiscal_saida b ON (b.seq_nota = a.seq_nota) ");
            query.add("INNER JOIN tab_item c ON (c.cod_item = a.cod_item) ");
            query.add("INNER JOIN tab_item_empresa c1 ON (c1.cod_item = a.cod_item and c1.cod_empresa = b.cod_empresa) ");
            query.add("INNER JOIN tab_subgrupo_item d ON (d.cod_subgrupo_item = c.cod_subgrupo_item) ");
            query.add("INNER JOIN tab_unidade e ON (e.cod_unidade = c.cod_unidade) ");
            query.add("INNER JOIN tab_natureza_operacao f ON (f.cod_natureza_operacao = a.cod_natureza_operacao) ");
            query.add("LEFT  JOIN tab_movimento_estoque g ON (g.seq_movimento = a.seq_movimento_estoque) ");
            query.add("INNER JOIN tab_grupo_item h ON (d.cod_grupo_item = h.cod_grupo_item) ");
            query.add("INNER JOIN tab_secao_item i ON (h.cod_secao_item = i.cod_secao_item) ");
            query.add("LEFT JOIN  tab_departamento_item j ON(j.cod_departamento = i.cod_departamento) ");
            query.add("WHERE 0 = 0 ");
            if (Strings.isNonEmpty(companyId)) query.add("AND b.cod_empresa in (" + companyId + ") ");
            if (Strings.isNonEmpty(productGroup)) query.add("AND h.cod_grupo_item in (" + productGroup + ") ");
            // The invoice branch keeps invoices that are not in status 'C', whose operation nature
            // generates financials and is neither a return nor a transfer, whose purpose is not
            // 'C', whose NF-e situation is outside the listed codes or null, and that have no PDV
            // link; PDV sales therefore enter the report only through the second branch.
            query.add("AND b.ind_status <> 'C' ");
            query.add("AND f.ind_gera_financeiro = 'S' ");
            query.add("AND f.ind_devolucao = 'N' ");
            query.add("AND b.ind_finalidade_nota <> 'C' ");
            query.add("AND ( (b.cod_situacao_nfe not IN('101','110','301','302') ) or (b.cod_situacao_nfe is null)) ");
            query.add("AND ((f.ind_transferencia is null) OR (f.ind_transferencia <> 'S')) ");
            query.add("AND ((b.ind_nfc_pdv = 'N') OR (b.ind_nfc_pdv IS NULL)) ");
            query.add("AND ((b.cod_pdv is null) or (b.cod_pdv = 0)) ");
            query.add("AND b.dta_emissao >= '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' ");
            query.add("AND b.dta_emissao <= '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
            // GROUP BY 1, 2 names the constant process number and the 0; the real keys are the
            // item and the group.
            query.add("GROUP BY 1, 2, ");
            query.add("\t\t a.cod_item, ");
            query.add("      c.des_item, ");
            query.add("      5, 6 ");
            // The PDV branch lines its columns up with the invoice branch by position.
            query.add("union all ");
            query.add("SELECT " + genProcessamento + ", ");
            query.add("\t      0, ");
            query.add("\t      a.cod_item, ");
            query.add("       b.des_item, ");
            query.add("       i.cod_grupo_item, ");
            query.add("       i.des_grupo_item, ");
            query.add("       SUM(a.qtd_item) AS qtd_item, ");
            // The PDV value is rebuilt as a gross amount, net plus discount minus surcharge, so 95
            // net with a 5 discount gives 100.
            query.add("       SUM(a.val_liquido + a.val_desconto - a.val_acrescimo) AS val_bruto ");
            query.add("FROM tab_resumo_venda_item a ");
            query.add("INNER JOIN tab_item b ON (b.cod_item = a.cod_item) ");
            query.add("INNER JOIN tab_fechamento_caixa_pdv f ON (f.seq_fechamento = a.seq_fechamento) ");
            query.add("INNER JOIN tab_pdv g ON (g.cod_pdv = f.cod_pdv) ");
            query.add("INNER JOIN tab_item_empresa c1 ON (c1.cod_item = b.cod_item and c1.cod_empresa = g.cod_empresa) ");
            query.add("INNER JOIN tab_subgrupo_item c ON (c.cod_subgrupo_item = b.cod_subgrupo_item) ");
            query.add("LEFT JOIN tab_almoxarifado h ON(h.cod_almoxarifado = a.cod_almoxarifado) ");
            query.add("INNER JOIN tab_unidade d ON (d.cod_unidade = b.cod_unidade) ");
            query.add("LEFT JOIN  tab_movimento_estoque e on (e.seq_movimento = a.seq_movimento_estoque) ");
            query.add("INNER JOIN tab_grupo_item i ON (c.cod_grupo_item = i.cod_grupo_item) ");
            query.add("INNER JOIN tab_secao_item j ON (i.cod_secao_item = j.cod_secao_item) ");
            query.add("LEFT JOIN  tab_departamento_item k ON(k.cod_departamento = j.cod_departamento) ");
            query.add("LEFT JOIN  tab_item_embalagem m ON(m.cod_barra = b.cod_barra) ");
            // With the LEFT JOIN, a row whose warehouse is not found also passes the tank test
            // because the column is null; only closings with status 'F' count.
            query.add("WHERE h.cod_tanque_vinculado IS NULL ");
            query.add("AND f.ind_status = 'F' ");
            if (Strings.isNonEmpty(companyId)) query.add("AND g.cod_empresa in (" + companyId + ") ");
            if (Strings.isNonEmpty(productGroup)) query.add("AND i.cod_grupo_item in (" + productGroup + ") ");
            query.add("AND f.dta_fechamento >= '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' ");
            query.add("AND f.dta_fechamento <= '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
            query.add("GROUP BY 1, 2, ");
            query.add("\t\t a.cod_item, ");
            query.add("      b.des_item, ");
            query.add("      5, 6 ");
        });

        // Group totals add both sources together and are ordered by group description.
        List<VendaAgrupadoGrupoEntity> listaGrupos = nativeFindAll(query -> {
            query.add("SELECT col_int_1 as cod_grupo_item, ");
            query.add("       col_vc_1 as des_grupo_item, ");
            query.add("       CAST(COALESCE(SUM(col_dp_0), 0) as NUMERIC(15,2)) as qtd_item, ");
            query.add("       CAST(COALESCE(SUM(col_dp_1), 0) as NUMERIC(15,2)) as vlr_total ");
            query.add("FROM tmp_processamento ");
            query.add("WHERE seq_processo = " + genProcessamento);
            query.add("GROUP BY 1, 2 ");
            query.add("ORDER BY 2 ");
        }, VendaAgrupadoGrupoEntity.class);

        // One more query runs per group to load its items, so a result with N groups costs N extra
        // round trips.
        List<VendaAgrupadoGrupoEntity> response = listaGrupos.stream().map(grupo -> {
            List<DetalheVendaAgrupadoGrupoEntity> listaItems = nativeFindAll(query -> {
                query.add("select col_int_0 as cod_item, ");
                query.add("       col_vc_0 as des_item, ");
                query.add("       CAST(COALESCE(SUM(col_dp_0), 0) as NUMERIC(15,2)) as qtd_item, ");
                query.add("       CAST(COALESCE(SUM(col_dp_1), 0) as NUMERIC(15,2)) as vlr_total ");
                query.add("from tmp_processamento ");
                query.add("where seq_processo = " + genProcessamento);
                // grupo.getCodigo() is matched against col_int_1, which is the group column in
                // this layout.
                query.add("and col_int_1 = " + grupo.getCodigo());
                query.add("group by 1, 2 ");
                query.add("order by 2 ");
            }, DetalheVendaAgrupadoGrupoEntity.class);
            grupo.setItems(listaItems);
            return grupo;
        }).collect(Collectors.toList());

        // The delete runs after every group has loaded; an exception earlier in the method skips
        // it and leaves the staged rows behind.
        executeNative("DELETE FROM tmp_processamento WHERE seq_processo = " + genProcessamento);
        return response;
    }

    /**
     * Lists active items, grouped by product group, whose stock balance from movements is positive
     * and which had no PDV sale at the same company in the last 30 days, using the same staging
     * pattern.
     */
    public List<ProdutoNaoVendidoTrintaDiasEntity> getProdutoNaoVendidoTrintaDias(Map<String, String> filter) {
        String companyId = toIdList(filter.getOrDefault("companyId", null));
        // productGroup accepts a comma-separated list of numeric codes after toIdList.
        String productGroup = toIdList(filter.getOrDefault("productGroup", null));

        // A fresh number from the same sequence keeps these rows apart from other staging runs.
        Object genProcessamento = nativeFindValue(query -> query.add("SELECT NEXTVAL('gen_processamento') AS seq"));

        executeNative(query -> {
            query.add("INSERT INTO tmp_processamento (seq_processo, seq_detalhe, col_int_0, col_vc_0, col_int_1, col_vc_1, col_dp_0, col_dp_1) ");
            // DISTINCT is applied to rows that are already grouped. This insert uses the swapped
            // layout: col_int_0 and col_vc_0 hold the group, col_int_1 and col_vc_1 the item.
            query.add("SELECT distinct " + genProcessamento + ", ");
            query.add("        0, ");
            query.add("        h.cod_grupo_item, ");
            query.add("        h.des_grupo_item, ");
            query.add("        b.cod_item, ");
            query.add("        b.des_item, ");
            // For a one-character indicator, POSITION('E' IN ...) is 1 for 'E' and 0 for anything
            // else, so the factor is +1 for entries and -1 for the rest: 100 in and 30 out give
            // 70.
            query.add("        COALESCE(sum(aa.qtd_movimento_estoque * (POSITION('E' IN bb.ind_tipo_movimento)*2 -1)),0) AS qtd_item, ");
            query.add("        COALESCE( sum(aa.val_movimento_estoque * (POSITION('E' IN bb.ind_tipo_movimento)*2 -1)),0) AS vlr_total ");
            query.add("FROM tab_item b ");
            query.add("INNER JOIN tab_subgrupo_item g ON (b.cod_subgrupo_item = g.cod_subgrupo_item) ");
            query.add("INNER JOIN tab_grupo_item h ON (g.cod_grupo_item = h.cod_grupo_item) ");
            // Item-company rows are tied to the company, and movements must belong to that same
            // company, so the balance and the active flag refer to one company at a time.
            query.add("INNER JOIN tab_item_empresa j ON (b.cod_item = j.cod_item ) ");
            query.add("INNER JOIN tab_empresa e ON (j.cod_empresa = e.cod_empresa) ");
            query.add("INNER JOIN tab_movimento_estoque aa on (aa.cod_item = b.cod_item and aa.cod_empresa = e.cod_empresa) ");
            query.add("INNER JOIN tab_tipo_movimento_Estoque bb on (aa.cod_tipo_movimento = bb.cod_tipo_movimento) ");
            query.add("WHERE 1 = 1 ");
            if (Strings.isNonEmpty(companyId)) query.add("AND aa.cod_empresa IN (" + companyId + ") ");
            if (Strings.isNonEmpty(productGroup)) query.add("AND h.cod_grupo_item IN (" + productGroup + ") ");
            // The sale check is per item and per company of the movement, over closings from 30
            // days ago through today, both included.
            query.add("AND not exists (select 1 from tab_resumo_venda_item bb ");
            query.add("                inner join tab_fechamento_caixa_pdv cc on (cc.seq_fechamento = bb.seq_fechamento) ");
            query.add("                inner join tab_pdv dd on (cc.cod_pdv = dd.cod_pdv) ");
            query.add("                where bb.cod_item = b.cod_item ");
            query.add("                and aa.cod_empresa = dd.cod_empresa ");
            // The dates come from LocalDate.now() in ISO form, so the window moves with the server
            // clock.
            query.add("                and cc.dta_fechamento BETWEEN '" + LocalDate.now().minusDays(30L) + "' AND '" + LocalDate.now() + "' ");
            if (Strings.isNonEmpty(companyId)) query.add("                and dd.cod_empresa in (" + companyId + ") ");
            query.add("                ) ");
            query.add("AND j.ind_item_ativo = 'S' ");
            query.add("GROUP BY 1, 2, h.cod_grupo_item, ");
            query.add("        h.des_grupo_item, ");
            query.add("        b.cod_item, ");
            query.add("        b.des_item ");
            // Only a positive balance is staged; an item whose entries and exits cancel out is not
            // listed.
            query.add("having COALESCE(sum(aa.qtd_movimento_estoque * (POSITION('E' IN bb.ind_tipo_movimento)*2 -1)),0) > 0 ");
        });

        // Group totals sum the staged balances per group code, which this layout keeps in
        // col_int_0.
        List<ProdutoNaoVendidoTrintaDiasEntity> listaGrupo = nativeFindAll(query -> {
            query.add("SELECT col_int_0 as cod_grupo_item, ");
            query.add("       col_vc_0 as des_grupo_item, ");
            query.add("       CAST(COALESCE(SUM(col_dp_0), 0) as NUMERIC(15,2)) as qtd_item, ");
            query.add("       CAST(COALESCE(SUM(col_dp_1), 0) as NUMERIC(15,2)) as vlr_total ");
            query.add("FROM tmp_processamento ");
            query.add("WHERE seq_processo = " + genProcessamento);
            query.add("GROUP BY 1, 2 ");
            query.add("ORDER BY 2 ");
        }, ProdutoNaoVendidoTrintaDiasEntity.class);

        List<ProdutoNaoVendidoTrintaDiasEntity> response = listaGrupo.stream().map(grupo -> {
            List<DetalheProdutoNaoVendidoTrintaDiasEntity> listaItems = nativeFindAll(query -> {
                query.add("select col_int_1 as cod_item, ");
                query.add("       col_vc_1 as des_item, ");
                query.add("       CAST(COALESCE(SUM(col_dp_0), 0) as NUMERIC(15,2)) as qtd_item, ");
                query.add("       CAST(COALESCE(SUM(col_dp_1), 0) as NUMERIC(15,2)) as vlr_total ");
                query.add("from tmp_processamento ");
                query.add("where seq_processo = " + genProcessamento);
                // Here the group code sits in col_int_0, matching this report's column layout.
                query.add("and col_int_0 = " + grupo.getCodigo());
                query.add("group by 1, 2 ");
                query.add("order by 2 ");
            }, DetalheProdutoNaoVendidoTrintaDiasEntity.class);
            grupo.setItems(listaItems);
            return grupo;
        }).collect(Collectors.toList());
        executeNative("DELETE FROM tmp_processamento WHERE seq_processo = " + genProcessamento);
        return response;
    }

    /**
     * Ranks product groups by staged sales value for the period and lists each group's top items
     * by value, limited by ranking; staging and cleanup follow getVendasAgrupadoPorGrupo.
     */
    public List<GrupoProdutoMaisVendidoEntity> getGrupoProdutosMaisVendidos(Map<String, String> filter) {
        String companyId = toIdList(filter.getOrDefault("companyId", null));
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);
        String productGroup = toIdList(filter.getOrDefault("productGroup", null));
        // ranking defaults to "20" and is parsed, after trimming, inside the per-group query, so a
        // non-numeric value fails there, after the rows are already staged.
        String ranking = filter.getOrDefault("ranking", "20");

        if (Strings.isEmpty(initialDate)) {
            throw new BusinessException("Parâmetro 'initialDate' é obrigatório");
        }
        if (Strings.isEmpty(finalDate)) {
            throw new BusinessException("Parâmetro 'finalDate' é obrigatório");
        }

        Object genProcessamento = nativeFindValue(query -> query.add("SELECT NEXTVAL('gen_processamento') AS seq"));

        // The staging insert is the same two-branch statement as in getVendasAgrupadoPorGrupo:
        // invoice lines first, PDV summaries second.
        executeNative(query -> {
            query.add("INSERT INTO tmp_processamento (seq_processo, seq_detalhe, col_int_0, col_vc_0, col_int_1, col_vc_1, col_dp_0, col_dp_1) ");
            query.add("SELECT " + genProcessamento + ", ");
            query.add("\t      0, ");
            query.add("\t      a.cod_item, ");
            query.add("         c.des_item, ");
            query.add("         h.cod_grupo_item, ");
            query.add("         h.des_grupo_item, ");
            query.add("         SUM(a.qtd_item_convertido) AS qtd_item, ");
            query.add("         SUM(a.val_bruto_item) AS val_bruto ");
            query.add("from tab_item_nfs a ");
            query.add("INNER JOIN tab_nota_fiscal_saida b ON (b.seq_nota = a.seq_nota) ");
            query.add("INNER JOIN tab_item c ON (c.cod_item = a.cod_item) ");
            query.add("INNER JOIN tab_item_empresa c1 ON (c1.cod_item = a.cod_item and c1.cod_empresa = b.cod_empresa) ");
            query.add("INNER JOIN tab_subgrupo_item d ON (d.cod_subgrupo_item = c.cod_subgrupo_item) ");
            query.add("INNER JOIN tab_unidade e ON (e.cod_unidade = c.cod_unidade) ");
            query.add("INNER JOIN tab_natureza_operacao f ON (f.cod_natureza_operacao = a.cod_natureza_operacao) ");
            query.add("LEFT  JOIN tab_movimento_estoque g ON (g.seq_movimento = a.seq_movimento_estoque) ");
            query.add("INNER JOIN tab_grupo_item h ON (d.cod_grupo_item = h.cod_grupo_item) ");
            query.add("INNER JOIN tab_secao_item i ON (h.cod_secao_item = i.cod_secao_item) ");
            query.add("LEFT JOIN  tab_departamento_item j ON(j.cod_departamento = i.cod_departamento) ");
            query.add("WHERE 0 = 0 ");
            if (Strings.isNonEmpty(companyId)) query.add("AND b.cod_empresa in (" + companyId + ") ");
            if (Strings.isNonEmpty(productGroup)) query.add("AND h.cod_grupo_item in (" + productGroup + ") ");
            query.add("AND b.ind_status <> 'C' ");
            query.add("AND f.ind_gera_financeiro = 'S' ");
            query.add("AND f.ind_devolucao = 'N' ");
            query.add("AND b.ind_finalidade_nota <> 'C' ");
            query.add("AND ( (b.cod_situacao_nfe not IN('101','110','301','302') ) or (b.cod_situacao_nfe is null)) ");
            query.add("AND ((f.ind_transferencia is null) OR (f.ind_transferencia <> 'S')) ");
            query.add("AND ((b.ind_nfc_pdv = 'N') OR (b.ind_nfc_pdv IS NULL)) ");
            query.add("AND ((b.cod_pdv is null) or (b.cod_pdv = 0)) ");
            query.add("AND b.dta_emissao >= '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' ");
            query.add("AND b.dta_emissao <= '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
            query.add("GROUP BY 1, 2, ");
            query.add("\t\t  a.cod_item, ");
            query.add("         c.des_item, ");
            query.add("         5, 6 ");
            query.add("UNION ALL ");
            query.add("SELECT " + genProcessamento + ", ");
            query.add("\t      0, ");
            query.add("\t      a.cod_item, ");
            query.add("       b.des_item, ");
            query.add("       i.cod_grupo_item, ");
            query.add("       i.des_grupo_item, ");
            query.add("       SUM(a.qtd_item) AS qtd_item, ");
            query.add("       SUM(a.val_liquido + a.val_desconto - a.val_acrescimo) AS val_bruto ");
            query.add("FROM tab_resumo_venda_item a ");
            query.add("INNER JOIN tab_item b ON (b.cod_item = a.cod_item) ");
            query.add("INNER JOIN tab_fechamento_caixa_pdv f ON (f.seq_fechamento = a.seq_fechamento) ");
            query.add("INNER JOIN tab_pdv g ON (g.cod_pdv = f.cod_pdv) ");
            query.add("INNER JOIN tab_item_empresa c1 ON (c1.cod_item = b.cod_item and c1.cod_empresa = g.cod_empresa) ");
            query.add("INNER JOIN tab_subgrupo_item c ON (c.cod_subgrupo_item = b.cod_subgrupo_item) ");
            query.add("LEFT JOIN tab_almoxarifado h ON(h.cod_almoxarifado = a.cod_almoxarifado) ");
            query.add("INNER JOIN tab_unidade d ON (d.cod_unidade = b.cod_unidade) ");
            query.add("LEFT JOIN  tab_movimento_estoque e on (e.seq_movimento = a.seq_movimento_estoque) ");
            query.add("INNER JOIN tab_grupo_item i ON (c.cod_grupo_item = i.cod_grupo_item) ");
            query.add("INNER JOIN tab_secao_item j ON (i.cod_secao_item = j.cod_secao_item) ");
            query.add("LEFT JOIN  tab_departamento_item k ON(k.cod_departamento = j.cod_departamento) ");
            query.add("LEFT JOIN  tab_item_embalagem m ON(m.cod_barra = b.cod_barra) ");
            query.add("WHERE h.cod_tanque_vinculado IS NULL ");
            query.add("AND f.ind_status = 'F' ");
            if (Strings.isNonEmpty(companyId)) query.add("AND g.cod_empresa in (" + companyId + ") ");
            if (Strings.isNonEmpty(productGroup)) query.add("AND i.cod_grupo_item in (" + productGroup + ") ");
            query.add("AND f.dta_fechamento >= '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' ");
            query.add("AND f.dta_fechamento <= '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
            query.add("GROUP BY 1, 2, ");
            query.add("\t\t  a.cod_item, ");
            query.add("         b.des_item, ");
            query.add("         5, 6 ");
        });

        // Group sums here cover all staged items, before the per-group limit is applied.
        List<GrupoProdutoMaisVendidoEntity> listaGrupos = nativeFindAll(query -> {
            query.add("SELECT col_int_1 as cod_grupo_item, ");
            query.add("       col_vc_1 as des_grupo_item, ");
            query.add("       CAST(COALESCE(SUM(col_dp_0), 0) as NUMERIC(15,2)) as qtd_item, ");
            query.add("       CAST(COALESCE(SUM(col_dp_1), 0) as NUMERIC(15,2)) as vlr_total ");
            query.add("FROM tmp_processamento ");
            query.add("WHERE seq_processo = " + genProcessamento);
            query.add("GROUP BY 1, 2 ");
            // Column 4 is vlr_total, so the group with the highest value comes first.
            query.add("ORDER BY 4 DESC");
        }, GrupoProdutoMaisVendidoEntity.class);

        List<GrupoProdutoMaisVendidoEntity> response = listaGrupos.stream().map(grupo -> {
            List<DetalheGrupoProdutoMaisVendidoEntity> listaItems = nativeFindAll(query -> {
                query.add("select col_int_0 as cod_item, ");
                query.add("       col_vc_0 as des_item, ");
                query.add("       CAST(COALESCE(SUM(col_dp_0), 0) as NUMERIC(15,2)) as qtd_item, ");
                query.add("       CAST(COALESCE(SUM(col_dp_1), 0) as NUMERIC(15,2)) as vlr_total ");
                query.add("from tmp_processamento ");
                query.add("where seq_processo = " + genProcessamento);
                query.add("and col_int_1 = " + grupo.getCodigo());
                query.add("group by 1, 2 ");
                query.add("order by 4 DESC");
                // Each group keeps only its top ranking items by value.
                query.add("LIMIT " + Integer.parseInt(ranking.trim()));
            }, DetalheGrupoProdutoMaisVendidoEntity.class);
            // Group quantity and value are recomputed from the listed items only, so with a
            // ranking of 20 and 25 items the totals cover the top 20. The group order still
            // follows the totals computed before the cut.
            grupo.setQuantidade(Lists.sumBigDecimal(listaItems, DetalheGrupoProdutoMaisVendidoEntity::getQuantidade));
            grupo.setVlrTotal(Lists.sumBigDecimal(listaItems, DetalheGrupoProdutoMaisVendidoEntity::getVlrTotal));
            grupo.setItems(listaItems);
            return grupo;
        }).collect(Collectors.toList());

        // Deletes the staged rows once every group has its items.
        executeNative("DELETE FROM tmp_processamento WHERE seq_processo = " + genProcessamento);
        return response;
    }
}
