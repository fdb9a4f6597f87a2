/*
 * Declares the "check-nip-action" form action for a single tax number. The client-side behaviour
 * lives in the script named by @ActionsScript, and this class only supplies the definition. The
 * platform calls the @Define method with a builder, and the chained calls register the id,
 * resource keys, icon, category, the places the action may be put, and four parameters.
 */
package com.valdador.plugin.check_status_vat.action;

import com.valdador.plugin.check_status_vat.categories.Categories;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.form.action.ActionDefinitionBuilder;
import com.valdador.pwfl.workflow.form.action.ActionDestination;
import com.valdador.pwfl.workflow.form.action.annotation.Actions;
import com.valdador.pwfl.workflow.form.action.annotation.ActionsScript;

@Actions
@ActionsScript("scripts/actions/check-nip-action.js")
public class CheckNIP {

    /**
     * Each parameter block ends with create(), which hands back the action builder so the next
     * parameter() can follow. nip is a plain string. controller-var and status are optional
     * variable targets. on-off-comment defaults to false.
     */
    @Define
    public void action(ActionDefinitionBuilder action) {
        action
                .id("check-nip-action")
                .name("action.check-nip.name")
                .description("action.check-nip.desc")
                .icon(SilkIconPack.SPELLCHECK)
                .category(Categories.NIPCHECKER)
                .destination(ActionDestination.button(false), ActionDestination.variable())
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
                    .description("action.nip-checker.param.status.desc")
                    .type(Types.VARIABLE).optional()
                    .create()
                .parameter()
                    .id("on-off-comment")
                    .name("nip-checker.param.on-off-comment.name")
                    .type(Types.BOOLEAN)
                    .defaultValue(false)
                    .create();
    }
}
