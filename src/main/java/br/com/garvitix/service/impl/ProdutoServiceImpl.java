/*
 * Serves product and fuel price requests that arrive as a BodyMessage, returning each answer as a
 * string built from a ResponseData with HTTP status 200. Each public method decodes the POS token
 * from the message header, asks AcessUserRepository whether the user is blocked for a given
 * function and program code, and throws PermissionException before any data access if so. Read
 * methods turn the query string into a filter map, call ProdutoRepository, and map entities to
 * response models. Write methods convert the payload into a DTO, validate it, then choose update
 * or insert for either the current day or a scheduled date.
 */
package br.com.garvitix.service.impl;

import br.com.garvitix.config.auth.Bearer;
import br.com.garvitix.converters.ProdutoConverter;
import br.com.garvitix.domain.BodyMessage;
import br.com.garvitix.domain.dto.ProductDTO;
import br.com.garvitix.domain.dto.ProductFuelDTO;
import br.com.garvitix.domain.dto.ProductPriceChangeDTO;
import br.com.garvitix.domain.entity.GrupoEntity;
import br.com.garvitix.domain.entity.ProductFuelEntity;
import br.com.garvitix.domain.entity.ProductSearchEntity;
import br.com.garvitix.domain.model.ProductSearchPage;
import br.com.garvitix.domain.model.Products;
import br.com.garvitix.domain.model.ResponseData;
import br.com.garvitix.domain.model.produto.GrupoResponse;
import br.com.garvitix.handler.exception.BusinessException;
import br.com.garvitix.handler.exception.PermissionException;
import br.com.garvitix.mapper.ProductSearchMapper;
import br.com.garvitix.mapper.ProdutoMapper;
import br.com.garvitix.repository.AcessUserRepository;
import br.com.garvitix.repository.ProdutoRepository;
import br.com.garvitix.service.ProdutoService;
import br.com.garvitix.utils.Jwts;
import br.com.garvitix.utils.Params;
import br.com.garvitix.utils.Strings;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class ProdutoServiceImpl implements ProdutoService {

    private static final Logger log = LoggerFactory.getLogger(ProdutoServiceImpl.class);
    @Autowired
    private ProdutoRepository produtoRepository;

    @Autowired
    private ProdutoMapper produtoMapper;

	@Autowired
	private ProductSearchMapper productSearchMapper;

    @Autowired
    private AcessUserRepository acessUserRepository;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Lists fuel products. The whole query-string filter map goes unchanged to the repository, so
     * any filtering rules live there, and the mapper wraps the entity list in a Products object.
     */
    @Override
    public String getCombustivel(BodyMessage bodyMessage) {

        // The decoded token supplies the username for the permission check below; a request whose
        // token cannot be decoded fails here, before any repository call.
        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 936L)) {
            throw new PermissionException("Usuário sem permissão de acesso");
        }

        Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

        List<ProductFuelEntity> listProductFuelEntity = produtoRepository.getProductFuelList(filter);

        Products products = produtoMapper.toProductFuel(listProductFuelEntity);

        ResponseData result = ResponseData.builder().status(HttpStatus.OK.value()).data(products).build();
        return Strings.convertObjectToStringSendQueue(result);

    }

    /**
     * Applies or schedules a fuel price change. Validation must run before the schedule date and
     * company id are read below, because those calls dereference fields that the validator
     * guarantees are present.
     */
    @Override
    public String postPrecoCombustivel(BodyMessage bodyMessage) {

        Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

        if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 4L, 937L)) {
            throw new PermissionException("Usuário sem permissão de acesso");
        }

        // Jackson's convertValue maps the generic payload onto the DTO; fields absent from the
        // payload stay null and are caught by the validator.
        ProductFuelDTO productFuelDTO = objectMapper.convertValue(bodyMessage.getPayload(), ProductFuelDTO.class);

        validarReajustePreco(productFuelDTO);

        // Only the date part of the schedule timestamp is kept, so two schedules on the same day
        // with different times target the same stored price.
        LocalDate scheduleDate = productFuelDTO.getPriceScheduleDateTime() != null
            ? productFuelDTO.getPriceScheduleDateTime().toLocalDate()
            : null;

        // The persisted username is read from the token's "username" claim, separately from the
        // Bearer username used for the permission check.
        String username = Jwts.claim(bodyMessage.getHeader().getPosToken(), "username");

        // Sem agendamento -> aplica na data atual
        if (scheduleDate == null) {
            // Tratar atualização se já existe preço do dia atual
            boolean precoAtualJaExiste = produtoRepository.existsPriceCurrentDayProduct(productFuelDTO.getId(), productFuelDTO.getCompany().getId());
            // When today's price already exists it is updated in place, with a null date meaning
            // the current day; otherwise a new price row is inserted. This avoids two prices for
            // the same product and day.
            if (precoAtualJaExiste) {
                produtoRepository.updateProductFuel(productFuelDTO, username, null);
                log.info("[REAJUSTE-COMBUSTIVEL] Preço ATUALIZADO com sucesso (data corrente). companyId={}, itemId={}, user={}, precoA={}, precoB={}",
                    productFuelDTO.getCompany() != null ? productFuelDTO.getCompany().getId() : null,
                    productFuelDTO.getId(), username, productFuelDTO.getSalePrice(), productFuelDTO.getCreditPrice());
                ResponseData data = ResponseData.builder().status(HttpStatus.OK.value())
                    .data("Alterado preço de combustível com sucesso").build();
                return Strings.convertObjectToStringSendQueue(data);
            } else {
                produtoRepository.insertProductFuel(productFuelDTO, username);
                log.info("[REAJUSTE-COMBUSTIVEL] Preço aplicado com sucesso (data corrente). companyId={}, itemId={}, user={}, precoA={}, precoB={}",
                    productFuelDTO.getCompany() != null ? productFuelDTO.getCompany().getId() : null,
                    productFuelDTO.getId(), username, productFuelDTO.getSalePrice(), productFuelDTO.getCreditPrice());
                ResponseData data = ResponseData.builder().status(HttpStatus.OK.value())
                    .data("Alterado preço de combustível com sucesso").build();
                return Strings.convertObjectToStringSendQueue(data);
            }
        } else {
            // Com agendamento -> inserir config para a data futura
            boolean existeAgendamento = produtoRepository.existePrecoAgendado(
                productFuelDTO.getId(),
                productFuelDTO.getCompany().getId(),
                scheduleDate
            );
            // An existing schedule for the same product, company and date is overwritten instead
            // of being duplicated.
            if (existeAgendamento) {
                produtoRepository.updateProductFuel(productFuelDTO, username, scheduleDate);
            } else {
                produtoRepository.insertProductFuel(productFuelDTO, username);
            }
            log.info("[REAJUSTE-COMBUSTIVEL] Preço AGENDADO com sucesso. companyId={}, itemId={}, user={}, dataAgendada={}, precoA={}, precoB={}",
                productFuelDTO.getCompany() != null ? productFuelDTO.getCompany().getId() : null,
                productFuelDTO.getId(), username, scheduleDate, productFuelDTO.getSalePrice(), productFuelDTO.getCreditPrice());
            ResponseData data = ResponseData.builder().status(HttpStatus.OK.value())
                .data("Preço de combustível agendado com sucesso para " + scheduleDate).build();
            return Strings.convertObjectToStringSendQueue(data);
        }
    }

    /**
     * Rejects a bad fuel payload with BusinessException and HTTP 400, checking in order: a null
     * DTO, the company and its id, the item id, then the prices and schedule date. The checks are
     * ordered so that each later check can dereference what an earlier one proved non-null.
     */
    private void validarReajustePreco(ProductFuelDTO dto) {
        if (dto == null) {
            throw new BusinessException("Payload inválido para reajuste de combustível", HttpStatus.BAD_REQUEST);
        }
        if (dto.getCompany() == null || dto.getCompany().getId() == null) {
            throw new BusinessException("Empresa obrigatória para reajuste de combustível", HttpStatus.BAD_REQUEST);
        }
        if (dto.getId() == null) {
            throw new BusinessException("Combustível (id) obrigatório para reajuste de preço", HttpStatus.BAD_REQUEST);
        }
        // salePrice (Preço A - à vista) é o único obrigatório
        if (dto.getSalePrice() == null) {
            throw new BusinessException("Preço A (à vista) obrigatório", HttpStatus.BAD_REQUEST);
        }
        // compareTo is used instead of equals so that zero written with any scale, such as 0.00,
        // is still rejected; equals would treat 0.00 and 0 as different.
        if (dto.getSalePrice().compareTo(BigDecimal.ZERO) == 0) {
            throw new BusinessException("Preço de venda à vista (Preço A) não pode ser 0", HttpStatus.BAD_REQUEST);
        }
        if (dto.getSalePrice().compareTo(BigDecimal.ZERO) < 0) {
            throw new BusinessException("Preço A (à vista) não pode ser negativo", HttpStatus.BAD_REQUEST);
        }
        // creditPrice (Preço B - a prazo) é opcional
        if (dto.getCreditPrice() != null && dto.getCreditPrice().compareTo(BigDecimal.ZERO) < 0) {
            // Credit price is optional: null passes, and zero is allowed, unlike the sale price.
            throw new BusinessException("Preço B (a prazo) não pode ser negativo", HttpStatus.BAD_REQUEST);
        }
        if (dto.getPriceScheduleDateTime() != null) {
            LocalDate scheduleDate = dto.getPriceScheduleDateTime().toLocalDate();
            // The comparison uses whole dates, so a timestamp earlier today still counts as today
            // and is accepted. Only dates before the server's current date are refused.
            if (scheduleDate.isBefore(LocalDate.now())) {
                throw new BusinessException("Data de agendamento não pode ser menor que a data atual", HttpStatus.BAD_REQUEST);
            }
        }
    }

    /**
     * Returns every product group with no permission check and no filter, converted with
     * ProdutoConverter.
     */
    @Override
    public String getGrupos() {

        List<GrupoEntity> grupoLista = produtoRepository.getGrupos();

        List<GrupoResponse> mapper = ProdutoConverter.convertToGrupoResponse(grupoLista);

        ResponseData data = ResponseData.builder().status(HttpStatus.OK.value()).data(mapper).build();

        return Strings.convertObjectToStringSendQueue(data);
    }

	/**
	 * Paged search of non-fuel products for one company. Missing page and limit default to 0 and
	 * 20; a non-numeric companyId, page or limit makes Integer.valueOf or Long.valueOf throw
	 * NumberFormatException.
	 */
	@Override
	public String getProdutos(BodyMessage bodyMessage) {
		// Valida permissões (obter preços de produtos)
		Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());

		if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 1L, 1039L)) {
			throw new PermissionException("Usuário sem permissão de acesso - Obtenção preço de produto");
		}

		Map<String, String> filter = Params.splitQuery(bodyMessage.getQuery());

		Long companyId = filter.get("companyId") != null ? Long.valueOf(filter.get("companyId")) : null;
		Integer page = filter.get("page") != null ? Integer.valueOf(filter.get("page")) : 0;
		Integer limit = filter.get("limit") != null ? Integer.valueOf(filter.get("limit")) : 20;
		String term = filter.getOrDefault("term", "");
		// Decodifica explicitamente o termo caso chegue encoded (ex.: %20 para espaço)
		term = URLDecoder.decode(term, StandardCharsets.UTF_8);
		// The query key is the lowercase "searchmode", and the mode defaults to "NAME" when it is
		// absent.
		String searchMode = filter.getOrDefault("searchmode", "NAME");

		if (companyId == null) {
			throw new BusinessException("companyId é obrigatório", HttpStatus.BAD_REQUEST);
		}
		// The term defaults to an empty value when absent, so a missing term reaches this check
		// and is rejected in the same way as a blank one.
		if (Strings.isEmpty(term)) {
			throw new BusinessException("É obrigatório informar um termo para pesquisa (nome, código interno ou EAN)", HttpStatus.BAD_REQUEST);
		}

		List<ProductSearchEntity> rows = produtoRepository.searchProductsNonFuel(companyId, term, page, limit, searchMode);
		List<ProductDTO> dtoList = productSearchMapper.toDto(rows);
		// The total count uses the same company, term and mode as the page query, so that
		// totalPages matches the rows that can actually be paged.
		long totalElements = produtoRepository.countSearchProductsNonFuel(companyId, term, searchMode);
		// The limit is clamped to at least 1 only for the page arithmetic, which avoids dividing
		// by zero when limit=0. Example: 45 matches with limit 20 gives ceil(2.25) = 3 pages.
		int pageSize = Math.max(limit, 1);
		int totalPages = (int) Math.ceil((double) totalElements / pageSize);
		// Pages are zero-based. With 3 pages, page 2 has no next page (3 < 3 is false) and
		// prevPage 1, while page 0 gives nextPage 1 and a null prevPage. Zero matches give 0
		// pages, so nextPage is null.
		Integer nextPage = (page + 1) < totalPages ? page + 1 : null;
		Integer prevPage = page > 0 ? page - 1 : null;

		// pageSize reports how many rows this page actually returned, not the requested limit, and
		// it is null for an empty page.
		ProductSearchPage payload = ProductSearchPage.builder()
				.data(dtoList)
				.totalElements((int) totalElements)
				.pageSize(dtoList.isEmpty() ? null : dtoList.size())
				.totalPages(totalPages)
				.nextPage(nextPage)
				.prevPage(prevPage)
				.build();

		ResponseData result = ResponseData.builder().status(HttpStatus.OK.value()).data(payload).build();
		return Strings.convertObjectToStringSendQueue(result);
	}

	/**
	 * Applies or schedules a non-fuel product price change, using the same flow as
	 * postPrecoCombustivel. The difference is that prices go to the repository as separate
	 * arguments and the schedule date is also passed on insert.
	 */
	@Override
	public String postPrecoProduto(BodyMessage bodyMessage) {
		// Mesmo programa da obtenção de preços de produto (1039), com a função de alteração (4)
		Bearer params = Bearer.decode(bodyMessage.getHeader().getPosToken());
		if (acessUserRepository.isAcessoNaoPermitido(params.getUsername(), 4L, 1039L)) {
			throw new PermissionException("Usuário sem permissão de acesso - Alteração preço de produto");
		}

		ProductPriceChangeDTO dto = objectMapper.convertValue(bodyMessage.getPayload(), ProductPriceChangeDTO.class);
		validarReajustePrecoProduto(dto);

		LocalDate scheduleDate = dto.getPriceScheduleDateTime() != null
			? dto.getPriceScheduleDateTime().toLocalDate()
			: null;

		String username = Jwts.claim(bodyMessage.getHeader().getPosToken(), "username");

		// A null date means the current day: the repository is asked whether today's price exists
		// and then updates or inserts it with a null date.
		if (scheduleDate == null) {
			// sem agendamento: aplica na data corrente
			boolean exists = produtoRepository.existsPriceCurrentDayProduct(dto.getId(), dto.getCompany().getId());
			if (exists) {
				produtoRepository.updateProductPrice(
					dto.getId(),
					dto.getCompany().getId(),
					dto.getSalePrice(),
					dto.getCreditPrice(),
					username,
					null
				);
			} else {
				produtoRepository.insertProductPrice(
					dto.getId(),
					dto.getCompany().getId(),
					dto.getSalePrice(),
					dto.getCreditPrice(),
					username,
					null
				);
			}
			ResponseData data = ResponseData.builder().status(HttpStatus.OK.value())
				.data("Preço de produto atualizado com sucesso").build();
			return Strings.convertObjectToStringSendQueue(data);
		} else {
			// com agendamento: insere/atualiza para data futura
			boolean existeAgendamento = produtoRepository.existePrecoAgendado(
				dto.getId(),
				dto.getCompany().getId(),
				scheduleDate
			);
			// Scheduled changes overwrite an existing schedule for the same product, company and
			// date, or create one with the given date.
			if (existeAgendamento) {
				produtoRepository.updateProductPrice(
					dto.getId(),
					dto.getCompany().getId(),
					dto.getSalePrice(),
					dto.getCreditPrice(),
					username,
					scheduleDate
				);
			} else {
				produtoRepository.insertProductPrice(
					dto.getId(),
					dto.getCompany().getId(),
					dto.getSalePrice(),
					dto.getCreditPrice(),
					username,
					scheduleDate
				);
			}
			ResponseData data = ResponseData.builder().status(HttpStatus.OK.value())
				.data("Alteração agendada. Data: " + scheduleDate).build();
			return Strings.convertObjectToStringSendQueue(data);
		}
	}

	/**
	 * Has the same checks and order as validarReajustePreco, applied to ProductPriceChangeDTO:
	 * company and id are required, the sale price must be greater than zero, the credit price is
	 * optional but not negative, and the schedule date must not be before today.
	 */
	private void validarReajustePrecoProduto(ProductPriceChangeDTO dto) {
		if (dto == null) {
			throw new BusinessException("Payload inválido para reajuste de produto", HttpStatus.BAD_REQUEST);
		}
		if (dto.getCompany() == null || dto.getCompany().getId() == null) {
			throw new BusinessException("Empresa obrigatória para reajuste de produto", HttpStatus.BAD_REQUEST);
		}
		if (dto.getId() == null) {
			throw new BusinessException("Produto (id) obrigatório para reajuste de preço", HttpStatus.BAD_REQUEST);
		}
		if (dto.getSalePrice() == null) {
			throw new BusinessException("Preço A (À vista) obrigatório", HttpStatus.BAD_REQUEST);
		}
		if (dto.getSalePrice().compareTo(BigDecimal.ZERO) == 0) {
			throw new BusinessException("Preço A não pode ser 0", HttpStatus.BAD_REQUEST);
		}
		if (dto.getSalePrice().compareTo(BigDecimal.ZERO) < 0) {
			throw new BusinessException("Preço A não pode ser negativo", HttpStatus.BAD_REQUEST);
		}
		if (dto.getCreditPrice() != null && dto.getCreditPrice().compareTo(BigDecimal.ZERO) < 0) {
			throw new BusinessException("Preço B não pode ser negativo", HttpStatus.BAD_REQUEST);
		}
		if (dto.getPriceScheduleDateTime() != null) {
			LocalDate scheduleDate = dto.getPriceScheduleDateTime().toLocalDate();
			if (scheduleDate.isBefore(LocalDate.now())) {
				throw new BusinessException("Data de agendamento não pode ser menor que a data atual", HttpStatus.BAD_REQUEST);
			}
		}
	}

}
