/*
 * Serves cash and point-of-sale reports. Four of the five methods first decode the header's POS
 * token and ask AcessUserRepository whether its username is denied a numbered permission. If it
 * is, they throw PermissionException before any data access; getPos has no such step. Every method
 * then splits the query into a filter map, fetches from CashRepository, wraps the result in a
 * ResponseData with status 200, and returns it serialized through Strings. Only getPos converts
 * its entities, through CashMapper; the others put repository results into the response as
 * returned.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.entity.PosEntity;
import br.com.garvitix.domain.entity.PosPaymentEntity;
import br.com.garvitix.domain.model.POS;
import br.com.garvitix.domain.model.ResponseData;
import br.com.garvitix.domain.model.cashFuelEmployer.FuelEmployerDetail;
import br.com.garvitix.domain.model.posNoConference.PosNoConferenceData;
import br.com.garvitix.handler.exception.PermissionException;
import br.com.garvitix.mapper.CashMapper;
import br.com.garvitix.repository.AcessUserRepository;
import br.com.garvitix.repository.CashRepository;
import br.com.garvitix.service.CashService;
import br.com.garvitix.utils.Params;
import br.com.garvitix.utils.Strings;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class CashServiceImpl implements CashService {

    /**
     * Used by every method except getPos.
     */
    @Autowired
    private AcessUserRepository acessUserRepository;

    @Autowired
    private CashRepository cashRepository;

    /**
     * Only getPos uses this, to turn PosEntity rows into POS models.
     */
    @Autowired
    private CashMapper cashMapper;

    @Override
    public String getPos(BodyMessage bodyMessage) {
        // The filter map goes straight to the repository; no key in it is read or checked here.
        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

        List<PosEntity> posEntityList = cashRepository.getPos(filter);

        // Converts the whole entity list in one call rather than row by row.
        List<POS> mapper = cashMapper.toPos(posEntityList);

        ResponseData data = ResponseData.builder()
            .status(HttpStatus.OK.value())
            .data(mapper)
            .build();

        return Strings.convertObjectToStringSendQueue(data);
    }

    @Override
    public String getPosPayment(BodyMessage bodyMessage) {
        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        // 1L is the first argument of every check here; 957L picks this report's permission.
        if( acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 957L)) {
            throw new PermissionException("Usuário sem permissão de acesso." +
                " Permissão: App Gestão - Forma de Pagamento por PDV");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

        // Unlike getPos, this method puts the PosPaymentEntity list into the response without a
        // mapper.
        List<PosPaymentEntity> posPaymentList = cashRepository.getPosPayment(filter);

        ResponseData data = ResponseData.builder()
            .status(HttpStatus.OK.value())
            .data(posPaymentList)
            .build();

        return Strings.convertObjectToStringSendQueue(data);
    }

    @Override
    public String getPosNoConference(BodyMessage bodyMessage) {
        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        // 958L gates this report; the check uses only the token's username, never the filter.
        if( acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 958L)) {
            throw new PermissionException("Usuário sem permissão de acesso." +
                " Permissão: App Gestão - Caixas não Conferidos");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        PosNoConferenceData posNoConferenceData = cashRepository.getPosNoConference(filter);

        ResponseData data = ResponseData.builder()
            .status(HttpStatus.OK.value())
            .data(posNoConferenceData)
            .build();

        return Strings.convertObjectToStringSendQueue(data);
    }

    @Override
    public String getcashFuelEmployer(BodyMessage bodyMessage) {
        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if( acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 956L)) {
            throw new PermissionException("Usuário sem permissão de acesso." +
                " Permissão: App Gestão - Abastecimento por Frentista");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

        // Typed as Object, so the response carries whatever shape the repository returns.
        Object cashFuelEmployer = cashRepository.getCashFuelEmployer(filter);

        ResponseData data = ResponseData.builder()
            .status(HttpStatus.OK.value())
            .data(cashFuelEmployer)
            .build();

        return Strings.convertObjectToStringSendQueue(data);
    }

    @Override
    public String getcashFuelEmployerDetail(BodyMessage bodyMessage) {
        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        // Reuses permission 956L and the same message as getcashFuelEmployer, so one grant opens
        // both methods.
        if( acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 956L)) {
            throw new PermissionException("Usuário sem permissão de acesso." +
                " Permissão: App Gestão - Abastecimento por Frentista");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

        // Returns a typed list of FuelEmployerDetail, which becomes the response data.
        List<FuelEmployerDetail> cashFuelEmployerDetail = cashRepository.getCashFuelEmployerDetail(filter);

        ResponseData data = ResponseData.builder()
            .status(HttpStatus.OK.value())
            .data(cashFuelEmployerDetail)
            .build();

        return Strings.convertObjectToStringSendQueue(data);
    }
}
