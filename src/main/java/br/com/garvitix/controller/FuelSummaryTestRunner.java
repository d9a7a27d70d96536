/*
 * Exercises the login and sales services as a manual smoke run, printing their results to standard
 * output and logging a header before each of four sections. Each filter is a BodyMessage carrying
 * a URL-style query string, built by one helper. The services arrive through the constructor and
 * are held in final fields.
 */
package br.com.garvitix.controller;

import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.dto.UsuarioLoginDTO;
import br.com.garvitix.service.BillService;
import br.com.garvitix.service.DashboardSerivce;
import br.com.garvitix.service.UsuarioService;
import br.com.garvitix.service.VendaService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FuelSummaryTestRunner {

	private static final Logger log =
		LoggerFactory.getLogger(FuelSummaryTestRunner.class);

	private final VendaService vendaService;
	private final DashboardSerivce dashboardService;
	private final BillService billService;
	private final UsuarioService usuarioService;

	/**
	 * Runs the sections in a fixed order (login, sales, dashboards, bills), so each logged header
	 * directly precedes the output of its own section.
	 */
	public void init() {
		logSection("LOGIN TEST");
		testLogin();

		logSection("VENDAS");
		testVendas();

		logSection("DASHBOARDS");
		testDashboards();

		logSection("BILLS");
		testBills();
	}

	/* ======================= TESTS ======================= */

	private void logSection(String title) {
		log.info("==== {} ====", title);
	}

	private void testLogin() {
		final UsuarioLoginDTO login = new UsuarioLoginDTO();
    	login.setUsername("demo_user");
    	login.setPassword("<password>");
    	login.setForce(true);
		// Prints whatever the login lookup returns via its toString, or "null" if it returns null.
		System.out.println(usuarioService.getUsuarioLogin(login));
	}

	private void testVendas() {
		// Dates in these query strings are written day-month-year, as in 23-12-2025, where 23 can
		// only be the day.
		BodyMessage filter = body(
			"initialDate=03-11-2023&finalDate=23-12-2025"
		);

		System.out.println(vendaService.getSaleFuelSummary(filter));
	}

	private void testDashboards() {
		BodyMessage filter = body(
			"companyId=1&dtaInicial=05-11-2022&dtaFinal=31-10-2025&dash=BILLS_PAY"
		);

		filter = body(
			"companyId=1&dtaInicial=06-11-2022&dtaFinal=06-11-2025&dash=SALE_TOP_CUSTOMER_GRAPH"
		);
	}

	private void testBills() {
		BodyMessage filter = body(
			"dueDateType=VENCIDO&initialDueDate=05-11-2022&finalDueDate=31-10-2025"
		);

		filter = body(
			"companyId=1&initialDueDate=03-12-2024&finalDueDate=03-12-2024&page=0&limit=999999"
		);

		filter = body(
			"typeTitle=PAGAR&typeDate=VENCIMENTO"
		);
	}

	/* ======================= HELPERS ======================= */

	private BodyMessage body(final String query) {
		// Builds a new BodyMessage on each call, so reassigning a filter variable never changes an
		// earlier message.
		final BodyMessage b = new BodyMessage();
		b.setQuery(query);
		return b;
	}

	/**
	 * As the only constructor, Spring uses it to inject the four services when it creates this
	 * component.
	 */
	public FuelSummaryTestRunner(
        final VendaService vendaService,
        final DashboardSerivce dashboardService,
        final BillService billService,
        final UsuarioService usuarioService
    ) {
        this.vendaService = vendaService;
        this.dashboardService = dashboardService;
        this.billService = billService;
        this.usuarioService = usuarioService;
	}
}
