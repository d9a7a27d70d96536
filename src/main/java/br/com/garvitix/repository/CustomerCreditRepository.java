/*
 * Reads and changes a customer's credit data with native SQL through the inherited DataRepository
 * helpers; each call passes a lambda that adds SQL text and binds named parameters.
 * getCustomerCredit maps one row onto CustomerCreditEntity, getInfoCreditCustomer maps the payment
 * flags onto CustomerLimitEntity, and updateNewLimit overwrites the limit in the same client table
 * the first two read. Customer codes come in as strings and are parsed to int before binding, so a
 * bad code fails in Java before any SQL runs.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.dto.CustomerUnlockNewDTO;
import br.com.garvitix.domain.entity.CustomerCreditEntity;
import br.com.garvitix.domain.entity.CustomerLimitEntity;

import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class CustomerCreditRepository extends DataRepository<CustomerCreditEntity, Long> {

    public CustomerCreditRepository() {
        super(CustomerCreditEntity.class);
    }

    /**
     * The customer's credit limit against its open receivables: overdue before today, to come from
     * today on. Null when no customer has the code.
     */
    public CustomerCreditEntity getCustomerCredit(Map<String, String> filter) {
        // getOrDefault with a null default gives null for a missing key, and Integer.parseInt
        // throws NumberFormatException on null, on non-digits and on values past the int range.
        int customerId = Integer.parseInt(filter.getOrDefault("customerId", null));

        return this.nativeFind(query -> {
            query.add("SELECT a.cod_pessoa AS id, ");
            query.add("       a.nom_pessoa AS name, ");
            query.add("       CAST(COALESCE(b.val_limite_credito, 0) AS NUMERIC(15,2)) AS totalAmount, ");
            query.add("       CAST(COALESCE(c.val_vencido, 0) + COALESCE(c.val_a_vencer, 0) AS NUMERIC(15,2)) AS amountUsed, ");
            // COALESCE turns a missing client row or no open receivables into zero. Example: limit
            // 1000, overdue 300 and to come 200 give used 500 and available 500; receivables above
            // the limit make available negative.
            query.add("       CAST(COALESCE(b.val_limite_credito, 0) - COALESCE(c.val_vencido, 0) - COALESCE(c.val_a_vencer, 0) AS NUMERIC(15,2)) AS amountAvailable, ");
            query.add("       COALESCE(c.qtd_vencido, 0) AS qtyBillsOverdue, ");
            query.add("       CAST(COALESCE(c.val_vencido, 0) AS NUMERIC(15,2)) AS totalAmountBillsOverdue, ");
            query.add("       COALESCE(c.qtd_a_vencer, 0) AS qtyBilsOvercome, ");
            query.add("       CAST(COALESCE(c.val_a_vencer, 0) AS NUMERIC(15,2)) AS totalAmountBillsOvercome ");
            query.add("FROM tab_pessoa a ");
            query.add("LEFT JOIN tab_pessoa_cliente b ON (b.cod_pessoa = a.cod_pessoa) ");
            query.add("LEFT JOIN (SELECT r.cod_pessoa_sacado, ");
            // COUNT over a CASE without ELSE counts only the matching rows, while SUM over no
            // matching row yields null, which the outer COALESCE turns into 0; a bill due today
            // counts as to come.
            query.add("                  COUNT(CASE WHEN r.dta_vencimento < CURRENT_DATE THEN 1 END) AS qtd_vencido, ");
            query.add("                  SUM(CASE WHEN r.dta_vencimento < CURRENT_DATE THEN r.val_original END) AS val_vencido, ");
            query.add("                  COUNT(CASE WHEN r.dta_vencimento >= CURRENT_DATE THEN 1 END) AS qtd_a_vencer, ");
            query.add("                  SUM(CASE WHEN r.dta_vencimento >= CURRENT_DATE THEN r.val_original END) AS val_a_vencer ");
            query.add("           FROM tab_titulo_receber r ");
            query.add("           WHERE r.ind_status = 'A' ");
            query.add("           AND r.cod_pessoa_sacado = :customerId ");
            query.add("           GROUP BY r.cod_pessoa_sacado) c ON (c.cod_pessoa_sacado = a.cod_pessoa) ");
            query.add("WHERE a.cod_pessoa = :customerId ");
            query.set("customerId", customerId);
        }, CustomerCreditEntity.class);
    }

    /**
     * The aggregate always gives one row, so a customer with no client record reads as having no
     * payment option ('N').
     */
    public CustomerLimitEntity getInfoCreditCustomer(String customerId) {
        return this.nativeFind(query -> {
            // The id comes from the parameter because with no client row there is no column value
            // to select.
            query.add("SELECT CAST(:customerId AS BIGINT) AS id, ");
            query.add("       COALESCE(MAX(a.ind_nota_prazo), 'N') AS indTermNote, ");
            query.add("       COALESCE(MAX(a.ind_cheque_predatado), 'N') AS indPostdatedCheck, ");
            query.add("       COALESCE(MAX(a.ind_cheque), 'N') AS indCheck, ");
            query.add("       COALESCE(MAX(a.ind_carta_frete), 'N') AS indShippingLetter ");
            query.add("FROM tab_pessoa_cliente a ");
            query.add("WHERE a.cod_pessoa = :customerId ");
            query.set("customerId", Integer.parseInt(customerId));
        }, CustomerLimitEntity.class);
    }

    /**
     * The new limit comes from getNewCreditLimit(); a code with no client row updates nothing and
     * raises no error.
     */
    public void updateNewLimit(CustomerUnlockNewDTO customerUnlockNewLimit, String customerId, CustomerLimitEntity infoCreditCustomer) {
        this.executeNative(query -> {
            query.add("UPDATE tab_pessoa_cliente ");
            query.add("SET val_limite_credito = :newCreditLimit ");
            query.add("WHERE cod_pessoa = :customerId ");
            query.set("newCreditLimit", customerUnlockNewLimit.getNewCreditLimit());
            query.set("customerId", Integer.parseInt(customerId));
        });
    }
}
