/*
 * Reads and writes product prices per company, with the prices stored as rows of tab_preco_venda
 * keyed by item, company and start date. getProductFuelList lists items held in active tanks, with
 * their current sale and credit prices, cost, profits and margins, then attaches each row's pumps
 * through getFuelpumps. The non-fuel search and its count share the same filter text, so a page
 * and its total come from the same rows. The existence checks ask whether a row exists for an
 * item, company and date. Callers then choose between the insert and update methods, because the
 * updates never create a row.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.dto.ProductFuelDTO;
import br.com.garvitix.domain.entity.FuelpumpEntity;
import br.com.garvitix.domain.entity.GrupoEntity;
import br.com.garvitix.domain.entity.ProductFuelEntity;
import br.com.garvitix.domain.entity.ProductSearchEntity;
import br.com.garvitix.utils.Strings;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for ProductFuelEntity with Integer keys; each method assembles native SQL line
 * by line in a query builder and binds named values with set.
 */
@Repository
public class ProdutoRepository extends DataRepository<ProductFuelEntity, Integer> {

    // Lista de códigos numéricos separados por vírgula, aceita nos filtros IN (...)
    private static final String ID_LIST_PATTERN = "\\s*\\d+(\\s*,\\s*\\d+)*\\s*";

    /**
     * Hands ProductFuelEntity.class to the base repository as its entity type.
     */
    public ProdutoRepository() {
        super(ProductFuelEntity.class);
    }

    /**
     * The filter may carry companyId and productId, each a comma-separated code list. The result
     * holds one entity per fuel item and company, with its pumps already set.
     */
    public List<ProductFuelEntity> getProductFuelList(Map<String, String> filter) {

        // getOrDefault with a null default acts like get, so an absent key yields null and adds no
        // filter.
        String companyId = filter.getOrDefault("companyId", null);
        String productId = filter.getOrDefault("productId", null);

        // The CTE "resultado" gathers raw prices and cost. The outer select derives profits and
        // margins from them, so each price expression is written once.
        List<ProductFuelEntity> productFuelList = nativeFindAll(query -> {
            query.add("with resultado as ( ");
            // An item stored in two tanks of the same company joins twice; DISTINCT merges those
            // identical rows into one.
            query.add("select DISTINCT ");
            query.add("       a.cod_item as id, ");
            query.add("       a.des_item as name, ");
            // Picks the general price row, with no person and no payment condition, whose start
            // date is the latest one not after today. With rows starting on the 1st and the 10th
            // and today the 5th, the row from the 1st is used, so a scheduled price stays hidden
            // until its day.
            query.add("       (select aa.val_preco_venda_a ");
            query.add("       from tab_preco_venda aa ");
            query.add("       where aa.cod_item = a.cod_item ");
            query.add("       and aa.cod_empresa = b.cod_empresa ");
            query.add("       and aa.cod_condicao_pagamento is null ");
            query.add("       and aa.cod_pessoa is null ");
            query.add("       and aa.dta_inicio in (select max(bb.dta_inicio) ");
            query.add("                              from tab_preco_venda bb ");
            query.add("                              where bb.cod_item = aa.cod_item ");
            query.add("                              and bb.cod_empresa = aa.cod_empresa ");
            query.add("                              and bb.cod_condicao_pagamento is null ");
            query.add("                              and bb.cod_pessoa is null ");
            query.add("                              and bb.dta_inicio <= CURRENT_DATE)) as salePrice, ");
            // Same choice of row as salePrice, but reads column b, the credit price.
            query.add("       (select aa.val_preco_venda_b ");
            query.add("       from tab_preco_venda aa ");
            query.add("       where aa.cod_item = a.cod_item ");
            query.add("       and aa.cod_empresa = b.cod_empresa ");
            query.add("       and aa.cod_condicao_pagamento is null ");
            query.add("       and aa.cod_pessoa is null ");
            query.add("       and aa.dta_inicio in (select max(bb.dta_inicio) ");
            query.add("                              from tab_preco_venda bb ");
            query.add("                              where bb.cod_item = aa.cod_item ");
            query.add("                              and bb.cod_empresa = aa.cod_empresa ");
            query.add("                              and bb.cod_condicao_pagamento is null ");
            query.add("                              and bb.cod_pessoa is null ");
            query.add("                              and bb.dta_inicio <= CURRENT_DATE)) as creditPrice, ");
            // When company parameter 410 is 'S' and the stored average cost is positive, that cost
            // is used. Otherwise sp_obtem_custo_medio_item computes it. A missing parameter row
            // coalesces to 'N', so the procedure runs.
            query.add("       CASE WHEN (coalesce(p.val_parametro,'N') = 'S') ");
            query.add("            and (COALESCE(d.val_custo_medio, 0) > 0) THEN ");
            query.add("         CAST(COALESCE(d.val_custo_medio, 0) AS NUMERIC(15,3)) ");
            query.add("       ELSE ");
            query.add("         CAST(sp_obtem_custo_medio_item(e.cod_empresa, 0, a.cod_item, CURRENT_DATE, 1) AS NUMERIC(15,3)) ");
            query.add("       END AS costPrice, ");
            query.add("       e.cod_empresa as companyId, ");
            query.add("       e.nom_fantasia as companyName ");
            query.add("FROM tab_item a ");
            // Only items named as a tank's item reach the result, which is what limits the list to
            // fuel.
            query.add("INNER JOIN tab_almoxarifado b on (b.cod_item_tanque = a.cod_item) ");
            query.add("INNER JOIN tab_item_empresa d on (d.cod_item = a.cod_item and d.cod_empresa = b.cod_empresa) ");
            query.add("INNER JOIN tab_empresa e on (e.cod_empresa = d.cod_empresa) ");
            // The LEFT JOIN keeps companies that have no row for parameter 410.
            query.add("LEFT JOIN tab_parametro_empresa p on(p.cod_empresa = d.cod_empresa and p.cod_parametro = 410) ");
            // Only tanks not flagged as deactivated count.
            query.add("WHERE b.ind_desativado = 'N' ");
            // A filter that fails the pattern adds "1 = 0", which returns no rows rather than
            // dropping the filter. Only text that matched the pattern is written into the IN list.
            if (!Strings.isEmpty(companyId)) {
                if (companyId.matches(ID_LIST_PATTERN)) {query.add(" AND e.cod_empresa IN ("+ companyId +") ");}
                else {query.add(" AND 1 = 0 ");}
            }
            if (!Strings.isEmpty(productId)) {
                if (productId.matches(ID_LIST_PATTERN)) {query.add(" AND a.cod_item IN ("+ productId +") ");}
                else {query.add(" AND 1 = 0 ");}
            }
            query.add("ORDER BY e.cod_empresa, a.cod_item) ");
            query.add("select id, ");
            query.add("       name, ");
            query.add("       salePrice, ");
            // A credit price of zero or null is reported as NULL; the insert methods store a
            // missing credit price as zero, and this maps it back.
            query.add("       CASE WHEN COALESCE(creditPrice,0) = 0 THEN NULL ELSE creditPrice END as creditPrice, ");
            query.add("       costPrice, ");
            // Sale 6.000 and cost 5.000 give 1.000 profit per liter.
            query.add("       CAST((salePrice - costPrice) as NUMERIC(15,3)) as profitPerLiter, ");
            // Margin is taken over cost: (6 - 5) * 100 / 5 = 20.00. A cost of zero or null yields
            // 0 instead of dividing by zero.
            query.add("       CASE WHEN COALESCE(costPrice,0) > 0 THEN ");
            query.add("         CAST((((salePrice - costPrice) * 100) / costPrice) as NUMERIC(15,2)) ");
            query.add("       ELSE 0 END as marginProfit, ");
            // Stays NULL when there is no credit price, in step with the creditPrice column.
            query.add("       CASE WHEN COALESCE(creditPrice,0) = 0 THEN NULL ");
            query.add("            ELSE CAST((creditPrice - costPrice) as NUMERIC(15,3)) ");
            query.add("       END as creditProfitPerLiter, ");
            // The NULL test comes first, so a missing credit price is never reported as a 0
            // margin. Credit 6.5 over cost 5 gives 30.00.
            query.add("       CASE WHEN COALESCE(creditPrice,0) = 0 THEN NULL ");
            query.add("            WHEN COALESCE(costPrice,0) > 0 THEN ");
            query.add("              CAST((((creditPrice - costPrice) * 100) / costPrice) as NUMERIC(15,2)) ");
            query.add("            ELSE 0 END as creditMarginProfit, ");
            query.add("       companyId, ");
            query.add("       companyName, ");
            // Item ids repeat across companies, so ROW_NUMBER gives each row its own number, 1 to
            // n in id order.
            query.add("       ROW_NUMBER() OVER (ORDER BY id) as idUnico ");
            query.add("from resultado ");

        }, ProductFuelEntity.class);

        productFuelList.forEach(x -> System.out.println(
                "id=" + x.getId() +
                " | name=" + x.getName() +
                " | sale=" + x.getSalePrice() +
                " | cost=" + x.getCostPrice() +
                " | margin=" + x.getMarginProfit() +
                " | company=" + x.getCompanyId()+
                " | creditPrice=" + x.getCreditPrice()));

        // Sets the pumps on the same entity objects, running one extra query per row, so n
        // products cost n + 1 queries.
        return productFuelList.stream().map(x -> {
            x.setFuelpumps(getFuelpumps(x));

            return x;
        }).collect(Collectors.toList());
    }

    /**
     * Returns the active pumps of the row's company whose active tank holds the row's item, sorted
     * by pump id through "order by 1".
     */
    private List<FuelpumpEntity> getFuelpumps(ProductFuelEntity productFuelEntity){

        return nativeFindAll(query -> {
            query.add("SELECT a.cod_bico as id, ");
            query.add("	      a.num_bico as fuelpumpId, ");
            query.add("       a.des_bico as description ");
            query.add("FROM tab_bico_combustivel a ");
            query.add("JOIN tab_almoxarifado b on(b.cod_almoxarifado = a.cod_tanque) ");
            query.add("WHERE b.cod_empresa = "+ productFuelEntity.getCompanyId());
            query.add("AND b.cod_item_tanque = "+ productFuelEntity.getId());
            query.add("AND b.ind_desativado = 'N' ");
            query.add("AND a.ind_desativado = 'N' ");
            query.add("order by 1 ");
        }, FuelpumpEntity.class);
    }

    /**
     * Counts general price rows for the item and company that start exactly on dataInicio, which
     * is the row updateProductFuel targets for a scheduled date.
     */
    public boolean existePrecoAgendado(Long codItem, Long codEmpresa, LocalDate dataInicio) {
        Integer result = nativeFindValue(query -> {
            query.add("SELECT CAST(count(*) AS INTEGER) ");
            query.add("FROM tab_preco_venda ");
            query.add("WHERE cod_item = " + codItem);
            query.add("AND cod_empresa = " + codEmpresa);
            query.add("AND cod_pessoa IS NULL ");
            query.add("AND cod_condicao_pagamento IS NULL ");
            query.add("AND dta_inicio = :data_inicio ");
            query.set("data_inicio", dataInicio);
        });

        // A null count is read as no row.
        return result != null && result > 0;
    }

    /**
     * Inserts a general price row, with person and payment condition NULL, which is the kind the
     * listing queries read back.
     */
    public void insertProductFuel(ProductFuelDTO productFuelDTO, String username) {
        // A missing credit price is stored as zero, which the listing reports as NULL.
        BigDecimal creditPrice = productFuelDTO.getCreditPrice() != null ? productFuelDTO.getCreditPrice() : BigDecimal.ZERO;
        // Only the date part of the scheduled date-time is kept; without a schedule the JVM's
        // current date is used.
        LocalDate dtaInicio = productFuelDTO.getPriceScheduleDateTime() != null
                ? productFuelDTO.getPriceScheduleDateTime().toLocalDate()
                : LocalDate.now();
            executeNative(query -> {
                query.add("INSERT INTO tab_preco_venda( ");
                query.add("  cod_item, ");
                query.add("  dta_inicio, ");
                query.add("  cod_empresa, ");
                query.add("  val_preco_venda_a, ");
                query.add("  val_preco_venda_b, ");
                query.add("  val_preco_venda_c, ");
                query.add("  val_preco_venda_d, ");
                query.add("  val_preco_venda_e, ");
                query.add("  cod_pessoa, ");
                query.add("  cod_condicao_pagamento, ");
                query.add("  nom_usuario_inclusao, ");
                query.add("  dta_inclusao, ");
                query.add("  hra_inclusao) ");
                query.add("VALUES( ");
                query.add("  :cod_item, ");
                query.add("  :dta_inicio, ");
                query.add("  :cod_empresa, ");
                query.add("  :val_preco_venda_a, ");
                query.add("  :val_preco_venda_b, ");
                // Columns c, d and e are always written as 0, and the inclusion time as
                // '00:00:00'.
                query.add("  0, ");
                query.add("  0, ");
                query.add("  0, ");
                query.add("  NULL, ");
                query.add("  NULL, ");
                query.add("  :nom_usuario_inclusao, ");
                query.add("  CURRENT_DATE, ");
                query.add("  '00:00:00') ");
                query.set("cod_item", productFuelDTO.getId());
                query.set("dta_inicio", dtaInicio);
                query.set("cod_empresa", productFuelDTO.getCompany().getId());
                query.set("val_preco_venda_a", productFuelDTO.getSalePrice());
                query.set("val_preco_venda_b", creditPrice);
                query.set("nom_usuario_inclusao", username);
            });
    }

    /**
     * Atualiza o preço de venda (a), o preço de crédito (b) e os dados de inclusão de um produto combustível
     * existente em {@code tab_preco_venda}.
     * <ul>
     *   <li>Sem agendamento → atualiza a linha da data de hoje.</li>
     *   <li>Com agendamento → atualiza a linha da data agendada.</li>
     * </ul>
     * Nenhuma nova linha é criada aqui — criação é feita por {@link #insertProductFuel}.
     */
    public void updateProductFuel(ProductFuelDTO dto, String username, LocalDate scheduleDate) {
        // Same null-to-zero rule for the credit price as on insert.
        final BigDecimal creditPrice = dto.getCreditPrice() != null ? dto.getCreditPrice() : BigDecimal.ZERO;
        executeNative(query -> {
            query.add("UPDATE tab_preco_venda ");
            query.add("SET val_preco_venda_a = :a, ");
            query.add("    val_preco_venda_b = :b, ");
            query.add("    nom_usuario_inclusao = :user, ");
            query.add("    dta_inclusao = CURRENT_DATE, ");
            query.add("    hra_inclusao = '00:00:00' ");
            query.add("WHERE cod_item = :item ");
            query.add("AND cod_empresa = :empresa ");
            query.add("AND cod_pessoa IS NULL ");
            query.add("AND cod_condicao_pagamento IS NULL ");
            // Without a schedule, the row is matched on the database's current date. If no row
            // matches, the UPDATE changes nothing and raises no error.
            if (scheduleDate == null) {
                query.add("AND dta_inicio = CURRENT_DATE ");
            } else {
                query.add("AND dta_inicio = :data ");
                query.set("data", scheduleDate);
            }
            query.set("a", dto.getSalePrice());
            query.set("b", creditPrice);
            query.set("user", username);
            query.set("item", dto.getId());
            query.set("empresa", dto.getCompany().getId());
        });
    }

    /**
     * Counts rows starting today for the item and company. Unlike existsPriceCurrentDayProduct, it
     * does not exclude rows tied to a person or payment condition.
     */
    public Boolean getPriceCurrentDay(ProductFuelDTO productFuelDTO) {
        final Integer result = nativeFindValue(query -> {
            query.add("select CAST(count(*) as INTEGER) as count ");
            query.add("from tab_preco_venda a ");
            query.add("join tab_empresa b ON (b.cod_empresa = a.cod_empresa) ");
            query.add("join tab_item c ON (c.cod_item = a.cod_item) ");
            query.add("where c.cod_item IN ("+ productFuelDTO.getId() +") ");
            query.add("and b.cod_empresa = "+ productFuelDTO.getCompany().getId().toString());
            query.add("and a.dta_inicio = CURRENT_DATE ");
        });

        return result > 0;
    }

    /**
     * Returns every item group with no filter, sorted by the second column, the description.
     */
    public List<GrupoEntity> getGrupos() {
        return nativeFindAll(query -> {
            query.add("SELECT a.cod_grupo_item, ");
            query.add("       a.des_grupo_item ");
            query.add("FROM tab_grupo_item a ");
            query.add("WHERE 1 = 1 ");
            query.add("ORDER BY 2 ");
        }, GrupoEntity.class);

    }

    /**
     * Busca produtos não-combustíveis por código interno, nome ou EAN.
     * Suporta paginação (COUNT separado) e retorna preço A, B, custo médio e margens.
     */
    public List<ProductSearchEntity> searchProductsNonFuel(Long companyId, String term, int page, int limit, String searchMode) {
        // Page 2 with limit 20 gives offset 40. A negative page and a limit of 0 clamp to offset 0
        // and limit 1.
        final int offset = Math.max(page, 0) * Math.max(limit, 1);
        return nativeFindAll(query -> {
            query.add("WITH base AS ( ");
            query.add("  SELECT ");
            query.add("    i.cod_item AS id, ");
            query.add("    i.des_item AS name, ");
            query.add("    CAST(i.cod_item AS VARCHAR) AS internal_code, ");
            query.add("    i.cod_barra AS ean, ");
            query.add("    e.cod_empresa AS company_id, ");
            query.add("    e.nom_fantasia AS company_name, ");
            // Unlike the fuel listing, ORDER BY with LIMIT 1 keeps one row even when several share
            // the latest start date, taking the higher price. Rows of 10 and 12 on the same date
            // give 12.
            query.add("    (SELECT aa.val_preco_venda_a ");
            query.add("       FROM tab_preco_venda aa ");
            query.add("      WHERE aa.cod_item = i.cod_item ");
            query.add("        AND aa.cod_empresa = e.cod_empresa ");
            query.add("        AND aa.cod_condicao_pagamento IS NULL ");
            query.add("        AND aa.cod_pessoa IS NULL ");
            query.add("        AND aa.dta_inicio <= CURRENT_DATE ");
            query.add("      ORDER BY aa.dta_inicio DESC, aa.val_preco_venda_a DESC ");
            query.add("      LIMIT 1) AS salePrice, ");
            // Same row choice for column b, ranking ties by the credit value.
            query.add("    (SELECT aa.val_preco_venda_b ");
            query.add("       FROM tab_preco_venda aa ");
            query.add("      WHERE aa.cod_item = i.cod_item ");
            query.add("        AND aa.cod_empresa = e.cod_empresa ");
            query.add("        AND aa.cod_condicao_pagamento IS NULL ");
            query.add("        AND aa.cod_pessoa IS NULL ");
            query.add("        AND aa.dta_inicio <= CURRENT_DATE ");
            query.add("      ORDER BY aa.dta_inicio DESC ,aa.val_preco_venda_b DESC");
            query.add("      LIMIT 1) AS creditPrice, ");
            // The cost rule is the same one getProductFuelList uses for fuel items.
            query.add("    CASE WHEN (coalesce(p.val_parametro,'N') = 'S') ");
            query.add("          AND (COALESCE(ie.val_custo_medio, 0) > 0) THEN ");
            query.add("      CAST(COALESCE(ie.val_custo_medio, 0) AS NUMERIC(15,3)) ");
            query.add("    ELSE ");
            query.add("      CAST(sp_obtem_custo_medio_item(e.cod_empresa, 0, i.cod_item, CURRENT_DATE, 1) AS NUMERIC(15,3)) ");
            query.add("    END AS costPrice ");
            query.add("  FROM tab_item i ");
            // Starts from every company link of the item; the company filter below keeps one
            // company.
            query.add("  JOIN tab_item_empresa ie ON (ie.cod_item = i.cod_item) ");
            query.add("  JOIN tab_empresa e ON (e.cod_empresa = ie.cod_empresa) ");
            query.add("  LEFT JOIN tab_parametro_empresa p ON(p.cod_empresa = ie.cod_empresa and p.cod_parametro = 410) ");
            query.add("  WHERE e.cod_empresa = :companyId ");
            query.set("companyId", companyId);
            // Drops items held in an active tank of this company unless that tank's ind_arla is
            // 'S'. A NULL ind_arla makes the test unknown, so such a tank does not drop its item.
            query.add("  AND NOT EXISTS (SELECT 1 FROM tab_almoxarifado a WHERE a.cod_item_tanque = i.cod_item AND a.cod_empresa = e.cod_empresa AND a.ind_desativado = 'N' AND a.ind_arla <> 'S') ");
            // A null or blank term adds no text filter, so every active item of the company is
            // listed.
            if (term != null && !term.isBlank()) {
                if ("EAN".equals(searchMode)) {
                    // Non-digits are stripped from the stored barcode only, so "789-123" matches
                    // the term "789123". A term with separators does not match.
                    query.add(" AND regexp_replace(COALESCE(i.cod_barra,''), '[^0-9]', '', 'g') = :term ");
                    query.set("term", term);
                } else if ("INTERNAL".equals(searchMode)) {
                    // Exact text match on the code, so "0123" does not find item 123.
                    query.add(" AND CAST(i.cod_item AS VARCHAR) = :term ");
                    query.set("term", term);
                } else { // NAME
                    query.add(" AND UPPER(i.des_item) LIKE UPPER(:likeTerm) ");
                    query.set("likeTerm", "%" + term + "%");
                }
            }
            // Only items marked active for the company count.
            query.add("  AND ie.ind_item_ativo = 'S' ");
            query.add(") ");
            query.add("SELECT ");
            query.add("  id, name, internal_code, ean, ");
            // The database folds unquoted aliases such as salePrice to lower case, which is why
            // the outer select can refer to them as saleprice.
            query.add("  saleprice AS sale_price, ");
            query.add("  CASE WHEN COALESCE(creditprice,0) = 0 THEN NULL ELSE creditprice END AS credit_price, ");
            query.add("  costprice AS cost_price, ");
            // These are the same profit and margin formulas as in the fuel listing, with suffix a
            // for the sale price and b for the credit price.
            query.add("  CAST((saleprice - costprice) as NUMERIC(15,3)) as profit_value_a, ");
            query.add("  CASE WHEN COALESCE(costprice,0) > 0 THEN CAST((((saleprice - costprice) * 100) / costprice) as NUMERIC(15,2)) ELSE 0 END as margin_percent_a, ");
            query.add("  CASE WHEN COALESCE(creditprice,0) = 0 THEN NULL ELSE CAST((creditprice - costprice) as NUMERIC(15,3)) END as profit_value_b, ");
            query.add("  CASE WHEN COALESCE(creditprice,0) = 0 THEN NULL WHEN COALESCE(costprice,0) > 0 THEN CAST((((creditprice - costprice) * 100) / costprice) as NUMERIC(15,2)) ELSE 0 END as margin_percent_b, ");
            query.add("  company_id, company_name ");
            query.add("FROM base ");
            // Sorting by name before LIMIT/OFFSET keeps each page a slice of one ordering.
            query.add("ORDER BY name ");
            query.add("LIMIT :limit OFFSET :offset ");
            query.set("limit", Math.max(limit, 1));
            query.set("offset", offset);
        }, ProductSearchEntity.class);
    }

    /**
     * Conta total de produtos não-combustíveis pelos mesmos critérios de filtro usados na busca.
     */
    public long countSearchProductsNonFuel(Long companyId, String term, String searchMode) {
        // Repeats the search's FROM and WHERE text without the price columns, so the total agrees
        // with the pages. Any change to one filter must be copied to the other.
        final Number result = nativeFindValue(query -> {
            query.add("WITH base AS ( ");
            query.add("  SELECT i.cod_item AS id ");
            query.add("  FROM tab_item i ");
            query.add("  JOIN tab_item_empresa ie ON (ie.cod_item = i.cod_item) ");
            query.add("  JOIN tab_empresa e ON (e.cod_empresa = ie.cod_empresa) ");
            query.add("  WHERE e.cod_empresa = :companyId ");
            query.set("companyId", companyId);
            query.add("  AND NOT EXISTS (SELECT 1 FROM tab_almoxarifado a WHERE a.cod_item_tanque = i.cod_item AND a.cod_empresa = e.cod_empresa AND a.ind_desativado = 'N' AND a.ind_arla <> 'S') ");
            if (term != null && !term.isBlank()) {
                if ("EAN".equals(searchMode)) {
                    query.add(" AND regexp_replace(COALESCE(i.cod_barra,''), '[^0-9]', '', 'g') = :term ");
                    query.set("term", term);
                } else if ("INTERNAL".equals(searchMode)) {
                    query.add(" AND CAST(i.cod_item AS VARCHAR) = :term ");
                    query.set("term", term);
                } else { // NAME
                    query.add(" AND UPPER(i.des_item) LIKE UPPER(:likeTerm) ");
                    query.set("likeTerm", "%" + term + "%");
                }
            }
            query.add("  AND ie.ind_item_ativo = 'S' ");
            query.add(") ");
            query.add("SELECT COUNT(*) AS count FROM base ");
        });
        // A null result counts as zero; reading it as Number accepts whatever integer type the
        // driver returns for COUNT.
        return result == null ? 0L : result.longValue();
    }

    /**
     * Asks about the same row that updateProductPrice targets when scheduleDate is null: a general
     * price starting on the database's current date.
     */
    public boolean existsPriceCurrentDayProduct(Long codItem, Long codEmpresa) {
        Integer result = nativeFindValue(query -> {
            query.add("SELECT CAST(count(*) AS INTEGER) ");
            query.add("FROM tab_preco_venda a ");
            query.add("WHERE a.cod_item = :item ");
            query.add("AND a.cod_empresa = :empresa ");
            query.add("AND a.cod_pessoa IS NULL ");
            query.add("AND a.cod_condicao_pagamento IS NULL ");
            query.add("AND a.dta_inicio = CURRENT_DATE ");
            query.set("item", codItem);
            query.set("empresa", codEmpresa);
        });
        return result != null && result > 0;
    }

    /**
     * Insere nova linha em {@code tab_preco_venda}.
     * @param scheduleDate  null → hoje; data futura → agendamento
     */
    public void insertProductPrice(Long codItem, Long codEmpresa, BigDecimal a, BigDecimal b,
                                    String username, LocalDate scheduleDate) {
        // Without a schedule, the start date comes from the JVM's date, while the update and the
        // check match on the database's CURRENT_DATE.
        final LocalDate dtaInicio = scheduleDate != null ? scheduleDate : LocalDate.now();
        // A missing price b is stored as zero, which the search reports as a NULL credit price.
        final BigDecimal priceB   = b != null ? b : BigDecimal.ZERO;
        executeNative(query -> {
            query.add("INSERT INTO tab_preco_venda( ");
            query.add("  cod_item, dta_inicio, cod_empresa, ");
            query.add("  val_preco_venda_a, val_preco_venda_b, val_preco_venda_c, val_preco_venda_d, val_preco_venda_e, ");
            query.add("  cod_pessoa, cod_condicao_pagamento, nom_usuario_inclusao, dta_inclusao, hra_inclusao) ");
            query.add("VALUES( ");
            // Writes the same fixed values as insertProductFuel: zeros for c to e, NULL person and
            // payment condition, and a midnight inclusion time.
            query.add("  :item, :data, :empresa, :a, :b, 0, 0, 0, NULL, NULL, :user, CURRENT_DATE, '00:00:00') ");
            query.set("item", codItem);
            query.set("data", dtaInicio);
            query.set("empresa", codEmpresa);
            query.set("a", a);
            query.set("b", priceB);
            query.set("user", username);
        });
    }

    /**
     * Atualiza linha existente em {@code tab_preco_venda}.
     * @param scheduleDate  null → hoje; data agendada → atualiza linha agendada
     */
    public void updateProductPrice(Long codItem, Long codEmpresa, BigDecimal a, BigDecimal b,
                                    String username, LocalDate scheduleDate) {
        // Same null-to-zero rule for price b as on insert.
        final BigDecimal priceB = b != null ? b : BigDecimal.ZERO;
        executeNative(query -> {
            query.add("UPDATE tab_preco_venda ");
            query.add("SET val_preco_venda_a = :a, ");
            query.add("    val_preco_venda_b = :b, ");
            query.add("    nom_usuario_inclusao = :user, ");
            query.add("    dta_inclusao = CURRENT_DATE, ");
            query.add("    hra_inclusao = '00:00:00' ");
            query.add("WHERE cod_item = :item ");
            query.add("AND cod_empresa = :empresa ");
            query.add("AND cod_pessoa IS NULL ");
            query.add("AND cod_condicao_pagamento IS NULL ");
            // A null scheduleDate targets today's row on the database date. Otherwise it targets
            // the row scheduled for that date, and nothing changes if that row does not exist.
            if (scheduleDate == null) {
                query.add("AND dta_inicio = CURRENT_DATE ");
            } else {
                query.add("AND dta_inicio = :data ");
                query.set("data", scheduleDate);
            }
            query.set("a", a);
            query.set("b", priceB);
            query.set("user", username);
            query.set("item", codItem);
            query.set("empresa", codEmpresa);
        });
    }

}
