/*
 * Returns dashboard data for a date range after checking the token user's access with codes 1 and
 * 949. The query is parsed into a filter, and both dtaInicial and dtaFinal must parse with the
 * pattern dd-MM-yyyy. The whole filter then goes to the repository, and the resulting entity is
 * mapped to a Dashboard that is wrapped in ResponseData with status 200 and serialized.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.entity.DashboardEntity;
import br.com.garvitix.domain.model.Dashboard;
import br.com.garvitix.domain.model.ResponseData;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.handler.exception.PermissionException;
import br.com.garvitix.mapper.DashboardMapper;
import br.com.garvitix.repository.AcessUserRepository;
import br.com.garvitix.repository.DashboardRepository;
import br.com.garvitix.service.DashboardSerivce;
import br.com.garvitix.utils.Dates;
import br.com.garvitix.utils.Params;
import br.com.garvitix.utils.Strings;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class DashboardServiceImpl implements DashboardSerivce {

	@Autowired
	private AcessUserRepository acessUserRepository;

	@Autowired
	private DashboardRepository dashboardRepository;

 	@Autowired
 	private DashboardMapper dashboardMapper;

	@Override
	public String getDashboard(BodyMessage bodyMessage) {
		Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

		if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 949L)) {
			throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Dashboards");
		}

		Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
		// A date that Dates.toDate returns as null for this pattern counts as invalid, and either
		// failing date gives a 400. The two dates are not compared, so a start date after the end
		// date passes this check.
		if (Dates.toDate(filter.get("dtaInicial"), "dd-MM-yyyy") == null ||
				Dates.toDate(filter.get("dtaFinal"), "dd-MM-yyyy") == null) {

			throw new BusinessException("Data inicial ou Data final inválida, nulo ou vazio", HttpStatus.BAD_REQUEST);
		}

		// The repository receives the raw filter strings, not the parsed dates checked above.
		DashboardEntity dashboardEntity = dashboardRepository.getDashboard(filter);
		Dashboard mapper = dashboardMapper.toDashboard(dashboardEntity);

		ResponseData result = ResponseData.builder()
				.status(HttpStatus.OK.value())
				.data(mapper)
				.build();

		return Strings.convertObjectToStringSendQueue(result);
	}
}
