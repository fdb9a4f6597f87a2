/*
 * Exposes HTTP endpoints under "status" that look up VAT status for tax numbers through
 * StatusService and return the results as JSON bodies. A GET handles a single number, and a POST
 * handles a batch whose rows are filled in and wrapped in a counted result.
 */
package com.valdador.plugin.check_status_vat.servlet;

import com.valdador.plugin.check_status_vat.schemas.StatusNIPDto;
import com.valdador.plugin.check_status_vat.schemas.StatusNIPTabDto;
import com.valdador.plugin.check_status_vat.service.StatusService;
import com.valdador.pwfl.search.CountedResult;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "status")
public class StatusController {

	@Autowired
	private StatusService statusService;

	@RequestMapping(value = "one", method = RequestMethod.GET)
	@ResponseBody
	public StatusNIPDto getOneStatus(@RequestParam(value = "nip") String nip) {
		// The required nip parameter is passed to the service unchanged, and the service's DTO is
		// serialized as the response body.
		return statusService.getOne(nip);
	}

	@RequestMapping(value = "multi", method = RequestMethod.POST)
	@ResponseBody
	public CountedResult<StatusNIPTabDto> getStatuses(
			@RequestParam(value = "skipEmptyValue") Boolean skipEmptyValue,
			@RequestBody List<StatusNIPTabDto> nips) {
		CountedResult<StatusNIPTabDto> result = new CountedResult<>();
		// The service's return value is not used, so statuses reach the response only through the
		// request's own DTOs. The same list is therefore returned as data, and the total always
		// equals the number of rows sent.
		statusService.fillStatuses(nips, skipEmptyValue);
		result.setData(nips);
		result.setTotal(nips.size());
		return result;
	}
}
