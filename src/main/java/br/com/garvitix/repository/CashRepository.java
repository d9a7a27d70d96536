/*
 * Builds native SQL reports over point-of-sale cash closings: active terminals, payment totals per
 * payment method, a paged list of closings with their cash difference, and fuel sales per shift
 * and per seller. Each public method reads string filters from a map and validates the id lists
 * with requireIdList. It then appends SQL fragments in order inside a lambda passed to
 * nativeFindAll or findAllPageable from DataRepository, together with the class the rows are read
 * into. Optional filters add an AND clause only when present, and a date range applies only when
 * both ends are given. The two fuel reports post-process their rows: one runs a seller query per
 * shift, the other regroups flat seller-and-fuel rows into nested per-seller details with
 * recomputed percentages.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.entity.PosEntity;
import br.com.garvitix.domain.entity.PosNoConferenceEntity;
import br.com.garvitix.domain.entity.PosPaymentEntity;
import br.com.garvitix.domain.entity.cashFuelEmployer.CashFuelEmployerDetailEntity;
import br.com.garvitix.domain.entity.cashFuelEmployer.CashFuelEmployerEmployeeEntity;
import br.com.garvitix.domain.entity.cashFuelEmployer.CashFuelEmployerEntity;
import br.com.garvitix.domain.model.Company;
import br.com.garvitix.domain.model.cashFuelEmployer.FuelEmployerDetail;
import br.com.garvitix.domain.model.cashFuelEmployer.FuelSaleEmployerDetail;
import br.com.garvitix.domain.model.posNoConference.PosNoConference;
import br.com.garvitix.domain.model.posNoConference.PosNoConferenceData;
import br.com.garvitix.utils.Dates;
import br.com.garvitix.utils.Lists;
import br.com.garvitix.utils.Strings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Repository;

/**
 * Spring repository for PosEntity whose report methods share no state besides the page cap, so
 * each call builds and runs its own SQL from the filter map it receives.
 */
@Repository
public class CashRepository extends DataRepository<PosEntity, Integer> {

    /**
     * Default and upper bound for the page size in getPosNoConference; a requested limit outside
     * 1..400 falls back to this value.
     */
    private static Integer LIMIT = 400;

    /**
     * Passes PosEntity as the base entity type to DataRepository; the report methods name their
     * own result class on each query call.
     */
    public CashRepository() {
        super(PosEntity.class);
    }

    // Filter values are concatenated into the SQL, so only numeric lists are accepted
    private static void requireIdList(String value) {
        // Null passes so absent filters stay optional, and an empty string also matches and is
        // later skipped by the Strings.isEmpty checks. Only digits, commas, whitespace and hyphens
        // are allowed, so "1, 2,3" passes while "1;2" or "a1" throws before any SQL is built.
        if (value != null && !value.matches("[0-9,\\s-]*")) {
            throw new IllegalArgumentException("Invalid filter value");
        }
    }

    public List<PosEntity> getPos(Map<String, String> filter) {

        // A comma-separated value such as "3,7" becomes the body of an IN clause, so it must pass
        // requireIdList before the lambda below concatenates it.
        String companyId = filter.getOrDefault("companyId", null);
        requireIdList(companyId);

        return nativeFindAll(query -> {
            query.add("SELECT a.cod_pdv as id, ");
            query.add("	      a.des_pdv as description, ");
            query.add("       b.cod_empresa as companyId, ");
            query.add("       b.nom_fantasia as companyName ");
            query.add("FROM tab_pdv a ");
            query.add("JOIN tab_empresa b ON (b.cod_empresa = a.cod_empresa) ");
            // Deactivated terminals are excluded by this fixed condition whatever filter is given;
            // the company list is the only optional clause.
            query.add("WHERE a.ind_pdv_desativado = 'N' ");
            if(!Strings.isEmpty(companyId)){
                query.add("AND b.cod_empresa IN (" + companyId + ") ");
            }
            // Sorting by company first keeps each company's terminals together, ordered by
            // description within it.
            query.add("ORDER BY a.cod_empresa, a.des_pdv ");
        }, PosEntity.class);
    }

    public List<PosPaymentEntity> getPosPayment(Map<String, String> filter) {

        String companyId = filter.getOrDefault("companyId", null);
        String posId = filter.getOrDefault("posId", null);
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);
        requireIdList(companyId);
        requireIdList(posId);


        // Totals paid amounts per payment method: each payment row joins back through its receipt
        // and closing to the terminal, and GROUP BY 1,2 groups by the selected id and description
        // columns. COALESCE makes a sum of nulls report 0.
        return nativeFindAll(query -> {
            query.add("SELECT e.cod_forma_pagto AS id, ");
            query.add("	      CAST(e.cod_forma_pagto || ' - ' || e.des_forma_pagto AS VARCHAR(150)) AS description, ");
            query.add("       CAST(COALESCE(SUM(c.val_pagamento), 0) AS NUMERIC(15,2)) AS total ");
            query.add("FROM tab_fechamento_caixa_pdv a ");
            query.add("JOIN tab_cupom_fiscal b on (b.seq_fechamento = a.seq_fechamento) ");
            query.add("JOIN tab_pagamento_cupom c ON (c.seq_cupom = b.seq_cupom) ");
            query.add("JOIN tab_pdv d on (d.cod_pdv = a.cod_pdv) ");
            query.add("JOIN tab_forma_pagto_pdv e ON (e.cod_forma_pagto = c.cod_forma_pagto) ");
            // WHERE 1 = 1 lets every optional filter below start with AND regardless of which ones
            // are present.
            query.add("WHERE 1 = 1 ");

            if(!Strings.isEmpty(companyId)){
                query.add("AND d.cod_empresa in ("+companyId+") ");
            }

            // The range is applied only when both dates are given, so a single date is ignored;
            // both are parsed with the day-month-year pattern dd-MM-yyyy before being quoted into
            // BETWEEN, which includes both ends.
            if(!Strings.isEmpty(initialDate) && !Strings.isEmpty(finalDate)){
                query.add("AND a.dta_fechamento between '"+Dates.toDate(initialDate, "dd-MM-yyyy")+"' and '"+Dates.toDate(finalDate, "dd-MM-yyyy")+"' ");
            }

            if(!Strings.isEmpty(posId)){
                query.add("AND d.cod_pdv IN ("+ posId+") ");
            }

            // Payments of cancelled receipts are always left out of the totals, whatever filters
            // were given.
            query.add("AND b.ind_cancelado = 'N' ");
            query.add("GROUP BY 1,2 ");
            query.add("ORDER BY 1 ");
        }, PosPaymentEntity.class);
    }

    public PosNoConferenceData getPosNoConference(Map<String, String> filter) {

        String companyId = filter.getOrDefault("companyId", null);
        String pdvId = filter.getOrDefault("pdvId", null);
        requireIdList(companyId);
        requireIdList(pdvId);

        // A non-numeric page or limit makes Integer.parseInt throw NumberFormatException before
        // any query runs.
        int page = Integer.parseInt(filter.getOrDefault("page", "0"));
        // The requested limit is used only when it lies in 1..LIMIT, otherwise LIMIT is used. For
        // example limit=50 gives 50, while limit=0, limit=-5, limit=1000 or no limit at all give
        // 400. The same entry is parsed up to three times.
        int size = (((Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString())) <= LIMIT) && (Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString())) > 0)) ? Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString())) : LIMIT);

        // orderBy defaults to date, and a plus sign is turned into a space, so "date+desc" becomes
        // "date desc" before it is passed to Sort.by.
        String sort = filter.getOrDefault("orderBy", "date").replace("+", " ");

        Pageable pageable;

        // Since the default is non-empty, the unsorted branch is reached only when orderBy is
        // present but empty.
        if (Strings.isNonEmpty(sort))
            pageable = PageRequest.of(page, size, Sort.by(sort));
        else
            pageable = PageRequest.of(page, size);


        // findAllPageable takes the row query, a count query, the target class and the page
        // request. The count query repeats the same FROM, JOIN and WHERE clauses so the total
        // matches the rows being paged; a filter added to one must be added to the other.
        Page<PosNoConferenceEntity> posNoConferenceList = findAllPageable((query) -> {
            query.add("SELECT a.seq_fechamento as id, ");
            query.add("       c.cod_empresa as companyId, ");
            query.add("	      c.nom_fantasia as companyName, ");
            query.add("       a.dta_fechamento as date, ");
            query.add("       COALESCE(a.num_fechamento, 0) as shift, ");
            query.add("       b.des_pdv as posDescription, ");
            query.add("       a.val_diferenca_caixa as totalDifference ");
            query.add("FROM tab_fechamento_caixa_pdv a ");
            query.add("JOIN tab_pdv b on (b.cod_pdv = a.cod_pdv) ");
            query.add("JOIN tab_empresa c on (c.cod_empresa = b.cod_empresa) ");
            query.add("WHERE 1 = 1 ");

            if(!Strings.isEmpty(companyId)){
                query.add("AND c.cod_empresa in ("+companyId+") ");
            }

            if (!Strings.isEmpty(pdvId)) {
                query.add("AND b.cod_pdv IN (" + pdvId + ") ");
            }

            // Closings with status R, C or F are excluded here and in the count below, so both
            // stay consistent.
            query.add("AND a.ind_status not in ('R', 'C','F') ");
        }, (sqlCount) -> {
            sqlCount.add("SELECT COUNT(*) ");
            sqlCount.add("FROM tab_fechamento_caixa_pdv a ");
            sqlCount.add("JOIN tab_pdv b on (b.cod_pdv = a.cod_pdv) ");
            sqlCount.add("JOIN tab_empresa c on (c.cod_empresa = b.cod_empresa) ");
            sqlCount.add("WHERE 1 = 1 ");

            if(!Strings.isEmpty(companyId)){
                sqlCount.add("AND c.cod_empresa in ("+companyId+") ");
            }

            if (!Strings.isEmpty(pdvId)) {
                sqlCount.add("AND b.cod_pdv IN (" + pdvId + ") ");
            }

            sqlCount.add("AND a.ind_status not in ('R', 'C','F') ");
        }, PosNoConferenceEntity.class, pageable);

        // Only the current page's rows are converted; the paging figures below are read from the
        // Page itself.
        List<PosNoConference> resultado = mapperPosNoConferenceData(posNoConferenceList.getContent());


        // pageSize is the row count of this page, or null when it is empty. nextPage is the
        // following page number when hasNext, and prevPage is the current number minus one when
        // hasPrevious, so page 2 of 5 gives next 3 and prev 1. toIntExact throws
        // ArithmeticException if the total exceeds the int range.
        return PosNoConferenceData.builder()
                .data(resultado)
                .pageSize((posNoConferenceList.getNumberOfElements() == 0 ? null : posNoConferenceList.getNumberOfElements()))
                .nextPage(posNoConferenceList.hasNext() ? posNoConferenceList.getPageable().next().getPageNumber() : null)
                .prevPage(posNoConferenceList.hasPrevious() ? posNoConferenceList.getPageable().getPageNumber() -1 : null)
                .totalPages(posNoConferenceList.getTotalPages())
                .totalElements(Math.toIntExact(posNoConferenceList.getTotalElements()))
                .build();
    }
    
    private List<PosNoConference> mapperPosNoConferenceData(List<PosNoConferenceEntity> posNoConferenceEntityList) {

        // Null or empty input yields a new empty list rather than null, so the response always
        // gets a list.
        if (Lists.isEmpty(posNoConferenceEntityList)) {
            return new ArrayList<>();
        }

        // Each row becomes one PosNoConference with company id and name nested into a Company; the
        // page's order is kept.
        return posNoConferenceEntityList
                .stream()
                .map(obj -> PosNoConference
                        .builder()
                        .company(Company.builder().id(obj.getCompanyId()).name(obj.getCompanyName()).build())
                        .date(obj.getDate())
                        .shift(obj.getShift())
                        .posDescription(obj.getPosDescription())
                        .totalDifference(obj.getTotalDifference())
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * The returned Object is a list of CashFuelEmployerEntity with employees filled in. Only
     * companyId, shiftNumber and fuelId are checked here; getDetailFuelSaleEmployee reads
     * companyId and fuelId from the same map and is called only from this method, after this
     * check.
     */
    public Object getCashFuelEmployer(Map<String, String> filter) {
        
        String companyId = filter.getOrDefault("companyId", null);
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);
        String shiftNumber = filter.getOrDefault("shiftNumber", null);
        String fuelId = filter.getOrDefault("fuelId", null);
        requireIdList(companyId);
        requireIdList(shiftNumber);
        requireIdList(fuelId);


        // The CTE gives one row per closing number: COUNT(*) counts item rows of non-cancelled
        // receipts, not receipts, and totalFuelSale sums their item totals. Only items whose
        // num_encerrante is above zero are counted, in this query and in both seller queries.
        List<CashFuelEmployerEntity> cashFuelEmployerList = nativeFindAll(query -> {
            query.add("with RESULTADO as ( ");
            query.add("SELECT a.num_fechamento as shiftNumber, ");
            query.add("	      COUNT(*) as qtyAttendance, ");
            query.add("	      CAST(COALESCE(SUM(bb.val_total_item), 0) AS NUMERIC(15,2)) as totalFuelSale ");
            query.add("FROM tab_fechamento_caixa_pdv a ");
            query.add("JOIN tab_pdv b ON (b.cod_pdv = a.cod_pdv) ");
            query.add("join tab_cupom_fiscal aa on (aa.seq_fechamento = a.seq_fechamento) ");
            query.add("join tab_item_cupom_fiscal bb on (bb.seq_cupom = aa.seq_cupom) ");
            query.add("WHERE 1 = 1 ");

            if(!Strings.isEmpty(companyId)){
                query.add("AND b.cod_empresa IN ("+companyId+") ");
            }

            query.add("and aa.ind_cancelado = 'N' ");
            query.add("and bb.ind_cancelado = 'N' ");
            query.add("and bb.num_encerrante > 0 ");

            if(!Strings.isEmpty(fuelId)){
                query.add("AND bb.cod_item in ("+fuelId+") ");
            }

            if(!Strings.isEmpty(initialDate) && !Strings.isEmpty(finalDate)){
                query.add("AND a.dta_fechamento between '"+Dates.toDate(initialDate, "dd-MM-yyyy")+"' and '"+Dates.toDate(finalDate, "dd-MM-yyyy")+"' ");
            }

            if(!Strings.isEmpty(shiftNumber)){
                query.add("AND a.num_fechamento IN ("+shiftNumber+") ");
            }

            query.add("GROUP BY a.num_fechamento ");
            query.add(") ");
            // RESULTADO already has one row per shiftNumber, so grouping again by shift and total
            // keeps the same rows and SUM returns each shift's own count.
            query.add("SELECT shiftNumber, ");
            query.add("       COALESCE(SUM(qtyAttendance), 0) as qtyAttendance, ");
            query.add("       totalFuelSale ");
            query.add("FROM resultado ");
            query.add("GROUP BY 1, 3 ");

        }, CashFuelEmployerEntity.class);

        // For each shift a second query fetches the seller breakdown, so a result with N shifts
        // runs N+1 queries. The entities are modified in place and returned in the order the first
        // query produced them.
        return cashFuelEmployerList.stream().map((cashFuelEmployer) -> {

            var employees = getDetailFuelSaleEmployee(cashFuelEmployer, filter);

            cashFuelEmployer.setEmployees(employees);

            return  cashFuelEmployer;
        }).collect(Collectors.toList());
    }

    /**
     * Builds the seller breakdown for one shift with the caller's company, fuel and date filters;
     * the shift number comes from the entity, not the filter. Percentages are shares of that
     * shift's totals across all sellers.
     */
    private List<CashFuelEmployerEmployeeEntity> getDetailFuelSaleEmployee(CashFuelEmployerEntity cashFuelEmployerEntity, Map<String, String> filter) {

        String companyId = filter.getOrDefault("companyId", null);
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);
        String fuelId = filter.getOrDefault("fuelId", null);

        // Three UNION ALL branches split item rows by who sold them. The first credits the
        // receipt's seller when the item has no seller or the same one; the second credits the
        // item's seller when it differs, with COALESCE turning a null receipt seller into 0 for
        // the comparison; the third gathers rows with neither seller. A person found in both of
        // the first two branches is merged by the outer GROUP BY.
        return nativeFindAll(query -> {
            query.add("with RESULTADOFINAL as ( ");
            query.add("with RESULTADOUM AS ( ");
            query.add("SELECT vendedor.cod_pessoa as id, ");
            query.add("	      vendedor.nom_pessoa as name, ");
            query.add("       SUM(vendedor.qtyAttendance) as qtyAttendance, ");
            query.add("       SUM(vendedor.qtySale) as qtySale ");
            query.add("FROM( ");
            query.add("     SELECT e.cod_pessoa, ");
            query.add("            e.nom_pessoa, ");
            query.add("            COUNT(*) as qtyAttendance, ");
            query.add("            CAST(COALESCE(SUM(d.qtd_item), 0) AS NUMERIC(15,2)) as qtySale ");
            query.add("      FROM tab_fechamento_caixa_pdv a ");
            query.add("      JOIN tab_pdv b ON (b.cod_pdv = a.cod_pdv) ");
            query.add("      JOIN tab_cupom_fiscal c on (c.seq_fechamento = a.seq_fechamento) ");
            query.add("      JOIN tab_item_cupom_fiscal d on (d.seq_cupom = c.seq_cupom) ");
            query.add("      JOIN tab_pessoa e ON (e.cod_pessoa = c.cod_pessoa_vendedor) ");
            query.add("      WHERE 1 = 1 ");

            if(!Strings.isEmpty(companyId)){
                query.add("AND b.cod_empresa IN ("+companyId+") ");
            }

            // Restricts this call to the single closing number taken from the first query's row.
            query.add("      AND a.num_fechamento IN ("+cashFuelEmployerEntity.getShiftNumber()+") ");
            query.add("      and c.ind_cancelado = 'N' ");
            query.add("      and d.ind_cancelado = 'N' ");
            query.add("      and d.num_encerrante > 0 ");

            if(!Strings.isEmpty(fuelId)){
                query.add("AND d.cod_item in ("+fuelId+") ");
            }

            if(!Strings.isEmpty(initialDate) && !Strings.isEmpty(finalDate)){
                query.add("    AND a.dta_fechamento between '"+Dates.toDate(initialDate, "dd-MM-yyyy")+"' and '"+Dates.toDate(finalDate, "dd-MM-yyyy")+"' ");
            }

            query.add("      AND c.cod_pessoa_vendedor IS NOT NULL ");
            query.add("      AND ((d.cod_pessoa_vendedor IS NULL) OR (d.cod_pessoa_vendedor = c.cod_pessoa_vendedor)) ");
            query.add("      GROUP BY 1,2 ");
            query.add("      UNION ALL ");
            query.add("      SELECT e.cod_pessoa, ");
            query.add("             e.nom_pessoa, ");
            query.add("             COUNT(*) as qtyAttendance, ");
            query.add("             CAST(COALESCE(SUM(d.qtd_item), 0) AS NUMERIC(15,2)) as qtySale ");
            query.add("      FROM tab_fechamento_caixa_pdv a ");
            query.add("      JOIN tab_pdv b ON (b.cod_pdv = a.cod_pdv) ");
            query.add("      JOIN tab_cupom_fiscal c on (c.seq_fechamento = a.seq_fechamento) ");
            query.add("      JOIN tab_item_cupom_fiscal d on (d.seq_cupom = c.seq_cupom) ");
            query.add("      JOIN tab_pessoa e ON (e.cod_pessoa = d.cod_pessoa_vendedor) ");
            query.add("      WHERE 1 = 1 ");

            if(!Strings.isEmpty(companyId)){
                query.add("AND b.cod_empresa IN ("+companyId+") ");
            }

            query.add("      AND a.num_fechamento IN ("+cashFuelEmployerEntity.getShiftNumber()+") ");
            query.add("      and c.ind_cancelado = 'N' ");
            query.add("      and d.ind_cancelado = 'N' ");
            query.add("      and d.num_encerrante > 0  ");

            if(!Strings.isEmpty(fuelId)){
                query.add("AND d.cod_item in ("+fuelId+") ");
            }

            if(!Strings.isEmpty(initialDate) && !Strings.isEmpty(finalDate)){
                query.add("AND a.dta_fechamento between '"+Dates.toDate(initialDate, "dd-MM-yyyy")+"' and '"+Dates.toDate(finalDate, "dd-MM-yyyy")+"' ");
            }

            query.add("      AND d.cod_pessoa_vendedor IS NOT NULL ");
            query.add("      AND COALESCE(c.cod_pessoa_vendedor, 0) <> d.cod_pessoa_vendedor ");
            query.add("      GROUP BY 1,2 ");
            query.add("      UNION ALL ");
            // Rows where neither the receipt nor the item names a seller are grouped under id 0
            // with a fixed label, so their volume still counts toward the totals and percentages.
            query.add("      SELECT 0 AS cod_pessoa, ");
            query.add("             CAST('Sem vendedor definido' AS VARCHAR(60)) AS nom_pessoa, ");
            query.add("             COUNT(*) as qtyAttendance, ");
            query.add("             CAST(COALESCE(SUM(d.qtd_item), 0) AS NUMERIC(15,2)) as qtySale ");
            query.add("      FROM tab_fechamento_caixa_pdv a ");
            query.add("      LEFT JOIN tab_pdv b ON (b.cod_pdv = a.cod_pdv) ");
            query.add("      LEFT JOIN tab_cupom_fiscal c on (c.seq_fechamento = a.seq_fechamento) ");
            query.add("      LEFT JOIN tab_item_cupom_fiscal d on (d.seq_cupom = c.seq_cupom) ");
            query.add("      LEFT JOIN tab_pessoa e ON (e.cod_pessoa = d.cod_pessoa_vendedor) ");
            query.add("      WHERE 1 = 1 ");

            if(!Strings.isEmpty(companyId)){
                query.add("AND b.cod_empresa IN ("+companyId+") ");
            }

            query.add("      AND a.num_fechamento IN ("+cashFuelEmployerEntity.getShiftNumber()+") ");
            query.add("      and c.ind_cancelado = 'N' ");
            query.add("      and d.ind_cancelado = 'N' ");
            query.add("      and d.num_encerrante > 0  ");

            if(!Strings.isEmpty(fuelId)){
                query.add("AND d.cod_item in ("+fuelId+") ");
            }

            if(!Strings.isEmpty(initialDate) && !Strings.isEmpty(finalDate)){
                query.add("AND a.dta_fechamento between '"+Dates.toDate(initialDate, "dd-MM-yyyy")+"' and '"+Dates.toDate(finalDate, "dd-MM-yyyy")+"' ");
            }

            query.add("      AND c.cod_pessoa_vendedor IS NULL ");
            query.add("      AND d.cod_pessoa_vendedor IS NULL ");
            query.add("      GROUP BY 1,2) as vendedor ");
            query.add("GROUP by 1,2   ");
            query.add(") ");
            query.add("SELECT id, ");
            query.add("	      name, ");
            query.add("       qtyAttendance, ");
            // The frame is unbounded on both sides, so every row carries the grand total over all
            // sellers; the ORDER BY id does not narrow it.
            query.add("       SUM(qtyAttendance) OVER (ORDER BY id ROWS BETWEEN UNBOUNDED PRECEDING AND UNBOUNDED FOLLOWING) as totalqtyAttendance, ");
            query.add("       qtySale, ");
            query.add("       SUM(qtySale) OVER (ORDER BY id ROWS BETWEEN UNBOUNDED PRECEDING AND UNBOUNDED FOLLOWING) as totalQtySale ");
            query.add("FROM RESULTADOUM  ");
            query.add(") ");
            query.add("SELECT id, ");
            query.add("	      name, ");
            query.add("       qtyAttendance, ");
            // Each share is value * 100 / total, and 0 when the total is zero or null so nothing
            // is divided by zero. For example attendances of 3 and 1 give a total of 4, hence 75
            // and 25.
            query.add("       CASE WHEN COALESCE(totalqtyAttendance, 0) > 0 THEN ");
            query.add("         CAST(((qtyAttendance * 100) / totalqtyAttendance) AS NUMERIC(15,3))  ");
            query.add("       ELSE 0 END as qtyAttendancePercent, ");
            query.add("       qtySale, ");
            query.add("       CASE WHEN COALESCE(totalQtySale, 0) > 0 THEN ");
            query.add("         CAST(((qtySale * 100) / totalQtySale) AS NUMERIC(15,3))  ");
            query.add("       ELSE 0 END as qtySalePercent ");
            query.add("FROM resultadoFinal ");
        }, CashFuelEmployerEmployeeEntity.class);   
    }

    /**
     * Returns one entry per seller with that seller's fuels, built from flat rows. The employeeId
     * filter is matched against the receipt seller in the first branch and the item seller in the
     * second, so each branch keeps only rows credited to the requested people.
     */
    public List<FuelEmployerDetail> getCashFuelEmployerDetail(Map<String, String> filter) {
        
        String companyId = filter.getOrDefault("companyId", null);
        String employeeId = filter.getOrDefault("employeeId", null);
        String initialDate = filter.getOrDefault("initialDate", null);
        String finalDate = filter.getOrDefault("finalDate", null);
        String shiftNumber = filter.getOrDefault("shiftNumber", null);
        String fuelId = filter.getOrDefault("fuelId", null);
        requireIdList(companyId);
        requireIdList(employeeId);
        requireIdList(shiftNumber);
        requireIdList(fuelId);


        // Same three-way seller split as the per-shift query, but grouped by person and fuel
        // description (GROUP BY 1,2,4), so a seller of two fuels yields two rows; shiftNumber is
        // optional here.
        List<CashFuelEmployerDetailEntity> cashFuelEmployerDetailEntityList = nativeFindAll(query -> {
            query.add("with RESULTADO_FINAL as ( ");
            query.add("with RESULTADO_1 AS ( ");
            query.add("SELECT vendedor.cod_pessoa as id, ");
            query.add("	      vendedor.nom_pessoa as name, ");
            query.add("       SUM(vendedor.qtyAttendance) as qtyAttendance, ");
            query.add("       vendedor.des_item as description, ");
            query.add("       SUM(vendedor.qtySale) as qtySale, ");
            query.add("       SUM(vendedor.total) as total ");
            query.add("FROM( ");
            query.add("     SELECT e.cod_pessoa, ");
            query.add("            e.nom_pessoa, ");
            query.add("            COUNT(*) as qtyAttendance, ");
            query.add("            f.des_item, ");
            query.add("            CAST(COALESCE(SUM(d.qtd_item), 0) AS NUMERIC(15,2)) as qtySale, ");
            query.add("            CAST(COALESCE(SUM(d.val_total_item), 0) AS NUMERIC(15,2)) as total ");
            query.add("      FROM tab_fechamento_caixa_pdv a ");
            query.add("      JOIN tab_pdv b ON (b.cod_pdv = a.cod_pdv) ");
            query.add("      JOIN tab_cupom_fiscal c on (c.seq_fechamento = a.seq_fechamento) ");
            query.add("      JOIN tab_item_cupom_fiscal d on (d.seq_cupom = c.seq_cupom) ");
            query.add("      JOIN tab_pessoa e ON (e.cod_pessoa = c.cod_pessoa_vendedor) ");
            query.add("      JOIN tab_item f ON (f.cod_item = d.cod_item) ");
            query.add("      WHERE 1 = 1 ");

            if(!Strings.isEmpty(companyId)){
                query.add("AND b.cod_empresa IN ("+companyId+") ");
            }

            if(!Strings.isEmpty(shiftNumber)){
                query.add("AND a.num_fechamento IN ("+shiftNumber+") ");
            }

            query.add("      AND c.ind_cancelado = 'N' ");
            query.add("      AND d.ind_cancelado = 'N' ");
            query.add("      AND d.num_encerrante > 0 ");

            if(!Strings.isEmpty(fuelId)){
                query.add("AND d.cod_item IN ("+fuelId+") ");
            }

            if(!Strings.isEmpty(initialDate) && !Strings.isEmpty(finalDate)){
                query.add("AND a.dta_fechamento BETWEEN '"+Dates.toDate(initialDate, "dd-MM-yyyy")+"' AND '"+Dates.toDate(finalDate, "dd-MM-yyyy")+"' ");
            }

            if(!Strings.isEmpty(employeeId)){
                query.add("AND c.cod_pessoa_vendedor IN ("+employeeId+") ");
            }

            // Keeps item rows credited to the receipt seller: items with no seller of their own or
            // the same seller as the receipt.
            query.add("      AND ((d.cod_pessoa_vendedor IS NULL) OR (d.cod_pessoa_vendedor = c.cod_pessoa_vendedor)) ");
            query.add("      GROUP BY 1,2,4 ");
            query.add("      UNION ALL ");
            query.add("      SELECT e.cod_pessoa, ");
            query.add("             e.nom_pessoa, ");
            query.add("             COUNT(*) as qtyAttendance, ");
            query.add("             f.des_item, ");
            query.add("             CAST(COALESCE(SUM(d.qtd_item), 0) AS NUMERIC(15,2)) as qtySale, ");
            query.add("             CAST(COALESCE(SUM(d.val_total_item), 0) AS NUMERIC(15,2)) as total ");
            query.add("      FROM tab_fechamento_caixa_pdv a ");
            query.add("      JOIN tab_pdv b ON (b.cod_pdv = a.cod_pdv) ");
            query.add("      JOIN tab_cupom_fiscal c on (c.seq_fechamento = a.seq_fechamento) ");
            query.add("      JOIN tab_item_cupom_fiscal d on (d.seq_cupom = c.seq_cupom) ");
            query.add("      JOIN tab_pessoa e ON (e.cod_pessoa = d.cod_pessoa_vendedor) ");
            query.add("      JOIN tab_item f ON (f.cod_item = d.cod_item) ");
            query.add("      WHERE 1 = 1 ");

            if(!Strings.isEmpty(companyId)){
                query.add("AND b.cod_empresa IN ("+companyId+") ");
            }

            if(!Strings.isEmpty(shiftNumber)){
                query.add("AND a.num_fechamento IN ("+shiftNumber+") ");
            }

            query.add("      AND c.ind_cancelado = 'N' ");
            query.add("      AND d.ind_cancelado = 'N' ");
            query.add("      AND d.num_encerrante > 0 ");

            if(!Strings.isEmpty(fuelId)){
                query.add("AND d.cod_item in ("+fuelId+") ");
            }

            if(!Strings.isEmpty(initialDate) && !Strings.isEmpty(finalDate)){
                query.add("AND a.dta_fechamento BETWEEN '"+Dates.toDate(initialDate, "dd-MM-yyyy")+"' AND '"+Dates.toDate(finalDate, "dd-MM-yyyy")+"' ");
            }

            if(!Strings.isEmpty(employeeId)){
                query.add("AND d.cod_pessoa_vendedor IN ("+employeeId+") ");
            }

            query.add("      AND COALESCE(c.cod_pessoa_vendedor, 0) <> d.cod_pessoa_vendedor ");
            query.add("      GROUP BY 1,2,4 ");

            // The no-seller branch is added only when no employee is requested or the value is
            // exactly "0"; a list such as "0,5" does not equal "0" and leaves it out. UNION ALL is
            // added inside the same block, so the subquery stays valid either way.
            if(Strings.isEmpty(employeeId) || employeeId.equals("0")) {
                query.add("      UNION ALL ");
                query.add("SELECT 0 AS cod_pessoa, ");
                query.add("       CAST('Sem vendedor definido' AS VARCHAR(60)) AS nom_pessoa, ");
                query.add("       COUNT(*) as qtyAttendance, ");
                query.add("       f.des_item, ");
                query.add("       CAST(COALESCE(SUM(d.qtd_item), 0) AS NUMERIC(15,2)) as qtySale, ");
                query.add("       CAST(COALESCE(SUM(d.val_total_item), 0) AS NUMERIC(15,2)) as total ");
                query.add("FROM tab_fechamento_caixa_pdv a ");
                // Terminal, receipt, item and item record are inner joins here; only the person
                // join is LEFT, and both seller columns must be null.
                query.add("INNER JOIN tab_pdv b ON (b.cod_pdv = a.cod_pdv) ");
                query.add("INNER JOIN tab_cupom_fiscal c on (c.seq_fechamento = a.seq_fechamento) ");
                query.add("INNER JOIN tab_item_cupom_fiscal d on (d.seq_cupom = c.seq_cupom) ");
                query.add("LEFT JOIN tab_pessoa e ON (e.cod_pessoa = d.cod_pessoa_vendedor) ");
                query.add("INNER JOIN tab_item f ON (f.cod_item = d.cod_item) ");
                query.add("WHERE 1 = 1 ");

                if (!Strings.isEmpty(companyId)) {
                    query.add("AND b.cod_empresa IN (" + companyId + ") ");
                }

                if (!Strings.isEmpty(shiftNumber)) {
                    query.add("AND a.num_fechamento IN (" + shiftNumber + ") ");
                }

                query.add("AND c.ind_cancelado = 'N' ");
                query.add("AND d.ind_cancelado = 'N' ");
                query.add("AND d.num_encerrante > 0 ");

                if (!Strings.isEmpty(fuelId)) {
                    query.add("AND d.cod_item IN (" + fuelId + ") ");
                }

                if (!Strings.isEmpty(initialDate) && !Strings.isEmpty(finalDate)) {
                    query.add("AND a.dta_fechamento BETWEEN '" + Dates.toDate(initialDate, "dd-MM-yyyy") + "' AND '" + Dates.toDate(finalDate, "dd-MM-yyyy") + "' ");
                }

                query.add("AND c.cod_pessoa_vendedor IS NULL ");
                query.add("AND d.cod_pessoa_vendedor IS NULL ");
                query.add("GROUP BY 1,2,4 ");
            }
            query.add(") as vendedor ");
            query.add("GROUP by 1,2,4 ");
            query.add(") ");
            // These window totals span all sellers and fuels, so the SQL percentages are shares of
            // everyone's volume; toCashFuelEmployerDetail computes its own per-seller shares from
            // the raw quantities.
            query.add("SELECT id, ");
            query.add("	      name, ");
            query.add("       description, ");
            query.add("       qtyAttendance, ");
            query.add("       SUM(qtyAttendance) OVER (ORDER BY id ROWS BETWEEN UNBOUNDED PRECEDING AND UNBOUNDED FOLLOWING) as totalqtyAttendance, ");
            query.add("       total, ");
            query.add("       qtySale, ");
            query.add("       SUM(qtySale) OVER (ORDER BY id ROWS BETWEEN UNBOUNDED PRECEDING AND UNBOUNDED FOLLOWING) as totalQtySale ");
            query.add("FROM RESULTADO_1 ");
            query.add(") ");
            query.add("SELECT id, ");
            query.add("	      name, ");
            query.add("       description as fuelDescription,  ");
            query.add("       qtyAttendance as fuelQtyAttendance, ");
            query.add("       CASE WHEN COALESCE(totalqtyAttendance, 0) > 0 THEN ");
            query.add("         CAST(((qtyAttendance * 100) / totalqtyAttendance) AS NUMERIC(15,3)) ");
            query.add("       ELSE 0 END as fuelQtyAttendancePercent, ");
            query.add("       total as fuelTotal, ");
            query.add("       qtySale as fuelQtySale, ");
            query.add("       CASE WHEN COALESCE(totalQtySale, 0) > 0 THEN ");
            query.add("         CAST(((qtySale * 100) / totalQtySale) AS NUMERIC(15,3)) ");
            query.add("       ELSE 0 END as fuelQtySalePercent, ");
            // ROW_NUMBER gives each row a distinct idUnico, since id repeats once per fuel for the
            // same seller.
            query.add("       ROW_NUMBER() OVER (ORDER BY id) as idUnico ");
            query.add("FROM resultado_final ");

        }, CashFuelEmployerDetailEntity.class);

        return toCashFuelEmployerDetail(cashFuelEmployerDetailEntityList);
    }

    private List<FuelEmployerDetail> toCashFuelEmployerDetail(List<CashFuelEmployerDetailEntity> cashFuelEmployerDetailEntityList) {

        // Null or empty input returns a one-element list holding an empty FuelEmployerDetail
        // rather than an empty list.
        if (Objects.isNull(cashFuelEmployerDetailEntityList) || cashFuelEmployerDetailEntityList.isEmpty()) {
            return List.of(FuelEmployerDetail.builder().build());
        }

        List<FuelEmployerDetail> list = new ArrayList<>();

        var fuelEmployerDetail = FuelEmployerDetail.builder().build();

        // distinct keeps the first-seen order of seller ids, so sellers come out in the query's
        // row order.
        List<Long> idList = cashFuelEmployerDetailEntityList.stream()
                .map(CashFuelEmployerDetailEntity::getId)
                .distinct()
                .collect(Collectors.toList());

        // Each seller triggers three scans of the full row list, so the work grows with sellers
        // times rows.
        for(Long id : idList) {

            // AtomicReference gives the map lambda below a holder it can write to, since locals
            // used in lambdas must be effectively final; both are filled as a side effect while
            // the stream is collected.
            AtomicReference<String> name = new AtomicReference<>();
            AtomicReference<BigDecimal> sumFuels =  new AtomicReference<>(BigDecimal.ZERO);

            // Per-seller denominators for the shares below: attendance as a long sum, sale
            // quantity summed as double.
            long sumTotalQtyAttendance = cashFuelEmployerDetailEntityList.stream()
                    .filter(x -> x.getId().equals(id))
                    .mapToLong(CashFuelEmployerDetailEntity::getFuelQtyAttendance)
                    .sum();

            double sumTotalQtySale = cashFuelEmployerDetailEntityList.stream()
                    .filter(x -> x.getId().equals(id))
                    .mapToDouble(cashFuelEmployerDetailEntity -> cashFuelEmployerDetailEntity.getFuelQtySale().doubleValue())
                    .sum();


            List<FuelSaleEmployerDetail> fuels = cashFuelEmployerDetailEntityList.stream()
                    .filter(x -> x.getId().equals(id))
                    .map(x -> {
                        // Keeps the name of the last row seen for this id.
                        name.set(x.getName());

                        // Adds the sale quantity as BigDecimal for totalFuels, alongside the
                        // double sum used for the percentages.
                        sumFuels.set(sumFuels.get().add((x.getFuelQtySale())));

                        // Shares are relative to this seller only and rounded HALF_UP to 3
                        // decimals. Attendances 2 and 1 give 66.667 and 33.333, and sale
                        // quantities 30 and 10 give 75.000 and 25.000; a zero total yields 0.
                        return FuelSaleEmployerDetail.builder()
                                .description(x.getFuelDescription())
                                .qtyAttendance(x.getFuelQtyAttendance())
                                .qtyAttendancePercent(sumTotalQtyAttendance > 0 ? BigDecimal.valueOf(x.getFuelQtyAttendance()).multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(sumTotalQtyAttendance), 3, RoundingMode.HALF_UP) : BigDecimal.ZERO)
                                .total(x.getFuelTotal())
                                .qtySale(x.getFuelQtySale())
                                .qtySalePercent(sumTotalQtySale > 0 ? (x.getFuelQtySale().multiply(BigDecimal.valueOf(100))).divide(BigDecimal.valueOf(sumTotalQtySale), 3, RoundingMode.HALF_UP) : BigDecimal.ZERO)
                                .build();
                    })
                    .collect(Collectors.toList());

            // Builds one FuelEmployerDetail per seller id, added in idList order.
            fuelEmployerDetail = FuelEmployerDetail.builder()
                    .id(id)
                    .name(name.get())
                    .totalFuels(sumFuels.get())
                    .fuels(fuels)
                    .build();

            list.add(fuelEmployerDetail);
        }

        return list;
    }
}
