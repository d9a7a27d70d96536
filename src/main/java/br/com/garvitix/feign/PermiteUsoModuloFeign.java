/*
 * Feign client that asks the module-permission service whether a given CNPJ may use the module.
 * The service's base URL comes from the url.allow-module-app-gestao property.
 */
package br.com.garvitix.feign;

import br.com.garvitix.domain.dto.PermitirUsoGarviTixDTO;

import java.util.Optional;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(value = "permiteUsoModuloFeign", url = "${url.allow-module-app-gestao}")
public interface PermiteUsoModuloFeign {

    /**
     * QueueService maps an empty result here to not permitted.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/permiteuso")
    Optional<PermitirUsoGarviTixDTO> getPermiteUsoGarviTix(@RequestParam(value = "cnpj") String cnpj);
}
