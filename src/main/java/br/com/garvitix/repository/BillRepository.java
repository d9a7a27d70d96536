/*
 * Reads payable and receivable bills with native SQL over tab_titulo_pagar, tab_titulo_receber and
 * tab_pessoa, and turns the rows into response models. Each public method takes a string map of
 * request filters, normalizes and checks it, builds its SQL, and runs it through the inherited
 * entity manager or findAllPageable. getBillsTotal and getBillSummary bind parameters to aggregate
 * queries and read rows through named result-set mappings. getBillsPayable and getReceivable
 * concatenate filter values into paged queries, each paired with a matching COUNT query. checkIds
 * vets comma-separated code lists before they are spliced into SQL, and mapperBills converts page
 * content into Bill models.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.dto.bills.BillSummaryRow;
import br.com.garvitix.domain.dto.bills.BillsTotalsRow;
import br.com.garvitix.domain.entity.Bills.BillsEntity;
import br.com.garvitix.domain.entity.GenericEntity;
import br.com.garvitix.domain.entity.dashboard.BillsPayDashEntity;
import br.com.garvitix.domain.entity.dashboard.BillsReceiveDashEntity;
import br.com.garvitix.domain.model.bills.Bill;
import br.com.garvitix.domain.model.bills.BillSummary;
import br.com.garvitix.domain.model.bills.Bills;
import br.com.garvitix.domain.model.bills.BillsTotal;
import br.com.garvitix.domain.model.customerCredit.Customer;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.utils.Dates;
import br.com.garvitix.utils.Lists;
import br.com.garvitix.utils.Strings;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Repository;

@Repository
public class BillRepository extends DataRepository<GenericEntity, Integer> {
    /**
     * Serves as both the default page size and its upper bound: a limit outside 1 to 400 falls
     * back to 400.
     */
    private static Integer LIMIT = 400;

    // Lista de códigos inteiros separados por vírgula, usada nas cláusulas IN montadas por concatenação
    private static final String ID_LIST = "\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*";

    /**
     * Passes GenericEntity.class to DataRepository; every query below names its own table and its
     * own result class or mapping.
     */
    public BillRepository() {
        super(GenericEntity.class);
    }

    /**
     * Sums the original value of active payable bills into due-today, overdue and to-come buckets.
     * typeDate chooses which of due date and emission date is compared with the current date; the
     * due date when it names neither.
     */
    public BillsTotal getBillsTotal(final Map<String, String> filter) {

        // personId stays null when absent; later Strings.isEmpty checks treat null and empty alike
        // as no payee filter.
        String personId = filter.getOrDefault("personId", null);
        // Spaces are removed before splitting, so " PAGAR , RECEBER " gives {PAGAR, RECEBER}, and
        // an absent key gives {""}, which matches neither type. Set.of throws
        // IllegalArgumentException on a repeated value such as PAGAR,PAGAR.
        Set<String> typeTitle = Set.of(StringUtils.deleteWhitespace(filter.getOrDefault("typeTitle", "")).split(","));
        Set<String> typeDate = Set.of(StringUtils.deleteWhitespace(filter.getOrDefault("typeDate", "")).split(","));

        BigDecimal totalVencimentoHoje = BigDecimal.ZERO, totalVencidos = BigDecimal.ZERO, totalVencer = BigDecimal.ZERO;
        // The due-date test is on unless EMISSAO is named without VENCIMENTO: "" gives due 1 and
        // emission 0, "EMISSAO" gives 0 and 1, and "VENCIMENTO,EMISSAO" gives 1 and 1.
        boolean hasVencimento = typeDate.contains("VENCIMENTO") || !typeDate.contains("EMISSAO");
        boolean hasEmissao = typeDate.contains("EMISSAO");

        // RECEBER is checked first, so any request naming it fails with 422 even when PAGAR is
        // also present.
        if (typeTitle.contains("RECEBER")) {
            throw new BusinessException("Processo não implementado para RECEBER", HttpStatus.UNPROCESSABLE_ENTITY);
        }

        // With neither type named, no query runs, and all three buckets and the grand total stay
        // zero.
        if (typeTitle.contains("PAGAR")) {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("SELECT ");
            // 1) Totais com vencimento e/ou emissão na data atual
            sqlBuilder.append("COALESCE(SUM(a.val_original) FILTER (");
            // A flag of 0 drops that date test. When both flags are 1, a row must satisfy both
            // tests. At least the due-date flag is 1 when typeDate names neither.
            sqlBuilder.append(" WHERE ((:Vencimento = 0 OR a.dta_vencimento = CURRENT_DATE) ");
            sqlBuilder.append("       AND (:Emissao = 0 OR a.dta_emissao = CURRENT_DATE))");
            sqlBuilder.append("), 0) AS total_vencimento_hoje, ");

            // 2) Totais com vencimento e/ou emissão anteriores à data atual
            sqlBuilder.append("COALESCE(SUM(a.val_original) FILTER (");
            sqlBuilder.append(" WHERE ((:Vencimento = 0 OR a.dta_vencimento < CURRENT_DATE) ");
            sqlBuilder.append("       AND (:Emissao = 0 OR a.dta_emissao < CURRENT_DATE))");
            sqlBuilder.append("), 0) AS total_vencidos, ");

            // 3) Totais com vencimento e/ou emissão posteriores à data atual
            sqlBuilder.append("COALESCE(SUM(a.val_original) FILTER (");
            sqlBuilder.append(" WHERE ((:Vencimento = 0 OR a.dta_vencimento > CURRENT_DATE) ");
            sqlBuilder.append("       AND (:Emissao = 0 OR a.dta_emissao > CURRENT_DATE))");
            sqlBuilder.append("), 0) AS total_vencer ");
            // FROM/TB
            sqlBuilder.append("FROM tab_titulo_pagar a ");
            // WHERE (filtro comum)
            sqlBuilder.append("WHERE a.ind_status = 'A' ");
            // PersonEmpty 0 disables the payee filter; otherwise the payee code must be one of the
            // values in the PostgreSQL array parsed from PersonID.
            sqlBuilder.append("AND (:PersonEmpty = 0 OR a.cod_pessoa_favorecido = ANY(CAST(:PersonID as INTEGER [])))");

            final String sql = sqlBuilder.toString();

            // Values are bound here rather than concatenated, and the mapping named
            // BillsTotalsRowMapping turns the single aggregate row into a BillsTotalsRow.
            final Query query = em.createNativeQuery(sql, "BillsTotalsRowMapping");
            query.setParameter("Vencimento", hasVencimento ? 1 : 0);
            query.setParameter("Emissao", hasEmissao ? 1 : 0);
            query.setParameter("PersonEmpty", Strings.isEmpty(personId) ? 0 : 1);
            // Builds an array literal: personId "12, 34" becomes "{12, 34}" and is cast to
            // INTEGER[] in the SQL. An empty value still binds "{}", so the cast always receives a
            // literal.
            query.setParameter("PersonID", Strings.isEmpty(personId) ? "{}" : "{" + personId.trim() + "}");

            // An aggregate without GROUP BY yields exactly one row, so getSingleResult works with
            // zero matching bills. COALESCE and the null checks below still default each bucket to
            // zero.
            final BillsTotalsRow row = (BillsTotalsRow) query.getSingleResult();
            totalVencimentoHoje = (row != null && row.totalVencimentoHoje != null) ? row.totalVencimentoHoje : BigDecimal.ZERO;
            totalVencidos = (row != null && row.totalVencidos != null) ? row.totalVencidos : BigDecimal.ZERO;
            totalVencer = (row != null && row.totalVencer != null) ? row.totalVencer : BigDecimal.ZERO;
        }

        // With only one date test on, the three buckets are disjoint and each bill counts at most
        // once. With both tests on, a bill due yesterday but emitted today lands in no bucket.
        BigDecimal totalGeral = totalVencimentoHoje.add(totalVencidos).add(totalVencer);

        // The builder pairs overcameTotal with the to-come sum (due after today) and overdueTotal
        // with the past sum.
        return BillsTotal.builder()
                .grandTotal(totalGeral)
                .dueDateTodayTotal(totalVencimentoHoje)
                .overcameTotal(totalVencer)
                .overdueTotal(totalVencidos)
                .build();
    }

    /**
     * Pages payable bills. Without both dates, exactly one dueDateType of VENCIDO, VENCER or
     * VENCENDO is required. With both dates, filtering is by due-date range and optional company.
     */
    public Bills getBillsPayable(final Map<String, String> filter) {
        // Absent keys become null, which the later Strings checks read as no filter.
        final String companyId = filter.getOrDefault("companyId", null);
        final String supplierId = filter.getOrDefault("supplierId", null);
        final String initialDueDate = filter.getOrDefault("initialDueDate", null);
        final String finalDueDate = filter.getOrDefault("finalDueDate", null);
        // Parsed like typeDate in getBillsTotal: spaces removed, split on commas, and an absent
        // key becomes {""}.
        Set<String> dueDateType = Set.of(StringUtils.deleteWhitespace(filter.getOrDefault("dueDateType", "")).split(","));
        final int page = Integer.parseInt(filter.getOrDefault("page", "0"));
        // A limit of 50 gives 50, while 0, -5 or 500 give 400. A non-numeric page or limit makes
        // Integer.parseInt throw NumberFormatException.
        final int size = (Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString())) <= LIMIT && (Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString()))) > 0) ? Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString())) : LIMIT;
        // A plus sign in orderBy becomes a space, so "dueDate+desc" reaches Sort.by as the single
        // string "dueDate desc". The default is "id".
        String sort = filter.getOrDefault("orderBy", "id").replace("+", " ");

        // supplierId is spliced into IN clauses below, so it must be a comma-separated integer
        // list before any SQL is built.
        checkIds(supplierId);

        Pageable pageable;
        // Only an explicitly empty orderBy reaches the unsorted branch, since an absent key
        // defaults to "id".
        if (Strings.isNonEmpty(sort)) {
            pageable = PageRequest.of(page, size, Sort.by(sort));
        } else {
            pageable = PageRequest.of(page, size);
        }

        // Every path below assigns this. The validation throws unless exactly one type branch
        // runs, and the range branch runs when both dates are present.
        Page<BillsEntity> billsEntity = null;
        // Unless both dates are given, as with receivables, a single date is no range.
        if (Strings.isEmpty(initialDueDate) || Strings.isEmpty(finalDueDate)) {
            // "VENCIDO,VENCER" has size 2 and is rejected, and so are an absent value ({""}) and
            // any value other than the three below.
            if(dueDateType.size() <= 0 || dueDateType.size() > 1 || !Set.of("VENCIDO", "VENCER", "VENCENDO").containsAll(dueDateType))
                throw new BusinessException("Necessário que seja enviado somente 1 (um) dos 3 (três) parâmetros. (VENCIDO, VENCER, VENCENDO)",HttpStatus.UNPROCESSABLE_ENTITY);

            // Overdue means active payables with a due date before today. The data and count
            // lambdas must carry the same filters, or the page totals will not match the rows.
            if (dueDateType.contains("VENCIDO")) {
                billsEntity = findAllPageable(
                        query -> {
                            query.add("with resultado as ( ");
                            query.add("SELECT a.seq_titulo AS id, ");
                            query.add("\t      a.num_titulo AS document, ");
                            query.add("\t      a.dta_emissao AS emissionDate, ");
                            query.add("       a.dta_vencimento AS dueDate, ");
                            query.add("       a.val_original AS total, ");
                            query.add("       a.cod_pessoa_favorecido AS customerId, ");
                            query.add("       b.nom_pessoa AS customerName ");
                            query.add("FROM tab_titulo_pagar a ");
                            query.add("JOIN tab_pessoa b ON (b.cod_pessoa = a.cod_pessoa_favorecido) ");
                            query.add("WHERE 1 = 1 ");
                            query.add("AND a.dta_vencimento < CURRENT_DATE ");

                            // The list has passed checkIds, so "3,7" becomes IN (3,7).
                            if (!Strings.isEmpty(supplierId)) {
                                query.add("AND a.cod_pessoa_favorecido IN (" + supplierId + ") ");
                            }

                            query.add("AND a.ind_status = 'A' ");
                            // Closes the CTE; the outer SELECT returns its seven aliased columns
                            // unchanged.
                            query.add(") ");

                            query.add("SELECT id, ");
                            query.add("       document, ");
                            query.add("       emissionDate, ");
                            query.add("       dueDate, ");
                            query.add("       total, ");
                            query.add("       customerId, ");
                            query.add("       customerName ");
                            query.add("FROM resultado ");

                        },
                        sqlCount -> {
                            // Counts the rows the CTE selects, without the column list, to feed
                            // the page totals.
                            sqlCount.add("SELECT COUNT(*) ");
                            sqlCount.add("FROM tab_titulo_pagar a ");
                            sqlCount.add("JOIN tab_pessoa b ON (b.cod_pessoa = a.cod_pessoa_favorecido) ");
                            sqlCount.add("WHERE 1 = 1 ");
                            sqlCount.add("AND a.dta_vencimento < CURRENT_DATE ");
                            if (!Strings.isEmpty(supplierId)) {
                                sqlCount.add("AND a.cod_pessoa_favorecido IN (" + supplierId + ") ");
                            }
                            sqlCount.add("AND a.ind_status = 'A' ");
                        },
                        BillsEntity.class,
                        pageable);
            }


            // To come means a due date strictly after today; bills due today belong only to
            // VENCENDO.
            if (dueDateType.contains("VENCER")) {
                billsEntity = findAllPageable(
                        query -> {
                            query.add("with resultado as ( ");
                            query.add("SELECT a.seq_titulo AS id, ");
                            query.add("\t      a.num_titulo AS document, ");
                            query.add("\t      a.dta_emissao AS emissionDate, ");
                            query.add("       a.dta_vencimento AS dueDate, ");
                            query.add("       a.val_original AS total, ");
                            query.add("       a.cod_pessoa_favorecido AS customerId, ");
                            query.add("       b.nom_pessoa AS customerName ");
                            query.add("FROM tab_titulo_pagar a ");
                            query.add("JOIN tab_pessoa b ON (b.cod_pessoa = a.cod_pessoa_favorecido) ");
                            query.add("WHERE 1 = 1 ");
                            query.add("AND a.dta_vencimento > CURRENT_DATE ");

                            if (!Strings.isEmpty(supplierId)) {
                                query.add("AND a.cod_pessoa_favorecido IN (" + supplierId + ") ");
                            }

                            query.add("AND a.ind_status = 'A' ");
                            query.add(") ");

                            query.add("SELECT id, ");
                            query.add("       document, ");
                            query.add("       emissionDate, ");
                            query.add("       dueDate, ");
                            query.add("       total, ");
                            query.add("       customerId, ");
                            query.add("       customerName ");
                            query.add("FROM resultado ");

                        },
                        sqlCount -> {
                            sqlCount.add("SELECT COUNT(*) ");
                            sqlCount.add("FROM tab_titulo_pagar a ");
                            sqlCount.add("JOIN tab_pessoa b ON (b.cod_pessoa = a.cod_pessoa_favorecido) ");
                            sqlCount.add("WHERE 1 = 1 ");
                            sqlCount.add("AND a.dta_vencimento > CURRENT_DATE ");
                            if (!Strings.isEmpty(supplierId)) {
                                sqlCount.add("AND a.cod_pessoa_favorecido IN (" + supplierId + ") ");
                            }
                            sqlCount.add("AND a.ind_status = 'A' ");
                        },
                        BillsEntity.class,
                        pageable);
            }

            // Due today: this equality test on CURRENT_DATE completes the three disjoint cases
            // together with VENCIDO and VENCER.
            if (dueDateType.contains("VENCENDO")) {
                billsEntity = findAllPageable(
                        query -> {
                            query.add("with resultado as ( ");
                            query.add("SELECT a.seq_titulo AS id, ");
                            query.add("\t      a.num_titulo AS document, ");
                            query.add("\t      a.dta_emissao AS emissionDate, ");
                            query.add("       a.dta_vencimento AS dueDate, ");
                            query.add("       a.val_original AS total, ");
                            query.add("       a.cod_pessoa_favorecido AS customerId, ");
                            query.add("       b.nom_pessoa AS customerName ");
                            query.add("FROM tab_titulo_pagar a ");
                            query.add("JOIN tab_pessoa b ON (b.cod_pessoa = a.cod_pessoa_favorecido) ");
                            query.add("WHERE 1 = 1 ");
                            query.add("AND a.dta_vencimento = CURRENT_DATE ");

                            if (!Strings.isEmpty(supplierId)) {
                                query.add("AND a.cod_pessoa_favorecido IN (" + supplierId + ") ");
                            }

                            query.add("AND a.ind_status = 'A' ");
                            query.add(") ");

                            query.add("SELECT id, ");
                            query.add("       document, ");
                            query.add("       emissionDate, ");
                            query.add("       dueDate, ");
                            query.add("       total, ");
                            query.add("       customerId, ");
                            query.add("       customerName ");
                            query.add("FROM resultado ");

                        },
                        sqlCount -> {
                            sqlCount.add("SELECT COUNT(*) ");
                            sqlCount.add("FROM tab_titulo_pagar a ");
                            sqlCount.add("JOIN tab_pessoa b ON (b.cod_pessoa = a.cod_pessoa_favorecido) ");
                            sqlCount.add("WHERE 1 = 1 ");
                            sqlCount.add("AND a.dta_vencimento = CURRENT_DATE ");
                            if (!Strings.isEmpty(supplierId)) {
                                sqlCount.add("AND a.cod_pessoa_favorecido IN (" + supplierId + ") ");
                            }
                            sqlCount.add("AND a.ind_status = 'A' ");
                        },
                        BillsEntity.class,
                        pageable);
            }
        }

        // When both dates are given, this branch alone decides the query and any dueDateType value
        // is ignored.
        if (Strings.isNonEmpty(initialDueDate) && Strings.isNonEmpty(finalDueDate)) {

            // companyId is spliced into SQL only in this branch, so it is checked only here.
            checkIds(companyId);

            billsEntity = findAllPageable(
                    query -> {
                        // CTE por cima do SELECT de dados
                        query.add("WITH resultado as ( ");
                        query.add("SELECT a.seq_titulo AS id, ");
                        query.add("\t      a.num_titulo AS document, ");
                        query.add("\t      a.dta_emissao AS emissionDate, ");
                        query.add("       a.dta_vencimento AS dueDate, ");
                        query.add("       a.val_original AS total, ");
                        query.add("       a.cod_pessoa_favorecido AS customerId, ");
                        query.add("       b.nom_pessoa AS customerName ");
                        query.add("FROM tab_titulo_pagar a ");
                        query.add("JOIN tab_pessoa b ON (b.cod_pessoa = a.cod_pessoa_favorecido) ");
                        query.add("WHERE 1 = 1 ");
                        // Dates.toDate parses dd-MM-yyyy into a LocalDate whose text is
                        // yyyy-MM-dd, quoted as a SQL date literal. BETWEEN includes both end
                        // dates.
                        query.add("AND a.dta_vencimento BETWEEN '" + Dates.toDate(initialDueDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDueDate, "dd-MM-yyyy") + "' ");
                        if (!Strings.isEmpty(supplierId)) {
                            // Filtering on b.cod_pessoa matches the payee column because the join
                            // makes the two equal.
                            query.add(" AND b.cod_pessoa IN (" + supplierId + ") ");
                        }

                        if (!Strings.isEmpty(companyId)) {
                            query.add("AND a.cod_empresa IN (" + companyId + ") ");
                        }

                        query.add("AND a.ind_status = 'A' ");
                        query.add(") ");

                        query.add("select id, ");
                        query.add("       document, ");
                        query.add("       emissionDate, ");
                        query.add("       dueDate, ");
                        query.add("       total, ");
                        query.add("       customerId, ");
                        query.add("       customerName ");
                        query.add("from resultado ");

                    },
                    sqlCount -> {
                        // Keeps the data query's date, supplier, company and status filters, so
                        // the count covers the same rows.
                        sqlCount.add("SELECT COUNT(*) as count ");
                        sqlCount.add("FROM tab_titulo_pagar a ");
                        sqlCount.add("JOIN tab_pessoa b ON (b.cod_pessoa = a.cod_pessoa_favorecido) ");
                        sqlCount.add("WHERE 1 = 1 ");
                        sqlCount.add("AND a.dta_vencimento BETWEEN '" + Dates.toDate(initialDueDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDueDate, "dd-MM-yyyy") + "' ");
                        if (!Strings.isEmpty(supplierId)) {
                            sqlCount.add(" AND b.cod_pessoa IN (" + supplierId + ") ");
                        }

                        if (!Strings.isEmpty(companyId)) {
                            sqlCount.add("AND a.cod_empresa IN (" + companyId + ") ");
                        }
                        sqlCount.add("AND a.ind_status = 'A' ");
                    },
                    BillsEntity.class,
                    pageable);
        }

        // mapperBills keeps the order of the page content.
        List<Bill> resultado = this.mapperBills(billsEntity.getContent());

        // Page numbers are zero-based: on page 2 with more rows, nextPage is 3 and prevPage is 1.
        // pageSize is null for an empty page, and toIntExact throws ArithmeticException if the
        // total exceeds the int range.
        return Bills.builder()
                .data(resultado)
                .pageSize(billsEntity.getNumberOfElements() == 0 ? null : billsEntity.getNumberOfElements())
                .nextPage(billsEntity.hasNext() ? billsEntity.getPageable().next().getPageNumber() : null)
                .prevPage(billsEntity.hasPrevious() ? billsEntity.getPageable().getPageNumber() - 1 : null)
                .totalPages(billsEntity.getTotalPages())
                .totalElements(Math.toIntExact(billsEntity.getTotalElements()))
                .build();

    }

    /**
     * Pages active receivables joined to the drawee's name. The due-date range, customer list and
     * company list are each optional, and no due-date type is required.
     */
    public Bills getReceivable(final Map<String, String> filter) {
        final String companyId = filter.getOrDefault("companyId", null);
        final String customerId = filter.getOrDefault("customerId", null);
        final String initialDueDate = filter.getOrDefault("initialDueDate", null);
        final String finalDueDate = filter.getOrDefault("finalDueDate", null);
        final int page = Integer.parseInt(filter.getOrDefault("page", "0"));
        // Uses the same bounds as getBillsPayable: a limit from 1 to 400 is used as given, and
        // anything else becomes 400.
        final int size = (Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString())) <= LIMIT && (Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString()))) > 0) ? Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString())) : LIMIT;
        String sort = filter.getOrDefault("orderBy", "id").replace("+", " ");

        // Both lists are checked up front because either may be concatenated into the data and
        // count queries.
        checkIds(customerId);
        checkIds(companyId);

        Pageable pageable;
        if (Strings.isNonEmpty(sort)) {
            pageable = PageRequest.of(page, size, Sort.by(sort));
        } else {
            pageable = PageRequest.of(page, size);
        }


        // findAllPageable receives a builder for the data query, one for its count, the entity
        // class for the rows, and the pageable. Each lambda appends SQL fragments in order.
        Page<BillsEntity> billsEntity = findAllPageable(
                query -> {
                    // CTE por cima do SELECT de dados
                    query.add("WITH resultado as ( ");
                    query.add("SELECT a.seq_titulo AS id, ");
                    query.add("\t      a.num_titulo AS document, ");
                    query.add("\t      a.dta_emissao AS emissionDate, ");
                    query.add("       a.dta_vencimento AS dueDate, ");
                    query.add("       a.val_original AS total, ");
                    query.add("       a.cod_pessoa_sacado AS customerId, ");
                    query.add("       b.nom_pessoa AS customerName ");
                    query.add("FROM tab_titulo_receber a ");
                    query.add("JOIN tab_pessoa b ON (b.cod_pessoa = a.cod_pessoa_sacado) ");
                    query.add("WHERE 1 = 1 ");

                    // The range applies only when both dates are present; a single date is ignored
                    // rather than rejected.
                    if(!Strings.isEmpty(initialDueDate) && !Strings.isEmpty(finalDueDate))
                        query.add("AND a.dta_vencimento BETWEEN '" + Dates.toDate(initialDueDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDueDate, "dd-MM-yyyy") + "' ");
                    if (!Strings.isEmpty(customerId)) {
                        query.add("AND a.cod_pessoa_sacado IN (" + customerId + ") ");
                    }

                    if (!Strings.isEmpty(companyId)) {
                        query.add("AND a.cod_empresa IN (" + companyId + ") ");
                    }

                    query.add("AND a.ind_status = 'A' ");
                    query.add(") ");

                    query.add("select id, ");
                    query.add("       document, ");
                    query.add("       emissionDate, ");
                    query.add("       dueDate, ");
                    query.add("       total, ");
                    query.add("       customerId, ");
                    query.add("       customerName ");
                    query.add("from resultado ");

                },
                sqlCount -> {
                    sqlCount.add("SELECT COUNT(*) as count ");
                    sqlCount.add("FROM tab_titulo_receber a ");
                    sqlCount.add("JOIN tab_pessoa b ON (b.cod_pessoa = a.cod_pessoa_sacado) ");
                    sqlCount.add("WHERE 1 = 1 ");
                    // Mirrors each optional filter of the data query so that the count matches the
                    // paged rows.
                    if(!Strings.isEmpty(initialDueDate) && !Strings.isEmpty(finalDueDate))
                        sqlCount.add("AND a.dta_vencimento BETWEEN '" + Dates.toDate(initialDueDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDueDate, "dd-MM-yyyy") + "' ");
                    if (!Strings.isEmpty(customerId)) {
                        sqlCount.add("AND a.cod_pessoa_sacado IN (" + customerId + ") ");
                    }
                    if (!Strings.isEmpty(companyId)) {
                        sqlCount.add("AND a.cod_empresa IN (" + companyId + ") ");
                    }
                    sqlCount.add("AND a.ind_status = 'A' ");
                },
                BillsEntity.class,
                pageable);

        // Converts the page content in order; an empty page yields an empty list.
        List<Bill> resultado = this.mapperBills(billsEntity.getContent());

        // Built the same way as in getBillsPayable, so both methods return the same paging fields.
        return Bills.builder()
                .data(resultado)
                .pageSize(billsEntity.getNumberOfElements() == 0 ? null : billsEntity.getNumberOfElements())
                .nextPage(billsEntity.hasNext() ? billsEntity.getPageable().next().getPageNumber() : null)
                .prevPage(billsEntity.hasPrevious() ? billsEntity.getPageable().getPageNumber() - 1 : null)
                .totalPages(billsEntity.getTotalPages())
                .totalElements(Math.toIntExact(billsEntity.getTotalElements()))
                .build();

    }

    /**
     * Returns one total and one count for each side, receivable and payable, over active bills due
     * within an inclusive date range, optionally limited to a set of companies.
     */
    public BillSummary getBillSummary(Map<String, String> filter) {
        String companyId = filter.getOrDefault("companyId", null);
        String initialDueDate = filter.getOrDefault("initialDueDate", null);
        String finalDueDate = filter.getOrDefault("finalDueDate", null);
        LocalDate dataInicio = Dates.toDate(initialDueDate, "dd-MM-yyyy");
        LocalDate dataFim = Dates.toDate(finalDueDate, "dd-MM-yyyy");
        // Both dates are required, as dd-MM-yyyy.
        if (dataInicio == null || dataFim == null)
            throw new BusinessException("Necessário que sejam enviadas as 2 (duas) datas. (initialDueDate, finalDueDate)", HttpStatus.UNPROCESSABLE_ENTITY);

        // Monta query nativa que une duas subqueries
        StringBuilder sqlBuilder = new StringBuilder();
        // Each half aggregates without GROUP BY, so the query yields two rows even when no bills
        // match, each with total 0 through COALESCE and qty 0. The id is the constant 1 on both
        // rows.
        sqlBuilder.append("SELECT CAST(1 AS INTEGER) AS id, ");
        sqlBuilder.append("       'RECEBER' AS tipo, ");
        sqlBuilder.append("       CAST(COALESCE(SUM(r.val_original), 0) AS NUMERIC(15, 2)) AS total, ");
        sqlBuilder.append("       COUNT(*) AS qty ");
        sqlBuilder.append("FROM tab_titulo_receber r ");
        sqlBuilder.append("WHERE r.ind_status = 'A' ");
        sqlBuilder.append("  AND r.dta_vencimento BETWEEN :DataInicio AND :DataFim ");
        // Uses the same array scheme as getBillsTotal: CompanyEmpty 0 skips the filter; otherwise
        // cod_empresa must appear in the array parsed from CompanyID.
        sqlBuilder.append("  AND (:CompanyEmpty = 0 OR r.cod_empresa = ANY(CAST(:CompanyID as INTEGER []))) ");
        // UNION ALL stacks the two aggregate rows, which differ in tipo; the loop below routes on
        // that column.
        sqlBuilder.append("UNION ALL ");

        sqlBuilder.append("SELECT CAST(1 AS INTEGER) AS id, ");
        sqlBuilder.append("       'PAGAR' AS tipo, ");
        sqlBuilder.append("       CAST(COALESCE(SUM(p.val_original), 0) AS NUMERIC(15, 2)) AS total, ");
        sqlBuilder.append("       COUNT(*) AS qty ");
        sqlBuilder.append("FROM tab_titulo_pagar p ");
        sqlBuilder.append("WHERE p.ind_status = 'A' ");
        sqlBuilder.append("  AND p.dta_vencimento BETWEEN :DataInicio AND :DataFim ");
        sqlBuilder.append("  AND (:CompanyEmpty = 0 OR p.cod_empresa = ANY(CAST(:CompanyID as INTEGER [])))");

        String sql = sqlBuilder.toString();

        // Executa query nativa
        Query query = em.createNativeQuery(sql, "BillSummaryRowMapping");
        // The dates are bound as LocalDate values, unlike the quoted literals in the paged
        // queries.
        query.setParameter("DataInicio", dataInicio);
        query.setParameter("DataFim", dataFim);
        query.setParameter("CompanyEmpty", Strings.isEmpty(companyId) ? 0 : 1);
        // "1, 4" becomes "{1, 4}", and an empty companyId binds "{}" alongside CompanyEmpty 0.
        query.setParameter("CompanyID", Strings.isEmpty(companyId) ? "{}" : "{" + companyId.trim() + "}");

        // The mapping named BillSummaryRowMapping turns each result row into a BillSummaryRow.
        List<BillSummaryRow> rows = query.getResultList();

        BillSummary resumo = new BillSummary();

        // Null rows are skipped; each remaining row sets one side of the summary, and a later row
        // of the same tipo would replace an earlier one.
        rows.forEach(row -> {
            if (row == null) {
                return;
            }

            // Rows are routed by the tipo literals written in the SQL, so those strings and these
            // comparisons must change together; any other tipo is ignored.
            if ("RECEBER".equals(row.tipo)) {
                BillsReceiveDashEntity receivable = new BillsReceiveDashEntity();
                receivable.setId(row.id != null ? row.id.longValue() : null);
                receivable.setTotal(row.total);
                // COUNT arrives as a Number and becomes a BigDecimal through its long value, so 42
                // becomes 42 with scale 0.
                receivable.setQty(row.qty == null ? null : BigDecimal.valueOf(row.qty.longValue()));
                resumo.setBillsReceivable(receivable);
            } else if ("PAGAR".equals(row.tipo)) {
                BillsPayDashEntity payable = new BillsPayDashEntity();
                payable.setId(row.id != null ? row.id.longValue() : null);
                payable.setTotal(row.total);
                payable.setQty(row.qty == null ? null : BigDecimal.valueOf(row.qty.longValue()));
                resumo.setBillsPayable(payable);
            }
        });

        return resumo;
    }

    /**
     * Copies the customer code and name, document, dates and total of each entity into a Bill, in
     * list order; an empty input gives a new empty list.
     */
    private List<Bill> mapperBills(final List<BillsEntity> billsEntities) {
        if (Lists.isEmpty(billsEntities))
            return new ArrayList<>();

        // Presized to the input, since each entity yields exactly one Bill.
        final List<Bill> billList = new ArrayList<>(billsEntities.size());
        billsEntities.forEach(bill -> {
            billList.add(Bill.builder()
                    .customer(Customer.builder()
                            .id(bill.getCustomerId())
                            .name(bill.getCustomerName())
                            .build())
                    .document(bill.getDocument())
                    .dueDate(bill.getDueDate())
                    .emissionDate(bill.getEmissionDate())
                    .total(bill.getTotal())
                    .build());
        });
        return billList;

    }

    // Rejeita listas de códigos que não sejam inteiros separados por vírgula
    private static void checkIds(final String ids) {
        // Null or empty lists pass. String.matches requires the whole value to fit ID_LIST, so "1,
        // -2 ,3" passes, while "1;2", "1," or "1,a" throw with 422.
        if (!Strings.isEmpty(ids) && !ids.matches(ID_LIST)) {
            throw new BusinessException("Lista de códigos inválida", HttpStatus.UNPROCESSABLE_ENTITY);
        }
    }

}
