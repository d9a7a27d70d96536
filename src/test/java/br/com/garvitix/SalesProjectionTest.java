/*
 * Tests the sales report endpoints against rows from sales-projection.sql, whose dates are
 * relative to T, the day the class loads. Query dates go out as dd-MM-yyyy through day and format.
 * Results are checked field by field with assertNumbers within 0.005. Group and item trees are
 * flattened to text lines by groups, so a whole report compares as one list. It also checks that a
 * user without access rows gets 403 on every endpoint, and that missing or badly formatted dates
 * get 400.
 */
package br.com.garvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Month and fuel projections, fuel summaries, payment forms and product rankings, on the rows of
 * data/sales-projection.sql, whose dates hang on today (T).
 */
class SalesProjectionTest extends ServiceTest {

    /**
     * T is fixed once at class load, and every date constant below derives from it.
     */
    private static final LocalDate T = LocalDate.now();
    private static final LocalDate MONTH = T.withDayOfMonth(1);
    private static final LocalDate LAST_MONTH = MONTH.minusMonths(1);
    /**
     * Covers T-2 through T inclusive, for companies 10 and 11.
     */
    private static final String LAST_3_DAYS = "companyId=10,11&initialDate=" + day(2) + "&finalDate=" + day(0);
    private static final String T_5_TO_T_4 = "companyId=10,11&initialDate=" + day(5) + "&finalDate=" + day(4);

    @Override
    protected String store() {
        return "50000000000150";
    }

    @Override
    protected String data() {
        return "sales-projection.sql";
    }

    private static String day(int daysAgo) {
        return format(T.minusDays(daysAgo));
    }

    private static String format(LocalDate date) {
        // Requests use day-month-year with zero-padded day and month. Replies carry ISO dates
        // instead, as the date check in the fuel projection test shows.
        return date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    private static String weekday(int daysAgo) {
        // The API's weekday field is compared with these English short names, such as Mon or Tue.
        return T.minusDays(daysAgo).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
    }

    /**
     * Returns the first matching element. When nothing matches, the AssertionError prints the
     * whole list.
     */
    private static JsonNode row(JsonNode list, String field, String value) {
        for (JsonNode node : list) {
            if (node.path(field).asText().equals(value)) {
                return node;
            }
        }
        throw new AssertionError("no row with " + field + " = " + value + " in " + list);
    }

    private static void assertNumbers(JsonNode node, String fields, double... expected) {
        // Names are split on bare commas, so they must contain no spaces. expected needs at least
        // as many values as there are names, or the loop runs past its end.
        String[] names = fields.split(",");
        for (int i = 0; i < names.length; i++) {
            // A missing field reads as 0.0, so a zero expectation also passes when the field is
            // absent.
            assertEquals(expected[i], node.path(names[i]).asDouble(), 0.005, names[i] + " of " + node);
        }
    }

    /** Description, quantity and amount of each group, then of each of its items. */
    private static List<String> groups(JsonNode data) {
        List<String> lines = new ArrayList<>();
        for (JsonNode group : data) {
            // stripTrailingZeros turns 131.10 into 131.1 and 95.00 into 95. toPlainString keeps
            // 100 from printing as 1E+2, which stripTrailingZeros alone would give.
            lines.add(group.path("description").asText() + " " + group.path("qty").decimalValue().stripTrailingZeros().toPlainString()
                    + " " + group.path("amount").decimalValue().stripTrailingZeros().toPlainString());
            for (JsonNode item : group.path("items")) {
                lines.add("  " + item.path("id").asText() + " " + item.path("description").asText() + " "
                        + item.path("qty").decimalValue().stripTrailingZeros().toPlainString() + " "
                        + item.path("amount").decimalValue().stripTrailingZeros().toPlainString());
            }
        }
        return lines;
    }

    @Test
    void productsProjectionTakesThisMonthAYearAgoOrElseLastMonth() throws Exception {
        int days = T.lengthOfMonth();
        JsonNode leste = get("/api/v1/sale/products-projection/detail", "companyId=12").path("data");
        // The expected daily average is 900 over the days of this month, rounded to cents. In a
        // 30-day month, 90000.0 / 30 = 3000 rounds to 3000, giving 30.0; in a 31-day month, 2903.2
        // rounds to 2903, giving 29.03.
        assertNumbers(leste, "currentSaleProjection,avgDailyTotal", 900, Math.round(90000.0 / days) / 100.0);
        assertEquals(2, leste.path("items").size());
        assertNumbers(row(leste.path("items"), "description", "REFRIGERANTES"), "qtySale,qtyStock,total", 35, 0, 100);
        assertNumbers(row(leste.path("items"), "description", "OLEOS"), "qtySale,qtyStock,total", 2, 0, 50);

        JsonNode oeste = get("/api/v1/sale/products-projection/detail", "companyId=13").path("data");
        assertNumbers(oeste, "currentSaleProjection,avgDailyTotal", 100, Math.round(10000.0 / days) / 100.0);
        assertEquals(1, oeste.path("items").size());
        assertNumbers(row(oeste.path("items"), "description", "OLEOS"), "qtySale,total", 1, 25);
    }

    @Test
    void productsProjectionWeeklyRunsBothPeriodsByWeekOfMonth() throws Exception {
        // The current period is this month from its first to its last day, and the previous period
        // is all of last month.
        JsonNode reply = get("/api/v1/sale/products-projection/weekly", "companyId=12&initialDate=" + format(MONTH)
                + "&finalDate=" + format(MONTH.plusMonths(1).minusDays(1)) + "&initialDatePrevious=" + format(LAST_MONTH)
                + "&finalDatePrevious=" + format(MONTH.minusDays(1)));

        JsonNode data = reply.path("data");
        // Weeks come back in order, numbered 1 to 3.
        assertEquals(3, data.size());
        for (int week = 1; week <= 3; week++) {
            assertEquals(week, data.get(week - 1).path("week").asInt());
        }
        assertNumbers(data.get(0), "totalCurrentPerWeek,totalPreviousPerWeek", 100, 80);
        assertNumbers(data.get(1), "totalCurrentPerWeek,totalPreviousPerWeek", 150, 80);
        assertNumbers(data.get(2), "totalCurrentPerWeek,totalPreviousPerWeek", 150, 110);
    }

    @Test
    void fuelProjectionRunsDailySalesAgainstTheFortyDayAverage() throws Exception {
        JsonNode data = get("/api/v1/sale/fuel-projection", LAST_3_DAYS).path("data");

        // 40 days before: 800 l and 4,800.00 of fuel, so 20 l and 120.00 a day
        assertEquals(3, data.size());
        for (int i = 0; i < 3; i++) {
            // Dates come back oldest first, in ISO form.
            assertEquals(T.minusDays(2 - i).toString(), data.get(i).path("date").asText());
        }
        String fields = "qty,projectionQtyPerDay,total,projectionTotalPerDay";
        // The projection grows by the daily average each day: 20 × 1, 20 × 2 and 20 × 3 litres,
        // and 120 × 1, 120 × 2 and 120 × 3 in money. qty and total are that day's actual sales.
        assertNumbers(data.get(0), fields, 220, 20, 1342, 120);
        assertNumbers(data.get(1), fields, 220, 40, 1342, 240);
        assertNumbers(data.get(2), fields, 260, 60, 1590, 360);
    }

    @Test
    void fuelProjectionDetailAveragesTheFortyDaysBeforeThePeriodAndListsTheFuels() throws Exception {
        JsonNode data = get("/api/v1/sale/fuel-projection-detail", LAST_3_DAYS).path("data");

        // T-42 .. T-3, none of the period's sales: 800 l and 4,800.00 over 40 days, three days projected
        assertNumbers(data, "avgDailyQty,avgDailyTotal,projectionQtyPeriod,projectionTotalPeriod", 20, 120, 60, 360);
        JsonNode fuels = data.path("fuels");
        List<String> names = new ArrayList<>();
        fuels.forEach(fuel -> names.add(fuel.path("id").asText() + " " + fuel.path("name").asText()));
        assertEquals(List.of("1 ARLA 32", "2 DIESEL S10", "3 GASOLINA COMUM"), names);
        assertNumbers(fuels.get(0), "qty,total", 10, 40);
        assertNumbers(fuels.get(1), "qty,total", 50, 310);
        assertNumbers(fuels.get(2), "qty,total", 200, 1240);
    }

    @Test
    void fuelSalesByWeekdayOfTheCompanyWithTheCnpj() throws Exception {
        // Here companyId carries the CNPJ instead of a numeric id.
        JsonNode data = get("/api/v1/garvitix/sale/fuel-projection-weekly",
                "companyId=50000000000150&initialDate=" + day(5) + "&finalDate=" + day(0)).path("data");

        assertEquals(5, data.size());
        List<String> rows = new ArrayList<>();
        data.forEach(node -> rows.add(node.path("fuelType").asText() + " " + node.path("weekday").asText() + " "
                + node.path("litersSold").asDouble() + " " + node.path("grossRevenue").asDouble()));
        // The first two rows are checked in order. The three gasoline rows are compared as a set,
        // so their order is left open.
        assertEquals(List.of("ARLA 32 " + weekday(2) + " 10.0 40.0", "DIESEL S10 " + weekday(2) + " 50.0 310.0"), rows.subList(0, 2));
        List<String> gasoline = List.of("GASOLINA COMUM " + weekday(5) + " 100.0 600.0", "GASOLINA COMUM " + weekday(2) + " 100.0 620.0",
                "GASOLINA COMUM " + weekday(0) + " 40.0 248.0");
        assertEquals(new HashSet<>(gasoline), new HashSet<>(rows.subList(2, 5)));
    }

    @Test
    void fuelSummaryPerCompanyAndFuelLeavesArlaOutAndComparesAnEarlierPeriod() throws Exception {
        JsonNode data = get("/api/v1/garvitix/sale/fuel-projection-summary", LAST_3_DAYS).path("data");

        assertEquals(3, data.size());
        // Worked for diesel: avgPrice is 310 / 50 = 6.2, avgCostPrice is 260 / 50 = 5.2,
        // grossProfit is 310 − 260 = 50, profitPerLiter is 50 / 50 = 1, and profitMargin is 50 /
        // 310 ≈ 16.129%. salesPercentage is each revenue over 310 + 868 + 372 = 1550, which gives
        // 20, 56 and 24.
        String fields = "litersSold,grossRevenue,totalCost,avgPrice,avgCostPrice,grossProfit,profitPerLiter,profitMargin,salesPercentage,previousGrossRevenue";
        JsonNode diesel = data.get(0);
        assertEquals("Posto Norte Ltda DIESEL S10 50000000000150", diesel.path("companyName").asText() + " "
                + diesel.path("fuelType").asText() + " " + diesel.path("companyCnpj").asText());
        // no sale a year ago nor in T-5 .. T-3
        assertNumbers(diesel, fields, 50, 310, 260, 6.2, 5.2, 50, 1, 16.129, 20, 0);
        // no sale a year ago: T-5 .. T-3 gives 600.00
        JsonNode norte = data.get(1);
        assertEquals("Posto Norte Ltda GASOLINA COMUM", norte.path("companyName").asText() + " " + norte.path("fuelType").asText());
        assertNumbers(norte, fields, 140, 868, 714, 6.2, 5.1, 154, 1.1, 17.742, 56, 600);
        // a year ago: 300.00
        JsonNode sul = data.get(2);
        assertEquals("Posto Sul Ltda GASOLINA COMUM", sul.path("companyName").asText() + " " + sul.path("fuelType").asText());
        assertNumbers(sul, fields, 60, 372, 306, 6.2, 5.1, 66, 1.1, 17.742, 24, 300);
    }

    @Test
    void paymentFormsOfTheCompanysClosingsKeepCreditAndDebitOfOneCardCompanyApart() throws Exception {
        JsonNode data = get("/api/v1/garvitix/sale/payment", "companyId=10&initialDate=" + day(2) + "&finalDate=" + day(0)).path("data");

        List<String> rows = new ArrayList<>();
        data.forEach(node -> rows.add(node.path("description").asText() + " " + node.path("qty").asLong() + " " + node.path("amount").asDouble()));
        // Rows are ordered by amount, descending. The two VISA rows of 400.00 and 300.00 stay
        // separate, and CTF is listed with zero count and amount.
        assertEquals(List.of("NOTA A PRAZO 2 500.0", "CARTAO - VISA 2 400.0", "CARTAO - VISA 2 300.0", "CHEQUE A VISTA 2 200.0",
                "CHEQUE PRÉ-DATADO 1 120.0", "CARTAO - MASTER 1 80.0", "CARTA FRETE 1 70.0", "VALE MOTORISTA 2 60.0",
                "VALE HAVER ENTRADA 1 40.0", "CTF 0 0.0"), rows);

        JsonNode top = get("/api/v1/garvitix/sale/payment", "maxResults=2&initialDate=" + day(2) + "&finalDate=" + day(0)).path("data");
        // without a company, company 11's VISA debit slip of 999.00 joins company 10's 300.00
        assertEquals(2, top.size());
        // The top row is the 300.00 and the 999.00 merged: 2 + 1 slips and 1299.00. maxResults=2
        // then keeps two rows.
        assertEquals("CARTAO - VISA 3 1299.0", top.get(0).path("description").asText() + " " + top.get(0).path("qty").asLong()
                + " " + top.get(0).path("amount").asDouble());
    }

    @Test
    void salesPerProductGroupFromInvoicesAndClosedPosSales() throws Exception {
        JsonNode data = get("/api/v1/garvitix/sale/product", T_5_TO_T_4).path("data");

        // fuel from the tanks, the open closing, the transfer and the cancelled invoice stay out
        assertEquals(List.of("BEBIDAS 52 131.1", "  201 AGUA MINERAL 42 81.1", "  200 REFRIGERANTE LATA 10 50",
                "LUBRIFICANTES 3 95", "  300 OLEO 5W30 3 95"), groups(data));
    }

    @Test
    void unsoldProductsHaveStockAndNoPosSaleInThirtyDays() throws Exception {
        // An empty query string sends no filters at all.
        JsonNode data = get("/api/v1/garvitix/unsold/product-thirty-days", "").path("data");

        // AGUA MINERAL sold at company 10 on an invoice only; PALHETA 40 days ago; no stock left of
        // FILTRO DE AR; ADITIVO inactive
        assertEquals(List.of("BEBIDAS 62 110", "  201 AGUA MINERAL 38 38", "  200 REFRIGERANTE LATA 24 72",
                "LUBRIFICANTES 4 80", "  302 PALHETA 4 80"), groups(data));
    }

    @Test
    void rankingKeepsTheTopItemsOfEachGroupAndSumsThemOnly() throws Exception {
        JsonNode data = get("/api/v1/garvitix/sale/ranking", T_5_TO_T_4 + "&ranking=1").path("data");

        // a group's amount is the exact sum of its items' amounts
        assertEquals(List.of("BEBIDAS 42 81.1", "  201 AGUA MINERAL 42 81.1", "LUBRIFICANTES 3 95", "  300 OLEO 5W30 3 95"), groups(data));
    }

    @Test
    void userWithoutTheAccessRowsAnswers403() throws Exception {
        String token = login("caixa", "caixa");
        for (String path : List.of("/api/v1/sale/products-projection/detail", "/api/v1/sale/products-projection/weekly",
                "/api/v1/sale/fuel-projection", "/api/v1/sale/fuel-projection-detail", "/api/v1/garvitix/sale/fuel-projection-weekly",
                "/api/v1/garvitix/sale/fuel-projection-summary", "/api/v1/garvitix/sale/payment", "/api/v1/garvitix/sale/product",
                "/api/v1/garvitix/unsold/product-thirty-days", "/api/v1/garvitix/sale/ranking")) {
            // The path serves as the assertion message, which names the endpoint that did not
            // answer 403.
            assertEquals(403, send(token, "GET", path, LAST_3_DAYS, null).path("status").asInt(), path);
        }
    }

    @Test
    void missingOrInvalidDatesAnswer400() throws Exception {
        // The first case writes the initial date year first instead of dd-MM-yyyy. Each of the
        // other cases omits one of the two dates.
        assertEquals(400, get("/api/v1/sale/fuel-projection", "initialDate=2026-12-01&finalDate=" + day(0)).path("status").asInt());
        assertEquals(400, get("/api/v1/sale/fuel-projection-detail", "initialDate=" + day(2)).path("status").asInt());
        assertEquals(400, get("/api/v1/garvitix/sale/payment", "finalDate=" + day(0)).path("status").asInt());
        assertEquals(400, get("/api/v1/garvitix/sale/product", "initialDate=" + day(5)).path("status").asInt());
        assertEquals(400, get("/api/v1/garvitix/sale/ranking", "finalDate=" + day(4)).path("status").asInt());
    }
}
