/*
 * Contract for turning a tax number into a readable VAT-status text.
 */
package com.valdador.plugin.check_status_vat.engine.vies.service;

public interface VIESService {

    String getStatusVat(String nip);

}
