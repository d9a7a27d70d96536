/*
 * Answers payment requests: the list of payment methods, the price rules per payment method, and
 * the payment conditions. Each method fetches from PaymentRepository, wraps the result in a
 * ResponseData with status 200 and serializes it with Strings.convertObjectToStringSendQueue. Only
 * the price-rule lookup decodes the bearer token and checks access, throwing PermissionException
 * before querying. Payment conditions are converted to CondicaoPagamento models here; the other
 * results are sent as returned by the repository.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.entity.CondicaoPagamentoEntity;
import br.com.garvitix.domain.entity.PaymentEntity;
import br.com.garvitix.domain.model.CondicaoPagamento;
import br.com.garvitix.domain.model.ResponseData;
import br.com.garvitix.domain.model.paymentPriceRule.PaymentPriceRuleData;
import br.com.garvitix.handler.exception.PermissionException;
import br.com.garvitix.repository.AcessUserRepository;
import br.com.garvitix.repository.PaymentRepository;
import br.com.garvitix.service.PaymentService;
import br.com.garvitix.utils.Lists;
import br.com.garvitix.utils.Params;
import br.com.garvitix.utils.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class PaymentServiceImpl implements PaymentService {

    @Autowired
    private AcessUserRepository accAcessUserRepository;

    @Autowired
    private PaymentRepository paymentRepository;

    @Autowired
    private AcessUserRepository acessUserRepository;

    @Override
    public String getFormaPagamento() {
        // Takes no message and applies no filter or permission check; the entities are serialized
        // as they come from the repository.
        List<PaymentEntity> formasPagamento = paymentRepository.getPayments();
        ResponseData result = ResponseData.builder().status(HttpStatus.OK.value()).data(formasPagamento).build();

        return Strings.convertObjectToStringSendQueue(result);
    }

    @Override
    public String getRegraPrecoFormaPagamento(BodyMessage bodyMessage) {

        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        // Checks the user named in the decoded posToken with two fixed numeric arguments. A true
        // result stops the method before the repository is queried.
        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 950L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Regra de Preço");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        // The repository returns a single PaymentPriceRuleData object, not a list, and it is
        // placed directly in the response data.
        PaymentPriceRuleData paymentPriceRules = paymentRepository.getPaymentPriceRules(filter);

        ResponseData data = ResponseData.builder().status(HttpStatus.OK.value()).data(paymentPriceRules).build();
        return Strings.convertObjectToStringSendQueue(data);
    }

    @Override
    public String buscarCondicaoPagamentos(BodyMessage bodyMessage) {
        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        List<CondicaoPagamentoEntity> listaCondicaoPagamentos = paymentRepository.buscarCondicaoPagamentos(filter);
        // The response carries the converted models rather than the raw entities.
        List<CondicaoPagamento> mapper = convertToCondicaoPagamento(listaCondicaoPagamentos);

        ResponseData data = ResponseData.builder().status(HttpStatus.OK.value()).data(mapper).build();
        return Strings.convertObjectToStringSendQueue(data);

    }

    /**
     * When Lists.isEmpty reports no rows, a new empty ArrayList is returned, so the response data
     * is an empty list. Otherwise each entity yields one model, in the same order, with only the
     * code copied to id and the description copied to description.
     */
    private List<CondicaoPagamento> convertToCondicaoPagamento(List<CondicaoPagamentoEntity> listaCondicaoPagamentos) {
        if (Lists.isEmpty(listaCondicaoPagamentos)) {
            return new ArrayList<>();
        }

        return listaCondicaoPagamentos.stream().map(condicao -> {
            CondicaoPagamento condicaoPagamento = new CondicaoPagamento();
            condicaoPagamento.setId(condicao.getCodCondicaoPagamento());
            condicaoPagamento.setDescription(condicao.getDesCondicaoPagamento());
            return condicaoPagamento;
        }).collect(Collectors.toList());
    }
}
