/*
 * Spring component holding hand-run checks that send requests to the sale, product, payment and
 * user services and print or log what comes back. Most routines build a BodyMessage the same way:
 * a Header carrying a token string from Bearer.create, then either a query string or a DTO
 * payload, and pass it to one service method. init is the entry point; it logs a heading and then
 * calls one routine, four times in a fixed order. The fuel-list, fuel-summary and payment-rule
 * routines also parse the returned JSON with Jackson and log the first few entries for inspection.
 */
package br.com.garvitix.controller;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.Header;
import br.com.garvitix.domain.dto.CompanyDTO;
import br.com.garvitix.domain.dto.ProductFuelDTO;
import br.com.garvitix.domain.dto.ProductPriceChangeDTO;
import br.com.garvitix.domain.dto.UsuarioLoginDTO;
import br.com.garvitix.service.BillService;
import br.com.garvitix.service.DashboardSerivce;
import br.com.garvitix.service.PaymentService;
import br.com.garvitix.service.ProdutoService;
import br.com.garvitix.service.UsuarioService;
import br.com.garvitix.service.VendaService;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so the final service fields below are filled through the constructor
 * Lombok generates; init is the only public method, and every routine it reaches runs on the
 * caller's thread.
 */
@Component
@Slf4j
@RequiredArgsConstructor
public class GarviTixTestRunner {

    /**
     * Used by the fuel-summary routine through getSaleFuelSummary.
     */
    private final VendaService vendaService;
    private final DashboardSerivce dashboardService;
    private final BillService billService;
    /**
     * Used by the configuration and login routines, which print the result directly instead of
     * logging it.
     */
    private final UsuarioService usuarioService;
    /**
     * Target of the fuel price, fuel list, product search and product price routines.
     */
    private final ProdutoService produtoService;
    /**
     * Both payment routines call the same getRegraPrecoFormaPagamento method and differ only in
     * the query strings they send.
     */
    private final PaymentService paymentService;

    // ===================== FLAGS DE EXECUÇÃO (TRUE/FALSE) =====================

    // Geral
    private static final boolean RUN_LOGIN = false;
    private static final boolean RUN_VENDAS = false;
    private static final boolean RUN_CONFIGURACAO = false;
    private static final boolean RUN_DASHBOARDS = false;
    private static final boolean RUN_BILLS = false;
    private static final boolean RUN_COMBUSTIVEL = false;
    private static final boolean RUN_PRECO_COMBUSTIVEL = false;
    private static final boolean RUN_PRECO_PRODUTO = false;
    private static final boolean RUN_REGRA_PRECO_FORMA_PAGAMENTO = false;
    private static final boolean RUN_REGRA_PRECO_PRODUTO = true;
    private static final boolean RUN_FUEL_SUMMARY = false;
    private static final boolean RUN_FILTER_CUSTOMERS_BY_COMPANY = true;
    private static final boolean RUN_FILTER_PAYMENTS_BY_COMPANY = true;
    private static final boolean RUN_PAYMENT_PRICE_RULES = true;

    // Performance
    private static final boolean RUN_PERFORMANCE_TEST = false;
    private static final int PERFORMANCE_ITERATIONS = 5;
    private static final boolean CLEAR_CACHE_BETWEEN_RUNS = false;

    /**
     * Each section's heading is logged before its routine runs, so the output that follows can be
     * tied to it. Service calls made outside a try block, such as the payment-rule request, let an
     * exception escape and stop the sections after it.
     */
    public void init() {
        logSection("REGRA PRECO PRODUTO");
        testGetRegrasPrecoProduto();

        logSection("FILTER CUSTOMERS BY COMPANY");
        testFilterCustomersByCompany();

        logSection("FILTER PAYMENTS BY COMPANY");
        testFilterPaymentsByCompany();

        logSection("PAYMENT PRICE RULES");
        testGetPaymentPriceRules();
    }

    /**
     * Wraps the title in a banner at info level: "PAYMENT PRICE RULES" is logged as "==== PAYMENT
     * PRICE RULES ====".
     */
    private void logSection(String title) {
        log.info("==== {} ====", title);
    }

    // ===================== CONFIGURACAO =====================
    private void testConfiguracao() {
        // The call takes no message, so no header or query is involved; the printed text is
        // whatever the returned value's toString produces.
        System.out.println(usuarioService.getConfiguracao());
    }
    
	/**
	 * Builds a login DTO with the force flag set to true and prints the service's reply to
	 * standard output.
	 */
	private void testLogin() {
        UsuarioLoginDTO login = new UsuarioLoginDTO();
        login.setUsername("LINX");
        login.setPassword("<PASSWORD>");
        login.setForce(true);
        System.out.println(usuarioService.getUsuarioLogin(login));
    }
	

    // ===================== VENDAS/CREDITOS =====================
    private void testVendas() {
        // Exemplo de consulta simples de histórico
        body("initialDate=03-11-2023&finalDate=23-12-2025");
    }
    
    /**
     * Only the credit price comes from the caller. Sale price, margin and profit per liter are
     * fixed decimals built from strings, so they keep exactly two decimal places.
     */
    private void testPostPrecoCombustivelAplicacaoImediata(BigDecimal precoCombustivel) {

        BodyMessage body = new BodyMessage();

        Header header = new Header();
        // Only the token string from the created Bearer goes into the header. The routines below
        // that send a header repeat this three-step setup before adding a query or payload.
        header.setPosToken(Bearer.create("LINX", "1").getToken());
        body.setHeader(header);

        ProductFuelDTO dto = new ProductFuelDTO();
        // Company id 4, with the second constructor argument left null.
        dto.setCompany(new CompanyDTO(4L, null));
        dto.setId(13342L);
        dto.setSalePrice(new BigDecimal("5.50"));
        dto.setCreditPrice(precoCombustivel);
        dto.setCreditMarginProfit(new BigDecimal("0.30"));
        dto.setCreditProfitPerLiter(new BigDecimal("0.30"));
        // Left null here, while the scheduled variant sets a date; the two routines differ mainly
        // in this field and in the ids they target.
        dto.setPriceScheduleDateTime(null);

        // The DTO travels as the message payload, not as query text, so the service must read it
        // from there.
        body.setPayload(dto);

        // String concatenation turns the service result into text through its toString.
        System.out.println(
            "[TEST] postPrecoCombustivel imediato => " +
            produtoService.postPrecoCombustivel(body)
        );
    }

    
    /**
     * Same payload shape as the immediate fuel price routine, but with company 1, a different
     * product id, a fixed credit price and a scheduled date.
     */
    private void testPostPrecoCombustivelAgendado() {

        BodyMessage body = new BodyMessage();

        Header header = new Header();
        header.setPosToken(Bearer.create("LINX", "1").getToken());
        body.setHeader(header);

        ProductFuelDTO dto = new ProductFuelDTO();
        dto.setCompany(new CompanyDTO(1L, null));
        dto.setId(101911L);
        dto.setSalePrice(new BigDecimal("5.60"));
        dto.setCreditPrice(new BigDecimal("341.80"));
        dto.setCreditMarginProfit(new BigDecimal("0.30"));
        dto.setCreditProfitPerLiter(new BigDecimal("0.30"));

        // Agendado para daqui a 299 dias
        dto.setPriceScheduleDateTime(
            LocalDate.now().plusDays(299).atStartOfDay()
        );

        body.setPayload(dto);

        System.out.println(
            "[TEST] postPrecoCombustivel agendado => " +
            produtoService.postPrecoCombustivel(body)
        );
    }

    // ===================== DASHBOARDS =====================
    private void testDashboards() {
		body("companyId=1&dtaInicial=05-11-2022&dtaFinal=31-10-2025&dash=BILLS_PAY");
		body("companyId=1&dtaInicial=06-11-2022&dtaFinal=06-11-2025&dash=SALE_TOP_CUSTOMER_GRAPH");
    }

    // ===================== BILLS (contas) =====================
    private void testBills() {
        body("dueDateType=VENCIDO&initialDueDate=05-11-2022&finalDueDate=31-10-2025");

        body("companyId=1&initialDueDate=03-12-2024&finalDueDate=03-12-2024&page=0&limit=999999");

        body("typeTitle=PAGAR&typeDate=VENCIMENTO");
    }

    // ===================== PRODUTOS/COMBUSTIVEL – mostra o que veio =====================
    private void testGetCombustivel() {
        // Sends only companyId=4 as the query, then checks that data.products in the reply is an
        // array and logs a sample of it.
        BodyMessage body = new BodyMessage();
        Header header = new Header();
        header.setPosToken(Bearer.create("LINX", "1").getToken());
        body.setHeader(header);

        body.setQuery("companyId=4");

        // Printed before any parsing, so the raw reply is visible even when the checks below
        // return early or fail.
        String response = produtoService.getCombustivel(body);

        // 1) Sempre imprime o que veio (mesmo se estiver vazio)
        System.out.println("[TEST] getCombustivel => " + response);

        // 2) Verificação básica: vazio ou não
        try {
            // A new mapper is created on each call; readTree throws on malformed text, which the
            // catch below turns into a warning.
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(response);

            // path never returns null: a missing "data" or "products" key yields a missing node,
            // which fails the array check and is logged with the whole root.
            JsonNode products = root.path("data").path("products");

            if (!products.isArray()) {
                log.warn("[TEST] getCombustivel: data.products não é array. Root={}", root);
                return;
            }

            log.info("[TEST] getCombustivel: total de items retornados = {}", products.size());

            // An empty array ends the check after logging the query used, so the query can be
            // compared against what the server returned.
            if (products.isEmpty()) {
                log.warn("[TEST] getCombustivel: veio vazio. Query usada: {}", body.getQuery());
                return;
            }

            // 3) Mostra alguns itens para conferência
            int max = Math.min(products.size(), 9); // mostra até 9
            // Logs at most nine items: a 15-item array logs indices 0 to 8, and a 4-item array
            // logs all four.
            for (int i = 0; i < max; i++) {
                JsonNode p = products.get(i);

                // asText(null) logs null for a field that is absent or JSON null, instead of
                // failing, so incomplete items still appear.
                log.info("[TEST] item[{}] id={} name={} salePrice={} creditPrice={} costPrice={}",
                        i,
                        p.path("id").asText(null),
                        p.path("name").asText(null),
                        p.path("salePrice").asText(null),
                        p.path("creditPrice").asText(null),
                        p.path("costPrice").asText(null)
                );
            }
        } catch (Exception e) {
            // Only the exception message is logged, with no stack trace, and the routine returns
            // normally.
            log.warn("[TEST] getCombustivel: falha ao parsear/verificar JSON: {}", e.getMessage());
        }
    }

    // ===================== PRODUTOS =====================
    private void testGetProdutosPorNome() {
        // The three product search routines send the same paging (page 0, 20 per page) and differ
        // only in company, searchmode and term.
        BodyMessage body = new BodyMessage();

        Header header = new Header();
        header.setPosToken(Bearer.create("LINX", "1").getToken());
        body.setHeader(header);

        // %20 is the percent-encoding of a space, so the term is placed in the query already
        // encoded.
        body.setQuery("companyId=2&page=0&limit=20&searchmode=NAME&term=SNCK%20MEND");

        System.out.println("[TEST] getProdutos por nome => " + produtoService.getProdutos(body));
    }

    private void testGetProdutosPorCodigoInterno() {
        BodyMessage body = new BodyMessage();

        Header header = new Header();
        header.setPosToken(Bearer.create("LINX", "1").getToken());
        body.setHeader(header);

        // INTERNAL mode searches by the numeric internal code given in term.
        body.setQuery("companyId=1&page=0&limit=20&searchmode=INTERNAL&term=100320");

        System.out.println("[TEST] getProdutos por código interno => " + produtoService.getProdutos(body));
    }

    private void testGetProdutosPorEan() {
        BodyMessage body = new BodyMessage();

        Header header = new Header();
        header.setPosToken(Bearer.create("LINX", "1").getToken());
        body.setHeader(header);

        // EAN mode sends the barcode digits as the term.
        body.setQuery("companyId=1&page=0&limit=20&searchmode=EAN&term=7897396566004");

        System.out.println("[TEST] getProdutos por EAN => " + produtoService.getProdutos(body));
    }
    
    /**
     * Teste com aplicação IMEDIATA
     */
    private void testPostPrecoProdutoAplicacaoImediata() {
        BodyMessage body = new BodyMessage();

        Header header = new Header();
        header.setPosToken(Bearer.create("LINX", "1").getToken());
        body.setHeader(header);

        // The product price payload has no margin fields, unlike the fuel payload; credit price
        // and schedule are both left null.
        ProductPriceChangeDTO dto = new ProductPriceChangeDTO();
        dto.setCompany(new CompanyDTO(1L, null));
        dto.setId(123L);
        dto.setSalePrice(new BigDecimal("10.00"));     // Novo preço de venda
        dto.setCreditPrice(null);
        dto.setPriceScheduleDateTime(null);            // aplicação imediata

        body.setPayload(dto);

        System.out.println("[TEST] postPrecoProduto imediato => " + produtoService.postPrecoProduto(body));
    }

    /**
     * Teste com preço AGENDADO
     */
    private void testPostPrecoProdutoAgendado() {
        BodyMessage body = new BodyMessage();

        Header header = new Header();
        header.setPosToken(Bearer.create("LINX", "1").getToken());
        body.setHeader(header);

        // Targets the same product id as the immediate routine, with new sale and credit prices.
        ProductPriceChangeDTO dto = new ProductPriceChangeDTO();
        dto.setCompany(new CompanyDTO(1L, null));
        dto.setId(123L);
        dto.setSalePrice(new BigDecimal("11.00"));  // novo preço
        dto.setCreditPrice(new BigDecimal("11.90"));
        // Midnight of the day ten days after the current system date.
        dto.setPriceScheduleDateTime(
            LocalDate.now().plusDays(10).atStartOfDay()
        ); // AGENDADO

        body.setPayload(dto);

        System.out.println("[TEST] postPrecoProduto agendado => " + produtoService.postPrecoProduto(body));
    }
    
    // ===================== FORMAS DE PAGAMENTO =====================
    private void testGetRegraPrecoFormaPagamento() {
        // The local opcao value picks the query before the call; option 1 and the default both
        // send an empty query string.
        BodyMessage body = new BodyMessage();

        Header header = new Header();
        header.setPosToken(Bearer.create("LINX", "1").getToken());
        body.setHeader(header);
        
        // OPÇÃO 1: SEM query
        // OPÇÃO 2: COM formaPagamentoId
        // OPÇÃO 3: COM companyId
        
        int opcao = 1; // MUDE AQUI para testar diferentes casos
        
        switch (opcao) {
            case 1:
                // Sem parâmetros
                body.setQuery("");
                break;
            case 2:
                // Com formaPagamentoId: forma específica
                body.setQuery("formaPagamentoId=1");
                break;
            case 3:
                // Com companyId
                body.setQuery("companyId=1");
                break;
            default:
                body.setQuery("");
                break;
        }

        // The reply is printed only; this routine does not parse it, unlike the payment-rule
        // routine that calls the same method.
        String response = paymentService.getRegraPrecoFormaPagamento(body);
        System.out.println("[TEST] getRegraPrecoFormaPagamento (opção " + opcao + ") => " + response);
    }
    
    private void testGetRegrasPrecoProduto() {
    }

    // ===================== RESUMO DE COMBUSTÍVEIS =====================
    private void testGetFuelSummary() {
        // With opcao fixed at 3, the query sends four company ids separated by commas in one
        // companyId parameter, with dates written day-month-year.
        BodyMessage body = new BodyMessage();

        Header header = new Header();
        header.setPosToken(Bearer.create("LINX", "1").getToken());
        body.setHeader(header);
        
        // OPÇÃO 1: Empresa 1
        // OPÇÃO 2: Múltiplas empresas (1, 2, 3)
        // OPÇÃO 3: Empresas 1, 2, 4, 5
        
        int opcao = 3; // MUDE AQUI para testar diferentes casos
        
        switch (opcao) {
            case 1:
                // Opção 1: Empresa única
                body.setQuery("companyId=1&initialDate=01-01-2024&finalDate=31-12-2024");
                break;
                
            case 2:
                // Opção 2: Múltiplas empresas
                body.setQuery("companyId=1,2,3&initialDate=01-01-2024&finalDate=31-12-2024");
                break;
                
            case 3:
                // Opção 3: Empresas 1, 2, 4, 5
                body.setQuery("companyId=1,2,4,5&initialDate=01-01-2025&finalDate=30-03-2025");
                break;
            
            default:
                body.setQuery("companyId=1&initialDate=01-01-2024&finalDate=31-12-2024");
                break;
        }

        // Printed in full before the JSON checks below, so the raw reply is visible even if
        // parsing fails.
        String response = vendaService.getSaleFuelSummary(body);
        System.out.println("[TEST] getFuelSummary (opção " + opcao + ") => " + response);
        
        // Verificação básica
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(response);
            JsonNode data = root.path("data");
            
            // Only a missing "data" key stops here. A "data" that is present but not an array logs
            // the success line and nothing more.
            if (data.isMissingNode()) {
                log.warn("[TEST] getFuelSummary: 'data' não encontrado. Root={}", root);
                return;
            }
            
            log.info("[TEST] getFuelSummary: resposta recebida com sucesso");
            
            // Logs the record count, then at most five records: seven records log indices 0 to 4.
            if (data.isArray()) {
                log.info("[TEST] getFuelSummary: total de registros = {}", data.size());
                
                // Mostra alguns exemplos
                for (int i = 0; i < Math.min(data.size(), 5); i++) {
                    JsonNode item = data.get(i);
                    // Each field is read with asText(null), so a record without a key logs null
                    // for it.
                    log.info("[TEST] item[{}] empresa={} combustivel={} litrosVendidos={} receitaTotalBruta={} lucroBruto={}",
                        i,
                        item.path("empresa").asText(null),
                        item.path("combustivel").asText(null),
                        item.path("litrosVendidos").asText(null),
                        item.path("receitaTotalBruta").asText(null),
                        item.path("lucroBruto").asText(null)
                    );
                }
            }
            
        } catch (Exception e) {
            log.warn("[TEST] getFuelSummary: falha ao parsear/verificar JSON: {}", e.getMessage());
        }
    }
    
    private void testFilterCustomersByCompany() {
    }
    
    private void testFilterPaymentsByCompany() {
    }
    
    /**
     * Teste das regras de preço de formas de pagamento
     */
    private void testGetPaymentPriceRules() {
        // Every option sends companyId=5 and adds customer, payment or paging parameters; the
        // default repeats option 1.
        BodyMessage body = new BodyMessage();

        Header header = new Header();
        header.setPosToken(Bearer.create("LINX", "1").getToken());
        body.setHeader(header);
        
        // OPÇÃO 1: Busca regras apenas com companyId
        // OPÇÃO 2: Busca regras com customerId
        // OPÇÃO 3: Busca regras com paymentId
        // OPÇÃO 4: Busca regras com customerId + paymentId
        // OPÇÃO 5: Busca regras com paginação
        
        int opcao = 1; // MUDE AQUI para testar diferentes casos
        
        switch (opcao) {
            case 1:
                // Apenas companyId
                body.setQuery("companyId=5");
                break;
            case 2:
                // companyId + customerId
                body.setQuery("companyId=5&customerId=6601");
                break;
            case 3:
                // companyId + paymentId
                body.setQuery("companyId=5&paymentId=3");
                break;
            case 4:
                // companyId + customerId + paymentId - busca específica
                body.setQuery("companyId=5&customerId=6601&paymentId=3");
                break;
            case 5:
                // companyId + paginação
                body.setQuery("companyId=5&page=0&limit=10");
                break;
            default:
                body.setQuery("companyId=5"); // fallback
                break;
        }

        // This call is outside the try block, so an exception from the service propagates out of
        // init.
        String response = paymentService.getRegraPrecoFormaPagamento(body);
        System.out.println("[TEST] getPaymentPriceRules (opção " + opcao + ") => " + response);
        
        // Verificação básica do JSON retornado
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(response);
            // The reply is expected to wrap its content in a top-level "data" key; if it is
            // absent, the root is logged and the routine returns.
            JsonNode data = root.path("data");
            
            if (data.isMissingNode()) {
                log.warn("[TEST] getPaymentPriceRules: 'data' não encontrado. Root={}", root);
                return;
            }
            
            // Se usou paginação, verifica estrutura paginada
            JsonNode dataContent = data.path("data");
            // The paged shape is checked first: on an array, path("data") gives a missing node, so
            // a flat list skips this branch and reaches the else-if below.
            if (dataContent.isArray()) {
                log.info("[TEST] getPaymentPriceRules: total de regras retornadas = {}", dataContent.size());
                // The paging fields are read from the outer "data" object with asText(null), so
                // any absent field logs null.
                log.info("[TEST] getPaymentPriceRules: totalElements={} totalPages={} nextPage={} prevPage={}", 
                    data.path("totalElements").asText(null), 
                    data.path("totalPages").asText(null),
                    data.path("nextPage").asText(null),
                    data.path("prevPage").asText(null));
                
                // Mostra alguns exemplos das regras retornadas
                for (int i = 0; i < Math.min(dataContent.size(), 5); i++) {
                    JsonNode rule = dataContent.get(i);
                    // For a rule without "priceRules", size() of the missing node is 0, and
                    // asText() without a default logs an empty description.
                    log.info("[TEST]   - description={} payments={} priceRules={}", 
                        rule.path("description").asText(),
                        rule.path("payments").toString(),
                        rule.path("priceRules").size());
                }
            } 
            // Se não usou paginação, verifica lista direta
            else if (data.isArray()) {
                // A flat list gets the same count and five-rule sample as the paged branch,
                // without the paging fields.
                log.info("[TEST] getPaymentPriceRules: total de regras retornadas = {}", data.size());
                
                // Mostra alguns exemplos das regras retornadas
                for (int i = 0; i < Math.min(data.size(), 5); i++) {
                    JsonNode rule = data.get(i);
                    log.info("[TEST]   - description={} payments={} priceRules={}", 
                        rule.path("description").asText(),
                        rule.path("payments").toString(),
                        rule.path("priceRules").size());
                }
            }
            
        } catch (Exception e) {
            log.warn("[TEST] getPaymentPriceRules: falha ao parsear/verificar JSON: {}", e.getMessage());
        }
    }

    /**
     * Builds a message that carries only a query string, with no header and no payload.
     */
    private BodyMessage body(String query) {
        BodyMessage b = new BodyMessage();
        b.setQuery(query);
        return b;
    }

    private void testPerformanceComparison() {}

    /**
     * Aguarda uma pequena pausa entre execuções de teste
     */
    private void clearDatabaseCache() {
        try {
            log.debug("Limpando cache do banco (executando query de poluição de cache)...");
            // Pauses the current thread for 50 milliseconds.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException clears, so code
            // further up can still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            log.warn("Interrompido ao limpar cache do banco");
        }
    }
}
