// Stand-in: what validators report for a form.
package com.valdador.pwfl.form.util.object;

import java.util.ArrayList;
import java.util.List;

public class ValidationErrors {

    private final List<String> globalErrors = new ArrayList<>();
    private final List<Confirmation> confirmations = new ArrayList<>();

    public void addGlobalError(String message) { globalErrors.add(message); }
    public void addConfirmation(Confirmation confirmation) { confirmations.add(confirmation); }
    public List<String> getGlobalErrors() { return globalErrors; }
    public List<Confirmation> getConfirmations() { return confirmations; }
}
