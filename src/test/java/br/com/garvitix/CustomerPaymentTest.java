/*
 * Calls the customer, supplier, company, payment and price-rule routes for store 90000000000190
 * and checks them against the customer-payment.sql rows. Reads go through get(); changes go
 * through gestor(), which logs in afresh on every call. After a change, rows() reads the store's
 * test database directly over JDBC to check what was written. texts() and prices() flatten JSON
 * arrays into strings, so whole lists can be compared at once. Expected figures trace back to the
 * seeded limits, bills, costs and pump prices.
 */
package br.com.garvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * Customers (address, block/unblock, list, classes, credit), suppliers, companies, payment forms and
 * conditions, and the price rules by customer and customer class, on the rows of customer-payment.sql.
 */
class CustomerPaymentTest extends ServiceTest {

    /**
     * The store CNPJ; rows() also builds the database name from it.
     */
    @Override
    protected String store() {
        return "90000000000190";
    }

    @Override
    protected String data() {
        return "customer-payment.sql";
    }

    /**
     * Logs gestor in again before every request, so no token carries over between calls.
     */
    private JsonNode gestor(String method, String path, String query, Object payload) throws Exception {
        return send(login("gestor", "segredo"), method, path, query, payload);
    }

    /** The rows of a query on this store's database, one "a|b|c" string a row. */
    private List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        // The database is named from the store and this JVM's process id. Connection and result
        // set close after each query.
        try (Connection connection = DriverManager.getConnection(PG + "gx_test_" + store() + "_" + ProcessHandle.current().pid(), "postgres", "");
             ResultSet result = connection.createStatement().executeQuery(sql)) {
            while (result.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    // getString gives numerics with their scale, as "1000.0000", and booleans as
                    // "t". A SQL null becomes the text "null" in the joined row.
                    row.add(result.getString(i));
                }
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    private static List<String> texts(JsonNode array, String field) {
        List<String> values = new ArrayList<>();
        // asText turns numbers into text, so ids compare as "16", and a missing field gives "".
        array.forEach(node -> values.add(node.path(field).asText()));
        return values;
    }

    @Test
    void customerAddressById() throws Exception {
        JsonNode data = get("/api/v1/customer/16", null).path("data");

        assertEquals(16, data.path("id").asInt());
        assertEquals("Eva Sem Prazo", data.path("name").asText());
        assertEquals("77777777777", data.path("document").asText());
        assertEquals("Rua E, 50", data.path("address").asText());
        assertEquals("Campinas", data.path("city").asText());
        assertEquals("SP", data.path("state").asText());
        assertEquals(false, data.path("blocked").asBoolean());
    }

    @Test
    void blockAndUnblockWriteTheHistory() throws Exception {
        // Blocking a customer already blocked answers 400, as does unblocking one already
        // unblocked.
        JsonNode block = gestor("POST", "/api/v1/customer/10", null, Map.of("blocked", true));
        assertEquals(200, block.path("status").asInt());
        assertEquals("Alterado o status do cliente para bloqueado", block.path("data").asText());
        assertTrue(get("/api/v1/customer/10", null).at("/data/blocked").asBoolean());
        assertEquals(400, gestor("POST", "/api/v1/customer/10", null, Map.of("blocked", true)).path("status").asInt());

        // A trailing slash on the path is taken like the bare path.
        JsonNode unblock = gestor("POST", "/api/v1/customer/11/", null, Map.of("blocked", false));
        assertEquals("Alterado o status do cliente para desbloqueado", unblock.path("data").asText());
        assertEquals(400, gestor("POST", "/api/v1/customer/11", null, Map.of("blocked", false)).path("status").asInt());
        // A customer with no flag is not blocked.
        assertEquals(200, gestor("POST", "/api/v1/customer/12", null, Map.of("blocked", true)).path("status").asInt());

        // The flags end as S for blocked and N for not.
        assertEquals(List.of("10|S", "11|N", "12|S"), rows("SELECT cod_pessoa, ind_bloqueado FROM tab_pessoa WHERE cod_pessoa IN (10, 11, 12) ORDER BY 1"));
        // There is one history row per successful change: the two 400 answers wrote none. Each row
        // holds operation B or D, user 1, and a date that the comparison with CURRENT_DATE turns
        // into "t".
        assertEquals(List.of("10|11111111111|B|P|Bloqueio realizado pelo GarviTix.|1|t",
                        "11|22222222222|D|P|Desbloqueio realizado pelo GarviTix.|1|t",
                        "12|44444444444|B|P|Bloqueio realizado pelo GarviTix.|1|t"),
                rows("SELECT cod_pessoa, num_cnpj_cpf, ind_operacao, ind_tipo, des_motivo, cod_usuario, dta_operacao = CURRENT_DATE"
                        + " FROM tab_historico_bloqueio ORDER BY cod_pessoa"));
    }

    @Test
    void customerCreditSplitsOverdueAndComingReceivables() throws Exception {
        // amountUsed is the open receivables, 150 overdue + 200 to come = 350. amountAvailable is
        // the limit less that: 1000 - 350 = 650.
        JsonNode details = get("/api/v1/customer/credit", "customerId=10").at("/data/details");

        assertEquals(10, details.at("/customer/id").asInt());
        assertEquals("Ana Cliente", details.at("/customer/name").asText());
        JsonNode account = details.path("account");
        assertEquals(1000.0, account.path("totalAmount").asDouble());
        assertEquals(350.0, account.path("amountUsed").asDouble());
        assertEquals(650.0, account.path("amountAvailable").asDouble());
        assertEquals(2, account.path("qtyBillsOverdue").asInt());
        assertEquals(150.0, account.path("totalAmountBillsOverdue").asDouble());
        assertEquals(2, account.path("qtyBilsOvercome").asInt());
        assertEquals(200.0, account.path("totalAmountBillsOvercome").asDouble());
    }

    @Test
    void updateCreditChangesTheLimitOfThePathCustomer() throws Exception {
        // An integer limit and a decimal one both land in the four-decimal column, and the path
        // with a trailing slash is accepted.
        assertEquals(200, gestor("POST", "/api/v1/customer/14/credit/", null, Map.of("newCreditLimit", 2500)).path("status").asInt());
        assertEquals(200, gestor("POST", "/api/v1/customer/11/credit", null, Map.of("newCreditLimit", 800.5)).path("status").asInt());

        // Customers 10 and 16 keep their limits. Customer 11 has 800.5 - 730.5 = 70 in use.
        assertEquals(List.of("10|1000.0000", "11|800.5000", "14|2500.0000", "16|0.0000"),
                rows("SELECT cod_pessoa, val_limite_credito FROM tab_pessoa_cliente ORDER BY 1"));
        JsonNode account = get("/api/v1/customer/credit", "customerId=11").at("/data/details/account");
        assertEquals(800.5, account.path("totalAmount").asDouble());
        assertEquals(730.5, account.path("amountAvailable").asDouble());

        // No payment option that takes a limit, or no limit sent: 422.
        assertEquals(422, gestor("POST", "/api/v1/customer/16/credit", null, Map.of("newCreditLimit", 100)).path("status").asInt());
        assertEquals(422, gestor("POST", "/api/v1/customer/14/credit", null, Map.of()).path("status").asInt());
    }

    @Test
    void customerListIsPagedAndSearched() throws Exception {
        // Names come alphabetically; four customers at three a page make two pages.
        JsonNode first = get("/api/v1/customer", "limit=3").path("data");
        assertEquals(List.of("Ana Cliente", "Atacado Norte", "Bruno Cliente"), texts(first.path("customers"), "name"));
        assertEquals(1, first.path("nextPage").asInt());
        assertEquals(2, first.path("totalPages").asInt());
        assertEquals(4, first.path("totalElements").asInt());

        JsonNode second = get("/api/v1/customer", "limit=3&page=1").path("data");
        // Page 1 holds the last customer alone, so it has no next page and page 0 before it.
        assertEquals(List.of("16"), texts(second.path("customers"), "code"));
        assertEquals(1, second.path("pageSize").asInt());
        assertEquals(0, second.path("prevPage").asInt());
        assertTrue(second.path("nextPage").isNull());

        // search=cliente finds the two customers whose names hold Cliente. A number works too:
        // "14" finds the customer nicknamed Norte.
        JsonNode search = get("/api/v1/customer", "search=cliente").path("data");
        assertEquals(List.of("10", "11"), texts(search.path("customers"), "id"));
        assertEquals(2, search.path("totalElements").asInt());
        assertEquals(List.of("Norte"), texts(get("/api/v1/customer", "search=14").at("/data/customers"), "nickname"));
    }

    @Test
    void customerClassesSuppliersAndCompanies() throws Exception {
        assertEquals(List.of("1 - Varejo", "2 - Frota"), texts(get("/api/v1/customer/class", null).path("data"), "name"));

        // Suppliers come in id order, and the JSON field is spelled adress. A supplier without a
        // city gets an explicit null rather than no field.
        JsonNode suppliers = get("/api/v1/supplier", null).path("data");
        assertEquals(List.of("13", "14"), texts(suppliers.path("suppliers"), "id"));
        JsonNode sul = suppliers.at("/suppliers/0");
        assertEquals("33333333000133", sul.path("documentNumber").asText());
        assertEquals("Av. Sul, 1", sul.path("adress").asText());
        assertEquals("Uberaba", sul.path("city").asText());
        assertEquals("MG", sul.path("state").asText());
        assertTrue(suppliers.at("/suppliers/1/city").isNull());
        // The overdue-payables filter keeps only the first supplier.
        JsonNode overdue = get("/api/v1/supplier", "filter=TITULO_PAGAR_VENCIDO").path("data");
        assertEquals(List.of("Distribuidora Sul"), texts(overdue.path("suppliers"), "name"));
        assertEquals(1, overdue.path("totalElements").asInt());

        // Company 2 has indMatriz N and points to company 1 through mainCompanyCode.
        JsonNode companies = get("/api/v1/company", null).path("data");
        assertEquals(List.of("1", "2"), texts(companies, "id"));
        JsonNode centro = companies.get(0);
        assertEquals("Posto Centro Ltda", centro.path("socialName").asText());
        assertEquals("11222333000181", centro.path("cnpj").asText());
        assertEquals("Campinas", centro.path("city").asText());
        assertEquals("SP", centro.path("state").asText());
        assertEquals("123456", centro.path("stateSubscription").asText());
        assertEquals("S", centro.path("indMatriz").asText());
        assertEquals("N", companies.at("/1/indMatriz").asText());
        assertEquals(1, companies.at("/1/mainCompanyCode").asInt());
        // caixa sees company 1 only, so the list depends on the logged-in user.
        assertEquals(List.of("1"), texts(send(login("caixa", "caixa"), "GET", "/api/v1/company", null, null).path("data"), "id"));
        // posto_1 is not a pattern that takes in posto01's company; the name matches in any case.
        assertEquals(List.of("1"), texts(send(login("posto_1", "posto"), "GET", "/api/v1/company", null, null).path("data"), "id"));
        assertEquals(List.of("1"), texts(send(login("POSTO_1", "posto"), "GET", "/api/v1/company", null, null).path("data"), "id"));
    }

    @Test
    void paymentFormsAndConditions() throws Exception {
        // Forms come by name, not by code, so the codes read 2, 1, 3.
        JsonNode forms = get("/api/v1/payment", null).path("data");
        assertEquals(List.of("Cartao Credito", "Dinheiro", "Nota a Prazo"), texts(forms, "name"));
        assertEquals(List.of("2", "1", "3"), texts(forms, "codePayment"));

        // A null token still gets 200, so this route answers without a login. The TreeMap lets the
        // check ignore the order of the rows.
        JsonNode conditions = send(null, "GET", "/api/v1/garvitix/payment/condition", null, null);
        assertEquals(200, conditions.path("status").asInt());
        Map<String, String> byId = new TreeMap<>();
        conditions.path("data").forEach(node -> byId.put(node.path("id").asText(), node.path("description").asText()));
        assertEquals(Map.of("1", "A vista", "2", "30 dias"), byId);
    }

    /** "negotiated/pump/margin/percent" of each price rule of a listed rule, sorted. */
    private static List<String> prices(JsonNode rule) {
        List<String> prices = new ArrayList<>();
        // stripTrailingZeros with toPlainString writes 5.90 as 5.9 and 20.00 as 20 rather than
        // 2E+1. The third value is read from marginProfitPercent, the fourth from
        // marginProfitPrice.
        rule.path("priceRules").forEach(node -> prices.add(node.path("description").asText() + " "
                + node.path("negotiatedPrice").decimalValue().stripTrailingZeros().toPlainString() + "/"
                + node.path("pumpPrice").decimalValue().stripTrailingZeros().toPlainString() + "/"
                + node.path("marginProfitPercent").decimalValue().stripTrailingZeros().toPlainString() + "/"
                + node.path("marginProfitPrice").decimalValue().stripTrailingZeros().toPlainString()));
        prices.sort(null);
        return prices;
    }

    @Test
    void priceRulesByCustomerAndClass() throws Exception {
        JsonNode data = get("/api/v1/garvitix/payment/price-rule", null).path("data");
        // Keying the TreeMap by description keeps all seven rules only because the descriptions
        // differ, which the key list below confirms.
        assertEquals(7, data.path("totalElements").asInt());
        Map<String, JsonNode> rules = new TreeMap<>();
        data.path("data").forEach(node -> rules.put(node.path("description").asText(), node));
        // Varejo's cash rule for item 100 is older than Frota's, and stays: each class has its own.
        assertEquals(List.of("CLA- 10 -EMP: 1 -ITEM: 100 -PAGTO: 1", "CLA- 10 -EMP: 1 -ITEM: 200 -PAGTO: TODAS",
                "CLA- 11 -EMP: 1 -ITEM: 100 -PAGTO: 1", "CLA- 14 -EMP: 2 -ITEM: 100 -PAGTO: 1",
                "CLA- 16 -EMP: 2 -ITEM: 100 -PAGTO: 1", "CLI- 10 -EMP: 1 -ITEM: 100 -PAGTO: TODAS",
                "CLI- 10 -EMP: 2 -ITEM: 200 -PAGTO: 3"), new ArrayList<>(rules.keySet()));

        // Customer prices: fixed 5.90 against cost 5.00 (pump 6.20: the 6.50 starts in 5 days);
        // 0.10 off the general 4.10 against cost 3.20.
        JsonNode fixed = rules.get("CLI- 10 -EMP: 1 -ITEM: 100 -PAGTO: TODAS");
        // A rule for all payments (TODAS) lists payment id 0.
        assertEquals(0, fixed.at("/payments/0/id").asInt());
        // 5.90 - 5.00 gives 0.9, and 0.9 / 5.00 gives 18 percent of cost.
        assertEquals(List.of("Gasolina Comum 5.9/6.2/0.9/18"), prices(fixed));
        JsonNode discount = rules.get("CLI- 10 -EMP: 2 -ITEM: 200 -PAGTO: 3");
        assertEquals("Nota a Prazo", discount.at("/payments/0/description").asText());
        // 4.10 - 0.10 = 4.00 against cost 3.20 gives a margin of 0.8, and 0.8 / 3.20 gives 25.
        assertEquals(List.of("Etanol 4/4.1/0.8/25"), prices(discount));

        // Class Frota, 0.20 off at the company of each customer: company 2's cost is its entries' average 5.20.
        JsonNode fleet = rules.get("CLA- 14 -EMP: 2 -ITEM: 100 -PAGTO: 1");
        assertEquals("Dinheiro", fleet.at("/payments/0/description").asText());
        // 6.40 - 0.20 = 6.20 against cost 5.20 gives a margin of 1, and 1 / 5.20 gives 19.23 at
        // two places.
        assertEquals(List.of("Gasolina Comum 6.2/6.4/1/19.23"), prices(fleet));
        // At company 1, 6.20 - 0.20 = 6.00 against cost 5.00 gives a margin of 1 and 20. On the
        // next line, Varejo's 3.90 less its 0.9 margin gives a cost of 3.00, hence 30.
        assertEquals(List.of("Gasolina Comum 6/6.2/1/20"), prices(rules.get("CLA- 11 -EMP: 1 -ITEM: 100 -PAGTO: 1")));
        // Class Varejo, fixed 3.90 at company 1 only.
        assertEquals(List.of("Etanol 3.9/4/0.9/30"), prices(rules.get("CLA- 10 -EMP: 1 -ITEM: 200 -PAGTO: TODAS")));

        // Pages of one row give each listed rule once, though ids repeat.
        List<String> paged = new ArrayList<>();
        // Seven pages of one row cover the seven rules. Sorting makes the collected list
        // comparable with the TreeMap keys.
        for (int page = 0; page < 7; page++) {
            paged.addAll(texts(get("/api/v1/garvitix/payment/price-rule", "limit=1&page=" + page).at("/data/data"), "description"));
        }
        paged.sort(null);
        assertEquals(new ArrayList<>(rules.keySet()), paged);

        // Both filters together leave Frota's two company-2 rules for payment 1, customers 14 then
        // 16.
        JsonNode filtered = get("/api/v1/garvitix/payment/price-rule", "companyId=2&paymentId=1").path("data");
        assertEquals(List.of("CLA- 14 -EMP: 2 -ITEM: 100 -PAGTO: 1", "CLA- 16 -EMP: 2 -ITEM: 100 -PAGTO: 1"), texts(filtered.path("data"), "description"));
        assertEquals(2, filtered.path("totalElements").asInt());
    }

    @Test
    void userWithoutTheAccessRowsAnswers403() throws Exception {
        String caixa = login("caixa", "caixa");
        // Each of these routes needs an access row that caixa lacks, for reads and changes alike.
        assertEquals(403, send(caixa, "GET", "/api/v1/customer/10", null, null).path("status").asInt());
        assertEquals(403, send(caixa, "POST", "/api/v1/customer/16", null, Map.of("blocked", true)).path("status").asInt());
        assertEquals(403, send(caixa, "GET", "/api/v1/customer/credit", "customerId=10", null).path("status").asInt());
        assertEquals(403, send(caixa, "POST", "/api/v1/customer/16/credit", null, Map.of("newCreditLimit", 1)).path("status").asInt());
        assertEquals(403, send(caixa, "GET", "/api/v1/garvitix/payment/price-rule", null, null).path("status").asInt());
        // The refused POSTs changed nothing: customer 16 is still unblocked with a zero limit.
        assertEquals(List.of("16|N|0.0000"), rows("SELECT a.cod_pessoa, a.ind_bloqueado, b.val_limite_credito"
                + " FROM tab_pessoa a JOIN tab_pessoa_cliente b ON (b.cod_pessoa = a.cod_pessoa) WHERE a.cod_pessoa = 16"));
    }
}
