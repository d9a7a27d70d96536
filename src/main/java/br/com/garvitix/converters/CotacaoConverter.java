/*
 * Static mappers used for quotation data: a company, a supplier and two kinds of quotation item
 * lists, all mapped through builders. Both item mappers produce the same ItemCotacaoResponse type,
 * so callers can treat plain quotation items and supplier-answered items alike. Only the supplier
 * variant fills prices and availability.
 */
package br.com.garvitix.converters;

import br.com.garvitix.domain.entity.EmpresaEntity;
import br.com.garvitix.domain.entity.FornecedorEntity;
import br.com.garvitix.domain.entity.ItemCotacaoEntity;
import br.com.garvitix.domain.entity.ItemCotacaoFornecedorEntity;
import br.com.garvitix.domain.model.response.EmpresaResponse;
import br.com.garvitix.domain.model.response.FornecedorResponse;
import br.com.garvitix.domain.model.response.ItemCotacaoResponse;
import br.com.garvitix.utils.Lists;
import br.com.garvitix.utils.Strings;

import java.util.ArrayList;
import java.util.List;

public class CotacaoConverter
{
    /**
     * Maps a single company to a short response of id, trade name, CNPJ, e-mail and street
     * address.
     */
    public static EmpresaResponse convertToEmpresaResponse(EmpresaEntity empresa)
    {
        return EmpresaResponse.builder()
                .id(empresa.getId())
                .name(empresa.getNomFantasia())
                .document(empresa.getNumCnpj())
                .email(empresa.getDesEmail())
                .address(empresa.getDesLogradouro())
                .build();
    }

    /**
     * The supplier's person code becomes the response id, along with its name, CPF/CNPJ number,
     * street, city and state.
     */
    public static FornecedorResponse convertToFornecedorResponse(FornecedorEntity fornecedor)
    {
        return FornecedorResponse.builder()
                .id(fornecedor.getCodPessoa())
                .name(fornecedor.getNomPessoa())
                .documentNumber(fornecedor.getNumCnpjCpf())
                .address(fornecedor.getDesLogradouro())
                .city(fornecedor.getNomCidade())
                .state(fornecedor.getSlgEstado())
                .build();
    }

    /**
     * When Lists.isEmpty reports the input empty, a new mutable list is returned rather than null,
     * so callers can iterate the result directly.
     */
    public static List<ItemCotacaoResponse> convertListItemCotacaoToItemCotacaoResponse(List<ItemCotacaoEntity> listaItemCotacao)
    {
        if (Lists.isEmpty(listaItemCotacao))
        {
            return new ArrayList<>();
        }

        List<ItemCotacaoResponse> listaItemCotacaoResponse = new ArrayList<>();
        for (ItemCotacaoEntity entity : listaItemCotacao)
        {
            // Plain quotation items have no supplier answer yet, so unit price, total and
            // availability are set to null explicitly.
            ItemCotacaoResponse itemCotacaoResponse = ItemCotacaoResponse.builder()
                    .id(entity.getId())
                    .code(entity.getCodItem())
                    .referenceCode(entity.getCodItemFornecedor())
                    .description(entity.getDesItem())
                    .unitDescription(entity.getDesUnidadeCotacao())
                    .conversionFactor(entity.getNumFatorConversao())
                    .qty(entity.getQtdCotacao())
                    .qtyConverted(entity.getQtdCotacaoConvertida())
                    .unitAmount(null)
                    .totalAmount(null)
                    .itemAvailable(null)
                    .barcode(entity.getCodBarra())
                    .build();
            listaItemCotacaoResponse.add(itemCotacaoResponse);
        }
        return listaItemCotacaoResponse;
    }

    /**
     * Same field mapping as the plain item converter, plus the supplier's unit and total values.
     */
    public static List<ItemCotacaoResponse> convertListItemCotacaoFonecedorToItemCotacaoResponse(List<ItemCotacaoFornecedorEntity> listaItemCotacaoFornecedor)
    {
        if (Lists.isEmpty(listaItemCotacaoFornecedor))
        {
            return new ArrayList<>();
        }

        List<ItemCotacaoResponse> listaItemCotacaoResponse = new ArrayList<>();
        for (ItemCotacaoFornecedorEntity entity : listaItemCotacaoFornecedor)
        {
            // itemAvailable is derived from the unavailability flag: "N" gives true and "S" gives
            // false. Only the value "N" yields true.
            ItemCotacaoResponse itemCotacaoResponse = ItemCotacaoResponse.builder()
                    .id(entity.getId())
                    .code(entity.getCodItem())
                    .referenceCode(entity.getCodItemFornecedor())
                    .description(entity.getDesItem())
                    .unitDescription(entity.getDesUnidadeCotacao())
                    .conversionFactor(entity.getNumFatorConversao())
                    .qty(entity.getQtdCotacao())
                    .qtyConverted(entity.getQtdCotacaoConvertida())
                    .unitAmount(entity.getValUnitario())
                    .totalAmount(entity.getValTotal())
                    .itemAvailable(Strings.equals(entity.getIndItemIndisponivel(), "N"))
                    .barcode(entity.getCodBarra())
                    .build();
            listaItemCotacaoResponse.add(itemCotacaoResponse);
        }
        return listaItemCotacaoResponse;
    }
}
