/*
 * Serves bill reports behind a per-user permission gate. Each of the four methods follows the same
 * order. It decodes the POS token from the message header and asks AcessUserRepository whether
 * that username is denied a numbered permission, throwing PermissionException if so. It then
 * splits the query into a filter map, fetches from BillRepository, wraps the result in a
 * ResponseData with status 200, and serializes it to the returned String. The check comes first,
 * so a denied user never reaches the repository.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.model.ResponseData;
import br.com.garvitix.domain.model.bills.BillSummary;
import br.com.garvitix.domain.model.bills.Bills;
import br.com.garvitix.domain.model.bills.BillsTotal;
import br.com.garvitix.handler.exception.PermissionException;
import br.com.garvitix.repository.AcessUserRepository;
import br.com.garvitix.repository.BillRepository;
import br.com.garvitix.service.BillService;
import br.com.garvitix.utils.Params;
import br.com.garvitix.utils.Strings;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class BillServiceImpl implements BillService {

    /**
     * Injected by Spring; each method passes it the parsed filter map unchanged.
     */
    @Autowired
    private BillRepository billRepository;

    /**
     * Consulted before any data query to decide whether the token's user may go on.
     */
    @Autowired
    private AcessUserRepository acessUserRepository;

    @Override
    public String getReceivable(BodyMessage bodyMessage) {
        // The username being checked comes from the decoded header token, not from the query
        // string, so request filters cannot change whose permission is tested.
        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        // The first number is 1L in every check; the second picks the permission, here 960L.
        if( acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 960L)) {
            throw new PermissionException("Usuário sem permissão de acesso." +
                " Permissão: App Gestão - Contas à Receber");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

        Bills receivable = billRepository.getReceivable(filter);

        // HttpStatus.OK.value() is 200, and the repository object goes into data as returned, with
        // no mapping step.
        ResponseData data = ResponseData.builder()
            .status(HttpStatus.OK.value())
            .data(receivable)
            .build();

        return Strings.convertObjectToStringSendQueue(data);
    }

    @Override
    public String getBillTotal(BodyMessage bodyMessage) {
        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        // Uses permission number 951L, which differs from the 959L and 960L checks in the other
        // methods.
        if( acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 951L)) {
            throw new PermissionException("Usuário sem permissão de acesso." +
                " Permissão: App Gestão - Consulta de Fornecedor");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

        BillsTotal billsTotal = billRepository.getBillsTotal(filter);

        ResponseData data = ResponseData.builder()
            .status(HttpStatus.OK.value())
            .data(billsTotal)
            .build();

        return Strings.convertObjectToStringSendQueue(data);
    }

    @Override
    public String getBillPayable(BodyMessage bodyMessage) {
        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if( acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 959L)) {
            throw new PermissionException("Usuário sem permissão de acesso." +
                " Permissão: App Gestão - Contas à Pagar");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

        Bills billsPayable = billRepository.getBillsPayable(filter);

        ResponseData data = ResponseData.builder()
            .status(HttpStatus.OK.value())
            .data(billsPayable)
            .build();

        return Strings.convertObjectToStringSendQueue(data);
    }

    @Override
    public String getBillSummary(BodyMessage bodyMessage) {
        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if( acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 959L)) {
            throw new PermissionException("Usuário sem permissão de acesso." +
                " Permissão: App Gestão - Resumo de Títulos");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

        // Only this method returns a BillSummary; the others return Bills or BillsTotal.
        BillSummary billSummary = billRepository.getBillSummary(filter);

        ResponseData data = ResponseData.builder()
            .status(HttpStatus.OK.value())
            .data(billSummary)
            .build();

        return Strings.convertObjectToStringSendQueue(data);
    }
}
