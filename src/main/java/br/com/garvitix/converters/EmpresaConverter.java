/*
 * Maps company entities to the full company response, a richer shape than the quotation module's
 * EmpresaResponse. It covers legal and trade names, CNPJ, state and city registrations, address
 * parts, head-office flag, head-office code and contacts. The output has one element per entity,
 * in input order.
 */
package br.com.garvitix.converters;

import br.com.garvitix.domain.entity.EmpresaEntity;
import br.com.garvitix.domain.model.empresa.EmpresaResponse;

import java.util.List;
import java.util.stream.Collectors;

public class EmpresaConverter
{
    /**
     * mainCompanyCode passes through Integer.valueOf, so a head-office code that cannot be turned
     * into an Integer makes the whole mapping throw. An empty input list gives an empty result.
     */
    public static List<EmpresaResponse> convertToEmpresaResponse(List<EmpresaEntity> empresaLista)
    {
        return empresaLista
                .stream()
                .map(empresa -> EmpresaResponse
                        .builder()
                        .id(empresa.getId())
                        .name(empresa.getNomFantasia())
                        .socialName(empresa.getNomRazaoSocial())
                        .cnpj(empresa.getNumCnpj())
                        .state(empresa.getSglEstado())
                        .stateSubscription(empresa.getNumInscEstadual())
                        .citySubscription(empresa.getNumInscMunicipal())
                        .address(empresa.getDesLogradouro())
                        .city(empresa.getNomCidade())
                        .neighborhood(empresa.getNomBairro())
                        .zipCode(empresa.getNumCep())
                        .indMatriz(empresa.getIndMatriz())
                        .mainCompanyCode(Integer.valueOf(empresa.getCodEmpresaMatriz()))
                        .email(empresa.getDesEmail())
                        .phone(empresa.getNumTelefone())
                        .build()
                )
                .collect(Collectors.toList());
    }
}
