/*
 * Builds the login response from a login row through builders, with one helper for the permission
 * flags and one for the company name and type. Token and salesman name are copied directly.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.LoginUserEntity;
import br.com.garvitix.domain.model.Company;
import br.com.garvitix.domain.model.Permission;
import br.com.garvitix.domain.model.usuario.UsuarioLoginResponse;

import org.springframework.stereotype.Component;

@Component
public class UsuarioMapperImpl implements UsuarioMapper {

    @Override
    public UsuarioLoginResponse toUserLogin(LoginUserEntity loginUserEntity) {
        if ( loginUserEntity == null ) {
            return null;
        }

        UsuarioLoginResponse.UsuarioLoginResponseBuilder usuarioLoginResponse = UsuarioLoginResponse.builder();

        // Each helper returns an object for any non-null row, so the response always has a
        // permission and a company whenever the row is not null.
        usuarioLoginResponse.permission( loginUserEntityToPermission( loginUserEntity ) );
        usuarioLoginResponse.company( loginUserEntityToCompany( loginUserEntity ) );
        usuarioLoginResponse.token( loginUserEntity.getToken() );
        usuarioLoginResponse.salesmanName( loginUserEntity.getSalesmanName() );

        return usuarioLoginResponse.build();
    }

    protected Permission loginUserEntityToPermission(LoginUserEntity loginUserEntity) {
        if ( loginUserEntity == null ) {
            return null;
        }

        Permission.PermissionBuilder permission = Permission.builder();

        permission.saleCancel( loginUserEntity.getSaleCancel() );
        permission.changeSettings( loginUserEntity.getChangeSettings() );

        return permission.build();
    }

    protected Company loginUserEntityToCompany(LoginUserEntity loginUserEntity) {
        if ( loginUserEntity == null ) {
            return null;
        }

        Company.CompanyBuilder company = Company.builder();

        // Only name and type are set here; the company id is left unset on the builder.
        company.name( loginUserEntity.getCompanyName() );
        company.type( loginUserEntity.getCompanyType() );

        return company.build();
    }
}
