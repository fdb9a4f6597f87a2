/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.workflow.form.action;

import com.valdador.pwfl.workflow.invocable.DefinitionBuilder;

import java.util.Arrays;
import java.util.List;

public class ActionDefinitionBuilder extends DefinitionBuilder<ActionDefinitionBuilder> {
    private List<ActionDestination> destinations;

    public ActionDefinitionBuilder destination(ActionDestination... destinations) {
        this.destinations = Arrays.asList(destinations);
        return this;
    }

    public List<ActionDestination> getDestinations() {
        return destinations;
    }
}
