/*
 * Runs three form validators with form variables and string parameters, then checks the global
 * errors or confirmations they record.
 */
package com.valdador.client.validators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ValidatorsTest {

    /**
     * Wraps the strings as CustomParameters in the same order, so positions match the validator's
     * argument order. A fresh ValidationErrors per call keeps results apart.
     */
    private ValidationErrors validate(CustomValdadorFormValidator validator, Map<String, Object> variables, String... parameters) {
        ValidationErrors errors = new ValidationErrors();
        CustomParameter[] values = new CustomParameter[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            values[i] = new CustomParameter(parameters[i]);
        }
        validator.validate(new CustomActivityForm(variables), errors, values);
        return errors;
    }

    @Test
    void columnSumMustEqualTheValue() {
        ValidateColumnSumWithHeaderField validator = new ValidateColumnSumWithHeaderField();
        // With no form variables, the first parameter holds the column values. 0,10 plus 0.20
        // gives 0.30, which equals 0.3, so comma and dot decimals both count.
        assertEquals(List.of(), validate(validator, Map.of(), "0,10;0.20", "0.3", "Suma MPK").getGlobalErrors());
        // 1 000,50 plus an empty cell plus 99,5 gives 1100, so spaces inside numbers and empty
        // cells are accepted.
        assertEquals(List.of(), validate(validator, Map.of(), "1 000,50;;99,5", "1100", "Suma MPK").getGlobalErrors());
        // 0.30 differs from 0.31, so the third parameter is reported as the global error.
        assertEquals(List.of("Suma MPK"), validate(validator, Map.of(), "0,10;0,20", "0.31", "Suma MPK").getGlobalErrors());
    }

    @Test
    void tableMustHaveRows() {
        ValidateTableNotEmpty validator = new ValidateTableNotEmpty();
        assertEquals(List.of(), validate(validator, Map.of("mpk", "A;B", "kwota", "1;2"), "mpk|kwota", "Pusta").getGlobalErrors());
        // mpk is empty and kwota is absent, so the table has no rows and the message is reported.
        assertEquals(List.of("Pusta"), validate(validator, Map.of("mpk", "", "inne", "x"), "mpk|kwota", "Pusta").getGlobalErrors());
    }

    @Test
    void equalValueAsksForConfirmation() {
        ValidateVarIfUnequal validator = new ValidateVarIfUnequal();
        // "Tak" and "TAK" count as equal, so a confirmation with the first parameter as its
        // message is expected.
        ValidationErrors errors = validate(validator, Map.of(), "Czy na pewno?", "Tak", "TAK");
        assertEquals("Czy na pewno?", errors.getConfirmations().get(0).getMessage());
        assertEquals(List.of(), validate(validator, Map.of(), "Czy na pewno?", "Nie", "Tak").getConfirmations());
    }
}
