/*
 * Declares five cash and point-of-sale queries, each taking a BodyMessage and returning its
 * response as a String.
 */
package br.com.garvitix.service;

import br.com.garvitix.domain.BodyMessage;

public interface CashService {
    String getPos(BodyMessage bodyMessage);
    String getPosPayment(BodyMessage bodyMessage);
    String getPosNoConference(BodyMessage bodyMessage);
    String getcashFuelEmployer(BodyMessage bodyMessage);
    String getcashFuelEmployerDetail(BodyMessage bodyMessage);
}
