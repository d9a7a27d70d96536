/*
 * Reads and changes a customer's credit data for messages that carry a bearer token.
 * getCustomerCredit checks the token user's access with codes 1 and 939, loads the credit entity
 * by the query filter, and maps it into account and customer details. updateCredit takes the
 * customer id from the request path, checks access with codes 94 and 940, and requires
 * newCreditLimit. It then calls updateNewLimit, which refuses customers whose four payment
 * indicators are all "N" before writing. Both methods return ResponseData with status 200,
 * serialized as a string.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.dto.CustomerUnlockNewDTO;
import br.com.garvitix.domain.entity.CustomerCreditEntity;
import br.com.garvitix.domain.entity.CustomerLimitEntity;
import br.com.garvitix.domain.model.ResponseData;
import br.com.garvitix.domain.model.customerCredit.Account;
import br.com.garvitix.domain.model.customerCredit.Customer;
import br.com.garvitix.domain.model.customerCredit.CustomerCredit;
import br.com.garvitix.domain.model.customerCredit.Details;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.handler.exception.PermissionException;
import br.com.garvitix.mapper.AccountMapper;
import br.com.garvitix.mapper.CustomerMapper;
import br.com.garvitix.repository.AcessUserRepository;
import br.com.garvitix.repository.CustomerCreditRepository;
import br.com.garvitix.service.CustomerCreditService;
import br.com.garvitix.utils.Params;
import br.com.garvitix.utils.Strings;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class CustomerCreditServiceImpl implements CustomerCreditService {

	@Autowired
	private CustomerCreditRepository customerCreditRepository;

	@Autowired
	private AcessUserRepository acessUserRepository;

	@Autowired
	private AccountMapper accountMapper;

	@Autowired
	private CustomerMapper customerMapper;

	@Override
    public String getCustomerCredit(BodyMessage bodyMessage) {

		// The username decoded from the token is what the permission check tests. Access is
		// refused when the repository reports that user as not permitted for the given pair of
		// codes.
		Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 939L)) {
            throw new PermissionException("Usuário sem permissão de acesso");
        }

		Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
		CustomerCreditEntity customerCreditEntity = customerCreditRepository.getCustomerCredit(filter);

		// Both mappers read the same entity. The account and customer results are nested under
		// Details inside CustomerCredit.
		Account account = accountMapper.toAccount(customerCreditEntity);
		Customer customer = customerMapper.toCustomer(customerCreditEntity);

		CustomerCredit customerCredit = CustomerCredit.builder()
				.details(
						Details.builder().account(account).customer(customer).build()
				)
				.build();

		ResponseData data = ResponseData.builder()
				.status(HttpStatus.OK.value())
				.data(customerCredit)
				.build();

		return Strings.convertObjectToStringSendQueue(data);
    }
	
	@Override
    public String updateCredit(BodyMessage bodyMessage) {
		String customerId = getPathVariable(bodyMessage.getPath());

        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        CustomerUnlockNewDTO customerNewLimit = new ObjectMapper().convertValue(bodyMessage.getPayload(), CustomerUnlockNewDTO.class);

		// Permission is checked only when newCreditLimit is present. A user without access who
		// sends a value gets a PermissionException, and a payload without the value falls through
		// to the 422 below.
		if ( Objects.nonNull(customerNewLimit.getNewCreditLimit()) &&
			 acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 94L, 940L) ) {
            throw new PermissionException("Usuário sem permissão de acesso");
		}

		if (Objects.isNull(customerNewLimit.getNewCreditLimit())) {
			throw new BusinessException(
					"Payload enviado está inválido. Necessário enviar o atributo com valor. Atributo: newCreditLimit ",
					HttpStatus.UNPROCESSABLE_ENTITY);
		}

		updateNewLimit(customerNewLimit, customerId);

        String result = "Alterado limite com sucesso";

        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(result)
                .build();

        return Strings.convertObjectToStringSendQueue(data);
    }
	
	private void updateNewLimit(CustomerUnlockNewDTO customerUnlockNewLimit, String customerId) {
		CustomerLimitEntity infoCreditCustomer = customerCreditRepository.getInfoCreditCustomer(customerId);

		// The limit is rejected with 422 only when all four indicators equal "N". A single
		// indicator with any other value lets the update go ahead. A null indicator throws a
		// NullPointerException, because equals is called on the getter's result.
		if (infoCreditCustomer.getIndTermNote().equals("N")
				&& infoCreditCustomer.getIndPostdatedCheck().equals("N")
				&& infoCreditCustomer.getIndCheck().equals("N")
				&& infoCreditCustomer.getIndShippingLetter().equals("N")) {
			throw new BusinessException(
					"Cliente não possuí opção de pagamento que permite inclusão de limite. Id: " + customerId,
					HttpStatus.UNPROCESSABLE_ENTITY);
		}

		// The loaded customer info is passed along with the new limit, so the repository write
		// receives the same record that was checked above.
		customerCreditRepository.updateNewLimit(customerUnlockNewLimit, customerId, infoCreditCustomer);
	}

	private String getPathVariable(String url) {
		// The start argument is the length of "/api/v1/customer/" plus one, and the end is the
		// position of the last "/credit". If "/credit" is absent, lastIndexOf gives -1 as the end
		// argument.
		return Strings.copy(url, "/api/v1/customer/".length() + 1, url.lastIndexOf("/credit"));
	}
}
