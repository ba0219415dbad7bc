/*
 * Form validator that compares a summed table column against a fixed number taken from its
 * parameters, and adds a global error when they differ. Parameters arrive in the order declared in
 * the annotation: column, expected value, message.
 */
package com.valdador.client.validators;

import com.valdador.client.ClientTools;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

@CustomValidator(
		description = "Walidacja tabeli podziału MPK.",
		parameters = {"Kolumna do sumowania", "Wartość do sprawdzenia", "Komunikat"}
)
public class ValidateColumnSumWithHeaderField implements CustomValdadorFormValidator {
	private static Logger log = Logger.getLogger(ValidateColumnSumWithHeaderField.class);

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		log.info("Validating ValidateColumnSumWithHeaderField");

		String sColumnToSum = parameters[0].getValue();
		// Throws NumberFormatException for a non-numeric value, and nothing here catches it.
		Double dFieldToCompare = Double.valueOf(parameters[1].getValue());
		String sMessage = parameters[2].getValue();

		// The form argument is unused; the sum comes from ClientTools by column name alone.
		if (ClientTools.sumValuesFromDTColumn(sColumnToSum) != dFieldToCompare) {
			errors.addGlobalError(sMessage);
		}
	}

}
