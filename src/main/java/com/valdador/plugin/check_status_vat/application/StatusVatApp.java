/*
 * Looks up the VAT status for one tax number through StatusService and writes the result into
 * workflow variables, optionally posting a comment on the process. The same logic has two entry
 * points: execute runs it as an application step with an ApplicationContext, and set runs it as a
 * variable setter with an AcceptanceContext. Both pass their arguments unchanged to getStatus,
 * which needs only the WorkflowContext view of either. The @Define method declares the four
 * parameters whose ids the @Param arguments refer to.
 */
package com.valdador.plugin.check_status_vat.application;

import com.valdador.plugin.check_status_vat.categories.Categories;
import com.valdador.plugin.check_status_vat.schemas.StatusNIPDto;
import com.valdador.plugin.check_status_vat.service.CommentMsgService;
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

import org.springframework.beans.factory.annotation.Autowired;

@Application
@VariableSetter
public class StatusVatApp {

    /**
     * Injected by Spring; getOne returns the StatusNIPDto read by getStatus.
     */
    @Autowired
    private StatusService statusService;

    /**
     * Injected by Spring; builds the comment text and posts it.
     */
    @Autowired
    private CommentMsgService commentMsgService;


    /**
     * on-off-comment defaults to true here, whereas the form action of the same id defaults to
     * false, so an application step comments unless the switch is turned off.
     */
    @Define
    public void definition(CommonDefinitionBuilder builder) {
        builder
            .id("status-vat-app")
            .name("application.status-vat.name")
            .description("application.status-vat.desc")
            .category(Categories.NIPCHECKER)
            .icon(SilkIconPack.LORRY_LINK)
                .parameter()
                        .id("nip")
                        .name("nip-checker.param.nip.name")
                        .type(Types.STRING)
                        .create()
                .parameter()
                        .id("controller-var")
                        .name("nip-checker.param.controller-var.name")
                        .description("nip-checker.param.controller-var.desc")
                        .type(Types.VARIABLE).optional()
                        .create()
                .parameter()
                        .id("status")
                        .name("nip-checker.param.status.name")
                        .description("nip-checker.param.status.desc")
                        .type(Types.VARIABLE).optional()
                        .create()
                .parameter()
                        .id("on-off-comment")
                        .name("nip-checker.param.on-off-comment.name")
                        .type(Types.BOOLEAN)
                        .defaultValue(true)
                        .create();
    }

    public void execute(@Param("nip") String nip,
                        @Param("status") Variable statusVar,
                        @Param("controller-var") Variable controllerVar,
                        @Param("on-off-comment") Boolean isOnComment,
                        ApplicationContext context, UserInfo userInfo) {
        getStatus(nip, statusVar, controllerVar, isOnComment, context, userInfo);
    }

    public void set(@Param("nip") String nip,
                    @Param("status") Variable statusVar,
                    @Param("controller-var") Variable controllerVar,
                    @Param("on-off-comment") Boolean isOnComment,
                    AcceptanceContext context, UserInfo userInfo) {
        getStatus(nip, statusVar, controllerVar, isOnComment, context, userInfo);
    }

    /**
     * Fetches the record once, so the comment and both variables reflect the same lookup. When
     * commenting is on, the message combines the record's tax number with its status passed
     * through commentWhenConnectionWithMFIsUnavailable. It is posted under the user's name, or
     * with a null author when UserInfo is null, against the current activity and process. The
     * comment goes out before any variable is written, so an exception there leaves both variables
     * unchanged.
     */
    private void getStatus(String nip, Variable statusVar, Variable controllerVar, Boolean isOnComment,
                           WorkflowContext workflowContext, UserInfo userInfo) {
        StatusNIPDto statusNipDto = statusService.getOne(nip);
        if (isOnComment) {
            String msg = commentMsgService.createMessage(
                    statusNipDto.getNip(),
                    commentMsgService.commentWhenConnectionWithMFIsUnavailable(statusNipDto.getStatus()));

            commentMsgService.comment(
                    msg, (userInfo != null ? userInfo.getUserName() : null),
                    workflowContext.getActivityId(),
                    workflowContext.getProcessId());
        }
        // controller-var receives the code string of the status code, and status receives the
        // status text.
        setVariable(controllerVar, statusNipDto.getStatusCode().getCode());
        setVariable(statusVar, statusNipDto.getStatus());
    }

    /**
     * A null variable is ignored instead of written, which is what allows either optional target
     * to be left out.
     */
    private void setVariable(Variable variable, String text) {
        if (variable != null) {
            variable.setValue(text);
        }
    }
}
