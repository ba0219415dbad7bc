/*
 * Form validator that builds table rows from the form's variables for the given column ids, and
 * adds a global error when no rows result.
 */
package com.valdador.client.validators;

import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(
		description = "Walidacja czy tabela jest niepusta.",
		parameters = {"Identyfikatory kolumn tabeli", "Komunikat"}
)
public class ValidateTableNotEmpty implements CustomValdadorFormValidator {
	private static Logger log = Logger.getLogger(ValidateTableNotEmpty.class);

	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		log.info("Validating ValidateTableNotEmpty");

		// The character class matches a literal pipe, so "a|b" yields "a" and "b"; an unescaped
		// "|" would be a regex alternation of empty patterns.
		String[] sColumnsIDs = parameters[0].getValue().split("[|]");
		String sMessage = parameters[1].getValue();

		// Copies the variables into a new map, so the helper receives its own map rather than the
		// form's.
		Map<String, Object> mVariables = new HashMap<>();
		mVariables.putAll(form.getVariables());

		List<Map<String, String>> lTableToCheck = DynamicTableFunctions.convertFromMapToListOfMaps(mVariables, sColumnsIDs);

		if (lTableToCheck.isEmpty()) {
			errors.addGlobalError(sMessage);
		}

	}

}
