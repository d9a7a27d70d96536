/*
 * Calls the bill, cash and point-of-sale routes for the store that store() names and checks their
 * JSON against figures worked out from the bills-cash.sql rows. Bill due dates come from day(),
 * relative to today, so the due-date buckets hold on whatever day the suite runs, while the cash
 * and POS rows sit on fixed days. Each answer carries a status and a data node. find() picks an
 * array element by a numeric field and assertFigures() compares decimal fields by value. The last
 * test covers the refusals: 403 for the caixa login and 422 for rejected filters.
 */
package br.com.garvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

/**
 * Bills payable and receivable, their totals and summary, and the cash routes of the points of
 * sale, on the rows of data/bills-cash.sql (bills due relative to today).
 */
class BillsCashTest extends ServiceTest {

    /**
     * The store CNPJ under test; data() names the SQL rows this class runs on.
     */
    @Override
    protected String store() {
        return "70000000000170";
    }

    @Override
    protected String data() {
        return "bills-cash.sql";
    }

    /**
     * Today shifted by offset days, in the dd-MM-yyyy text the date filters take: day(0) is today
     * and day(-5) is five days back.
     */
    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /**
     * Linear scan for the first element whose field, read as a long, equals value. A missing field
     * reads as 0, so value 0 also matches an element with no such field. When nothing matches, the
     * test fails with the whole array in the message.
     */
    private static JsonNode find(JsonNode array, String field, long value) {
        for (JsonNode node : array) {
            if (node.path(field).asLong() == value) {
                return node;
            }
        }
        throw new AssertionError("no " + field + "=" + value + " in " + array);
    }

    /**
     * The arguments alternate a field name and its expected decimal text. compareTo ignores scale,
     * so "150.1" matches 150.10 from the JSON. A missing field reads as BigDecimal zero, and an
     * odd count of arguments throws at the last name.
     */
    private static void assertFigures(JsonNode node, String... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            assertEquals(0, new BigDecimal(fieldValues[i + 1]).compareTo(node.path(fieldValues[i]).decimalValue()), fieldValues[i] + " of " + node);
        }
    }

    @Test
    void billTotalSplitsActivePayablesIntoDueTodayOverdueAndToCome() throws Exception {
        // grandTotal is the sum of the three buckets: 200 + 150.1 + 375.25 = 725.35.
        JsonNode all = get("/api/v1/garvitix/bill/total", "typeTitle=PAGAR&typeDate=VENCIMENTO");
        assertEquals(200, all.path("status").asInt());
        assertFigures(all.path("data"), "dueDateTodayTotal", "200", "overdueTotal", "150.1", "overcameTotal", "375.25", "grandTotal", "725.35");
        // Without typeDate the buckets go by due date, as with VENCIMENTO.
        assertEquals(all, get("/api/v1/garvitix/bill/total", "typeTitle=PAGAR"));

        // For supplier 10 alone the sum is 200 + 100 + 300.25 = 600.25. So the other suppliers
        // hold 50.1 overdue, 75 to come and nothing due today.
        JsonNode supplier = get("/api/v1/garvitix/bill/total", "typeTitle=PAGAR&typeDate=VENCIMENTO&personId=10");
        assertFigures(supplier.path("data"), "dueDateTodayTotal", "200", "overdueTotal", "100", "overcameTotal", "300.25", "grandTotal", "600.25");
    }

    @Test
    void billPayablePagesOverdueBillsAndFiltersADueRangeByCompany() throws Exception {
        // Pages count from 0. Two overdue bills at one a page make two pages; page 0 points on to
        // page 1 and has no previous page.
        JsonNode overdue = get("/api/v1/garvitix/bill/payable", "dueDateType=VENCIDO&limit=1").path("data");
        assertEquals(2, overdue.path("totalElements").asInt());
        assertEquals(2, overdue.path("totalPages").asInt());
        assertEquals(1, overdue.path("nextPage").asInt());
        assertTrue(overdue.path("prevPage").isNull());
        // P-101, due five days ago, is all of supplier 10's 100 overdue from the totals test.
        JsonNode first = overdue.at("/data/0");
        assertEquals("P-101", first.path("document").asText());
        assertEquals("Distribuidora Alfa", first.at("/customer/name").asText());
        assertEquals(10, first.at("/customer/id").asInt());
        assertEquals(LocalDate.now().minusDays(5).toString(), first.path("dueDate").asText());
        assertFigures(first, "total", "100");

        // The range includes its start, so P-101, due exactly day(-5), is in it. With P-103 the
        // company's payables sum to 300, which the summary test expects for company 1.
        JsonNode range = get("/api/v1/garvitix/bill/payable", "initialDueDate=" + day(-5) + "&finalDueDate=" + day(10) + "&companyId=1").path("data");
        assertEquals(2, range.path("totalElements").asInt());
        assertEquals("P-101", range.at("/data/0/document").asText());
        assertEquals("P-103", range.at("/data/1/document").asText());
        assertFigures(range.at("/data/1"), "total", "200");
        // A single date is no range: dueDateType decides.
        assertEquals(2, get("/api/v1/garvitix/bill/payable", "finalDueDate=" + day(10) + "&dueDateType=VENCIDO").at("/data/totalElements").asInt());
    }

    @Test
    void billReceivableListsActiveBillsOfTheDueRangeInTheAskedOrder() throws Exception {
        // Three receivables fall in this range; orderBy=total puts R-201, at 120, last.
        JsonNode range = get("/api/v1/garvitix/bill/receivable", "initialDueDate=" + day(-3) + "&finalDueDate=" + day(30) + "&orderBy=total").path("data");
        assertEquals(3, range.path("totalElements").asInt());
        assertEquals("R-203", range.at("/data/0/document").asText());
        assertEquals("R-202", range.at("/data/1/document").asText());
        assertEquals("R-201", range.at("/data/2/document").asText());
        assertEquals("Cliente Delta", range.at("/data/0/customer/name").asText());
        assertFigures(range.at("/data/2"), "total", "120");

        // The payable route answers 422 with no filter, but this route answers with only
        // customerId set.
        JsonNode customer = get("/api/v1/garvitix/bill/receivable", "customerId=12").path("data");
        assertEquals(1, customer.path("totalElements").asInt());
        assertEquals("R-201", customer.at("/data/0/document").asText());
    }

    @Test
    void billSummaryCountsAndSumsBothSidesOfTheDueRange() throws Exception {
        String range = "initialDueDate=" + day(-5) + "&finalDueDate=" + day(10);
        // Both sides use the same range. Company 1's payables, 2 bills for 300, match P-101 and
        // P-103 from the payable test.
        JsonNode all = get("/api/v1/garvitix/bill/summary", range).path("data");
        assertFigures(all.path("billsReceivable"), "qty", "2", "total", "200");
        assertFigures(all.path("billsPayable"), "qty", "4", "total", "650.35");

        JsonNode company = get("/api/v1/garvitix/bill/summary", range + "&companyId=1").path("data");
        assertFigures(company.path("billsReceivable"), "qty", "1", "total", "120");
        assertFigures(company.path("billsPayable"), "qty", "2", "total", "300");
    }

    @Test
    void cashFuelEmployerGivesEachShiftItsOwnSellerFigures() throws Exception {
        // Percents are each seller's share within the shift, to three decimals. In shift 1, seller
        // 20 has 1 of 5 attendances, which is 20, and 10 of the shift's 10 + 40 + 30 = 80 sold,
        // which is 12.5. totalFuelSale (424) is a separate figure from that 80.
        JsonNode shifts = get("/api/v1/garvitix/cash/fuel/employer", "initialDate=10-03-2024&finalDate=11-03-2024").path("data");
        assertEquals(2, shifts.size());

        JsonNode first = find(shifts, "shiftNumber", 1);
        assertFigures(first, "qtyAttendance", "5", "totalFuelSale", "424");
        assertEquals(3, first.path("employees").size());
        assertFigures(find(first.path("employees"), "id", 20), "qtyAttendance", "1", "qtyAttendancePercent", "20", "qtySale", "10", "qtySalePercent", "12.5");
        assertFigures(find(first.path("employees"), "id", 21), "qtyAttendance", "3", "qtyAttendancePercent", "60", "qtySale", "40", "qtySalePercent", "50");
        assertFigures(find(first.path("employees"), "id", 22), "qtyAttendance", "1", "qtyAttendancePercent", "20", "qtySale", "30", "qtySalePercent", "37.5");

        // Ana worked both shifts: the second shift carries her second-shift figures.
        JsonNode second = find(shifts, "shiftNumber", 2);
        assertFigures(second, "qtyAttendance", "3", "totalFuelSale", "150");
        assertEquals(2, second.path("employees").size());
        // 2 of 3 attendances and 20 of 30 sold both round to 66.667.
        assertFigures(find(second.path("employees"), "id", 20), "qtyAttendance", "2", "qtyAttendancePercent", "66.667", "qtySale", "20", "qtySalePercent", "66.667");
        // Sales with no seller come back as id 0 under a fixed name; find() with 0 would also
        // match a node without an id.
        JsonNode nobody = find(second.path("employees"), "id", 0);
        assertEquals("Sem vendedor definido", nobody.path("name").asText());
        assertFigures(nobody, "qtyAttendance", "1", "qtySale", "10", "qtySalePercent", "33.333");
    }

    @Test
    void cashFuelEmployerDetailSplitsEachSellerByFuel() throws Exception {
        // totalFuels is a seller's qtySale summed over fuels: 28 + 12 = 40 for seller 21. Its fuel
        // shares are 2 of 3 attendances and 28 of 40 sold. The sellers' totals equal their shift
        // sums above, e.g. seller 20's 10 + 20 = 30.
        JsonNode sellers = get("/api/v1/garvitix/cash/fuel/employer/detail", "initialDate=10-03-2024&finalDate=12-03-2024").path("data");
        assertEquals(4, sellers.size());
        JsonNode bruno = find(sellers, "id", 21);
        assertEquals("Bruno Frentista", bruno.path("name").asText());
        assertFigures(bruno, "totalFuels", "40");
        assertEquals(2, bruno.path("fuels").size());
        for (JsonNode fuel : bruno.path("fuels")) {
            if (fuel.path("description").asText().equals("Etanol")) {
                assertFigures(fuel, "qtyAttendance", "2", "qtyAttendancePercent", "66.667", "total", "112", "qtySale", "28", "qtySalePercent", "70");
            } else {
                assertEquals("Gasolina Comum", fuel.path("description").asText());
                assertFigures(fuel, "qtyAttendance", "1", "qtyAttendancePercent", "33.333", "total", "72", "qtySale", "12", "qtySalePercent", "30");
            }
        }
        assertFigures(find(sellers, "id", 20), "totalFuels", "30");
        assertFigures(find(sellers, "id", 22), "totalFuels", "30");
        assertFigures(find(sellers, "id", 0), "totalFuels", "10");

        // Without dates, the employee and shift filters alone give seller 20's second-shift 20,
        // spread over two fuels.
        JsonNode ana = get("/api/v1/garvitix/cash/fuel/employer/detail", "employeeId=20&shiftNumber=2").path("data");
        assertEquals(1, ana.size());
        assertFigures(ana.get(0), "id", "20", "totalFuels", "20");
        assertEquals(2, ana.get(0).path("fuels").size());
    }

    @Test
    void posPaymentSumsUncancelledCouponsByPaymentForm() throws Exception {
        // Rows come one per payment form in id order, each described as id and name joined by " -
        // ". Restricting to company 1 on one day, with equal initial and final dates, lowers forms
        // 1 and 2 and leaves form 3 at 100.
        JsonNode all = get("/api/v1/pos/payment", null).path("data");
        assertEquals(3, all.size());
        assertEquals("1 - Dinheiro", all.at("/0/description").asText());
        assertFigures(all.get(0), "id", "1", "total", "172");
        assertFigures(all.get(1), "id", "2", "total", "332");
        assertFigures(all.get(2), "id", "3", "total", "100");

        JsonNode day = get("/api/v1/pos/payment", "companyId=1&initialDate=10-03-2024&finalDate=10-03-2024").path("data");
        assertEquals(3, day.size());
        assertFigures(day.get(0), "total", "140");
        assertFigures(day.get(1), "total", "80");
        assertFigures(day.get(2), "total", "100");
    }

    @Test
    void posNoConferenceListsOpenClosingsByDate() throws Exception {
        // Rows come oldest date first, and a difference can be negative, as -5.5 here. Three rows
        // at two a page leave one row for page 1.
        JsonNode page = get("/api/v1/pos/no-conference", "companyId=1&limit=2").path("data");
        assertEquals(3, page.path("totalElements").asInt());
        assertEquals(2, page.path("totalPages").asInt());
        assertEquals(1, page.path("nextPage").asInt());
        assertEquals("2024-03-10", page.at("/data/0/date").asText());
        assertEquals(2, page.at("/data/0/shift").asInt());
        assertEquals("Caixa Pista", page.at("/data/0/posDescription").asText());
        assertEquals("Posto Centro", page.at("/data/0/company/name").asText());
        assertFigures(page.at("/data/0"), "totalDifference", "-5.5");
        assertEquals("2024-03-11", page.at("/data/1/date").asText());

        JsonNode last = get("/api/v1/pos/no-conference", "companyId=1&limit=2&page=1").path("data");
        // pageSize is the row count on this page, not the limit.
        assertEquals(1, last.path("pageSize").asInt());
        assertEquals(0, last.path("prevPage").asInt());
        assertEquals(0, last.at("/data/0/shift").asInt());

        // Point of sale 33 belongs to company 2, the Posto Rodovia that the POS list shows.
        JsonNode pos = get("/api/v1/pos/no-conference", "pdvId=33").path("data");
        assertEquals(1, pos.path("totalElements").asInt());
        assertEquals(2, pos.at("/data/0/company/id").asInt());
        assertFigures(pos.at("/data/0"), "totalDifference", "12");
    }

    @Test
    void posListGivesActivePointsOfSaleByCompanyWithoutAccessRow() throws Exception {
        // This list needs no access row: caixa, refused on the other routes, gets 200 here, and
        // companyId=2 narrows it to one point of sale.
        JsonNode all = get("/api/v1/pos", null).path("data");
        assertEquals(3, all.size());
        assertEquals("Caixa Loja", all.at("/0/description").asText());
        assertEquals("Caixa Pista", all.at("/1/description").asText());
        assertEquals(33, all.at("/2/id").asInt());
        assertEquals("Posto Rodovia", all.at("/2/company/name").asText());

        JsonNode company = send(login("caixa", "caixa"), "GET", "/api/v1/pos", "companyId=2", null);
        assertEquals(200, company.path("status").asInt());
        assertEquals(1, company.path("data").size());
    }

    @Test
    void routesAnswer403WithoutAccessRowAnd422OnRejectedFilters() throws Exception {
        // Each route refuses caixa with 403 whatever the filters.
        String caixa = login("caixa", "caixa");
        for (String path : new String[] {"/api/v1/garvitix/bill/total", "/api/v1/garvitix/bill/summary", "/api/v1/garvitix/bill/payable",
                "/api/v1/garvitix/bill/receivable", "/api/v1/garvitix/cash/fuel/employer", "/api/v1/garvitix/cash/fuel/employer/detail",
                "/api/v1/pos/payment", "/api/v1/pos/no-conference"}) {
            assertEquals(403, send(caixa, "GET", path, "typeTitle=PAGAR", null).path("status").asInt(), path);
        }

        // The 422 cases are two values where one is taken, the payable list with neither
        // dueDateType nor a full range, a range with only its start, and a non-numeric customerId.
        assertEquals(422, get("/api/v1/garvitix/bill/total", "typeTitle=PAGAR,RECEBER").path("status").asInt());
        assertEquals(422, get("/api/v1/garvitix/bill/payable", "dueDateType=VENCIDO,VENCER").path("status").asInt());
        assertEquals(422, get("/api/v1/garvitix/bill/payable", null).path("status").asInt());
        assertEquals(422, get("/api/v1/garvitix/bill/payable", "initialDueDate=" + day(-5)).path("status").asInt());
        assertEquals(422, get("/api/v1/garvitix/bill/summary", "initialDueDate=" + day(-5)).path("status").asInt());
        assertEquals(422, get("/api/v1/garvitix/bill/receivable", "customerId=12;13").path("status").asInt());
    }
}
