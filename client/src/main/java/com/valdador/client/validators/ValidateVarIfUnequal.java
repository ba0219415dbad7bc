/*
 * Form validator that asks for confirmation rather than failing. When the second parameter's value
 * equals the third, ignoring case, it queues a confirmation dialog titled "Uwaga" with the first
 * parameter's message. Any exception is logged and swallowed, so the form then passes without a
 * confirmation.
 */
package com.valdador.client.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.Confirmation;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

@CustomValidator(
		description = "Sprawdza, czy wartość z Pole 1 jest różna od wartości wskazanej w SprawdzanaWartość. Jeżeli nie, wyświetlone zostaje okno z Komunikat 1, z możliwością potwierdzenia, czy kontynować.",
		parameters = {"Komunikat 1", "Pole 1" , "SprawdzanaWartość"}
)
public class ValidateVarIfUnequal implements CustomValdadorFormValidator {
	private static Logger log = Logger.getLogger(ValidateVarIfUnequal.class);

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		log.info("Validating ValidateVarIfUnequal");

		try {
			String sMessage1 = parameters[0].getValue();
			String sValueOfField = parameters[1].getValue();
			String sValueToCompare = parameters[2].getValue();

			// compareToIgnoreCase returns 0 for equal text regardless of case, so "tak" and "TAK"
			// match.
			if(sValueOfField.compareToIgnoreCase(sValueToCompare) == 0) {
				Confirmation confirmation = new Confirmation();
				confirmation.setMessage(sMessage1);
				confirmation.setTitle("Uwaga");
				errors.addConfirmation(confirmation);
			}

		} catch (Exception e) {
			// A missing parameter or a null value ends up here.
			log.error(e.getMessage(), e);
		}
	}

}
