/*
 * Reads two CNPJ lists with native SQL: active mobile CNPJs with their person, taken from a
 * database function, and API client ids returned as hosted CNPJs.
 */
package br.com.garvitix.repository;

import br.com.garvitix.config.jpa.DataRepository;
import br.com.garvitix.domain.entity.CnpjHospedado;
import br.com.garvitix.domain.entity.CnpjMobileAtivo;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class CnpjRepository extends DataRepository<CnpjMobileAtivo, String> {

    public CnpjRepository() {
        super(CnpjMobileAtivo.class);
    }

    public List<CnpjMobileAtivo> getCnpjMobileAtivo() {
        // DISTINCT collapses repeated cnpj and pessoa pairs returned by get_cnpjmobile().
        return nativeFindAll(query -> query.add("SELECT distinct cnpj, pessoa from get_cnpjmobile() "), CnpjMobileAtivo.class);
    }

    public List<CnpjHospedado> getCnpjHospedado() {
        return nativeFindAll(query -> query.add("SELECT api_client_id as cnpj FROM api_auth_users "), CnpjHospedado.class);
    }
}
