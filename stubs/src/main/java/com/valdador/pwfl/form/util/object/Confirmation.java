// Stand-in: a question the form asks the user to confirm.
package com.valdador.pwfl.form.util.object;

import lombok.Data;

@Data
public class Confirmation {

    private String message;
    private String title;
}
