/*
 * Reads and updates person records (rows in tab_pessoa) with native SQL built through the
 * DataRepository query callbacks. Customers and suppliers are listed a page at a time: each
 * listing builds a row query and a separate COUNT query with the same filters, and then copies the
 * resulting Page into a response object with page numbers. Other methods fetch single records by
 * code or document number, list customer classes, read or set the blocked flag, and write a
 * block-history row. Every customer code arrives as a String and is turned into an Integer with
 * Integer.parseInt, so a non-numeric code throws NumberFormatException before any SQL runs.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.entity.CustomerAddressEntity;
import br.com.garvitix.domain.entity.CustomerClassEntity;
import br.com.garvitix.domain.entity.CustomerEntity;
import br.com.garvitix.domain.entity.FornecedorEntity;
import br.com.garvitix.domain.entity.SupplierEntity;
import br.com.garvitix.domain.model.Customers;
import br.com.garvitix.domain.model.Suppliers;
import br.com.garvitix.utils.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Repository;

/**
 * Single repository for both the customer and the supplier sides of tab_pessoa; a row is one or
 * the other by its ind_cliente or ind_fornecedor flag, and both listings also require
 * ind_pessoa_ativa = 'S'.
 */
@Repository
public class CustomerRepository extends DataRepository<CustomerEntity, Integer> {

    /**
     * This is the page-size cap for the supplier and customer listings.
     */
    private static Integer LIMIT = 400;

    public CustomerRepository() {
        // Passes the entity class to the base repository, which the base class uses as its managed
        // type.
        super(CustomerEntity.class);
    }

    public Customers getCustomer(Map<String, String> filter) {
        // Reads page, search and limit from request parameters; a missing page means 0, and a page
        // or limit that is not numeric throws NumberFormatException.
        int page = Integer.parseInt(filter.getOrDefault("page", "0"));
        String search = filter.getOrDefault("search", null);
        // Keeps limit within 1..LIMIT and otherwise uses LIMIT: limit=50 gives 50, while limit=0,
        // limit=-5 or limit=1000 all give 400.
        int size = (Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString())) <= LIMIT && Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString())) > 0
            ? Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString()))
            : LIMIT);

        Pageable pageable = PageRequest.of(page, size);
        Page<CustomerEntity> customerEntityList = this.findAllPageable(query -> {
            query.add("SELECT a.cod_pessoa AS id, ");
            query.add("	    a.cod_pessoa AS code, ");
            query.add("       a.nom_pessoa AS name, ");
            query.add("       a.nom_fantasia AS nickname, ");
            query.add("       a.num_cnpj_cpf AS cpf ");
            query.add("FROM tab_pessoa a ");
            query.add("WHERE 1 = 1 ");
            query.add("AND a.ind_pessoa_ativa = 'S'");
            query.add("AND a.ind_cliente = 'S'");

            // One search box matches several columns; a purely numeric term is also tried as the
            // person code.
            if (Strings.isNonEmpty(search)) {
                query.add("AND ( ");
                // Nine digits at most keeps parseInt inside int range: 999999999 fits, but a
                // 10-digit CPF such as 1234567890 is left to the document comparison instead.
                if (Strings.isOnlyNumbers(search) && search.length() < 10) {
                    query.add("(a.cod_pessoa = :searchCode) OR ");
                    query.set("searchCode", Integer.parseInt(search));
                }
                // The name match is a case-insensitive substring (ilike with % on both ends),
                // while the trade name and the CPF/CNPJ must match exactly.
                query.add("	   (a.nom_pessoa ilike :searchLike) OR ");
                query.add("    (a.nom_fantasia = :search) OR ");
                query.add("    (a.num_cnpj_cpf = :search)) ");
                query.set("searchLike", "%" + search + "%");
                query.set("search", search);
            }

            query.add(" ORDER BY a.nom_pessoa");
        }, sqlCount -> {
            // The count query must repeat every filter and parameter of the row query, otherwise
            // totalPages and totalElements disagree with the rows returned; it leaves out ORDER BY
            // because ordering does not change a count.
            sqlCount.add("SELECT COUNT(*) ");
            sqlCount.add("FROM tab_pessoa a ");
            sqlCount.add("WHERE 1 = 1 ");
            sqlCount.add("AND a.ind_pessoa_ativa = 'S' ");
            sqlCount.add("AND a.ind_cliente = 'S' ");

            if (Strings.isNonEmpty(search)) {
                sqlCount.add("AND ( ");
                if (Strings.isOnlyNumbers(search) && search.length() < 10) {
                    sqlCount.add("(a.cod_pessoa = :searchCode) OR ");
                    sqlCount.set("searchCode", Integer.parseInt(search));
                }
                sqlCount.add("		 (a.nom_pessoa ilike :searchLike) OR ");
                sqlCount.add("       (a.nom_fantasia = :search) OR ");
                sqlCount.add("       (a.num_cnpj_cpf = :search)) ");
                sqlCount.set("searchLike", "%" + search + "%");
                sqlCount.set("search", search);
            }
        }, CustomerEntity.class, pageable);

        // pageSize is the number of rows on this page and is null for an empty page; for page 2
        // with more rows left, nextPage is 3 and prevPage is 1, and on the first or last page the
        // matching field is null. toIntExact throws ArithmeticException if the total is beyond int
        // range.
        return Customers.builder().customers(customerEntityList.getContent())
            .pageSize(customerEntityList.getNumberOfElements() == 0 ? null : customerEntityList.getNumberOfElements())
            .nextPage(customerEntityList.hasNext() ? customerEntityList.getPageable().next().getPageNumber() : null)
            .prevPage(customerEntityList.hasPrevious() ? customerEntityList.getPageable().getPageNumber() - 1 : null)
            .totalPages(customerEntityList.getTotalPages())
            .totalElements(Math.toIntExact(customerEntityList.getTotalElements())).build();
    }

    public List<CustomerClassEntity> getCustomerClass(){
        // Returns every customer class ordered by code, with the name shown as "code -
        // description", for example "3 - Varejo".
        return this.nativeFindAll(query -> {
            query.add("select a.cod_classe_cliente as id, ");
            query.add("	      CAST(a.cod_classe_cliente || ' - ' || a.des_classe_cliente AS VARCHAR(255)) as name ");
            query.add("from tab_classe_cliente a ");

            query.add("ORDER BY a.cod_classe_cliente ");
        }, CustomerClassEntity.class);
    }

    public CustomerAddressEntity getCustomerAddress(String customerId){
        // The inner joins to city and state mean a person without a matching city or state row
        // yields no record, even when the code exists.
        return this.nativeFind(query -> {
            query.add("select a.cod_pessoa as id, ");
            query.add("	    a.nom_pessoa as name, ");
            query.add("       a.nom_fantasia as nickname, ");
            query.add("       a.num_cnpj_cpf as document, ");
            query.add("       a.des_logradouro as address, ");
            query.add("       a.nom_bairro as neighborhood, ");
            query.add("       b.nom_cidade as city, ");
            query.add("       c.sgl_estado as state, ");
            query.add("       CAST(a.ind_bloqueado = 'S' AS BOOLEAN) as blocked ");
            query.add("from tab_pessoa a ");
            query.add("JOIN tab_cidade b ON (b.cod_cidade = a.cod_cidade) ");
            query.add("JOIN tab_estado c ON (c.cod_estado = b.cod_estado) ");

            query.add("WHERE 1 = 1");
            query.add("AND a.cod_pessoa = :customerId");
            query.set("customerId", Integer.parseInt(customerId));

        }, CustomerAddressEntity.class);
    }

    /**
     * Looks up a customer by exact CPF/CNPJ text, so the caller must pass the same formatting as
     * stored. LIMIT 1 without ORDER BY means that when several persons share a document, which one
     * comes back is up to the database.
     */
    public CustomerAddressEntity buscarClienteByCnpjCpf(String cnpjCpf){
        return this.nativeFind(query -> {
            query.add("select a.cod_pessoa as id, ");
            query.add("	    a.nom_pessoa as name, ");
            query.add("       a.nom_fantasia as nickname, ");
            query.add("       a.num_cnpj_cpf as document, ");
            query.add("       a.des_logradouro as address, ");
            query.add("       a.nom_bairro as neighborhood, ");
            query.add("       b.nom_cidade as city, ");
            query.add("       c.sgl_estado as state, ");
            query.add("       CAST(a.ind_bloqueado = 'S' AS BOOLEAN) as blocked ");
            query.add("from tab_pessoa a ");
            query.add("JOIN tab_cidade b ON (b.cod_cidade = a.cod_cidade) ");
            query.add("JOIN tab_estado c ON (c.cod_estado = b.cod_estado) ");

            query.add("WHERE 1 = 1");
            query.add("AND a.num_cnpj_cpf = :cnpjCpf ");
            query.add("LIMIT 1");
            query.set("cnpjCpf", cnpjCpf);
        }, CustomerAddressEntity.class);
    }

    public Boolean isCustomerBlocked(String customerId){
        // Whatever nativeFindValue returns is compared with Boolean.TRUE, so any value other than
        // TRUE reports the customer as not blocked.
        Object value = this.nativeFindValue(query -> {
            // A NULL flag is not blocked.
            query.add("SELECT CAST(COALESCE(a.ind_bloqueado, 'N') = 'S' AS Boolean) as ind_bloqueado ");
            query.add("FROM tab_pessoa a ");
            query.add("WHERE cod_pessoa = :customerId");
            query.set("customerId", Integer.parseInt(customerId));
        });
        return value.equals(Boolean.TRUE);
    }

    public void updateBlockCredit(Boolean newStatus, String customerId){
        // Maps true to 'S' and false to 'N', the same flag values that isCustomerBlocked reads; a
        // null newStatus throws NullPointerException when it is unboxed.
        String status = newStatus.booleanValue() == true ? "S" : "N";
        this.executeNative(query -> {
            query.add("update tab_pessoa ");
            query.add("set ind_bloqueado = :status ");
            query.add("where cod_pessoa = :customerId");
            query.set("status", status);
            query.set("customerId", Integer.parseInt(customerId));
        });
    }

    public void insertHistory(Boolean statusBlocked, String customerId, String username){
        // true records a block ("B") and false an unblock ("D"), each with its own fixed reason
        // text; a null statusBlocked throws NullPointerException on unboxing.
        String indOperation = statusBlocked == true ? "B" : "D";
        String reason = indOperation.equals("B") ? "Bloqueio realizado pelo GarviTix." :
            "Desbloqueio realizado pelo GarviTix.";

        // The user code is matched on the exact user name, case included, unlike the
        // case-insensitive match in EmpresaRepository.
        Object userCode = this.nativeFindValue(query -> {
            query.add("SELECT a.cod_usuario as id ");
            query.add("FROM tab_usuario a ");
            query.add("WHERE a.nom_usuario = :nom_usuario ");
            query.set("nom_usuario", username);
        });

        // The customer's current CPF/CNPJ is copied into the history row so the record keeps the
        // document as it was at that time.
        Object cnpjCpfCliente = this.nativeFindValue(query -> {
            query.add("select a.num_cnpj_cpf ");
            query.add("from tab_pessoa a ");
            query.add("where a.cod_pessoa = :customerId");
            query.set("customerId", Integer.parseInt(customerId));
        });

        // The operation date comes from the database's CURRENT_DATE and ind_tipo is always 'P';
        // both lookups above must run first because their results are bound as parameters here.
        this.executeNative(query -> {
            query.add("INSERT INTO tab_historico_bloqueio ");
            query.add("       (cod_pessoa, ");
            query.add("        num_cnpj_cpf, ");
            query.add("        dta_operacao, ");
            query.add("        ind_operacao, ");
            query.add("        ind_tipo, ");
            query.add("        des_motivo, ");
            query.add("        cod_usuario) ");
            query.add("VALUES (:cod_pessoa, ");
            query.add("        :num_cnpj_cpf, ");
            query.add("        CURRENT_DATE, ");
            query.add("        :ind_operacao, ");
            query.add("        'P', ");
            query.add("        :des_motivo, ");
            query.add("        :cod_usuario) ");

            query.set("num_cnpj_cpf", cnpjCpfCliente);
            query.set("ind_operacao", indOperation);
            query.set("des_motivo", reason);
            query.set("cod_usuario", userCode);
            query.set("cod_pessoa", Integer.parseInt(customerId));
        });
    }

    public Suppliers getSupplier(Map<String, String> filter) {
        // filter may carry TITULO_PAGAR_ABERTO and/or TITULO_PAGAR_VENCIDO, and both are checked
        // with contains, so a single value holding both tokens applies both EXISTS conditions.
        String filterValue = filter.getOrDefault("filter", "");
        String search = filter.getOrDefault("search", null);
        // Normalized before it is placed into the SQL text, because an IN list cannot be bound as
        // one named parameter here.
        String supplierId = toIdList(filter.getOrDefault("supplierId", null));
        int page = Integer.parseInt(filter.getOrDefault("page", "0"));
        int size = (Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString())) <= LIMIT
            && Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString())) > 0
            ? Integer.parseInt(filter.getOrDefault("limit", LIMIT.toString()))
            : LIMIT);
        // orderBy defaults to "id", and a '+' (a space as it arrives in a URL) becomes a real
        // space, so "name+desc" is passed to Sort.by as the single property string "name desc".
        String sort = filter.getOrDefault("orderBy", "id").replace("+", " ");

        Pageable pageable = null;
        if (Strings.isNonEmpty(sort)) {
            pageable = PageRequest.of(page, size, Sort.by(sort));
        } else
            pageable = PageRequest.of(page, size);

        Page<SupplierEntity> supplierEntityList = this.findAllPageable(query -> {
            query.add("SELECT a.cod_pessoa AS id, ");
            query.add("       a.nom_pessoa AS name, ");
            query.add("       a.num_cnpj_cpf AS documentNumber, ");
            query.add("       a.des_logradouro as adress, ");
            query.add("       b.nom_cidade as city, ");
            query.add("       c.sgl_estado as state ");
            query.add("FROM tab_pessoa a ");
            // LEFT JOINs keep suppliers that have no city or state row, with those columns null;
            // buscarFornecedor uses inner joins instead.
            query.add("LEFT JOIN tab_cidade b ON (b.cod_cidade = a.cod_cidade) ");
            query.add("LEFT JOIN tab_estado c ON (c.cod_estado = b.cod_estado) ");
            query.add("WHERE a.ind_fornecedor = 'S' ");
            query.add("AND a.ind_pessoa_ativa = 'S' ");

            if (!Strings.isEmpty(supplierId))
                query.add("AND a.cod_pessoa IN (" + supplierId + ") ");

            if (!Strings.isEmpty(search)) {
                query.add("AND ((a.nom_pessoa ilike :searchLike) OR ");
                query.add("     (a.num_cnpj_cpf = :search)) ");
                query.set("searchLike", "%" + search + "%");
                query.set("search", search);
            }

            // Keeps only suppliers that are payee of at least one payable with status 'A'.
            if (filterValue.contains("TITULO_PAGAR_ABERTO")) {
                query.add("AND EXISTS (SELECT 1 ");
                query.add("	 	         FROM tab_titulo_pagar aa ");
                query.add("            WHERE a.cod_pessoa = aa.cod_pessoa_favorecido ");
                query.add("            AND aa.ind_status = 'A' ");
                query.add("            ) ");
            }

            // Same as above, but the payable's due date must also be before today.
            if (filterValue.contains("TITULO_PAGAR_VENCIDO")) {
                query.add("AND EXISTS (SELECT 1 ");
                query.add("	 	         FROM tab_titulo_pagar aa ");
                query.add("            WHERE a.cod_pessoa = aa.cod_pessoa_favorecido ");
                query.add("            AND aa.ind_status = 'A' ");
                query.add("            AND aa.dta_vencimento < CURRENT_DATE ");
                query.add("            ) ");
            }
        }, sqlCount -> {
            // Mirrors every filter of the row query so the totals match the listed rows; keep the
            // two in step when changing either.
            sqlCount.add("SELECT COUNT(*) ");
            sqlCount.add("FROM tab_pessoa a ");
            sqlCount.add("LEFT JOIN tab_cidade b ON (b.cod_cidade = a.cod_cidade) ");
            sqlCount.add("LEFT JOIN tab_estado c ON (c.cod_estado = b.cod_estado) ");
            sqlCount.add("WHERE a.ind_fornecedor = 'S' ");
            sqlCount.add("AND a.ind_pessoa_ativa = 'S' ");

            if (!Strings.isEmpty(supplierId))
                sqlCount.add("AND a.cod_pessoa IN (" + supplierId + ") ");

            if (!Strings.isEmpty(search)) {
                sqlCount.add("AND ((a.nom_pessoa ilike :searchLike) OR ");
                sqlCount.add("     (a.num_cnpj_cpf = :search)) ");
                sqlCount.set("searchLike", "%" + search + "%");
                sqlCount.set("search", search);
            }

            if (filterValue.contains("TITULO_PAGAR_ABERTO")) {
                sqlCount.add("AND EXISTS (SELECT 1 ");
                sqlCount.add("	 	        FROM tab_titulo_pagar aa ");
                sqlCount.add("            WHERE a.cod_pessoa = aa.cod_pessoa_favorecido ");
                sqlCount.add("            AND aa.ind_status = 'A' ");
                sqlCount.add("            ) ");
            }

            if (filterValue.contains("TITULO_PAGAR_VENCIDO")) {
                sqlCount.add("AND EXISTS (SELECT 1 ");
                sqlCount.add("	 	        FROM tab_titulo_pagar aa ");
                sqlCount.add("            WHERE a.cod_pessoa = aa.cod_pessoa_favorecido ");
                sqlCount.add("            AND aa.ind_status = 'A' ");
                sqlCount.add("            AND aa.dta_vencimento < CURRENT_DATE ");
                sqlCount.add("            ) ");
            }
        }, SupplierEntity.class, pageable);

        return Suppliers.builder().suppliers(supplierEntityList.getContent())
            .pageSize(supplierEntityList.getNumberOfElements() == 0 ? null : supplierEntityList.getNumberOfElements())
            .nextPage(supplierEntityList.hasNext() ? supplierEntityList.getPageable().next().getPageNumber() : null)
            .prevPage(supplierEntityList.hasPrevious() ? supplierEntityList.getPageable().getPageNumber() - 1 : null)
            .totalPages(supplierEntityList.getTotalPages())
            .totalElements(Math.toIntExact(supplierEntityList.getTotalElements()))
            .build();
    }

  /**
   * Turns a comma-separated id list into a canonical one: " 12, 007 ,3" becomes "12, 7, 3", and a
   * non-numeric item such as "abc" throws NumberFormatException. A null or empty input is returned
   * unchanged so the caller skips the IN clause.
   */
  private static String toIdList(String ids) {
    if (Strings.isEmpty(ids))
      return ids;
    return Arrays.stream(ids.split(","))
        .map(String::trim)
        .map(Long::parseLong)
        .map(String::valueOf)
        .collect(Collectors.joining(", "));
  }

  public FornecedorEntity buscarFornecedor(Long codPessoa){
    // Selects the raw column names without aliases, so FornecedorEntity must map these names;
    // inner joins return nothing when the city or state is missing.
    return this.nativeFind(query -> {
      query.add("SELECT a.cod_pessoa, ");
      query.add("	    a.nom_pessoa, ");
      query.add("       a.num_cnpj_cpf, ");
      query.add("       a.des_logradouro, ");
      query.add("       b.nom_cidade, ");
      query.add("       c.sgl_estado ");
      query.add("from tab_pessoa a ");
      query.add("JOIN tab_cidade b ON (b.cod_cidade = a.cod_cidade) ");
      query.add("JOIN tab_estado c ON (c.cod_estado = b.cod_estado) ");
      query.add("WHERE a.cod_pessoa = :codPessoa ");

      query.set("codPessoa", codPessoa);
    }, FornecedorEntity.class);
  }
}
