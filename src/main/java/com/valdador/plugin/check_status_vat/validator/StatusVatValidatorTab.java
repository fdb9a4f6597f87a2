/*
 * Table variant of the VAT status validator. Each element of a NIP array variable becomes a row
 * DTO that keeps its original index. Blank values are optionally dropped, and the remaining rows
 * are looked up in one service call. valid classifies each row into error and confirm flags plus a
 * shared error flag in ValidInfo. errorsAdd then raises either per-row hard errors with a summary
 * or one confirmation through ValidationErrors.addConfirmation. Unlike the single-value validator,
 * it writes no comments.
 */
package com.valdador.plugin.check_status_vat.validator;

import com.valdador.plugin.check_status_vat.categories.Categories;
import com.valdador.plugin.check_status_vat.schemas.StatusNIPTabDto;
import com.valdador.plugin.check_status_vat.schemas.ValidInfo;
import com.valdador.plugin.check_status_vat.schemas.ValidNipStatus;
import com.valdador.plugin.check_status_vat.service.CommentMsgService;
import com.valdador.plugin.check_status_vat.service.StatusService;
import com.valdador.pwfl.administration.user.UserInfo;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.workflow.form.validator.ValidationContext;
import com.valdador.pwfl.workflow.form.validator.ValidatorDefinitionBuilder;
import com.valdador.pwfl.workflow.form.validator.annotation.Validator;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Validator
public class StatusVatValidatorTab {

    private static final String CONFIRMATION_QUESTION = "Czy faktura jest poprawna?";
    private static final String CONFIRMATION_TITLE = "Ostrzeżenie: Sprawdź fakture";

    @Autowired
    private CommentMsgService commentMsgService;
    @Autowired
    private StatusService statusService;

    @Define
    public void definition(ValidatorDefinitionBuilder builder) {
        // The parameters match the single-value validator except that the comment settings are
        // replaced by skip-empty-value, which is off by default.
        builder
                .id("status-vat-validator-tab")
                .name("validator.status-vat-tab.name")
                .description("validator.status-vat-tab.desc")
                .category(Categories.NIPCHECKER)
                .parameter()
                .id("nip")
                .name("nip-checker.param.nip.name")
                .type(Types.VARIABLE)
                .create()
                .parameter()
                .id("nip-released-check")
                .name("nip-checker.param.nip-released-check.name")
                .type(Types.BOOLEAN)
                .defaultValue(true)
                .create()
                .parameter()
                .id("nip-released-msg")
                .name("nip-checker.param.nip-released-msg.name")
                .type(Types.STRING)
                .optional()
                .create()
                .parameter()
                .id("nip-blocked-check")
                .name("nip-checker.param.nip-blocked-check.name")
                .type(Types.BOOLEAN)
                .defaultValue(false)
                .create()
                .parameter()
                .id("skip-empty-value")
                .name("nip-checker.param.skip-empty-value.name")
                .type(Types.BOOLEAN)
                .defaultValue(false)
                .create();
    }

    public void validate(@Param("nip") Variable nipVar, @Param("nip-released-check") Boolean isNipReleased,
                         @Param("nip-released-msg") String msg, @Param("nip-blocked-check") Boolean isNipBlocked,
                         @Param("skip-empty-value") Boolean skipEmptyValue,
                         ValidationErrors errors, UserInfo userInfo,
                         ValidationContext validationContext) {

        ValidInfo validInfo = new ValidInfo();
        validInfo.setIsArray(nipVar.isArray());

        // The variable's value must be a String array, or the cast fails. With skip-empty-value
        // off, every element is kept. With it on, blank ones are dropped: for example, ["A", " ",
        // "B"] keeps rows 0 and 2 with their original indices.
        List<StatusNIPTabDto> statusesNipTab = convertToListDto((String[]) nipVar.getValue())
                .stream()
                .filter(nip -> !skipEmptyValue || (skipEmptyValue && StringUtils.isNotBlank(nip.getNip())))
                .collect(Collectors.toList());
        // The return value is not used, so the looked-up statuses reach the wrappers below only
        // through these same DTO objects.
        statusService.fillStatuses(statusesNipTab);
        List<ValidNipStatus> validNipStatuses = statusesNipTab.stream()
                .map(statusNipTabDto -> {
                    ValidNipStatus validNipStatus = new ValidNipStatus(statusNipTabDto);
                    // Every row shares the variable id, so the row index is what tells the errors
                    // apart.
                    validNipStatus.setNipId(nipVar.getId());
                    valid(isNipReleased, isNipBlocked, validNipStatus, validInfo);
                    return validNipStatus;
                }).collect(Collectors.toList());

        // The mapped list, in filtered order, is the data that errorsAdd reads.
        validInfo.setValidedData(validNipStatuses);
        errorsAdd(msg, errors, validInfo);
    }

    /**
     * Uses the same classification as the single-value validator. For example, INCORRECT gives
     * confirm false and error true and sets the shared flag. RELEASED, with the released check on,
     * flags only the row.
     */
    private void valid(Boolean isNipReleased, Boolean isNipBlocked, ValidNipStatus validNipStatus, ValidInfo validInfo) {
        Boolean errorFlag = validInfo.getErrorVar();

        validNipStatus.setConfirm(true);
        validNipStatus.setError(false);
        switch (validNipStatus.getStatusCode()) {
            case RELEASED:
                if (isNipReleased) {
                    validNipStatus.setError(true);
                }
                break;
            case UNREGISTERED:
                validNipStatus.setConfirm(isNipBlocked);
                validNipStatus.setError(true);
                if (!isNipBlocked) {
                    errorFlag = true;
                }
                break;
            case INCORRECT:
                validNipStatus.setConfirm(false);
                validNipStatus.setError(true);
                errorFlag = true;
                break;
            case UNKNOWN:
            case OUTSIDE_THE_EU:
            case NOT_FIGURED:
            case INACTIVE_VIES:
            case WEBSITE_IS_UNAVAILABLE:
                validNipStatus.setError(true);
                break;
        }

        // The shared flag is only ever switched on here, so one hard failure in any row makes the
        // whole batch report errors instead of a confirmation.
        validInfo.setErrorVar(errorFlag);
        validInfo.getValidedData().add(validNipStatus);
    }

    private void errorsAdd(String msg, ValidationErrors errors, ValidInfo validInfo) {
        // Nothing is reported when no row is flagged. Otherwise the shared flag decides the
        // outcome. If it is set, each flagged row gets an error carrying its status, variable id
        // and row index, plus a summary from createTabMessage. If it is unset, a single
        // confirmation is raised.
        List<ValidNipStatus> errorNips = validInfo.getValidedData().stream()
                .filter(ValidNipStatus::isError)
                .collect(Collectors.toList());

        if (errorNips.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(commentMsgService.createTabMessage(new LinkedList<>(errorNips)));

        if (validInfo.getErrorVar()) {
            for (ValidNipStatus validError : errorNips) {
                errors.add(validError.getStatus(), validError.getNipId(), validError.getRow());
            }

            errors.add(sb.toString());
        } else {
            sb.append("<br><br>").append(CONFIRMATION_QUESTION);
            // Any non-null custom message, even an empty one, replaces the summary and question.
            errors.addConfirmation(msg != null ? msg : sb.toString(), CONFIRMATION_TITLE);
        }
    }

    private List<StatusNIPTabDto> convertToListDto(String[] nips) {
        // Row is the element's index in the raw array, assigned before filtering, so reported rows
        // match the table even when blanks are skipped. An empty array gives an empty list.
        return IntStream.range(0, nips.length)
                .mapToObj(index -> {
                    StatusNIPTabDto obj = new StatusNIPTabDto();
                    obj.setNip(nips[index]);
                    obj.setRow(index);
                    return obj;
                }).collect(Collectors.toList());
    }

}
