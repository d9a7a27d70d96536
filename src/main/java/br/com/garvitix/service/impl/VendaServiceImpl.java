/*
 * Answers sales report requests for a management app. Most public methods decode the POS token
 * from the message header into a Bearer and throw PermissionException when the access repository
 * says the username lacks that report's permission code. The query string is then parsed into a
 * filter map, the report's date keys are checked by validDate, and the sales repository is
 * queried. Results are converted by the injected mapper or the static VendaConverter, or left as
 * entities. They are wrapped in a ResponseData with status 200 and returned as the String from
 * Strings.convertObjectToStringSendQueue. Errors leave as exceptions, not as payloads.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.converters.VendaConverter;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.entity.CustomerSaleEntity;
import br.com.garvitix.domain.entity.FuelProjectionDetailEntity;
import br.com.garvitix.domain.entity.FuelProjectionEntity;
import br.com.garvitix.domain.entity.FuelSummaryEntity;
import br.com.garvitix.domain.entity.FuelWeekdaySummaryEntity;
import br.com.garvitix.domain.entity.SaleDreEntity;
import br.com.garvitix.domain.entity.SaleGroupEntity;
import br.com.garvitix.domain.entity.SaleItemGroupComparePeriodEntity;
import br.com.garvitix.domain.entity.SaleItemGroupProfitEntity;
import br.com.garvitix.domain.entity.SaleProductProjectionDetailEntity;
import br.com.garvitix.domain.entity.SaleProductProjectionWeeklyEntity;
import br.com.garvitix.domain.entity.SaleTotalEntity;
import br.com.garvitix.domain.entity.venda.GrupoProdutoMaisVendidoEntity;
import br.com.garvitix.domain.entity.venda.ProdutoNaoVendidoTrintaDiasEntity;
import br.com.garvitix.domain.entity.venda.VendaAgrupadoGrupoEntity;
import br.com.garvitix.domain.entity.venda.VendaFormaPagtoEntity;
import br.com.garvitix.domain.model.FuelProjection;
import br.com.garvitix.domain.model.FuelSummary;
import br.com.garvitix.domain.model.FuelWeekdaySummary;
import br.com.garvitix.domain.model.ResponseData;
import br.com.garvitix.domain.model.SaleDre;
import br.com.garvitix.domain.model.SaleGroup;
import br.com.garvitix.domain.model.SaleItemGroupComparePeriod;
import br.com.garvitix.domain.model.SaleItemGroupProfit;
import br.com.garvitix.domain.model.SaleProductProjectionDetail;
import br.com.garvitix.domain.model.SaleTotal;
import br.com.garvitix.domain.model.fuelProjectionDetail.FuelProjectionDetail;
import br.com.garvitix.domain.model.inventoryPosition.InventoryPosition;
import br.com.garvitix.domain.model.venda.GrupoProdutoMaisVendidoResponse;
import br.com.garvitix.domain.model.venda.ProdutoNaoVendidoTrintaDiasResponse;
import br.com.garvitix.domain.model.venda.VendaAgrupadoGrupoResponse;
import br.com.garvitix.domain.model.venda.VendaFormaPagtoResponse;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.handler.exception.PermissionException;
import br.com.garvitix.mapper.VendaMapper;
import br.com.garvitix.repository.AcessUserRepository;
import br.com.garvitix.repository.VendaRepository;
import br.com.garvitix.service.VendaService;
import br.com.garvitix.utils.Dates;
import br.com.garvitix.utils.Params;
import br.com.garvitix.utils.Strings;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class VendaServiceImpl implements VendaService {

    /**
     * Runs every report query. It receives the parsed filter map and, for the inventory position
     * report only, the whole message as well.
     */
    @Autowired
    private VendaRepository vendaRepository;

    /**
     * Answers whether a username lacks a given permission. A true result makes the calling method
     * throw before the query is parsed.
     */
    @Autowired
    private AcessUserRepository acessUserRepository;

    /**
     * Turns repository entities into response models for the reports that use neither
     * VendaConverter nor the raw entities.
     */
    @Autowired
    private VendaMapper vendaMapper;

    /**
     * Day-month-year pattern used for every date filter except the DRE reference month. It also
     * formats the range built in getSaleTotal.
     */
    static final String FORMAT_DDMMYYYY = "dd-MM-yyyy";
    /**
     * Month-year pattern. Passing a format equal to this value makes validDate use the month
     * parser instead of the pattern-based one.
     */
    static final String FORMAT_MMYYYY = "MM-yyyy";

    /**
     * Customer sales for a date range. The repository entities are sent without mapping.
     * Permission code 941 is shared with getVendaSubcategoriaByCliente.
     */
    @Override
    public String getVendaByCliente(BodyMessage bodyMessage) {

        // The username inside the POS token is the only part of it read by this method, and it is
        // used solely for the permission check.
        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        // The check runs before the query is parsed, so a user without access gets
        // PermissionException even when the dates are malformed.
        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 941L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Vendas por Cliente (classe de clientes)");
        }

        // Filter keys come straight from the query string, and the whole map goes to the
        // repository, so keys beyond the validated dates pass through as sent.
        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        // Each end of the range is validated on its own. Nothing here compares initialDate with
        // finalDate, so their order is left to the repository query.
        validDate(filter.get("initialDate"), FORMAT_DDMMYYYY);
        validDate(filter.get("finalDate"), FORMAT_DDMMYYYY);

        // Entities are placed in the response as returned, so their fields define the payload
        // shape for this report.
        List<CustomerSaleEntity> saleCustomers = vendaRepository.getSaleCustomers(filter);
        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(saleCustomers)
                .build();
        // The status inside the ResponseData is always 200 here, because every failure is thrown
        // before this point.
        return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Uses the same permission code and date rules as getVendaByCliente. It reads group rows and
     * maps them through vendaMapper.toSaleGroup.
     */
    @Override
    public String getVendaSubcategoriaByCliente(BodyMessage bodyMessage) {

        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 941L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permiss\u00e3o: App Gestão - Vendas por Cliente (classe de clientes)");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        validDate(filter.get("initialDate"), FORMAT_DDMMYYYY);
        validDate(filter.get("finalDate"), FORMAT_DDMMYYYY);

        List<SaleGroupEntity> saleGroupList = vendaRepository.getSaleGroup(filter);
        List<SaleGroup> mapper = vendaMapper.toSaleGroup(saleGroupList);
        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(mapper)
                .build();
        return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Compares two periods, so four dates are required: an initial and a final date for each
     * period, all in dd-MM-yyyy.
     */
    @Override
    public String getSaleItemGroupComparePeriod(BodyMessage bodyMessage) {

        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 942L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Comparativos de Vendas");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        // Validation stops at the first bad key, checked in this order. The error message is the
        // same for every key, so it does not say which one failed.
        validDate(filter.get("firstInitialDate"), FORMAT_DDMMYYYY);
        validDate(filter.get("firstFinalDate"), FORMAT_DDMMYYYY);
        validDate(filter.get("secondInitialDate"), FORMAT_DDMMYYYY);
        validDate(filter.get("secondFinalDate"), FORMAT_DDMMYYYY);

        List<SaleItemGroupComparePeriodEntity> list = vendaRepository.getSaleItemGroupComparePeriod(filter);
        List<SaleItemGroupComparePeriod> mapper = vendaMapper.toSaleItemGroupComparePeriod(list);
        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(mapper)
                .build();
        return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Fuel sales projection for a date range under permission code 943. The other three fuel
     * reports use the same code.
     */
    @Override
    public String getSaleFuelProjection(BodyMessage bodyMessage) {

        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 943L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Vendas de combustível por litros/valor");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        validDate(filter.get("initialDate"), FORMAT_DDMMYYYY);
        validDate(filter.get("finalDate"), FORMAT_DDMMYYYY);

        List<FuelProjectionEntity> list = vendaRepository.getFuelProjection(filter);
        List<FuelProjection> mapper = vendaMapper.toFuelProjection(list);
        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(mapper)
                .build();
        return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Same checks as getSaleFuelProjection, but the repository returns one detail entity, which is
     * mapped to a single FuelProjectionDetail instead of a list.
     */
    @Override
    public String getSaleFuelProjectionDetail(BodyMessage bodyMessage) {

        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 943L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Vendas de combustível por litros/valor");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        validDate(filter.get("initialDate"), FORMAT_DDMMYYYY);
        validDate(filter.get("finalDate"), FORMAT_DDMMYYYY);

        FuelProjectionDetailEntity fuelProjectionDetailEntity = vendaRepository.getFuelProjectionDetail(filter);
        FuelProjectionDetail mapper = vendaMapper.toFuelProjectionDetail(fuelProjectionDetailEntity);
        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(mapper)
                .build();
        return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * No date keys are validated here. Whatever filter the query carries goes to the repository as
     * parsed.
     */
    @Override
    public String getSaleFuelSummary(BodyMessage bodyMessage) {

        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 943L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Resumo de vendas de combustível");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

        List<FuelSummaryEntity> fuelSummaryEntity = vendaRepository.getFuelSummary(filter);
        List<FuelSummary> mapper = vendaMapper.toFuelSummary(fuelSummaryEntity);
        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(mapper)
                .build();
        return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Weekday breakdown of fuel sales. Like getSaleFuelSummary, it validates no dates before
     * querying.
     */
    @Override
    public String getFuelSalesByWeekday(BodyMessage bodyMessage) {

        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 943L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Vendas de combustível por dia da semana");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        List<FuelWeekdaySummaryEntity> fuelWeekdayEntity = vendaRepository.getFuelSalesByWeekday(filter);
        List<FuelWeekdaySummary> mapper = vendaMapper.toFuelWeekdaySummary(fuelWeekdayEntity);
        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(mapper)
                .build();
        return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Profit report by item group over a dd-MM-yyyy range, guarded by permission code 944.
     */
    @Override
    public String getSaleItemGroupProfit(BodyMessage bodyMessage) {

        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 944L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Lucro / Margem / Mark-up");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        validDate(filter.get("initialDate"), FORMAT_DDMMYYYY);
        validDate(filter.get("finalDate"), FORMAT_DDMMYYYY);

        List<SaleItemGroupProfitEntity> listSaleItemGroupProfitEntity = vendaRepository.getSaleItemGroupProfit(filter);
        List<SaleItemGroupProfit> mapper = vendaMapper.toListSaleItemGroupProfit(listSaleItemGroupProfitEntity);
        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(mapper)
                .build();
        return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Income statement for one month. It requires permission 945 and a referenceMonth in MM-yyyy
     * form.
     */
    @Override
    public String getSaleDre(BodyMessage bodyMessage) {

        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 945L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Demonstrativo de Resultado – DRE");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

        // Only the exact lowercase value "caixa" is rejected, with status 422. Any other value, or
        // a missing basisAccounting key, continues. This check runs before the month is validated,
        // so a "caixa" request with a bad month reports the accounting basis error.
        if ("caixa".equals(filter.get("basisAccounting"))) {
            throw new BusinessException("Emissão do DRE pelo EMSys3 é somente por \"competencia\"", HttpStatus.UNPROCESSABLE_ENTITY);
        }

        // Passing FORMAT_MMYYYY routes validDate to Dates.toDateMonthYear, so the month string is
        // judged by that parser rather than by the pattern text.
        validDate(filter.get("referenceMonth"), FORMAT_MMYYYY);

        List<SaleDreEntity> listSaleDre = vendaRepository.getSaleDre(filter);
        List<SaleDre> mapper = vendaMapper.toListSaleDre(listSaleDre);
        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(mapper)
                .build();
        return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Inventory position for a single day given by the date key, guarded by permission 946.
     */
    @Override
    public String getSaleInventoryPosition(BodyMessage bodyMessage) {

        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 946L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Posição de Liquidez – PL");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        validDate(filter.get("date"), FORMAT_DDMMYYYY);

        // The repository receives the whole message besides the filter and returns the response
        // model directly, so no mapper step follows.
        InventoryPosition inventoryPosition = vendaRepository.getSaleInventoryPosition(filter, bodyMessage);
        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(inventoryPosition)
                .build();
        return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Current-month sales total. No token is decoded and no permission is checked, and the query
     * supplies only the filter keys other than the two dates set below.
     */
    @Override
    public String getSaleTotal(BodyMessage bodyMessage) {

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        // Any initialDate or finalDate sent by the client is overwritten. The range ends today and
        // starts at what Dates.firstDayOfMonth returns for today, and both ends are formatted as
        // dd-MM-yyyy. For example, day 5 of month 3 becomes 05-03 followed by the four-digit year.
        filter.put("initialDate", Dates.firstDayOfMonth(LocalDate.now()).format(DateTimeFormatter.ofPattern(FORMAT_DDMMYYYY)));
        filter.put("finalDate", LocalDate.now().format(DateTimeFormatter.ofPattern(FORMAT_DDMMYYYY)));

        // A single entity comes back and is mapped to one SaleTotal, not a list.
        SaleTotalEntity saleTotal = vendaRepository.getSaleTotal(filter);

        SaleTotal mapper = vendaMapper.toSaleTotal(saleTotal);
        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(mapper)
                .build();
        return Strings.convertObjectToStringSendQueue(data);    
    }

    /**
     * Monthly product sales projection under permission 954. The mapper folds the list of detail
     * entities into one SaleProductProjectionDetail.
     */
    @Override
    public String getSaleProductsProjectionDetail(BodyMessage bodyMessage) {

        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 954L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Projeção Venda Mês");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

        List<SaleProductProjectionDetailEntity> saleProductsProjectionDetailList = vendaRepository.getSaleProductsProjectionDetail(filter);
        SaleProductProjectionDetail mapper = vendaMapper.toSaleProductsProjectionDetail(saleProductsProjectionDetailList);
        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(mapper)
                .build();
        return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Weekly projection data under permission 955. No dates are validated, and the entities are
     * returned without mapping.
     */
    @Override
    public String getSaleProductsProjectionWeekly(BodyMessage bodyMessage) {

        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 955L)) {
            throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Projeção Venda Mês - Gráfico");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
        List<SaleProductProjectionWeeklyEntity> saleProductsProjectionWeeklyList = vendaRepository.getSaleProductsProjectionWeekly(filter);
        ResponseData data = ResponseData.builder()
                .status(HttpStatus.OK.value())
                .data(saleProductsProjectionWeeklyList)
                .build();
        return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Sales by payment method under permission 990. Conversion uses the static VendaConverter
     * instead of the injected mapper.
     */
    @Override
    public String getVendaFormaPagto(BodyMessage bodyMessage) {

      Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

      if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 990L)){
        throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Vendas por forma de pagto");
      }

      Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
      List<VendaFormaPagtoEntity> listaVendasFormaPagto = vendaRepository.getVendasFormaPagto(filter);
      List<VendaFormaPagtoResponse> mapper = VendaConverter.convertToVendaFormaPagtoResponse(listaVendasFormaPagto);
      ResponseData data = ResponseData.builder()
          .status(HttpStatus.OK.value())
          .data(mapper)
          .build();

      return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Sales grouped by product group under permission 988, converted with VendaConverter. The
     * filter is passed on without date checks.
     */
    @Override
    public String getVendasAgrupadoPorGrupo(BodyMessage bodyMessage) {

      Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

      if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 988L)){
        throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Vendas por mercadoria");
      }

      Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
      List<VendaAgrupadoGrupoEntity> listaVendasAgrupadoPorGrupo = vendaRepository.getVendasAgrupadoPorGrupo(filter);
      List<VendaAgrupadoGrupoResponse> mapper = VendaConverter.convertToVendaAgrupadoGrupoResponse(listaVendasAgrupadoPorGrupo);
      ResponseData data = ResponseData.builder()
          .status(HttpStatus.OK.value())
          .data(mapper)
          .build();

      return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Products not sold in the period under permission 987. The filter goes to the repository
     * without any date validation.
     */
    @Override
    public String getProdutoNaoVendidoTrintaDias(BodyMessage bodyMessage) {

      Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

      if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 987L)){
        throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Produtos não vendidos (mês)");
      }

      Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
      List<ProdutoNaoVendidoTrintaDiasEntity> listaProdutoNaoVendidoTrintaDias = vendaRepository.getProdutoNaoVendidoTrintaDias(filter);
      List<ProdutoNaoVendidoTrintaDiasResponse> mapper = VendaConverter.convertToProdutoNaoVendidoTrintaDiasResponse(listaProdutoNaoVendidoTrintaDias);
      ResponseData data = ResponseData.builder()
          .status(HttpStatus.OK.value())
          .data(mapper)
          .build();

      return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Best-selling product groups under permission 986, converted with VendaConverter like the
     * three reports before it.
     */
    @Override
    public String getGrupoProdutosMaisVendidos(BodyMessage bodyMessage) {

      Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

      if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 986L)){
        throw new PermissionException("Usuário sem permissão de acesso. Permissão: App Gestão - Ranking de produtos");
      }

      Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());
      List<GrupoProdutoMaisVendidoEntity> listaGrupoProdutosMaisVendidos = vendaRepository.getGrupoProdutosMaisVendidos(filter);
      List<GrupoProdutoMaisVendidoResponse> mapper = VendaConverter.convertToGrupoProdutoMaisVendidoResponse(listaGrupoProdutosMaisVendidos);
      ResponseData data = ResponseData.builder()
          .status(HttpStatus.OK.value())
          .data(mapper)
          .build();

      return Strings.convertObjectToStringSendQueue(data);
    }

    /**
     * Throws BusinessException with status 400 when the chosen parser returns null, and returns
     * normally otherwise. The same message covers every kind of bad input.
     */
    private void validDate(String date, String format) {

        // Month-year input goes to Dates.toDateMonthYear, which takes no format argument. The
        // early return keeps it from also being parsed by Dates.toDate.
        if (FORMAT_MMYYYY.equals(format)) {
        if (Dates.toDateMonthYear(date) == null) {
            throw new BusinessException("Data passada por parametro é inválida, nulo ou vazio", HttpStatus.BAD_REQUEST);
        }
            return;
        }

        // Every other format is passed to Dates.toDate. In this class every such call passes
        // dd-MM-yyyy.
        if (Dates.toDate(date, format) == null) {
            throw new BusinessException("Data passada por parametro é inválida, nulo ou vazio", HttpStatus.BAD_REQUEST);
        }
    }
}
