// Stand-in: the host's form validator interface.
package com.valdador.pwfl.form.validator;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;

public interface CustomValdadorFormValidator {

    void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters);
}
