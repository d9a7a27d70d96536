/*
 * Lists fuel tank loads within a date range. It decodes the POS token and checks program 938
 * through AcessUserRepository, throwing PermissionException when access is denied. It then
 * requires both dates in the query to parse as dd-MM-yyyy. The full filter map goes to
 * TankLoadRepository, and TankLoadMapper turns the entities into TankLoad models that are wrapped
 * in a status 200 ResponseData string.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.entity.TankLoadEntity;
import br.com.garvitix.domain.model.ResponseData;
import br.com.garvitix.domain.model.TankLoad;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.handler.exception.PermissionException;
import br.com.garvitix.mapper.TankLoadMapper;
import br.com.garvitix.repository.AcessUserRepository;
import br.com.garvitix.repository.TankLoadRepository;
import br.com.garvitix.service.TankLoadService;
import br.com.garvitix.utils.Dates;
import br.com.garvitix.utils.Params;
import br.com.garvitix.utils.Strings;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class TankLoadServiceImpl implements TankLoadService {

	@Autowired
	private TankLoadRepository tankLoadRepository;

	@Autowired
	private AcessUserRepository acessUserRepository;

	@Autowired
	private TankLoadMapper tankLoadMapper;

	@Override
	public String getTankLoad(BodyMessage bodyMessage) {
		Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

		if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 938L)) {
			throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Descarga de Combustível");
		}

		Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

		// Both dates must parse, and a missing or malformed date leads to HTTP 400. The parsed
		// values are discarded here, and the repository receives the original strings from the
		// filter.
		if (Dates.toDate(filter.get("initialDate"), "dd-MM-yyyy") == null || Dates.toDate(filter.get("finalDate"), "dd-MM-yyyy") == null) {
			throw new BusinessException("Data inicial ou Data final inválida, nulo ou vazio", HttpStatus.BAD_REQUEST);

		}

		List<TankLoadEntity> tankLoadList = tankLoadRepository.getTankLoad(filter);

		List<TankLoad> mapper = tankLoadMapper.toListTankLoad(tankLoadList);

		ResponseData data = ResponseData.builder().status(HttpStatus.OK.value()).data(mapper).build();
		return Strings.convertObjectToStringSendQueue(data);

	}

}
