/*
 * Tells Hibernate the current tenant by returning whatever TenantContext holds for the running
 * code, and that value is the key TenantProvider uses to pick a pool. Returning true from
 * validateExistingCurrentSessions makes Hibernate check that an already open current session
 * belongs to that same tenant.
 */
package br.com.garvitix.config.jpa;

import br.com.garvitix.web.TenantContext;

import org.hibernate.context.spi.CurrentTenantIdentifierResolver;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Lazy
@Component
public class TenantResolver implements CurrentTenantIdentifierResolver
{
    @Override
    public String resolveCurrentTenantIdentifier()
    {
        return TenantContext.get();
    }

    @Override
    public boolean validateExistingCurrentSessions()
    {
        return true;
    }
}
