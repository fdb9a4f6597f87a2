/*
 * Workflow form validator that checks a NIP variable's VAT status and answers in one of three
 * ways: a comment only, hard validation errors, or a confirmation dialog handled by a client-side
 * script callback. validate looks up the status. valid classifies it into per-entry error and
 * confirm flags plus a shared error flag held in ValidInfo. addCommentAndErrors then chooses the
 * outcome from those flags and the comment settings. The two comment parameters are combined by
 * isStandardCommentOn, and a CONFIRM comment is handed to the dialog on the confirmation path.
 */
package com.valdador.plugin.check_status_vat.validator;

import com.valdador.plugin.check_status_vat.categories.Categories;
import com.valdador.plugin.check_status_vat.enums.CommentType;
import com.valdador.plugin.check_status_vat.schemas.MessageConfirm;
import com.valdador.plugin.check_status_vat.schemas.ValidInfo;
import com.valdador.plugin.check_status_vat.schemas.ValidNipStatus;
import com.valdador.plugin.check_status_vat.service.CommentMsgService;
import com.valdador.plugin.check_status_vat.service.StatusService;
import com.valdador.pwfl.administration.user.UserInfo;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.workflow.form.component.annotation.ComponentsFormScript;
import com.valdador.pwfl.workflow.form.validator.ValidationContext;
import com.valdador.pwfl.workflow.form.validator.ValidatorDefinitionBuilder;
import com.valdador.pwfl.workflow.form.validator.annotation.Validator;
import com.valdador.pwfl.workflow.form.validator.annotation.ValidatorsScript;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Validator
@ValidatorsScript("scripts/validators-callbacks/status-vat-validator-callback.js")
@ComponentsFormScript("scripts/dpwe/dpwe-check-nip-validator-form.js")
public class StatusVatValidator {

    /**
     * Both constants are used only by buildMsgConfirm: the question is appended after the list of
     * flagged numbers, and the title heads the dialog.
     */
    private static final String CONFIRMATION_QUESTION = "Czy faktura jest poprawna?";
    private static final String CONFIRMATION_TITLE = "Ostrzeżenie: Sprawdź fakture";

    @Autowired
    private CommentMsgService commentMsgService;
    @Autowired
    private StatusService statusService;

    @Define
    public void definition(ValidatorDefinitionBuilder builder) {
        // Parameters are matched to validate's arguments by id. By default a RELEASED number is
        // flagged, an UNREGISTERED number becomes a hard error because the blocked check is off,
        // comments are on and the comment type is UNSET.
        builder
                .id("status-vat-validator")
                .name("validator.status-vat.name")
                .description("validator.status-vat.desc")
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
                .id("on-off-comment")
                .name("nip-checker.param.on-off-comment.name")
                .type(Types.BOOLEAN)
                .defaultValue(true)
                .create()
                .parameter()
                .id("comment-type")
                .name("nip-checker.param.comment-type.name")
                .type(Types.STRING)
                .defaultValue("UNSET")
                .create();
    }

    public void validate(@Param("nip") Variable nipVar, @Param("nip-released-check") Boolean isNipReleased,
                         @Param("nip-released-msg") String msg, @Param("nip-blocked-check") Boolean isNipBlocked,
                         @Param("on-off-comment") Boolean isOnComment, @Param("comment-type") String commentTypeStr,
                         ValidationErrors errors, UserInfo userInfo,
                         ValidationContext validationContext) {

        // The text is upper-cased before the enum lookup, so "confirm" maps to CONFIRM. A name
        // with no matching constant makes valueOf throw IllegalArgumentException, which stops
        // validation.
        CommentType commentType = CommentType.valueOf(commentTypeStr.toUpperCase());
        ValidInfo validInfo = new ValidInfo();
        validInfo.setIsArray(nipVar.isArray());

        if (!nipVar.isArray()) {
            // The variable's value is cast to a String and sent to the service, and the variable
            // id is kept so that later errors attach to this field.
            ValidNipStatus validNipStatus = new ValidNipStatus(statusService.getOne((String) nipVar.getValue()));
            validNipStatus.setNipId(nipVar.getId());
            valid(isNipReleased, isNipBlocked, validNipStatus, validInfo);
        }

        addCommentAndErrors(msg, isOnComment, commentType, errors, userInfo, validationContext, validInfo);
    }

    /**
     * With no flagged entries, only the comment is written. When the shared error flag is set, the
     * comment is written and each flagged entry becomes an error. Otherwise the user is asked to
     * confirm through the callback. For example, a RELEASED number with the released check on is
     * flagged but does not set the shared flag, so it reaches the confirmation branch.
     */
    private void addCommentAndErrors(String msg, Boolean isOnComment, CommentType commentType, ValidationErrors errors,
                                     UserInfo userInfo, ValidationContext validationContext, ValidInfo validInfo) {
        String comment = buildComment(validInfo);

        List<ValidNipStatus> errorNips = selectErrorNips(validInfo);
        if (errorNips.isEmpty()) {
            addStandardComment(isOnComment, commentType, userInfo, validationContext, comment);
        } else if (validInfo.getErrorVar()) {
            addStandardComment(isOnComment, commentType, userInfo, validationContext, comment);
            addErrors(errors, errorNips);
        } else {
            // The dialog carries the comment as rewritten by the service's unavailable-connection
            // variant, separate from the plain comment saved below.
            MessageConfirm msgConfirm = buildMsgConfirm(msg, commentMsgService.commentWhenConnectionWithMFIsUnavailable(comment), errorNips);
            // When comments are on, the plain comment is saved now. With type CONFIRM it is not
            // saved here; instead, the confirmation's addComment flag is set.
            if (isStandardCommentOn(isOnComment, commentType)) {
                addComment(comment, userInfo, validationContext);
            } else if (commentType == CommentType.CONFIRM) {
                msgConfirm.setAddComment(true);
            }

            errors.invokeCallback(msgConfirm);
        }
    }

    /**
     * Each flagged entry is attached to its variable id with its status text. One more error then
     * holds the combined message for all flagged entries.
     */
    private void addErrors(ValidationErrors errors, List<ValidNipStatus> errorNips) {
        StringBuilder sb = new StringBuilder();
        sb.append(commentMsgService.createMessage(new LinkedList<>(errorNips)));
        for (ValidNipStatus validError : errorNips) {
            errors.add(validError.getStatus(), validError.getNipId());
        }

        errors.add(sb.toString());
    }

    private void addStandardComment(Boolean isOnComment, CommentType commentType, UserInfo userInfo, ValidationContext validationContext, String comment) {
        // CONFIRM also writes the comment immediately here, because these paths raise no
        // confirmation that could carry it.
        if (isStandardCommentOn(isOnComment, commentType) || commentType == CommentType.CONFIRM) {
            addComment(comment, userInfo, validationContext);
        }
    }

    private boolean isStandardCommentOn(Boolean isOnComment, CommentType commentType) {
        // Returns true for ALL whatever the switch says, true for UNSET only when the on-off
        // switch is true, and false for every other type. For example, UNSET with the switch off
        // gives false.
        return ((commentType == CommentType.UNSET && isOnComment) || commentType == CommentType.ALL);
    }

    /**
     * The generated text (flagged numbers followed by the question) is always built, but a
     * non-blank custom message replaces it as the dialog text.
     */
    private MessageConfirm buildMsgConfirm(String msg, String comment, List<ValidNipStatus> errorNips) {
        MessageConfirm msgConfirm = new MessageConfirm();
        StringBuilder sb = new StringBuilder();
        sb.append(commentMsgService.createMessage(new LinkedList<>(errorNips)));
        sb.append("<br><br>").append(CONFIRMATION_QUESTION);
        msgConfirm.setCommentMsg(comment);
        msgConfirm.setTitle(CONFIRMATION_TITLE);
        msgConfirm.setMsg(StringUtils.isNotBlank(msg) ? msg : sb.toString());
        return msgConfirm;
    }

    private void addComment(String comment, UserInfo userInfo, ValidationContext validationContext) {
        // The user name is optional, and the comment is tied to the activity and process taken
        // from the validation context.
        commentMsgService.comment(comment,
                userInfo != null ? userInfo.getUserName() : null,
                validationContext.getActivityId(), validationContext.getProcessId());
    }

    /**
     * An array gets one combined message for all collected entries. A single value uses the first
     * entry's number and status, so at least one entry must have been collected before this runs.
     */
    private String buildComment(ValidInfo validInfo) {
        List<ValidNipStatus> validInfos = validInfo.getValidedData();
        if (validInfo.getIsArray()) {
            return commentMsgService.createMessage(new LinkedList<>(validInfos));
        }
        return commentMsgService.createMessage(validInfos.get(0).getNip(), validInfos.get(0).getStatus());
    }

    /**
     * Resets the entry to confirm true and error false, then narrows by status code. Error marks
     * the entry for reporting, while the shared flag turns that reporting into hard errors. For
     * example, UNREGISTERED with the blocked check off gives confirm false and error true and sets
     * the shared flag. With the check on, it gives confirm true and error true and leaves the flag
     * alone. INCORRECT always sets the flag. The other listed codes flag only the entry, and any
     * unlisted code keeps the reset values.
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

        // This method only ever turns the shared flag on and never clears it, so one hard failure
        // marks the whole result.
        validInfo.setErrorVar(errorFlag);
        validInfo.getValidedData().add(validNipStatus);

    }

    private List<ValidNipStatus> selectErrorNips(ValidInfo validInfo) {
        // Keeps flagged entries in the order they were classified; an empty list means there is
        // nothing to report.
        return validInfo.getValidedData().stream().filter(ValidNipStatus::isError).collect(Collectors.toList());
    }
}
