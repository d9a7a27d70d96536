/*
 * Lists companies by handing the whole BodyMessage to the repository. EmpresaConverter turns the
 * returned entities into EmpresaResponse objects, which are wrapped in ResponseData with status
 * 200 and serialized to a string. Unlike the other services in this package, it decodes no token
 * and checks no permission.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.converters.EmpresaConverter;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.entity.EmpresaEntity;
import br.com.garvitix.domain.model.ResponseData;
import br.com.garvitix.domain.model.empresa.EmpresaResponse;
import br.com.garvitix.repository.EmpresaRepository;
import br.com.garvitix.service.EmpresaService;
import br.com.garvitix.utils.Strings;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class EmpresaServiceImpl implements EmpresaService {

	@Autowired
	private EmpresaRepository empresaRepository;

	@Override
	public String getEmpresas(BodyMessage bodyMessage){
		// No query filter is parsed in this method, because the full message is passed to
		// buscarEmpresas as it is.
		List<EmpresaEntity> listaEmpresa = empresaRepository.buscarEmpresas(bodyMessage);
		List<EmpresaResponse> mapper = EmpresaConverter.convertToEmpresaResponse(listaEmpresa);
		ResponseData data = ResponseData.builder()
			.status(HttpStatus.OK.value())
			.data(mapper)
			.build();
		return Strings.convertObjectToStringSendQueue(data);
	}

}
