/*
 * Declares one tank-load query from a BodyMessage to a String.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.BodyMessage;

public interface TankLoadService {
    String getTankLoad(BodyMessage bodyMessage);
}
