/*
 * Answers stock requests that arrive as a BodyMessage. Each public method turns the message query
 * into a filter map, reads rows through EstoqueRepository and converts them to response models.
 * The result is wrapped in a ResponseData with status 200 and serialized to a string by
 * Strings.convertObjectToStringSendQueue. The tank and stock-position lookups first decode the
 * bearer token from the header and ask AcessUserRepository about the user. They throw
 * PermissionException before any query when access is refused. Tank rows also get a used-volume
 * percentage computed here before mapping.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.converters.AlmoxarifadoConverter;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.entity.FuelEntity;
import br.com.garvitix.domain.entity.TankEntity;
import br.com.garvitix.domain.entity.almoxarifado.AlmoxarifadoEntity;
import br.com.garvitix.domain.entity.almoxarifado.PosicaoEstoqueEntity;
import br.com.garvitix.domain.model.ResponseData;
import br.com.garvitix.domain.model.Tank;
import br.com.garvitix.domain.model.almoxarifado.AlmoxarifadoResponse;
import br.com.garvitix.domain.model.almoxarifado.PosicaoEstoqueResponse;
import br.com.garvitix.handler.exception.PermissionException;
import br.com.garvitix.mapper.EstoqueMapper;
import br.com.garvitix.repository.AcessUserRepository;
import br.com.garvitix.repository.EstoqueRepository;
import br.com.garvitix.service.EstoqueService;
import br.com.garvitix.utils.Params;
import br.com.garvitix.utils.Strings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class EstoqueServiceImpl implements EstoqueService {

    @Autowired
    private EstoqueRepository estoqueRepository;

    @Autowired
    private AcessUserRepository acessUserRepository;

    @Autowired
    private EstoqueMapper estoqueMapper;

    @Override
    public String getAlmoxarifadoTanque(BodyMessage bodyMessage) {
        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        // The user name comes from the decoded posToken and is checked with two fixed numeric
        // arguments. A true result throws at once, so no repository query runs for a refused user.
        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 935L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Medição de Tanques");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

        List<TankEntity> tankEntityList = estoqueRepository
                .getTankList(filter)
                .stream()
                .map(tankEntity -> {
                    // Each entity is changed in place and then returned, so the list that reaches
                    // the mapper already carries the percentage.
                    tankEntity.setVolumeUsedPercentage(calculaPorcentagem(tankEntity.getVolumeAvailable(), tankEntity.getVolumeCapacity()));
                    return tankEntity;
                })
                .collect(Collectors.toList());
        // Mapping must come after the stream above; otherwise the Tank models would lack the
        // computed percentage.
        List<Tank> mapper = estoqueMapper.toTankList(tankEntityList);
        ResponseData result = ResponseData.builder().status(HttpStatus.OK.value()).data(mapper).build();

        return Strings.convertObjectToStringSendQueue(result);
    }

    @Override
    public String getDescricaoCombustivel(BodyMessage bodyMessage) {
        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

        List<FuelEntity> fuelDescriptions = estoqueRepository.getFuelDescriptions(filter);

        ResponseData result = ResponseData.builder().status(HttpStatus.OK.value()).data(fuelDescriptions).build();
        return Strings.convertObjectToStringSendQueue(result);
    }

    @Override
    public String getAlmoxarifados(BodyMessage bodyMessage) {
        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        List<AlmoxarifadoEntity> almoxarifadoLista = estoqueRepository.getAlmoxarifados(filter);
        List<AlmoxarifadoResponse> mapper = AlmoxarifadoConverter.convertToAlmoxarifadoResponse(almoxarifadoLista);

        ResponseData data = ResponseData.builder().status(HttpStatus.OK.value()).data(mapper).build();
        return Strings.convertObjectToStringSendQueue(data);

    }

    @Override
    public String getPosicaoEstoquePorGrupo(BodyMessage bodyMessage) {
        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 989L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Posição de estoque");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        // Unlike the other lookups, this query receives the whole bodyMessage as well as the
        // filter map.
        List<PosicaoEstoqueEntity> listaPosicaoEstoquePorGrupo = estoqueRepository.getPosicaoEstoquePorGrupo(filter, bodyMessage);
        List<PosicaoEstoqueResponse> mapper = AlmoxarifadoConverter.convertToPosicaoEstoqueResponse(listaPosicaoEstoquePorGrupo);

        ResponseData data = ResponseData.builder().status(HttpStatus.OK.value()).data(mapper).build();
        return Strings.convertObjectToStringSendQueue(data);

    }

    /**
     * Multiplies the available volume by 100 and divides by capacity, keeping two decimals with
     * HALF_UP rounding. For example, 2000 of 3000 gives 200000 / 3000 = 66.666…, which becomes
     * 66.67. A zero capacity makes divide throw ArithmeticException, which aborts the whole tank
     * list.
     */
    private BigDecimal calculaPorcentagem(BigDecimal volumeAvailable, BigDecimal capacityLiters) {
        return volumeAvailable.multiply(new BigDecimal(100)).divide(capacityLiters, 2, RoundingMode.HALF_UP);
    }
}
