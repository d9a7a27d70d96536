/*
 * Checks the product, fuel, tank, warehouse, group and stock endpoints of one store against
 * hand-worked figures from its seeded rows. Reads go through get, and writes through send with a
 * login token. After a write, a test reads the endpoint again and uses value to query the store's
 * test database directly, counting the price rows a change left. Prices are set for today or
 * scheduled for a later day, and a second change for the same day replaces the row instead of
 * adding one. assertFigures and assertTank compare with no tolerance, so the service's rounding to
 * two or three places is part of what is tested.
 */
package br.com.garvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/**
 * Products, fuel prices, tanks, tank loads, fuel types, warehouses, groups and stock position, on
 * the rows of data/product-stock.sql (figures worked out by hand in the comments).
 */
class ProductStockTest extends ServiceTest {

    private static final String FUEL = "/api/v1/product/fuel";
    private static final String PRODUCT = "/api/v1/garvitix/product";

    @Override
    protected String store() {
        // Key of the store whose test database value opens.
        return "80000000000180";
    }

    @Override
    protected String data() {
        return "product-stock.sql";
    }

    @Test
    void fuelPricesCostsMarginsAndPumpsPerCompany() throws Exception {
        JsonNode products = get(FUEL, "companyId=1").at("/data/products");
        assertEquals(2, products.size());

        // company 1 has no parameter 410: cost = entries 76000 / 15000 = 5.067
        JsonNode gas = find(products, p -> p.path("id").asLong() == 100);
        // Profit is sale minus cost, 5.79 - 5.067 = 0.723, and the margin is taken over cost:
        // 0.723 / 5.067 = 14.27%.
        assertFigures(gas, 5.79, 5.067, 0.723, 14.27);
        assertEquals(5.89, gas.path("creditPrice").asDouble());
        // Credit figures use the same cost: 5.89 - 5.067 = 0.823, and 0.823 / 5.067 = 16.24%.
        assertEquals(0.823, gas.path("creditProfitPerLiter").asDouble());
        assertEquals(16.24, gas.path("creditMarginProfit").asDouble());
        assertEquals("Posto Centro", gas.at("/company/name").asText());
        // The ids of the product's pumps, in reply order.
        assertEquals(List.of(1L, 2L), ids(gas.path("fuelpumps")));

        JsonNode ethanol = find(products, p -> p.path("id").asLong() == 101);
        // 3.99 - 3.0 = 0.99, and 0.99 / 3.0 = 33%.
        assertFigures(ethanol, 3.99, 3.0, 0.99, 33.0);
        // Without a credit price, its fields are JSON null, not absent and not zero.
        assertTrue(ethanol.path("creditPrice").isNull());
        assertTrue(ethanol.path("creditMarginProfit").isNull());
        assertEquals(List.of(3L), ids(ethanol.path("fuelpumps")));

        // company 2 takes its stored cost 5.2000
        JsonNode other = get(FUEL, "companyId=2&productId=100").at("/data/products");
        assertEquals(1, other.size());
        // 5.69 - 5.2 = 0.49, and 0.49 / 5.2 = 9.42%; the credit margin of 11.35% matches a credit
        // price of 5.79.
        assertFigures(other.get(0), 5.69, 5.2, 0.49, 9.42);
        assertEquals(11.35, other.get(0).path("creditMarginProfit").asDouble());
        assertEquals(List.of(4L), ids(other.get(0).path("fuelpumps")));

        // A company id that is not a number gives an empty product list, not an error status.
        assertEquals(0, get(FUEL, "companyId=abc").at("/data/products").size());
    }

    @Test
    void fuelPriceChangeUpdatesTheRowOfTheDayOrOfTheScheduledDay() throws Exception {
        // customer 10 has its own price for item 103 from today: the general row is still inserted
        String token = login("gestor", "segredo");
        // The body is built with Map.of, with company as a nested object holding the id.
        assertEquals(200, send(token, "POST", FUEL, null, Map.of("company", Map.of("id", 2), "id", 103, "salePrice", 6.19)).path("status").asInt());
        JsonNode fuel = get(FUEL, "companyId=2&productId=103").at("/data/products/0");
        // 6.19 - 5.5 = 0.69, and 0.69 / 5.5 = 12.55%; creditPrice stays null because this change
        // gave none.
        assertFigures(fuel, 6.19, 5.5, 0.69, 12.55);
        assertTrue(fuel.path("creditPrice").isNull());

        send(token, "POST", FUEL, null, Map.of("company", Map.of("id", 2), "id", 103, "salePrice", 6.29, "creditPrice", 6.39));
        fuel = get(FUEL, "companyId=2&productId=103").at("/data/products/0");
        assertEquals(6.29, fuel.path("salePrice").asDouble());
        assertEquals(6.39, fuel.path("creditPrice").asDouble());
        // A single general row for today after two changes shows the second change updated the
        // first; the row carries the name of the user who logged in.
        assertEquals("1 gestor", value("SELECT count(*) || ' ' || max(nom_usuario_inclusao) FROM tab_preco_venda WHERE cod_item = 103 AND dta_inicio = CURRENT_DATE AND cod_pessoa IS NULL"));
        // The customer's own row keeps 5.89 through both changes.
        assertEquals(5.89, ((Number) value("SELECT val_preco_venda_a FROM tab_preco_venda WHERE cod_item = 103 AND cod_pessoa = 10")).doubleValue());

        // A time seven days ahead in ISO form; the reply message names only the date.
        String day = LocalDate.now().plusDays(7) + "T08:30:00";
        JsonNode scheduled = send(token, "POST", FUEL, null, Map.of("company", Map.of("id", 2), "id", 103, "salePrice", 6.49, "priceScheduleDateTime", day));
        assertEquals("Preço de combustível agendado com sucesso para " + LocalDate.now().plusDays(7), scheduled.path("data").asText());
        send(token, "POST", FUEL, null, Map.of("company", Map.of("id", 2), "id", 103, "salePrice", 6.59, "priceScheduleDateTime", day));
        // Two schedules for the same day leave one row, holding the later price 6.59.
        assertEquals("1 6.5900", value("SELECT count(*) || ' ' || max(val_preco_venda_a) FROM tab_preco_venda WHERE cod_item = 103 AND dta_inicio = CURRENT_DATE + 7"));
        // A scheduled price leaves the current one, 6.29, in place.
        assertEquals(6.29, get(FUEL, "companyId=2&productId=103").at("/data/products/0/salePrice").asDouble());
    }

    @Test
    void fuelPriceChangeRejectsZeroPriceMissingCompanyAndPastSchedule() throws Exception {
        String token = login("gestor", "segredo");
        // A zero price, a body without company and a schedule in the past each give 400.
        assertEquals(400, send(token, "POST", FUEL, null, Map.of("company", Map.of("id", 2), "id", 103, "salePrice", 0)).path("status").asInt());
        assertEquals(400, send(token, "POST", FUEL, null, Map.of("id", 103, "salePrice", 6.0)).path("status").asInt());
        assertEquals(400, send(token, "POST", FUEL, null, Map.of("company", Map.of("id", 2), "id", 103, "salePrice", 6.0,
                "priceScheduleDateTime", LocalDate.now().minusDays(1) + "T10:00:00")).path("status").asInt());
    }

    @Test
    void productSearchPagesByNameFindsByEanAndLeavesOutTankFuels() throws Exception {
        // AGUA COM GAS, AGUA MINERAL (AGUA TONICA is inactive); page 1 of 1-row pages
        JsonNode page = get(PRODUCT, "companyId=1&term=agua&limit=1&page=1").path("data");
        // Pages are numbered from 0. Two matches in one-row pages make 2 pages, so page 1 is the
        // second and last, with prevPage 0 and nextPage null.
        assertEquals(2, page.path("totalElements").asInt());
        assertEquals(2, page.path("totalPages").asInt());
        assertEquals(1, page.path("pageSize").asInt());
        assertEquals(0, page.path("prevPage").asInt());
        assertTrue(page.path("nextPage").isNull());
        JsonNode water = page.at("/data/0");
        assertEquals("201", water.path("internalCode").asText());
        assertEquals(3.5, water.path("salePrice").asDouble());
        assertTrue(water.path("creditPrice").isNull());
        assertEquals(1.0, water.path("costPrice").asDouble());
        // The margin is taken over cost: (3.5 - 1.0) / 1.0 = 250%.
        assertEquals(250.0, water.path("marginPercentA").asDouble());
        assertEquals("Posto Centro", water.at("/company/name").asText());

        // oil: cost 1116 / 36 = 31.000
        JsonNode oil = get(PRODUCT, "companyId=1&term=7891234567895&searchmode=EAN").at("/data/data/0");
        assertEquals(200, oil.path("id").asLong());
        // Sale A of 45 and sale B of 48 against the cost of 31: 14 / 31 = 45.16% and 17 / 31 =
        // 54.84%.
        assertEquals(14.0, oil.path("profitValueA").asDouble());
        assertEquals(45.16, oil.path("marginPercentA").asDouble());
        assertEquals(17.0, oil.path("profitValueB").asDouble());
        assertEquals(54.84, oil.path("marginPercentB").asDouble());

        // Tank fuels are kept out of the product search, so gasolina finds nothing.
        assertEquals(0, get(PRODUCT, "companyId=1&term=gasolina").at("/data/totalElements").asInt());
        // companyId and term are both required; leaving out either gives 400.
        assertEquals(400, get(PRODUCT, "term=agua").path("status").asInt());
        assertEquals(400, get(PRODUCT, "companyId=1").path("status").asInt());
    }

    @Test
    void productPriceChangeUpdatesTheRowOfTheDayOrOfTheScheduledDay() throws Exception {
        String token = login("gestor", "segredo");
        // The reply is not checked here; the read that follows shows the change.
        send(token, "POST", PRODUCT, null, Map.of("company", Map.of("id", 1), "id", 202, "salePrice", 4.5));
        // searchmode=INTERNAL finds the product by its internal code, 202.
        assertEquals(4.5, get(PRODUCT, "companyId=1&term=202&searchmode=INTERNAL").at("/data/data/0/salePrice").asDouble());
        send(token, "POST", PRODUCT, null, Map.of("company", Map.of("id", 1), "id", 202, "salePrice", 4.6, "creditPrice", 4.8));
        JsonNode water = get(PRODUCT, "companyId=1&term=202&searchmode=INTERNAL").at("/data/data/0");
        assertEquals(4.6, water.path("salePrice").asDouble());
        assertEquals(4.8, water.path("creditPrice").asDouble());
        assertEquals("1 gestor", value("SELECT count(*) || ' ' || max(nom_usuario_inclusao) FROM tab_preco_venda WHERE cod_item = 202 AND dta_inicio = CURRENT_DATE"));

        String day = LocalDate.now().plusDays(10) + "T07:00:00";
        // Product schedules answer with their own message, naming only the date.
        assertEquals("Alteração agendada. Data: " + LocalDate.now().plusDays(10), send(token, "POST", PRODUCT, null,
                Map.of("company", Map.of("id", 1), "id", 202, "salePrice", 4.9, "priceScheduleDateTime", day)).path("data").asText());
        send(token, "POST", PRODUCT, null, Map.of("company", Map.of("id", 1), "id", 202, "salePrice", 4.95, "priceScheduleDateTime", day));
        // As with fuel, a second schedule for the same day replaces the first: one row, holding
        // 4.95.
        assertEquals("1 4.9500", value("SELECT count(*) || ' ' || max(val_preco_venda_a) FROM tab_preco_venda WHERE cod_item = 202 AND dta_inicio = CURRENT_DATE + 10"));

        // A negative credit price is refused with 400.
        assertEquals(400, send(token, "POST", PRODUCT, null, Map.of("company", Map.of("id", 1), "id", 202, "salePrice", 4.9, "creditPrice", -1)).path("status").asInt());
    }

    @Test
    void productPriceChangeNeedsMoreThanTheRightToReadPrices() throws Exception {
        String reader = login("leitor", "leitor");
        assertEquals(200, send(reader, "GET", PRODUCT, "companyId=1&term=agua", null).path("status").asInt());
        // This user may read prices but not change them; the count then shows no row was written
        // for today.
        assertEquals(403, send(reader, "POST", PRODUCT, null, Map.of("company", Map.of("id", 1), "id", 201, "salePrice", 3.75)).path("status").asInt());
        assertEquals(0L, value("SELECT count(*) FROM tab_preco_venda WHERE cod_item = 201 AND dta_inicio = CURRENT_DATE"));
    }

    @Test
    void tanksAddUpByNameWithUsePercentAndSupplyDays() throws Exception {
        // A null query asks for every tank.
        JsonNode tanks = get("/api/v1/tank", null).path("data");
        assertEquals(3, tanks.size());
        // 9000 + 8000 of 15000 + 20000; 10000 sold in 40 days: 17000 / 250 = 68 days
        JsonNode gas = find(tanks, t -> t.path("fuelName").asText().equals("TANQUE 1 GASOLINA"));
        // Tanks are summed by name: 9000 + 8000 = 17000 of 15000 + 20000 = 35000 is 48.57%. Supply
        // days are the available volume over the daily sale: 10000 / 40 = 250 a day, and 17000 /
        // 250 = 68.
        assertTank(gas, 17000, 35000, 48.57, 68);
        // 2500 of 10000; 1500 sold: 2500 / 37.5 = 66.7 days
        assertTank(find(tanks, t -> t.path("fuelName").asText().equals("TANQUE 2 ETANOL")), 2500, 10000, 25.0, 66);
        // The ethanol days show that 66.7 is cut to 66; an empty tank gives 0% and 0 days.
        assertTank(find(tanks, t -> t.path("fuelName").asText().equals("TANQUE 4 ADITIVADA")), 0, 15000, 0, 0);

        // search=1 narrows the list to 2 tanks, and gasoline then rests on a single tank: 9000 /
        // 15000 = 60%.
        JsonNode own = get("/api/v1/tank", "search=1").path("data");
        assertEquals(2, own.size());
        assertTank(find(own, t -> t.path("fuelName").asText().equals("TANQUE 1 GASOLINA")), 9000, 15000, 60.0, 60);
    }

    @Test
    void tankLoadsOfThePeriodWithInvoiceSupplierAndCost() throws Exception {
        // From 16 days ago to 4 days ago, in the dd-MM-yyyy form that day produces.
        String period = "initialDate=" + day(16) + "&finalDate=" + day(4);
        JsonNode loads = get("/api/v1/tank/load", period).path("data");
        assertEquals(3, loads.size());
        JsonNode first = loads.get(0);
        assertEquals("Posto Rodovia", first.at("/company/name").asText());
        assertEquals("Petro Norte", first.at("/supplier/name").asText());
        assertEquals(2001, first.path("invoiceId").asLong());
        assertEquals(3, first.path("tankId").asLong());
        assertEquals(LocalDate.now().minusDays(16).toString(), first.path("invoiceEmissionDate").asText());
        assertEquals(LocalDate.now().minusDays(15).toString(), first.path("invoiceEntryDate").asText());
        assertEquals(12000, first.path("qty").asDouble());
        assertEquals(5.1, first.path("costPrice").asDouble());
        // totalCost is qty times cost price: 12000 × 5.1 = 61200.
        assertEquals(61200, first.path("totalCost").asDouble());
        // The other two loads follow as invoices 1002 and 1003.
        assertEquals(List.of(1002L, 1003L), invoices(loads).subList(1, 3));

        // companyId=1 keeps just those two, dropping the first load, which belongs to another
        // company.
        assertEquals(List.of(1002L, 1003L), invoices(get("/api/v1/tank/load", period + "&companyId=1").path("data")));
        // A yyyy-MM-dd start date gives 400, and so does a missing finalDate on the next line.
        assertEquals(400, get("/api/v1/tank/load", "initialDate=2026-05-01&finalDate=" + day(4)).path("status").asInt());
        assertEquals(400, get("/api/v1/tank/load", "initialDate=" + day(16)).path("status").asInt());
    }

    @Test
    void fuelTypesAreTheItemsOfTanksByCodeOrName() throws Exception {
        JsonNode all = get("/api/v1/product/fuel/type", null).path("data");
        assertEquals(List.of(100L, 101L, 102L, 103L), ids(all));
        // Each name joins the code and the description with " - ".
        assertEquals("101 - ETANOL", all.get(1).path("name").asText());
        // search matches either the code or the name.
        assertEquals(List.of(101L), ids(get("/api/v1/product/fuel/type", "search=101").path("data")));
        assertEquals(List.of(101L), ids(get("/api/v1/product/fuel/type", "search=ETANOL").path("data")));
    }

    @Test
    void warehousesAreTheActiveOnesOfTheCompany() throws Exception {
        JsonNode stocks = get("/api/v1/garvitix/stock", "companyId=1").path("data");
        // Only the active warehouses of company 1, in the order the reply gives them.
        assertEquals(List.of(5L, 1L, 2L), ids(stocks));
        assertEquals("LOJA", stocks.get(0).path("description").asText());
        assertEquals(1, stocks.get(0).path("companyId").asLong());
    }

    @Test
    void groupsByDescription() throws Exception {
        JsonNode groups = get("/api/v1/garvitix/product/group", null).path("data");
        // Sorted by description, so BEBIDAS comes first.
        assertEquals(List.of(3L, 1L, 4L, 2L), ids(groups));
        assertEquals("BEBIDAS", groups.get(0).path("description").asText());
    }

    @Test
    void stockPositionPerGroupForTheUsersCompanies() throws Exception {
        // companies 1 and 2 (not 10); empty groups and items without stock are left out
        JsonNode groups = get("/api/v1/garvitix/stock/position", null).path("data");
        // Three groups sorted by description, with qty and amount given per group.
        assertEquals(3, groups.size());
        assertGroup(groups.get(0), "BEBIDAS", 44, 58.8, 2);
        assertGroup(groups.get(1), "COMBUSTIVEIS", 19500, 93900, 3);
        assertGroup(groups.get(2), "LUBRIFICANTES", 40, 1250, 2);
        JsonNode gas = find(groups.get(1).path("items"), i -> i.path("qty").asDouble() == 9000);
        assertEquals(100, gas.path("id").asLong());
        // 45600 / 9000 = 5.067 a litre, the same cost as the fuel price test's 76000 / 15000.
        assertEquals(45600, gas.path("amount").asDouble());

        // companyId, stock and productGroup narrow the result together: 30 units of oil at 930 is
        // 31 each, the cost the oil search showed.
        JsonNode shop = get("/api/v1/garvitix/stock/position", "companyId=1&stock=5&productGroup=2").path("data");
        assertEquals(1, shop.size());
        assertGroup(shop.get(0), "LUBRIFICANTES", 30, 930, 1);
        assertEquals("OLEO MOTOR 1L", shop.at("/0/items/0/description").asText());
        // The position leaves its working table, tmp_processamento, empty afterwards.
        assertEquals(0L, value("SELECT count(*) FROM tmp_processamento"));

        // no company is linked to this user
        JsonNode none = send(login("leitor", "leitor"), "GET", "/api/v1/garvitix/stock/position", null, null);
        // A user linked to no company gets status 200 and an empty list, not an error.
        assertEquals(200, none.path("status").asInt(), none.toString());
        assertEquals(0, none.path("data").size());
    }

    @Test
    void userWithoutTheAccessRowsGets403() throws Exception {
        String token = login("caixa", "caixa");
        Map<String, Object> price = Map.of("company", Map.of("id", 1), "id", 202, "salePrice", 4.0);
        // This user gets 403 from each of these reads and writes, including the tank load read
        // with a valid period.
        assertEquals(403, send(token, "GET", FUEL, null, null).path("status").asInt());
        assertEquals(403, send(token, "POST", FUEL, null, price).path("status").asInt());
        assertEquals(403, send(token, "GET", PRODUCT, "companyId=1&term=agua", null).path("status").asInt());
        assertEquals(403, send(token, "POST", PRODUCT, null, price).path("status").asInt());
        assertEquals(403, send(token, "GET", "/api/v1/tank", null, null).path("status").asInt());
        assertEquals(403, send(token, "GET", "/api/v1/tank/load", "initialDate=" + day(16) + "&finalDate=" + day(4), null).path("status").asInt());
        assertEquals(403, send(token, "GET", "/api/v1/garvitix/stock/position", null, null).path("status").asInt());
    }

    /**
     * Exact comparisons: the service must send these figures already rounded, as 14.27 rather than
     * 14.2688.
     */
    private static void assertFigures(JsonNode fuel, double sale, double cost, double profit, double margin) {
        assertEquals(sale, fuel.path("salePrice").asDouble());
        assertEquals(cost, fuel.path("costPrice").asDouble());
        assertEquals(profit, fuel.path("profitPerLiter").asDouble());
        assertEquals(margin, fuel.path("marginProfit").asDouble());
    }

    /**
     * The days are read with asLong, which cuts any fraction the reply may carry.
     */
    private static void assertTank(JsonNode tank, double available, double capacity, double percent, long days) {
        assertEquals(available, tank.path("volumeAvailable").asDouble());
        assertEquals(capacity, tank.path("volumeCapacity").asDouble());
        assertEquals(percent, tank.path("volumeUsedPercentage").asDouble());
        assertEquals(days, tank.path("estimatedSupplyDays").asLong());
    }

    private static void assertGroup(JsonNode group, String description, double qty, double amount, int items) {
        assertEquals(description, group.path("description").asText());
        // Sums of decimals compare within 1e-9.
        assertEquals(qty, group.path("qty").asDouble(), 1e-9);
        assertEquals(amount, group.path("amount").asDouble(), 1e-9);
        assertEquals(items, group.path("items").size());
    }

    /**
     * Returns the first row that matches; when none does, the test fails and the message shows the
     * whole array.
     */
    private static JsonNode find(JsonNode array, Predicate<JsonNode> test) {
        for (JsonNode node : array) {
            if (test.test(node)) {
                return node;
            }
        }
        throw new AssertionError("no such row in " + array);
    }

    private static List<Long> ids(JsonNode array) {
        // findValues gathers the id fields found anywhere under the array, in document order, and
        // Jackson converts them to a List of Long.
        return JSON.convertValue(array.findValues("id"), JSON.getTypeFactory().constructCollectionType(List.class, Long.class));
    }

    private static List<Long> invoices(JsonNode array) {
        return JSON.convertValue(array.findValues("invoiceId"), JSON.getTypeFactory().constructCollectionType(List.class, Long.class));
    }

    /**
     * The date daysAgo days before today, in the dd-MM-yyyy form the tank load query takes.
     */
    private static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /**
     * The first column of the first row of a query on this store's test database.
     */
    private Object value(String sql) throws Exception {
        // Opens a fresh connection on each call to the database named gx_test_, the store key and
        // the process id. count(*) comes back as a Long, which is why the tests compare with 0L.
        // The query must return a row, since next is called without checking.
        try (Connection connection = DriverManager.getConnection(PG + "gx_test_" + store() + "_" + ProcessHandle.current().pid(), "postgres", "");
             Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery(sql)) {
            rows.next();
            return rows.getObject(1);
        }
    }
}
