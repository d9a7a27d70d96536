/*
 * Declares how a login row becomes the login response, moving the two permission flags into a
 * nested permission and the company name and type into a nested company; other fields match by
 * name.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.LoginUserEntity;
import br.com.garvitix.domain.model.usuario.UsuarioLoginResponse;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(componentModel = "spring")
public interface UsuarioMapper {

    @Mappings({
            @Mapping(target = "permission.saleCancel", source = "saleCancel"),
            @Mapping(target = "permission.changeSettings", source = "changeSettings"),
            @Mapping(target = "company.name", source = "companyName"),
            @Mapping(target = "company.type", source = "companyType")
    })
    UsuarioLoginResponse toUserLogin(LoginUserEntity loginUserEntity);

}
