/*
 * Declares the "check-nip-action-tab" form action, the table counterpart of the single-value
 * check, with an action script and a separate form script attached by annotation. Its @Define
 * method fills the builder with the id, resource keys, icon, category, the table-button and
 * variable-set destinations, and six parameters. What happens at run time is decided by those
 * scripts, not by this class.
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
import com.valdador.pwfl.workflow.form.component.annotation.ComponentsFormScript;

@Actions
@ActionsScript("scripts/actions/check-nip-action-tab.js")
@ComponentsFormScript("scripts/dpwe/dpwe-check-nip-action-tab-form.js")
public class CheckNIPTab {

    /**
     * Unlike the single-value action, nip here is typed as a variable rather than a string, and
     * status is required rather than optional. The three boolean switches default to on-init
     * false, on-updated true and skip-empty-value false. A form that leaves them unset gets
     * exactly those values, so changing a default changes every existing use of the action.
     */
    @Define
    public void action(ActionDefinitionBuilder action) {
        action
            .id("check-nip-action-tab")
            .name("action.check-nip-tab.name")
            .description("action.check-nip-tab.desc")
            .icon(SilkIconPack.SPELLCHECK)
            .category(Categories.NIPCHECKER)
            .destination(ActionDestination.dtButton(), ActionDestination.variableSet())
            .parameter()
                .id("nip")
                .name("nip-checker.param.nip.name")
                .type(Types.VARIABLE)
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
                .description("nip-checker.param.status-tab.desc")
                .type(Types.VARIABLE)
                .create()
            .parameter()
                .id("on-init")
                .name("nip-checker.param.on-init.name")
                .description("nip-checker.param.on-init.desc")
                .type(Types.BOOLEAN)
                .defaultValue(false)
                .create()
            .parameter()
                .id("on-updated")
                .name("nip-checker.param.on-on-updated.name")
                .description("nip-checker.param.on-on-updated.desc")
                .type(Types.BOOLEAN)
                .defaultValue(true)
                .create()
            .parameter()
                .id("skip-empty-value")
                .name("nip-checker.param.skip-empty-value.name")
                .type(Types.BOOLEAN)
                .defaultValue(false)
                .create();
    }
}
