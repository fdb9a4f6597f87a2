/*
 * Resolves a VAT status text for each NIP and maps it to a StatusCode. getStatus routes on the
 * country that VerificationNIP detects: PL numbers that pass verifyPL go to the MF engine, numbers
 * flagged as outside the EU get a fixed text, and every other country goes to the VIES service.
 * Both fillStatuses overloads call getOne per element and write the result into the caller's
 * objects.
 */
package com.valdador.plugin.check_status_vat.service;

import com.valdador.plugin.check_status_vat.engine.EngineMFWebAPI;
import com.valdador.plugin.check_status_vat.engine.StatusCode;
import com.valdador.plugin.check_status_vat.engine.VerificationNIP;
import com.valdador.plugin.check_status_vat.engine.vies.service.VIESService;
import com.valdador.plugin.check_status_vat.schemas.StatusNIPDto;
import com.valdador.plugin.check_status_vat.schemas.StatusNIPTabDto;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StatusServiceImpl implements StatusService {

    @Autowired
    private VIESService engineVies;
    
    @Autowired
    private EngineMFWebAPI engineMF;

    @Override
    public void fillStatuses(final List<StatusNIPTabDto> nips) {
    	StatusNIPDto statusNIP;
    	
        for (StatusNIPTabDto nipStatus : nips) {
        	// Each element triggers its own lookup; repeated NIPs in the list are queried again.
        	statusNIP = this.getOne(nipStatus.getNip());
            
            nipStatus.setStatus(statusNIP.getStatus());
            nipStatus.setStatusCode(statusNIP.getStatusCode());
        }
    }

    @Override
    public StatusNIPDto getOne(String nip) {
        String status = this.getStatus(nip);
        
        StatusNIPDto statusNip = new StatusNIPDto();
        statusNip.setNip(nip);
        statusNip.setStatus(status);
        // Whatever text the engines return is mapped through StatusCode.getCode, so the code
        // always follows the stored text.
        statusNip.setStatusCode(StatusCode.getCode(status));
        
        return statusNip;
    }
    
    private String getStatus(String nip) {
    	// This default covers null or blank NIPs, which return it without any engine call.
    	String status = VerificationNIP.NIEPOPRAWNY_NR_NIP;
    	
    	if(StringUtils.isNotBlank(nip)) {
    		switch (VerificationNIP.getCountry(nip)) {
    		case PL:
    			if (VerificationNIP.verifyPL(nip)) {
    				status = engineMF.getStatusVat(nip);
    			} else {
    				status = VerificationNIP.NIEPOPRAWNY_NR_NIP;
    			}
    			break;
    		case SPOZA_UE:
    			status = VerificationNIP.NIP_POZA_UE;
    			break;
    		default:
    			status = engineVies.getStatusVat(nip);
    			break;
    		}
        }
    	
    	return status;
    }

	@Override
	public void fillStatuses(List<StatusNIPTabDto> nips, Boolean skipEmptyValue) {
		StatusNIPDto statusNIP;
    	
        for (StatusNIPTabDto nipStatus : nips) {
        	// getOne runs before the blank check, but a blank NIP reaches no engine, since
        	// getStatus returns its default text for it.
        	statusNIP = this.getOne(nipStatus.getNip());
            
        	// When skipping, only the status is set to an empty string; the status code keeps
        	// whatever value the element already had.
        	if(StringUtils.isBlank(nipStatus.getNip()) && skipEmptyValue) {
        		nipStatus.setStatus("");
        	} else {
        		nipStatus.setStatus(statusNIP.getStatus());
                nipStatus.setStatusCode(statusNIP.getStatusCode());
        	}
        }
	}
}
