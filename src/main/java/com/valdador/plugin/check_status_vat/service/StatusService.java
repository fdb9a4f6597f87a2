/*
 * Contract for getting the VAT status of one NIP, or writing statuses into a list of tab DTOs in
 * place, with an option to blank the status of empty NIPs.
 */
package com.valdador.plugin.check_status_vat.service;

import com.valdador.plugin.check_status_vat.schemas.StatusNIPDto;
import com.valdador.plugin.check_status_vat.schemas.StatusNIPTabDto;

import java.util.List;

public interface StatusService {
    void fillStatuses(List<StatusNIPTabDto> nips);
    
    void fillStatuses(List<StatusNIPTabDto> nips, Boolean skipEmptyValue);
    
    StatusNIPDto getOne(String nip);
}
