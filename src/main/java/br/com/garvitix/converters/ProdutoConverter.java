/*
 * Maps product group entities to GrupoResponse objects, copying each group's id and description.
 */
package br.com.garvitix.converters;

import br.com.garvitix.domain.entity.GrupoEntity;
import br.com.garvitix.domain.model.produto.GrupoResponse;

import java.util.List;
import java.util.stream.Collectors;

public class ProdutoConverter
{
    /**
     * The output has one response per group in input order, and an empty list gives an empty list.
     */
    public static List<GrupoResponse> convertToGrupoResponse(List<GrupoEntity> grupoLista)
    {
        return grupoLista
                .stream()
                .map(grupo -> GrupoResponse
                        .builder()
                        .id(grupo.getId())
                        .description(grupo.getDesGrupoItem())
                        .build()
                )
                .collect(Collectors.toList());
    }
}
