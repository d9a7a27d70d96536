/*
 * Declares a single dashboard query from a BodyMessage to a String.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.BodyMessage;

public interface DashboardSerivce {
    String getDashboard(BodyMessage bodyMessage);
}
