/*
 * Reads payment forms, payment conditions and negotiated price rules from the database through
 * native SQL that is built line by line, and maps the rows to entities and response models.
 * getPaymentPriceRules lists one page of price-rule rows. The page mixes customer-class rules
 * (target 'CLA') and per-customer sale prices (target 'CLI'), after checking that the id filters
 * are plain integer lists. For each listed row, buildPaymentPriceRule calls getRules, which picks
 * a second query by the row's target and prices the item: negotiated price, pump price, cost and
 * margins. Paging data comes from the Page returned together with a separate count query, whose
 * joins and filters mirror the data query.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.entity.CondicaoPagamentoEntity;
import br.com.garvitix.domain.entity.PaymentEntity;
import br.com.garvitix.domain.entity.paymentPriceRule.PaymentPriceRuleEntity;
import br.com.garvitix.domain.entity.paymentPriceRule.RuleEntity;
import br.com.garvitix.domain.model.paymentPriceRule.Payment;
import br.com.garvitix.domain.model.paymentPriceRule.PaymentPriceRule;
import br.com.garvitix.domain.model.paymentPriceRule.PaymentPriceRuleData;
import br.com.garvitix.domain.model.paymentPriceRule.PriceRule;
import br.com.garvitix.utils.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

/**
 * Every query goes through helpers inherited from DataRepository, each given a lambda that adds
 * SQL lines and the class the result rows are read into.
 */
@Repository
public class PaymentRepository extends DataRepository<PaymentEntity, Integer> {

    /**
     * Hands PaymentEntity.class to DataRepository as the entity type the repository is typed on;
     * the other queries name their own result classes.
     */
    public PaymentRepository() {
        super(PaymentEntity.class);
    }

    /**
     * Lists every payment form in tab_forma_pagto_pdv as code and name, sorted by name; the
     * aliases codePayment and name label the columns for PaymentEntity.
     */
    public List<PaymentEntity> getPayments() {
        return nativeFindAll(query ->
        {
            query.add("SELECT a.cod_forma_pagto as codePayment, ");
            query.add("       a.des_forma_pagto as name ");
            query.add("FROM tab_forma_pagto_pdv a");
            query.add("ORDER BY a.des_forma_pagto ");
        }, PaymentEntity.class);
    }

    // Only comma-separated integer lists may be concatenated into the IN clauses below.
    private static String sanitizeIdList(String ids) {
        // Null or empty lists pass through unchanged, and the callers then add no IN filter for
        // them, since they test with the same Strings.isEmpty.
        if (Strings.isEmpty(ids))
            return ids;
        // The whole string must match: one or more optionally negative integers separated by
        // commas, with spaces allowed around each comma and at both ends. "1, -2 ,3" passes, while
        // "1,,2", "1;2" or "1 2" throw IllegalArgumentException before any SQL is built.
        if (!ids.matches("\\s*-?\\d+(\\s*,\\s*-?\\d+)*\\s*"))
            throw new IllegalArgumentException("Invalid id list: " + ids);
        // Returned as given, inner spaces included, which an SQL IN list accepts.
        return ids;
    }

    /**
     * Reads the filter keys companyId, customerId, paymentId, page and limit, builds one page of
     * price-rule rows, and turns each row into a PaymentPriceRule with its priced items. Listing
     * and pricing are separate steps. The paged query yields only ids, descriptions, target,
     * payment and the customer and company keys; getRules fetches the prices for each row
     * afterwards.
     */
    public PaymentPriceRuleData getPaymentPriceRules(Map<String, String> filter) {
        // getOrDefault with null leaves an absent key as null, so that filter is skipped. A
        // present key with a bad value fails here, before any query runs.
        String companyId = sanitizeIdList(filter.getOrDefault("companyId", null));
        String customerId = sanitizeIdList(filter.getOrDefault("customerId", null));
        String paymentId = sanitizeIdList(filter.getOrDefault("paymentId", null));

        // A non-numeric page raises NumberFormatException, and Spring's PageRequest.of rejects a
        // negative page index with IllegalArgumentException.
        int page = Integer.parseInt(filter.getOrDefault("page", "0"));
        // The limit is kept only in the range 1 to 400, and anything else falls back to 400. "50"
        // gives 50, while "0", "-5", "1000" or an absent limit give 400. A non-numeric limit
        // raises NumberFormatException.
        int size = Integer.parseInt(filter.getOrDefault("limit", "400")) <= 400 && Integer.parseInt(filter.getOrDefault("limit", "400")) > 0 ? Integer.parseInt(filter.getOrDefault("limit", "400")) : 400;

        Pageable pageable = PageRequest.of(page, size);

        // The first lambda builds the data query and the second the count query. Both must apply
        // the same joins and filters, so the total used for paging matches the rows that can be
        // paged.
        Page<PaymentPriceRuleEntity> paymentPriceRuleList = findAllPageable(query ->
        {
            // The outer CTE preco_negociado unions the date-filtered class rules with the
            // per-customer prices. The inner CTE preco_classe expands each class rule to one row
            // per customer and company in that class.
            query.add("WITH preco_negociado AS ( ");
            query.add("WITH preco_classe AS ( ");
            // First branch: class rules that name payment forms. The joins through
            // tab_regra_preco_classe_cliente_pagto and tab_forma_pagto_pdv give one row per named
            // payment form for each customer-company pair of the class.
            query.add("SELECT a.seq_preco as id, ");
            // The description is built as text: customer 12, company 3, item 45 and payment 7 give
            // 'CLA- 12 -EMP: 3 -ITEM: 45 -PAGTO: 7'. It also breaks ties in the final ORDER BY.
            query.add("       CAST('CLA- ' || f.cod_pessoa || ' -EMP: ' || e.cod_empresa || ' -ITEM: ' || b.cod_item || ' -PAGTO: ' || CASE WHEN h.cod_forma_pagto is null THEN 'TODAS' ELSE CAST(h.cod_forma_pagto as varchar(10)) end as VARCHAR(100)) as description, ");
            query.add("       'CLA' as target, ");
            query.add("       h.cod_forma_pagto as paymentCode, ");
            query.add("       h.des_forma_pagto as descriptionPayment, ");
            // Class rows are always marked 'N' for all companies, since each row is tied to one
            // company taken from tab_pessoa_cliente_empresa.
            query.add("       CAST('N' as char(1)) as isAllCompany, ");
            // dta_inicio, cod_item and cod_classe_cliente are carried only for the newest-date
            // filter below; the outer SELECT drops them.
            query.add("       CAST(a.dta_inicio as DATE) as dta_inicio, ");
            query.add("       a.cod_item, ");
            query.add("       a.cod_classe_cliente, ");
            query.add("       f.cod_pessoa as customerId, ");
            query.add("       e.cod_empresa as companyId ");
            query.add("FROM tab_regra_preco_venda_classe_cliente a ");
            query.add("INNER JOIN tab_item b ON(b.cod_item = a.cod_item) ");
            query.add("INNER JOIN tab_classe_cliente c ON(c.cod_classe_cliente = a.cod_classe_cliente) ");
            query.add("INNER JOIN tab_pessoa_cliente_empresa d ON(d.cod_classe_cliente = a.cod_classe_cliente) ");
            query.add("INNER JOIN tab_empresa e ON(e.cod_empresa = d.cod_empresa) ");
            query.add("INNER JOIN tab_pessoa f ON(f.cod_pessoa = d.cod_pessoa) ");
            query.add("INNER JOIN tab_regra_preco_classe_cliente_pagto g ON(g.cod_regra_preco = a.cod_regra_preco) ");
            query.add("INNER JOIN tab_forma_pagto_pdv h ON(h.cod_forma_pagto = g.cod_forma_pagto) ");
            query.add("WHERE 1 = 1 ");

            // Each IN list here has already passed sanitizeIdList, so it is spliced in as is; an
            // empty list adds no condition.
            if (!Strings.isEmpty(customerId))
                query.add("AND f.cod_pessoa IN (" + customerId + ") ");

            if (!Strings.isEmpty(companyId))
                query.add("AND e.cod_empresa IN (" + companyId + ") ");

            if (!Strings.isEmpty(paymentId))
                query.add("AND h.cod_forma_pagto IN (" + paymentId + ") ");

            // A rule with no rows in tab_regra_preco_classe_cliente_empresa applies to every
            // company. Otherwise it applies only to the companies it lists, matched against the
            // customer's company e.
            query.add("AND ((NOT EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_empresa x WHERE x.cod_regra_preco = a.cod_regra_preco)) OR ");
            query.add("\t\t       EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_empresa x WHERE x.cod_regra_preco = a.cod_regra_preco AND x.cod_empresa = e.cod_empresa)) ");
            // The two branches cannot overlap. The first needs a payment row for the rule through
            // its inner joins, and the second requires that none exist.
            query.add("UNION ALL ");
            // Second branch: class rules that name no payment form. They are listed once per
            // customer-company pair, with payment code 0 and the 'PAGTO: TODAS' description.
            query.add("SELECT a.seq_preco as id, ");
            query.add("       CAST('CLA- ' || f.cod_pessoa || ' -EMP: ' || e.cod_empresa || ' -ITEM: ' || b.cod_item || ' -PAGTO: TODAS' as VARCHAR(100)) as description, ");
            query.add("       'CLA' as target, ");
            // The constant 0 is cast to INTEGER so its type lines up with h.cod_forma_pagto in the
            // first branch. getRules later binds this 0 back as paymentCode for these rows.
            query.add("       CAST(0 as INTEGER) as paymentCode, ");
            query.add("       'TODAS FORMAS DE PAGTO' as descriptionPayment, ");
            query.add("       CAST('N' as char(1)) as isAllCompany, ");
            query.add("       CAST(a.dta_inicio as DATE) as dta_inicio, ");
            query.add("       a.cod_item, ");
            query.add("       a.cod_classe_cliente, ");
            query.add("       f.cod_pessoa as customerId, ");
            query.add("       e.cod_empresa as companyId ");
            query.add("FROM tab_regra_preco_venda_classe_cliente a ");
            query.add("INNER JOIN tab_item b ON(b.cod_item = a.cod_item) ");
            query.add("INNER JOIN tab_classe_cliente c ON(c.cod_classe_cliente = a.cod_classe_cliente) ");
            query.add("INNER JOIN tab_pessoa_cliente_empresa d ON(d.cod_classe_cliente = a.cod_classe_cliente) ");
            query.add("INNER JOIN tab_empresa e ON(e.cod_empresa = d.cod_empresa) ");
            query.add("INNER JOIN tab_pessoa f ON(f.cod_pessoa = d.cod_pessoa) ");
            // This branch has no payment filter, so with a paymentId filter these code-0 rows
            // still appear whenever customer and company match.
            query.add("WHERE 1 = 1 ");

            if (!Strings.isEmpty(customerId))
                query.add("AND f.cod_pessoa IN (" + customerId + ") ");

            if (!Strings.isEmpty(companyId))
                query.add("AND e.cod_empresa IN (" + companyId + ") ");

            // Excludes every rule that has any payment row; those rules are listed only by the
            // first branch.
            query.add("AND NOT EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_pagto x WHERE x.cod_regra_preco = a.cod_regra_preco)  ");
            query.add("AND ((NOT EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_empresa x WHERE x.cod_regra_preco = a.cod_regra_preco)) OR  ");
            query.add("\t\t       EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_empresa x WHERE x.cod_regra_preco = a.cod_regra_preco AND x.cod_empresa = e.cod_empresa)) ");
            query.add(") ");
            // The outer select of the class part drops the columns used only for date filtering,
            // so its column list lines up with the customer part of the UNION ALL below.
            query.add("SELECT id, ");
            query.add("       description, ");
            query.add("       target,  ");
            query.add("       paymentCode,  ");
            query.add("       descriptionPayment, ");
            query.add("       isAllCompany, ");
            query.add("       customerId, ");
            query.add("       companyId ");
            query.add("FROM preco_classe n  ");
            // Only the newest start date not after today survives, grouped by class, customer,
            // company, item and payment code. Equal newest dates are all kept, and future-dated
            // rows are excluded.
            query.add("WHERE n.dta_inicio = (SELECT MAX(x.dta_inicio)  ");
            query.add("                      FROM preco_classe x \t ");
            query.add("                      WHERE x.cod_item = n.cod_item  ");
            query.add("                      AND x.cod_classe_cliente = n.cod_classe_cliente  ");
            query.add("                      AND x.customerId = n.customerId  ");
            query.add("                      AND x.companyId = n.companyId  ");
            query.add("                      AND x.paymentCode = n.paymentCode  ");
            query.add("                      AND x.dta_inicio <= CURRENT_DATE)  ");
            // Second part of preco_negociado: per-customer sale prices from tab_preco_venda, kept
            // by their own date filter.
            query.add("UNION ALL ");
            query.add("SELECT a.id_preco as id, ");
            // When ind_todas_empresas is 'S', the description shows 'TODAS' in place of the
            // company, and a null flag counts as 'N'. Customer 12, company 3, item 45, no payment
            // form and flag 'N' give 'CLI- 12 -EMP: 3 -ITEM: 45 -PAGTO: TODAS'.
            query.add("\t      CAST('CLI- ' || a.cod_pessoa || ' -EMP: ' || CASE WHEN COALESCE(a.ind_todas_empresas, 'N') = 'S' THEN 'TODAS' ELSE CAST(c.cod_empresa as varchar(10)) end  || ' -ITEM: ' || b.cod_item || ' -PAGTO: ' || CASE WHEN e.cod_forma_pagto is null THEN 'TODAS' ELSE CAST(e.cod_forma_pagto as varchar(10)) end as VARCHAR(100)) as description, ");
            query.add("\t      'CLI' as target, ");
            // A price row with no matching payment form gets code 0 and the all-forms label, the
            // same pair used for class rules without payment forms.
            query.add("\t      COALESCE(e.cod_forma_pagto, 0) as paymentCode, ");
            query.add("\t      COALESCE(e.des_forma_pagto, 'TODAS FORMAS DE PAGTO') as descriptionPayment, ");
            // isAllCompany is passed through raw, so here it may be null, while class rows always
            // carry 'N'.
            query.add("\t      a.ind_todas_empresas as isAllCompany, ");
            query.add("\t      a.cod_pessoa as customerId, ");
            query.add("\t      a.cod_empresa as companyId ");
            query.add("FROM tab_preco_venda a ");
            query.add("INNER JOIN tab_item b ON(b.cod_item = a.cod_item) ");
            query.add("INNER JOIN tab_empresa c ON(c.cod_empresa = a.cod_empresa) ");
            // The inner join on tab_pessoa keeps only rows that name a customer. General rows with
            // a null cod_pessoa, which getRules uses as base prices, stay out of the listing.
            query.add("INNER JOIN tab_pessoa d ON(d.cod_pessoa = a.cod_pessoa) ");
            // The LEFT JOIN keeps price rows whose cod_condicao_pagamento is null or matches no
            // payment form.
            query.add("LEFT  JOIN tab_forma_pagto_pdv e ON(e.cod_forma_pagto = a.cod_condicao_pagamento) ");
            query.add("WHERE 1 = 1 ");

            if (!Strings.isEmpty(customerId))
                query.add("AND d.cod_pessoa IN (" + customerId + ") ");

            if (!Strings.isEmpty(companyId))
                query.add("AND c.cod_empresa IN (" + companyId + ") ");

            // With a payment filter, rows that have no payment form drop out, because IN on a null
            // e.cod_forma_pagto is not true.
            if (!Strings.isEmpty(paymentId))
                query.add("AND e.cod_forma_pagto IN (" + paymentId + ") ");

            // Keeps, per item, company, customer and payment condition, only the rows with the
            // newest start date not after today. All rows tied on that date are kept.
            query.add("AND a.dta_inicio = (SELECT MAX(x.dta_inicio) ");
            query.add("                    FROM tab_preco_venda x ");
            query.add("                    WHERE x.cod_item = a.cod_item ");
            query.add("                    AND x.cod_empresa = a.cod_empresa ");
            query.add("                    AND x.cod_pessoa = a.cod_pessoa ");
            // Plain equality never matches two nulls, so the explicit IS NULL pair lets rows
            // without a payment condition be grouped with each other.
            query.add("                    AND ((x.cod_condicao_pagamento = a.cod_condicao_pagamento) OR ");
            query.add("                         ((x.cod_condicao_pagamento IS NULL) AND (a.cod_condicao_pagamento IS NULL))) ");
            query.add("                    AND x.dta_inicio <= CURRENT_DATE) ");
            query.add(") ");
            query.add("SELECT id, ");
            query.add("       description, ");
            query.add("       target, ");
            query.add("       paymentCode, ");
            query.add("       descriptionPayment, ");
            query.add("       isAllCompany, ");
            query.add("       customerId, ");
            query.add("       companyId ");
            // Only these eight columns reach PaymentPriceRuleEntity. Of them, getRules reads back
            // id, target, customerId, companyId and paymentCode.
            query.add("FROM preco_negociado ");
            // id repeats (a class rule once per row, and a class and a customer rule may share
            // it); with the description the order is total, so pages neither repeat nor skip rows.
            query.add("ORDER BY id, description ");
        },
                sqlCount -> {
                    // The count query repeats the data query's class CTE line for line. Any change
                    // to the joins or filters above must be made here as well, or totals and page
                    // counts will differ from the rows.
                    sqlCount.add("WITH preco_negociado AS ( ");
                    sqlCount.add("WITH preco_classe AS ( ");
                    sqlCount.add("SELECT a.seq_preco as id, ");
                    sqlCount.add("       CAST('CLA- ' || f.cod_pessoa || ' -EMP: ' || e.cod_empresa || ' -ITEM: ' || b.cod_item || ' -PAGTO: ' || CASE WHEN h.cod_forma_pagto is null THEN 'TODAS' ELSE CAST(h.cod_forma_pagto as varchar(10)) end as VARCHAR(100)) as description, ");
                    sqlCount.add("       'CLA' as target, ");
                    sqlCount.add("       h.cod_forma_pagto as paymentCode, ");
                    sqlCount.add("       h.des_forma_pagto as descriptionPayment, ");
                    sqlCount.add("       CAST('N' as char(1)) as isAllCompany, ");
                    sqlCount.add("       CAST(a.dta_inicio as DATE) as dta_inicio, ");
                    sqlCount.add("       a.cod_item, ");
                    sqlCount.add("       a.cod_classe_cliente, ");
                    sqlCount.add("       f.cod_pessoa as customerId, ");
                    sqlCount.add("       e.cod_empresa as companyId ");
                    sqlCount.add("FROM tab_regra_preco_venda_classe_cliente a ");
                    sqlCount.add("INNER JOIN tab_item b ON(b.cod_item = a.cod_item) ");
                    sqlCount.add("INNER JOIN tab_classe_cliente c ON(c.cod_classe_cliente = a.cod_classe_cliente) ");
                    sqlCount.add("INNER JOIN tab_pessoa_cliente_empresa d ON(d.cod_classe_cliente = a.cod_classe_cliente) ");
                    sqlCount.add("INNER JOIN tab_empresa e ON(e.cod_empresa = d.cod_empresa) ");
                    sqlCount.add("INNER JOIN tab_pessoa f ON(f.cod_pessoa = d.cod_pessoa) ");
                    sqlCount.add("INNER JOIN tab_regra_preco_classe_cliente_pagto g ON(g.cod_regra_preco = a.cod_regra_preco) ");
                    sqlCount.add("INNER JOIN tab_forma_pagto_pdv h ON(h.cod_forma_pagto = g.cod_forma_pagto) ");
                    sqlCount.add("WHERE 1 = 1 ");

                    if (!Strings.isEmpty(customerId))
                        sqlCount.add("AND f.cod_pessoa IN (" + customerId + ") ");

                    if (!Strings.isEmpty(companyId))
                        sqlCount.add("AND e.cod_empresa IN (" + companyId + ") ");

                    if (!Strings.isEmpty(paymentId))
                        sqlCount.add("AND h.cod_forma_pagto IN (" + paymentId + ") ");

                    sqlCount.add("AND ((NOT EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_empresa x WHERE x.cod_regra_preco = a.cod_regra_preco)) OR ");
                    sqlCount.add("\t\t       EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_empresa x WHERE x.cod_regra_preco = a.cod_regra_preco AND x.cod_empresa = e.cod_empresa)) ");
                    sqlCount.add("UNION ALL ");
                    sqlCount.add("SELECT a.seq_preco as id, ");
                    sqlCount.add("       CAST('CLA- ' || f.cod_pessoa || ' -EMP: ' || e.cod_empresa || ' -ITEM: ' || b.cod_item || ' -PAGTO: TODAS' as VARCHAR(100)) as description, ");
                    sqlCount.add("       'CLA' as target, ");
                    sqlCount.add("       CAST(0 as INTEGER) as paymentCode, ");
                    sqlCount.add("       'TODAS FORMAS DE PAGTO' as descriptionPayment, ");
                    sqlCount.add("       CAST('N' as char(1)) as isAllCompany, ");
                    sqlCount.add("       CAST(a.dta_inicio as DATE) as dta_inicio, ");
                    sqlCount.add("       a.cod_item, ");
                    sqlCount.add("       a.cod_classe_cliente, ");
                    sqlCount.add("       f.cod_pessoa as customerId, ");
                    sqlCount.add("       e.cod_empresa as companyId ");
                    sqlCount.add("FROM tab_regra_preco_venda_classe_cliente a ");
                    sqlCount.add("INNER JOIN tab_item b ON(b.cod_item = a.cod_item) ");
                    sqlCount.add("INNER JOIN tab_classe_cliente c ON(c.cod_classe_cliente = a.cod_classe_cliente) ");
                    sqlCount.add("INNER JOIN tab_pessoa_cliente_empresa d ON(d.cod_classe_cliente = a.cod_classe_cliente) ");
                    sqlCount.add("INNER JOIN tab_empresa e ON(e.cod_empresa = d.cod_empresa) ");
                    sqlCount.add("INNER JOIN tab_pessoa f ON(f.cod_pessoa = d.cod_pessoa) ");
                    sqlCount.add("WHERE 1 = 1 ");

                    if (!Strings.isEmpty(customerId))
                        sqlCount.add("AND f.cod_pessoa IN (" + customerId + ") ");

                    if (!Strings.isEmpty(companyId))
                        sqlCount.add("AND e.cod_empresa IN (" + companyId + ") ");

                    sqlCount.add("AND NOT EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_pagto x WHERE x.cod_regra_preco = a.cod_regra_preco)  ");
                    sqlCount.add("AND ((NOT EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_empresa x WHERE x.cod_regra_preco = a.cod_regra_preco)) OR  ");
                    sqlCount.add("\t\t       EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_empresa x WHERE x.cod_regra_preco = a.cod_regra_preco AND x.cod_empresa = e.cod_empresa)) ");
                    sqlCount.add(") ");
                    // Each branch returns a single COUNT(*) row rather than data rows, so
                    // preco_negociado holds two counts.
                    sqlCount.add("SELECT COUNT(*) as count ");
                    sqlCount.add("FROM preco_classe n  ");
                    sqlCount.add("WHERE n.dta_inicio = (SELECT MAX(x.dta_inicio)  ");
                    sqlCount.add("                      FROM preco_classe x \t ");
                    sqlCount.add("                      WHERE x.cod_item = n.cod_item  ");
                    sqlCount.add("                      AND x.cod_classe_cliente = n.cod_classe_cliente  ");
                    sqlCount.add("                      AND x.customerId = n.customerId  ");
                    sqlCount.add("                      AND x.companyId = n.companyId  ");
                    sqlCount.add("                      AND x.paymentCode = n.paymentCode  ");
                    sqlCount.add("                      AND x.dta_inicio <= CURRENT_DATE)  ");
                    sqlCount.add("UNION ALL ");
                    // The customer branch counts rows straight from its joins, with the same
                    // filters and date rule as the data query.
                    sqlCount.add("SELECT COUNT(*) as count ");
                    sqlCount.add("FROM tab_preco_venda a ");
                    sqlCount.add("INNER JOIN tab_item b ON(b.cod_item = a.cod_item) ");
                    sqlCount.add("INNER JOIN tab_empresa c ON(c.cod_empresa = a.cod_empresa) ");
                    sqlCount.add("INNER JOIN tab_pessoa d ON(d.cod_pessoa = a.cod_pessoa) ");
                    sqlCount.add("LEFT  JOIN tab_forma_pagto_pdv e ON(e.cod_forma_pagto = a.cod_condicao_pagamento) ");
                    sqlCount.add("WHERE 1 = 1 ");

                    if (!Strings.isEmpty(customerId))
                        sqlCount.add("AND d.cod_pessoa IN (" + customerId + ") ");

                    if (!Strings.isEmpty(companyId))
                        sqlCount.add("AND c.cod_empresa IN (" + companyId + ") ");

                    if (!Strings.isEmpty(paymentId))
                        sqlCount.add("AND e.cod_forma_pagto IN (" + paymentId + ") ");

                    sqlCount.add("AND a.dta_inicio = (SELECT MAX(x.dta_inicio) ");
                    sqlCount.add("                    FROM tab_preco_venda x ");
                    sqlCount.add("                    WHERE x.cod_item = a.cod_item ");
                    sqlCount.add("                    AND x.cod_empresa = a.cod_empresa ");
                    sqlCount.add("                    AND x.cod_pessoa = a.cod_pessoa ");
                    sqlCount.add("                    AND ((x.cod_condicao_pagamento = a.cod_condicao_pagamento) OR ");
                    sqlCount.add("                         ((x.cod_condicao_pagamento IS NULL) AND (a.cod_condicao_pagamento IS NULL))) ");
                    sqlCount.add("                    AND x.dta_inicio <= CURRENT_DATE) ");
                    sqlCount.add(") ");
                    // Adds the two branch counts: 30 class rows and 12 customer rows give a total
                    // of 42.
                    sqlCount.add("SELECT SUM(count) as count ");
                    sqlCount.add("FROM preco_negociado ");
                },
                PaymentPriceRuleEntity.class, pageable);


        // getContent holds only the current page, and each of its rows runs one more query through
        // buildPaymentPriceRule and getRules, so a page of 400 rows runs 400 pricing queries.
        List<PaymentPriceRule> paymentPriceRules = new ArrayList<>();

        for (PaymentPriceRuleEntity payment : paymentPriceRuleList.getContent())
            paymentPriceRules.add(buildPaymentPriceRule(payment));

        // For page index 1 of 3 pages, nextPage is 2 and prevPage is 0; the last page gets a null
        // nextPage and the first a null prevPage. An empty page gets a null pageSize.
        // Math.toIntExact throws ArithmeticException if the total exceeds the int range.
        return PaymentPriceRuleData.builder()
                .data(paymentPriceRules)
                .pageSize(paymentPriceRuleList.getNumberOfElements() == 0 ? null : paymentPriceRuleList.getNumberOfElements())
                .nextPage(paymentPriceRuleList.hasNext() ? paymentPriceRuleList.getPageable().next().getPageNumber() : null)
                .prevPage(paymentPriceRuleList.hasPrevious() ? paymentPriceRuleList.getPageable().getPageNumber() - 1 : null)
                .totalPages(paymentPriceRuleList.getTotalPages())
                .totalElements(Math.toIntExact(paymentPriceRuleList.getTotalElements()))
                .build();
    }

    /**
     * Builds the response model for one listed row: its description, one Payment made from the
     * row's payment code and label, and the priced items getRules returns for it.
     */
    private PaymentPriceRule buildPaymentPriceRule(PaymentPriceRuleEntity paymentPriceRuleEntity) {
        // Fields are copied by name. In both rule queries, marginProfitPercent holds negotiated
        // price minus cost, and marginProfitPrice holds that margin as a percentage of cost.
        List<PriceRule> priceRules = getRules(paymentPriceRuleEntity).stream()
                .map(x -> PriceRule.builder()
                        .negotiatedPrice(x.getNegotiatedPrice())
                        .description(x.getDescription())
                        .pumpPrice(x.getPumpPrice())
                        .marginProfitPercent(x.getMarginProfitPercent())
                        .marginProfitPrice(x.getMarginProfitPrice())
                        .build()).collect(Collectors.toList());


        // payments always holds exactly one entry, taken from the listed row, and List.of makes
        // that list immutable.
        return PaymentPriceRule.builder()
                .description(paymentPriceRuleEntity.getDescription())
                .payments(List.of(Payment.builder()
                        .id(paymentPriceRuleEntity.getPaymentCode())
                        .description(paymentPriceRuleEntity.getDescriptionPayment())
                        .build()))
                .priceRules(priceRules)
                .build();

    }

    /**
     * Chooses the pricing query by the row's target. 'CLI' reads the tab_preco_venda row by
     * id_preco, and 'CLA' reads the class rule by seq_preco, narrowed to the row's customer,
     * company and payment code. Any other target, null included, returns the empty list.
     */
    private List<RuleEntity> getRules(PaymentPriceRuleEntity paymentPriceRule) {
        List<RuleEntity> rules = new ArrayList<>();

        // Calling equals on the literal makes a null target fall through to the next test instead
        // of throwing.
        if ("CLI".equals(paymentPriceRule.getTarget())) {
            rules = nativeFindAll(query -> {
                // The CTE resultado collects the raw negotiated price, pump price and cost for the
                // one price row. The outer SELECT then derives the cast prices and the margins
                // from them.
                query.add("WITH resultado AS ( ");
                query.add("SELECT a.id_preco as id, ");
                query.add("       b.des_item, ");
                // Negotiation type 'P' takes the row's own price from the column named by
                // ind_tipo_preco_base, 'A' through 'E'; any other base type yields null.
                query.add("       CASE a.ind_tipo_negociacao WHEN 'P' THEN ( ");
                query.add("         CASE a.ind_tipo_preco_base ");
                query.add("      \t    WHEN 'A' THEN a.val_preco_venda_a ");
                query.add("      \t    WHEN 'B' THEN a.val_preco_venda_b ");
                query.add("      \t    WHEN 'C' THEN a.val_preco_venda_c ");
                query.add("      \t    WHEN 'D' THEN a.val_preco_venda_d ");
                query.add("      \t    WHEN 'E' THEN a.val_preco_venda_e ");
                query.add("      \t  END ");
                query.add("       ) ");
                // Any other negotiation type adjusts the general list price for the same item and
                // company: no customer, no payment condition, newest start date not after today.
                // val_preco_venda_a then holds the adjustment, added for type 'A' and subtracted
                // for any other type.
                query.add("       ELSE ( ");
                query.add("\t\t      SELECT ");
                query.add("      \t    ((CASE a.ind_tipo_preco_base ");
                query.add("      \t\t     WHEN 'A' THEN x.val_preco_venda_a ");
                query.add("      \t\t     WHEN 'B' THEN x.val_preco_venda_b ");
                query.add("      \t\t     WHEN 'C' THEN x.val_preco_venda_c ");
                query.add("      \t\t     WHEN 'D' THEN x.val_preco_venda_d ");
                query.add("      \t\t     WHEN 'E' THEN x.val_preco_venda_e ");
                query.add("      \t     END) * ( ");
                // Percent mode 'P' scales the base. A base of 5.000 with adjustment 2 and a
                // subtracting type gives 5.000 × (1 − 0.02) = 4.900.
                query.add("      \t\t     CASE a.ind_percentual_valor ");
                query.add("      \t\t       WHEN 'P' THEN (1.0 + ((a.val_preco_venda_a / 100.0) * (CASE a.ind_tipo_negociacao WHEN 'A' THEN 1.0 ELSE -1.0 END))) ");
                query.add("      \t\t       ELSE 1.0 ");
                query.add("      \t\t     END ");
                query.add("      \t    )) + ( ");
                // Value mode 'V' adds a fixed amount instead. A base of 5.000 with adjustment 0.10
                // and type 'A' gives 5.000 × 1.0 + 0.10 = 5.100. Any other mode leaves the base
                // unchanged.
                query.add("      \t\t    CASE a.ind_percentual_valor ");
                query.add("      \t\t      WHEN 'V' THEN a.val_preco_venda_a * (CASE a.ind_tipo_negociacao WHEN 'A' THEN 1.0 ELSE -1.0 END) ");
                query.add("      \t\t      ELSE 0.0 ");
                query.add("      \t\t    END ");
                query.add("      \t    ) ");
                // As a scalar subquery this must find at most one general row. When none exists,
                // the negotiated price is null.
                query.add("\t\t      FROM tab_preco_venda x ");
                query.add("\t\t      WHERE x.cod_item = a.cod_item ");
                query.add("\t\t      AND x.cod_empresa = a.cod_empresa ");
                query.add("\t\t      AND x.cod_pessoa IS NULL ");
                query.add("\t\t      AND x.cod_condicao_pagamento IS NULL ");
                query.add("\t\t      AND x.dta_inicio = (SELECT MAX(y.dta_inicio) ");
                query.add("\t\t\t\t\t\t\t                FROM tab_preco_venda y ");
                query.add("\t\t\t\t\t\t\t                WHERE y.cod_item = x.cod_item ");
                query.add("\t\t\t\t\t\t\t                AND y.cod_empresa = x.cod_empresa ");
                query.add("\t\t\t\t\t\t\t                AND y.cod_pessoa IS NULL ");
                query.add("\t\t\t\t\t\t\t                AND y.cod_condicao_pagamento IS NULL ");
                query.add("\t\t\t\t\t\t\t                AND y.dta_inicio <= CURRENT_DATE)) END AS preco_negociado, ");
                // The pump price is val_preco_venda_a of the newest general row by start date not
                // after today, as for the negotiated base.
                query.add("\t      (SELECT aa.val_preco_venda_a ");
                query.add("\t       FROM tab_preco_venda aa ");
                query.add("\t       WHERE aa.cod_item = a.cod_item ");
                query.add("\t       AND aa.cod_empresa = c.cod_empresa ");
                query.add("\t       AND aa.cod_condicao_pagamento IS NULL ");
                query.add("\t       AND aa.cod_pessoa IS NULL ");
                query.add("\t       AND aa.dta_inicio IN (SELECT MAX(bb.dta_inicio) ");
                query.add("\t\t\t\t\t\t\t                 FROM tab_preco_venda bb ");
                query.add("\t\t\t\t\t\t\t                 WHERE bb.cod_item = aa.cod_item ");
                query.add("\t\t\t\t\t\t\t                 AND bb.cod_empresa = aa.cod_empresa ");
                query.add("\t\t\t\t\t\t\t                 AND bb.cod_condicao_pagamento IS NULL ");
                query.add("\t\t\t\t \t\t\t                 AND bb.cod_pessoa IS NULL ");
                query.add("\t\t\t\t\t\t\t                 AND bb.dta_inicio <= CURRENT_DATE)) AS preco_bomba, ");
                // The cost is the stored average cost for the item and company when it is above
                // zero. Otherwise the database function sp_obtem_custo_medio_item is called for
                // the company, item and current date. Either value is cast to three decimals.
                query.add("\t       CASE WHEN COALESCE(f.val_custo_medio, 0) > 0 THEN ");
                query.add("\t\t       CAST(COALESCE(f.val_custo_medio, 0) AS NUMERIC(15,3)) ");
                query.add("\t       ELSE ");
                query.add("\t\t       CAST(sp_obtem_custo_medio_item(c.cod_empresa, 0, a.cod_item, CURRENT_DATE, 1) AS NUMERIC(15,3)) ");
                query.add("\t        END AS costPrice ");
                query.add("FROM tab_preco_venda a ");
                query.add("INNER JOIN tab_item b ON(b.cod_item = a.cod_item) ");
                query.add("INNER JOIN tab_empresa c ON(c.cod_empresa = a.cod_empresa) ");
                // This inner join means a price row whose item is not registered for its company
                // yields no priced item at all.
                query.add("INNER JOIN tab_item_empresa f ON (f.cod_item = a.cod_item AND f.cod_empresa = c.cod_empresa) ");
                // The id comes from the listed row, not from the request filter.
                query.add("WHERE a.id_preco = " + paymentPriceRule.getId());
                query.add(") ");
                query.add("SELECT des_item as description, ");
                query.add("\t      CAST(preco_negociado AS NUMERIC(15,3)) as negotiatedPrice, ");
                query.add("\t      preco_bomba as pumpPrice, ");
                // Negotiated 4.900 and cost 4.200 give marginProfitPercent 0.700 and
                // marginProfitPrice 0.700 × 100 / 4.200, about 16.67.
                query.add("\t      CAST((preco_negociado - costPrice) as NUMERIC(15,3)) as marginProfitPercent, ");
                // A null or zero cost gives a percentage of 0 rather than a division by zero.
                query.add("\t      CASE WHEN COALESCE(costPrice, 0) > 0 THEN ");
                query.add("\t\t      CAST((((preco_negociado - costPrice) * 100) / costPrice) as NUMERIC(15,2)) ");
                query.add("\t      ELSE 0 END as marginProfitPrice, ");
                query.add("\t      id");
                query.add("FROM resultado ");

            }, RuleEntity.class);
        }

        else if ("CLA".equals(paymentPriceRule.getTarget())) {
            // Follows the class listing: two branches, for rules with and without payment forms.
            // Each computes negotiated price, pump price and cost with the same formulas as the
            // customer query, but for company e of the customer-company pair.
            rules = nativeFindAll(query -> {
                // A class rule is read for the customer, company and payment of its listed row,
                // priced with that company's list price and cost.
                query.add("WITH preco_classe AS ( ");
                query.add("SELECT a.seq_preco as id, ");
                query.add("       a.cod_item, ");
                query.add("       b.des_item, ");
                query.add("       CAST(a.dta_inicio as DATE) as dta_inicio, ");
                query.add("       h.cod_forma_pagto, ");
                query.add("       CASE a.ind_tipo_negociacao WHEN 'P' THEN ( ");
                query.add("\t\t    CASE a.ind_tipo_preco_base ");
                query.add("           WHEN 'A' THEN a.val_preco_venda_a ");
                query.add("           WHEN 'B' THEN a.val_preco_venda_b ");
                query.add("           WHEN 'C' THEN a.val_preco_venda_c ");
                query.add("           WHEN 'D' THEN a.val_preco_venda_d ");
                query.add("           WHEN 'E' THEN a.val_preco_venda_e ");
                query.add("         END ");
                query.add("       ) ");
                query.add("       ELSE ( ");
                query.add("         SELECT ((CASE a.ind_tipo_preco_base ");
                query.add("                    WHEN 'A' THEN x.val_preco_venda_a ");
                query.add("                    WHEN 'B' THEN x.val_preco_venda_b ");
                query.add("                    WHEN 'C' THEN x.val_preco_venda_c ");
                query.add("                    WHEN 'D' THEN x.val_preco_venda_d ");
                query.add("                    WHEN 'E' THEN x.val_preco_venda_e ");
                query.add("                    END) * ( CASE a.ind_percentual_valor ");
                query.add("\t\t\t\t\t\t\t   WHEN 'P' THEN (1.0 + ((a.val_preco_venda_a / 100.0) * (CASE a.ind_tipo_negociacao WHEN 'A' THEN 1.0 ELSE -1.0 END))) ");
                query.add("\t\t\t\t\t\t\t ELSE 1.0 END )) + ( CASE a.ind_percentual_valor ");
                query.add("\t\t\t\t\t\t\t\t\t\t\t\t   WHEN 'V' THEN a.val_preco_venda_a * (CASE a.ind_tipo_negociacao WHEN 'A' THEN 1.0 ELSE -1.0 END) ");
                query.add("\t\t\t\t\t\t\t\t\t\t\t\t ELSE 0.0 END) ");
                query.add("\t     FROM tab_preco_venda x ");
                query.add("\t     WHERE x.cod_item = a.cod_item ");
                query.add("\t     AND x.cod_empresa = e.cod_empresa ");
                query.add("\t     AND x.cod_pessoa IS NULL ");
                query.add("\t     AND x.cod_condicao_pagamento IS NULL ");
                query.add("\t     AND x.dta_inicio = (SELECT MAX(y.dta_inicio) ");
                query.add("\t                         FROM tab_preco_venda y ");
                query.add("                             WHERE y.cod_item = x.cod_item ");
                query.add("                             AND y.cod_empresa = x.cod_empresa ");
                query.add("                             AND y.cod_pessoa IS NULL ");
                query.add("                             AND y.cod_condicao_pagamento IS NULL ");
                query.add("                             AND y.dta_inicio <= CURRENT_DATE)) END as preco_negociado, ");
                query.add("       (SELECT aa.val_preco_venda_a ");
                query.add("        FROM tab_preco_venda aa ");
                query.add("        WHERE aa.cod_item = a.cod_item ");
                query.add("        AND aa.cod_empresa = e.cod_empresa ");
                query.add("        AND aa.cod_condicao_pagamento IS NULL ");
                query.add("        AND aa.cod_pessoa IS NULL ");
                query.add("        AND aa.dta_inicio IN (SELECT MAX(bb.dta_inicio) ");
                query.add("                              FROM tab_preco_venda bb ");
                query.add("                              WHERE bb.cod_item = aa.cod_item ");
                query.add("                              AND bb.cod_empresa = aa.cod_empresa ");
                query.add("                              AND bb.cod_condicao_pagamento IS NULL ");
                query.add("                              AND bb.cod_pessoa IS NULL ");
                query.add("                              AND bb.dta_inicio <= CURRENT_DATE)) AS preco_bomba, ");
                query.add("       CASE WHEN COALESCE(i.val_custo_medio, 0) > 0 THEN ");
                query.add("         CAST(COALESCE(i.val_custo_medio, 0) AS NUMERIC(15,3)) ");
                query.add("       ELSE ");
                query.add("         CAST(sp_obtem_custo_medio_item(e.cod_empresa, 0, a.cod_item, CURRENT_DATE, 1) AS NUMERIC(15,3)) ");
                query.add("       END AS costPrice ");
                query.add("FROM tab_regra_preco_venda_classe_cliente a ");
                query.add("INNER JOIN tab_item b ON(b.cod_item = a.cod_item) ");
                query.add("INNER JOIN tab_classe_cliente c ON(c.cod_classe_cliente = a.cod_classe_cliente) ");
                query.add("INNER JOIN tab_pessoa_cliente_empresa d ON(d.cod_classe_cliente = a.cod_classe_cliente) ");
                query.add("INNER JOIN tab_empresa e ON(e.cod_empresa = d.cod_empresa) ");
                query.add("INNER JOIN tab_pessoa f ON(f.cod_pessoa = d.cod_pessoa) ");
                // These joins limit the first branch to rules that have payment rows, one row per
                // named payment form before :paymentCode narrows it.
                query.add("INNER JOIN tab_regra_preco_classe_cliente_pagto g ON(g.cod_regra_preco = a.cod_regra_preco) ");
                query.add("INNER JOIN tab_forma_pagto_pdv h ON(h.cod_forma_pagto = g.cod_forma_pagto) ");
                query.add("INNER JOIN tab_item_empresa i ON (i.cod_item = a.cod_item AND i.cod_empresa = e.cod_empresa) ");
                query.add("WHERE a.seq_preco = " + paymentPriceRule.getId());
                // The named parameters are bound below from the listed row, so each class row is
                // priced for its own customer, company and payment form.
                query.add("AND d.cod_pessoa = :customerId AND d.cod_empresa = :companyId AND h.cod_forma_pagto = :paymentCode ");
                query.add("AND ((NOT EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_empresa x WHERE x.cod_regra_preco = a.cod_regra_preco)) OR ");
                query.add("\t\t       EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_empresa x WHERE x.cod_regra_preco = a.cod_regra_preco AND x.cod_empresa = e.cod_empresa)) ");
                query.add("UNION ALL ");
                // Second branch, for rules with no payment rows. Its payment code is the constant
                // 0, and it does not test :paymentCode. A rule either has payment rows or it has
                // none, so a given rule row can match only one branch.
                query.add("SELECT a.seq_preco as id, ");
                query.add("       a.cod_item, ");
                query.add("       b.des_item, ");
                query.add("       CAST(a.dta_inicio as DATE) as dta_inicio, ");
                query.add("       CAST(0 as INTEGER) as cod_forma_pagto, ");
                query.add("       CASE a.ind_tipo_negociacao ");
                query.add("         WHEN 'P' THEN ( ");
                query.add("           CASE a.ind_tipo_preco_base ");
                query.add("             WHEN 'A' THEN a.val_preco_venda_a ");
                query.add("             WHEN 'B' THEN a.val_preco_venda_b ");
                query.add("             WHEN 'C' THEN a.val_preco_venda_c ");
                query.add("             WHEN 'D' THEN a.val_preco_venda_d ");
                query.add("             WHEN 'E' THEN a.val_preco_venda_e ");
                query.add("           END ");
                query.add("         ) ");
                query.add("       ELSE (SELECT ((CASE a.ind_tipo_preco_base ");
                query.add("                        WHEN 'A' THEN x.val_preco_venda_a ");
                query.add("                        WHEN 'B' THEN x.val_preco_venda_b ");
                query.add("                        WHEN 'C' THEN x.val_preco_venda_c ");
                query.add("                        WHEN 'D' THEN x.val_preco_venda_d ");
                query.add("                        WHEN 'E' THEN x.val_preco_venda_e END) * ");
                query.add("\t\t\t\t\t (CASE a.ind_percentual_valor ");
                query.add("\t\t\t\t\t    WHEN 'P' THEN (1.0 + ((a.val_preco_venda_a / 100.0) * (CASE a.ind_tipo_negociacao WHEN 'A' THEN 1.0 ELSE -1.0 END))) ");
                query.add("                      ELSE 1.0 END)) + ");
                query.add("\t\t\t\t\t (CASE a.ind_percentual_valor ");
                query.add("\t\t\t\t\t    WHEN 'V' THEN a.val_preco_venda_a * (CASE a.ind_tipo_negociacao WHEN 'A' THEN 1.0 ELSE -1.0 END) ");
                query.add("\t\t\t\t\t  ELSE 0.0 END) ");
                query.add("             FROM tab_preco_venda x ");
                query.add("             WHERE x.cod_item = a.cod_item ");
                query.add("             AND x.cod_empresa = e.cod_empresa ");
                query.add("             AND x.cod_pessoa IS NULL ");
                query.add("             AND x.cod_condicao_pagamento IS NULL ");
                query.add("             AND x.dta_inicio = (SELECT MAX(y.dta_inicio) ");
                query.add("                                 FROM tab_preco_venda y ");
                query.add("                                 WHERE y.cod_item = x.cod_item ");
                query.add("                                 AND y.cod_empresa = x.cod_empresa ");
                query.add("                                 AND y.cod_pessoa IS NULL ");
                query.add("                                 AND y.cod_condicao_pagamento IS NULL ");
                query.add("                                 AND y.dta_inicio <= CURRENT_DATE)) END as preco_negociado, ");
                query.add("\t   (SELECT aa.val_preco_venda_a ");
                query.add("\t    FROM tab_preco_venda aa ");
                query.add("\t    WHERE aa.cod_item = a.cod_item ");
                query.add("\t    AND aa.cod_empresa = e.cod_empresa ");
                query.add("\t    AND aa.cod_condicao_pagamento IS NULL ");
                query.add("\t    AND aa.cod_pessoa IS NULL ");
                query.add("\t    AND aa.dta_inicio IN (SELECT MAX(bb.dta_inicio) ");
                query.add("\t                          FROM tab_preco_venda bb ");
                query.add("\t                          WHERE bb.cod_item = aa.cod_item  ");
                query.add("\t                          AND bb.cod_empresa = aa.cod_empresa ");
                query.add("\t                          AND bb.cod_condicao_pagamento IS NULL  ");
                query.add("\t                          AND bb.cod_pessoa IS NULL ");
                query.add("\t                          AND bb.dta_inicio <= CURRENT_DATE)) AS preco_bomba, ");
                query.add("\t   CASE WHEN COALESCE(g.val_custo_medio, 0) > 0 THEN  ");
                query.add("\t     CAST(COALESCE(g.val_custo_medio, 0) AS NUMERIC(15,3)) ");
                query.add("\t   ELSE  ");
                query.add("\t     CAST(sp_obtem_custo_medio_item(e.cod_empresa, 0, a.cod_item, CURRENT_DATE, 1) AS NUMERIC(15,3))  ");
                query.add("\t   END AS costPrice ");
                query.add("FROM tab_regra_preco_venda_classe_cliente a  ");
                query.add("INNER JOIN tab_item b ON(b.cod_item = a.cod_item)  ");
                query.add("INNER JOIN tab_classe_cliente c ON(c.cod_classe_cliente = a.cod_classe_cliente)  ");
                query.add("INNER JOIN tab_pessoa_cliente_empresa d ON(d.cod_classe_cliente = a.cod_classe_cliente)  ");
                query.add("INNER JOIN tab_empresa e ON(e.cod_empresa = d.cod_empresa)  ");
                query.add("INNER JOIN tab_pessoa f ON(f.cod_pessoa = d.cod_pessoa)  ");
                // In this branch, the item-company cost table is aliased g, where the first branch
                // uses i.
                query.add("INNER JOIN tab_item_empresa g ON (g.cod_item = a.cod_item AND g.cod_empresa = e.cod_empresa)   ");
                query.add("WHERE a.seq_preco = " + paymentPriceRule.getId());
                query.add("AND d.cod_pessoa = :customerId AND d.cod_empresa = :companyId ");
                query.add("AND NOT EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_pagto x WHERE x.cod_regra_preco = a.cod_regra_preco)  ");
                query.add("AND ((NOT EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_empresa x WHERE x.cod_regra_preco = a.cod_regra_preco)) OR  ");
                query.add("\t\t       EXISTS(SELECT 1 FROM tab_regra_preco_classe_cliente_empresa x WHERE x.cod_regra_preco = a.cod_regra_preco AND x.cod_empresa = e.cod_empresa)) ");
                query.add(")  ");
                query.add("SELECT des_item as description, ");
                // Unlike the customer query, negotiatedPrice is returned without a NUMERIC(15,3)
                // cast.
                query.add("       preco_negociado as negotiatedPrice, ");
                query.add("       preco_bomba as pumpPrice, ");
                query.add("       CAST((preco_negociado - costPrice) as NUMERIC(15,3)) as marginProfitPercent, ");
                query.add("       CASE WHEN COALESCE(costPrice, 0) > 0 THEN ");
                query.add("         CAST((((preco_negociado - costPrice) * 100) / costPrice) as NUMERIC(15,2)) ");
                query.add("       ELSE 0 END as marginProfitPrice, ");
                query.add("       id ");
                query.add("FROM preco_classe n ");
                // Rows are compared only with others of the same item and payment code in this
                // already narrowed set. A row dated after today drops out, and of several dated
                // rows only the newest not after today stays.
                query.add("WHERE n.dta_inicio = (SELECT MAX(x.dta_inicio) ");
                query.add("                      FROM preco_classe x ");
                query.add("\t\t\t\t\t\t           WHERE x.cod_item = n.cod_item ");
                query.add("\t\t\t\t\t\t           AND x.cod_forma_pagto = n.cod_forma_pagto ");
                query.add("                      AND x.dta_inicio <= CURRENT_DATE) ");
                // All three parameters are set whichever branch will match; the payment code
                // narrows only the first branch.
                query.set("customerId", paymentPriceRule.getCustomerId());
                query.set("companyId", paymentPriceRule.getCompanyId());
                query.set("paymentCode", paymentPriceRule.getPaymentCode());

            }, RuleEntity.class);
        }


        // Holds the rows of the chosen query, or the empty list when the target matched neither
        // case.
        return rules;
    }

    /**
     * Lists every payment condition in tab_condicao_pagamento with its code and description. There
     * is no ORDER BY, so the row order is up to the database.
     */
    public List<CondicaoPagamentoEntity> buscarCondicaoPagamentos(Map<String, String> filter) {

        return nativeFindAll(query ->
        {
            query.add("SELECT a.cod_condicao_pagamento, ");
            query.add("\t    a.des_condicao_pagamento ");
            query.add("FROM tab_condicao_pagamento a ");
        }, CondicaoPagamentoEntity.class);
    }
}
