/*
 * Lists purchase orders and changes their status for the requesting user. Both methods decode the
 * POS token, check access through AcessUserRepository against program code 952 or 953, and throw
 * PermissionException before touching PurchaseOrderRepository when access is denied. Query-string
 * parameters are split into a map and passed whole to the repository, which holds the filtering
 * and update rules. Results are wrapped in a ResponseData with status 200 and serialized to a
 * string.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.model.ResponseData;
import br.com.garvitix.domain.model.purchaseOrder.PurchaseOrdersData;
import br.com.garvitix.handler.exception.PermissionException;
import br.com.garvitix.repository.AcessUserRepository;
import br.com.garvitix.repository.PurchaseOrderRepository;
import br.com.garvitix.service.PurchaseOrderService;
import br.com.garvitix.utils.Params;
import br.com.garvitix.utils.Strings;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class PurchaseOrderServiceImpl implements PurchaseOrderService {

	@Autowired
	private PurchaseOrderRepository purchaseOrderRepository;

	@Autowired
	private AcessUserRepository acessUserRepository;

	@Override
	public String getPurchaseOrders(BodyMessage bodyMessage) {
		Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

		// Reading uses function code 1 with program 952; without permission the query never runs.
		if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 952L)) {
			throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Consulta Pedido de Compra");
		}

		Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
		PurchaseOrdersData purchaseOrdersData = purchaseOrderRepository.getPurchaseOrders(filter);

		ResponseData data = ResponseData.builder().status(HttpStatus.OK.value()).data(purchaseOrdersData).build();
		return Strings.convertObjectToStringSendQueue(data);

	}

	@Override
	public String updateStatus(BodyMessage bodyMessage) {
		Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

		// Changing status uses function code 4 with a different program, 953, so users allowed to
		// list orders are not automatically allowed to change them.
		if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 4L, 953L)) {
			throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Autorizar Pedido de Compra");
		}

		Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
		// The order and new status come from the query string, not the payload. The decoded token
		// username is handed to the repository along with them.
		purchaseOrderRepository.updateStatus(filter, params.getUsername());

		ResponseData data = ResponseData.builder()
				.status(HttpStatus.OK.value())
				.data("Realizado alteração com sucesso")
				.build();
		return Strings.convertObjectToStringSendQueue(data);
	}
}
