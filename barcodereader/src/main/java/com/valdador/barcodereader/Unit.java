package com.valdador.barcodereader;

import com.valdador.barcodereader.barcode.BarcodePattern;
import com.valdador.barcodereader.classify.DocumentClass;
import com.valdador.barcodereader.classify.DocumentClassSet;
import com.valdador.barcodereader.file.SourceDirectory;

import java.util.List;

/**
 * The <code>Unit</code> class defines a unit to process. The unit contains:
 * <ul>
 *  <li>a list of source paths with sources to process</li>
 *  <li>a list of barcode patterns to search for</li>
 *  <li>a list of classes and class sets to classify</li>
 *  <li>a list of actions to execute when source file was processed successfully</li>
 *  <li>a list of actions to execute when error occurred during source file processing</li>
 * </ul>
 */
public class Unit {

    /**
     * Plain mutable bean; lists are stored as passed, with no copies and no null checks.
     * ProcessDocumentTask iterates classes, classSets, successActions and errorActions directly,
     * so a null list there raises NullPointerException; use an empty list for none.
     */
    private String name;
    private List<SourceDirectory> sources;
    private List<BarcodePattern> barcodePatterns;
    private List<DocumentClass> classes;
    private List<DocumentClassSet> classSets;
    private List<Action> successActions;
    private List<Action> errorActions;
    /**
     * Defaults to false; BarcodeReader passes it to BarcodeResolver.setMultipleBarcodesPerPage for
     * every task of this unit.
     */
    private boolean multipleBarcodeTypes;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Shown in ProcessDocumentTask.toString, which appears in scheduling log lines.
     */
    public String getName() {
        return name;
    }
    
    public void setSources(List<SourceDirectory> sources) {
        this.sources = sources;
    }
    
    public List<SourceDirectory> getSources() {
        return sources;
    }
    
    public void setBarcodePatterns(List<BarcodePattern> barcodePatterns) {
        this.barcodePatterns = barcodePatterns;
    }
    
    public List<BarcodePattern> getBarcodePatterns() {
        return barcodePatterns;
    }
    
    public void setMultipleBarcodeTypes(boolean multipleBarcodeTypes) {
        this.multipleBarcodeTypes = multipleBarcodeTypes;
    }

    public boolean isMultipleBarcodeTypes() {
        return multipleBarcodeTypes;
    }

    public void setClasses(List<DocumentClass> classes) {
        this.classes = classes;
    }

    public List<DocumentClass> getClasses() {
        return classes;
    }

    public void setClassSets(List<DocumentClassSet> classSets) {
        this.classSets = classSets;
    }
    
    public List<DocumentClassSet> getClassSets() {
        return classSets;
    }
    
    public void setSuccessActions(List<Action> successActions) {
        this.successActions = successActions;
    }
    
    public List<Action> getSuccessActions() {
        return successActions;
    }
    
    public void setErrorActions(List<Action> errorActions) {
        this.errorActions = errorActions;
    }
    
    public List<Action> getErrorActions() {
        return errorActions;
    }
}
