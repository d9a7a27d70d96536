/*
 * Checks the sales report routes against the fixed rows of sales-report.sql, loaded into the
 * database of store 40000000000140. Each test sends one GET through ServiceTest, which logs in as
 * gestor and hands the request to the message service. It then reads the JSON reply's status and
 * data fields. The figures asserted are tied to those rows: changing the data file means
 * recomputing the expected totals, margins and ratios.
 */
package br.com.garvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Sales reports: this month's total, customers, item groups per day, two periods side by side,
 * profit per group, DRE and liquidity position, on the rows of data/sales-report.sql.
 */
class SalesReportTest extends ServiceTest {

    /**
     * Dates go as dd-MM-yyyy; the same date written as yyyy-MM-dd gets 400 in the bad-dates test.
     */
    private static final String MARCH = "initialDate=01-03-2024&finalDate=31-03-2024";

    @Override
    protected String store() {
        // A CNPJ other than ServiceTest.STORE, so this class gets its own database. ServiceTest
        // builds it at most once per JVM run because its name is kept in HOSTED, so every test
        // here sees the rows left by the tests before it.
        return "40000000000140";
    }

    @Override
    protected String data() {
        // Run after base.sql on this store's database, so these rows can use what base.sql
        // inserts.
        return "sales-report.sql";
    }

    /**
     * The field is a JSON pointer, so nested fields such as /category/id work. Numbers are
     * compared as text ("10"), and the first matching node wins when several match.
     */
    private static JsonNode row(JsonNode list, String field, String value) {
        for (JsonNode node : list) {
            if (node.at(field).asText().equals(value)) {
                return node;
            }
        }
        throw new AssertionError("no row with " + field + " = " + value + " in " + list);
    }

    @Test
    void saleTotalSumsThisMonthsFuel() throws Exception {
        JsonNode reply = get("/api/v1/sale/total", "");

        assertEquals(200, reply.path("status").asInt());
        // asDouble turns the exact BigDecimal node into a double, so a scale such as 150.50 still
        // passes; decimalValue below does not allow that.
        assertEquals(150.5, reply.at("/data/saleQty").asDouble());
        assertEquals(900.25, reply.at("/data/saleTotal").asDouble());
    }

    @Test
    void customersWithCouponsOrInvoicesOfTheCompany() throws Exception {
        JsonNode data = get("/api/v1/sale/customer", MARCH + "&companyId=2").path("data");

        List<String> names = new ArrayList<>();
        data.forEach(node -> names.add(node.path("name").asText()));
        // Comparing whole lists checks the order of the customers as well as which ones come back
        // for company 2.
        assertEquals(List.of("Ana Cliente", "Davi Nota"), names);
        assertEquals(10, data.get(0).path("id").asInt());
        assertEquals("Campinas", data.get(0).path("city").asText());
        assertEquals("SP", data.get(0).path("state").asText());
    }

    @Test
    void itemGroupsPerDayWithMargin() throws Exception {
        JsonNode data = get("/api/v1/sale/item-group", MARCH).path("data");

        assertEquals(5, data.size());
        JsonNode gasoline = row(data, "/categoryName", "Gasolina");
        assertEquals("10-03-2024", gasoline.path("saleDate").asText());
        assertEquals(50.0, gasoline.path("qty").asDouble());
        assertEquals(300.0, gasoline.path("total").asDouble());
        assertEquals(35.0, gasoline.path("marginValue").asDouble());
        // 13.21 matches 35 / (300 − 35) × 100 rounded to two places, a margin over cost; 35 / 300
        // would give 11.67.
        assertEquals(13.21, gasoline.path("marginPercent").asDouble());
        double total = 0;
        for (JsonNode node : data) {
            total += node.path("total").asDouble();
            // These checks run only for rows that have the date, so a missing day makes them pass
            // silently.
            if (node.path("saleDate").asText().equals("12-03-2024")) {
                assertEquals(100.0, node.path("marginPercent").asDouble());
            }
            if (node.path("saleDate").asText().equals("11-03-2024") && node.path("categoryName").asText().equals("Lubrificantes")) {
                // asDouble gives 0.0 for a missing or null field too, so this also passes when
                // marginPercent is absent.
                assertEquals(0.0, node.path("marginPercent").asDouble());
            }
        }
        // The sum of all five rows' totals, so a row dropped or duplicated changes it even when
        // the Gasolina row is right.
        assertEquals(511.0, total);
    }

    @Test
    void itemGroupsInTwoPeriods() throws Exception {
        JsonNode data = get("/api/v1/sale/item-group/compare-period",
                "firstInitialDate=01-03-2024&firstFinalDate=31-03-2024&secondInitialDate=01-04-2024&secondFinalDate=30-04-2024").path("data");

        assertEquals(2, data.size());
        JsonNode gasoline = row(data, "/categoryName", "Gasolina");
        assertEquals(60.0, gasoline.path("qty").asDouble());
        assertEquals(366.0, gasoline.path("total").asDouble());
        assertEquals(40.0, gasoline.path("qty2").asDouble());
        assertEquals(260.0, gasoline.path("total2").asDouble());
        JsonNode oils = row(data, "/categoryName", "Lubrificantes");
        assertEquals(65.0, oils.path("total").asDouble());
        // Lubrificantes has no April figures; the group is still listed, and total2 reads 0.0
        // whether it is zero or absent.
        assertEquals(0.0, oils.path("total2").asDouble());
    }

    @Test
    void profitPerItemGroup() throws Exception {
        JsonNode data = get("/api/v1/sale/item-group/profit", MARCH).path("data");

        assertEquals(2, data.size());
        JsonNode gasoline = row(data, "/category/id", "10");
        assertEquals("Gasolina", gasoline.at("/category/name").asText());
        assertEquals(366.0, gasoline.path("total").asDouble());
        // the SQL's NUMERIC figures as they are, not a binary expansion
        assertEquals(new BigDecimal("320.000"), gasoline.path("totalCost").decimalValue());
        // BigDecimal.equals counts scale, so 46.0 or 46.000 would fail here.
        assertEquals(new BigDecimal("46.00"), gasoline.path("totalProfit").decimalValue());
        // 46 / 366 × 100 = 12.568, rounded to 12.57; the markup below is 46 / 320 × 100 = 14.375,
        // rounded to 14.38.
        assertEquals(new BigDecimal("12.57"), gasoline.path("marginProfitPercent").decimalValue());
        assertEquals(14.38, gasoline.path("marginMarkUpPercent").asDouble());
        JsonNode oils = row(data, "/category/id", "20");
        assertEquals(140.0, oils.path("total").asDouble());
        assertEquals(75.0, oils.path("totalCost").asDouble());
        // Profit 140 − 75 = 65, and 65 / 75 × 100 = 86.666…, rounded to 86.67.
        assertEquals(86.67, oils.path("marginMarkUpPercent").asDouble());
    }

    @Test
    void dreOfTheLastFiveMonths() throws Exception {
        JsonNode data = get("/api/v1/sale/dre", "referenceMonth=03-2024").path("data");

        // Only two months come back, oldest first, and February is the one before the reference
        // month.
        assertEquals(2, data.size());
        assertEquals("02/2024", data.get(0).path("referenceDate").asText());
        assertEquals(200.0, data.get(0).path("netProfit").asDouble());
        JsonNode march = data.get(1);
        assertEquals("03/2024", march.path("referenceDate").asText());
        assertEquals(1200.0, march.path("grossSale").asDouble());
        assertEquals(620.0, march.path("costCMV").asDouble());
        // Gross profit 1200 − 620 = 580; net profit 580 − 120 + 15 = 475.
        assertEquals(580.0, march.path("grossProfit").asDouble());
        assertEquals(120.0, march.path("expense").asDouble());
        assertEquals(15.0, march.path("otherRevenues").asDouble());
        assertEquals(475.0, march.path("netProfit").asDouble());
    }

    @Test
    void liquidityPositionOfTheUsersCompanies() throws Exception {
        JsonNode data = get("/api/v1/sale/inventory-position", "date=31-03-2024").path("data");

        JsonNode totalizers = data.path("totalizers");
        // The asset total 13950 is receivables 500 plus stock 13450.
        assertEquals(13950.0, row(totalizers, "/title", "Total Ativo").path("total").asDouble());
        assertEquals(400.0, row(totalizers, "/title", "Total Passivo").path("total").asDouble());
        // Immediate liquidity 500 / 400 = 1.25; current liquidity 13950 / 400 = 34.875.
        assertEquals(1.25, row(totalizers, "/title", "Liquidez Imediata").path("total").asDouble());
        assertEquals(34.875, row(totalizers, "/title", "Liquidez Corrente").path("total").asDouble());
        JsonNode items = data.path("items");
        JsonNode assets = row(items, "/title", "Bens e Direitos - (A)");
        assertEquals(500.0, assets.path("total").asDouble());
        assertEquals("Clientes/Duplicatas Receber", assets.at("/data/0/description").asText());
        assertEquals(400.0, row(items, "/title", "Obrigações - (B)").at("/data/0/total").asDouble());
        assertEquals(13450.0, row(items, "/title", "Estoques - (C)").path("total").asDouble());

        // The database name repeats the one built in ServiceTest.hostStore, so the count reads
        // this store's own database.
        try (Connection connection = DriverManager.getConnection(PG + "gx_test_" + store() + "_" + ProcessHandle.current().pid(), "postgres", "");
             ResultSet staged = connection.createStatement().executeQuery("SELECT COUNT(*) FROM tmp_processamento")) {
            staged.next();
            // The report stages rows in tmp_processamento; the request must leave that table
            // empty.
            assertEquals(0, staged.getInt(1));
        }
    }

    @Test
    void missingOrBadDatesAnswer400AndCashBasisDre422() throws Exception {
        assertEquals(400, get("/api/v1/sale/customer", "initialDate=01-03-2024").path("status").asInt());
        assertEquals(400, get("/api/v1/sale/item-group", "initialDate=2024-03-01&finalDate=31-03-2024").path("status").asInt());
        // MARCH gives one period, but compare-period needs the first and second date pairs.
        assertEquals(400, get("/api/v1/sale/item-group/compare-period", MARCH).path("status").asInt());
        assertEquals(400, get("/api/v1/sale/item-group/profit", "finalDate=31-03-2024").path("status").asInt());
        assertEquals(400, get("/api/v1/sale/dre", "referenceMonth=13-2024").path("status").asInt());
        // The month here is valid; the cash basis is refused as a business rule (422), not as bad
        // input (400).
        assertEquals(422, get("/api/v1/sale/dre", "referenceMonth=03-2024&basisAccounting=caixa").path("status").asInt());
        assertEquals(400, get("/api/v1/sale/inventory-position", "").path("status").asInt());
    }

    @Test
    void userWithoutTheAccessRowsAnswers403() throws Exception {
        String token = login("caixa", "caixa");
        // The same user gets 200 from sale/total, so the 403s below come from access rows and not
        // from the token.
        assertEquals(200, send(token, "GET", "/api/v1/sale/total", "", null).path("status").asInt());
        for (String path : List.of("/api/v1/sale/customer", "/api/v1/sale/item-group", "/api/v1/sale/item-group/compare-period",
                "/api/v1/sale/item-group/profit", "/api/v1/sale/dre", "/api/v1/sale/inventory-position")) {
            // compare-period and dre get 400 from gestor with these parameters, so a 403 here also
            // shows the access check comes before parameter validation; the path labels a failing
            // assertion.
            assertEquals(403, send(token, "GET", path, MARCH, null).path("status").asInt(), path);
        }
    }
}
