/*
 * Checks the supplier quotation portal, which is called with no token, and the purchase order
 * endpoints against the store's seeded rows. item and answer build the portal's answer body as
 * HashMaps so fields can be null. rows reads the database back as "|"-joined strings, with nulls
 * showing as "null", so stored values can be compared. The concurrency test keeps an uncommitted
 * insert open on its own connection while a portal answer is posted. Its finally deletes every
 * answer to quotation 24, so the answer numbers the other tests expect, such as 41, stay free.
 */
package br.com.garvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The supplier quotation portal (no token) and the purchase orders, on the rows of
 * data/purchasing.sql.
 */
class PurchasingTest extends ServiceTest {

    private static final String PORTAL = "/api/v1/garvitix/supplier/price/portal";
    private static final String ORDERS = "/api/v1/purchase/order";

    @Override
    protected String store() {
        // Key of the store whose test database rows reads.
        return "10000000000110";
    }

    @Override
    protected String data() {
        return "purchasing.sql";
    }

    /**
     * The rows of a query on the store's database, each row its columns joined by "|".
     */
    private List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        String database = "gx_test_" + store() + "_" + ProcessHandle.current().pid();
        try (Connection connection = DriverManager.getConnection(PG + database, "postgres", "");
             Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
            while (rs.next()) {
                List<String> columns = new ArrayList<>();
                // getString renders each column as text, so numeric columns keep their scale, as
                // 25.5000, and booleans read as "t"; String.join writes a null column as "null".
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    columns.add(rs.getString(i));
                }
                rows.add(String.join("|", columns));
            }
        }
        return rows;
    }

    /**
     * Compares with asLong, so a row without the field counts as 0; the first match wins, and when
     * none matches the test fails showing the array.
     */
    private static JsonNode find(JsonNode array, String field, long value) {
        for (JsonNode node : array) {
            if (node.path(field).asLong() == value) {
                return node;
            }
        }
        throw new AssertionError("no " + field + "=" + value + " in " + array);
    }

    private static Map<String, Object> item(long code, String referenceCode, Double qty, Double qtyConverted,
                                            Double unitAmount, Double totalAmount, boolean available) {
        // A HashMap, since Map.of refuses null values and referenceCode, qty and the amounts may
        // be null.
        Map<String, Object> item = new HashMap<>();
        item.put("code", code);
        item.put("referenceCode", referenceCode);
        item.put("qty", qty);
        item.put("qtyConverted", qtyConverted);
        item.put("unitAmount", unitAmount);
        item.put("totalAmount", totalAmount);
        item.put("itemAvailable", available);
        return item;
    }

    private static Map<String, Object> answer(List<Map<String, Object>> items) {
        // Quotes payment condition 3, porterage of 25.5 of type C, 7 delivery days and an expiry
        // ten days from today; callers may change the returned map.
        Map<String, Object> payload = new HashMap<>();
        payload.put("paymentConditionCode", 3);
        payload.put("dateExpiration", LocalDate.now().plusDays(10).toString());
        payload.put("porterageAmount", 25.5);
        payload.put("porterageType", "C");
        payload.put("qtyDaysDelivery", 7);
        payload.put("observation", null);
        payload.put("items", items);
        return payload;
    }

    @Test
    void portalGivesTheQuotationItsCompanySupplierAndItemsWithoutToken() throws Exception {
        // No login token is passed: the portal is used by suppliers without one.
        JsonNode reply = send(null, "GET", PORTAL, "priceId=20&supplierDocumentNumber=30111222000144", null);
        assertEquals(200, reply.path("status").asInt(), reply.toString());
        JsonNode data = reply.path("data");
        assertEquals(20, data.path("id").asLong());
        assertEquals("2024-05-02", data.path("dateCreatePrice").asText());
        assertFalse(data.path("isQuoted").asBoolean());
        assertEquals(0, data.path("qtyDaysDelivery").asLong());
        // An unanswered quotation has no expiration field and 0 delivery days.
        assertTrue(data.path("dateExpiration").isMissingNode());
        assertEquals("10|Posto Serra|10000000000110|compras@serra.com|Rod. BR-050 km 12", String.join("|",
                data.at("/company/id").asText(), data.at("/company/name").asText(), data.at("/company/document").asText(),
                data.at("/company/email").asText(), data.at("/company/address").asText()));
        assertEquals("10|Distribuidora Alfa|30111222000144|Av. Industrial 100|Uberlandia|MG", String.join("|",
                data.at("/supplier/id").asText(), data.at("/supplier/name").asText(), data.at("/supplier/documentNumber").asText(),
                data.at("/supplier/address").asText(), data.at("/supplier/city").asText(), data.at("/supplier/state").asText()));

        JsonNode items = data.path("items");
        assertEquals(3, items.size());
        JsonNode oil = find(items, "code", 100);
        assertEquals("ALF-530|Oleo 5W30 1L|7891000000011|CX 12", String.join("|", oil.path("referenceCode").asText(),
                oil.path("description").asText(), oil.path("barcode").asText(), oil.path("unitDescription").asText()));
        assertEquals(12.0, oil.path("conversionFactor").asDouble());
        assertEquals(5.0, oil.path("qty").asDouble());
        // 5 boxes with a conversion factor of 12 give 60 units converted.
        assertEquals(60.0, oil.path("qtyConverted").asDouble());
        // No unit price is present until the supplier answers.
        assertTrue(oil.path("unitAmount").isMissingNode());
        assertEquals("ALF-FA1", find(items, "code", 101).path("referenceCode").asText());
        JsonNode additive = find(items, "code", 102);
        // Without a supplier code for the item, referenceCode is absent.
        assertTrue(additive.path("referenceCode").isMissingNode());
        assertEquals("LT", additive.path("unitDescription").asText());
        assertEquals(40.0, additive.path("qtyConverted").asDouble());
    }

    @Test
    void portalRefusesCancelledClosedExpiredAnsweredOrUnknownQuotations() throws Exception {
        // Each case pairs a query with a fragment of the expected message: cancelled, closed,
        // expired, already answered, unknown supplier, unknown quotation, and missing
        // supplierDocumentNumber.
        String[][] cases = {
                {"priceId=21&supplierDocumentNumber=30111222000144", "cancelada"},
                {"priceId=22&supplierDocumentNumber=30111222000144", "encerrada"},
                {"priceId=23&supplierDocumentNumber=30111222000144", "vencida"},
                {"priceId=20&supplierDocumentNumber=50111222000166", "anteriormente"},
                {"priceId=20&supplierDocumentNumber=99999999000199", "fornecedor"},
                {"priceId=99&supplierDocumentNumber=30111222000144", "nenhuma cotação"},
                {"priceId=20", "supplierDocumentNumber"}};
        for (String[] c : cases) {
            JsonNode reply = send(null, "GET", PORTAL, c[0], null);
            assertEquals(400, reply.path("status").asInt(), c[0]);
            assertTrue(reply.path("message").asText().contains(c[1]), c[0] + " -> " + reply);
            // nor does it take an answer to them
            reply = send(null, "POST", PORTAL, c[0], answer(List.of(item(100, null, 3.0, 3.0, 9.0, 27.0, true))));
            assertEquals(400, reply.path("status").asInt(), "POST " + c[0]);
            assertTrue(reply.path("message").asText().contains(c[1]), "POST " + c[0] + " -> " + reply);
        }
        // Suppliers 10 and 12 still have only answer 40, so none of the refused posts stored
        // anything.
        assertEquals(List.of("40"), rows("SELECT seq_plan_cotacao_for FROM tab_plan_cotacao_for WHERE cod_fornecedor IN (10, 12)"));
    }

    @Test
    void portalAnswersStoredAtTheSameTimeTakeOneNumberEach() throws Exception {
        String database = "gx_test_" + store() + "_" + ProcessHandle.current().pid();
        // the first request makes the store's database
        assertEquals(200, send(null, "GET", PORTAL, "priceId=24&supplierDocumentNumber=30111222000144", null).path("status").asInt());
        try (Connection beta = DriverManager.getConnection(PG + database, "postgres", "")) {
            // Beta's answer to quotation 24 is being stored in its own transaction when Alfa's comes in
            beta.setAutoCommit(false);
            // MAX + 1 takes the next answer number; the row is left uncommitted, so Alfa's request
            // meets an insert still in progress.
            beta.createStatement().execute("INSERT INTO tab_plan_cotacao_for (seq_plan_cotacao_for, seq_plan_cotacao, cod_fornecedor)"
                    + " SELECT MAX(seq_plan_cotacao_for) + 1, 24, 11 FROM tab_plan_cotacao_for");
            // supplyAsync runs the post on another thread; the checked exception is wrapped in
            // CompletionException because the lambda cannot throw it.
            CompletableFuture<JsonNode> alfa = CompletableFuture.supplyAsync(() -> {
                try {
                    return send(null, "POST", PORTAL, "priceId=24&supplierDocumentNumber=30111222000144",
                            answer(List.of(item(100, null, 3.0, 3.0, 9.0, 27.0, true))));
                } catch (Exception e) {
                    throw new CompletionException(e);
                }
            });
            // Polls up to 100 times, 100 ms apart (about 10 s), until some session on this
            // database waits on a lock; after that the commit goes ahead either way.
            for (int i = 0; i < 100 && rows("SELECT pid FROM pg_stat_activity WHERE datname = current_database()"
                    + " AND wait_event_type = 'Lock'").isEmpty(); i++) {
                Thread.sleep(100);
            }
            beta.commit();
            JsonNode reply = alfa.get(30, TimeUnit.SECONDS);
            assertEquals(200, reply.path("status").asInt(), reply.toString());
            // Alfa's number is exactly one above Beta's, so the two answers did not take the same
            // MAX + 1.
            assertEquals(List.of("1"), rows("SELECT a.seq_plan_cotacao_for - b.seq_plan_cotacao_for FROM tab_plan_cotacao_for a"
                    + " JOIN tab_plan_cotacao_for b ON (b.seq_plan_cotacao = 24 AND b.cod_fornecedor = 11)"
                    + " WHERE a.seq_plan_cotacao = 24 AND a.cod_fornecedor = 10"));
        } finally {
            // Removes both answers and their items, so quotation 24 does not shift the answer
            // numbers and counts checked in other tests.
            run(database, "DELETE FROM tab_plan_cotacao_item_for WHERE seq_plan_cotacao_for IN (SELECT seq_plan_cotacao_for"
                    + " FROM tab_plan_cotacao_for WHERE seq_plan_cotacao = 24); DELETE FROM tab_plan_cotacao_for WHERE seq_plan_cotacao = 24");
        }
    }

    @Test
    void portalStoresTheSupplierAnswerWithAnUnavailableItemAndNoPaymentCondition() throws Exception {
        Map<String, Object> answer = answer(Arrays.asList(
                item(100, "BET-1", 5.0, 60.0, 10.5, 630.0, true),
                item(101, null, 12.0, 12.0, 8.25, 99.0, true),
                item(102, null, 40.0, 40.0, null, null, false)));
        // Set through put, since Map.of would refuse a null value.
        answer.put("paymentConditionCode", null);
        JsonNode reply = send(null, "POST", PORTAL, "priceId=20&supplierDocumentNumber=40111222000155", answer);
        assertEquals(200, reply.path("status").asInt(), reply.toString());

        String today = LocalDate.now().toString();
        // Answer 41 follows the seeded 40; the total is 729 = 630 + 99, with the unavailable item
        // adding nothing.
        assertEquals(List.of("41|20|null|11|" + today + "|" + LocalDate.now().plusDays(10) + "|25.5000|C|null|729.0000"),
                rows("SELECT seq_plan_cotacao_for, seq_plan_cotacao, cod_condicao_pagamento, cod_fornecedor, dta_inclusao,"
                        + " dta_limite_cotacao, vlr_frete, ind_tipo_frete, des_observacao, vlr_total_cotacao"
                        + " FROM tab_plan_cotacao_for WHERE cod_fornecedor = 11"));
        // Items are numbered from 1 in the order sent; the unavailable item is stored with zero
        // prices and flag S, and every item takes the answer's 7 delivery days.
        assertEquals(List.of("1|100|BET-1|10|5.0000|60.0000|10.5000|630.0000|7|N",
                        "2|101|null|11|12.0000|12.0000|8.2500|99.0000|7|N",
                        "3|102|null|12|40.0000|40.0000|0.0000|0.0000|7|S"),
                rows("SELECT seq_plan_cotacao_item, cod_item, cod_item_fornecedor, cod_unidade_cotacao, qtd_cotacao,"
                        + " qtd_cotacao_convertida, val_unitario, val_total, qtd_dias_prazo_entrega, ind_item_indisponivel"
                        + " FROM tab_plan_cotacao_item_for WHERE seq_plan_cotacao_for = 41 ORDER BY 1"));
        // Answering stamps today as the receipt date on the quotation sent to this supplier.
        assertEquals(List.of(today), rows("SELECT dta_recebimento FROM tab_plan_cotacao_enviada_fornecedor"
                + " WHERE seq_plan_cotacao = 20 AND cod_fornecedor = 11"));

        JsonNode again = send(null, "GET", PORTAL, "priceId=20&supplierDocumentNumber=40111222000155", null);
        // Once answered, the quotation is refused to this supplier with the already-answered
        // message.
        assertTrue(again.path("message").asText().contains("anteriormente"), again.toString());
    }

    @Test
    void portalAnswerFailingOnOneItemLeavesNothingBehind() throws Exception {
        // A supplier code longer than 30 characters makes the post fail, and send then throws,
        // which assertThrows expects.
        assertThrows(Exception.class, () -> send(null, "POST", PORTAL, "priceId=20&supplierDocumentNumber=60111222000177",
                answer(Arrays.asList(item(100, null, 5.0, 60.0, 9.0, 540.0, true),
                        item(101, "A-REFERENCE-CODE-LONGER-THAN-30-CHARS", 12.0, 12.0, 1.0, 12.0, true)))));

        // Nothing of the failed answer remains: no header for supplier 13, no item without a
        // header apart from those of answer 40, and no receipt date.
        assertEquals(List.of(), rows("SELECT seq_plan_cotacao_for FROM tab_plan_cotacao_for WHERE cod_fornecedor = 13"));
        assertEquals(List.of(), rows("SELECT cod_item FROM tab_plan_cotacao_item_for WHERE seq_plan_cotacao_for <> 40"
                + " AND seq_plan_cotacao_for NOT IN (SELECT seq_plan_cotacao_for FROM tab_plan_cotacao_for)"));
        assertEquals(List.of("null"), rows("SELECT dta_recebimento FROM tab_plan_cotacao_enviada_fornecedor"
                + " WHERE seq_plan_cotacao = 20 AND cod_fornecedor = 13"));
    }

    @Test
    void purchaseOrdersArePagedNewestFirstAndFiltered() throws Exception {
        JsonNode page = get(ORDERS, "page=1&limit=2");
        assertEquals(200, page.path("status").asInt(), page.toString());
        JsonNode data = page.path("data");
        // 5 orders in pages of 2 make 3 pages; counting from 0, page 1 is the middle one, so
        // prevPage is 0 and nextPage is 2. Newest first puts 502 ahead of 501.
        assertEquals("5|3|2|0|2", String.join("|", data.path("totalElements").asText(), data.path("totalPages").asText(),
                data.path("pageSize").asText(), data.path("prevPage").asText(), data.path("nextPage").asText()));
        assertEquals(502, data.at("/data/0/id").asLong());
        JsonNode order = data.at("/data/1");
        assertEquals("501|1|Posto Centro|10|Distribuidora Alfa|2024-03-05|P", String.join("|", order.path("id").asText(),
                order.path("companyId").asText(), order.path("companyName").asText(), order.path("supplierId").asText(),
                order.path("supplierName").asText(), order.path("date").asText(), order.path("status").asText()));
        assertEquals(1500.5, order.path("total").asDouble());

        // companyId takes a comma-separated list; the dates are dd-MM-yyyy.
        JsonNode filtered = get(ORDERS, "companyId=1,10&supplierId=10&initialDate=01-03-2024&finalDate=31-03-2024").path("data");
        assertEquals(2, filtered.path("totalElements").asInt());
        assertEquals(503, filtered.at("/data/0/id").asLong());
        assertEquals(310.25, filtered.at("/data/0/total").asDouble());
        assertEquals(501, filtered.at("/data/1/id").asLong());
        // Both matches fit in one page, so there is no next page.
        assertTrue(filtered.path("nextPage").isNull());

        // status filters on the one-letter order status.
        JsonNode cancelled = get(ORDERS, "status=C").path("data");
        assertEquals(1, cancelled.path("totalElements").asInt());
        assertEquals(99.9, cancelled.at("/data/0/total").asDouble());
    }

    @Test
    void purchaseOrderStatusIsSetAndRecordedUnderTheUser() throws Exception {
        // The PUT carries only query parameters and no body.
        JsonNode reply = send(login("gestor", "segredo"), "PUT", ORDERS, "purchaseOrderId=505&status=A", null);
        assertEquals(200, reply.path("status").asInt(), reply.toString());
        // The status, the user's code 1 and a status date are written; order 502 keeps status P
        // and no user.
        assertEquals(List.of("A|1|t"), rows("SELECT ind_status, cod_usuario_status, dta_status IS NOT NULL FROM tab_pedido_compra WHERE seq_pedido = 505"));
        assertEquals(List.of("P|null"), rows("SELECT ind_status, cod_usuario_status FROM tab_pedido_compra WHERE seq_pedido = 502"));
    }

    @Test
    void purchaseOrdersNeedTheAccessRowsAndBothParameters() throws Exception {
        String caixa = login("caixa", "caixa");
        assertEquals(403, send(caixa, "GET", ORDERS, null, null).path("status").asInt());
        assertEquals(403, send(caixa, "PUT", ORDERS, "purchaseOrderId=504&status=A", null).path("status").asInt());
        // A missing status gives 422, and order 504 keeps its status C.
        assertEquals(422, send(login("gestor", "segredo"), "PUT", ORDERS, "purchaseOrderId=504", null).path("status").asInt());
        assertEquals(List.of("C"), rows("SELECT ind_status FROM tab_pedido_compra WHERE seq_pedido = 504"));
    }
}
