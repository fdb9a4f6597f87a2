/*
 * Looks up VAT statuses for an array of tax numbers with a single StatusService call and writes
 * the results into workflow variables as lists. execute and set are the application-step and
 * variable-setter entry points, and both defer to getStatus. There, convertToListDto wraps each
 * number in a StatusNIPTabDto tagged with its array index, and fillStatuses fills those records.
 * The statuses and codes are then collected in input order and written by setVariableValue, either
 * as an array or as a comma-joined string depending on the target variable.
 */
package com.valdador.plugin.check_status_vat.application;

import com.valdador.plugin.check_status_vat.categories.Categories;
import com.valdador.plugin.check_status_vat.schemas.StatusNIPDto;
import com.valdador.plugin.check_status_vat.schemas.StatusNIPTabDto;
import com.valdador.plugin.check_status_vat.service.StatusService;
import com.valdador.pwfl.administration.user.UserInfo;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.AcceptanceContext;
import com.valdador.pwfl.workflow.WorkflowContext;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.form.variablesetter.annotation.VariableSetter;
import com.valdador.pwfl.workflow.invocable.CommonDefinitionBuilder;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.springframework.beans.factory.annotation.Autowired;

@Application
@VariableSetter
public class StatusVatTabApp {

    @Autowired
    private StatusService statusService;

    /**
     * Unlike the single-value application, the input is the string array nips, both output
     * variables are optional, and there is no comment switch. skip-empty-value defaults to false
     * and is passed straight to fillStatuses.
     */
    @Define
    public void definition(CommonDefinitionBuilder builder) {
        builder
            .id("status-vat-tab-app")
            .name("application.status-vat-tab.name")
            .description("application.status-vat-tab.desc")
            .category(Categories.NIPCHECKER)
            .icon(SilkIconPack.LORRY_LINK)
            .parameter()
                .id("nips")
                .name("nip-checker.param.nip.name")
                .type(Types.STRING_ARRAY)
                .create()
            .parameter()
                .id("controller-var")
                .name("nip-checker.param.controller-var-tab.name")
                .description("nip-checker.param.controller-var-tab.desc")
                .type(Types.VARIABLE).optional()
                .create()
            .parameter()
                .id("status")
                .name("nip-checker.param.status-tab.name")
                .description("nip-checker.param.status-tab.desc")
                .type(Types.VARIABLE).optional()
                .create()
            .parameter()
                .id("skip-empty-value")
                .name("nip-checker.param.skip-empty-value.name")
                .type(Types.BOOLEAN)
                .defaultValue(false)
                .create();
    }

    public void execute(@Param("nips") final String[] nips,
                        @Param("status") final Variable statusVar,
                        @Param("controller-var") final Variable controllerVar,
                        @Param("skip-empty-value") final Boolean skipEmptyValue,
                        final ApplicationContext context, final UserInfo userInfo) {
        getStatus(nips, statusVar, controllerVar, context, userInfo, skipEmptyValue);
    }

    public void set(@Param("nips") final String[] nips,
                    @Param("status") final Variable statusVar,
                    @Param("controller-var") final Variable controllerVar,
                    @Param("skip-empty-value") final Boolean skipEmptyValue,
                    final AcceptanceContext context, final UserInfo userInfo) {
        getStatus(nips, statusVar, controllerVar, context, userInfo, skipEmptyValue);
    }

    /**
     * The list is not replaced after fillStatuses, so statuses and codes are read back from the
     * same objects that call received, and fillStatuses must therefore fill them in place. Each
     * output list has one entry per input number in input order, so position i of status and
     * controller-var belongs to nips[i].
     */
    private void getStatus(final String[] nips, final Variable statusVar, final Variable controllerVar,
                           final WorkflowContext workflowContext, final UserInfo userInfo, final Boolean skipEmptyValue) {
        List<StatusNIPTabDto> statusNipTabDto = convertToListDto(nips);

        statusService.fillStatuses(statusNipTabDto, skipEmptyValue);

        if (statusVar != null) {
            List<String> statuses = statusNipTabDto
                    .stream()
                    .map(StatusNIPDto::getStatus)
                    .collect(Collectors.toList());
            setVariableValue(statusVar, statuses);
        }

        // Codes go through getValidStatusCode because a record may have no status code, and
        // calling getCode() on it would throw.
        if (controllerVar != null) {
            List<String> statusCode = statusNipTabDto
                    .stream()
                    .map(item -> getValidStatusCode(item))
                    .collect(Collectors.toList());
            setVariableValue(controllerVar, statusCode);
        }
    }

    /**
     * Row holds each element's index in the input array, for example {"111","222"} gives rows 0
     * and 1. An empty array yields an empty list, and both variables then receive an empty array
     * or an empty string.
     */
    private List<StatusNIPTabDto> convertToListDto(String[] nips) {
        return IntStream
                .range(0, nips.length)
                .mapToObj(index -> {
                    StatusNIPTabDto obj = new StatusNIPTabDto();
                    obj.setNip(nips[index]);
                    obj.setRow(index);
                    return obj;
                })
                .collect(Collectors.toList());
    }

    /**
     * An array variable receives a String[] with one element per row. Any other variable receives
     * the values joined by commas, so statuses A and B become "A,B".
     */
    private void setVariableValue(Variable variable, List<String> list) {
        if (variable.isArray()) {
            variable.setValue(list.toArray(new String[0]));
        } else {
            variable.setValue(String.join(",", list));
        }
    }

    /**
     * A missing status code becomes an empty string, which keeps the code list the same length as
     * the input. In the joined form this leaves an empty slot, for example "X,,Y" when the middle
     * record has no code.
     */
    private String getValidStatusCode(StatusNIPTabDto item) {
        if (item.getStatusCode() == null) {
            return "";
        }
        return item.getStatusCode().getCode();
    }

}
