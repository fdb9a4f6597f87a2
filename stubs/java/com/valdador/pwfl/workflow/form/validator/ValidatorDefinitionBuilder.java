/* Stand-in for the workflow platform that loads this plug-in (not to be had here): only what the plug-in calls. */
package com.valdador.pwfl.workflow.form.validator;

import com.valdador.pwfl.workflow.invocable.DefinitionBuilder;

public class ValidatorDefinitionBuilder extends DefinitionBuilder<ValidatorDefinitionBuilder> {
}
