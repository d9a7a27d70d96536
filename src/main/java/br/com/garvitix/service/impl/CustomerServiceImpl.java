/*
 * Serves customer and supplier requests: it lists customers and suppliers by query filter, lists
 * customer classes, reads one customer's address, and blocks or unblocks a customer. The address
 * read and the status change first decode the bearer token and check the user's access, with codes
 * 1/939 and 4027/940. The status change then validates the payload, compares it with the current
 * blocked state, updates it, and records a history entry under the token's username. Every method
 * wraps its result in ResponseData with status 200 and serializes it to a string.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.dto.CustomerNewStatusDTO;
import br.com.garvitix.domain.entity.CustomerAddressEntity;
import br.com.garvitix.domain.entity.CustomerClassEntity;
import br.com.garvitix.domain.model.Customers;
import br.com.garvitix.domain.model.ResponseData;
import br.com.garvitix.domain.model.Suppliers;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.handler.exception.PermissionException;
import br.com.garvitix.mapper.CustomerMapper;
import br.com.garvitix.repository.AcessUserRepository;
import br.com.garvitix.repository.CustomerRepository;
import br.com.garvitix.service.CustomerService;
import br.com.garvitix.utils.Params;
import br.com.garvitix.utils.Strings;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class CustomerServiceImpl implements CustomerService {

    @Autowired
    private CustomerRepository customerRepository;

    @Autowired
    private AcessUserRepository acessUserRepository;

    @Autowired
    private CustomerMapper customerMapper;

    @Override
    public String getCustomer(BodyMessage bodyMessage) {
        // The whole query is parsed into a filter map and passed unchanged to the repository,
        // which returns the Customers model placed in the response.
        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        Customers customerList = customerRepository.getCustomer(filter);

        ResponseData result = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(customerList)
                .build();

        return Strings.convertObjectToStringSendQueue(result);
    }

    @Override
    public String getCustomerClass() {
        List<CustomerClassEntity> result = customerRepository.getCustomerClass();

        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(result)
                .build();

        return Strings.convertObjectToStringSendQueue(data);
    }

    @Override
    public String getCustomerAddressId(BodyMessage bodyMessage) {
        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 939L)) {
            throw new PermissionException("Usuário sem permissão de acesso");
        }

        String path = bodyMessage.getPath();

        // The customer id is the text from the end of the "/api/v1/customer/" prefix to the end of
        // the path. That text is passed through Strings.replaceAll with "" and "/".
        String customerId = Strings.replaceAll(Strings.copy(path, "/api/v1/customer/".length(), path.length()),
                "", "/");

        CustomerAddressEntity customerAdress = customerRepository.getCustomerAddress(customerId);

        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(customerAdress)
                .build();

        return Strings.convertObjectToStringSendQueue(data);
    }

    @Override
    public String updateStatus(BodyMessage bodyMessage) {
        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 4027L, 940L)) {
            throw new PermissionException("Usuário sem permissão de acesso");
        }

        // The payload is converted before the path is parsed, so a payload that cannot be
        // converted fails before any id or state lookup.
        CustomerNewStatusDTO customerNewStatus = new ObjectMapper().convertValue(bodyMessage.getPayload(), CustomerNewStatusDTO.class);

        String path = bodyMessage.getPath();

        String customerId = Strings.replaceAll(Strings.copy(path, "/api/v1/customer/".length(), path.length()),
                "", "/");

        // A missing blocked attribute is rejected with 422 before the current state is read.
        if (customerNewStatus.getBlocked() == null) {
            throw new BusinessException("Payload enviado está inválido. Necessário enviar o atributo com valor. Atributo: blocked ",
                    HttpStatus.UNPROCESSABLE_ENTITY);
        }

        Boolean customerIsBlocked = customerRepository.isCustomerBlocked(customerId);

        // A request that would not change the state gets a 400. For example, a customer who is
        // already blocked and a request with blocked=true is rejected, while an unblocked customer
        // with blocked=true goes on to the update.
        if ( customerIsBlocked && customerNewStatus.getBlocked().equals(Boolean.TRUE)) {
            throw new BusinessException("Cliente já se encontra bloqueado.", HttpStatus.BAD_REQUEST);
        } else if ( !customerIsBlocked && customerNewStatus.getBlocked().equals(Boolean.FALSE)) {
            throw new BusinessException("Cliente já se encontra desbloqueado.", HttpStatus.BAD_REQUEST);
        }

        customerRepository.updateBlockCredit(customerNewStatus.getBlocked(), customerId);

        // The history entry is written after the block update and uses the token's username
        // together with the requested value.
        customerRepository.insertHistory(customerNewStatus.getBlocked(), customerId, params.getUsername());

        String message = customerNewStatus.getBlocked().equals(Boolean.TRUE) ?
                "Alterado o status do cliente para bloqueado" : "Alterado o status do cliente para desbloqueado";

        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(message)
                .build();

        return Strings.convertObjectToStringSendQueue(data);
    }

    @Override
    public String getSupplier(BodyMessage bodyMessage) {

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        Suppliers suppliers = customerRepository.getSupplier(filter);

        ResponseData result = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(suppliers)
                .build();

        return Strings.convertObjectToStringSendQueue(result);
    }

}
