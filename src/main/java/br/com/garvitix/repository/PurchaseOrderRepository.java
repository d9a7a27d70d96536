/*
 * Lists purchase orders a page at a time and changes an order's status, with native SQL through
 * the inherited DataRepository helpers. getPurchaseOrders turns the filter map into conditions
 * held in one Consumer, applies it to both the data query and the count query handed to
 * findAllPageable with a PageRequest, and copies the resulting Page into PurchaseOrdersData.
 * updateStatus checks its parameters before writing, and toIdArray normalises comma-separated
 * codes into the array literal that the ANY conditions cast.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.entity.PurchaseOrderEntity;
import br.com.garvitix.domain.model.purchaseOrder.PurchaseOrdersData;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.utils.Dates;
import br.com.garvitix.utils.Strings;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Repository;

@Repository
public class PurchaseOrderRepository extends DataRepository<PurchaseOrderEntity, Long> {

    /**
     * Serves both as the default page size and as the upper bound for a requested one.
     */
    private static Integer LIMIT = 400;

    public PurchaseOrderRepository() {
        super(PurchaseOrderEntity.class);
    }

    /**
     * Pages the purchase orders, newest first. companyId and supplierId take comma-separated codes,
     * status one status, and the dd-MM-yyyy order-date range applies only when both dates parse.
     */
    public PurchaseOrdersData getPurchaseOrders(Map<String, String> filter) {
        // A non-numeric code makes toIdArray throw NumberFormatException here, before any query is
        // built.
        String companyId = toIdArray(filter.getOrDefault("companyId", null));
        String supplierId = toIdArray(filter.getOrDefault("supplierId", null));
        String status = filter.getOrDefault("status", null);
        LocalDate initialDate = Dates.toDate(filter.getOrDefault("initialDate", null), "dd-MM-yyyy");
        LocalDate finalDate = Dates.toDate(filter.getOrDefault("finalDate", null), "dd-MM-yyyy");
        // A non-numeric page or limit throws NumberFormatException, and a negative page makes
        // PageRequest.of throw IllegalArgumentException.
        int page = Integer.parseInt(filter.getOrDefault("page", "0"));
        int limit = Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString()));
        // Example: limit 50 stays 50, while 0, -5 or 1000 all become 400.
        int size = limit <= LIMIT && limit > 0 ? limit : LIMIT;

        // The data and count queries share these joins and filters, so their totals agree.
        Consumer<QueryBuilder> from = query -> {
            query.add("FROM tab_pedido_compra a ");
            query.add("JOIN tab_empresa b ON (b.cod_empresa = a.cod_empresa) ");
            query.add("JOIN tab_pessoa c ON (c.cod_pessoa = a.cod_pessoa_fornecedor) ");
            // The always-true condition lets each optional filter begin with AND.
            query.add("WHERE 1 = 1 ");
            if (!Strings.isEmpty(companyId)) {
                // The codes travel as one string parameter cast to an integer array, so the SQL
                // text is the same for one code or many.
                query.add("AND a.cod_empresa = ANY(CAST(:companyId AS INTEGER[])) ");
                query.set("companyId", companyId);
            }
            if (!Strings.isEmpty(supplierId)) {
                query.add("AND a.cod_pessoa_fornecedor = ANY(CAST(:supplierId AS INTEGER[])) ");
                query.set("supplierId", supplierId);
            }
            if (!Strings.isEmpty(status)) {
                query.add("AND a.ind_status = :status ");
                query.set("status", status);
            }
            if (initialDate != null && finalDate != null) {
                // BETWEEN includes both the initial and the final date.
                query.add("AND a.dta_pedido BETWEEN :initialDate AND :finalDate ");
                query.set("initialDate", initialDate);
                query.set("finalDate", finalDate);
            }
        };

        Page<PurchaseOrderEntity> purchaseOrders = findAllPageable(query -> {
            query.add("SELECT a.seq_pedido AS id, ");
            query.add("       a.cod_empresa AS companyId, ");
            query.add("       b.nom_fantasia AS companyName, ");
            query.add("       a.cod_pessoa_fornecedor AS supplierId, ");
            query.add("       c.nom_pessoa AS supplierName, ");
            query.add("       a.dta_pedido AS date, ");
            query.add("       a.val_total AS total, ");
            query.add("       a.ind_status AS status ");
            from.accept(query);
            // seq_pedido breaks ties between orders of the same date, so rows don't shift between
            // pages.
            query.add("ORDER BY a.dta_pedido DESC, a.seq_pedido DESC ");
        }, sqlCount -> {
            sqlCount.add("SELECT COUNT(*) ");
            from.accept(sqlCount);
        }, PurchaseOrderEntity.class, PageRequest.of(page, size));

        return PurchaseOrdersData.builder()
                .data(purchaseOrders.getContent())
                .pageSize(purchaseOrders.getNumberOfElements() == 0 ? null : purchaseOrders.getNumberOfElements())
                .nextPage(purchaseOrders.hasNext() ? purchaseOrders.getPageable().next().getPageNumber() : null)
                .prevPage(purchaseOrders.hasPrevious() ? purchaseOrders.getPageable().getPageNumber() - 1 : null)
                .totalPages(purchaseOrders.getTotalPages())
                .totalElements(Math.toIntExact(purchaseOrders.getTotalElements()))
                .build();
    }

    /**
     * Sets the status of the order purchaseOrderId to status, with the user and the moment of the
     * change.
     */
    public void updateStatus(Map<String, String> filter, String username) {
        String purchaseOrderId = filter.getOrDefault("purchaseOrderId", null);
        String status = filter.getOrDefault("status", null);

        // Bad parameters stop the call with a 422 before anything is written.
        if (!Strings.isOnlyNumbers(purchaseOrderId) || Strings.isEmpty(status)) {
            throw new BusinessException("Informe os parâmetros purchaseOrderId e status.", HttpStatus.UNPROCESSABLE_ENTITY);
        }

        this.executeNative(query -> {
            query.add("UPDATE tab_pedido_compra ");
            query.add("SET ind_status = :status, ");
            // An unknown username leaves cod_usuario_status null; more than one matching user
            // makes the scalar subquery fail.
            query.add("    cod_usuario_status = (SELECT a.cod_usuario FROM tab_usuario a WHERE a.nom_usuario = :username), ");
            query.add("    dta_status = CURRENT_TIMESTAMP ");
            // A code with no order updates nothing and raises no error.
            query.add("WHERE seq_pedido = :purchaseOrderId ");
            query.set("status", status);
            query.set("username", username);
            query.set("purchaseOrderId", Long.parseLong(purchaseOrderId));
        });
    }

    /**
     * " 12, 007 ,3" gives "{12,7,3}", an array literal for the ANY filters; a non-numeric entry
     * throws NumberFormatException.
     */
    private static String toIdArray(String ids) {
        // Null or empty input comes back unchanged, so the caller's isEmpty check drops the
        // filter.
        if (Strings.isEmpty(ids))
            return ids;
        // split drops trailing empty pieces, so "1,2," gives "{1,2}", but an empty piece inside,
        // as in "1,,2", fails to parse.
        return Arrays.stream(ids.split(","))
                .map(String::trim)
                .map(Long::parseLong)
                .map(String::valueOf)
                .collect(Collectors.joining(",", "{", "}"));
    }
}
