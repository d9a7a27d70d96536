/*
 * Declares a Spring-managed conversion from a dashboard entity to a dashboard model.
 */
package br.com.garvitix.mapper;

import br.com.garvitix.domain.entity.DashboardEntity;
import br.com.garvitix.domain.model.Dashboard;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface DashboardMapper {

    Dashboard toDashboard(DashboardEntity dashboardEntity);

}
