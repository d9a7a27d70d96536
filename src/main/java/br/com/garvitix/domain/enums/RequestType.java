/*
 * Resolves an incoming request, given as a BodyMessage path and HTTP method, to one of the
 * enumerated routes, each pairing a method filter with a path template. getEnumValue first lets
 * verifyContainsPathVariable rewrite customer-id paths into their ":customerId" template, then
 * scans the constants in declaration order for the first whose template and method both fit.
 * Constants declared with an empty method accept any HTTP method. An unmatched request ends in a
 * BusinessException rather than a null result.
 */
package br.com.garvitix.domain.enums;

import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.utils.Strings;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;

public enum RequestType {

    RT_USER_LOGIN(StringUtils.EMPTY, "/api/v1/user/login"),
    RT_SETTING(StringUtils.EMPTY, "/api/v1/setting"),
    RT_TANK(StringUtils.EMPTY, "/api/v1/tank"),
    RT_VENDA_TOTAL(StringUtils.EMPTY, "/api/v1/sale/total"),
    RT_PRODUCT_FUEL(StringUtils.EMPTY, "/api/v1/product/fuel"),
    RT_PRODUCT(StringUtils.EMPTY, "/api/v1/garvitix/product"),
    RT_TANK_LOAD(StringUtils.EMPTY, "/api/v1/tank/load"),
    RT_CUSTOMER_CREDIT(StringUtils.EMPTY, "/api/v1/customer/credit"),
    RT_CUSTOMER_CUSTOMERID_CREDIT(StringUtils.EMPTY, "/api/v1/customer/:customerId/credit"),
    RT_CUSTOMER_CUSTOMERID(StringUtils.EMPTY, "/api/v1/customer/:customerId"),
    RT_VENDA_CLIENTE(StringUtils.EMPTY, "/api/v1/sale/customer"),
    RT_VENDA_SUBCATEGORIA(StringUtils.EMPTY, "/api/v1/sale/item-group"),
    RT_REGRA_PRECO_FORMA_PAGAMENTO(StringUtils.EMPTY, "/api/v1/garvitix/payment/price-rule"),
    RT_BILL_SUMMARY(StringUtils.EMPTY, "/api/v1/garvitix/bill/summary"),
    RT_BILL_TOTAL(StringUtils.EMPTY, "/api/v1/garvitix/bill/total"),
    RT_BILL_PAYABLE(StringUtils.EMPTY, "/api/v1/garvitix/bill/payable"),
    RT_BILL_RECEIVABLE(StringUtils.EMPTY, "/api/v1/garvitix/bill/receivable"),
    RT_VENDA_PRODUTO_CATEGORIA_COMPARACAO_PERIODO(StringUtils.EMPTY, "/api/v1/sale/item-group/compare-period"),
    RT_VENDA_PROJECAO_PRODUTO_DETALHADO(StringUtils.EMPTY, "/api/v1/sale/products-projection/detail"),
    RT_VENDA_PROJECAO_PRODUTO_SEMANAL(StringUtils.EMPTY, "/api/v1/sale/products-projection/weekly"),
    RT_CASH_FUEL_EMPLOYER(StringUtils.EMPTY, "/api/v1/garvitix/cash/fuel/employer"),
    RT_CASH_FUEL_EMPLOYER_DETAIL(StringUtils.EMPTY, "/api/v1/garvitix/cash/fuel/employer/detail"),
    RT_PROJECAO_VENDA_COMBUSTIVEL(StringUtils.EMPTY, "/api/v1/sale/fuel-projection"),
    RT_PROJECAO_VENDA_COMBUSTIVEL_DETALHADA(StringUtils.EMPTY, "/api/v1/sale/fuel-projection-detail"),
    RT_PROJECAO_VENDA_COMBUSTIVEL_SEMANAL(StringUtils.EMPTY, "/api/v1/garvitix/sale/fuel-projection-weekly"),
    RT_PROJECAO_VENDA_COMBUSTIVEL_SUMARIO(StringUtils.EMPTY, "/api/v1/garvitix/sale/fuel-projection-summary"),
    RT_VENDA_ITEM_CATEGORIA_LUCRO(StringUtils.EMPTY, "/api/v1/sale/item-group/profit"),
    RT_CASH_POINT_OF_SALE_PAYMENT(StringUtils.EMPTY, "/api/v1/pos/payment"),
    RT_CASH_POINT_OF_SALE_NO_CONFERENCE(StringUtils.EMPTY, "/api/v1/pos/no-conference"),
    RT_DRE(StringUtils.EMPTY, "/api/v1/sale/dre"),
    RT_POSICAO_LIQUIDEZ(StringUtils.EMPTY, "/api/v1/sale/inventory-position"),
    RT_DASHBOARD(StringUtils.EMPTY, "/api/v1/dashboard"),
    RT_PURCHASE_ORDER(StringUtils.EMPTY, "/api/v1/purchase/order"),
    RT_USER_LOGOUT(StringUtils.EMPTY, "/api/v1/user/logout"),
    RT_PRODUTOS_VENDAS_FORMA_PAGTO(StringUtils.EMPTY, "/api/v1/garvitix/sale/payment"),
    RT_PRODUTOS_POSICAO_ESTOQUE(StringUtils.EMPTY, "/api/v1/garvitix/stock/position"),
    RT_PRODUTOS_VENDA_MERCADORIA(StringUtils.EMPTY, "/api/v1/garvitix/sale/product"),
    RT_PRODUTOS_NAO_VENDIDOS_MES(StringUtils.EMPTY, "/api/v1/garvitix/unsold/product-thirty-days"),
    RT_PRODUTOS_RANKING_PRODUTOS(StringUtils.EMPTY, "/api/v1/garvitix/sale/ranking"),
    /**
     * These two constants share one path, so only the method filter in getEnumValue tells them
     * apart; giving either an empty method would let it answer both verbs if it came first.
     */
    RT_BUSCAR_DADOS_COTACAO_PORTAL_COMPRA("GET","/api/v1/garvitix/supplier/price/portal"),
    RT_INSERIR_DADOS_COTACAO_PORTAL_COMPRA("POST","/api/v1/garvitix/supplier/price/portal"),

    CB_CUSTOMER_CLASS(StringUtils.EMPTY, "/api/v1/customer/class"),
    CB_EMPRESA(StringUtils.EMPTY, "/api/v1/company"),
    CB_CUSTOMER(StringUtils.EMPTY, "/api/v1/customer"),
    CB_PRODUCT_FUEL_TYPE(StringUtils.EMPTY, "/api/v1/product/fuel/type"),
    CB_FORMA_PAGAMENTO(StringUtils.EMPTY, "/api/v1/payment"),
    CB_CASH_POINT_OF_SALE(StringUtils.EMPTY, "/api/v1/pos"),
    CB_SUPPLIER(StringUtils.EMPTY, "/api/v1/supplier"),
    CB_ALMOXARIFADO(StringUtils.EMPTY, "/api/v1/garvitix/stock"),
    CB_GRUPO(StringUtils.EMPTY, "/api/v1/garvitix/product/group"),
    CB_CONDICAO_PAGAMENTO(StringUtils.EMPTY, "/api/v1/garvitix/payment/condition"),
    ;

    /**
     * Empty string means no method restriction; otherwise it is the exact verb the request must
     * carry.
     */
    private String method;
    /**
     * Path template, compared against the request path after that path has passed through
     * Strings.removeLastWord with "/".
     */
    private String value;

    RequestType(String method, String value) {
        this.method = method;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Keeps the first match in declaration order, so when two constants fit the same path and
     * method the earlier one wins. Throws with status 422 when none fits. A null path or method
     * fails with a NullPointerException inside verifyContainsPathVariable before any matching
     * happens.
     */
    public static RequestType getEnumValue(final BodyMessage message) {
        var path = verifyContainsPathVariable(message.getPath(), message.getMethod());
        var type = Arrays.stream(RequestType.values())
                .filter(f -> f.getValue().equals(Strings.removeLastWord(path, "/")))
                .filter(f -> Strings.isEmpty(f.getMethod()) || f.getMethod().equals(message.getMethod())).findFirst().orElse(null);
        if (Objects.isNull(type)) {
            throw new BusinessException("Erro ao obter tipo da rota. Path: " + message.getPath(), HttpStatus.UNPROCESSABLE_ENTITY);
        }
        return type;
    }

    // Maps paths carrying a numeric customer id to their template form
    private static String verifyContainsPathVariable(String path, final String method) {
        int pathLength = path.length();

        // Runs before the numeric-id rules, so any POST under the customer prefix ending in
        // "/credit" or "/credit/", such as "/api/v1/customer/7/credit", becomes the credit
        // template. Whatever sits between the prefix and the suffix is never checked, and such
        // paths never reach the POST rule below.
        if (method.equals("POST") && path.startsWith("/api/v1/customer/") && (path.endsWith("/credit/") || path.endsWith("/credit")))
            return "/api/v1/customer/:customerId/credit";
        // The GET and POST rules differ only in method. Each takes the text after the
        // "/api/v1/customer/" prefix through Strings.copy and Strings.replaceAll with "/", then
        // hands it to Strings.isOnlyNumbers.
        if (method.equals("GET") && path.startsWith("/api/v1/customer/") && Strings.isOnlyNumbers(Strings.replaceAll(Strings.copy(path, "/api/v1/customer/".length(), pathLength), "", "/")))
            return "/api/v1/customer/:customerId";
        if (method.equals("POST") && path.startsWith("/api/v1/customer/") && Strings.isOnlyNumbers(Strings.replaceAll(Strings.copy(path, "/api/v1/customer/".length(), pathLength), "", "/")))
            return "/api/v1/customer/:customerId";
        // Measures the tail from the longer "/api/v1/sale/customer/group/" prefix, so the id is
        // read after "group/" rather than after "customer/".
        if (method.equals("GET") && path.startsWith("/api/v1/sale/customer/group/") && Strings.isOnlyNumbers(Strings.replaceAll(Strings.copy(path, "/api/v1/sale/customer/group/".length(), pathLength), "", "/")))
            return "/api/v1/sale/customer/group/:customerId";

        // Any other verb or path, including PUT or DELETE on a customer id, comes back unchanged
        // and must then match a template literally.
        return path;
    }
}
