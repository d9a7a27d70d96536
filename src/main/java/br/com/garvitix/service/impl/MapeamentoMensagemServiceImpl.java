/*
 * Entry point for every incoming BodyMessage. processarMensagem resolves the message to a
 * RequestType and sets the tenant from the store CNPJ header. For most routes it then validates
 * the bearer token and hands the message to rotas. The rotas switch calls the matching injected
 * service and returns that service's serialized response string. Login and settings are answered
 * before token validation. The finally block clears the tenant on every exit, including exceptions
 * thrown by the services.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.dto.UsuarioLoginDTO;
import br.com.garvitix.domain.enums.RequestType;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.service.BillService;
import br.com.garvitix.service.CashService;
import br.com.garvitix.service.CotacaoService;
import br.com.garvitix.service.CustomerCreditService;
import br.com.garvitix.service.CustomerService;
import br.com.garvitix.service.DashboardSerivce;
import br.com.garvitix.service.EmpresaService;
import br.com.garvitix.service.EstoqueService;
import br.com.garvitix.service.MapeamentoMensagemService;
import br.com.garvitix.service.PaymentService;
import br.com.garvitix.service.ProdutoService;
import br.com.garvitix.service.PurchaseOrderService;
import br.com.garvitix.service.TankLoadService;
import br.com.garvitix.service.UsuarioService;
import br.com.garvitix.service.VendaService;
import br.com.garvitix.web.TenantContext;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MapeamentoMensagemServiceImpl implements MapeamentoMensagemService {

    private static final Logger log = LoggerFactory.getLogger(MapeamentoMensagemServiceImpl.class);

    @Autowired private UsuarioService usuarioService;
    @Autowired private EstoqueService estoqueService;
    @Autowired private ProdutoService produtoService;
    @Autowired private TankLoadService tankLoadService;
    @Autowired private CustomerService customerService;
    @Autowired private EmpresaService empresaService;
    @Autowired private VendaService vendaService;
    @Autowired private CotacaoService cotacaoService;
    @Autowired private DashboardSerivce dashboardService;
    @Autowired private CustomerCreditService customerCreditService;
    @Autowired private PaymentService paymentService;
    @Autowired private CashService cashService;
    @Autowired private BillService billService;
    @Autowired private PurchaseOrderService purchaseOrderService;

    @Override
    public String processarMensagem(BodyMessage bodyMessage) {
        try {
            // The route is derived from the whole message. A null result means no RequestType
            // matched, and the method stops with a BusinessException naming the path.
            RequestType pathRequest = RequestType.getEnumValue(bodyMessage);

            if (Objects.isNull(pathRequest)) {
                throw new BusinessException("Nenhuma rota foi encontrada dentro do serviço. Path: " + bodyMessage.getPath());
            }

            // Login returns before the token check, so it runs without any posToken validation.
            // The tenant is still set from the header before the login lookup.
            if (pathRequest.equals(RequestType.RT_USER_LOGIN)) {
                // A fresh ObjectMapper converts the raw payload into the DTO. Jackson throws
                // IllegalArgumentException when the payload cannot be converted.
                UsuarioLoginDTO usuarioLoginDTO = new ObjectMapper().convertValue(bodyMessage.getPayload(), UsuarioLoginDTO.class);

                TenantContext.set(bodyMessage.getHeader().getStoreCNPJ());

                return usuarioService.getUsuarioLogin(usuarioLoginDTO);
            }

            // Settings returns without setting the tenant and without validating a token.
            if (pathRequest.equals(RequestType.RT_SETTING)) {
                return usuarioService.getConfiguracao();
            }

            // The tenant must be set before the next step, because Bearer.validate receives
            // TenantContext.get() as its second argument.
            TenantContext.set(bodyMessage.getHeader().getStoreCNPJ());

            // Routes accepted by isPortalFornecedor skip token validation entirely.
            if (!isPortalFornecedor(pathRequest)) {
                Bearer.validate(bodyMessage.getHeader().getPosToken(), TenantContext.get());
            }

            // Exceptions thrown by the routed service are not caught here. They propagate to the
            // caller after the finally block runs.
            return rotas(bodyMessage, pathRequest);

        } finally {
            // Runs on every path (normal return, BusinessException, token failure or a service
            // error), so this message's tenant does not stay set afterwards.
            TenantContext.clear();
        }
    }

    private String rotas(BodyMessage bodyMessage, RequestType rota) {
        // Each case returns the service result directly. Cases that depend on the HTTP method fall
        // through to break when the method matches none of their branches, and that leads to the
        // BusinessException below. Constants with no case go to default instead.
        switch (rota) {
            case RT_VENDA_TOTAL:
                return vendaService.getSaleTotal(bodyMessage);
            case RT_TANK:
                return estoqueService.getAlmoxarifadoTanque(bodyMessage);
            case RT_PRODUCT_FUEL:
                // The method is compared case-sensitively with exact strings. For example, "get"
                // or "DELETE" matches neither branch, so control breaks out and the request ends
                // in BusinessException. A null method throws NullPointerException here.
                if (bodyMessage.getMethod().equals("GET")) {
                    return produtoService.getCombustivel(bodyMessage);
                }

                if (bodyMessage.getMethod().equals("POST")) {
                    return produtoService.postPrecoCombustivel(bodyMessage);
                }
                // Reached only when the method was neither GET nor POST.
                break;

            case RT_PRODUCT:
                if (bodyMessage.getMethod().equals("GET")) {
                    return produtoService.getProdutos(bodyMessage);
                }
                if (bodyMessage.getMethod().equals("POST")) {
                    return produtoService.postPrecoProduto(bodyMessage);
                }
                break;
            case RT_TANK_LOAD:
                return tankLoadService.getTankLoad(bodyMessage);
            case RT_CUSTOMER_CUSTOMERID:
                if (bodyMessage.getMethod().equals("GET")) {
                    return customerService.getCustomerAddressId(bodyMessage);
                }
                if (bodyMessage.getMethod().equals("POST")) {
                    return customerService.updateStatus(bodyMessage);
                }
                break;
            case RT_CUSTOMER_CREDIT:
                return customerCreditService.getCustomerCredit(bodyMessage);
            case RT_CUSTOMER_CUSTOMERID_CREDIT:
                return customerCreditService.updateCredit(bodyMessage);
            case RT_VENDA_CLIENTE:
                return vendaService.getVendaByCliente(bodyMessage);
            case RT_VENDA_SUBCATEGORIA:
                return vendaService.getVendaSubcategoriaByCliente(bodyMessage);
            case RT_REGRA_PRECO_FORMA_PAGAMENTO:
                return paymentService.getRegraPrecoFormaPagamento(bodyMessage);
            case RT_BILL_TOTAL:
                return billService.getBillTotal(bodyMessage);
            case RT_BILL_SUMMARY:
                return billService.getBillSummary(bodyMessage);
            case RT_BILL_PAYABLE:
                return billService.getBillPayable(bodyMessage);
            case RT_PURCHASE_ORDER:
                // Purchase orders are updated through PUT, not POST as in the other
                // method-dependent routes.
                if (bodyMessage.getMethod().equals("GET")) {
                    return purchaseOrderService.getPurchaseOrders(bodyMessage);
                }
                if (bodyMessage.getMethod().equals("PUT")) {
                    return purchaseOrderService.updateStatus(bodyMessage);
                }
                break;

            case RT_VENDA_PROJECAO_PRODUTO_DETALHADO:
                return vendaService.getSaleProductsProjectionDetail(bodyMessage);
            case RT_VENDA_PROJECAO_PRODUTO_SEMANAL:
                return vendaService.getSaleProductsProjectionWeekly(bodyMessage);
            case RT_CASH_FUEL_EMPLOYER:
                return cashService.getcashFuelEmployer(bodyMessage);
            case RT_CASH_FUEL_EMPLOYER_DETAIL:
                return cashService.getcashFuelEmployerDetail(bodyMessage);
            case RT_VENDA_PRODUTO_CATEGORIA_COMPARACAO_PERIODO:
                return vendaService.getSaleItemGroupComparePeriod(bodyMessage);
            case RT_PROJECAO_VENDA_COMBUSTIVEL:
                return vendaService.getSaleFuelProjection(bodyMessage);
            case RT_PROJECAO_VENDA_COMBUSTIVEL_DETALHADA:
                return vendaService.getSaleFuelProjectionDetail(bodyMessage);
            case RT_VENDA_ITEM_CATEGORIA_LUCRO:
                return vendaService.getSaleItemGroupProfit(bodyMessage);
            case RT_PROJECAO_VENDA_COMBUSTIVEL_SEMANAL:
                return vendaService.getFuelSalesByWeekday(bodyMessage);
            case RT_PROJECAO_VENDA_COMBUSTIVEL_SUMARIO:
                return vendaService.getSaleFuelSummary(bodyMessage);
            case RT_CASH_POINT_OF_SALE_PAYMENT:
                return cashService.getPosPayment(bodyMessage);
            case RT_CASH_POINT_OF_SALE_NO_CONFERENCE:
                return cashService.getPosNoConference(bodyMessage);
            case RT_BILL_RECEIVABLE:
                return billService.getReceivable(bodyMessage);
            case RT_DRE:
                return vendaService.getSaleDre(bodyMessage);
            case RT_POSICAO_LIQUIDEZ:
                return vendaService.getSaleInventoryPosition(bodyMessage);
            case RT_DASHBOARD:
                return dashboardService.getDashboard(bodyMessage);
            // Logout takes no message data, unlike most routes.
            case RT_USER_LOGOUT:
                return usuarioService.getUsuarioLogoff();
            case RT_PRODUTOS_VENDAS_FORMA_PAGTO:
                return vendaService.getVendaFormaPagto(bodyMessage);
            case RT_PRODUTOS_POSICAO_ESTOQUE:
                return estoqueService.getPosicaoEstoquePorGrupo(bodyMessage);
            case RT_PRODUTOS_VENDA_MERCADORIA:
                return vendaService.getVendasAgrupadoPorGrupo(bodyMessage);
            case RT_PRODUTOS_NAO_VENDIDOS_MES:
                return vendaService.getProdutoNaoVendidoTrintaDias(bodyMessage);
            case RT_PRODUTOS_RANKING_PRODUTOS:
                return vendaService.getGrupoProdutosMaisVendidos(bodyMessage);
            // This route and the next one are listed in isPortalFornecedor, so they reach this
            // point without token validation.
            case RT_BUSCAR_DADOS_COTACAO_PORTAL_COMPRA:
                return cotacaoService.buscarCotacao(bodyMessage);
            case RT_INSERIR_DADOS_COTACAO_PORTAL_COMPRA:
                return cotacaoService.inserirCotacaoFornecedor(bodyMessage);

            /**
             * Rotas de auxilia-combo
             */
            case CB_EMPRESA:
                return empresaService.getEmpresas(bodyMessage);
            case CB_PRODUCT_FUEL_TYPE:
                return estoqueService.getDescricaoCombustivel(bodyMessage);
            case CB_CUSTOMER_CLASS:
                return customerService.getCustomerClass();
            case CB_FORMA_PAGAMENTO:
                return paymentService.getFormaPagamento();
            case CB_CASH_POINT_OF_SALE:
                return cashService.getPos(bodyMessage);
            case CB_SUPPLIER:
                return customerService.getSupplier(bodyMessage);
            case CB_CUSTOMER:
                return customerService.getCustomer(bodyMessage);
            case CB_ALMOXARIFADO:
                return estoqueService.getAlmoxarifados(bodyMessage);
            case CB_GRUPO:
                return produtoService.getGrupos();
            case CB_CONDICAO_PAGAMENTO:
                return paymentService.buscarCondicaoPagamentos(bodyMessage);
            // A RequestType with no case here returns null to the caller instead of raising an
            // error. RT_USER_LOGIN and RT_SETTING never reach this switch, because
            // processarMensagem returns for them earlier.
            default:
                return null;
        }
        // Only reachable through the break statements of the GET/POST/PUT cases, after the method
        // matched none of their branches.
        throw new BusinessException("Nenhuma rota foi encontrada dentro do serviço. Path: " + bodyMessage.getPath());
    }

    /**
     * Rotas que não necessita de token do Bearer.
     */
    private boolean isPortalFornecedor(RequestType pathRequest) {
        // Returns true for exactly three constants. Those routes still get the tenant set from the
        // header in processarMensagem; they only skip Bearer.validate.
        switch (pathRequest) {
            case RT_BUSCAR_DADOS_COTACAO_PORTAL_COMPRA:
            case RT_INSERIR_DADOS_COTACAO_PORTAL_COMPRA:
            case CB_CONDICAO_PAGAMENTO:
                return true;

            default:
                return false;
        }
    }
}
