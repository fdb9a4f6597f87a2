/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.workflow.invocable;

import com.valdador.pwfl.component.category.Category;
import com.valdador.pwfl.web.ui.SilkIconPack;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what a component's @Define method declares, so the platform's side can read it back.
 */
public abstract class DefinitionBuilder<B extends DefinitionBuilder<B>> {
    private String id;
    private String name;
    private String description;
    private Category category;
    private final List<ParameterBuilder<B>> parameters = new ArrayList<>();

    public B id(String id) {
        this.id = id;
        return self();
    }

    public B name(String name) {
        this.name = name;
        return self();
    }

    public B description(String description) {
        this.description = description;
        return self();
    }

    public B icon(SilkIconPack icon) {
        return self();
    }

    public B category(Category category) {
        this.category = category;
        return self();
    }

    public ParameterBuilder<B> parameter() {
        ParameterBuilder<B> parameter = new ParameterBuilder<>(self());
        parameters.add(parameter);
        return parameter;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Category getCategory() {
        return category;
    }

    public List<ParameterBuilder<B>> getParameters() {
        return parameters;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }
}
