/*
 * Serves supplier quotation requests that arrive as a BodyMessage: one method returns the
 * quotation data sent to a supplier, the other stores that supplier's answer. Both parse the query
 * into a filter map, then load the quotation and the supplier's dispatch record through the
 * repositories. Each raises a BusinessException if either record is missing, if the quotation is
 * "C" or "F", if the supplier already answered, or if the deadline has passed. Results are wrapped
 * in ResponseData with status 200 and serialized to a string by
 * Strings.convertObjectToStringSendQueue.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.converters.CotacaoConverter;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.dto.CotacaoFornecedorDTO;
import br.com.garvitix.domain.dto.CotacaoItemFornecedorDTO;
import br.com.garvitix.domain.entity.CotacaoEntity;
import br.com.garvitix.domain.entity.CotacaoEnviadaFornecedorEntity;
import br.com.garvitix.domain.entity.CotacaoFornecedorEntity;
import br.com.garvitix.domain.entity.EmpresaEntity;
import br.com.garvitix.domain.entity.FornecedorEntity;
import br.com.garvitix.domain.entity.ItemCotacaoEntity;
import br.com.garvitix.domain.entity.ItemCotacaoFornecedorEntity;
import br.com.garvitix.domain.model.ResponseData;
import br.com.garvitix.domain.model.response.CotacaoResponse;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.repository.CotacaoFornecedorRepository;
import br.com.garvitix.repository.CotacaoRepository;
import br.com.garvitix.repository.CustomerRepository;
import br.com.garvitix.repository.EmpresaRepository;
import br.com.garvitix.service.CotacaoService;
import br.com.garvitix.utils.Dates;
import br.com.garvitix.utils.Lists;
import br.com.garvitix.utils.Params;
import br.com.garvitix.utils.Strings;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class CotacaoServiceImpl implements CotacaoService {

	@Autowired
	private CotacaoRepository cotacaoRepository;

	@Autowired
	private CotacaoFornecedorRepository cotacaoFornecedorRepository;

	@Autowired
	private EmpresaRepository empresaRepository;

	@Autowired
	private CustomerRepository customerRepository;

	@Override
	public String buscarCotacao(BodyMessage bodyMessage) {
		// The same filter map is passed to every repository lookup in this method, so the query
		// keys must identify both the quotation and the supplier's dispatch record.
		Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
		CotacaoEntity cotacao = cotacaoRepository.buscarCotacao(filter);

		if ( cotacao == null ) {
			throw new BusinessException("Não foi encontrado nenhuma cotação com o parâmetro repassado");
		} else if ( Strings.equals(cotacao.getIndStatusCotacao(), "C") ) {
			throw new BusinessException("Cotação encontrada está cancelada");
		} else if ( Strings.equals(cotacao.getIndStatusCotacao(), "F") ) {
			throw new BusinessException("Cotação encontrada está encerrada");
		}

		CotacaoEnviadaFornecedorEntity cotacaoEnviadaFornecedor = cotacaoRepository.buscarCotacaoEnviadaFornecedor(filter);

		if ( cotacaoEnviadaFornecedor == null ) {
			throw new BusinessException("Não foi encontrado cotação para o fornecedor");
		} else if ( Boolean.TRUE.equals(cotacaoEnviadaFornecedor.getFornecedorEnviouCotacao()) ) {
			throw new BusinessException("Verificado que a cotação já foi enviada anteriormente");
		} else if ( cotacaoEnviadaFornecedor.getDtaLimiteCotacao().compareTo(LocalDate.now()) < 0 ) {
			throw new BusinessException("Cotação está vencida");
		}

		EmpresaEntity empresa = empresaRepository.buscarEmpresa(cotacao.getCodEmpresa());
		FornecedorEntity fornecedor = customerRepository.buscarFornecedor(cotacaoEnviadaFornecedor.getCodFornecedor());

		CotacaoFornecedorEntity cotacaoFornecedor = null;

		List<ItemCotacaoEntity> listaItemCotacao = new ArrayList<>();
		List<ItemCotacaoFornecedorEntity> listaItemCotacaoFornecedor = new ArrayList<>();

		// With the flag set, the items come from the supplier's stored answer, looked up by its
		// sequence. Otherwise they are the quotation items for the supplier's person code, read
		// with the same filter.
		if ( cotacaoEnviadaFornecedor.getFornecedorEnviouCotacao() ) {
			cotacaoFornecedor = cotacaoFornecedorRepository.buscarCotacaoFornecedor(filter);
			listaItemCotacaoFornecedor = cotacaoFornecedorRepository.buscarItemCotacaoFornecedor(cotacaoFornecedor.getSeqPlanCotacaoFor());
		} else {
			listaItemCotacao = cotacaoRepository.buscarItemCotacao(fornecedor.getCodPessoa(), filter);
		}

		// Expiration, freight amount and type, delivery days and observation come from the
		// supplier's answer only when cotacaoFornecedor was loaded. Without it they are null, and
		// delivery days are 0. Dates are formatted as yyyy-MM-dd.
		CotacaoResponse response = CotacaoResponse.builder()
			.id(cotacao.getSeqPlanCotacao())
			.dateCreatePrice(Dates.format(cotacao.getDtaPlanCotacao(), "yyyy-MM-dd"))
			.dateExpiration(Objects.nonNull(cotacaoFornecedor) ? Dates.format(cotacaoFornecedor.getDtaLimiteCotacao(), "yyyy-MM-dd") : null)
			.porterageAmount(Objects.nonNull(cotacaoFornecedor) ? cotacaoFornecedor.getVlrFrete() : null)
			.porterageType(Objects.nonNull(cotacaoFornecedor) ? cotacaoFornecedor.getIndTipoFrete() : null)
			.qtyDaysDelivery(Objects.nonNull(cotacaoFornecedor) ? cotacaoFornecedor.getQtdDiasPrazoEntrega() : 0L)
			.observation(Objects.nonNull(cotacaoFornecedor) ? cotacaoFornecedor.getDesObservacao() : null)
			.isQuoted(cotacaoEnviadaFornecedor.getFornecedorEnviouCotacao())
			.company(CotacaoConverter.convertToEmpresaResponse(empresa))
			.supplier(CotacaoConverter.convertToFornecedorResponse(fornecedor))
			.items(cotacaoEnviadaFornecedor.getFornecedorEnviouCotacao() ?
				CotacaoConverter.convertListItemCotacaoFonecedorToItemCotacaoResponse(listaItemCotacaoFornecedor) : CotacaoConverter.convertListItemCotacaoToItemCotacaoResponse(listaItemCotacao))
			.build();

		ResponseData data = ResponseData.builder()
			.status(HttpStatus.OK.value())
			.data(response)
			.build();

		return Strings.convertObjectToStringSendQueue(data);
	}

	@Override
	public String inserirCotacaoFornecedor(BodyMessage bodyMessage) {
		Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
		CotacaoEntity cotacao = cotacaoRepository.buscarCotacao(filter);

		if ( cotacao == null ) {
			throw new BusinessException("Não foi encontrado nenhuma cotação com o parâmetro repassado");
		} else if ( Strings.equals(cotacao.getIndStatusCotacao(), "C") ) {
			throw new BusinessException("Cotação encontrada está cancelada");
		} else if ( Strings.equals(cotacao.getIndStatusCotacao(), "F") ) {
			throw new BusinessException("Cotação encontrada está encerrada");
		}

		CotacaoEnviadaFornecedorEntity cotacaoEnviadaFornecedor = cotacaoRepository.buscarCotacaoEnviadaFornecedor(filter);

		if ( cotacaoEnviadaFornecedor == null ) {
			throw new BusinessException("Não foi encontrado cotação para o fornecedor");
		} else if ( Boolean.TRUE.equals(cotacaoEnviadaFornecedor.getFornecedorEnviouCotacao()) ) {
			throw new BusinessException("Verificado que a cotação já foi enviada anteriormente");
		} else if ( cotacaoEnviadaFornecedor.getDtaLimiteCotacao().compareTo(LocalDate.now()) < 0 ) {
			throw new BusinessException("Cotação está vencida");
		}

		// A new ObjectMapper converts the raw payload into the DTO. The supplier code is then set
		// from the dispatch record, replacing whatever code the payload held.
		CotacaoFornecedorDTO cotacaoFornecedorDTO = new ObjectMapper().convertValue(bodyMessage.getPayload(), CotacaoFornecedorDTO.class);
		cotacaoFornecedorDTO.setCodFornecedor(cotacaoEnviadaFornecedor.getCodFornecedor());
		// The quotation total is built with Lists.sumDouble over each item's getTotalAmount, so
		// any total sent in the payload is replaced.
		cotacaoFornecedorDTO.setVlrTotalCotacao(
			Lists.sumDouble(cotacaoFornecedorDTO.getItems(), CotacaoItemFornecedorDTO::getTotalAmount)
		);

		// The success response is built only after this insert returns, so an exception from the
		// insert reaches the caller instead of the success message.
		cotacaoFornecedorRepository.inserirItemCotacao(filter, cotacaoFornecedorDTO);

		ResponseData data = ResponseData.builder()
			.status(HttpStatus.OK.value())
			.data("Realizado inclusão dos dados com sucesso")
			.build();

		return Strings.convertObjectToStringSendQueue(data);
	}

}
