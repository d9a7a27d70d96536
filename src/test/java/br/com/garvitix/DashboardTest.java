/*
 * Checks the dashboard endpoint of one store against figures worked out by hand from its seeded
 * rows. Each test names the panels it wants as a comma-separated list in the dash parameter. It
 * reads the reply's data node through dashboard, which also demands status 200, and compares the
 * numbers with figures. byName turns list panels into maps, so the order of their rows does not
 * matter. One test renames a column of the store's test database and restores it in finally, since
 * the other tests run on that same database.
 */
package br.com.garvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The dashboard route, its panels worked out by hand from data/dashboard.sql over 01-03-2024 to
 * 15-03-2024, and the date and access checks it rests on.
 */
class DashboardTest extends ServiceTest {

    private static final String PATH = "/api/v1/dashboard";
    /**
     * Dates are sent as dd-MM-yyyy; a yyyy-MM-dd date is refused with 400, as the last test shows.
     */
    private static final String PERIOD = "dtaInicial=01-03-2024&dtaFinal=15-03-2024";

    @Override
    protected String store() {
        // Key of the store the tests run on; the same value forms its test database name:
        // gx_test_, this value, an underscore and the process id.
        return "60000000000160";
    }

    @Override
    protected String data() {
        return "dashboard.sql";
    }

    /**
     * Passes the whole reply as the failure message when status is not 200, so a failing panel
     * shows its cause instead of a missing node further on.
     */
    private JsonNode dashboard(String query) throws Exception {
        JsonNode reply = get(PATH, query);
        assertEquals(200, reply.path("status").asInt(), reply.toString());
        return reply.path("data");
    }

    /**
     * pairs alternates a field name and its expected number, so it needs an even length. The has
     * check comes first because path on an absent field gives a missing node whose asDouble is 0,
     * which would match every expected zero. Values compare as doubles within 0.001, so 24.81
     * matches a margin of 24.812.
     */
    private static void figures(JsonNode node, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            assertTrue(node.has((String) pairs[i]), pairs[i] + " in " + node);
            assertEquals(((Number) pairs[i + 1]).doubleValue(), node.path((String) pairs[i]).asDouble(), 0.001, pairs[i] + " in " + node);
        }
    }

    /**
     * Keys rows by the text of one field; a later row with the same key replaces the earlier one,
     * so a size check on the map also proves the keys are distinct.
     */
    private static Map<String, JsonNode> byName(JsonNode list, String field) {
        Map<String, JsonNode> rows = new HashMap<>();
        list.forEach(row -> rows.put(row.path(field).asText(), row));
        return rows;
    }

    @Test
    void salesProfitTicketAndCustomerPanelsComeFromTheConsolidatedQuery() throws Exception {
        JsonNode data = dashboard(PERIOD + "&dash=FUEL_SALE,FUEL_PROFIT,FUEL_TICKET_AVG,MERCHANDISE_SALES,"
                + "MERCHANDISE_PROFIT,MERCHANDISE_TICKET_AVG,SALE_CUSTOMER_GRAPH");

        // fuel: closings 380 l / 2320.00 plus note 501 500 l / 3000.00; cost 4000.00
        figures(data.path("fuelSale"), "qty", 880, "total", 5320);
        // 5320 sold minus 4000 cost gives 1320; 1320 / 5320 = 24.81% and 1320 / 880 l = 1.50 a
        // litre.
        figures(data.path("fuelProfit"), "total", 1320, "marginProfitPercent", 24.81, "profitPerLiter", 1.5);
        // five fuel item lines (4 coupon, 1 note) worth 5280.00
        figures(data.path("fuelTicketAvg"), "qty", 5, "total", 1056);
        // shop and arla: closings 45 / 280.00 plus notes 26 / 180.00; cost 150.00
        figures(data.path("merchandiseSale"), "qty", 71, "total", 460);
        // 460 - 150 = 310, and 310 / 460 = 67.39%.
        figures(data.path("merchandiseProfit"), "total", 310, "marginProfitPercent", 67.39);
        figures(data.path("merchandiseTicketAvg"), "qty", 7, "total", 65.43);

        JsonNode customers = data.path("saleCustomerGraph");
        assertEquals(2, customers.size());
        // Registered customers: 1990 over 3 sales gives 663.33 each; the unregistered 260 over 2
        // sales gives 130.
        figures(customers.get(0), "qty_registered", 3, "total_registered", 1990, "avg_registered", 663.33);
        figures(customers.get(1), "qty_unregistered", 2, "total_unregistered", 260, "avg_unregistered", 130);
        // Panels left out of dash are absent from data, not sent as zeros.
        assertTrue(data.path("billsPay").isMissingNode() && data.path("fuelGraphs").isMissingNode());
    }

    @Test
    void topCustomerSellerAndFuelGraphs() throws Exception {
        JsonNode data = dashboard(PERIOD + "&dash=SALE_TOP_CUSTOMER_GRAPH,SELLERS_GRAPHS,FUEL_GRAPHS");

        // each item of a customer's coupon once; the coupon without a customer only under the label
        Map<String, JsonNode> top = byName(data.path("saleTopCustomerGraph"), "name");
        // The array size is checked rather than the map's, as byName would fold rows that share a
        // name.
        assertEquals(5, data.path("saleTopCustomerGraph").size());
        figures(top.get("Ana Cliente"), "code", 1, "qty", 111, "total", 730);
        figures(top.get("Bruno Cliente"), "code", 2, "qty", 204, "total", 1260);
        figures(top.get("Consumidor Final"), "code", 3, "qty", 50, "total", 260);
        figures(top.get("Fabio Representante"), "code", 4, "qty", 526, "total", 3130);
        figures(top.get("Sem vendedor definido"), "code", 5, "qty", 60, "total", 350);

        Map<String, JsonNode> sellers = byName(data.path("sellersGraphs"), "name");
        assertEquals(4, sellers.size());
        // salePercent counts sales, not money: 3 + 2 + 2 + 2 = 9 sales, so 3 / 9 = 33.33% and 2 /
        // 9 = 22.22%.
        figures(sellers.get("Diego Vendedor"), "qty", 131, "total", 810, "qtySale", 3, "salePercent", 33.33);
        figures(sellers.get("Eva Vendedora"), "qty", 214, "total", 1310, "qtySale", 2, "salePercent", 22.22);
        figures(sellers.get("Sem vendedor definido"), "qty", 80, "total", 480, "qtySale", 2, "salePercent", 22.22);
        figures(sellers.get("Fabio Representante"), "qty", 526, "total", 3130, "qtySale", 2, "salePercent", 22.22);

        // arla is no fuel line but counts in the 400 l base of the percentages
        Map<String, JsonNode> fuels = byName(data.path("fuelGraphs"), "description");
        assertEquals(2, fuels.size());
        // 300 / 400 = 75% and 80 / 400 = 20%; the 20 l of arla are part of the base without a row
        // of their own, so the shares add up to 95.
        figures(fuels.get("Gasolina Comum"), "qty", 300, "total", 1840, "salePercent", 75);
        figures(fuels.get("Diesel S10"), "qty", 80, "total", 480, "salePercent", 20);
    }

    /**
     * With no cost, the whole 280.00 is profit and the margin is 100%. With no sale, the profit is
     * the negative cost, and margin and profit per litre come out 0 rather than a division by
     * zero.
     */
    @Test
    void profitMarginWithoutCostOrWithoutSales() throws Exception {
        // 01-03 to 09-03: shop and arla sold 280.00, no cost posted
        figures(dashboard("dtaInicial=01-03-2024&dtaFinal=09-03-2024&dash=MERCHANDISE_PROFIT").path("merchandiseProfit"),
                "total", 280, "marginProfitPercent", 100);
        // 21-03 to 31-03: 999.00 of fuel cost, no sale
        figures(dashboard("dtaInicial=21-03-2024&dtaFinal=31-03-2024&dash=FUEL_PROFIT").path("fuelProfit"),
                "total", -999, "marginProfitPercent", 0, "profitPerLiter", 0);
    }

    @Test
    void storeDatabaseWithoutTheArlaColumn() throws Exception {
        login("gestor", "segredo");
        // Built the same way as the other helpers build it: gx_test_, the store key, then the
        // process id.
        String database = "gx_test_" + store() + "_" + ProcessHandle.current().pid();
        run(database, "ALTER TABLE tab_almoxarifado RENAME COLUMN ind_arla TO ind_arla_old");
        try {
            // no tank is an arla tank then: the 20 l / 80.00 of arla count as fuel
            figures(dashboard(PERIOD + "&dash=FUEL_SALE").path("fuelSale"), "qty", 900, "total", 5400);
        } finally {
            // Runs even when the assertion fails, so the later tests find the column under its own
            // name again.
            run(database, "ALTER TABLE tab_almoxarifado RENAME COLUMN ind_arla_old TO ind_arla");
        }
    }

    @Test
    void billsAndCashierStatus() throws Exception {
        JsonNode data = dashboard(PERIOD + "&dash=BILLS_RECEIVE,BILLS_PAY,STATUS_CASHIER_RETAIL");

        figures(data.path("billsReceive"), "qty", 2, "total", 350.5);
        figures(data.path("billsPay"), "qty", 3, "total", 700.25);
        JsonNode status = data.path("statusCashierRetail");
        figures(status, "qtyCashierOpen", 2, "qtyCashierNoConferenced", 1);
        // Each avg is total over qty: 70 / 2 = 35, 30 / 2 = 15 and 15 / 1 = 15.
        figures(status.path("cancellations"), "qty", 2, "total", 70, "avg", 35);
        figures(status.path("loss"), "qty", 2, "total", 30, "avg", 15);
        figures(status.path("remains"), "qty", 1, "total", 15, "avg", 15);
    }

    @Test
    void lossAndRemainsAgainstTankCapacityAndStock() throws Exception {
        JsonNode data = dashboard(PERIOD + "&dash=FUEL_LOSS,FUEL_REMAINS,MERCHANDISE_LOSS,MERCHANDISE_REMAINS");

        // active non-arla tanks hold 45000 l; shop and arla stock up to today is 526
        figures(data.path("fuelLoss"), "qty", 90, "total", 549, "marginLossPercent", 0.2);
        // Fuel shares are litres over the 45000 l of capacity: 90 / 45000 = 0.20%, and 30 / 45000
        // = 0.0667%, which is sent as 0.07.
        figures(data.path("fuelRemains"), "qty", 30, "total", 180, "marginRemainsPercent", 0.07);
        // Shop shares are over the 526 units of stock: 10 / 526 = 1.90% and 2 / 526 = 0.38%.
        figures(data.path("merchandiseLoss"), "qty", 10, "total", 110, "marginLossPercent", 1.9);
        figures(data.path("merchandiseRemains"), "qty", 2, "total", 40, "marginRemainsPercent", 0.38);
    }

    @Test
    void projectionsUseLastYearsMonthOrElseThePreviousMonth() throws Exception {
        // hitTargetPercent is sales over projection: 380 / 620 = 61.29% for fuel. For the shop, 2
        // a day times March's 31 days gives 62, and 45 / 62 = 72.58%.
        JsonNode data = dashboard(PERIOD + "&dash=PROJECTION_FUEL_SALE_GRAPH,PROJECTION_MERCHANDISE_SALE_GRAPH");

        // fuel: March 2023 sold 620 l, 20 a day, 620 for March 2024
        figures(data.path("projectionFuelSaleGraph"), "qty", 380, "total", 2320, "qtyProjection", 620, "hitTargetPercent", 61.29);
        // shop: nothing in March 2023, so February 2024: 70 / 29 days truncated to 2 a day
        figures(data.path("projectionMerchandiseSaleGraph"), "qty", 45, "total", 280, "qtyProjection", 62, "hitTargetPercent", 72.58);
    }

    @Test
    void companyIdLimitsThePanelsToThatCompany() throws Exception {
        // companyId narrows every requested panel, so fuel sale falls from 880 l to 650 l.
        // Remains, which this company has none of, come back as qty and total 0 rather than being
        // left out.
        JsonNode data = dashboard(PERIOD + "&companyId=10&dash=FUEL_SALE,BILLS_PAY,STATUS_CASHIER_RETAIL,FUEL_LOSS");

        figures(data.path("fuelSale"), "qty", 650, "total", 3900);
        figures(data.path("billsPay"), "qty", 2, "total", 620.25);
        figures(data.path("statusCashierRetail"), "qtyCashierOpen", 1, "qtyCashierNoConferenced", 1);
        figures(data.path("statusCashierRetail").path("cancellations"), "qty", 1, "total", 25);
        figures(data.path("statusCashierRetail").path("loss"), "qty", 1, "total", 20, "avg", 20);
        figures(data.path("statusCashierRetail").path("remains"), "qty", 0, "total", 0);
        figures(data.path("fuelLoss"), "qty", 45, "total", 270, "marginLossPercent", 0.18);
    }

    @Test
    void missingOrBadDatesAnswer400AndUserWithoutAccessAnswers403() throws Exception {
        // Without dtaFinal the request is refused with 400.
        assertEquals(400, get(PATH, "dtaInicial=01-03-2024&dash=BILLS_PAY").path("status").asInt());
        // 2024-03-01 is not in dd-MM-yyyy form, so this also gives 400.
        assertEquals(400, get(PATH, "dtaInicial=2024-03-01&dtaFinal=15-03-2024&dash=BILLS_PAY").path("status").asInt());
        // A user without the access rows gets 403, not empty panels.
        assertEquals(403, send(login("caixa", "caixa"), "GET", PATH, PERIOD + "&dash=BILLS_PAY", null).path("status").asInt());
    }
}
